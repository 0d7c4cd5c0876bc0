/*
 * Sends ad-related events to the server. The static strings below are the ad names, positions and
 * event names that callers pass in. reportAdEvent puts three of them, plus a fresh random request
 * id, into a JSON body. It pairs that body with a relative URL that carries the user's coin count
 * and the application's phoneInfo string. The request is built against the application's base
 * server list, and the method returns nothing to the caller.
 */
package free.unblock.vpnpro.utils;

import com.android.myvolley.Response;
import com.android.myvolley.VolleyError;
import com.android.myvolley.toolbox.ServerJsonRequest;

import free.unblock.vpnpro.xSocksApplication;

import java.util.UUID;

import org.json.JSONObject;

public class AdEventReporter {
    /**
     * Event name for general statistics; it has the same value as baseAdName, so only the argument
     * position tells the two apart.
     */
    public static String baseEventName = "base";//基础统计

    public static String playEventName = "play";//播放

    public static String baseAdName = "base";//基础统计
    public static String playNotFillName = "play_not_fill";//奖励视频播放未填充
    public static String speedUpHelpName = "speed_up_help";//获取提速帮助
    public static String playEndName = "play_end";
    public static String admobName = "admob";
    public static String videoPushName = "video_push";//视频推送
    public static String exitNaviteName = "exit_navite";//退出的原生监播
    public static String homeNaviteName = "home_navite";//首页的原生监播
    public static String listNavite1Name = "list_navite_1";//列表的第一个
    public static String listNavite2Name = "list_navite_2";//列表的第二个
    public static String connectedName = "connected";
    public static String disconnectName = "disconnect";
    public static String enterReferralCodeName = "enter_referral_code";
    public static String videoConnectVipName = "video_connect_vip";
    public static String videoHomeName = "video_home";
    public static String clickName = "click";
    public static String playPreName = "play_pre";
    public static String videoListVipName = "video_list_vip";
    public static String videoAdActivityName = "video_ad_activity";
    public static String videoPushAltName = "video_push";//和videoPushName一样了
    public static String videoHomeVipName = "video_home_vip";//video_home_vip
    public static String videoNotFillName = "video_not_fill";//video_not_fill
    public static String videoPushShowName = "video_push_show";//video_push_show
    public static String videoPushShowClickName = "video_push_show_click";//video_push_show_click
    public static String implName = "impl";
    public static String navite2v1Name = "navite2_v1";
    /**
     * The URL holds only path and query, so the host comes from the server list passed below. The
     * JSON keys are adName, adPos, eventName and reqid, filled in that order from the arguments
     * and the generated id.
     */
    public static void reportAdEvent(String adName, String adPos, String eventName) {
        // getCoins and phoneInfo are read before the try block, so a failure while reading them is
        // not caught here.
        String url = "/index.php?d=Server&c=Server&m=adEvent&co=" + xSocksApplication.getInstance().getUserInfo().getCoins() + "&"
                + xSocksApplication.phoneInfo;
        LogHelper.logLong("loadServer start " + url);
        // A new UUID is made on every call, so two reports of the same event still carry different
        // reqid values.
        String reqId = UUID.randomUUID().toString();

        // Exceptions while building the JSON or the request are caught and dropped, so they do not
        // reach the caller.
        try {
            JSONObject js = new JSONObject();
            js.put("adName", adName);
            js.put("adPos", adPos);
            js.put("eventName", eventName);
            js.put("reqid", reqId);
            new ServerJsonRequest(xSocksApplication.getInstance(), 1, xSocksApplication.getInstance().getBaseServerList(), url, js,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            // The response is cast to JSONObject, so a response of any other type
                            // would throw ClassCastException here.
                            handleResponse((JSONObject) response);
                        }

                        public void handleResponse(JSONObject jsonObject) {

                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError response) {

                }
            });
        } catch (Exception e) {

        }
    }
}
