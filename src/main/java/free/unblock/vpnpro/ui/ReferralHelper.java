/*
 * Rewards the user for invitees whose referrals have not yet been claimed. claimInviteRewards
 * reads the invite records from the application's user info, flags each new invitee in DataCache
 * so it is counted once, and sums their VIP times. When the sum is positive, it broadcasts the
 * amount and opens a rewarded VIP connection. It then passes the comma-joined invitee list to
 * postReferralActivation, which posts it to the server and only prints the reply.
 */
package free.unblock.vpnpro.ui;

import android.content.Intent;

import com.android.myvolley.VolleyError;
import com.android.myvolley.toolbox.ServerJsonRequest;
import com.google.gson.Gson;

import free.unblock.vpnpro.model.User;
import free.unblock.vpnpro.utils.AppUtils;
import free.unblock.vpnpro.utils.DataCache;
import free.unblock.vpnpro.utils.LogHelper;
import free.unblock.vpnpro.xSocksApplication;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ReferralHelper {
    private void postReferralActivation(String beUsers) {
        // The query carries the user's current coin count and the application's phoneInfo string,
        // while the invitee list goes in the JSON body.
        String url = "/index.php?d=Server&c=Server&m=ReferralActivation&co=" + xSocksApplication.getInstance().getUserInfo().getCoins() + "&" + xSocksApplication.phoneInfo;
        LogHelper.logLong("loadServer start " + url);
        JSONObject params = new JSONObject();
        try {
            params.put("activationUser", beUsers);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new ServerJsonRequest(xSocksApplication.getInstance(),
            1, // POST
            xSocksApplication.getInstance().getBaseServerList(),
            url, params,
            new com.android.myvolley.Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    handleResponse(response);
                }

                public void handleResponse(final JSONObject jsonObject) {
                    System.out.println("beReferralCode response:" + new Gson().toJson(jsonObject));
                }
            }, new com.android.myvolley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }
        );
    }

    public int claimInviteRewards() {
        List<User.InviteRecord> beUsers = xSocksApplication.getInstance().getUserInfo().getInviteRecords();
        System.out.println("beUsers:" + new Gson().toJson(beUsers));
        if (beUsers == null) {
            return 0;
        }
        int times = 0;
        // Each claimed user is added with a leading comma, so records A and C give ",A,C", and the
        // string is sent as it is.
        String beUsersCache = "";
        for (int i = 0; i < beUsers.size(); i++) {
            User.InviteRecord referralRecord = beUsers.get(i);
            String keyReferal = "ReferralRecord:" + referralRecord.getUser();
            // The flag is written before any request is made, so a flagged record is skipped on
            // later calls even if the post fails. Example: A with 2 VIP times and no flag, plus B
            // with 3 times already flagged, gives times 2 and a list of ",A".
            if (!DataCache.getBoolean2(keyReferal, false)) {
                DataCache.putBoolean2(keyReferal, true);

                times += referralRecord.getVipTimes();
                beUsersCache += ("," + referralRecord.getUser());
            }
        }
        if (times > 0) {
            // Broadcast the earned VIP times
            Intent intent = new Intent("ACTION_REWARDED_VIDEO_REWARDED");
            intent.putExtra("incrTimes", times);
            android.support.v4.content.LocalBroadcastManager.getInstance(xSocksApplication.getInstance()).sendBroadcast(intent);

            AppUtils.openRewardedVipConnect(times);

            postReferralActivation(beUsersCache);
        }

        return times;
    }
}
