// Stand-in for Google Play Billing's BillingFlowParams: the product and the obfuscated ids of a purchase.
package com.android.billingclient.api;

public class BillingFlowParams {
    final SkuDetails skuDetails;
    final String obfuscatedAccountId;
    final String obfuscatedProfileId;

    private BillingFlowParams(Builder b) {
        this.skuDetails = b.skuDetails;
        this.obfuscatedAccountId = b.obfuscatedAccountId;
        this.obfuscatedProfileId = b.obfuscatedProfileId;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private SkuDetails skuDetails;
        private String obfuscatedAccountId;
        private String obfuscatedProfileId;

        public Builder setSkuDetails(SkuDetails skuDetails) {
            this.skuDetails = skuDetails;
            return this;
        }

        public Builder setObfuscatedAccountId(String obfuscatedAccountId) {
            this.obfuscatedAccountId = obfuscatedAccountId;
            return this;
        }

        public Builder setObfuscatedProfileId(String obfuscatedProfileId) {
            this.obfuscatedProfileId = obfuscatedProfileId;
            return this;
        }

        /**
         * Builds even when no SkuDetails was set, unlike Play Billing, whose build() throws
         * IllegalArgumentException when none is given.
         */
        public BillingFlowParams build() {
            return new BillingFlowParams(this);
        }
    }
}
