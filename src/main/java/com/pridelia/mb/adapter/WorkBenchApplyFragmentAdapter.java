/*
 * Supplies the pages of a view pager, each one a WorkBenchApplyFragment created with a flag string
 * that picks which list it shows. Page 0 takes the flag passed to the constructor, and pages 1 to
 * 3 use the fixed flags "myapply", "copy" and "ygd". Page titles and the page count both come from
 * the titles array.
 */
package com.pridelia.mb.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pridelia.mb.fragments.WorkBenchApplyFragment;

public class WorkBenchApplyFragmentAdapter extends FragmentPagerAdapter {
	private String[] titles;
	private WorkBenchApplyFragment myApproveFragment=null;
	private WorkBenchApplyFragment myApplyFragment = null;
	private WorkBenchApplyFragment copyToMeFragment=null;
	private WorkBenchApplyFragment guiDangFragment=null;
	private String pageFlag="";

	public WorkBenchApplyFragmentAdapter(FragmentManager fm,String[] titles,String pageFlag) {
		super(fm);
		this.titles = titles;
		this.pageFlag=pageFlag;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return titles[position];
	}

	/**
	 * Creates a new fragment on each call; FragmentPagerAdapter calls this only when the fragment
	 * manager holds no fragment for the position, so each field holds the most recent instance for
	 * its page. Only positions 0 to 3 get a fragment, and any other position returns null.
	 */
	@Override
	public Fragment getItem(int position) {

		Fragment fragment = null;
		switch (position) {
		case 0:
			myApproveFragment = new WorkBenchApplyFragment(pageFlag);
			fragment = myApproveFragment;
			break;
		case 1:
			myApplyFragment = new WorkBenchApplyFragment("myapply");
			fragment = myApplyFragment;
			break;
		case 2:
			copyToMeFragment = new WorkBenchApplyFragment("copy");
			fragment = copyToMeFragment;
			break;
		case 3:
			guiDangFragment=new  WorkBenchApplyFragment("ygd");
			fragment = guiDangFragment;
			break;
		default:
			break;
		}
		
	
		return fragment;
	}
	
	
	@Override
	public int getCount() {
		return titles.length;
	}

}
