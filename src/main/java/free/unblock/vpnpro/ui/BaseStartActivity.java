/*
 * Plain AppCompatActivity whose onCreate only calls the superclass and adds no behaviour.
 */
package free.unblock.vpnpro.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseStartActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }
}
