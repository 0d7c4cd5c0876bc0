/*
 * Thank-you screen opened after a VIP purchase. The isTrial extra picks activity_welcome1,
 * otherwise activity_welcome2, and the IsStartHome extra decides whether leaving opens
 * HomeActivity. A back press and a tap anywhere on the layout both go through navigateHomeIfNeeded
 * before the screen closes.
 */
package free.unblock.vpnpro.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import free.unblock.vpnpro.R;

public class VIPGotActivity extends BaseActivity {

    private boolean startedFromHome = false;

    @Override
    public void onBackPressed() {
        // Home is launched before super.onBackPressed finishes this activity, so the launch
        // happens while the activity is still alive.
        navigateHomeIfNeeded();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isTrial = false;
        Intent intent = getIntent();
        if (intent != null) {
            isTrial = intent.getBooleanExtra("isTrial", false);
            startedFromHome = intent.getBooleanExtra("IsStartHome", false);
        }
        LayoutInflater layoutInflater = getLayoutInflater();
        View view = null;
        if (isTrial) {
            view = layoutInflater.inflate(R.layout.activity_welcome1, null);
        } else {
            view = layoutInflater.inflate(R.layout.activity_welcome2, null);
        }
        setContentView(view);

        // The listener sits on the inflated root view, so a tap anywhere on the layout leaves the
        // screen.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateHomeIfNeeded();
                finish();
            }
        });
    }

    public void navigateHomeIfNeeded() {
        // Without IsStartHome the screen simply closes; a failed launch of HomeActivity is printed
        // and the close still goes ahead.
        if (startedFromHome) {
            try {
                Intent intent = new Intent(VIPGotActivity.this, HomeActivity.class);
                startActivity(intent);
            } catch (Exception ex) {

                ex.printStackTrace();
            }
        }
    }
}
