package free.unblock.vpnpro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import free.unblock.vpnpro.ui.HomeActivity;
import free.unblock.vpnpro.utils.AdEventReporter;
import free.unblock.vpnpro.utils.LogHelper;

public class NotificationClickReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogHelper.logLong("RewaredReceiver showPushNotice im a click ");
        Intent it = new Intent(context,HomeActivity.class);
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtra("RewaredClick",true);
        context.startActivity(it);
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("ACTION_REWARDED_VIDEO_PUSH_CLICK"));
        AdEventReporter.reportAdEvent(AdEventReporter.admobName,AdEventReporter.videoPushAltName, AdEventReporter.videoPushShowClickName);
    }

}
