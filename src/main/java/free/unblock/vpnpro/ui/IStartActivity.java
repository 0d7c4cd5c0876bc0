package free.unblock.vpnpro.ui;

import android.content.Intent;
import android.os.Bundle;

public class IStartActivity extends BaseStartActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, HomeActivity.class));
        finish();
    }
}
