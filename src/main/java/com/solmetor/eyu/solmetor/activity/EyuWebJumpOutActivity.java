/*
 * Hosts a full-screen WebView that opens the URL passed in the "url" extra and hands other links
 * and downloads off to other apps. onCreate attaches three inner helpers to the WebView.
 * UrlInterceptWebViewClient decides which links stay in the page. ProgressWebChromeClient drives
 * the progress bar and reveals the WebView once loading reaches 100. FileDownloadListener forwards
 * downloads as ACTION_VIEW intents. Page script can close the screen through the "custom" bridge,
 * onNewIntent reloads the same WebView with a new URL, and onDestroy tears it down, so later uses
 * of webView must tolerate null.
 */
package com.solmetor.eyu.solmetor.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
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
import android.widget.TextView;
import android.widget.Toast;

import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.crypto.RequestEncryptor;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;
import com.solmetor.eyu.solmetor.network.ApiConfig;

public class EyuWebJumpOutActivity extends Activity implements View.OnClickListener{
    /**
     * Prefix that marks links to be parsed with Intent.parseUri rather than opened as plain
     * ACTION_VIEW URIs.
     */
    public static final String INTENT_SCHEME="intent://";
    public WebView webView;
    public WebSettings webSettings = null;
    public ImageView backButton ,closeButton;
    public TextView titleView;
    public ProgressBar progressBar;


    public static String getIntentScheme() {
        return INTENT_SCHEME;
    }

    /**
     * Forces the font scale back to 1 on every resource lookup so the layout is not enlarged by
     * the system text-size setting; for example, a user scale of 1.3 is rewritten to 1 before the
     * Resources are returned.
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        Configuration config=res.getConfiguration();
        if (config.fontScale!=1){
            config.fontScale=1;
            res.updateConfiguration(config,res.getDisplayMetrics());
        }
        return res;
    }

    @Override
    public void onClick(View v) {
        // View ids are resolved by name at runtime through ResourceUtil, so the layout must define
        // views with exactly these names.
        if (v.getId()==ResourceUtil.getId(this,"eyu_iv_close")){//点击关闭
            finish();
        }else  if (v.getId()==ResourceUtil.getId(this,"eyu_iv_back")){//点击返回
            // Back walks the WebView history first and only closes the screen when there is
            // nothing left to go back to; webView is null after onDestroy, which is why it is
            // checked.
            if (webView!=null&&webView.canGoBack()){
                webView.goBack();
            }else {
                finish();
            }
        }
    }

    /**
     * Downloads are not saved by the WebView; the URL is handed to whatever app handles
     * ACTION_VIEW for it, and a missing handler or bad URL is only logged.
     */
    public class FileDownloadListener implements DownloadListener{
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
            try{

                Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));

