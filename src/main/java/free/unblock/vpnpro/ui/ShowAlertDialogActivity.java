/*
 * Reads the text stored under EXTRA_MESSAGE in the launching intent and passes it, with this
 * activity, to AlertHelper.showMessageDialogFinish. Any exception from that step is caught and
 * ignored.
 */
package free.unblock.vpnpro.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import free.unblock.vpnpro.ui.purchase.AlertHelper;

public class ShowAlertDialogActivity extends AppCompatActivity {
    public static String EXTRA_MESSAGE = "MSG";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            AlertHelper.showMessageDialogFinish(this,getIntent().getStringExtra(EXTRA_MESSAGE));
        } catch (Exception ex) {

        }
    }
}
