// Stand-in for Play Billing (com.android.billingclient.api.SkuDetails): a SKU's JSON details (this stand-in's
// BillingClient never returns any).
package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {
    private final String mOriginalJson;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        new JSONObject(jsonSkuDetails);
        mOriginalJson = jsonSkuDetails;
    }

    private JSONObject parsed() {
        try {
            return new JSONObject(mOriginalJson);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getSku() {
        return parsed().optString("productId");
    }

    public long getPriceAmountMicros() {
        return parsed().optLong("price_amount_micros");
    }

    public String getPriceCurrencyCode() {
        return parsed().optString("price_currency_code");
    }
}
