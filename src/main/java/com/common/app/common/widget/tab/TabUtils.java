package com.common.app.common.widget.tab;

import com.google.android.material.tabs.TabLayout;

/**
 * Tab selection helpers.
 */
public class TabUtils {

    /**
     * Selects the tab at position; an already selected tab is reselected, so the listeners still
     * check its view and show its page.
     */
    public static void selectTab(TabLayout tabLayout, int position) {
        // A position out of range gives no tab, so the call does nothing.
        TabLayout.Tab tab = tabLayout.getTabAt(position);
        if (tab != null) {
            tab.select();
        }
    }
}
