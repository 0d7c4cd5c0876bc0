package free.unblock.vpnpro.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import free.unblock.vpnpro.xSocksApplication;

public class BaseActivity extends AppCompatActivity {

    protected xSocksApplication app;
    protected xSocksApplication application;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = xSocksApplication.getInstance();
        application = app;
    }

    protected void setupToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    protected void updateVipInfo() {
    }
}
