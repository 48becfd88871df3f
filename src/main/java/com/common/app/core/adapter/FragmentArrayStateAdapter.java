package com.common.app.core.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

/**
 * Serves a fixed array of fragments through FragmentStatePagerAdapter, and the count is the array length.
 */
public class FragmentArrayStateAdapter extends FragmentStatePagerAdapter {

	private Fragment[] fragments;

	public FragmentArrayStateAdapter(FragmentManager fm, Fragment[] fragments) {
		super(fm);
		
		this.fragments = fragments;
	}
	
	@Override
	public int getCount() {
		return this.fragments.length;
	}
	
	@Override
	public Fragment getItem(int position) {
		// Returns the same fragment instance for a position on every call.
		return this.fragments[position];
	}

}
