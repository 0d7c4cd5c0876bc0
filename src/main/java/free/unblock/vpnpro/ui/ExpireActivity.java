/*
 * Picks a dialog from the "EXPRISE_TYPE" extra: 1 shows the VIP-expired dialog, 2 shows the
 * traffic-expired dialog with a native ad, and any other value shows only the layout. Each dialog
 * finishes the activity when dismissed, and its buy button opens VIPActivity. In the traffic
 * dialog, cancel and back both send the "io.github.xSocks.CLOSE_FlashVPN" broadcast.
 */
package free.unblock.vpnpro.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import free.unblock.vpnpro.R;
import free.unblock.vpnpro.ads.NativeAdViewHolder;
import free.unblock.vpnpro.service.UploadCheckThread;
import free.unblock.vpnpro.utils.LogHelper;

public class ExpireActivity extends BaseActivity {

    /**
     * Filled from the DISCONNECT extra, but only for type 2.
     */
    private boolean disconnectOnExit = false;
    /**
     * onPause finishes the activity only when this is true, and it starts false.
     */
    private boolean finishOnPause = false;

    /**
     * This dialog can be cancelled. Any way of dismissing it, including after the buy click, ends
     * in finish.
     */
    private void showExpiredVipDialog(int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(msgId);
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.vip_buy, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(ExpireActivity.this, VIPActivity.class);
                startActivity(intent);
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                finish();
            }
        });

        builder.show();
    }

    private void showExpiredTrafficDialog(int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);

        // The exprise_ad layout supplies the message text and the free_vip container that holds
        // the native ad.
        View layout = getLayoutInflater().inflate(R.layout.exprise_ad, null);
        layout.setPadding(0, 0, 0, 0);
        builder.setView(layout);
        ((TextView)layout.findViewById(R.id.msg)).setText(msgId);
        View adView = layout.findViewById(R.id.free_vip);
        // The holder is bound to the ad container with an empty refresh listener. Its onRefresh is
        // called only after the dialog is shown.
        NativeAdViewHolder nativeAdViewHolder = new NativeAdViewHolder(this, adView);
        nativeAdViewHolder.setListener(new NativeAdViewHolder.AdRefreshListener() {
        });

        // Non-cancelable, so only the buttons or the key listener below close the dialog.
        builder.setCancelable(false);
        builder.setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Uses a system-wide sendBroadcast, not LocalBroadcastManager. The dialog then
                // dismisses, which finishes the activity.
                sendBroadcast(new Intent("io.github.xSocks.CLOSE_FlashVPN"));
                LogHelper.logLong("close cannel");
            }
        });
        builder.setPositiveButton(R.string.vip_buy, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    // Sets the static clickBuy flag on UploadCheckThread before opening
                    // VIPActivity.
                    UploadCheckThread.clickBuy = true;
                }catch (Exception e){}
                Intent intent = new Intent(ExpireActivity.this, VIPActivity.class);
                startActivity(intent);
            }
        });
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface arg0) {
                finish();
            }
        });
        // The back key sends the close broadcast and finishes the activity. onKey runs for every
        // key event, down and up alike, without checking the action. Returning false leaves the
        // key unconsumed.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    sendBroadcast(new Intent("io.github.xSocks.CLOSE_FlashVPN"));

                    LogHelper.logLong("close back");
                    finish();
                }
                return false;
            }
        });
        builder.show();
        nativeAdViewHolder.onRefresh();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_expire);

        Intent intent = getIntent();
        if (intent != null) {
            // The extra is read twice: once here for the log line, and again below to choose the
            // dialog.
            int n = intent.getIntExtra("EXPRISE_TYPE", 0);
            LogHelper.logLong("byte:" + n);

            int type = intent.getIntExtra("EXPRISE_TYPE", 0);
            if (type == 1) {

                showExpiredVipDialog(R.string.exprie_vip);
            } else if (type == 2) {
                disconnectOnExit = intent.getBooleanExtra("DISCONNECT", false);
                showExpiredTrafficDialog(R.string.exprie_traff);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // The flag starts false and nothing shown here sets it, so pausing normally leaves the
            // activity open.
            if (finishOnPause) {
                finish();
            }
        }catch (Exception e){

        }
    }
}
