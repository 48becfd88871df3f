/*
 * Builds and submits a post from typed text plus uploaded media, with its behaviour chosen by an
 * integer mode from the launching intent. onCreate wires the views and calls setupByMode. That
 * sets the title and, for mode 0, loads selectable labels, or for mode 2 takes a prefilled
 * PostBody from the intent. The publish button validates that text and media exist. Mode 2 then
 * uploads the media and submits the given body as a point; other modes first get a location, build
 * a fresh PostBody, upload the media and submit it as a post. Submission only happens after a
 * successful upload, and both submit paths finish the activity on success.
 */
package com.common.app.ui.release;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.amap.api.location.AMapLocation;
import com.common.app.api.ApiClient;
import com.common.app.common.widget.ChooseImageView;
import com.common.app.common.widget.MessageDialog;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.common.app.permission.PermissionUtil;
import com.common.app.core.util.ActivityLauncher;
import com.common.app.core.util.DialogFactory;
import com.common.app.core.util.DisplayUtil;
import com.common.app.core.util.ToastUtils;
import com.common.app.location.LocationManager;
import com.common.app.model.Pair;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.PostBody;
import com.common.app.network.body.PostData;
import com.common.app.network.response.Label;
import com.common.app.network.response.ListResponse;
import com.common.app.network.response.Post;
import com.common.app.ui.svideo.RecorderVideoActivity;
import com.google.gson.reflect.TypeToken;
import com.jude.easyrecyclerview.adapter.BaseViewHolder;
import com.jude.easyrecyclerview.adapter.RecyclerArrayAdapter;
import com.jude.easyrecyclerview.decoration.DividerDecoration;
import com.sckj.woailure.R;

import org.greenrobot.eventbus.EventBus;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

// 发帖
public class ReleaseActivity extends BaseActivity implements LocationManager.LocationListener {
    /**
     * Form and toolbar wrapper, created in onCreate before anything reads it.
     */
    private PublishView viewHolder;
    /**
     * Read from the intent with default 0. It drives setupByMode, the publish branch,
     * chooseMedia's flag and the is_hit field of new posts.
     */
    private int mode;
    private LabelAdapter labelAdapter;
    /**
     * Only assigned in mode 2 by setupByMode; publish returns early when it is null.
     */
    private PostBody postBody;

    /**
     * Carries no PostBody, so the resulting screen cannot use the mode 2 path, which needs the
     * second extra.
     */
    public static Intent newIntent(Context context, int mode) {
        return new Intent(context, ReleaseActivity.class)
                .putExtra("intent_data_key", mode);
    }

    /**
     * The body is read back by setupByMode with getParcelableExtra, only when mode is 2.
     */
    public static Intent newIntent(Context context, int mode, PostBody postBody) {
        return new Intent(context, ReleaseActivity.class)
                .putExtra("intent_data_key", mode)
                .putExtra("intent_data_key_two", postBody);
    }

    /**
     * Runs only after PublishView.validate has passed. Mode 2 reuses the body passed in the
     * intent; every other mode goes through location first.
     */
    private void publish() {
        if (mode == 2) {
            if (postBody == null) return;
            // The loading dialog is handed to submitSpot's observer on success; on upload failure
            // it is dismissed here instead.
            MessageDialog dialog = DialogFactory.createLoadingDialog(this);
            // Overwrites whatever content the passed body carried with the current trimmed text.
            postBody.content = viewHolder.getContent();
            viewHolder.mediaPicker.upload2oss(new ChooseImageView.UploadCallback() {
                @Override
                public void onError() {
                    dialog.dismiss();
                }

                @Override
                public void onUploaded(List<String> urls, String direction) {
                    // Uploaded URLs are joined with commas, e.g. ["u1","u2"] becomes "u1,u2". The
                    // direction argument is not stored on this path.
                    postBody.media = TextUtils.join(",", urls);
                    submitSpot(postBody, dialog);
                }
            });
        } else requestLocation();
    }

    private void loadLabels() {
        // Subscribes on the io scheduler and observes on the main thread, so the adapter is only
        // touched on the UI thread.
        ApiClient.getInstance().getApiService().getLabels(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<ListResponse<Label>>(new TypeToken<ListResponse<Label>>() {
                }.getType()) {
                    @Override
                    public void onSuccess(ListResponse<Label> response) {
                        // Replaces the whole list, so any earlier selection is dropped and the
                        // select flags come from the response.
                        labelAdapter.clear();
                        labelAdapter.addAll(response.rows);
                    }
                });
    }

