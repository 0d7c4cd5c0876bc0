// Stand-in for Play Billing (com.android.billingclient.api.SkuDetails): a SKU's details; this stand-in's
// BillingClient never returns any, so no instance is ever made.
package com.android.billingclient.api;

public abstract class SkuDetails {

    public abstract String getSku();

    public abstract long getPriceAmountMicros();

    public abstract String getPriceCurrencyCode();
}
