/*
 * Hosts the main two-tab screen: SectionsPagerAdapter feeds the ViewPager with the VPN page and
 * the coins page, and the TabLayout takes its titles from getPageTitle. The toolbar menu shows the
 * coin balance, which CoinsUpdateReceiver rereads and animates whenever a local
 * "ACTION_UPDATE_COINS_UI" broadcast arrives. When the remote config flag "show_backup_ad" is on,
 * a back press can be intercepted. A loaded interstitial is shown first and exitPending is set, so
 * onResume finishes the activity once the ad is gone. Otherwise a ready rewarded video leads to
 * the exit dialog.
 */
package free.unblock.vpnpro.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import free.unblock.vpnpro.R;
import free.unblock.vpnpro.ads.AdManager;
import free.unblock.vpnpro.ads.RewardedVideoManager;
import free.unblock.vpnpro.ui.fragment.CoinsFragment;
import free.unblock.vpnpro.ui.fragment.SnapVpnFragment;
import free.unblock.vpnpro.utils.LogHelper;
import free.unblock.vpnpro.utils.TextAnimator;
import free.unblock.vpnpro.xSocksApplication;

import java.util.List;

public class BaseHomeActivity extends BaseActivity
        implements View.OnClickListener {

    /**
     * Holds the dialog most recently built by showExitDialog.
     */
    private AlertDialog exitDialog;
    /**
     * Set when a back press shows the interstitial. onResume reads it to finish the activity after
     * the ad closes. While it is true, a further back press skips the interstitial branch and goes
     * on to the rewarded-video check.
     */
    private boolean exitPending = false;

    /**
     * The {@link android.support.v4.view.PagerAdapter} that will provide
     * fragments for each of the sections.
     */
    private SectionsPagerAdapter sectionsAdapter;
    /**
     * The {@link ViewPager} that will host the section contents.
     */
    private ViewPager viewPager;
    /**
     * Application instance, used both for the coin balance and for the interstitial checks.
     */
    private xSocksApplication app;
    /**
     * Set only in onCreateOptionsMenu, together with coinsAnimator. Until the menu exists both are
     * null, and the receiver's catch absorbs the resulting failure.
     */
    private TextView coinsText;
    private ObjectAnimator coinsAnimator;
    private CoinsUpdateReceiver coinsUpdateReceiver;
    /**
     * Created with the activity, so posted runnables run on the thread that built it. onResume
     * uses it for the delayed finish.
     */
    protected Handler handler = new Handler();

    @Override
    public void onBackPressed() {
        // Order of checks is interstitial first, then rewarded video. If the flag is off, nothing
        // is ready, or anything throws, control falls through to the default back behaviour.
        // Example: flag on, interstitial loaded, exitPending false, so the ad is shown,
        // exitPending becomes true and the method returns.
        try {
            if (com.google.firebase.remoteconfig.FirebaseRemoteConfig.getInstance().getBoolean("show_backup_ad")) {
                if (AdManager.getInstance().hasLoadedInterstitial(app) && !exitPending) {
                    AdManager.getInstance().showInterstitialThenReload(app);
                    exitPending = true;
                    return;
                } else if (RewardedVideoManager.getInstance().isRewardedVideoReady()) {
                    // The activity then closes only through one of the dialog's buttons.
                    showExitDialog();
                    return;
                }
            }
        }catch (Exception e){

        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_base_home);
        app = xSocksApplication.getInstance();
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        sectionsAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.container);
        viewPager.setAdapter(sectionsAdapter);
        // A limit of 3 is above the two pages the adapter reports, so both pages stay created
        // while swiping.
        viewPager.setOffscreenPageLimit(3);

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        xSocksApplication.fetchRemoteConfig();
        // Storage permission is requested after the config fetch starts. Both callbacks are empty,
        // so granting or denying changes nothing here.
        AndPermission.with(this)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {

                    }
                })
                .onDenied(new Action() {
                    @Override
                    public void onAction(List<String> permissions) {

                    }
                })
                .start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_base_home, menu);
        // The action_coins item must carry a TextView as its action view, or this cast fails.
        coinsText = (TextView) menu.findItem(R.id.action_coins).getActionView();
        coinsText.setText(String.valueOf(xSocksApplication.getInstance().getCoins()));
        coinsAnimator =  TextAnimator.createAnimator(coinsText);
        // one receiver for every menu created: it updates the current coins view
        if (coinsUpdateReceiver == null) {
            coinsUpdateReceiver = new CoinsUpdateReceiver();
            LocalBroadcastManager.getInstance(this).registerReceiver(coinsUpdateReceiver,
                    new IntentFilter("ACTION_UPDATE_COINS_UI"));
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the receiver that onCreateOptionsMenu registered with the same
        // LocalBroadcastManager.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(coinsUpdateReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            startActivity(new Intent(this, SettingsActivity.class));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // True only when the interstitial was shown from onBackPressed, so returning from the ad
        // closes the screen. The flag is cleared first so later resumes do not repeat this.
        if (exitPending){
            Toast.makeText(app, getString(R.string.exiting_application), Toast.LENGTH_SHORT).show();
            exitPending = false;
            // finish is posted to run 300 ms later on handler rather than being called at once.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        finish();
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            }, 300 );
        }
    }

    /**
     * The balance is reread from the application on each broadcast; the intent's contents are
     * ignored.
     */
    private class CoinsUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                int topCoins = app.getCoins();
                coinsText.setText(String.valueOf(topCoins));
                // A repeat count of 1 plays the animation twice: the first run plus one repeat.
                coinsAnimator.setRepeatCount(1);
                coinsAnimator.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        /**
         * The fragment argument representing the section number for a
         * fragment.
         */
        private static final String ARG_SECTION_NUMBER = "section_number";

        public PlaceholderFragment() {
        }

        /**
         * Returns a new instance of this fragment for the given section
         * number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            // The section number travels in the arguments bundle, which the fragment keeps across
            // recreation.
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View rootView = inflater.inflate(R.layout.fragment_base_home, container, false);
            TextView textView = (TextView) rootView.findViewById(R.id.section_label);
            // The fragment depends on newInstance having set arguments. Built any other way,
            // getArguments has no bundle to read.
            textView.setText(getString(R.string.section_format,
                    getArguments().getInt(ARG_SECTION_NUMBER)));
            return rootView;
        }
    }

    /**
     * Maps pager positions to fragments and passes them 1-based section numbers: position 0 gives
     * 1, position 1 gives 2.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // getItem is called to instantiate the fragment for the given page.
            if (position == 0) {
                // Position 0 is the VPN page, which showCoinsTab and getPageTitle also assume.
                return SnapVpnFragment.newInstance(position + 1);
            } else if (position == 1) {
                return CoinsFragment.newInstance(position + 1);
            }
            // Return a PlaceholderFragment (defined as a static inner class).
            return PlaceholderFragment.newInstance(position + 1);
        }

        /**
         * With a count of 2, the pager only asks for positions 0 and 1, so getItem's
         * PlaceholderFragment fallback is reached only if this count grows.
         */
        @Override
        public int getCount() {
            // Show 2 total pages.
            return 2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Any position other than 0 or 1 gets a null title.
            switch (position) {
                case 0:
                    return BaseHomeActivity.this.getString(R.string.item_name_vpn);
                case 1:
                    return BaseHomeActivity.this.getString(R.string.item_name_coins);
            }
            return null;
        }
    }


    /**
     * Index 1 is the coins page in SectionsPagerAdapter.
     */
    public void showCoinsTab(){
        viewPager.setCurrentItem(1);
    }

    /**
     * The dialog cannot be cancelled, and both buttons finish the activity. The play button starts
     * the rewarded video and then finishes right away, without waiting for the video to end.
     */
    protected void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(BaseHomeActivity.this);
        builder.setTitle(R.string.exit_disconnected );

        View layout = getLayoutInflater().inflate(R.layout.layout_free_vip_tmp, null);
        layout.setPadding(0, 0, 0, 0);
        builder.setView(layout);


        builder.setCancelable(false);
        builder.setNegativeButton(R.string.reward_ad_play, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                RewardedVideoManager.getInstance().showRewardedVideo();
                BaseHomeActivity.this.finish();
            }
        });
        builder.setPositiveButton(R.string.exit_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BaseHomeActivity.this.finish();
            }
        });
        // Logs back presses and returns false, so the key is not consumed. Because the dialog is
        // non-cancelable, it stays open.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK){
                    LogHelper.logLong("close back");
                }
                return false;
            }
        });

        exitDialog = builder.create();
        exitDialog.show();
    }

}
