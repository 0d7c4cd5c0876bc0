package free.unblock.vpnpro.ui;

import android.os.Bundle;

import free.unblock.vpnpro.ads.AdManager;

// Opened once a connection is made: shows the interstitial ad, if one is loaded, and closes.
public class AdActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdManager.getInstance().showInterstitial(this, false, false);
        finish();
    }
}
