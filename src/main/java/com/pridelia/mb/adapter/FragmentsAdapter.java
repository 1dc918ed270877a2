/*
 * Supplies a FragmentPagerAdapter with pages and tab titles from two parallel collections, where
 * the title at index i labels the fragment at index i.
 */
package com.pridelia.mb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * 选项卡页面适配器：标题与页面按下标一一对应
 */
public class FragmentsAdapter extends FragmentPagerAdapter {
	private String[] titles;
	private ArrayList<Fragment> fragments;

	public FragmentsAdapter(FragmentManager fm, String[] titles, ArrayList<Fragment> fragments) {
		super(fm);
		this.titles = titles;
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The page count comes from fragments, so titles needs at least as many entries as
		// fragments, or this throws ArrayIndexOutOfBoundsException.
		return titles[position];
	}
}
