/*
 * Lists payment channels in a RecyclerView and sends the chosen one to the matching purchase path,
 * with every outcome reported through the callback passed to the constructor. The adapter is
 * created in onCreate, and setGroup then fills it with OrderIds entries. Clicking an entry
 * dismisses the dialog and routes on its extra field. The Google store type queries SKU details
 * through PurchaseManager when billing is ready and EyuHeader.payItemBean is set, and reports
 * error 11025 otherwise. The Huawei type goes to OrderRequest, and any other type goes to
 * NetworkApi.newworkWithPayOrder.
 */
package com.solmetor.eyu.solmetor.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solmetor.eyu.solmetor.SolmeTorApi;
import com.solmetor.eyu.solmetor.EyuHeader;
import com.solmetor.eyu.solmetor.EyuReportEventName;
import com.solmetor.eyu.solmetor.billing.PurchaseManager;
import com.solmetor.eyu.solmetor.callbacks.EyuApiCallback;
import com.solmetor.eyu.solmetor.channel.ChannelAdapter;
import com.solmetor.eyu.solmetor.channel.OnItemClickListener;
import com.solmetor.eyu.solmetor.core.ptsdk.base.common.ErrorConst;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ErrorUtil;
import com.solmetor.eyu.solmetor.core.ptsdk.base.util.ResourceUtil;
import com.solmetor.eyu.solmetor.manager.EyuSdkManager;
import com.solmetor.eyu.solmetor.network.ApiConfig;
import com.solmetor.eyu.solmetor.network.NetworkApi;
import com.solmetor.eyu.solmetor.order.OrderRequest;
import com.solmetor.eyu.solmetor.product.OrderIds;
import com.solmetor.eyu.solmetor.sdk.wight.MaxHeightRecyclerView;

import java.util.ArrayList;

public class PayChannelDialog extends Dialog implements View.OnClickListener{

    public ImageView backIcon,closeIcon;
    public View  contentView;
    public Activity activity;
    public TextView titleView;
    public ChannelAdapter adapter;
    /**
     * Receives the failures raised here (closing, billing not connected) and is also handed on to
     * the purchase and order calls, which report through it.
     */
    public EyuApiCallback callback;

    public PayChannelDialog(Activity activity, EyuApiCallback callback) {
        super(activity, ResourceUtil.getStyleId(activity, "eyu_base_Dialog"));
        this.activity = activity;
        this.callback = callback;
        contentView = LayoutInflater.from(activity).inflate(ResourceUtil.getLayoutId(activity,"eyu_dialog_paychannel"),null);

    }

    @Override
    public void onClick(View v) {
        // This runs for every click handled here before the id check. Only the close icon is
        // registered with this listener.
        EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
        if( v.getId() == ResourceUtil.getId(getContext(), "eyu_iv_close")){
            dismiss();
            // Closing counts as a failed payment: the callback receives code 11036, with the
            // message taken from SolmeTorApi.gameActivity.
            callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11036,
                    ErrorConst.getErrorMsg(SolmeTorApi.gameActivity, ErrorConst.CODE_11036), ""));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView);
        setCancelable(false);
        titleView = findViewById(ResourceUtil.getId(activity, "eyu_center_title"));
        titleView.setText(activity.getString(ResourceUtil.getStringId(activity,"eyu_userswith")));
        // The second setText replaces the first, so the visible title comes from the
        // eyu_pay_center resource.
        titleView.setText(ResourceUtil.getStringId(activity, "eyu_pay_center"));
        backIcon = findViewById(ResourceUtil.getId(activity, "eyu_iv_back"));
        closeIcon = findViewById(ResourceUtil.getId(activity, "eyu_iv_close"));
        backIcon.setVisibility(View.GONE);
        closeIcon.setVisibility(View.VISIBLE);
        closeIcon.setOnClickListener(this);

        // The cast requires the layout's rvList view to be a MaxHeightRecyclerView.
        RecyclerView recyclerView = (MaxHeightRecyclerView) findViewById(ResourceUtil.getId(activity, "rvList"));
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        DividerItemDecoration itemDecoration = new DividerItemDecoration(activity, DividerItemDecoration.VERTICAL);
        Drawable drawable = ContextCompat.getDrawable(activity,ResourceUtil.getDrawableId(activity,"inset_recyclerview_divider"));
        itemDecoration.setDrawable(drawable);
        recyclerView.addItemDecoration(itemDecoration);
        // The adapter exists only after onCreate has run, that is, after the first show(). Calling
        // setGroup earlier would hit a null adapter.
        adapter = new ChannelAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onClick(int position) {
                // The dialog closes before routing, so a failure reported next comes through the
                // callback with the dialog already gone.
                dismiss();
                Log.i(ApiConfig.logTag, "pos onCLick " + position);
                OrderIds orderInfo = adapter.getItem(position);
                if (orderInfo != null) {
                    // The entry's extra field holds the store type, which is compared with
                    // ApiConfig's login-type constants.
                    String storeType = orderInfo.extra;
                    if (ApiConfig.googleLoginType.equals(storeType)) {
                        // Both the billing connection and a pending pay item are needed. The SKU
                        // query takes its id and type from EyuHeader.payItemBean.
                        if (PurchaseManager.getInstance().isReady() && EyuHeader.payItemBean !=null) {
                            PurchaseManager.getInstance().querySkuDetailsAsync(activity,
                                    EyuHeader.payItemBean.item_id,
                                    EyuHeader.payItemBean.product_type,
                                    callback);
                        } else {
                            // Billing service not connected: reconnect and report the failure
                            EyuSdkManager.getInstance().enablePayAndHideDialog(activity);
                            PurchaseManager.getInstance().init(activity);
                            String errorMsg = ErrorConst.getErrorMsg(activity, ErrorConst.CODE_11025);
                            // The reported event carries a fixed detail text, while the callback
                            // gets the same code and message with an empty detail.
                            NetworkApi.networkWithEventError(activity, EyuReportEventName.EYU_DISCONNECTED_PURCHASE,
                                    ErrorUtil.getErrorJson(ErrorConst.CODE_11025, errorMsg, "谷歌服务连接失败").getMessage());
                            callback.EyuApiFailCallBack(ErrorUtil.getErrorJson(ErrorConst.CODE_11025, errorMsg, ""));
                        }
                    } else if (ApiConfig.huaweiLoginType.equals(storeType)) {
                        // Huawei orders go through OrderRequest with null as the last argument.
                        OrderRequest.requestOrderInfo(activity,callback,storeType,null);
                    } else {
                        NetworkApi.newworkWithPayOrder(activity, callback, storeType, null);
                    }
                }
            }
        });

    }

    /**
     * Replaces the adapter's list and redraws it. Because it uses the adapter, it must run after
     * the dialog has been shown.
     */
    public void setGroup(ArrayList<OrderIds> payTypes){
        adapter.setGroup(payTypes);
        adapter.notifyDataSetChanged();
    }

}
