/*
 * Full-screen browser screen that loads one Uri passed through newIntent under the "url" extra.
 * onCreate hides the action bar, enables JavaScript and loads the page. A WebChromeClient feeds
 * load progress into a TintedProgressBar. Back first walks the WebView history and only leaves the
 * screen when no earlier page is left. If no extras arrived at all, an error is logged and the
 * screen closes.
 */
package com.lanmetia.main.activity.statuspage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanmetia.main.R;
import com.lanmetia.main.base.BaseActivity;
import com.lanmetia.main.view.TintedProgressBar;

import timber.log.Timber;

public class WebViewActivity extends BaseActivity {
    public static final Uri STATUS_URI = Uri.parse("http://status.company.example");
    public static final Uri CARE_URI = Uri.parse("http://care.company.example");
    public static final Uri CARE_ARTICLE_URI = Uri.parse("https://care.company.example/hc/en-us/articles/216913917");
    public static final Uri CARE_ARTICLE_URI_2 = Uri.parse("https://care.company.example/hc/en-us/articles/216329737");

    private WebView webView;

    @NonNull
    public static Intent newIntent(Context context, Uri url) {
        // Put the Uri under "url", the same key onCreate reads back with getParcelable.
        return new Intent(context, WebViewActivity.class).putExtra("url", url);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the toolbar so the page fills the screen. This assumes the theme provides a
        // support action bar.
        this.getSupportActionBar().hide();

        setContentView(R.layout.activity_web_view);

        webView = (WebView) findViewById(R.id.webview);

        final TintedProgressBar progressBar = (TintedProgressBar) findViewById(R.id.progress);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Uri url = extras.getParcelable("url");

            WebSettings settings = webView.getSettings();
            // JavaScript is enabled before loadUrl so that the first page already runs its
            // scripts.
            settings.setJavaScriptEnabled(true);

            webView.loadUrl(url.toString());
            // Progress arrives as 0 to 100 and is passed unchanged to the progress bar.
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(final WebView view, final int newProgress) {
                    progressBar.setProgress(newProgress);
                }
            });
            // A plain WebViewClient makes links open inside this WebView rather than in an outside
            // browser.
            webView.setWebViewClient(new WebViewClient());
        } else {
            Timber.e("Missing URL");
            this.supportFinishAfterTransition();
        }
    }

    @Override
    public void onBackPressed() {
        if(webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
