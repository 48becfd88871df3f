package com.common.app.ui.wo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.common.app.StandInBackend;
import com.common.app.api.ApiClient;
import com.common.app.api.ApiService;
import com.common.app.api.session.UserManager;
import com.common.app.common.widget.LoadingView;
import com.common.app.network.body.EditAvatarBody;
import com.common.app.network.body.EditUsernameBody;
import com.common.app.network.body.PostBody;
import com.common.app.network.body.PostData;
import com.common.app.network.body.UserBody;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.Login;
import com.common.app.network.response.Post;
import com.google.gson.reflect.TypeToken;
import com.sckj.woailure.R;

import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;

import java.util.function.BooleanSupplier;

/** Shared steps of the "mine" tests: users on the stand-in server, waiting, finding views. */
public final class WoTest {

    /**
     * Starts from the clock, so phone numbers differ between runs, and increases once per new
     * user. For example, 4217 is formatted as "137%08d" and gives the 11-digit number
     * "13700004217".
     */
    private static long seq = System.nanoTime() % 100000;

    public static ApiService api() {
        // Every request made through this service carries the session set by the most recent
        // loginAs.
        return ApiClient.getInstance().getApiService();
    }

    /** A new user logged in by SMS, with a nickname and an avatar; the session is now theirs. */
    public static Login newUser(String name) {
        String base = StandInBackend.start().baseUrl();
        // The user is logged in before any edits, so the username and avatar updates below apply
        // to this new user.
        Login login = StandInBackend.loginAs(String.format("137%08d", seq++));
        EditUsernameBody body = new EditUsernameBody();
        body.username = name;
        api().updateUsername(new PostData<>(body)).blockingFirst();
        EditAvatarBody avatar = new EditAvatarBody();
        avatar.avatar = base + "oss/avatar.png";
        api().updateAvatar(new PostData<>(avatar)).blockingFirst();
        // The local copies match what was sent to the server, so screens that read the nickname
        // and avatar from UserManager show the same values.
        UserManager.getInstance().putString("user_nickname", name);
        UserManager.getInstance().putString("user_avatar", avatar.avatar);
        login.username = name;
        return login;
    }

    public static void switchTo(Login user) {
        // Logging in again by phone is how the session moves to this user.
        StandInBackend.loginAs(user.phone);
    }

    public static void follow(Login who, Login whom) {
        // The session is left as `who`; a test that then needs `whom` or another user must call
        // switchTo itself.
        switchTo(who);
        api().follow(new PostData<>(new UserBody(whom.user_no))).blockingFirst();
    }

    /** A post of the current user; its id. */
    public static String newPost(String content) {
        PostBody body = new PostBody();
        body.content = content;
        api().createPost(new PostData<>(body)).blockingFirst();
        // The new post's id is taken from the first row of the current user's posts, fetched with
        // an empty form, so this relies on the server listing the newest post first.
        ListResponse<Post> posts = api().getUserPosts(UserManager.getInstance().getUserId(), new HashMap<>())
                .blockingFirst().getData(new TypeToken<ListResponse<Post>>() {
                }.getType());
        return posts.rows.get(0).id;
    }

    public static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** Runs the main looper until the condition holds; fails after 5 s. */
    /** Lets pending requests and frames run for a moment. */
    public static void settle() {
        // The condition only checks the wall clock, so this idles the looper every 20 ms for about
        // 500 ms. It can never reach waitFor's 5 s limit.
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    /** Pulls the screen's loading view down, as a swipe does: the spinner shows, then its listener runs. */
    public static SwipeRefreshLayout pull(Activity activity) {
        SwipeRefreshLayout pull = ((LoadingView) activity.findViewById(R.id.loadingView)).getRefreshLayout();
        // setRefreshing(true) only shows the spinner and does not notify the listener. The
        // listener is therefore read from the private mListener field and called directly, as a
        // real swipe would do.
        pull.setRefreshing(true);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(pull, "mListener").onRefresh();
        return pull;
    }

    public static void waitFor(BooleanSupplier condition) {
        // Each round first checks the deadline, then runs whatever is queued on the main looper,
        // then sleeps 20 ms so background work such as network replies can arrive.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // One more idle runs the work that was posted by the step that made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static Class<?> nextStarted(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Returns null when no activity was started; otherwise returns the class loaded from the
        // intent's component name.
        return intent == null ? null : classOf(intent);
    }

    private static Class<?> classOf(Intent intent) {
        try {
            return Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The first view under root showing exactly this text, or null. */
    public static TextView withText(View root, String text) {
        // The match is on the full text and is exact, using toString; views are checked before
        // their children, and children in order.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = withText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
