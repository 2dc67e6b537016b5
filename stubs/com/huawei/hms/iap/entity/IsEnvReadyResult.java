// Stand-in for Huawei IAP's IsEnvReadyResult: the stand-in environment is always ready.
package com.huawei.hms.iap.entity;

public class IsEnvReadyResult {
    /** The stand-in knows no carrier. */
    public String getCarrierId() {
        return null;
    }
}
