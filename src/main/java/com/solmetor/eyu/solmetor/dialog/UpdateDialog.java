/*
 * Shows update notes in a WebView with an update button and a cancel button, and reports taps to
 * an UpdateListener. Content that starts with "http" is loaded as a URL; any other content is
 * rendered as inline HTML. In forced mode the cancel button is hidden and back-press dismissal is
 * blocked, so the dialog stays until the listener acts.
 */
package com.solmetor.eyu.solmetor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;

public class UpdateDialog extends Dialog implements View.OnClickListener {
    public View layout;
    public Context context;
    public WebView webView;
    public ImageView cancelButton;
    public Button updateButton;
    public String content;
    public String title;
    public boolean forced;
    public TextView titleView;
    public UpdateListener listener;

    public UpdateDialog(Context context, String content, String title, boolean forced, UpdateListener listener) {
        super(context, ResourceUtil.getStyleId(context, "eyu_base_Dialog"));
        this.context = context;
        this.content = content;
        this.title = title;
        this.listener = listener;
        this.forced = forced;
        LayoutInflater inflater = LayoutInflater.from(context);
        layout = inflater.inflate(ResourceUtil.getLayoutId(context, "eyu_dialog_update"), null);
    }

    @Override
    public void onClick(View v) {
        // The update tap does not dismiss the dialog; the listener decides what happens next.
        if (v.getId() == ResourceUtil.getId(context, "button_updata")) {
            if (listener != null) {
                listener.onUpdate(v);
            }
        } else if (v.getId() == ResourceUtil.getId(context, "next_button_updata")) {
            // Cancel closes the dialog before notifying the listener.
            dismiss();
            if (listener != null) {
                listener.onCancle(v);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unlike the other dialogs, this one stays cancelable unless forced. A back press then
        // closes it without calling onCancle.
        setContentView(layout);

        titleView = findViewById(ResourceUtil.getId(context, "tvTitle"));
        cancelButton = findViewById(ResourceUtil.getId(context, "next_button_updata"));
        updateButton = findViewById(ResourceUtil.getId(context, "button_updata"));
        webView = findViewById(ResourceUtil.getId(context, "result_updata"));
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webView.getSettings().setUseWideViewPort(false);
        webView.getSettings().setJavaScriptEnabled(true);

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
        // The prefix check also matches "https". Null or empty content falls through to
        // loadDataWithBaseURL.
        if (!TextUtils.isEmpty(content) && content.startsWith("http")) {
            webView.loadUrl(content);
        } else {
            webView.loadDataWithBaseURL(null, content, "text/html", "UTF-8", null);
        }

        cancelButton.setOnClickListener(this);
        updateButton.setOnClickListener(this);
        // Hiding the cancel button leaves update as the only control that reaches the listener.
        if (forced) {
            cancelButton.setVisibility(View.GONE);
            setCancelable(false);
        }

    }

    /**
     * Called from onClick. onCancle runs after the dialog is already dismissed; onUpdate runs
     * while it is still shown.
     */
    public interface UpdateListener {
        void onUpdate(View view);

        void onCancle(View view);
    }
}
