/*
 * Drives the post details screens for pictures and videos. It covers following, liking, commenting
 * with a picture, paging comments, showing and loading replies, the more menu, a post that fails
 * to load, one's own post, and video playback. Posts and comments are made through the API, and a
 * details screen is then opened with open(), which waits until loading is done. Writing a comment
 * goes through compose(), which runs the CommentActivity the details screen started, feeds it a
 * chosen picture as a result, and hands its result back, so the full round trip between the two
 * activities is exercised. One test drives CommentAdapter directly with view holders of its own.
 */
package com.common.app.ui.home;

import static com.common.app.ui.home.HomeSteps.detail;
import static com.common.app.ui.home.HomeSteps.newMediaPost;
import static com.common.app.ui.home.HomeSteps.popup;
import static com.common.app.ui.home.HomeSteps.row;
import static com.common.app.ui.wo.WoTest.settle;
import static com.common.app.ui.wo.WoTest.api;
import static com.common.app.ui.wo.WoTest.newPost;
import static com.common.app.ui.wo.WoTest.newUser;
import static com.common.app.ui.wo.WoTest.nextStarted;
import static com.common.app.ui.wo.WoTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.common.app.api.session.UserManager;
import com.common.app.network.body.CommentBody;
import com.common.app.network.body.ListBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.Comment;
import com.common.app.network.response.ListResponse;
import com.common.app.ui.home.details.CommentActivity;
import com.common.app.ui.home.details.CommentAdapter;
import com.common.app.ui.home.details.PostImageDetailsActivity;
import com.common.app.ui.home.details.PostVideoDetailsActivity;
import com.common.app.ui.home.report.ReportActivity;
import com.common.app.ui.login.LoginActivity;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.sckj.woailure.R;
import com.sheng.wang.media.model.FileBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PostDetailsTest {

    private static Activity open(Class<? extends Activity> screen, String id) {
        // The intent is built with PostImageDetailsActivity's factory and then pointed at the
        // wanted screen, so both screens read the same extras.
        Activity details = Robolectric.buildActivity(screen, PostImageDetailsActivity
                .createIntent(RuntimeEnvironment.getApplication(), id, 1).setClass(RuntimeEnvironment.getApplication(), screen))
                .setup().get();
        // The loading view going away marks the end of the first load, so callers find the post's
        // content in place.
        waitFor(() -> details.findViewById(R.id.loadingView).getVisibility() == View.GONE);
        return details;
    }

    private static ListResponse<Comment> comments(String id, String commentId) {
        // A commentId of "" lists top-level comments, while a comment's id lists its replies.
        return api().getComments(1, id, commentId, new ListBody(0).getForm()).blockingFirst()
                .getData(new TypeToken<ListResponse<Comment>>() {
                }.getType());
    }

    private static Comment comment(String postId, String parentId, String text) {
        CommentBody body = new CommentBody();
        body.type = 1;
        body.id = postId;
        // A null parent makes a top-level comment; otherwise the comment is a reply to parentId.
        body.commit_id = parentId;
        body.content = text;
        return api().postComment(new PostData<>(body)).blockingFirst().getData(Comment.class);
    }

    private static File file(String name, byte... bytes) throws Exception {
        // The file is written to the app's cache dir so the app can read it by its path.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return file;
    }

    /** Runs the composer the details screen started, picks pictures, types and sends; the result goes back. */
    private static void compose(Activity details, String text, File picture) {
        // The details screen must have started the composer just before. Keeping that intent lets
        // the result be sent back later for the same request.
        Intent started = shadowOf(details).getNextStartedActivity();
        Activity composer = Robolectric.buildActivity(CommentActivity.class, started).setup().get();
        if (picture != null) {
            // Clicking the photo icon starts a picker, and the chosen file is delivered as that
            // picker's result under the key "result_intent_data".
            composer.findViewById(R.id.iv_photo).performClick();
            ArrayList<FileBean> chosen = new ArrayList<>();
            chosen.add(new FileBean(picture.getAbsolutePath()));
            shadowOf(composer).receiveResult(shadowOf(composer).getNextStartedActivity(), Activity.RESULT_OK,
                    new Intent().putParcelableArrayListExtra("result_intent_data", chosen));
        }
        ((TextView) composer.findViewById(R.id.et_content)).setText(text);
        composer.findViewById(R.id.tv_send).performClick();
        // The composer is expected to finish once the comment is sent, and the toast is checked
        // only after that.
        waitFor(composer::isFinishing);
        assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
        // Passing the original started intent lets the details screen match the result to its
        // request, as it would on a device.
        shadowOf(details).receiveResult(started, shadowOf(composer).getResultCode(), shadowOf(composer).getResultIntent());
    }

    private static View moreButton(Activity details) {
        Toolbar toolbar = details.findViewById(R.id.toolbar);
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            // The first TextView in the toolbar that has a click listener is taken as the more
            // button. When none has one, null is returned and callers fail with a
            // NullPointerException.
            if (toolbar.getChildAt(i) instanceof TextView && toolbar.getChildAt(i).hasOnClickListeners()) {
                return toolbar.getChildAt(i);
            }
        }
        return null;
    }

    @Test
    public void postIsFollowedLikedAndCommentedWithAPicture() throws Exception {
        newUser("翘嘴王");
        String id = newPost("今天东湖爆护");
        newUser("我");
        Activity details = open(PostImageDetailsActivity.class, id);
        TextView follow = details.findViewById(R.id.tv_follow);
        follow.performClick();
        // The button's text changes once the follow answer arrives.
        waitFor(() -> "已关注".contentEquals(follow.getText()));
        View bar = details.findViewById(R.id.commentView);
        CheckedTextView like = bar.findViewById(R.id.tv_like);
        like.performClick();
        waitFor(like::isChecked);
        assertEquals(1, detail(id).star_count);

        bar.findViewById(R.id.tv_reply).performClick();
        // The picture file holds only a few bytes; what the test checks is the upload and the url
        // it leaves behind.
        compose(details, "恭喜恭喜", file("fish.jpg", (byte) 0xFF, (byte) 0xD8, (byte) 1));
        row(details.findViewById(R.id.recyclerView), "恭喜恭喜");
        // The newest top-level comment is this one. Its first media url must be fetchable from the
        // server with HTTP 200.
        String url = comments(id, "").rows.get(0).media.get(0);
        java.net.HttpURLConnection get = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        assertEquals(200, get.getResponseCode());
    }

    @Test
    public void commentsPageUntilAnEmptyPage() {
        newUser("翘嘴王");
        String id = newPost("热帖");
        for (int i = 0; i < 21; i++) {
            comment(id, null, "评论" + i);
        }
        RecyclerView list = open(PostImageDetailsActivity.class, id).findViewById(R.id.recyclerView);
        // After the first load the adapter holds 21 items. Scrolling to its last position asks for
        // more, and the count rises to 22.
        waitFor(() -> list.getAdapter().getItemCount() == 21);
        list.scrollToPosition(20);
        waitFor(() -> list.getAdapter().getItemCount() == 22);
        // Scrolling to the new end asks again. That answer is expected to add nothing, so the
        // count must stay at 22.
        list.scrollToPosition(21);
        settle();
        assertEquals(22, list.getAdapter().getItemCount());
    }

    @Test
    public void repliesShowTenThenMoreAndACommentIsLikedAndRepliedTo() {
        newUser("翘嘴王");
        String id = newPost("问个问题");
        Comment question = comment(id, null, "用什么饵");
        for (int i = 0; i < 12; i++) {
            comment(id, question.id, "回答" + i);
        }
        newUser("我");
        Activity details = open(PostImageDetailsActivity.class, id);
        View row = row(details.findViewById(R.id.recyclerView), "用什么饵");
        ViewGroup replies = row.findViewById(R.id.ll_reply_view);
        // Only 10 of the 12 replies show at first. The load-more button fetches the other 2 and is
        // then hidden.
        waitFor(() -> replies.getChildCount() == 10);
        row.findViewById(R.id.tv_click_load_more).performClick();
        waitFor(() -> replies.getChildCount() == 12);
        assertEquals(View.GONE, row.findViewById(R.id.tv_click_load_more).getVisibility());

        CheckedTextView like = row.findViewById(R.id.likeView).findViewById(R.id.tv_like);
        like.performClick();
        // The comment's own like control sits inside likeView, and its count must read 1 once the
        // answer arrives.
        waitFor(() -> "1".contentEquals(like.getText()));
        row.findViewById(R.id.tv_reply).performClick();
        // After replying to this comment through the composer, 12 + 1 = 13 replies are expected
        // both on screen and on the server.
        compose(details, "亮片", null);
        // the row is bound again, in a new view
        waitFor(() -> ((ViewGroup) row(details.findViewById(R.id.recyclerView), "用什么饵").findViewById(R.id.ll_reply_view)).getChildCount() == 13);
        assertEquals(13, comments(id, question.id).total);
    }

    @Test
    public void repliesFillOnlyARowStillShowingTheirCommentAndOnlyOnce() {
        newUser("翘嘴王");
        String id = newPost("问个问题");
        comment(id, comment(id, null, "用什么饵").id, "亮片");
        comment(id, comment(id, null, "哪里钓").id, "东湖");
        comment(id, null, "没人回");
        // A bare activity and list give the adapter a parent, with no details screen binding rows
        // on its own.
        Activity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        CommentAdapter adapter = new CommentAdapter(host);
        adapter.addAll(comments(id, "").rows);
        BaseViewHolder<?> row = adapter.createViewHolder(list, 0);
        // Two separate holders of view type 0 let one row be bound twice and another be moved from
        // one comment to the next.
        BaseViewHolder<?> recycled = adapter.createViewHolder(list, 0);
        // rows newest first: 没人回, 哪里钓, 用什么饵. A row is bound again while its replies load, and another
        // row moves on from a comment with replies to one without
        adapter.bindViewHolder(row, 2);
        adapter.bindViewHolder(row, 2);
        adapter.bindViewHolder(recycled, 1);
        adapter.bindViewHolder(recycled, 0);
        ViewGroup replies = row.itemView.findViewById(R.id.ll_reply_view);
        waitFor(() -> replies.getChildCount() > 0);
        settle();
        // Binding twice must not add the reply twice: one reply on screen and one in the item's
        // replyComment list.
        assertEquals(1, replies.getChildCount());
        assertEquals(1, adapter.getItem(2).replyComment.size());
        // The second holder was last bound to the comment without replies. It must hide its reply
        // view even though it first asked for another comment's replies.
        assertEquals(View.GONE, recycled.itemView.findViewById(R.id.ll_reply_view).getVisibility());
    }

    @Test
    public void moreMenuOpensTheReportOrBlocksTheAuthor() {
        newUser("翘嘴王");
        String id = newPost("广告帖");
        newUser("我");
        Activity details = open(PostImageDetailsActivity.class, id);
        moreButton(details).performClick();
        popup().findViewById(R.id.tv_report).performClick();
        assertEquals(ReportActivity.class, nextStarted(details));
        // The menu is opened a second time because choosing an item closes it.
        moreButton(details).performClick();
        popup().findViewById(R.id.tv_black).performClick();
        // Blocking the author is expected to close the details screen and show a toast.
        waitFor(details::isFinishing);
        assertEquals("已屏蔽", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void reportIsOpenedForAPostThatFailedToLoad() {
        newUser("我");
        for (Class<? extends Activity> screen : Arrays.asList(PostImageDetailsActivity.class, PostVideoDetailsActivity.class)) {
            Activity details = Robolectric.buildActivity(screen, PostImageDetailsActivity
                    .createIntent(RuntimeEnvironment.getApplication(), "0", 1).setClass(RuntimeEnvironment.getApplication(), screen))
                    .setup().get();
            // Id "0" is expected to fail to load. settle() lets that failure arrive before the
            // menu is used.
            settle();
            moreButton(details).performClick();
            popup().findViewById(R.id.tv_report).performClick();
            assertEquals(ReportActivity.class, nextStarted(details));
        }
    }

    @Test
    public void ownPostHasNoMenuNorFollowAndCommentingNeedsLogin() {
        newUser("我");
        Activity details = open(PostImageDetailsActivity.class, newPost("我的帖"));
        // On one's own post both the more button and the follow button are hidden.
        assertEquals(View.GONE, moreButton(details).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.tv_follow).getVisibility());
        // The user is logged out in UserManager only after the screen is open, which shows that
        // the comment icon checks the login status when it is clicked.
        UserManager.getInstance().putLoginStatus(false);
        details.findViewById(R.id.commentView).findViewById(R.id.iv_comment).performClick();
        assertEquals(LoginActivity.class, nextStarted(details));
    }

    @Test
    public void videoPostPlays() throws Exception {
        newUser("翘嘴王");
        // The media is a local file path, not a url. The progress view showing is taken as
        // playback having started.
        String id = newMediaPost("视频帖", 2, file("clip.mp4", (byte) 0, (byte) 0, (byte) 0, (byte) 24).getAbsolutePath());
        View progress = open(PostVideoDetailsActivity.class, id).findViewById(R.id.progress);
        waitFor(() -> progress.getVisibility() == View.VISIBLE);
        assertTrue(progress.isShown());
    }
}
