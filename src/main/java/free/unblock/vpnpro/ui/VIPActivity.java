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

import com.android.billingclient.api.u2be;
import com.android.billingclient.api.u2c9;
import com.android.billingclient.api.u2cb;
import com.android.billingclient.api.u2ce;
import com.android.billingclient.api.u2cf;
import com.android.billingclient.api.u2d1;
import com.android.billingclient.api.u5d9;
import com.android.billingclient.api.u640;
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

public class VIPActivity extends BaseActivity implements View.OnClickListener, u2cf {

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
    private com.android.billingclient.api.u2bc billingClient;
    protected u2d1 oneMonthDetails = null;
    protected u2d1 sixMonthDetails = null;

    protected final int refreshWhat = 1;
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
        mActionBar.ʽ(true);
        mActionBar.ʼ(true);
        mActionBar.ʻ(true);
        mActionBar.ʾ(true);

        app = xSocksApplication.getInstance();
        user = app.getUser();

        initViews();
        if ("FlashVPN".equals("HotVPN")) {
            TextView sixTv = (TextView) findViewById(R.id.vip_six_tv);
            TextView moTv = (TextView) findViewById(R.id.vip_month_tv);
            sixTv.setText(R.string.vip_buy_comeing);
            moTv.setText(R.string.vip_buy_comeing);

        } else {
            initBilling();
        }

        try {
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
            AdManager.getInstance().showFallbackInterstitial(this);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void handlePurchase(u2cb purchase) {

        try {

            String sign = purchase.ˈ();
            String orig = purchase.ʾ();
            // local verification
            try {
                PurchaseVerifier verifier = new PurchaseVerifier();
                boolean verified = verifier.verifyPurchaseLocally(orig, sign);
                if (verified) {
                    this.user = app.getUser();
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

    // Consumes a purchase once; the cached flag marks it as already consumed.
    private void consumePurchase(final u2cb purchase) {
        String purchaseResultKey = purchase.ʻ() + "_" + purchase.ʼ();
        if (DataCache.getBoolean2(purchaseResultKey, false)) {
            return;
        }
        final String key = purchaseResultKey;

        System.out.println("purchaseResultKey:" + purchaseResultKey);
        billingClient.ʻ(purchase.ʽ(), new u2c9() {

            @Override
            public void ʻ(int responseCode, String purchaseToken) {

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
        if (oneMonthDetails != null && sixMonthDetails != null) {
            priceOneMonthView.setVisibility(View.VISIBLE);
            priceOriSixMonthsView.setVisibility(View.VISIBLE);
            priceSixMonthsView.setVisibility(View.VISIBLE);

            float onePriceOri = (float) oneMonthDetails.ʽ() / 1000000;
            float sixPrice = (float) sixMonthDetails.ʽ() / 1000000;


            priceOneMonthView.setText(oneMonthDetails.ʾ() + " " + onePriceOri);
            priceSixMonthsView.setText(sixMonthDetails.ʾ() + " " + sixPrice);
            float sixPriceOri = (float) (oneMonthDetails.ʽ() * 6L) / 1000000;
            priceOriSixMonthsView.setText(sixMonthDetails.ʾ() + " " + sixPriceOri);
        }

    }

    @Override
    public void onClick(View v) {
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
    public void ʻ(int responseCode, List<u2cb> list) {
        if (responseCode == 0 && list != null) {
            for (u2cb purchase : list) {
                handlePurchase(purchase);
            }
        }
    }

    protected void launchPurchase(String sku) {
        LogHelper.logLong("buy");
        try {
            com.android.billingclient.api.u2c8 flowParams = com.android.billingclient.api.u2c8.
                    ˎ()
                    .ʻ(sku)
                    .ʼ("inapp")
                    .ʻ();
            billingClient.ʻ(this, flowParams);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    protected void initBilling() {
        System.out.println("initBilling");
        billingClient = com.android.billingclient.api.u2bc.ʻ(this).ʻ(this).ʻ();
        billingClient.ʻ(new u2be() {
            @Override
            public void ʻ(int responseCode) {
                System.out.println("BillingClient onBillingSetupFinished:" + responseCode);
                if (responseCode == 0) {
                    queryInventory();
                }
            }

            @Override
            public void ʻ() {
                System.out.println("BillingClient onBillingServiceDisconnected");
            }
        });


    }


    protected void queryInventory() {
        List<String> skuList = new ArrayList<>();
        skuList.add(SKU_ONE_MONTH);
        skuList.add(SKU_SIX_MONTHS);
        u5d9.u2bb params = u5d9.ʽ();
        params.ʻ(skuList).ʻ("inapp");
        billingClient.ʻ(params.ʻ(),
                new u640() {
                    @Override
                    public void ʻ(int responseCode, List<u2d1> detailsList) {
                        String str = new Gson().toJson(detailsList);
                        if (responseCode == 0) {
                            try {
                                int size = detailsList.size();
                                for (int i = 0; i < size; i++) {
                                    u2d1 item = detailsList.get(i);
                                    if (item.ʻ().equals(SKU_ONE_MONTH)) {
                                        oneMonthDetails = item;
                                    }
                                    if (item.ʻ().equals(SKU_SIX_MONTHS)) {
                                        sixMonthDetails = item;
                                    }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }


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

        billingClient.ʻ("inapp", new u2ce() {
            @Override
            public void ʻ(int responseCode, List<u2cb> purchasesList) {
                if (responseCode == 0 && purchasesList != null) {
                    for (u2cb purchase : purchasesList) {
                        consumePurchase(purchase);
                    }
                } else {
                    System.out.println("purchase is null");
                }
            }
        });
    }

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
