// Stand-in for Huawei IAP's IapClientHelper: reads the return code of an IAP screen's result.
package com.huawei.hms.iap.util;

import android.content.Intent;

public class IapClientHelper {
    /** The "returnCode" int extra of the result (0 = ok); cancelled (60000) when it has none. */
    public static int parseRespCodeFromIntent(Intent data) {
        return data.getIntExtra("returnCode", 60000);
    }
}
