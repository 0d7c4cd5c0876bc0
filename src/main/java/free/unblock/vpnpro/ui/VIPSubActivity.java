/*
 * Subscription variant of the VIP purchase screen, sharing VIPActivity's layout and stored-result
 * replay. Here purchases launch with type "subs", and only the one-month product's details are
 * queried. onCreate builds the views, connects billing and replays unchecked PayResult rows, and a
 * successful connection fetches the one-month price. A tapped layout starts the subscription flow,
 * and onPurchasesUpdated passes each purchase to handlePurchase for local verification, saving and
 * consuming. No purchase history is queried here.
 */
package free.unblock.vpnpro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.Gson;

import free.unblock.vpnpro.R;
import free.unblock.vpnpro.ads.AdManager;
import free.unblock.vpnpro.model.PayResult;
import free.unblock.vpnpro.model.User;
import free.unblock.vpnpro.ui.purchase.PurchaseVerifier;
import free.unblock.vpnpro.utils.DataCache;
import free.unblock.vpnpro.utils.LogHelper;
import free.unblock.vpnpro.xSocksApplication;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class VIPSubActivity extends BaseActivity implements View.OnClickListener, PurchasesUpdatedListener {

    /**
     * Ids sent to Play Billing. Only SKU_ONE_MONTH is queried for details, while onClick passes
     * both to launchPurchase.
     */
    public static String SKU_ONE_MONTH = "app_month_trial3_subscribe";
    public static String SKU_SIX_MONTHS = "app_month_six";
    private TextView textViewDays;
    private TextView daysLeftView;

    private TextView priceOneMonthView;
    private TextView priceSixMonthsView;
    private TextView priceOriSixMonthsView;

    private LinearLayout layoutBuySixMonths, layoutBuyOneMonth;
    private User user;
    private String TAG = "BILLING";
    private com.android.billingclient.api.BillingClient billingClient;
    /**
     * The only product details kept. They are set from the "subs" query and stay null until it
     * answers, which keeps the price labels hidden.
     */
    protected SkuDetails oneMonthDetails = null;

    protected final int refreshWhat = 1;
    /**
     * Runs updatePrices on the thread that created the handler for a message whose what equals
     * refreshWhat; any other message only gets the default handling.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case refreshWhat:
                    updatePrices();
                    break;
            }
            super.handleMessage(msg);
        }

        ;
    };
    private xSocksApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        TextView tv = (TextView) toolbar.findViewById(R.id.title);
        tv.setText(R.string.vip_title);
        setupToolbar(toolbar);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);

        app = xSocksApplication.getInstance();
        // The user must be loaded before initViews, which reads it to decide whether the days-left
        // views appear.
        user = app.getUserInfo();

        initViews();
        if ("FlashVPN".equals("HotVPN")) {
            TextView sixTv = (TextView) findViewById(R.id.vip_six_tv);
            TextView moTv = (TextView) findViewById(R.id.vip_month_tv);
            sixTv.setText(R.string.vip_buy_comeing);
            moTv.setText(R.string.vip_buy_comeing);

        } else {
            // Starts the billing connection; a successful setup leads to queryInventory and the
            // one-month price.
            initBilling();
        }

        try {
            // Replays stored payment results with isCheck 0 through BaseActivity.handlePayResult.
            // A row whose JSON does not parse or whose handling throws is skipped, and the loop
            // goes on.
            List<PayResult> list = PayResult.where("isCheck=?", String.valueOf(0)).find(PayResult.class);
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    try {
                        PayResult pur = list.get(i);
                        JSONObject jsonObject = new JSONObject(pur.getPayResult());
                        handlePayResult(jsonObject, pur);
                    } catch (Exception ex) {
                        continue;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            // Requested after views and billing are set up; a failure only prints the stack trace.
            AdManager.getInstance().showFallbackInterstitial(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Checks the signature locally and, if it passes, shows the refreshed days left and opens
     * VIPGotActivity with no extras (non-trial layout, no home navigation). Then it calls
     * savePurchaseAndVerify with the original JSON and signature, and finally consumePurchase. The
     * inner catch keeps a local-check failure from skipping the save and consume steps.
     */
    public void handlePurchase(Purchase purchase) {

        try {

            String sign = purchase.getSignature();
            String orig = purchase.getOriginalJson();
            // local verification
            try {
                PurchaseVerifier verifier = new PurchaseVerifier();
                boolean verified = verifier.verifyPurchaseLocally(orig, sign);
                if (verified) {
                    this.user = app.getUserInfo();
                    daysLeftView.setVisibility(View.VISIBLE);
                    textViewDays.setVisibility(View.VISIBLE);
                    textViewDays.setText(this.user.getTimeLeft() + "");

                    Intent intent = new Intent(this, VIPGotActivity.class);
                    startActivity(intent);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            PurchaseVerifier verifier = new PurchaseVerifier();
            verifier.savePurchaseAndVerify(orig, sign, new PurchaseVerifier.ResultCallback() {
                @Override
                public void onError(int errorInt) {
                }

                @Override
                public void onSuccess(boolean success) {
                }
            });
            consumePurchase(purchase);
        } catch (Exception ex) {

        }

    }

    // shows the days left once BaseActivity.handlePayResult had a stored purchase verified
    @Override
    protected void updateVipInfo() {
        user = app.getUserInfo();
        daysLeftView.setVisibility(View.VISIBLE);
        textViewDays.setVisibility(View.VISIBLE);
        textViewDays.setText(user.getTimeLeft() + "");
    }

    // Consumes a purchase once; the cached flag marks it as already consumed.
    private void consumePurchase(final Purchase purchase) {
        // The key is order id, underscore, SKU; for example order A1 with
        // app_month_trial3_subscribe gives "A1_app_month_trial3_subscribe". A cached true skips
        // consumeAsync.
        String purchaseResultKey = purchase.getOrderId() + "_" + purchase.getSku();
        if (DataCache.getBoolean2(purchaseResultKey, false)) {
            return;
        }
        final String key = purchaseResultKey;

        System.out.println("purchaseResultKey:" + purchaseResultKey);
        billingClient.consumeAsync(purchase.getPurchaseToken(), new ConsumeResponseListener() {

            @Override
            public void onConsumeResponse(int responseCode, String purchaseToken) {

                // Written for any response code, so every later call with this key returns before
                // reaching the client.
                DataCache.putBoolean2(key, true);
            }

        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    // Prices come in micros.
    private void updatePrices() {
        // Only the one-month details are needed. All three labels become visible, but only the
        // one-month text is set, so both six-month labels keep whatever text the layout gives
        // them.
        if (oneMonthDetails != null) {
            priceOneMonthView.setVisibility(View.VISIBLE);
            priceOriSixMonthsView.setVisibility(View.VISIBLE);
            priceSixMonthsView.setVisibility(View.VISIBLE);

            // Micros to currency units: 2990000 becomes 2.99, shown as "EUR 2.99".
            float onePriceOri = (float) oneMonthDetails.getPriceAmountMicros() / 1000000;


            priceOneMonthView.setText(oneMonthDetails.getPriceCurrencyCode() + " " + onePriceOri);
            oneMonthDetails.getPriceAmountMicros();

        }

    }

    @Override
    public void onClick(View v) {
        // Each buy layout maps to its SKU; clicks from other views are ignored.
        switch (v.getId()) {
            case R.id.layoutBuyOneMonth:
                launchPurchase(SKU_ONE_MONTH);
                break;
            case R.id.layoutBuySixMonths:
                launchPurchase(SKU_SIX_MONTHS);
                break;
        }
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> list) {
        // Only code 0 (OK) with a non-null list reaches handlePurchase; cancelled or failed flows
        // change nothing.
        if (responseCode == 0 && list != null) {
            for (Purchase purchase : list) {
                handlePurchase(purchase);
            }
        }
    }

    /**
     * Launches the purchase as a "subs" product, unlike VIPActivity's "inapp". The result arrives
     * in onPurchasesUpdated through the listener set in initBilling, and exceptions are printed
     * and dropped.
     */
    protected void launchPurchase(String sku) {
        LogHelper.logLong("buy");
        try {
            com.android.billingclient.api.BillingFlowParams flowParams = com.android.billingclient.api.BillingFlowParams.
                    newBuilder()
                    .setSku(sku)
                    .setType("subs")
                    .build();
            billingClient.launchBillingFlow(this, flowParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    protected void initBilling() {
        System.out.println("initBilling");
        // This activity is the purchase listener, so subscription results come back to
        // onPurchasesUpdated.
        billingClient = com.android.billingclient.api.BillingClient.newBuilder(this).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                System.out.println("BillingClient onBillingSetupFinished:" + responseCode);
                // Only a successful setup (code 0) queries the inventory; failures and disconnects
                // are only logged.
                if (responseCode == 0) {
                    queryInventory();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                System.out.println("BillingClient onBillingServiceDisconnected");
            }
        });


    }


    /**
     * Asks only for the one-month subscription's details with type "subs"; the six-month id is not
     * part of this query.
     */
    protected void queryInventory() {
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU_ONE_MONTH);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType("subs");
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> detailsList) {
                        String str = new Gson().toJson(detailsList);
                        if (responseCode == 0) {
                            try {
                                // If detailsList is null, size() throws. The catch still lets
                                // updatePrices run, and with no details set it leaves the labels
                                // hidden.
                                int size = detailsList.size();
                                for (int i = 0; i < size; i++) {
                                    SkuDetails item = detailsList.get(i);
                                    if (item.getSku().equals(SKU_ONE_MONTH)) {
                                        oneMonthDetails = item;
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


                            // The update is posted through runOnUiThread so the labels are changed
                            // on the UI thread.
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    updatePrices();
                                }
                            });


                            Log.d(TAG, "QueryInventoryAsync successful.");

                        }
                        System.out.println("responseCode:" + responseCode + str);
                    }
                });
    }

    /**
     * Finds the views and hides the price labels until the one-month details arrive. The days-left
     * pair is shown only for a non-null VIP user, and both layouts route clicks to onClick.
     */
    protected void initViews() {
        daysLeftView = (TextView) findViewById(R.id.textViewDaysLeft);
        textViewDays = (TextView) findViewById(R.id.textViewDays);

        if (this.user != null && this.user.isIsVip()) {
            daysLeftView.setVisibility(View.VISIBLE);
            textViewDays.setVisibility(View.VISIBLE);
            textViewDays.setText(this.user.getTimeLeft() + "");
        }


        priceOneMonthView = (TextView) findViewById(R.id.textViewPriceOneMonth);
        priceOriSixMonthsView = (TextView) findViewById(R.id.textViewPriceOriSixMonths);
        priceSixMonthsView = (TextView) findViewById(R.id.textViewPriceSixMonths);

        priceOneMonthView.setVisibility(View.GONE);
        priceOriSixMonthsView.setVisibility(View.GONE);
        priceSixMonthsView.setVisibility(View.GONE);

        layoutBuySixMonths = (LinearLayout) findViewById(R.id.layoutBuySixMonths);
        layoutBuyOneMonth = (LinearLayout) findViewById(R.id.layoutBuyOneMonth);

        layoutBuySixMonths.setOnClickListener(this);
        layoutBuyOneMonth.setOnClickListener(this);
    }
}
