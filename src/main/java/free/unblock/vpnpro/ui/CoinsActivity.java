/*
 * Shows the coins-earned result. It reads the amount and flags from the launching intent and
 * displays the total balance and the "+" amount gained. A coins-updated notification is sent with
 * false on creation. Leaving through back or the "getit" button calls exitScreen, which sends the
 * notification again with showAd and finishes.
 */
package free.unblock.vpnpro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import free.unblock.vpnpro.R;
import free.unblock.vpnpro.utils.AppUtils;

public class CoinsActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Given true in onCreate, but overwritten with the extra's default of false whenever an intent
     * is present.
     */
    boolean showAd ;
    int coins ;
    private boolean startHome = false;

    @Override
    public void onBackPressed(){
        exitScreen();
    }
    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (vId == R.id.getit) {
            exitScreen();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        showAd = true;
        coins = 0;
        if (intent != null) {
            showAd = intent.getBooleanExtra("IsShowAd", false);
            startHome = intent.getBooleanExtra("IsStartHome", false);
            coins = intent.getIntExtra("CoinsVal", 0);
        }
        View view = getLayoutInflater().inflate(R.layout.credit_result_dialog, null);
        setContentView(view);

        int totalCoins = application.getCoins();
        TextView textTotal = (TextView) view.findViewById(R.id.total_received);
        try {
            // The colour resource is read as text. A 9-character "#AARRGGBB" value loses "#" and
            // its alpha pair before "#" is added back. Example: "#ff123456" becomes "123456",
            // which is passed on as "#123456".
            String colorVal = getResources().getString(R.color.primaryColor);
            if (colorVal.length() == 9) {              /**hex color: #ffffffff*/
                colorVal = colorVal.substring(3);
            }
            textTotal.setText(AppUtils.fromHtml(
                    getString(R.string.total_received,
                            "#" + colorVal, String.valueOf(totalCoins))));

            ((TextView) view.findViewById(R.id.coins_value)).setText("+" + String.valueOf(coins));
        }catch (Exception e){

        }
        // Both views report to onClick, but only the getit id leads to exitScreen. Clicks on
        // coins_credit_view do nothing.
        view.findViewById(R.id.coins_credit_view).setOnClickListener(this);
        view.findViewById(R.id.getit).setOnClickListener(this);
        AppUtils.notifyCoinsUpdated(false);
    }
    protected void exitScreen() {
        AppUtils.notifyCoinsUpdated(showAd);
        finish();
    }
}
