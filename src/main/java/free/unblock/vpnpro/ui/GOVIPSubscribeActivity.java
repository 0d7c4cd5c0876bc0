/*
 * Empty subclass of BaseActivity that inherits everything and adds nothing.
 */
package free.unblock.vpnpro.ui;

public class GOVIPSubscribeActivity extends BaseActivity {

}
