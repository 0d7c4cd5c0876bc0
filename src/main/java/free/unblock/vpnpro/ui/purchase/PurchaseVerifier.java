/*
 * Verifies in-app purchases and updates the stored user's VIP state, reporting the outcome through
 * ResultCallback. A new purchase goes through savePurchaseAndVerify: it is first saved as an
 * unchecked PayResultV2 row, then sent to the server by verifyPurchaseOnServer. The decrypted
 * reply goes to handleVerifyStatus, which updates each row's check state and the user. Rows still
 * unchecked can be gathered later by getUnverifiedPurchases for another attempt. restorePurchases
 * pulls the billing history and sends it encrypted to a separate restore endpoint.
 * verifyPurchaseLocally checks the signature on the device and extends VIP days without contacting
 * the server.
 */
package free.unblock.vpnpro.ui.purchase;

import android.app.ProgressDialog;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.myvolley.Response;
import com.android.myvolley.VolleyError;
import com.android.myvolley.toolbox.ServerJsonRequest;
import com.google.gson.Gson;

import free.unblock.vpnpro.billing.util.Security;
import free.unblock.vpnpro.model.PayResultV2;
import free.unblock.vpnpro.model.Subscribe;
import free.unblock.vpnpro.model.User;
import free.unblock.vpnpro.ui.VIPActivity;
import free.unblock.vpnpro.utils.CryptoUtils;
import free.unblock.vpnpro.utils.LogHelper;
import free.unblock.vpnpro.utils.PurchaseUtils;
import free.unblock.vpnpro.xSocksApplication;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.litepal.crud.DataSupport;

/**
 * 订阅验证器 - 负责所有与订阅验证、用户状态更新相关的逻辑。
 */
public class PurchaseVerifier {

    /**
     * Error codes raised in this class are 2 for billing, network or reply-parsing failures, 5 for
     * a null purchase history, -2 when saving a purchase throws, and otherwise the last status
     * from the server's verify list.
     */
    public interface ResultCallback {
        void onSuccess(boolean isNew);

        void onError(int errorCode);
    }

    private ProgressDialog progressDialog = null;

