/*
 * A screen that loads a URL passed in the "url" intent extra into a WebView and keeps the WebView
 * invisible until ProgressChromeClient reports 100 percent, showing a progress bar meanwhile.
 * onCreate configures the WebView (JavaScript on, cache off, zoom off) and attaches three helper
 * classes: an SSL error prompt, a download handoff and a progress tracker. It exposes a JavaScript
 * object named "custom" that lets the page close this screen. onNewIntent reloads the same WebView
 * with a new URL, and onDestroy tears the WebView down. getResources pins the font scale to 1.
 */
package com.solmetor.eyu.solmetor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.crypto.RequestEncryptor;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;

/**
 * Description: webView打开url的界面
 */
public class EyuWebJumpActivity extends Activity implements View.OnClickListener {

    public WebView webView;
    public WebSettings webSettings = null;
    public ImageView backButton;
    public ProgressBar progressBar;

    @Override
    public Resources getResources() {//禁止app字体大小跟随系统字体大小调节
        // Called on every resource access; the configuration is only rewritten when the scale
        // differs, e.g. a system scale of 1.3 becomes 1, so text sizes ignore the system font
        // setting.
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        if (configuration.fontScale != 1)//非默认值
        {
            configuration.fontScale = 1;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(this, "eyu_iv_back")) {
            this.finish();
        }
    }

    @Override
    @JavascriptInterface
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId(this, "eyu_activity_web_jump"));
        webView = findViewById(ResourceUtil.getId(this, "myEyuWebView"));
        // Kept invisible so a half-loaded page is not shown; ProgressChromeClient reveals it at
        // progress 100.
        webView.setVisibility(View.INVISIBLE);
        backButton = findViewById(ResourceUtil.getId(this, "eyu_iv_back"));
        progressBar = findViewById(ResourceUtil.getId(this, "pbLoading"));

        // Optional back icon: a string resource holds a drawable name. If the string is missing,
        // empty or names no drawable, the default background stays, and any exception is printed
        // and ignored.
        try {
            int resID = ResourceUtil.getStringId(this, "gyoo_activity_back_icon");
            if (resID > 0) {
                String backIconKey = getString(resID);
                if (!TextUtils.isEmpty(backIconKey)) {
                    int iconId = ResourceUtil.getDrawableId(this, backIconKey);
                    if (iconId > 0) {
                        backButton.setBackgroundResource(iconId);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        backButton.setOnClickListener(this);

        String url = getIntent().getStringExtra("url");
        webSettings = webView.getSettings();
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);
        // With caching off, each load fetches from the network.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        //禁止放大和缩小
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        webView.setWebChromeClient(new ProgressChromeClient());
        webView.setWebViewClient(new SslWebViewClient());
        webView.setDownloadListener(new DownloadStarter());

        // JavaScript bridge methods run on a WebView background thread, not the UI thread, so
        // finish is posted to the UI thread.
        Object closePageInterface = new Object() {
            @JavascriptInterface
            public void closeWebviewPage() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(ApiConfig.logTag, "关闭关闭");
                        EyuWebJumpActivity.this.finish();
                    }
                });
            }
        };
        webView.addJavascriptInterface(closePageInterface, "custom");
        Object customerServiceInterface = new Object() {
            @JavascriptInterface
            public void talk_qq(String qq) {

            }
        };
        webView.addJavascriptInterface(customerServiceInterface, "kf_center");

        Log.e(ApiConfig.logTag, "open url");
        // A missing or empty URL closes the screen at once instead of showing a blank page.
        if (!TextUtils.isEmpty(url)) {
            String requestTime = String.valueOf(System.currentTimeMillis());
            RequestEncryptor.encryptTS(url, requestTime);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            webView.loadUrl(url);
        } else {
            EyuWebJumpActivity.this.finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The reference is nulled after destroy so onNewIntent's null check skips loading into a
        // destroyed WebView.
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        try {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            String url = intent.getStringExtra("url");
            if (null != webView) {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            EyuWebJumpActivity.this.finish();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    public class SslWebViewClient extends WebViewClient {

        /**
         * Both dialog buttons call cancel, so a resource with an SSL error is never loaded; the
         * dialog only informs the user before the load stops.
         */
        public void onReceivedSslError(final WebView view, SslErrorHandler handler, SslError error) {
            AlertDialog.Builder builder = new AlertDialog.Builder(EyuWebJumpActivity.this);
            builder.setMessage(ResourceUtil.getStringId(EyuWebJumpActivity.this, "eyu_error_noInit"));
            builder.setPositiveButton(EyuWebJumpActivity.this.getString(ResourceUtil.getStringId(EyuWebJumpActivity.this, "eyu_btn_sure_text")), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (handler != null) {
                        handler.cancel();
                    }
                }
            });
            builder.setNegativeButton(EyuWebJumpActivity.this.getString(ResourceUtil.getStringId(EyuWebJumpActivity.this, "eyu_btn_cannal_text")), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    if (handler != null) {
                        handler.cancel();
                    }
                }
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Fires once for each resource the page requests, so the loading indicator is hidden
            // as soon as the first resource starts.
            EyuTool.hideLoading(EyuWebJumpActivity.this);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageFinished(WebView view, String url) {//页面加载完成
            super.onPageFinished(view, url);
        }

    }

    public class DownloadStarter implements DownloadListener {

        /**
         * Downloads are handed to another app through an ACTION_VIEW intent; if nothing can handle
         * it, the exception is only logged.
         */
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                EyuWebJumpActivity.this.startActivity(intent);
            } catch (Exception e) {
                Log.e(ApiConfig.logTag, "onDownloadStart  " + e.getMessage());
            }

        }
    }


    //根据加载进度更新ProgressBar
    public class ProgressChromeClient extends WebChromeClient {
        /**
         * newProgress runs from 0 to 100; only at exactly 100 is the WebView shown and the bar
         * hidden.
         */
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            if (progressBar != null) {
                progressBar.setProgress(newProgress);
            }
            if (newProgress == 100) {
                //当进度值为100时(加载完成)则显示webview内容
                webView.setVisibility(View.VISIBLE);
                if (progressBar != null) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    }


}
