package free.unblock.vpnpro.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import free.unblock.vpnpro.model.PayResult;
import free.unblock.vpnpro.ui.purchase.PurchaseVerifier;
import free.unblock.vpnpro.xSocksApplication;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    protected xSocksApplication app;
    protected xSocksApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = xSocksApplication.getInstance();
        application = app;
    }

    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    protected void updateVipInfo() {
    }

    // Hands a stored purchase that the server has not verified yet to the server; once verified its row is checked.
    protected void handlePayResult(JSONObject payResult, final PayResult record) {
        String dataJson = "{list:[" + payResult.toString() + "]}";
        new PurchaseVerifier().verifyPurchaseOnServer(dataJson, new PurchaseVerifier.ResultCallback() {
            @Override
            public void onSuccess(boolean isNew) {
                record.setIsCheck(1);
                record.save();
                updateVipInfo();
            }

            @Override
            public void onError(int errorCode) {
            }
        });
    }
}
