/*
 * Opens the separate VIP edition app if it is installed, and otherwise asks the user whether to
 * install it from the store. launchVip is the entry point; the prompt's install button leads to
 * openInStore.
 */
package free.unblock.vpnpro.ui.purchase;

import android.app.Activity;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;

import free.unblock.vpnpro.R;
import free.unblock.vpnpro.utils.AppUtils;
import free.unblock.vpnpro.xSocksApplication;

public class VipAppLauncher {

    /**
     * Used for the install check, for starting the launch intent and as the dialog's context.
     */
    Activity activity;
    public VipAppLauncher(Activity activity) {
        this.activity = activity;
    }

    private void showInstallPrompt() {
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(activity);
        builder.setTitle(R.string.paytool_install_title);
        // A null listener means the cancel button only closes the prompt.
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.paytool_install_btn, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openInStore();
            }
        });
        builder.show();
    }

    private void openInStore() {
        try {
            // Failures opening the store are printed only, so the user sees nothing happen.
            AppUtils.openPlayStore(xSocksApplication.getInstance(), "free.unblock.pro.flashvpn.vip");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void launchVip() {
        if (AppUtils.isPackageInstalled(activity, "free.unblock.pro.flashvpn.vip")) {
            try {
                // The explicit component names both the package and its activity class, so the
                // launch fails silently if that activity is not exported under exactly this name.
                Intent intent = new Intent(Intent.ACTION_MAIN);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setComponent(new ComponentName("free.unblock.pro.flashvpn.vip", "free.unblock.vpnpro.vip.MainActivity"));
                activity.startActivity(intent);
            } catch (Exception e) {
            }
        }else {
            showInstallPrompt();
        }
    }
}
