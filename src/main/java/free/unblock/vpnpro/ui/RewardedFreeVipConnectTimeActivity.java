package free.unblock.vpnpro.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import free.unblock.vpnpro.R;

// Tells the user the free VIP connections just earned. The times themselves are added by the app's
// ACTION_REWARDED_VIDEO_REWARDED receiver, which every opener of this screen notifies first.
public class RewardedFreeVipConnectTimeActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int incrTimes = getIntent().getIntExtra("incrTimes", 1);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(getString(R.string.rewarded_free_vip_times, incrTimes));
        builder.setPositiveButton(R.string.rewarded_free_vip_ok, null);
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                finish();
            }
        });
        builder.show();
    }
}
