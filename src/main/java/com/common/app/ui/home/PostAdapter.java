/*
 * Adapts a list of Post objects to rows in a RecyclerView. Each row is a PostViewHolder that
 * inflates item_fish_spot. setData fills the avatar, nickname, time, address, a visits line and an
 * optional image card from the post. Tapping the image opens it full screen, and tapping the row
 * opens the fish spot details screen for that post.
 */
package com.common.app.ui.home;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.common.activity.BigImagesActivity;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.format.CountFormatter;
import com.common.app.network.response.Media;
import com.common.app.network.response.Post;
import com.common.app.ui.map.fishing.FishSpotMapDetailsActivity;
import com.google.android.material.card.MaterialCardView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sckj.woailure.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PostAdapter extends RecyclerArrayAdapter<Post> {

    public PostAdapter(Context context) {
        super(context);
    }


    @Override
    public BaseViewHolder<Post> OnCreateViewHolder(ViewGroup parent, int viewType) {
        return new PostViewHolder(parent);
    }

    /**
     * Binds one post row; the view lookups run once per holder, while setData runs again each time the
     * holder is recycled.
     */
    private static class PostViewHolder extends BaseViewHolder<Post> {

        private MaterialCardView cardView;
        private ImageView imageView;
        private CircleImageView avatarView;
        private TextView nicknameView, timeView, visitsView, addressView;
        private View userView;

        public PostViewHolder(ViewGroup parent) {
            super(parent, R.layout.item_fish_spot);

            cardView = $(R.id.cardView);
            imageView = $(R.id.iv_image);
            avatarView = $(R.id.iv_face);
            nicknameView = $(R.id.tv_nickname);
            timeView = $(R.id.tv_time);
            visitsView = $(R.id.tv_user_num);
            addressView = $(R.id.tv_address);
            userView = $(R.id.ll_user_view);

        }

        @Override
        public void setData(Post post) {
            super.setData(post);
            // This requires post.user to be non-null, because its avatar and username are read
            // directly.
            ImageLoader.getInstance().display(getContext(), post.user.avatar, avatarView,
                    ImageOptions.defaultLoadingOptions());

            nicknameView.setText(post.user.username);
            timeView.setText(post.created_at);
            addressView.setText(post.address);

            // Both branches set the visibility, because a recycled holder may still carry the
            // visibility from its previous post. A count of 0 or less hides the visits line.
            if (post.visits_count > 0) {
                userView.setVisibility(View.VISIBLE);
                // CountFormatter's text for visits_count fills the %s in the row's message.
                visitsView.setText(String.format("%s人来过此标点", CountFormatter.formatCount(post.visits_count)));
            } else {
                userView.setVisibility(View.GONE);
            }
            // The image card is hidden when the post has no media or post.type equals 2. Otherwise
            // only the first media item is shown.
            if (post.media.isEmpty() || post.type == 2) {
                cardView.setVisibility(View.GONE);
            } else {
                cardView.setVisibility(View.VISIBLE);
                final Media media = post.media.get(0);
                ImageLoader.getInstance().display(getContext(), media.image, imageView, ImageOptions.defaultLoadingOptions());
                // The listener is replaced on every bind, so a tap opens this post's image and not
                // the image of the post the holder showed before.
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ActivityLauncher.startActivity(getContext(), BigImagesActivity.createIntent(getContext(), media.image));
                    }
                });
            }

            // The whole row is clickable and passes the full post to the details screen's intent.
            itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View view) {
                    ActivityLauncher.startActivity(getContext(), FishSpotMapDetailsActivity.createIntent(getContext(), post));
                }
            });
        }
    }
}
