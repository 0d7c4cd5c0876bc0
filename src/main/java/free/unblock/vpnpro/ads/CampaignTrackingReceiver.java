/*
 * Receives a broadcast carrying a "referrer" string extra and URL-decodes it twice. It stores the
 * decoded text under CHANNEL_REFERRER and then scans its &-separated key=value pairs. For each
 * pair whose key is utm_campaign, matched after trimming and ignoring case, it stores the trimmed
 * value under CHANNEL_AD, calls initUmeng and asks AdManager to prepare an ad. Any exception
 * during this work is printed and ends the handling.
 */
package free.unblock.vpnpro.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import free.unblock.vpnpro.utils.DataCache;
import free.unblock.vpnpro.utils.LogHelper;
import free.unblock.vpnpro.xSocksApplication;

import java.net.URLDecoder;

public class CampaignTrackingReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        if(referrer == null){
            LogHelper.logLong("referrer is null 1");
            return;
        }
        try {
            // Two decode passes turn a doubly percent-encoded value into plain text. For example,
            // utm_campaign%253Dx becomes utm_campaign%3Dx and then utm_campaign=x.
            referrer = URLDecoder.decode(referrer, "UTF-8");
            referrer = URLDecoder.decode(referrer, "UTF-8");
            if(referrer == null) {
                LogHelper.logLong("referrer is null decode 1");
                return;
            }
            DataCache.putString2("CHANNEL_REFERRER", referrer);
            // 参数形式：key=value 对，以 & 分隔
            String[] paramStrArr = referrer.split("&");
            if(paramStrArr != null && paramStrArr.length > 0) {
                for(String kvStr : paramStrArr) {
                    // A pair without exactly one '=' does not split into two parts and is skipped.
                    // "utm_campaign=" yields a single part, because split drops trailing empty
                    // strings.
                    String[] kv = kvStr.split("=");
                    // If several pairs match, each one overwrites CHANNEL_AD and repeats the init
                    // and prepareAd calls.
                    if(kv.length == 2 && kv[0].trim().toLowerCase().equals("utm_campaign")) {
                        DataCache.putString2("CHANNEL_AD", kv[1].trim());
                        xSocksApplication.getInstance().initUmeng();
                        AdManager.getInstance().prepareAd(context, "CampaignTrackingReceiver");
                    }
                }
            } else {
                LogHelper.logLong("referrer is null 2");
            }
            System.out.println("referrer:" + referrer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
