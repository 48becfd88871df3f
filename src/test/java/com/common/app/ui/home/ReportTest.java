/*
 * Drives the report flow and the fish-spot menu popup under Robolectric. The first test posts as
 * one account and then reports that post as a second account. It picks a reason in ReportActivity
 * and builds ReportContentActivity from the intent that the reason row started. It then attaches a
 * picture by answering the picker intent by hand, and submits. The second test shows
 * FishSpotMenuPopup and checks that clicking its bad item reaches the listener and closes the
 * popup.
 */
package com.common.app.ui.home;

import static com.common.app.ui.home.HomeSteps.latestPopup;
import static com.common.app.ui.home.HomeSteps.list;
import static com.common.app.ui.home.HomeSteps.popup;
import static com.common.app.ui.home.HomeSteps.row;
import static com.common.app.ui.wo.WoTest.newPost;
import static com.common.app.ui.wo.WoTest.newUser;
import static com.common.app.ui.wo.WoTest.waitFor;
import static com.common.app.ui.wo.WoTest.withText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.common.app.popup.FishSpotMenuPopup;
import com.common.app.ui.home.report.ReportActivity;
import com.common.app.ui.home.report.ReportContentActivity;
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

@RunWith(RobolectricTestRunner.class)
public class ReportTest {

    @Test
    public void reasonTextAndPicturesAreReported() throws Exception {
        newUser("广告号");
        // The post id is kept so that ReportActivity can be opened on this post, and the following
        // newUser call gives a second account that differs from the poster.
        String id = newPost("加微信买饵");
        newUser("我");
        Activity reasons = Robolectric.buildActivity(ReportActivity.class,
                ReportActivity.createIntent(RuntimeEnvironment.getApplication(), 1, id)).setup().get();
        row(list(reasons), "垃圾广告").performClick();
        // The reason row only starts an activity, so the next intent started from the shadow is
        // used to build ReportContentActivity, which carries the chosen reason into the header
        // asserted below.
        Activity report = Robolectric.buildActivity(ReportContentActivity.class,
                shadowOf(reasons).getNextStartedActivity()).setup().get();
        assertEquals("举报理由  垃圾广告", ((TextView) report.findViewById(R.id.tv_report_reason)).getText().toString());
        ((TextView) report.findViewById(R.id.et_content)).setText("一直发广告");

        // A small file in the cache directory gives the picker result a real path, and its three
        // bytes are written only so the file exists with content.
        File picture = new File(report.getCacheDir(), "proof.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            out.write(new byte[]{(byte) 0xFF, (byte) 0xD8, 9});
        }
        ArrayList<FileBean> pictures = new ArrayList<>();
        pictures.add(new FileBean(picture.getAbsolutePath()));
        View chooser = report.findViewById(R.id.chooseImageView);
        // The image cell inside the chooser may appear only after layout, so the click waits until
        // iv_image can be found.
        waitFor(() -> chooser.findViewById(R.id.iv_image) != null);
        chooser.findViewById(R.id.iv_image).performClick();
        // The picker result is delivered by hand: the intent that the cell click just started is
        // answered with RESULT_OK and the list under result_intent_data.
        shadowOf(report).receiveResult(shadowOf(report).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putParcelableArrayListExtra("result_intent_data", pictures));

        withText(report.findViewById(R.id.toolbar), "提交").performClick();
        // Submission is asynchronous, so the activity finishing marks the point at which the
        // success toast can be read.
        waitFor(report::isFinishing);
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void fishSpotMenuAnswersGoodOrBad() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // A one-slot array lets the anonymous listener record the choice, since a captured local
        // String could not be reassigned from inside it.
        String[] chosen = new String[1];
        FishSpotMenuPopup menu = new FishSpotMenuPopup(host);
        menu.setOnClickMoreListener(new FishSpotMenuPopup.OnMoreClickListener() {
            @Override
            public void onGoodClick() {
                chosen[0] = "good";
            }

            @Override
            public void onBadClick() {
                chosen[0] = "bad";
            }
        });
        menu.showAtLeft(host.findViewById(android.R.id.content));
        popup().findViewById(R.id.tv_fishing_bad).performClick();
        assertEquals("bad", chosen[0]);
        // Choosing an item must also dismiss the popup.
        assertFalse(latestPopup().isShowing());
    }
}
