/*
 * Declares a BaseActivity subclass with no members of its own.
 */
package free.unblock.vpnpro.ui;

public class VIPSubscribeActivity extends BaseActivity {
}
