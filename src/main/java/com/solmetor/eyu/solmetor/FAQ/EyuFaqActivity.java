/*
 * Hosts a full-screen WebView that loads the URL passed in the launching Intent's "url" extra,
 * with a centred progress spinner shown while each page loads. Pages can call two JavaScript
 * bridges: one closes the activity, the other checks storage write permission and answers by
 * running openFile(true) or openFile(false) in the page. File inputs in the page open a system
 * chooser. onActivityResult decodes the picked image, writes a JPEG copy to external storage and
 * hands its file Uri back to the WebView callback that started the pick. Pending WebView callbacks
 * and the permission callback wait in fields between a request and its result, so each result is
 * read against whatever request last filled that field.
 */
package com.solmetor.eyu.solmetor.FAQ;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.solmetor.eyu.solmetor.EyuTool;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.util.JumpOutLauncher;
import com.solmetor.eyu.solmetor.callbacks.EyuFaqCallback;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class EyuFaqActivity extends Activity {

    /**
     * Filled by openImageChooser and by the two-argument openFileChooser, answered under request
     * code 100 in onActivityResult, then cleared.
     */
    public android.webkit.ValueCallback<Uri> singleFileCallback;
    /**
     * Filled by onShowFileChooser, answered under request code 2 in onActivityResult, then
     * cleared.
     */
    public android.webkit.ValueCallback<Uri[]> filePathCallback;
    /**
     * Set by checkStoragePermission and read in onRequestPermissionsResult; it stays null until
     * the first permission check runs.
     */
    public EyuFaqCallback faqCallback;
    public android.webkit.WebSettings wvSettings = null;
    public android.widget.ProgressBar progressBar;
    public android.widget.RelativeLayout rootLayout;

    /**
     * Static accessor used by the anonymous WebView client and bridge callbacks to reach this
     * activity's views.
     */
    public static android.widget.ProgressBar getProgressBar(EyuFaqActivity activity) {
        return activity.progressBar;
    }

    public android.webkit.WebView webView;

    public static android.webkit.WebView getWebView(EyuFaqActivity activity) {
        return activity.webView;
    }

    @Override
    @android.webkit.JavascriptInterface
    public void onCreate(android.os.Bundle savedInstanceState) {
        /** Called when the activity is first created. */
        super.onCreate(savedInstanceState);

        // Runs before any view is built or content is set.
        applyScreenOrientation();
        
        rootLayout = new android.widget.RelativeLayout(this);
        // 设置为fill_parent
        rootLayout.setLayoutParams(new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        webView = new android.webkit.WebView(this);
        rootLayout.addView(webView);

        progressBar = new android.widget.ProgressBar(this);
        // The WebView fills the layout; the spinner is added after it, so the RelativeLayout draws
        // the spinner on top, centred.
        webView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        android.widget.RelativeLayout.LayoutParams progressBarParams = new android.widget.RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        progressBarParams.addRule(android.widget.RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(progressBar, progressBarParams);
        // Hidden until onPageStarted shows it for the first load.
        progressBar.setVisibility(View.GONE);
        setContentView(rootLayout);
        Intent intent = getIntent();
        final String loadUrl = intent.getStringExtra("url");
        wvSettings = webView.getSettings();
        wvSettings.setAllowFileAccess(true);
        wvSettings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every load go to the network instead of using cached copies.
        wvSettings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        wvSettings.setBuiltInZoomControls(false);  //是否显示缩放按钮，默认false
        wvSettings.setUseWideViewPort(false);
        wvSettings.setSupportZoom(false);  //是否可以缩放，默认true
        wvSettings.setLoadWithOverviewMode(true);  //设置此属性，可任意比例缩放，大视图模式
        webView.setLayerType(android.view.View.LAYER_TYPE_SOFTWARE, null);
        wvSettings.setJavaScriptCanOpenWindowsAutomatically(true);  //是否可以通过JavaScript开启新窗口
        // The test is strictly greater than LOLLIPOP, so API 22 and up set the mode; API 21 keeps
        // the WebView default.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            wvSettings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        webView.setWebViewClient(new android.webkit.WebViewClient() {


            @Override
            public void onPageFinished(android.webkit.WebView view, String url) {
                super.onPageFinished(view, url);
                // Hides the spinner shown in onPageStarted once the page has loaded.
                EyuFaqActivity.getProgressBar(EyuFaqActivity.this).setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(android.webkit.WebView view, String url, android.graphics.Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                EyuFaqActivity.getProgressBar(EyuFaqActivity.this).setVisibility(View.VISIBLE);
            }

            @Override
            public void onReceivedSslError(android.webkit.WebView view, final android.webkit.SslErrorHandler sslHandler, android.net.http.SslError error) {

                // Either button cancels the SSL handler, so a page with a certificate error never
                // loads; the dialog only informs the user, and the two buttons differ only in
                // their labels.
                AlertDialog.Builder builder = new AlertDialog.Builder(EyuFaqActivity.this);

                builder.setMessage(ResourceUtil.getStringId(EyuFaqActivity.this,"eyu_error_noInit"));// 设置内容

                builder.setPositiveButton(getString(ResourceUtil.getStringId(EyuFaqActivity.this,"eyu_btn_sure_text")),// 设置确定按钮

                        new DialogInterface.OnClickListener() {



                            @Override

                            public void onClick(DialogInterface dialog, int which) {

                                if (sslHandler != null) {
                                    sslHandler.cancel();
                                }

                            }

                        });

                builder.setNegativeButton(getString(ResourceUtil.getStringId(EyuFaqActivity.this,"eyu_btn_cannal_text")),// 设置取消按钮

                        new DialogInterface.OnClickListener() {

                            @Override

                            public void onClick(DialogInterface dialog, int which) {
                                if (sslHandler != null) {
                                   sslHandler.cancel();
                                }
                            }

                        });



                        AlertDialog customDialog = builder.create();
                        customDialog.show();

            }
            // Returning the superclass result keeps the default behaviour, letting the WebView
            // load the URL itself.
            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {

                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        // Routes page file inputs through the chooser methods below, whose results come back in
        // onActivityResult.
        webView.setWebChromeClient(new FileChooserChromeClient());
        // Both bridges are registered before loadUrl, so the first page can already call them.
        addCloseJsInterface();
        addPermissionJsInterface();
        webView.loadUrl(loadUrl);
        Log.e(ApiConfig.logTag,loadUrl);
    }

    public final void addCloseJsInterface(){
        // Exposed to page script under the name "custom", so the page calls
        // custom.closeWebviewPage().
        webView.addJavascriptInterface(new Object() {
            @android.webkit.JavascriptInterface
            public void closeWebviewPage() {
                // Bridge methods are invoked on a WebView background thread, so finish is posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(ApiConfig.logTag,"关闭关闭");
                        finish();
                    }
                });
            }
        }, "custom");
    }

    public final void addPermissionJsInterface(){
        // Exposed as "custom1"; page script calls custom1.authPermission() before opening its file
        // picker.
        webView.addJavascriptInterface(new Object() {
            @android.webkit.JavascriptInterface
            public void authPermission() {
                EyuFaqActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The permission outcome is turned into a call back into the page's
                        // openFile function with true or false.
                        EyuFaqActivity.requestStoragePermission(EyuFaqActivity.this, new EyuFaqCallback() {
                            @Override
                            public void EyuApiFaqFailCallBack(boolean t) {
                                EyuFaqActivity.getWebView(EyuFaqActivity.this).loadUrl("javascript:openFile(false)");
                            }

                            @Override
                            public void EyuApiFaqSuccessCallBack(boolean t) {
                                EyuFaqActivity.getWebView(EyuFaqActivity.this).loadUrl("javascript:openFile(true)");
                            }
                        });
                    }
                });


            }
        }, "custom1");
    }

    /**
     * Maps the shared JumpOutLauncher.screenSetting value onto a requested orientation; null or
     * any value other than the four handled constants leaves the orientation unchanged and only
     * logs.
     */
    public final void applyScreenOrientation(){
        Integer screenValue = JumpOutLauncher.screenSetting;
        if (screenValue != null){
            // The Integer is unboxed here, which the null check above makes possible.
            switch (screenValue) {
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    break;
                case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    break;
                default:
                    Log.e("EyuFaqSDK", "set screen failed ... screen_setting:" + JumpOutLauncher.screenSetting);
                    break;
            }
        }else{
            Log.e("EyuFaqSDK", "set screen failed ... screen_setting is null");
        }
    }

    public void closeCurrentPage() {
        finish();
    }

    // 固定字体缩放比例，不跟随系统字体大小
    @Override
    public Resources getResources() {
        // Pins fontScale to 1.0 on every lookup; for example a system font scale of 1.3 is reset
        // to 1.0 before the resources are returned.
        Resources resources = super.getResources();
        Configuration configuration = resources.getConfiguration();
        // Only updates the configuration when the scale differs, so repeated calls at 1.0 do no
        // work.
        if (configuration.fontScale != 1.0f) {
            configuration.fontScale = 1.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        return resources;
    }


    /**
     * Static entry used from the bridge's anonymous classes; it delegates to
     * checkStoragePermission.
     */
    public static void requestStoragePermission(EyuFaqActivity activity, EyuFaqCallback faqCallback) {
        activity.checkStoragePermission(faqCallback);
    }
    /**
     * 是否有读写权限
     */
    public final void checkStoragePermission(EyuFaqCallback faqCallback) {
        // Stored before any request, because the asynchronous permission result reaches the
        // callback only through this field.
        this.faqCallback = faqCallback;
        // When permission is already granted, the page is told openFile(true) directly and the
        // stored callback is not called.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // When a rationale is due, the request is made only from the dialog's positive button;
            // dismissing the dialog sends nothing to the page.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(this).setMessage("获取相册权限").setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActivityCompat.requestPermissions(EyuFaqActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ApiConfig.storagePermissionRequestCode);
                    }
                }).show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, ApiConfig.storagePermissionRequestCode);
            }
        } else {
            webView.loadUrl("javascript:openFile(true)");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == ApiConfig.storagePermissionRequestCode) {
            // An empty grantResults, as when the request is interrupted, counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e(ApiConfig.logTag,"读取相册权限已经申请成功");
                faqCallback.EyuApiFaqSuccessCallBack(true);
            } else {
                faqCallback.EyuApiFaqFailCallBack(false);
                // The toast appears only when the system no longer offers a rationale, as after a
                // denial with do-not-ask-again.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    Toast.makeText(this, "Read album permissions have been banned", Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Code 100 answers the single-Uri callback from openImageChooser or the two-argument
        // openFileChooser.
        if (requestCode == 100) {
            if (singleFileCallback == null)
                return;

            // A cancelled pick or a result with no data yields null, which is passed straight to
            // the page.
            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (result == null) {
                singleFileCallback.onReceiveValue(null);
                return;
            }

            Uri uri = null ;
            try {
                // If copying throws IOException, uri stays null and the page receives null.
                uri = saveUriAsImage(result);
            } catch (IOException e) {
                e.printStackTrace();
            }
            singleFileCallback.onReceiveValue(uri);
            singleFileCallback = null;
        } else if (requestCode == 2) {
            if (filePathCallback == null)
                return;

            Uri result = intent == null || resultCode != RESULT_OK ? null : intent.getData();
            if (result == null) {
                filePathCallback.onReceiveValue(null);
                return;
            }

            Uri uri = null ;
            try {
                uri = saveUriAsImage(result);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // When the picked content could not be decoded or saved, the page gets an empty array.
            if (uri != null)
                filePathCallback.onReceiveValue(new Uri[]{uri});
            else
                filePathCallback.onReceiveValue(new Uri[]{});
            filePathCallback = null;
        }
    }

    /**
     * Stores the callback, then opens an image-only chooser whose result returns under request
     * code 100; unlike the two-argument openFileChooser, a callback already waiting is replaced
     * without an answer.
     */
    public final void openImageChooser(android.webkit.ValueCallback<android.net.Uri> uploadMsg) {

        singleFileCallback = uploadMsg;
        Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
        contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
        contentSelectionIntent.setType("image/*");
        startActivityForResult(Intent.createChooser(contentSelectionIntent, "File Chooser"), 100);

    }

    //用于存放图片
    public static void compressBmpToFile(Bitmap image, File file) {
        // Encodes the bitmap as JPEG at quality 80, then lowers the quality in steps of 10 until
        // the data fits the size limit or quality reaches 10, and writes the final bytes to the
        // file.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();

        int options = 80;
        image.compress(Bitmap.CompressFormat.JPEG, options, baos); // 质量压缩方法，把压缩后的数据存放到baos中

        // Integer division means the loop continues while the data is 103424 bytes or more; for
        // example, 250 KB at 80 retries at 70, 60 and so on, stopping at 10 after at most eight
        // encodings.
        while (baos.toByteArray().length / 1024 > 100 && options > 10) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
            baos.reset(); // 重置baos即清空baos
            options -= 10;// 每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
        }
        try {
            // A failed write is only printed, and the file may be left partly written.
            FileOutputStream fos = new FileOutputStream(file);
            fos.write(baos.toByteArray());
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Decodes the picked content into a bitmap and saves a copy through saveBitmapToFile,
     * returning a file Uri, or null when decoding yields no bitmap.
     */
    public final Uri saveUriAsImage(Uri uri) throws IOException {
        InputStream in = getContentResolver().openInputStream(uri);
        // decodeStream returns null for data it cannot decode, and saveBitmapToFile then returns
        // null.
        Bitmap bmp = BitmapFactory.decodeStream(in);
        // The stream is closed once decoding finishes, whether or not a bitmap came out.
        if (in != null) {
            in.close();
        }
        File file = null;
        String date = EyuTool.getTimeStame();
        // If EyuTool.getTimeStame() returns the same string twice, both saves target the same
        // file, and the later one overwrites it.
        String fileName = "EyuFAQ_" +
                date +
                ".png";
        file = saveBitmapToFile(fileName , bmp);
        return file == null ? null : Uri.fromFile(file);
    }
    public final File saveBitmapToFile(String name, Bitmap bitmap) throws IOException {
        if (bitmap == null) {
            return null;
        }
        // Files go directly into the root of external storage.
        String path = Environment.getExternalStorageDirectory().getPath();
        File folder = new File(path);
        if (!folder.exists()) {
            folder.mkdir();
        }
        name = path + File.separator + name;
        File file = new File(name);
        // createNewFile's result is ignored; if the file already exists, FileOutputStream
        // truncates and rewrites it.
        file.createNewFile();

        FileOutputStream fos = new FileOutputStream(file);

        // Always writes JPEG at quality 100, whatever extension the name carries.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        fos.flush();
        fos.close();
        return file;
    }
    /**
     * Handles file-input requests from the page: the modern onShowFileChooser path plus the
     * openFileChooser overloads that older WebViews call by name.
     */
    public class FileChooserChromeClient extends android.webkit.WebChromeClient {

        @Override

        public boolean onShowFileChooser(android.webkit.WebView webView,android.webkit.ValueCallback<android.net.Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // Replaces any earlier pending array callback without answering it.
            EyuFaqActivity.this.filePathCallback = filePathCallback ;
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.setType("image/*");


            // ACTION_CHOOSER with EXTRA_INTENT wraps the image picker the same way
            // Intent.createChooser does in the other paths.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, "Image Chooser");
            startActivityForResult(chooserIntent, 2);
            // Returning true tells the WebView that filePathCallback will be answered later, in
            // onActivityResult.
            return true;
        }

        // 旧版WebView调用的文件选择入口
        public void openFileChooser(android.webkit.ValueCallback<android.net.Uri> uploadMsg) {
           // The one-argument form always opens an image-only chooser.
           openImageChooserFor(EyuFaqActivity.this, uploadMsg);

        }

        public void openFileChooser(android.webkit.ValueCallback<android.net.Uri> uploadMsg, String acceptType) {

            // A callback still waiting is answered with null first, so an earlier page request
            // does not stay open.
            if (singleFileCallback != null) {

                singleFileCallback.onReceiveValue(null);

            }

            singleFileCallback = uploadMsg;

            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);

            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);

            // A null or empty accept type falls back to any file type; otherwise the page's type
            // is used as given.
            if (TextUtils.isEmpty(acceptType)) {
                contentSelectionIntent.setType("*/*");
            } else {
                contentSelectionIntent.setType(acceptType);
            }
            startActivityForResult(Intent.createChooser(contentSelectionIntent, "File Chooser"), 100);

        }

        /**
         * The three-argument form ignores acceptType and capture and opens the image-only chooser.
         */
        public void openFileChooser(android.webkit.ValueCallback<android.net.Uri> uploadMsg, String acceptType, String capture) {
            openImageChooserFor(EyuFaqActivity.this, uploadMsg);
        }

    }

    /**
     * Static wrapper that lets the inner chrome client call openImageChooser on the given
     * activity.
     */
    public static void openImageChooserFor(EyuFaqActivity eyuFaqActivity, android.webkit.ValueCallback<Uri> uploadMsg) {
        eyuFaqActivity.openImageChooser(uploadMsg);
    }


}
