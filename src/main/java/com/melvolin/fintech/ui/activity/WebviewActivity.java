/*
 * Shows one web page in an embedded WebView under a toolbar titled from the launching intent.
 * createIntent packs the title and address as extras, and onCreate reads them back, configures the
 * WebView and loads the address. The two client classes share the progress bar and the
 * pull-to-refresh indicator. Page start shows the bar, progress updates fill it, and page finish
 * or a load error hides it. Pause, resume and destroy are passed on to the WebView so it stops
 * work while hidden and releases its resources at the end.
 */
package com.melvolin.fintech.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melvolin.fintech.R;
import com.melvolin.fintech.ui.helper.ManagedActivity;
import com.melvolin.fintech.util.Util;

public class WebviewActivity extends ManagedActivity {
    private static final String TITLE_EXTRA = "bar.title";
    private static final String URL_EXTRA = "bar.url";

    private final String TAG = WebviewActivity.class.getSimpleName();
    private WebView webview;
    private LinearLayout parentLayout;
    private WebSettings settings;
    private ProgressBar progress;
    private String title, url;
    private Toolbar toolbar;
    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Builds the launch intent; its extra keys must match the ones onCreate reads, and a null url
     * makes onCreate call finish.
     */
    public static Intent createIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, WebviewActivity.class);
        intent.putExtra(TITLE_EXTRA, title);
        intent.putExtra(URL_EXTRA, url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        parentLayout = findViewById(R.id.parentLayout);
        webview = findViewById(R.id.adsWebview);
        progress = findViewById(R.id.progressBar);
        toolbar = findViewById(R.id.toolbar);

        title = getIntent().getStringExtra(TITLE_EXTRA);
        toolbar.setTitle(title);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        url = getIntent().getStringExtra(URL_EXTRA);
        //jika url tidak ada maka kembali
        if (url == null) {
            finish();
        }
        // DOM storage is enabled along with JavaScript so pages can use localStorage and
        // sessionStorage. LOAD_DEFAULT reuses cached copies only while HTTP cache rules allow.
        settings = webview.getSettings();
        //enable javascript
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        //gunakan mode cache default
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webview.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);

        // Both clients are set before loadUrl so the first page's start, progress and finish
        // callbacks reach the progress bar and refresh indicator.
        webview.setWebViewClient(new CustomWebViewClient());
        webview.setWebChromeClient(new CustomChromeClient());
        webview.loadUrl(url);
        //layar tetap menyala selama halaman terbuka
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        swipeRefreshLayout = findViewById(R.id.swipe_container);
        // A pull reloads the address from the intent, not the page currently shown, so any link
        // followed inside the WebView is left.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                //muat ulang halaman
                if (webview != null) {
                    webview.loadUrl(url);
                }
            }
        });
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    protected void onResume() {
        // Lets the WebView restart the timers and scripts it stopped in onPause.
        webview.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        //jeda webview
        webview.onPause();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //lepaskan drawable
        Util.unbindDrawables(webview);
        Util.unbindDrawables(progress);
        // Loading about:blank stops the current page, and removeAllViews detaches child views
        // before destroy frees the WebView; the webview field must not be used after this.
        if (webview != null) {
            webview.loadUrl("about:blank");
            webview.removeAllViews();
            webview.destroy();
        }

        // Only requests a garbage collection pass; the VM may ignore it.
        Runtime.getRuntime().gc();
    }

    @Override
    public void finish() {
        //hapus semua view dari decor view
        ((ViewGroup) getWindow().getDecorView()).removeAllViews();
        super.finish();
    }

    private class CustomWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            // The default returns false, so links load inside this same WebView instead of being
            // handed to another app.
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            progress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            //jika error
            super.onReceivedError(view, request, error);
            // This callback form and getDescription exist only from API 23, so the toast appears
            // only there. The WebView also reports failed subresource requests through it, and
            // each call hides the progress bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //ketika error pada marshmallow ke atas tampilkan toast
                if (error.getDescription() != null) {
                    Toast.makeText(WebviewActivity.this, error.getDescription(), Toast.LENGTH_LONG).show();
                }
            }
            //jika error dan progress loading masih tampil maka -ilangkan
            progress.setVisibility(View.GONE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            //ketika selesai loading
            super.onPageFinished(view, url);
            //hilangkan progress
            progress.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    private class CustomChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            //jika terjadi alert pada halaman
            return super.onJsAlert(view, url, message, result);
        }

        /**
         * Puts the 0 to 100 load percentage into the progress bar; clearing the refresh indicator
         * here hides the pull spinner at the first progress update, before the page has finished.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            //ketika perubahan pada loading
            progress.setProgress(newProgress);
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
