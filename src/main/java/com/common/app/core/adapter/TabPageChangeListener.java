package com.common.app.core.adapter;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

/**
 * Adds checked-state toggling to the stock tab-to-ViewPager listener.
 */
public class TabPageChangeListener extends TabLayout.ViewPagerOnTabSelectedListener
{
    private AppCompatCheckedTextView[] checkedViews;

	/**
	 * checkedViews must not be null and needs one entry per tab, or indexing throws.
	 */
	public TabPageChangeListener(ViewPager mViewPager, AppCompatCheckedTextView[] checkedViews) {
		super(mViewPager);
        this.checkedViews = checkedViews;
	}
	
	@Override
	public void a(TabLayout.Tab tab) {

		// The superclass runs first, so the pager moves before the check mark changes.
		super.a(tab);
		checkedViews[tab.g()].setChecked(true);
	}
	@Override
	public void b(TabLayout.Tab tab) {

		super.b(tab);
		checkedViews[tab.g()].setChecked(true);
	}
	@Override
	public void c(TabLayout.Tab tab) {

		super.c(tab);
		checkedViews[tab.g()].setChecked(false);
	}
}
