/*
 * Defines the connection lifecycle states, with helpers that test a raw int against their
 * ordinals, plus the app's files path and the names of its native binaries.
 */
package free.unblock.vpnpro.utils;

public class Constants {

    /**
     * Ordinals run INIT 0 to STOPPED 4 in declaration order, so reordering the constants changes
     * what any stored int means.
     */
    public enum State
    {
        INIT,
        CONNECTING,
        CONNECTED,
        STOPPING,
        STOPPED,
        ;

        /**
         * True for every int except the CONNECTING and CONNECTED ordinals, including values
         * outside 0 to 4.
         */
        public static boolean isAvailable(int state) {
            return state != CONNECTED.ordinal() && state != CONNECTING.ordinal();
        }

        public static boolean isConnected(int state) {
            return state == CONNECTED.ordinal();
        }

        public static boolean isConnecting(int state) {
            return state == CONNECTING.ordinal();
        }
    }


    public static String filesPath = "/data/data/free.unblock.vpnpro/files/";

    public static String[] binaryNames = new String[]{"tun2socks", "ss-local", "polipo"};

}
