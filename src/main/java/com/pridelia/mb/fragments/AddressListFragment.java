/*
 * Opens TabFragment on its address-book page by fixing the flag argument.
 */
package com.pridelia.mb.fragments;

import android.os.Bundle;

import com.pridelia.mb.main.TabFragment;

/**
 * 通讯录：公司的部门和人员树，即 TabFragment 的第三页（flag "3"）
 */
public class AddressListFragment extends TabFragment {

	public AddressListFragment() {
		// Kept in the arguments so the value comes back when the system recreates the fragment.
		Bundle args = new Bundle();
		args.putString("flag", "3");
		setArguments(args);
	}
}
