package free.unblock.vpnpro.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import free.unblock.vpnpro.R;
import free.unblock.vpnpro.model.User;
import free.unblock.vpnpro.utils.AppUtils;

public class ReferralActivity extends BaseActivity implements View.OnClickListener {

    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);
        user = app.getUserInfo();
        int invited = user.getInviteRecords() == null ? 0 : user.getInviteRecords().size();
        ((TextView) findViewById(R.id.referral_code)).setText(user.getInviteCode());
        ((TextView) findViewById(R.id.referral_invited)).setText(getString(R.string.referral_invited, invited));
        findViewById(R.id.referral_share).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.referral_share) {
            String body = getString(R.string.referral_share_content, user.getInviteCode())
                    + "\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
            AppUtils.shareText(this, getString(R.string.referral_share), body);
        }
    }
}
