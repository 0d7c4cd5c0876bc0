/*
 * Sends a purchase record to the server for verification and reports the outcome through a
 * VerifyListener, optionally covering the wait with a progress dialog. verifyPurchase queues the
 * request; its response handler, its error handler and the outer catch all dismiss the shared
 * progressDialog before calling the listener. A server code of 1 means verified: the encrypted
 * user field is decrypted, stored on the application, and passed to onPurchaseVerified. Every
 * other code goes to onVerifyResult, as does the locally chosen code 2 for network, parse or setup
 * failures.
 */
package free.unblock.vpnpro.ui.purchase;

import android.app.Activity;
import android.app.ProgressDialog;

import com.android.myvolley.VolleyError;

import free.unblock.vpnpro.R;
import free.unblock.vpnpro.model.User;
import free.unblock.vpnpro.utils.CryptoUtils;
import free.unblock.vpnpro.utils.LogHelper;
import free.unblock.vpnpro.xSocksApplication;

import java.util.ArrayList;

import org.json.JSONObject;

public class PaymentVerifier {

    /**
     * onVerifyResult receives the original request body plus a code; onPurchaseVerified receives
     * the raw server reply, the request body, and the user info as re-read from the application
     * after updating.
     */
    public interface VerifyListener{
        void onVerifyResult(JSONObject purchaseRequestContent, int result);
        void onPurchaseVerified(JSONObject verifyResult, JSONObject purchaseRequestContent, User user);
    }
    /**
     * Holds only the most recent dialog, so a second verifyPurchase with showProgress replaces the
     * reference and dismissProgress then closes only the newer one.
     */
    private ProgressDialog progressDialog = null;

    /**
     * Called on every exit path; when no progress was shown the field is null and this does
     * nothing. The field is never reset after dismissing.
     */
    public void dismissProgress(){
        if (progressDialog != null) {
            LogHelper.logLong("payResults dismiss");
            progressDialog.dismiss();
        }
    }

    public void verifyPurchase(final Activity activity, final JSONObject purchaseRequestContentJSONObject,
                               boolean showProgress, final VerifyListener listener){
        try {
            if (showProgress)
                progressDialog = ProgressDialog.show(activity, "", activity.getResources().getString(R.string.pay_verify), true);

            final xSocksApplication application = xSocksApplication.getInstance();

            new ArrayList<>();
            new com.android.myvolley.toolbox.ServerJsonRequest(activity, 1, application.getBaseServerList()
                    , "index.php?d=Server&c=Server&m=verifyPurchase&" + xSocksApplication.phoneInfo,
                    purchaseRequestContentJSONObject, new com.android.myvolley.Response.Listener() {

                @Override
                public void onResponse(Object o) {
                    handleResponse((JSONObject) o);
                }

                public void handleResponse(JSONObject response) {
                    try {
                        dismissProgress();
                        // Both keys are read before branching, so a reply missing "user" fails
                        // into the catch with code 2 even when the result is 3 and the user is not
                        // needed.
                        int result = response.getInt("result");
                        String user = response.getString("user");
                        // Only code 1 takes a different path; 3 and all other codes reach the
                        // listener the same way, with the server's code passed through.
                        if (result == 3) {
                            if (listener != null){
                                listener.onVerifyResult(purchaseRequestContentJSONObject, result);
                            }
                        } else if (result == 1) {
                            // The user blob is decrypted with secretKey; a decryption or update
                            // failure throws into the catch, so the listener gets code 2 instead
                            // of onPurchaseVerified.
                            application.updateUserInfo(CryptoUtils.decrypt(user, new String(xSocksApplication.secretKey)));
                            if (listener != null) {
                                listener.onPurchaseVerified(response, purchaseRequestContentJSONObject, application.getUserInfo());
                            }
                        } else {
                            if (listener != null) {
                                listener.onVerifyResult(purchaseRequestContentJSONObject, result);
                            }
                        }
                        LogHelper.logLong("url onErrorResponse333333");
                    } catch (Exception e) {
                        LogHelper.logLong("url onErrorResponse222123");
                        e.printStackTrace();
                        dismissProgress();
                        // Code 2 is produced locally and marks a reply that could not be read or
                        // processed.
                        if (listener != null)
                            listener.onVerifyResult(purchaseRequestContentJSONObject, 2);
                    }
                }
            }, new com.android.myvolley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    LogHelper.logLong("url onErrorResponse111111");
                    // Transport-level failures report the same code 2 as parse failures, so the
                    // listener cannot tell them apart.
                    dismissProgress();
                    if (listener != null)
                        listener.onVerifyResult(purchaseRequestContentJSONObject, 2);
                }
            });
        }catch (Exception e){
            // Covers failures while showing the progress dialog or building the request, before
            // any callback could run.
            dismissProgress();
            if (listener != null)
                listener.onVerifyResult(purchaseRequestContentJSONObject, 2);
        }
    }
}
