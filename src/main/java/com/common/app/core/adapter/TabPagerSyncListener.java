/*
 * Drives a FragmentStatePagerAdapter by hand from tab events, with no ViewPager. Selecting or
 * reselecting a tab instantiates that position's fragment in the container, makes it the primary
 * item and commits; unselecting destroys it. An optional array of checked text views, indexed by
 * tab position, mirrors the selection and may be null.
 */
package com.common.app.core.adapter;

import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.google.android.material.tabs.TabLayout;

public class TabPagerSyncListener implements TabLayout.OnTabSelectedListener {
    private ViewGroup container;

    private AppCompatCheckedTextView[] tabViews;
    private FragmentStatePagerAdapter adapter;

    public TabPagerSyncListener(ViewGroup container, AppCompatCheckedTextView[] tabViews, FragmentStatePagerAdapter adapter) {
        this.adapter = adapter;
        this.container = container;
        this.tabViews = tabViews;
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

        if (tabViews != null)
            tabViews[tab.getPosition()].setChecked(true);

        int position = tab.getPosition();
        Fragment fragment = (Fragment) adapter.instantiateItem(container, position);
        adapter.setPrimaryItem(container, position, fragment);
        // FragmentStatePagerAdapter batches its fragment transaction and commits it here, so each
        // instantiate or destroy must be followed by finishUpdate.
        adapter.finishUpdate(container);
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // The select path does the same work as reselect, with the checked state set after the
        // adapter update instead of before.
        int position = tab.getPosition();
        Fragment fragment = (Fragment) adapter.instantiateItem(container, position);
        adapter.setPrimaryItem(container, position, fragment);
        adapter.finishUpdate(container);

        if (tabViews != null)
            tabViews[tab.getPosition()].setChecked(true);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

        if (tabViews != null)
            tabViews[tab.getPosition()].setChecked(false);

        int position = tab.getPosition();
        // instantiateItem is called only to get the fragment to pass to destroyItem, which saves
        // its state and removes it.
        Fragment fragment = (Fragment) adapter.instantiateItem(container, position);
        adapter.destroyItem(container, position, fragment);
        adapter.finishUpdate(container);
    }
}
