/*
 * Keeps the ViewPager switching pages on tab selection, as its parent listener does. It also
 * mirrors each tab's state onto a parallel array of checked text views indexed by tab position,
 * and reselecting marks the view checked again. The array needs an entry for every tab.
 */
package com.common.app.core.adapter;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

public class TabPageChangeListener extends TabLayout.ViewPagerOnTabSelectedListener
{
    private AppCompatCheckedTextView[] checkedViews;

	public TabPageChangeListener(ViewPager mViewPager, AppCompatCheckedTextView[] checkedViews) {
		super(mViewPager);
        this.checkedViews = checkedViews;
	}
	
	@Override
	public void onTabReselected(TabLayout.Tab tab) {

		super.onTabReselected(tab);
		checkedViews[tab.getPosition()].setChecked(true);
	}
	@Override
	public void onTabSelected(TabLayout.Tab tab) {

		super.onTabSelected(tab);
		checkedViews[tab.getPosition()].setChecked(true);
	}
	@Override
	public void onTabUnselected(TabLayout.Tab tab) {

		super.onTabUnselected(tab);
		checkedViews[tab.getPosition()].setChecked(false);
	}
}
