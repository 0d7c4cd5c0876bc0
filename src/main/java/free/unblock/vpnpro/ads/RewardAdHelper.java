package free.unblock.vpnpro.ads;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

import free.unblock.vpnpro.R;

public class RewardAdHelper {

    private final Activity activity;

    public RewardAdHelper(Activity activity) {
        this.activity = activity;
    }

    // With the prompt the user first confirms watching the video; without it the video plays at once.
    public void showRewardAdWithPrompt(boolean isShowCompletePrompt) {
        if (!isShowCompletePrompt) {
            showRewardAd();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(R.string.reward_ad_prompt_title);
        builder.setMessage(R.string.reward_ad_prompt_message);
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.reward_ad_play, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showRewardAd();
            }
        });
        builder.show();
    }

    private void showRewardAd() {
        RewardedVideoManager manager = RewardedVideoManager.getInstance();
        if (manager.isRewardedVideoReady()) {
            manager.showRewardedVideo();
        } else {
            Toast.makeText(activity, R.string.reward_ad_play_not_ready, Toast.LENGTH_SHORT).show();
            manager.loadRewardedVideoAd(activity, true);
        }
    }
}
