/*
 * Tests the home screen in four cases: the tag tabs and their pager, paging of a feed list up to
 * the server's total, a tag page that is rebuilt after the pager leaves it, and the follow list
 * for a user with no token. Data is made through the API before the fragments are hosted. Each
 * check waits on the UI with waitFor(), because the lists fill from network answers. Pages are
 * looked up through the child fragment manager by their data_page argument, and list contents
 * through the RecyclerArrayAdapter behind each EasyRecyclerView.
 */
package com.common.app.ui.home;

import static com.common.app.ui.home.HomeSteps.host;
import static com.common.app.ui.home.HomeSteps.list;
import static com.common.app.ui.wo.WoTest.settle;
import static com.common.app.ui.wo.WoTest.api;
import static com.common.app.ui.wo.WoTest.follow;
import static com.common.app.ui.wo.WoTest.newPost;
import static com.common.app.ui.wo.WoTest.newUser;
import static com.common.app.ui.wo.WoTest.pull;
import static com.common.app.ui.wo.WoTest.waitFor;
import static com.common.app.ui.wo.WoTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.common.app.api.session.UserManager;
import com.common.app.network.body.ListBody;
import com.common.app.network.body.PostBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.Login;
import com.common.app.network.response.Post;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sckj.woailure.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    private static RecyclerArrayAdapter<?> rows(RecyclerView list) {
        // The cast holds only for lists whose adapter is a RecyclerArrayAdapter, as in the
        // EasyRecyclerView lists used here. getCount() on it counts data items.
        return (RecyclerArrayAdapter<?>) list.getAdapter();
    }

    @Test
    public void tagsBecomeTabsAndTheChosenTabListsItsPosts() {
        Login angler = newUser("翘嘴王");
        newPost("关注的人发的");
        // The viewer follows the author so the follow page has a post to show.
        follow(newUser("我"), angler);
        HomeFragment home = new HomeFragment();
        Activity activity = host(home);
        TabLayout tabs = activity.findViewById(R.id.tabLayout_home);
        // Nine tabs are expected once the tags have loaded.
        waitFor(() -> tabs.getTabCount() == 9);
        assertEquals(9, tabs.getTabCount());
        ViewPager pager = activity.findViewById(R.id.viewPager_home);
        // The pager is expected to open on index 1, not on the first tab.
        assertEquals(1, pager.getCurrentItem());
        Fragment page = page(home, "follow");
        waitFor(() -> withText(page.getView(), "关注的人发的") != null);
        assertNotNull(withText(page.getView(), "关注的人发的"));

        // a refresh rebuilds the tabs, and their listeners, instead of adding a second set
        Object pages = pager.getAdapter();
        // The counts are read by reflection from private listener lists of TabLayout and
        // ViewPager, so they break if those libraries rename the fields.
        int tabListeners = ReflectionHelpers.<List<?>>getField(tabs, "selectedListeners").size();
        int pageListeners = ReflectionHelpers.<List<?>>getField(pager, "mOnPageChangeListeners").size();
        pull(activity);
        // A different adapter object shows that the refresh has rebuilt the pages.
        waitFor(() -> pager.getAdapter() != pages);
        assertEquals(9, tabs.getTabCount());
        assertEquals(tabListeners, ReflectionHelpers.<List<?>>getField(tabs, "selectedListeners").size());
        assertEquals(pageListeners, ReflectionHelpers.<List<?>>getField(pager, "mOnPageChangeListeners").size());
    }

    @Test
    public void pagesLoadUntilTheTotal() {
        newUser("翘嘴王");
        for (int i = 0; i < 21; i++) {
            newPost("第" + i + "条");
        }
        // The total comes from the server's first page itself, so the loop below needs no fixed
        // count. The test posts 21, more than one page of 20.
        int total = api().getFlows("recommend", new ListBody(0).getForm()).blockingFirst()
                .<ListResponse<Post>>getData(new TypeToken<ListResponse<Post>>() {
                }.getType()).total;
        RecyclerView list = list(host(ListFragment.newInstance("recommend")));
        // The first page is expected to hold 20 rows.
        waitFor(() -> rows(list).getCount() == 20);
        while (rows(list).getCount() < total) {
            int shown = rows(list).getCount();
            // Scrolling to the last adapter position reaches the end of the list, which asks for
            // the next page. Each round waits for the count to grow, for example from 20 to 21.
            list.scrollToPosition(rows(list).getItemCount() - 1);
            waitFor(() -> rows(list).getCount() > shown);
        }
        // at the total, the end of the list asks for no more
        list.scrollToPosition(rows(list).getItemCount() - 1);
        settle();
        // The last scroll must add nothing, so the count stays at the total.
        assertEquals(total, rows(list).getCount());
    }

    @Test
    public void aTagPageThatComesBackShowsItsNewestPage() {
        newUser("翘嘴王");
        for (int i = 0; i < 23; i++) {
            PostBody body = new PostBody();
            body.content = "路亚第" + i + "条";
            body.tag = "1";
            api().createPost(new PostData<>(body)).blockingFirst();
        }
        HomeFragment home = new HomeFragment();
        ViewPager pager = host(home).findViewById(R.id.viewPager_home);
        waitFor(() -> pager.getAdapter() != null);
        // Index 3 is selected and the page whose data_page is "1" is then read through lureList(),
        // so the test relies on that page sitting at index 3.
        pager.setCurrentItem(3);
        RecyclerView first = lureList(home);
        waitFor(() -> rows(first).getCount() == 20);
        first.scrollToPosition(rows(first).getItemCount() - 1);
        // 23 posts make a full first page of 20 and a second page of 3.
        waitFor(() -> rows(first).getCount() == 23);
        // away to 新手提问 and back: the page's view is made again
        pager.setCurrentItem(8, false);
        settle();
        // The false argument switches without a scroll animation, so each switch is done before
        // the code that follows.
        pager.setCurrentItem(3, false);
        RecyclerView again = lureList(home);
        waitFor(() -> rows(again).getCount() > 0);
        settle();
        // The page that comes back shows only a first page of 20, newest first, so "路亚第22条", the
        // last one posted, leads.
        assertEquals(20, rows(again).getCount());
        assertEquals("路亚第22条", ((Post) rows(again).getItem(0)).content);
    }

    /** The home page listing this label value. */
    private static Fragment page(HomeFragment home, String value) {
        // A fragment without arguments would make getArguments() null and throw here, and get()
        // throws when no page carries the value.
        return home.getChildFragmentManager().getFragments().stream()
                .filter(f -> value.equals(f.getArguments().getString("data_page"))).findFirst().get();
    }

    private static RecyclerView lureList(HomeFragment home) {
        // The list is taken from the page's own view, so it belongs to that page and is not just
        // the first EasyRecyclerView in the activity.
        return ((EasyRecyclerView) page(home, "1").getView().findViewById(R.id.easyRecyclerView)).getRecyclerView();
    }

    @Test
    public void followTabOfALoggedOutUserShowsTheErrorView() {
        newUser("我");
        // An empty token makes the follow request fail, and the list is expected to show its error
        // view with no rows.
        UserManager.getInstance().putToken("");
        Activity activity = host(ListFragment.newInstance("follow"));
        // 0 is View.VISIBLE. withText() finds the error text inside the list's view.
        waitFor(() -> withText(activity.findViewById(R.id.easyRecyclerView), "加载失败，下拉重试").getVisibility() == 0);
        assertEquals(0, rows(list(activity)).getCount());
    }
}