    /**
     * 恢复购买
     */
    public void restorePurchases(final ResultCallback callback) {
        // A new BillingClient is built on each call. Purchase updates are ignored because only the
        // history query is used.
        final BillingClient billingClient = BillingClient.newBuilder(xSocksApplication.getInstance()).setListener(

                new PurchasesUpdatedListener() {
                    @Override
                    public void onPurchasesUpdated(int event_id, List<Purchase> list) {
                        // 此处不处理购买更新
                    }
                }
        ).build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int billingResponseCode) {
                LogHelper.logLong("BillingClient onBillingSetupFinished:" + billingResponseCode);

                // A response code of 0 is the billing library's OK. Any other setup result, or a
                // later disconnect, ends the restore with error 2.
                if (billingResponseCode == 0) {
                    billingClient.queryPurchaseHistoryAsync("inapp", new PurchaseHistoryResponseListener() {
                        @Override
                        public void onPurchaseHistoryResponse(int responseCode, List<Purchase> purchasesList) {
                            if (responseCode == 0) {
                                if (purchasesList != null) {
                                    // The whole purchase list is serialized with Gson and sent as
                                    // it is; an empty but non-null list is still sent to the
                                    // server.
                                    String dataJson = new Gson().toJson(purchasesList);
                                    sendRestorePurchases(dataJson, callback);
                                } else {
                                    if (null != callback) {
                                        callback.onError(5);
                                    }
                                }
                            } else {
                                System.out.println("purchase is null");
                                if (null != callback) {
                                    callback.onError(2);
                                }
                            }
                        }
                    });
                } else {
                    if (null != callback) {
                        callback.onError(2);
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                LogHelper.logLong("BillingClient onBillingServiceDisconnected");
                if (null != callback) {
                    callback.onError(2);
                }
            }
        });


    }

    /**
     * 发送请求 验证用户恢复购买
     */

    public void sendRestorePurchases(String dataJson, final ResultCallback callback) {
        final xSocksApplication application = xSocksApplication.getInstance();
        try {
            JSONObject jsonObject = new JSONObject();
            // The purchase JSON is encrypted with the application's secret key before sending, and
            // the reply's data field is decrypted with the same key.
            String data = CryptoUtils.encrypt(dataJson, new String(xSocksApplication.secretKey));
            jsonObject.put("purchases", data);

            new ServerJsonRequest(application, 1, application.getBaseServerList(),
                    "index.php?d=Server&c=Server&m=restorePurchaseV2&" + xSocksApplication.phoneInfo,
                    jsonObject,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            JSONObject jsonObject = (JSONObject) response;
                            handleResponse(jsonObject);
                        }

                        public void handleResponse(JSONObject response) {
                            try {
                                String decryptData = response.getString("data");
                                // If decryption or parsing of the reply throws, the stack trace is
                                // printed and the callback is never called. A caller waiting on it
                                // gets no result.
                                String data = CryptoUtils.decrypt(decryptData, new String(xSocksApplication.secretKey));
                                JSONObject jsonObject = new JSONObject(data);
                                String newUser = jsonObject.getString("user");
                                application.updateUserInfo(newUser);

                                if (null != callback) {
                                    // A restore always reports isNew as true, unlike server
                                    // verification, which reads it from each status entry.
                                    callback.onSuccess(true);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogHelper.logLong("url onErrorResponse111111");

                    if (null != callback) {
                        callback.onError(2);
                    }
                }
            }
            );

        } catch (Exception e) {
            e.printStackTrace();
            if (null != callback) {
                callback.onError(2);
            }
        }
    }

    // =================================================================
    // 核心验证流程
    // =================================================================
    public void savePurchaseAndVerify(String purchaseData, String dataSignature, ResultCallback callback) {
        try {
            // Returns without calling the callback when either value is empty, so the caller gets
            // no signal in that case.
            if (TextUtils.isEmpty(dataSignature) || TextUtils.isEmpty(purchaseData)) {
                LogHelper.logLong("dataSignature or purchaseData isEmpty");
                return;
            }
            JSONObject jsonObject = new JSONObject();
            String orderId = PurchaseUtils.getOrderId(purchaseData);
            jsonObject.put("purchaseData", purchaseData);
            jsonObject.put("dataSignature", dataSignature);
            jsonObject.put("user", xSocksApplication.getInstance().getUserInfo().getUser());
            jsonObject.put("orderId", orderId);

            PayResultV2 payResultV2 = new PayResultV2();
            // The row is saved with isCheck 0 before the request is sent. If the server never
            // confirms it, getUnverifiedPurchases still finds it for a later retry.
            payResultV2.setPayResult(jsonObject.toString());
            payResultV2.setIsCheck(0);
            payResultV2.setOrderId(orderId);
            payResultV2.save();

            // The unquoted list key is accepted by the org.json parser that verifyPurchaseOnServer
            // uses on this string.
            String dataJson = "{list:[" + jsonObject.toString() + "]}";

            LogHelper.logLong("vip :" + dataJson);
            PurchaseVerifier purchaseVerifier = new PurchaseVerifier();
            purchaseVerifier.verifyPurchaseOnServer(dataJson, callback);

        } catch (Exception e) {
            callback.onError(-2);
        }
    }

    public String getUnverifiedPurchases() {
        try {
            // Picks rows never confirmed and retried at most 5 times. With checkTimes starting at
            // 0, a row can be sent up to six times before handleVerifyStatus pushes it out of this
            // query.
            List<PayResultV2> list = DataSupport.where("isCheck=? AND checkTimes<=?  ", String.valueOf(0), String.valueOf(5)).find(PayResultV2.class);
            if (list.size() == 0) {
                return "";
            }
            String resultStr = "";
            String split = "";
            String payDataStr = "";
            for (PayResultV2 payResultV2 : list) {

                payDataStr = payResultV2.getPayResult();
                // Payloads of 50 characters or fewer are skipped. For example, rows of length 120
                // and 30 give "[" plus the first payload plus "]", and if every row is skipped an
                // empty string comes back.
                if (payDataStr.length() > 50) {
                    resultStr = resultStr + split + payDataStr;
                    split = ",";
                }
            }
            if (TextUtils.isEmpty(resultStr)) {
                return "";
            }
            return "[" + resultStr + "]";
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    // =================================================================
    // 服务器验证
    // =================================================================

    public void verifyPurchaseOnServer(String dataJson, final ResultCallback callback) {
        final xSocksApplication application = xSocksApplication.getInstance();
        try {
            // If dataJson is not valid JSON, the exception is only printed and the callback is not
            // called.
            JSONObject jsonObject = new JSONObject(dataJson);
            LogHelper.logLong("verifyResult :" + dataJson);

            new ServerJsonRequest(application, 1, application.getBaseServerList(),
                    "index.php?d=Server&c=Server&m=verifyPurchaseV2&" + xSocksApplication.phoneInfo,
                    jsonObject,
                    new Response.Listener() {
                        @Override
                        public void onResponse(Object response) {
                            JSONObject jsonObject = (JSONObject) response;
                            handleResponse(jsonObject);
                        }

                        public void handleResponse(JSONObject response) {
                            try {
                                String decryptData = response.getString("data");
                                String data = CryptoUtils.decrypt(decryptData, new String(xSocksApplication.secretKey));
                                JSONObject jsonObject = new JSONObject(data);
                                // The decrypted reply needs a verify_status array and a user
                                // string. If either is missing or decryption fails, the exception
                                // is printed and no callback runs.
                                handleVerifyStatus(jsonObject.getJSONArray("verify_status"), jsonObject.getString("user"), callback);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogHelper.logLong("url onErrorResponse111111");
                    if (null != callback) {
                        callback.onError(2);
                    }
                }
            }
            );
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
    }

    /**
     * Status 3 marks a failed order: the row stays unchecked and its checkTimes grows by one.
     * Status 1 marks the order as checked. Other statuses leave the rows unchanged.
     */
    public void handleVerifyStatus(JSONArray statusRecord, String user, ResultCallback callback) {
        try {
            xSocksApplication application = xSocksApplication.getInstance();

            int length = statusRecord.length();
            int status = -1;
            JSONObject statusObj;
            boolean isSuccess = false;
            boolean isNew = false;
            for (int i = 0; i < length; i++) {
                statusObj = statusRecord.getJSONObject(i);
                status = statusObj.getInt("status");
                if (status == 3) {
                    String failOrderId = statusObj.getString("orderId");
                    PayResultV2 failPayResultV2 = DataSupport.where("orderId=?", failOrderId).findFirst(PayResultV2.class);
                    failPayResultV2.setIsCheck(0);
                    failPayResultV2.setCheckTimes(failPayResultV2.getCheckTimes() + 1);
                    // Assumes a local row exists for every orderId the server reports as failed; a
                    // missing row makes findFirst return null, and the resulting exception lands
                    // in the catch and reports error 2.
                    failPayResultV2.updateAll("orderId=?", failOrderId);
                } else if (status == 1) {
                    isSuccess = true;
                    String orderId = statusObj.getString("orderId");
                    if (!isNew) {
                        // isNew works as an OR across the successful entries. For statuses 3, 1
                        // with isNew false, then 1 with isNew true, the result is success with
                        // isNew true.
                        isNew = statusObj.getBoolean("isNew");
                    }
                    PayResultV2 payResultV2 = new PayResultV2();
                    // A fresh model with only isCheck set is used for updateAll, so only that
                    // column is written for matching orderId rows.
                    payResultV2.setIsCheck(1);
                    payResultV2.updateAll("orderId=?", orderId);
                }
            }


            if (isSuccess) {
                application.updateUserInfo(user);
                if (null != callback) {
                    callback.onSuccess(isNew);
                }
            } else {
                if (null != callback) {
                    // With no status 1 entry, the code passed on is the last status seen. All
                    // entries 3 gives onError(3), and an empty array leaves the initial -1.
                    callback.onError(status);
                }
            }
            LogHelper.logLong("url onErrorResponse333333");
        } catch (Exception e) {
            LogHelper.logLong("url onErrorResponse222123");
            e.printStackTrace();
            if (null != callback) {
                callback.onError(2);
            }
        }

    }
    // =================================================================
    // 本地验证
    // =================================================================

    public boolean verifyPurchaseLocally(String purchaseData, String dataSignature) {
        final xSocksApplication application = xSocksApplication.getInstance();
        String serviceApi = xSocksApplication.serviceApi;
        LogHelper.logLong("purchaseData:" + purchaseData);
        // The signature is checked against the public key held in serviceApi. A failed check
        // returns false before any user state changes.
        if (Security.verifyPurchase(serviceApi, purchaseData, dataSignature)) {
            //验证通过 检查类型，更新用户状态
            Subscribe subscribe = null;
            try {
                Gson gson = new Gson();
                String subscribeItemStr = xSocksApplication.getRemoteConfig().getString("subscribe_list");
                // If the remote subscribe_list is missing or malformed, subscribe stays null. The
                // trial branch below then throws inside its own silent catch, so the fixed day
                // counts are kept.
                subscribe = gson.fromJson(subscribeItemStr, Subscribe.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                JSONObject json = new JSONObject(purchaseData);
                String productId = json.getString("productId");
                User user = application.getUserInfo();
                // The user is flagged VIP before the day count is known; unknown product ids with
                // no subscribe match add 0 days.
                user.setIsVip(true);
                int days = 0;
                if (productId.equals(VIPActivity.SKU_ONE_MONTH)) {
                    days = 30;
                } else if (productId.equals(VIPActivity.SKU_SIX_MONTHS)) {
                    days = 180;
                }
                try {
                    // When the product is the remote-configured subscription, a user who already
                    // had a trial gets the full cycle and leaves trial. A first-time user gets the
                    // free days and is marked as both on and having had a trial.
                    if (subscribe.getName().equals(productId)) {
                        if (user.isHasTrial()) {
                            days = subscribe.getCycle();
                            user.setTrial(false);
                            user.setHasTrial(true);
                        } else {
                            days = subscribe.getFree_days();
                            user.setHasTrial(true);
                            user.setTrial(true);
                        }
                    }

                } catch (Exception e) {
                }
                SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                long time = 0;
                String vipEndTimeStr = "";
                try {
                    vipEndTimeStr = user.getVipEndTIme();
                    // An empty or unparseable end time leaves time at 0, which counts as expired
                    // below.
                    Date startDate = format.parse(vipEndTimeStr);
                    time = startDate.getTime();
                    LogHelper.logLong("VIPTIME vipEndTimeStr:" + vipEndTimeStr + "," + time);
                } catch (Exception e) {
                    LogHelper.logLong("VIPTIME error 1:" + e.getMessage());
                    e.printStackTrace();
                }
                // Days stack only while VIP is still running. For example, 10 days left with a
                // future end time and a one-month product gives 40. An expired or unreadable end
                // time resets the count to just 30.
                if (time > System.currentTimeMillis()) {
                    user.setTimeLeft(user.getTimeLeft() + days);
                } else {
                    user.setTimeLeft(days);
                }
                // The changed user is saved by serializing it to JSON, the same form the server
                // replies pass to updateUserInfo.
                application.updateUserInfo(new Gson().toJson(user));
                LogHelper.logLong("vip local check success");
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        } else {
            System.out.println("vip local check fail");
            return false;
        }
        return true;
    }


}
