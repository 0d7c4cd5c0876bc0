// Stand-in for Play Billing (com.android.billingclient.api.SkuDetailsParams): which SKUs to query; the stand-in
// BillingClient never reads it.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {

    private SkuDetailsParams() {
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {

        private Builder() {
        }

        public Builder setSkusList(List<String> skusList) {
            return this;
        }

        public Builder setType(String type) {
            return this;
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams();
        }
    }
}
