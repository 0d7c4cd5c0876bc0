package free.unblock.vpnpro.service;

public class UploadCheckThread {
    // set when the user taps "buy" on the expiry dialog
    public static boolean clickBuy = false;
}
