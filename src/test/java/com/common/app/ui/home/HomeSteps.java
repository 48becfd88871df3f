/*
 * Shared helpers for the home tests. They host a fragment in a bare activity; find a list, a row
 * by its text, or the latest popup; create posts and fetch details through the API; and reach the
 * IM client. The finders wait with waitFor() until the UI shows what is asked, so they can be
 * called right after a click or a host.
 */
package com.common.app.ui.home;

import static com.common.app.ui.wo.WoTest.api;
import static com.common.app.ui.wo.WoTest.waitFor;
import static com.common.app.ui.wo.WoTest.withText;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.api.session.UserManager;
import com.common.app.im.ImHelper;
import com.common.app.network.body.ListBody;
import com.common.app.network.body.PostBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.Login;
import com.common.app.network.response.Post;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.EasyRecyclerView;
import com.sckj.woailure.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;

/** Steps shared by the home area tests: hosting a page, finding rows and popups. */
final class HomeSteps {

    /** Hosts a screen fragment the way MainActivity does. */
    static AppCompatActivity host(Fragment fragment) {
        // commitNow() adds the fragment synchronously, so its view exists when this returns.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return activity;
    }

    static RecyclerView list(Activity activity) {
        // findViewById() returns the first view with this id, so an activity holding several such
        // lists yields the first one.
        return ((EasyRecyclerView) activity.findViewById(R.id.easyRecyclerView)).getRecyclerView();
    }

    /** The row (item view) of a list showing this text, once it is laid out. */
    static View row(RecyclerView list, String text) {
        // The row is looked up twice, once inside the wait and once to return it. The second
        // lookup relies on the row still being attached.
        waitFor(() -> rowOrNull(list, text) != null);
        return rowOrNull(list, text);
    }

    static View rowOrNull(RecyclerView list, String text) {
        // Only attached children are searched, so rows scrolled out of view or not yet laid out
        // give null.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (withText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** The popup shown last, once it is showing. */
    static View popup() {
        waitFor(() -> latestPopup() != null && latestPopup().isShowing());
        // This returns the content view, not the window. Callers use latestPopup() when they need
        // isShowing().
        return latestPopup().getContentView();
    }

    static PopupWindow latestPopup() {
        // Robolectric tracks popups for the whole application, so this is the latest popup from
        // any activity.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    /** A post of the current user with these picture or video urls (type 1 or 2); its id. */
    static String newMediaPost(String content, int type, String media) {
        PostBody body = new PostBody();
        body.content = content;
        body.type = type;
        // media carries the urls as one comma-separated string, as the feed row test passes them.
        body.media = media;
        api().createPost(new PostData<>(body)).blockingFirst();
        // The id is taken from the first row of page 0 of the user's posts, so this relies on that
        // list being newest first.
        return api().getUserPosts(UserManager.getInstance().getUserId(), new ListBody(0).getForm()).blockingFirst()
                .<ListResponse<Post>>getData(new TypeToken<ListResponse<Post>>() {
                }.getType()).rows.get(0).id;
    }

    static Post detail(String id) {
        return api().getLureDetail(1, id).blockingFirst().getData(Post.class);
    }

    static void connectIm(Login user) {
        // A one-element array lets the callback lambda set a flag that the wait can read.
        boolean[] connected = new boolean[1];
        ImHelper.connectWithCallback(user.rong, () -> connected[0] = true);
        waitFor(() -> connected[0]);
    }

    /** The user the connected IM user talked with last. */
    static String lastConversation() {
        String[] target = new String[1];
        RongIMClient.getInstance().getConversationList(new RongIMClient.ResultCallback<List<Conversation>>() {
            @Override
            public void onSuccess(List<Conversation> list) {
                // An empty list gives "" rather than null, so the wait also ends when there is no
                // conversation.
                target[0] = list.isEmpty() ? "" : list.get(0).getTargetId();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
            }
        }, Conversation.ConversationType.PRIVATE);
        waitFor(() -> target[0] != null);
        return target[0];
    }
}
