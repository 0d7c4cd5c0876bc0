/*
 * Runs the coins screen, which has two ways to earn coins. The first is a timed free claim: it
 * spins a three-wheel picker and credits the picked value. The second is a rewarded video, whose
 * load, reward and close events arrive as local broadcasts. The wait between claims is the config
 * coinsInterval in milliseconds, measured from the newest credit row, and refreshCountdown
 * re-posts itself every second until it runs out. onActivityCreated wires the ad views, starts the
 * countdown, registers both receivers and loads the ads. onDestroy cancels the pending tick and
 * unregisters the receivers, and an ACTION_TAP_GET_FREE_COINS broadcast triggers the same claim as
 * a tap.
 */
package free.unblock.vpnpro.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.jingchen.timerpicker.PickerView;
import com.jingchen.timerpicker.OnPickListener;
import com.jingchen.timerpicker.PickerGroup;

import free.unblock.vpnpro.R;
import free.unblock.vpnpro.ads.AdManager;
import free.unblock.vpnpro.ads.RewardedVideoManager;
import free.unblock.vpnpro.model.CoinsHistory;
import free.unblock.vpnpro.utils.AppUtils;
import free.unblock.vpnpro.utils.LogHelper;
import free.unblock.vpnpro.xSocksApplication;

import java.util.concurrent.atomic.AtomicLong;

public class CoinsFragment extends BaseFragment implements View.OnClickListener {
    private View rootView;
    private TextView coinsValueView;
    /**
     * Newest credit row, read by refreshCountdown to work out the remaining wait; null means no
     * credit yet and no wait.
     */
    private CoinsHistory lastCredit;
    /**
     * Time in milliseconds of the last resume that passed the 500 ms debounce in onResume.
     */
    AtomicLong lastResumeTime = new AtomicLong(0L);
    /**
     * Set true in onActivityCreated and false in onPause; onResume does its debounce and logging
     * only while it is true.
     */
    private boolean isShown = false;
    /**
     * Runs countdownTask on the thread that built the fragment, so each tick can touch
     * coinsValueView directly.
     */
    private Handler handler = new Handler();
    /**
     * Coins granted by rewarded videos since the last close event, shown in the reward toast and
     * reset when the video closes.
     */
    private int rewardedCoinsTotal = 0;
    private PickerGroup picker;
    private RewardedVideoReceiver rewardedVideoReceiver;
    private TapCoinsReceiver tapCoinsReceiver;

    protected RewardedVideoManager rewardAd;
    private TextView rewardAdText;
    private View rewardAdView;

    PickerView hundredsPicker;
    PickerView tensPicker;
    PickerView singlePicker;

    /**
     * Picks credit-type rows by id descending, so the first result is the most recent credit.
     */
    private CoinsHistory findLastCredit() {
        return CoinsHistory.where("type=" + CoinsHistory.TYPE_CREDIT)
                .order("id desc").findFirst(CoinsHistory.class);
    }

