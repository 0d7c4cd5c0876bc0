/*
 * A Java entry point with an empty body, so running it does nothing.
 */
package free.unblock.vpnpro.utils;

public class EmptyMain {
    public static void main(String[] args) {

    }
}