    /**
     * Must run after viewHolder and labelAdapter exist, because mode 0 fills the adapter and mode
     * 2 writes into addressView.
     */
    private void setupByMode() {
        switch (mode) {
            case 0:
                viewHolder.setTitle("发帖");
                viewHolder.labelList.setVisibility(View.VISIBLE);
                loadLabels();
                break;
            case 1:
                viewHolder.setTitle("中鱼");
                viewHolder.labelList.setVisibility(View.GONE);
                break;
            case 2:
                viewHolder.setTitle("钓点分享");
                viewHolder.labelList.setVisibility(View.GONE);
                // The body is stored for publish, and its address is shown in the address row made
                // visible below.
                postBody = getIntent().getParcelableExtra("intent_data_key_two");
                viewHolder.addressView.setVisibility(View.VISIBLE);
                viewHolder.addressView.setText(postBody.address);
                break;
            default:
                // Unknown modes keep the title that PublishView's constructor set.
                viewHolder.labelList.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Sends the body to createPoint. The observer receives this activity and the loading dialog.
     */
    private void submitSpot(PostBody body, MessageDialog dialog) {
        ApiClient.getInstance().getApiService().createPoint(new PostData<>(body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Post>(this, dialog, Post.class) {
                    @Override
                    public void onSuccess(Post o) {
                        // Notifies subscribers of the default EventBus with a Pair keyed
                        // "post_fish_spot" before closing.
                        EventBus.getDefault().post(new Pair("post_fish_spot"));
                        ToastUtils.show(self(), "发布成功");
                        finish();
                    }
                });
    }

    /**
     * Same flow as submitSpot but through createPost, with no event posted.
     */
    private void submitPost(PostBody body, MessageDialog dialog) {
        ApiClient.getInstance().getApiService().createPost(new PostData<>(body))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>(this, dialog, Object.class) {
                    @Override
                    public void onSuccess(Object o) {
                        ToastUtils.show(self(), "发布成功");
                        finish();
                    }
                });
    }

    /**
     * Returns the first label whose select flag is set, or null when none is set or the list is
     * empty. selectLabel keeps at most one flag set.
     */
    private Label getSelectedLabel() {
        for (Label label : labelAdapter.getAllData()) {
            if (label.select) return label;
        }
        return null;
    }

    /**
     * A cached last location publishes immediately. Otherwise this activity registers as a
     * listener and location starts with a permission request; the result then arrives in
     * onLocationReceived or onLocationFailed.
     */
    private void requestLocation() {
        AMapLocation location = LocationManager.getInstance().getLastLocation();
        if (location != null) {
            publishWithLocation(location);
        } else {
            LocationManager.getInstance().addOnLocationListener(this);
            LocationManager.getInstance().initWithPermission(this);
        }
    }

    /**
     * Builds a new body each time rather than reusing postBody, so no earlier attempt leaks into
     * it.
     */
    private void publishWithLocation(AMapLocation location) {
        MessageDialog dialog = DialogFactory.createLoadingDialog(this);
        final PostBody request = new PostBody();
        request.city_code = location.getCityCode();
        request.lat = location.getLatitude();
        request.lng = location.getLongitude();
        // is_hit is the mode itself; mode 2 never reaches here because publish branches it away.
        request.is_hit = mode;
        request.content = viewHolder.getContent();
        // Only mode 0 attaches a tag, and only when a label is selected; otherwise tag stays
        // unset.
        switch (mode) {
            case 0:
                Label label = getSelectedLabel();
                if (label != null) request.tag = label.id;
                break;
        }
        request.type = viewHolder.mediaPicker.getType();
        viewHolder.mediaPicker.upload2oss(new ChooseImageView.UploadCallback() {
            @Override
            public void onUploaded(List<String> urls, String direction) {
                request.media = TextUtils.join(",", urls);
                request.direction = direction;
                submitPost(request, dialog);
            }

            @Override
            public void onError() {
                dialog.dismiss();
            }
        });
    }

    @Override
    public void onLocationReceived(AMapLocation location) {
        // Unregistering first stops a later location update from publishing a second time.
        LocationManager.getInstance().removeOnLocationListener(this);
        publishWithLocation(location);
    }

    @Override
    public void onLocationFailed() {
        ToastUtils.show(this, "定位失败，请检查定位权限或网络");
        LocationManager.getInstance().removeOnLocationListener(this);
    }

    /**
     * Requests the media permissions. On grant it opens the recorder with the current selection, a
     * flag that is true only in mode 2, and request code 257. Denial does nothing.
     */
    private void chooseMedia() {
        PermissionUtil.requestPermissions(this, new PermissionUtil.PermissionCallback() {
            @Override
            public void onGranted(String name) {
                ActivityLauncher.startActivityForResult(self(), RecorderVideoActivity.createIntent(self(), viewHolder.mediaPicker.getData(), mode == 2), 257);
            }

            @Override
            public void onDenied(String message, boolean isNeverAsk) {
            }
        }, PermissionUtil.mediaPermissions);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result, including request 257 from chooseMedia, is passed on to the media picker.
        super.onActivityResult(requestCode, resultCode, data);
        viewHolder.mediaPicker.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops this activity from the LocationManager singleton, so a pending location result
        // cannot call back into a destroyed screen.
        LocationManager.getInstance().removeOnLocationListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_post);
        viewHolder = new PublishView(this);
        // Mode must be read before setupByMode, which switches on it.
        mode = getIntent().getIntExtra("intent_data_key", 0);
        labelAdapter = new LabelAdapter(this);
        viewHolder.labelList.setAdapter(labelAdapter);
        viewHolder.mediaPicker.setOnClickAddListener(new ChooseImageView.OnAddClickListener() {
            @Override
            public void onAddClick() {
                chooseMedia();
            }
        });
        viewHolder.mediaPicker.setOnChooseMaxListener(new ChooseImageView.OnMaxChooseListener() {
            @Override
            public void onMaxChoose(boolean hasVideo) {
                // The picker's hasVideo flag goes straight to setPhotoEnabled: true disables the
                // photo button, false enables it.
                viewHolder.setPhotoEnabled(hasVideo);
            }
        });
        setupByMode();
    }

    /**
     * Finds and holds the form views, adds the title and publish button to the toolbar, and checks
     * the form before publishing.
     */
    private class PublishView extends ToolbarHelper {
        private TextView titleView;
        private RecyclerView labelList;
        private ChooseImageView mediaPicker;
        private AppCompatEditText contentEdit;
        private ImageView photoButton, expressionButton;
        private TextView addressView;

        protected PublishView(Activity activity) {
            super(activity);
            titleView = createTitleText("发帖");
            addStartView(titleView);
            addEndView(createButtonText("发布", 15, R.color.color_white, R.drawable.shape_button_blue34_on), DisplayUtil.dpToPx(activity, 20.0F), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Publishing is gated on validate, which shows its own toast when it fails.
                    if (validate()) publish();
                }
            });
            labelList = findView(R.id.recyclerView_label);
            labelList.setLayoutManager(new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false));
            // A transparent 5dp divider spaces the horizontal label chips.
            labelList.addItemDecoration(new DividerDecoration(ContextCompat.getColor(activity, R.color.color_transparent), DisplayUtil.dpToPx(activity, 5.0F)));
            mediaPicker = findView(R.id.chooseImageView);
            contentEdit = findView(R.id.et_content);
            photoButton = findView(R.id.iv_photo);
            expressionButton = findView(R.id.iv_expression);
            addressView = findView(R.id.tv_address);
            bindPhotoClick();
        }

        String getContent() {
            // Trimmed, so text made only of whitespace counts as empty in validate.
            return contentEdit.getEditableText().toString().trim();
        }

        void bindPhotoClick() {
            photoButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chooseMedia();
                }
            });
        }

        void setTitle(String title) {
            titleView.setText(title);
        }

        /**
         * Checks text first, then media, and stops at the first failure with a toast; both must be
         * present to publish.
         */
        boolean validate() {
            if (TextUtils.isEmpty(getContent())) {
                ToastUtils.show(ReleaseActivity.this.self(), "请输入内容");
                return false;
            }
            if (mediaPicker.getData().isEmpty()) {
                ToastUtils.show(ReleaseActivity.this.self(), "请至少选择1张图片或视频");
                return false;
            }
            return true;
        }

        void setPhotoEnabled(boolean enable) {
            // The flag is inverted: true disables the button and shows the not-select icon, false
            // enables it with the normal icon.
            photoButton.setEnabled(!enable);
            photoButton.setImageResource(enable ? R.drawable.not_select_photo_icon : R.drawable.photo_icon);
        }
    }

    /**
     * Label chips for mode 0; each bound chip toggles its label and routes it through selectLabel.
     */
    private class LabelAdapter extends RecyclerArrayAdapter<Label> {
        public LabelAdapter(Context context) {
            super(context);
        }

        @Override
        public BaseViewHolder<Label> OnCreateViewHolder(ViewGroup parent, int viewType) {
            return new LabelHolder(parent);
        }

        private class LabelHolder extends BaseViewHolder<Label> {
            private AppCompatCheckedTextView labelView;

            public LabelHolder(ViewGroup parent) {
                super(parent, R.layout.item_post_label);
                labelView = $(R.id.tv_label);
            }

            @Override
            public void setData(final Label item) {
                super.setData(item);
                // Names are shown with a hash prefix, e.g. "bass" becomes "#bass".
                labelView.setText(String.format("#%s", item.name));
                labelView.setChecked(item.select);
                labelView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The flag is toggled first, so tapping an already selected chip passes
                        // false and clears every selection.
                        item.select = !item.select;
                        selectLabel(item);
                    }
                });
            }
        }
    }

    /**
     * Enforces single selection. Labels whose id matches the tapped one take its flag, and all
     * others are cleared. The id compare uses TextUtils.equals, so two null ids count as equal.
     * Clearing and re-adding the list redraws the chips.
     */
    private void selectLabel(Label item) {
        List<Label> data = labelAdapter.getAllData();
        for (Label label : data) {
            if (TextUtils.equals(label.id, item.id)) {
                label.select = item.select;
            } else {
                label.select = false;
            }
        }
        labelAdapter.clear();
        labelAdapter.addAll(data);
    }
}
