/*
 * Serves a fixed array of fragments to a ViewPager through FragmentPagerAdapter: the page count is
 * the array length and each position returns the fragment at that index.
 */
package com.common.app.core.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

public class FragmentArrayPagerAdapter extends FragmentPagerAdapter {

	private Fragment[] fragments;

	public FragmentArrayPagerAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);

		this.fragments = fragments;
	}
	
	@Override
	public int getCount() {
		return this.fragments.length;
	}
	
	@Override
	public Fragment getItem(int position) {
		return this.fragments[position];
	}

}
