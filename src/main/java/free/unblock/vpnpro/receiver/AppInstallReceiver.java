package free.unblock.vpnpro.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.android.myvolley.Response;
import com.android.myvolley.VolleyError;
import com.android.myvolley.toolbox.ServerJsonRequest;

import free.unblock.vpnpro.xSocksApplication;

import org.json.JSONObject;

public class AppInstallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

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
            new ServerJsonRequest(context, 1, xSocksApplication.getInstance().getBaseServerList(), url, item,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
