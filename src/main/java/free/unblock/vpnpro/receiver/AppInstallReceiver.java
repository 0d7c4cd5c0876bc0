package free.unblock.vpnpro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import free.unblock.vpnpro.xSocksApplication;

import org.json.JSONObject;

public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        context.getPackageManager();
        String packageName = "";
        if (intent.getAction().equals("android.intent.action.PACKAGE_ADDED")) {
            packageName = intent.getData().getSchemeSpecificPart();
        }
        if(packageName == null || TextUtils.isEmpty(packageName)) {
            return;
        }

        String url = "/index.php?d=Server&c=Server&m=uploadpkg&co=" + xSocksApplication.getInstance().getUserInfo().getCoins() + "&" + xSocksApplication.phoneInfo;

        JSONObject item = new JSONObject();
        try {
            item.put("pkg", packageName);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
