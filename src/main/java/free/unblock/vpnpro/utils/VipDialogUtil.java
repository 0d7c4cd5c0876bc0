package free.unblock.vpnpro.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;

import free.unblock.vpnpro.R;

public class VipDialogUtil {
    // a VIP-only choice: offers the VIP page
    public static void show(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.vip_title)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.vip_buy, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        AppUtils.openVipPage(activity);
                    }
                }).show();
    }
}
