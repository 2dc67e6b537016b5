/*
 * Shows a non-cancelable notice with a fixed title and the message given to the constructor. Its
 * single ok button dismisses it. The message is kept in a field until onCreate, because the text
 * view exists only after setContentView.
 */
package com.solmetor.eyu.solmetor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;

public class TipsDialog extends Dialog implements View.OnClickListener {
    public View layout;
    public Context context;
    public String message;

    public TextView titleView;
    public ImageView backButton, closeButton;

    public TextView messageView;
    public Button okButton;

    public TipsDialog(Context context, String message) {
        super(context, ResourceUtil.getStyleId(context, "eyu_base_Dialog"));
        this.message = message;
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        layout = inflater.inflate(ResourceUtil.getLayoutId(context, "eyu_dialog_tips"), null);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getContext(), "btnOk")) {
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        // Back press and outside touches do not close it, so the ok button is the only way out.
        setCancelable(false);

        titleView = findViewById(ResourceUtil.getId(context, "eyu_center_title"));
        titleView.setText(context.getString(ResourceUtil.getStringId(context, "eyu_remind")));
        backButton = findViewById(ResourceUtil.getId(context, "eyu_iv_back"));
        closeButton = findViewById(ResourceUtil.getId(context, "eyu_iv_close"));

        messageView = findViewById(ResourceUtil.getId(context, "tvMsg"));

        backButton.setVisibility(View.GONE);
        // With both header icons hidden, onClick only needs to handle btnOk.
        closeButton.setVisibility(View.GONE);

        okButton = findViewById(ResourceUtil.getId(context, "btnOk"));

        okButton.setOnClickListener(this);

        // A null message leaves the text view empty, because TextView treats null as empty text.
        messageView.setText(message);
    }
}
