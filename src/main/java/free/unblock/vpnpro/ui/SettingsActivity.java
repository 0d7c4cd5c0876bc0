/*
 * Settings screen: it inflates activity_setting, installs the layout's toolbar through
 * BaseActivity.setupToolbar and turns on the up arrow, title and logo. It writes the settings
 * string into a TextView inside the toolbar, and pressing the up item closes the screen.
 */
package free.unblock.vpnpro.ui;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import free.unblock.vpnpro.R;

public class SettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        ActionBar mActionBar = getSupportActionBar();
        mActionBar.setDisplayShowHomeEnabled(true);
        mActionBar.setDisplayHomeAsUpEnabled(true);
        mActionBar.setDisplayShowTitleEnabled(true);
        mActionBar.setDisplayUseLogoEnabled(true);
        // The title text goes into the toolbar's own title view, looked up inside the toolbar
        // rather than the whole layout.
        TextView tv = (TextView) toolbar.findViewById(R.id.title);
        tv.setText(R.string.settings);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow arrives as android.R.id.home, and finish() closes this screen. Every item,
        // including home, still goes on to the superclass, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

}
