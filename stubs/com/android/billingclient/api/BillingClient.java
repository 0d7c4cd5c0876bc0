// Stand-in for Play Billing (com.android.billingclient.api.BillingClient): answers unpaid. Setup succeeds, no SKU
// details, and a purchase flow ends in USER_CANCELED; the purchase history holds only the purchases that flows completed
// with what a test's own call handed over. Callbacks run on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {

    public interface BillingResponse {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_NOT_OWNED = 8;
    }

    private static Purchase nextTestPurchase;
    // the purchases completed so far, as the store keeps them for the account
    private static final List<Purchase> history = new ArrayList<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;
    private String ownedPurchaseToken;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * For tests only; no app code calls it. The next launchBillingFlow of any BillingClient answers OK with this
     * purchase instead of USER_CANCELED.
     */
    public static void setNextPurchaseForTest(Purchase purchase) {
        nextTestPurchase = purchase;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        private Builder() {
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingClientStateListener stateListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                stateListener.onBillingSetupFinished(BillingResponse.OK);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onSkuDetailsResponse(BillingResponse.OK, new ArrayList<SkuDetails>());
            }
        });
    }

    public void queryPurchaseHistoryAsync(String skuType, final PurchaseHistoryResponseListener responseListener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                responseListener.onPurchaseHistoryResponse(BillingResponse.OK, new ArrayList<Purchase>(history));
            }
        });
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params) {
        final Purchase purchase = nextTestPurchase;
        nextTestPurchase = null;
        if (purchase != null) {
            ownedPurchaseToken = purchase.getPurchaseToken();
            history.add(purchase);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase != null) {
                    listener.onPurchasesUpdated(BillingResponse.OK, Collections.singletonList(purchase));
                } else {
                    listener.onPurchasesUpdated(BillingResponse.USER_CANCELED, null);
                }
            }
        });
        return BillingResponse.OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        final int responseCode = purchaseToken != null && purchaseToken.equals(ownedPurchaseToken)
                ? BillingResponse.OK : BillingResponse.ITEM_NOT_OWNED;
        handler.post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(responseCode, purchaseToken);
            }
        });
    }
}
