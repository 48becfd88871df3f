/*
 * Binds a feed of posts into RecyclerArrayAdapter rows. Each PostViewHolder fills author, text and
 * counts, shows either a video cover or a thumbnail grid, then wires taps to details, profile,
 * share, like, menu, delete and unlike actions. Like, delete and unlike requests go through
 * ApiClient on the io scheduler and return on the main thread, where they update the Post object
 * in place or remove it from the adapter. The small listener classes in this package hold the
 * holder and post so the dialogs and popups they open can call back into deletePost and
 * unlikePost.
 */
package com.common.app.ui.base;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.common.app.api.ApiClient;
import com.common.app.api.session.UserManager;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.DisplayUtil;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.core.util.OrientationUtils;
import com.common.app.core.util.SpanBuilder;
import com.common.app.core.util.ToastUtils;
import com.common.app.format.CountFormatter;
import com.common.app.guard.ClickGuard;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.LikeBody;
import com.common.app.network.body.PostData;
import com.common.app.network.body.UnLikeBody;
import com.common.app.network.response.Label;
import com.common.app.network.response.LikeResult;
import com.common.app.network.response.Media;
import com.common.app.network.response.Post;
import com.common.app.popup.PostNavigator;
import com.common.app.popup.PostShare;
import com.common.app.ui.home.Action;
import com.common.app.ui.home.details.PostImageDetailsActivity;
import com.common.app.ui.home.details.PostVideoDetailsActivity;
import com.common.app.ui.svideo.VideoPlayerActivity;
import com.google.android.material.card.MaterialCardView;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.sckj.woailure.R;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PostAdapter extends RecyclerArrayAdapter<Post> {

	/**
	 * Read when the avatar is tapped; the tap opens the user's profile only while this is true.
	 */
	private boolean avatarClickable = true;
	/**
	 * Optional callback run after a successful delete, once the post is already out of the
	 * adapter; null means nothing is notified.
	 */
	private Action deleteListener;

	public PostAdapter(Context context) {
		super(context);
	}

	/**
	 * deletePost reads this field when the server answers, not when the request starts, so a later
	 * replacement still takes effect.
	 */
	public void setOnDeletePostListener(Action listener) {
		deleteListener = listener;
	}

	@Override
	public BaseViewHolder<Post> OnCreateViewHolder(ViewGroup parent, int viewType) {
		// Every view type gets the same holder; each row chooses video or images in setData.
		return new PostViewHolder(parent);
	}

	/**
	 * Inner, non-static holder so it can reach the adapter's delete callback, avatar flag and
	 * remove(); the helper listeners call its package-private deletePost and unlikePost.
	 */
	class PostViewHolder extends BaseViewHolder<Post> {

		private MaterialCardView videoCard;
		private LinearLayout imageContainer;
		private TextView imageCountText;
		private ImageView videoImage, closeButton;
		private CircleImageView avatarView;
		private TextView nicknameText, timeText, contentText, commentCountText, shareCountText,
				deleteText, navigateText;
		private AppCompatCheckedTextView likeView;

		/**
		 * Looks up all child views once from item_dynamic; setData reuses them on each bind.
		 */
		public PostViewHolder(ViewGroup group) {
			super(group, R.layout.item_dynamic);

			videoCard = $(R.id.video_view);
			videoImage = $(R.id.iv_video_image);
			imageContainer = $(R.id.ll_image_view);
			imageCountText = $(R.id.tv_image_num);

			closeButton = $(R.id.iv_close);
			avatarView = $(R.id.iv_face);
			nicknameText = $(R.id.tv_nickname);
			timeText = $(R.id.tv_time);
			contentText = $(R.id.tv_content);
			likeView = $(R.id.tv_like);
			commentCountText = $(R.id.tv_comment_num);
			shareCountText = $(R.id.tv_share_num);
			deleteText = $(R.id.tv_delete);
			navigateText = $(R.id.tv_navigate);
		}

		@Override
		public void setData(final Post item) {
			// Every listener below is created anew on each bind so it captures the current item,
			// and a recycled row never acts on its previous post.
			super.setData(item);
			ImageLoader.getInstance().display(getContext(), item.user.avatar, avatarView,
					ImageOptions.avatarOptions());

			nicknameText.setText(item.user.username);
			timeText.setText(item.last_time);

			// With a tag, the text is built from two segments, the tag prefixed with # and the
			// content, each with its own colour.
			if (TextUtils.isEmpty(item.tag)) {
				contentText.setText(item.content);
			} else {
				List<SpanBuilder.Segment> list = new ArrayList<>();
				list.add(new SpanBuilder.Segment("#" + item.tag, "#3477FF"));
				list.add(new SpanBuilder.Segment(item.content, "#FFFFFF"));
				contentText.setText(SpanBuilder.build(list));
			}

			// Only star == 1 counts as liked; likePost keeps this state and the formatted count in
			// sync after a tap.
			likeView.setChecked(item.star == 1);
			likeView.setText(CountFormatter.formatCount(item.star_count));

			commentCountText.setText(CountFormatter.formatCount(item.reply_count));
			shareCountText.setText(CountFormatter.formatCount(item.share_count));

			// The author gets the delete control and everyone else gets the menu; the close button
			// is hidden in both branches.
			if (UserManager.getInstance().isCurrentUser(item.user.user_no)) {
				closeButton.setVisibility(View.GONE);
				deleteText.setVisibility(View.VISIBLE);
				navigateText.setVisibility(View.GONE);
			} else {
				closeButton.setVisibility(View.GONE);
				deleteText.setVisibility(View.GONE);
				navigateText.setVisibility(View.VISIBLE);
			}

			// type 2 selects the video layout; every other type falls back to images.
			if (item.type == 2) {
				showVideo(item);
			} else {
				showImages(item.getImages());
			}

			// 菜单
			navigateText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PostNavigator.show(getContext(), view, item);
				}
			});

			// 帖子详情
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Uses the same type rule as binding to pick the video or image details
					// screen, passing 3 for ads and 1 otherwise.
					if (item.type == 2) {
						ActivityLauncher.startActivity(getContext(),
								PostVideoDetailsActivity.createIntent(getContext(), item.id,
										item.isAd() ? 3 : 1));
					} else {
						ActivityLauncher.startActivity(getContext(),
								PostImageDetailsActivity.createIntent(getContext(), item.id,
										item.isAd() ? 3 : 1));
					}
				}
			});

			// 不喜欢
			closeButton.setOnClickListener(new UnLikeClickListener(this, item));

			// 删除帖子
			deleteText.setOnClickListener(new DeleteClickListener(this, item));

			// 用户详情
			avatarView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (avatarClickable) {
						ActivityLauncher.startUserDetails(getContext(), item.user.user_no);
					}
				}
			});

			// 喜欢
			likeView.setOnClickListener(new ClickGuard(true, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					likePost(item);
				}
			}));

			// 分享
			shareCountText.setOnClickListener(new ClickGuard(true, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					PostShare.show(view, item);
				}
			}));
		}

		void showVideo(Post post) {
			// The image grid and count are hidden first because a recycled row may still show them
			// from an image post.
			imageContainer.setVisibility(View.GONE);
			imageCountText.setVisibility(View.GONE);

			videoCard.setVisibility(View.VISIBLE);

			// trans_state 0 hides the card entirely, so no cover or tap target is set; any other
			// value shows the first media entry.
			if (post.trans_state == 0) {
				videoCard.setVisibility(View.GONE);
			} else {
				final Media media = post.media.get(0);

				ImageLoader.getInstance().display(getContext(), media.cover, videoImage,
						ImageOptions.defaultLoadingOptions());

				RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoCard.getLayoutParams();
				// Landscape width comes from DisplayUtil.computeItemWidth with 40 and 1; portrait
				// uses a fixed 230 by 300 dp box.
				if (OrientationUtils.isLandscape(media.direction)) {
					// Landscape video: height = width / 1.7724868, e.g. a width of 532 px gives
					// about 300 px.
					int width = DisplayUtil.computeItemWidth(getContext(), 40, 1);
					int height = DisplayUtil.scaleValue(width, 1.7724868f);

					videoParams.width = width;
					videoParams.height = height;
				} else {
					videoParams.width = DisplayUtil.dpToPx(getContext(), 230);
					videoParams.height = DisplayUtil.dpToPx(getContext(), 300);
				}
				// The params object was edited in place and is written back so the new size takes
				// effect.
				videoCard.setLayoutParams(videoParams);

				// media is final so this listener can open VideoPlayerActivity with its video
				// field.
				videoImage.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ActivityLauncher.startActivity(getContext(),
								VideoPlayerActivity.createIntent(getContext(), media.video));
					}
				});
			}
		}

		/**
		 * Expects a non-null list; an empty one hides the grid and leaves the count text as it
		 * was.
		 */
		void showImages(final List<String> images) {
			videoCard.setVisibility(View.GONE);
			if (images.isEmpty()) {
				imageContainer.setVisibility(View.GONE);
			} else {
				imageContainer.setVisibility(View.VISIBLE);

				// A new grid adapter is created on every bind over the same container.
				ImageGridAdapter adapter = new ImageGridAdapter(this, imageContainer, images);
				adapter.setDividerRes(R.drawable.shape_divider_h4_trans);
				// One image gets a single wrap-sized column 145 wide; two fill two cells of the
				// three-column layout; three or more add only the first three, plus a counter
				// showing the total when there are more, e.g. 5 images add cells 0 to 2 and show
				// "+5".
				if (images.size() == 1) {
					adapter.setColumnCount(1);
					adapter.setWrap(true);
					adapter.setItemWidth(145);
					adapter.addItems(images);
					imageCountText.setVisibility(View.GONE);
				} else if (images.size() == 2) {
					adapter.setItemWidth(48);
					adapter.setColumnCount(3);
					adapter.addItems(images);
					imageCountText.setVisibility(View.GONE);
				} else {
					adapter.setItemWidth(48);
					adapter.setColumnCount(3);
					adapter.addItems(images.subList(0, 3));
					if (images.size() > 3) {
						imageCountText.setVisibility(View.VISIBLE);
						imageCountText.setText(String.format("+%s", String.valueOf(images.size())));
					} else {
						imageCountText.setVisibility(View.GONE);
					}
				}
				adapter.refresh();
			}
		}

		/**
		 * Disables the like view and sends a like request of type 1 for this post; on success the
		 * server's star value decides the change, 1 adding one to star_count and anything else
		 * subtracting one, e.g. 9 with result.star 1 becomes 10 and the view shows checked. The
		 * view is enabled again in onFinish.
		 */
		private void likePost(final Post post) {
			likeView.setEnabled(false);

			final LikeBody body = new LikeBody();
			body.type = 1;
			body.id = post.id;

			ApiClient.getInstance().getApiService().like(new PostData<>(body))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new BaseObserver<LikeResult>(getContext(), LikeResult.class) {
						@Override
						public void onSuccess(final LikeResult result) {
							if (result.star == 1) {
								// The count is adjusted locally from the result instead of being
								// read back from the server.
								post.star_count++;
							} else {
								post.star_count--;
							}
							post.star = result.star;

							likeView.setChecked(post.star == 1);
							likeView.setText(CountFormatter.formatCount(post.star_count));
						}

						@Override
						public void onFinish() {
							super.onFinish();

							likeView.setEnabled(true);
						}
					});
		}

		/**
		 * Called from DeleteConfirmListener after the user confirms. A loading dialog is handed to
		 * the BaseObserver, and only on success is the post removed from the adapter and the
		 * delete callback run; otherwise the row stays.
		 */
		final void deletePost(final Post post) {
			final MessageDialog dialog = DialogFactory.createLoadingDialog(getContext());
			ApiClient.getInstance().getApiService().deletePost(post.id)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new BaseObserver<Object>(getContext(), dialog, Object.class) {
						@Override
						public void onSuccess(final Object ret) {
							// Removes by object using the captured Post rather than the holder
							// position, which may have changed while the request ran.
							PostAdapter.this.remove(post);

							if (deleteListener != null) {
								deleteListener.perform();
							}
						}
					});
		}

		/**
		 * Called from UnLikeChooseListener with the label the user picked; sends type 3 for ads
		 * and 1 otherwise, the post id and label.id as the reason, and shows a toast on success
		 * without changing or removing the row.
		 */
		final void unlikePost(Post post, Label label) {
			final MessageDialog dialog = DialogFactory.createLoadingDialog(getContext());
			UnLikeBody body = new UnLikeBody();
			body.type = post.isAd() ? 3 : 1;
			body.id = post.id;
			body.reason = label.id;
			ApiClient.getInstance().getApiService().forkLure(new PostData<>(body))
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new BaseObserver<Object>(getContext(), dialog, Object.class) {
						@Override
						public void onSuccess(Object ret) {
							ToastUtils.show(getContext(), "提交成功");
						}
					});
		}
	}
}