    public static CoinsFragment newInstance(int sectionNumber) {
        CoinsFragment fragment = new CoinsFragment();
        Bundle args = new Bundle();
        args.putInt("section_number", sectionNumber);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tap_to_get_coins:
            case R.id.tap_to_get_coins_item:
                claimCoins();
                break;
            // Both the ad container and its label start the rewarded video, or start loading it if
            // it is not ready; nothing happens while rewardAd is still null before
            // onActivityCreated.
            case R.id.reward_ad:
            case R.id.reward_ad_tv:
                LogHelper.logLong("show reward_ad");
                if (rewardAd != null) {
                    LogHelper.logLong("show reward_ad 1");
                    if (rewardAd.isRewardedVideoReady()) {
                        LogHelper.logLong("show reward_ad 2");
                        rewardAd.showRewardedVideo();
                    } else {
                        LogHelper.logLong("show reward_ad not ready");
                        // Only requests a load here; the text changes later, when the receiver
                        // gets ACTION_REWARDED_VIDEO_LOADED.
                        rewardAd.loadRewardedVideoAd(activity);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coins, container, false);
        hundredsPicker = (PickerView) rootView.findViewById(R.id.hundreds_number_pv);
        tensPicker = (PickerView) rootView.findViewById(R.id.ten_number_pv);
        singlePicker = (PickerView) rootView.findViewById(R.id.single_number_pv);
        // Groups the hundreds, tens and ones wheels, so spin and getValue act on them as one
        // three-digit number.
        picker = new PickerGroup(hundredsPicker, tensPicker, singlePicker);

        rootView.findViewById(R.id.tap_to_get_coins).setOnClickListener(this);
        rootView.findViewById(R.id.tap_to_get_coins_item).setOnClickListener(this);

        rootView.findViewById(R.id.reward_ad).setOnClickListener(this);
        rootView.findViewById(R.id.reward_ad_tv).setOnClickListener(this);


        coinsValueView = (TextView) rootView.findViewById(R.id.add_coins_value);
        return rootView;
    }

    protected void refreshLastCredit() {
        lastCredit = findLastCredit();
    }

    /**
     * The gate uses the row from CoinsHistory.findLast rather than findLastCredit. Example: with a
     * 3,600,000 ms interval and a row 3,000,000 ms old, it only logs "not time:3000000" and
     * nothing spins.
     */
    protected void claimCoins() {
        CoinsHistory last = CoinsHistory.findLast(CoinsHistory.class);
        long curMillis = System.currentTimeMillis();
        if (last == null || curMillis - last.getCreditDate().getTime() > xSocksApplication.getInstance().getConfigBean().getAdm().getCoinsInterval()) {
            // The credit happens only in onPicked, after the wheels stop, so the value read is the
            // one the user sees.
            picker.spin(new OnPickListener() {
                @Override
                public void onPicked() {
                    LogHelper.logLong("tag get values:" + picker.getValue());
                    AppUtils.addCreditAndShowCoins(picker.getValue(), true);
                    // The credit row was just saved, so re-reading it restarts the countdown from
                    // now.
                    lastCredit = findLastCredit();
                    refreshCountdown();
                    LogHelper.logLong("now Coins : " + xSocksApplication.getInstance().getCoins());

                }
            });

        } else {
            LogHelper.logLong("not time:" + (curMillis - last.getCreditDate().getTime()));
        }
    }

    /**
     * Computes seconds left as (interval - elapsed) / 1000, with integer division. Example:
     * interval 3,600,000 and elapsed 3,000,000 give 600, shown as "10m 0s". Elapsed 3,599,500
     * gives 0, so the tap prompt shows and the last partial second is dropped.
     */
    protected void refreshCountdown() {
        long left = 0;
        if (lastCredit != null) {
            left = System.currentTimeMillis() - lastCredit.getCreditDate().getTime();
            left = (xSocksApplication.getInstance().getConfigBean().getAdm().getCoinsInterval() - left) / 1000;
        }
        if (left > 0) {
            coinsValueView.setText(AppUtils.formatSeconds(left));
            boolean hasWait = false;
            // The tag is unset on the first tick; unboxing null throws, which is caught and leaves
            // hasWait false.
            try {
                hasWait = (Boolean) coinsValueView.getTag(R.id.credit_wait);
            } catch (Exception ex) {
            }
            // The tag marks that the wait background is already set, so it is applied once per
            // wait instead of on every tick.
            if (!hasWait) {
                coinsValueView.setTag(R.id.credit_wait, true);
                coinsValueView.setBackgroundResource(R.drawable.wait_view_bg);
            }
            // Each tick schedules the next one, so the chain runs only while time is left and
            // stops once left reaches zero.
            handler.postDelayed(countdownTask, 1000);
        } else {
            // Clearing the tag lets the next wait set the wait background again.
            coinsValueView.setTag(R.id.credit_wait, false);
            coinsValueView.setText(activity.getString(R.string.tap_to_get_coins_value));
            coinsValueView.setBackgroundResource(R.drawable.color_primary_view_bg);
        }
    }

    /**
     * Holds one Runnable instance so onDestroy can remove exactly the pending tick by reference.
     */
    private Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            refreshCountdown();
        }
    };

    /**
     * Looks up the reward views the receiver writes to; it must run before the receiver is
     * registered.
     */
    protected void setupRewardAdViews() {
        rewardAdText = (TextView) rootView.findViewById(R.id.reward_ad_tv);
        rewardAdView = rootView.findViewById(R.id.reward_ad);
        rewardAdView.setOnClickListener(this);
    }

    /**
     * Updates the reward button on each ad event and credits the coins when a video rewards. Any
     * exception, such as a view not yet bound, is caught and printed, so the broadcast is dropped.
     */
    private class RewardedVideoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.logLong("REAd action:" + intent.getAction());
            try {
                if (intent.getAction().equals("ACTION_REWARDED_VIDEO_LOADED")) {
                    rewardAdText.setText("+" + app.getUserInfo().getRewardedVideoCoins());
                    rewardAdText.setBackgroundResource(R.drawable.color_primary_view_bg);
                } else if (intent.getAction().equals("ACTION_REWARDED_VIDEO_REWARDED")) {
                    // After a reward, the button shows as not ready until a new video loads, and
                    // each reward adds the same configured amount to both the running total and
                    // the balance.
                    rewardAdText.setText(getString(R.string.reward_ad_play_not_ready));
                    rewardAdText.setBackgroundResource(R.drawable.wait_view_bg);
                    rewardedCoinsTotal = rewardedCoinsTotal + app.getUserInfo().getRewardedVideoCoins();
                    app.addCoins(app.getUserInfo().getRewardedVideoCoins());
                    Toast.makeText(app, activity.getString(R.string.total_received_txt,
                            String.valueOf(rewardedCoinsTotal),
                            String.valueOf(app.getCoins())), Toast.LENGTH_LONG).show();
                } else if (intent.getAction().equals("ACTION_REWARDED_VIDEO_CLOSED")) {
                    rewardAdText.setText(getString(R.string.reward_ad_play_not_ready));
                    rewardAdText.setBackgroundResource(R.drawable.wait_view_bg);
                    // Sends one coins-updated broadcast, without an interstitial, per closed video
                    // that paid out. A close with no reward sends nothing.
                    if (rewardedCoinsTotal > 0) {
                        rewardedCoinsTotal = 0;
                        AppUtils.notifyCoinsUpdated(false);
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        isShown = true;
        setupRewardAdViews();
        // Order matters: lastCredit must be loaded before refreshCountdown reads it, or a pending
        // wait would show as the tap prompt.
        refreshLastCredit();
        refreshCountdown();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("ACTION_REWARDED_VIDEO_LOADED");
        intentFilter.addAction("ACTION_REWARDED_VIDEO_REWARDED");
        intentFilter.addAction("ACTION_REWARDED_VIDEO_CLOSED");
        rewardedVideoReceiver = new RewardedVideoReceiver();
        tapCoinsReceiver = new TapCoinsReceiver();
        // Both receivers use the local broadcast manager, so they only hear intents sent inside
        // this app process, such as those from AppUtils.
        LocalBroadcastManager.getInstance(activity).registerReceiver(rewardedVideoReceiver, intentFilter);
        LocalBroadcastManager.getInstance(activity).registerReceiver(tapCoinsReceiver,
                new IntentFilter("ACTION_TAP_GET_FREE_COINS"));

        // Starts loading right away, so the video may be ready by the first tap.
        rewardAd = RewardedVideoManager.getInstance();
        rewardAd.loadRewardedVideoAd(activity);
        // A banner failure is printed and ignored, so the rest of the screen still works.
        try {
            AdManager.getInstance().loadDefaultBanner((ViewGroup) rootView.findViewById(R.id.nativeExpressAdView));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isShown = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending tick; otherwise the self-posting countdown would keep running and
        // touch a view from a destroyed fragment.
        handler.removeCallbacks(countdownTask);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(rewardedVideoReceiver);
        LocalBroadcastManager.getInstance(activity).unregisterReceiver(tapCoinsReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isShown) {
            long now = System.currentTimeMillis();
            // Ignore resumes within 500 ms of the previous one
            if (now - lastResumeTime.getAndSet(now) < 500) {
                return;
            }
            LogHelper.logLong("Coins onResume");
        }
    }


    /**
     * Claims coins when another screen broadcasts ACTION_TAP_GET_FREE_COINS, using the same
     * interval gate as a tap; failures are printed and dropped.
     */
    private class TapCoinsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                claimCoins();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
}
