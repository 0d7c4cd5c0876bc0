package free.unblock.vpnpro.utils;

import org.json.JSONObject;

public class PurchaseUtils {
    // the orderId of Play's purchase data, "" if it has none
    public static String getOrderId(String purchaseData) {
        try {
            // Data that is not a JSON object gives "" instead of throwing.
            return new JSONObject(purchaseData).optString("orderId", "");
        } catch (Exception e) {
            return "";
        }
    }
}
