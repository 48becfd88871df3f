/*
 * Displays a web page in a WebView under a toolbar title. The activity is opened through an intent
 * built by createIntent. onCreate reads the WebData parcel back from that intent, sets the title
 * and loads the URL, using a GET or a POST depending on whether post data is present.
 * WebViewHolder turns on JavaScript and wide-viewport fitting, hides the progress bar at full
 * progress, swaps in the page's own title when a page finishes, and keeps followed links inside
 * the same WebView. Back presses step through web history before leaving the activity.
 */
package com.common.app.common.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.app.core.base.BaseActivity;
import com.common.app.core.base.ToolbarHelper;
import com.sckj.woailure.R;

import org.apache.http.util.EncodingUtils;

import com.orhanobut.logger.Logger;

public class WebViewActivity extends BaseActivity {

    private WebViewHolder webHolder;

    public static Intent createIntent(Context context, WebData data) {
        return new Intent(context, WebViewActivity.class)
                .putExtra("intent_data_key", data);
    }

    @Override
    public void onBackPressed() {
        // Back goes through pages visited inside the WebView first; the activity closes only when
        // there is no history left.
        if (webHolder.webView.canGoBack()) {
            webHolder.webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.x_activity_webview);
        // Must follow setContentView, because the holder looks up views from the activity's
        // layout.
        webHolder = new WebViewHolder(this);
        final WebData data = getIntent().getParcelableExtra("intent_data_key");
        if (data == null) {
            finish();
            return;
        }
        // The title view must exist before loading starts, because onPageFinished writes the page
        // title into titleView.
        webHolder.setTitleText(data.title);
        Logger.d("加载url-->" + data.url);
        // WebData built with the public constructor has a null postData, so it takes this GET
        // branch. Only a WebData whose postData was filled, for example one read from a parcel, is
        // sent as a POST.
        if (TextUtils.isEmpty(data.postData)) {
            webHolder.webView.loadUrl(data.url);
        } else {
            // The POST body is postData converted to bytes with the encoding name passed to
            // EncodingUtils.
            webHolder.webView.postUrl(data.url, EncodingUtils.getBytes(data.postData, "base64"));
        }
    }

    static class WebViewHolder extends ToolbarHelper {
        private WebView webView;
        private ProgressBar progressBar;
        private TextView titleView;

        WebViewHolder(Activity activity) {
            super(activity);
            this.webView = findViewCompat(R.id.db_activity_wb);
            this.progressBar = findViewCompat(R.id.activity_wb_pb);
            initWebView();
        }

        @SuppressLint("SetJavaScriptEnabled")
        private void initWebView() {
            webView.getSettings().setJavaScriptEnabled(true);
            // 自适应屏幕
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    super.onProgressChanged(view, newProgress);
                    // The bar is hidden only when progress reaches 100. Nothing here makes it
                    // visible again, so later page loads show no bar.
                    if (newProgress == 100) {
                        progressBar.setVisibility(View.GONE);
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    String title = view.getTitle();
                    if (!TextUtils.isEmpty(title)) {
                        // An empty or null page title leaves the title passed in through WebData
                        // in place.
                        titleView.setText(title);
                    }
                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning true after loading the URL in this same view keeps links from
                    // being handed to another app.
                    view.loadUrl(url);
                    return true;
                }
            });
        }

        void setTitleText(String title) {
            this.titleView = createTitleText(title);
            addStartView(this.titleView);
        }
    }

    /**
     * Parcelable so it can travel as an intent extra between createIntent and onCreate.
     */
    public static class WebData implements Parcelable {

        String title;
        String url;
        String postData;

        public WebData(String title, String url) {
            this.title = title;
            this.url = url;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The fields are written in the order title, url, postData. The Parcel constructor
            // reads them back in that same order, so the two must change together.
            dest.writeString(this.title);
            dest.writeString(this.url);
            dest.writeString(this.postData);
        }

        protected WebData(Parcel in) {
            this.title = in.readString();
            this.url = in.readString();
            this.postData = in.readString();
        }

        public static final Parcelable.Creator<WebData> CREATOR = new Parcelable.Creator<WebData>() {
            @Override
            public WebData createFromParcel(Parcel source) {
                return new WebData(source);
            }

            @Override
            public WebData[] newArray(int size) {
                return new WebData[size];
            }
        };
    }
}
