package free.unblock.vpnpro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import free.unblock.vpnpro.utils.LogHelper;

public class DuappsAdBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.logLong("ad_inct_rank:" + intent.getIntExtra("ad_inct_rank", -1));
    }
}
