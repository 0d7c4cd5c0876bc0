package free.unblock.vpnpro.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import free.unblock.vpnpro.R;
import free.unblock.vpnpro.model.User;
import free.unblock.vpnpro.utils.AppUtils;

public class JoinUSActivity extends BaseActivity implements View.OnClickListener {

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_us);
        user = app.getUserInfo();
        TextView facebook = (TextView) findViewById(R.id.join_us_facebook);
        TextView telegram = (TextView) findViewById(R.id.join_us_telegram);
        facebook.setText(user.getFbPagesName());
        telegram.setText(user.getTelegramName());
        facebook.setOnClickListener(this);
        telegram.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.join_us_facebook) {
            AppUtils.openUrl(this, user.getFbPagesUrl());
        } else if (v.getId() == R.id.join_us_telegram) {
            AppUtils.openUrl(this, user.getTelegramUrl());
        }
    }
}
