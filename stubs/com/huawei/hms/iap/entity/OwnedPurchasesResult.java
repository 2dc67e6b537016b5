// Stand-in for Huawei IAP's OwnedPurchasesResult: the purchases owned and not consumed.
package com.huawei.hms.iap.entity;

import java.util.ArrayList;
import java.util.List;

public class OwnedPurchasesResult {
    private final List<String> inAppPurchaseDataList;
    private final List<String> itemList;

    public OwnedPurchasesResult(List<String> inAppPurchaseDataList, List<String> itemList) {
        this.inAppPurchaseDataList = inAppPurchaseDataList;
        this.itemList = itemList;
    }

    public List<String> getInAppPurchaseDataList() {
        return inAppPurchaseDataList;
    }

    /** Product ids, in the order of getInAppPurchaseDataList. */
    public List<String> getItemList() {
        return itemList;
    }

    /** One (empty) signature per purchase: the stand-in store signs nothing. */
    public List<String> getInAppSignature() {
        List<String> signatures = new ArrayList<>();
        for (int i = 0; i < inAppPurchaseDataList.size(); i++) {
            signatures.add("");
        }
        return signatures;
    }
}
