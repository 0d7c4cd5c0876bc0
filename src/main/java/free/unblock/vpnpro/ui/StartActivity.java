/*
 * Adds nothing to IStartActivity; onCreate only forwards to the parent.
 */
package free.unblock.vpnpro.ui;

import android.os.Bundle;

public class StartActivity extends IStartActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }



}
