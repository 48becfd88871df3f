/*
 * Shows one image URL from a reply's media. A tap opens BigImagesActivity over the owning
 * adapter's images list, starting at this holder's position. The owning ReplyImageListAdapter
 * supplies both the list and, through its holder's image container, the Context used for the
 * launch.
 */
package com.common.app.ui.home.details;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.common.app.common.activity.BigImagesActivity;
import com.common.app.core.adapter.ItemHolder;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.sckj.woailure.R;

/**
 * One image cell of a reply; a tap opens the big image viewer at this cell's position within the whole list.
 */
class ReplyImageHolder extends ItemHolder<String> {
    final ReplyImageListAdapter adapter;

    ReplyImageHolder(ReplyImageListAdapter adapter, ViewGroup parent, int resId) {
        super(parent, resId);
        this.adapter = adapter;
    }

    @Override
    public void bind(String data) {
        super.bind(data);
        ImageView imageView = findView(R.id.iv_image);

        ImageLoader.getInstance().display(context, data, imageView, ImageOptions.defaultLoadingOptions());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the launch and the intent use the container view's Context. Position is the
                // inherited holder index, and it picks the image the viewer starts on.
                ActivityLauncher.startActivity(adapter.holder.imageContainer.getContext(),
                        BigImagesActivity.createIntent(adapter.holder.imageContainer.getContext(), adapter.images, position));
            }
        });
    }
}
