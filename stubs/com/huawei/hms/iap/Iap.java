// Stand-in for Huawei IAP's Iap: hands out the stand-in IapClient.
package com.huawei.hms.iap;

import android.app.Activity;

public class Iap {
    public static IapClient getIapClient(Activity activity) {
        return new IapClient();
    }
}