                startActivity(intent);

            }catch (Exception e){
                Log.e(ApiConfig.logTag,"onDownloadStart  "+e.getMessage());
            }
        }
    }

    public class UrlInterceptWebViewClient extends WebViewClient {
        public String packageName;

        @Override
        public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
            if (error!=null){
                Log.i(ApiConfig.logTag, error.toString());
            }
            // Both dialog buttons cancel the handler, so a page with a certificate error is never
            // loaded, whichever button is pressed.
            AlertDialog.Builder builder=new AlertDialog.Builder(EyuWebJumpOutActivity.this);
            builder.setMessage(ResourceUtil.getStringId(EyuWebJumpOutActivity.this,"eyu_error_noInit"));
            builder.setPositiveButton(getString(ResourceUtil.getStringId(EyuWebJumpOutActivity.this,"eyu_btn_sure_text")), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (handler!=null){
                        handler.cancel();
                    }
                }
            });
            builder.setNegativeButton(getString(ResourceUtil.getStringId(EyuWebJumpOutActivity.this,"eyu_btn_cannal_text")), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (handler!=null){
                        handler.cancel();
                    }
                }
            });
            AlertDialog dialogCreate=builder.create();
            dialogCreate.show();


        }
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load http and https pages itself; any other scheme
            // falls through, is launched as an external intent, and true is returned so the
            // WebView does not try to load it.
            if (url.startsWith("http:") || url.startsWith("https:") ) {
                return false;
            }

            Log.i(ApiConfig.logTag,  "shouldOverrideUrlLoading is " +url);
            //处理非http协议的链接
            try {
                Intent intent = null;
                this.packageName = null;
                if (url.startsWith(getIntentScheme())){
                    intent = Intent.parseUri(url,
                            Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                   this.packageName = intent.getPackage();
                   Log.i(ApiConfig.logTag,  "packageName is " +packageName);
                }else {
                    intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                }
                startActivity(intent);//可以跳转到
            } catch (Exception e) {
                if (packageName!=null){
                    try {
                        //链接可以捕获到包名，尝试跳转到google play
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + packageName));

                        startActivity(intent);
                    } catch (ActivityNotFoundException e1) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
                        startActivity(intent);
                    }
                } else {
                    Toast.makeText(EyuWebJumpOutActivity.this, e.getMessage(), Toast.LENGTH_LONG).show();
                }
            }
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            // Each resource load dismisses the loading indicator shown through EyuTool, so it
            // disappears as soon as the page starts pulling resources.
            EyuTool.hideLoading(EyuWebJumpOutActivity.this);
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);

        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }
    }


    public class ProgressWebChromeClient extends WebChromeClient{

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // progressBar may be absent from the layout, so every use is null-checked.
            if (getProgressBar()!=null){
                getProgressBar().setProgress(newProgress);
            }

            // The WebView starts INVISIBLE in onCreate and is only shown once progress reaches
            // 100, at which point the bar is hidden.
            if (newProgress==100){
                getWebView().setVisibility(View.VISIBLE);
                if (getProgressBar()!=null){
                    getProgressBar().setVisibility(View.INVISIBLE);
                }
            }
        }


        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }


    }

    @JavascriptInterface
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Apart from progressBar, the views found below are used without null checks, so the
        // layout must contain the WebView, both buttons and the title.
        setContentView(ResourceUtil.getLayoutId(this,"eyu_activity_web_jump_out"));
        webView=findViewById(ResourceUtil.getId(this,"myEyuWebView"));

        // Kept hidden until ProgressWebChromeClient reports full progress, so a half-rendered page
        // is never shown.
        webView.setVisibility(View.INVISIBLE);
        backButton =  findViewById(ResourceUtil.getId(this,"eyu_iv_back"));
        closeButton =  findViewById(ResourceUtil.getId(this,"eyu_iv_close"));
        titleView =  findViewById(ResourceUtil.getId(this,"eyu_center_title"));
        progressBar=findViewById(ResourceUtil.getId(this,"pbLoading"));
        titleView.setText(ResourceUtil.getStringId(this,"eyu_pay_method"));


        titleView.setVisibility(View.GONE);


        backButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        String url = getIntent().getStringExtra("url");

        webSettings=webView.getSettings();

        // JavaScript is enabled for the page and the bridges below, and LOAD_NO_CACHE makes each
        // visit fetch fresh content.
        webSettings.setAllowFileAccess(true);
        webSettings.setJavaScriptEnabled(true);

        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setBuiltInZoomControls(false);
        webSettings.setUseWideViewPort(false);
        webSettings.setSupportZoom(false);
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.setLayerType(View.LAYER_TYPE_HARDWARE,null);

        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        // On API levels above LOLLIPOP, http subresources inside https pages are blocked.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {// 5.0以上不加载混合内容
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);

        }
        // The clients are attached before loadUrl below so that the very first navigation is
        // already intercepted and tracked.
        webView.setWebChromeClient(new ProgressWebChromeClient());
        webView.setWebViewClient(new UrlInterceptWebViewClient());
        webView.setDownloadListener(new FileDownloadListener());


        // Exposes closeWebviewPage to page script under the name "custom"; bridge calls arrive off
        // the UI thread, so finish is posted to it with runOnUiThread.
        webView.addJavascriptInterface(new Object(){
            @JavascriptInterface
            public void closeWebviewPage() {
                //关闭界面
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(ApiConfig.logTag,"\u5173\u95ed\u5173\u95ed");
                        EyuWebJumpOutActivity.this.finish();
                    }
                });

            }
        },"custom");
        webView.addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void talk_qq(String qq) {
            }
        }, "kf_center");
        Log.e(ApiConfig.logTag,"open url");
        // An empty or missing url closes the screen at once instead of leaving an invisible
        // WebView.
        if (!TextUtils.isEmpty(url)){

            RequestEncryptor.encryptTS(url,String.valueOf(System.currentTimeMillis()));

            // The bar is shown before loading starts and stays up until progress reaches 100.
            if (progressBar!=null){
                progressBar.setVisibility(View.VISIBLE);
            }
            webView.loadUrl(url);
        }else {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // removeAllViews and destroy release the WebView; nulling the field lets onClick and
        // onNewIntent see that it is gone.
        if (webView!=null){
            webView.removeAllViews();
            webView.destroy();
            webView=null;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reuses the existing WebView for a new url extra; an empty url leaves the current page in
        // place even though the bar has been made visible, and any exception closes the screen.
        try{
            if (progressBar!=null){
                progressBar.setVisibility(View.VISIBLE);
            }
            if (intent.getData()!=null){
                Log.i(ApiConfig.logTag,  "onNewIntent getQuery is " +intent.getData().getQuery());
            }
            String url = intent.getStringExtra("url");
            if (webView!=null&&!TextUtils.isEmpty(url)){
                Log.i(ApiConfig.logTag,  "onNewIntent loadUrl " );
                RequestEncryptor.encryptTS(url,String.valueOf(System.currentTimeMillis()));

                webView.loadUrl(url);
            }
        }catch (Exception e){
            finish();
        }
    }


    @Override
    public void onResume() {
        super.onResume();

    }

    /**
     * Accessors used by ProgressWebChromeClient; only the progress bar result is null-checked
     * there, so the WebView is assumed to exist while progress events arrive.
     */
    private ProgressBar getProgressBar() {
        return progressBar;
    }

    private WebView getWebView() {
        return webView;
    }
}
