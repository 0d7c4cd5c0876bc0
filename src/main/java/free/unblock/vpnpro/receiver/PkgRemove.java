package free.unblock.vpnpro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import free.unblock.vpnpro.utils.LogHelper;
import free.unblock.vpnpro.xSocksApplication;

import java.net.URI;

public class PkgRemove extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.logLong("send PkgAdd remove");

        String packageName = URI.create(intent.getDataString()).getSchemeSpecificPart();
        xSocksApplication.getInstance().removeAllowedApp(packageName);

        LogHelper.logLong("remove package:" + packageName);

    }
}
