/*
 * Lets the user start one of three kinds of publishing, from a popup as wide as the screen that
 * the static show opens. Two of the options launch ReleaseActivity, with 0 or 1 as its second
 * argument, and close the popup right away. The fish-spot option first asks for location
 * permission through MapHelper and opens ChooseFishSpotActivity only once that permission is
 * granted. The close icon just dismisses the popup.
 */
package com.common.app.popup;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.core.base.BasePopupWindow;
import com.common.app.core.base.BaseViewHolder;
import com.common.app.permission.PermissionUtil;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.DisplayUtil;
import com.common.app.map.MapHelper;
import com.common.app.ui.release.ChooseFishSpotActivity;
import com.common.app.ui.release.ReleaseActivity;
import com.sckj.woailure.R;

/**
 * 发布
 */
public class ReleasePopup extends BasePopupWindow {

    /**
     * Created in initViews and used only to reach the four views while wiring their clicks.
     */
    private ReleaseHolder holder;

    public ReleasePopup(Context context) {
        super(context, true, R.style.PopupAnimation, DisplayUtil.getScreenWidth(context));
    }


    @SuppressLint("InflateParams")
    @Override
    protected View createContentView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.pop_release, null);
    }

    @Override
    protected void initViews(View view) {
        holder = new ReleaseHolder(view);

        holder.closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        holder.postView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The post button passes 0 and the next button passes 1, so both open the same
                // screen, differing only in this argument.
                ActivityLauncher.startActivity(context, ReleaseActivity.newIntent(context, 0));
                dismiss();
            }
        });
        holder.postFishView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.startActivity(context, ReleaseActivity.newIntent(context, 1));
                dismiss();
            }
        });
        holder.fishSpotView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss runs only inside onGranted. The popup therefore stays open while the
                // request is pending and after a denial, and the other options remain usable.
                MapHelper.requestLocationPermission(context, new PermissionUtil.PermissionCallback() {
                    @Override
                    public void onGranted(String permission) {
                        ActivityLauncher.startActivity(context, ChooseFishSpotActivity.createIntent(context));
                        dismiss();
                    }

                    @Override
                    public void onDenied(String permission, boolean isNeverAsk) {

                    }
                });
            }
        });
    }

    /**
     * Each call builds a new popup and keeps no reference to it, so only its own buttons can close
     * it.
     */
    public static void show(Context context, View view) {
        new ReleasePopup(context).showAt(view);
    }

    /**
     * Finds the three text options and the close icon once from the inflated layout.
     */
    private static class ReleaseHolder extends BaseViewHolder {

        private final TextView fishSpotView;
        private final TextView postFishView;
        private final TextView postView;
        private final ImageView closeView;

        public ReleaseHolder(View view) {
            super(view);
            fishSpotView = findView(R.id.tv_release_fishSpot);
            postFishView = findView(R.id.tv_release_postFish);
            postView = findView(R.id.tv_release_post);
            closeView = findView(R.id.iv_close);
        }
    }
}
