/*
 * Full-screen image viewer. The createIntent helpers pack a list of image paths and a start index
 * into the Intent, and onCreate unpacks them into one ImageView page per path inside a ViewPager.
 * A page-change listener keeps the index label in step with the visible page. The save button
 * reads the pager's current item to choose the path, so both the label and saving depend on the
 * images field set at the top of onCreate.
 */
package com.common.app.common.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.common.app.core.adapter.ViewListPagerAdapter;
import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.BaseActivityHelper;
import com.common.app.core.util.ImageLoader;
import com.common.app.core.util.ImageOptions;
import com.common.app.core.util.ImageSaver;
import com.sckj.woailure.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Full-size image viewer: one image, or a set of images swiped left and right starting at the
 * given position. Tapping an image closes it; "save" saves the current image to the gallery.
 */
public class BigImagesActivity extends BaseActivity {

    private ImagesHolder imagesHolder;
    private List<String> images;

    /**
     * A single path becomes a one-element list at position 0, so the index label stays blank.
     */
    public static Intent createIntent(Context context, String path) {
        return createIntent(context, Collections.singletonList(path), 0);
    }

    /**
     * The list goes into a new ArrayList because putStringArrayListExtra needs that type; the
     * position is not checked against the list size here.
     */
    public static Intent createIntent(Context context, List<String> paths, int position) {
        return new Intent(context, BigImagesActivity.class)
                .putStringArrayListExtra("intent_data_key", new ArrayList<>(paths))
                .putExtra("intent_data_key_two", position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_big_images);
        imagesHolder = new ImagesHolder(this);
        images = getIntent().getStringArrayListExtra("intent_data_key");
        // A missing or empty list closes the screen at once; the return matters because every
        // later step indexes into images.
        if (images == null || images.isEmpty()) {
            finish();
            return;
        }
        List<ImageView> pages = new ArrayList<>();
        for (String image : images) {
            ImageView imageView = new ImageView(this);
            ImageLoader.getInstance().display(this, image, imageView, ImageOptions.defaultLoadingOptions());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            pages.add(imageView);
        }
        imagesHolder.viewPager.setAdapter(new ViewListPagerAdapter<>(pages));
        imagesHolder.viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        int position = getIntent().getIntExtra("intent_data_key_two", 0);
        imagesHolder.viewPager.setCurrentItem(position);
        // Called directly because selecting the page already shown (e.g. position 0) dispatches no
        // page-selected event; reading getCurrentItem uses the item the pager actually accepted.
        showIndex(imagesHolder.viewPager.getCurrentItem());
        imagesHolder.saveText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The path is looked up at tap time from the pager, so it follows swipes; e.g. on
                // the third of five images this saves images.get(2).
                ImageSaver.saveImage(self(), images.get(imagesHolder.viewPager.getCurrentItem()));
            }
        });
    }

    /**
     * The label is 1-based: position 2 of 5 shows "3/5".
     */
    private void showIndex(int position) {
        // No index is shown when there is only one image.
        imagesHolder.indexText.setText(images.size() > 1 ? (position + 1) + "/" + images.size() : "");
    }

    /**
     * Finds the pager, index label and save button in the layout once, so the activity reaches
     * them as fields.
     */
    private static class ImagesHolder extends BaseActivityHelper {
        private final ViewPager viewPager;
        private final TextView indexText;
        private final TextView saveText;

        ImagesHolder(Activity activity) {
            super(activity);
            viewPager = findView(R.id.viewPager);
            indexText = findView(R.id.tv_index);
            saveText = findView(R.id.tv_save);
        }
    }
}
