/*
 * Asks the user to confirm an account switch before opening SwitchUserDialog. onCreate hides both
 * header icons, routes the exit and ok buttons to onClick, and swaps in a different message when
 * the stored bind status is "1". Exit only closes this dialog. Ok creates one SwitchUserDialog on
 * first use, shows it unless it is already showing, then closes this dialog.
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

import com.blankj.utilcode.util.SPUtils;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;
import com.solmetor.eyu.solmetor.network.ApiConfig;

public class SwitchUserRemindDialog extends Dialog implements View.OnClickListener {
    public View layout;
    public Context context;

    public TextView titleView;
    public ImageView backButton, closeButton;

    public TextView messageView;
    public Button okButton, exitButton;
    /**
     * Created on the first ok tap and reused on later taps.
     */
    public SwitchUserDialog switchUserDialog;

    public SwitchUserRemindDialog(Context context) {
        super(context, ResourceUtil.getStyleId(context, "eyu_base_Dialog"));
        this.context = context;
        LayoutInflater inflater = LayoutInflater.from(context);
        layout = inflater.inflate(ResourceUtil.getLayoutId(context, "eyu_dialog_swithuser_remind"), null);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == ResourceUtil.getId(getContext(), "exit")) {
            dismiss();
        } else if (v.getId() == ResourceUtil.getId(getContext(), "btnOk")) {
            if (context != null) {
                if (switchUserDialog == null) {
                    switchUserDialog = new SwitchUserDialog(context);
                }
                // The isShowing check keeps a repeat tap from calling show on a dialog that is
                // already visible.
                if (!switchUserDialog.isShowing()) {
                    switchUserDialog.show();
                }
            }
            // This dialog closes on ok even when context is null and nothing else opens.
            dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout);
        setCancelable(false);

        titleView = findViewById(ResourceUtil.getId(context, "eyu_center_title"));
        titleView.setText(context.getString(ResourceUtil.getStringId(context, "eyu_remind")));
        backButton = findViewById(ResourceUtil.getId(context, "eyu_iv_back"));
        closeButton = findViewById(ResourceUtil.getId(context, "eyu_iv_close"));

        messageView = findViewById(ResourceUtil.getId(context, "tvMsg"));

        backButton.setVisibility(View.GONE);
        closeButton.setVisibility(View.GONE);

        exitButton = findViewById(ResourceUtil.getId(context, "exit"));
        okButton = findViewById(ResourceUtil.getId(context, "btnOk"));

        exitButton.setOnClickListener(this);
        okButton.setOnClickListener(this);

        // Calling equals on the literal keeps a null stored value from throwing. Any value other
        // than "1" leaves the layout's default text.
        if ("1".equals(SPUtils.getInstance().getString(ApiConfig.eyuUserBindStatusKey))) {
            // Passes a resource id, so setText(int) loads the string from resources.
            messageView.setText(ResourceUtil.getStringId(context, "eyu_swithuser_hasusertopTip"));
        }

    }
}
