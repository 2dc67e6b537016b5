// Stand-in for the MSA OAID SDK's MdidSdkHelper: this device has no MSA service, so it gives no OAID.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    /**
     * Tells the listener ids are not supported and returns non-zero (not initialised).
     */
    public static int InitSdk(Context context, boolean isLogOn, IIdentifierListener listener) {
        listener.OnSupport(false, null);
        return 1;
    }
}
