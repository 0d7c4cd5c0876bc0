/*
 * Drives the main VPN screen: it binds to the VPN service over AIDL, starts and times connect
 * attempts, checks that traffic flows, and shows ads and VIP state around them. A server click or
 * a request-code-11 result calls connectVpn, which checks VIP access and calls startVpn. startVpn
 * gets VPN consent and lands in onActivityResult, which starts the service and a one-second
 * countdown. Service state arrives on connectionCallback and is posted to the main thread by
 * onStateChanged: CONNECTED leads to verifyVpnConnection or onConnectSuccess, and STOPPED leads to
 * an IPC retry or to failure. connectId ties each verification reply to the attempt that sent it,
 * and subclasses supply the layout and the UI hooks for each state.
 */
package free.unblock.vpnpro.ui;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.myvolley.Response;
import com.android.myvolley.VolleyError;
import com.android.myvolley.toolbox.ConnectCheckRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.google.gson.Gson;

import free.unblock.vpnpro.InitializeService;
import free.unblock.vpnpro.R;
import free.unblock.vpnpro.ads.AdManager;
import free.unblock.vpnpro.ads.NativeAdViewHolder2;
import free.unblock.vpnpro.ads.RewardedVideoManager;
import free.unblock.vpnpro.aidl.IxSocksService;
import free.unblock.vpnpro.aidl.IxSocksServiceCallback;
import free.unblock.vpnpro.model.ServerModel;
import free.unblock.vpnpro.model.User;
import free.unblock.vpnpro.service.PingService;
import free.unblock.vpnpro.service.xSocksVpnService;
import free.unblock.vpnpro.traffic.TrafficTickListener;
import free.unblock.vpnpro.ui.adapter.ServerListAdapter;
import free.unblock.vpnpro.ui.purchase.PurchaseVerifier;
import free.unblock.vpnpro.ui.purchase.ServerLoader;
import free.unblock.vpnpro.utils.AdEventReporter;
import free.unblock.vpnpro.utils.AppUtils;
import free.unblock.vpnpro.utils.BlinkAnimator;
import free.unblock.vpnpro.utils.Constants;
import free.unblock.vpnpro.utils.DataCache;
import free.unblock.vpnpro.utils.LogHelper;
import free.unblock.vpnpro.utils.VpnConfigBuilder;
import free.unblock.vpnpro.xSocksApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Row clicks from bindViews arrive at onClick, and the server adapter's tick listener arrives at
 * onTick, which opens the server list screen.
 */
public abstract class DBaseHomeActivity extends BaseActivity implements View.OnClickListener,
        TrafficTickListener {


    /**
     * Starts true. onPause samples it again 500 ms after pausing, and refreshAdsOnResume passes
     * its negation to AdManager.onHomeCreated as the "came from background" flag before setting it
     * back to true.
     */
    protected boolean isAppInForeground = true;
    private Handler workHandler;
    private AlertDialog connectDialog;
    /**
     * Adapter position of a VIP server the user picked without VIP access or free connect times;
     * -1 means none. onResume selects that server once free times become positive, then resets
     * this to -1.
     */
    private int pendingServerIndex = -1;
    protected boolean pendingFlag = false;
    /**
     * Reset to false in onCreate. When a subclass sets it, the next onResume finishes the activity
     * before refreshing any UI.
     */
    protected boolean finishOnResume = false;

    protected LinearLayout nativeAdContainer;
    private ProgressDialog progressDialog;
    private ServerListAdapter serverAdapter;
    /**
     * Every receiver passed to registerLocalReceiver; onDestroy walks this list to unregister them
     * all.
     */
    private final List<BroadcastReceiver> localReceivers = new ArrayList<>();

    /**
     * The field is cleared only when dismiss returns normally; if dismiss throws, the exception is
     * dropped and the reference is kept.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
                progressDialog = null;
            } catch (Exception ignored) {

            }
        }
    }


    /**
     * Logs the application's running count of failed connectivity checks; called after each
     * timeout and each verification failure.
     */
    private void logFailTimes() {
        int times = xSocksApplication.getInstance().getConnectTestFailTimes();
        LogHelper.logLong("testFailTimes:" + times);
    }

    /**
     * exitDialog is kept in a field so the exit dialog's key listener and buttons can dismiss it
     * after it is created.
     */
    private AlertDialog exitDialog, serverSelectDialog;

    private View rootView;

    protected RecyclerView serverRecycler;



    private TextView vipTimeText;

    private TextView vipVideoText;

    private View restoreVipRow;

    private View shareRow;

    private View vipRow, rateRow;

    private View referralRow;

    private View joinUsRow;

    private View speedupRow;

    private View freeVipVideoRow;

    private TextView vipVideoPlayButton;

    private Handler uiHandler;
    private Handler connectTimerHandler;

    private ProgressBar loadingProgress;

    private TextView loadingTitle;


    private ImageView loadingImage;

    private TextView loadingMessage;

    /**
     * Last state reported by the VPN service. It is first set in onServiceConnected, and
     * onStateChanged compares against its ordinal to drop repeated reports.
     */
    private Constants.State connectionState;
    private AlertDialog loadingDialog;
    protected boolean isConnected = false;
    protected boolean isConnecting = false;

    /**
     * The verification request now in flight. A new request cancels it, and so does the countdown
     * reaching zero.
     */
    private ConnectCheckRequest vpnCheckRequest;
    /**
     * Request code for the VPN consent result, kept apart from code 11, which the server list and
     * VIP screens use.
     */
    private int vpnRequestCode = 12;
    /**
     * connectCountdown holds the seconds left in the current attempt; totalCountdown is its value
     * when the attempt started. onConnectSuccess saves the difference, so total 10 and remaining 7
     * record 3 seconds.
     */
    private int connectCountdown = 10, totalCountdown = 10;
    /**
     * Incremented by every connectVpn call and sent with each verification request, so replies
     * from earlier attempts can be recognised and dropped.
     */
    protected int connectId = 0;
    protected User currentUser = null;
    /**
     * Set to 1 in onCreate and to 0 when the ping-start broadcast arrives.
     */
    private AtomicInteger pingStatus;

    /**
     * Binder proxy to the VPN service. It is null until onServiceConnected runs and again after a
     * disconnect or unbind; isVpnBound tests it.
     */
    private IxSocksService vpnService;
    /**
     * Cleared at the start of each connectVpn and set by a timeout or a failed check;
     * handleConnectFailure passes it to showDisconnectedUi.
     */
    private boolean vpnConnectFailed;
    /**
     * Set when the STOPPED handler retries after an IPC failure, so onActivityResult keeps the
     * decremented countdown instead of resetting it; onActivityResult then clears it.
     */
    private boolean ipcRetry = false;
    private boolean pendingVpnStart = false;
    protected Handler delayedHandler = new Handler();
    protected RewardedVideoManager vipHelper = RewardedVideoManager.getInstance();
    /**
     * Read from the "RewaredClick" launch extra; when true, onCreate opens the rewarded-ad dialog
     * and the startup server reload skips its loading dialog.
     */
    private Boolean rewardedClick = false;
    private final Object lock = new Object();
    private boolean vpnStopPending = false;

    /**
     * Posted 800 ms after onCreate: shows the fallback interstitial, then sets up the banner
     * container.
     */
    private void showStartupAd() {
        AdManager.getInstance().showFallbackInterstitial(this);
        loadFacebookAd();
    }

    /**
     * Each time a native ad loads, the adapter gets AdManager's whole current ad list and rebuilds
     * its rows so the ads are placed among the servers. If the adapter does not exist yet, nothing
     * happens.
     */
    private void loadNativeAds() {
        AdManager.getInstance().loadNativeAd(this, new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd nativeAd) {
                if (serverAdapter != null) {
                    List<UnifiedNativeAd> nativeAds = AdManager.getInstance().getNativeAds();
                    serverAdapter.setNativeAds(nativeAds);
                    serverAdapter.rebuildItems();
                    serverAdapter.notifyDataSetChanged();
                    LogHelper.logLong("AdLoader notifyDataSetChanged");
                }
            }
        });
    }

    /**
     * Runs 300 ms after each resume. It resets ad state through the onVpnConnectResult(false)
     * hook, preloads an interstitial, releases ads tied to this activity, and reports the home
     * screen with the connection and background flags. Only then does it mark the app as
     * foreground. Any exception is printed and the remaining steps are skipped.
     */
    protected void refreshAdsOnResume() {
        try {
            resetAdState();
            AdManager.getInstance().loadInterstitial(xSocksApplication.getInstance());
            AdManager.getInstance().releaseAds(this);
            AdManager.getInstance().onHomeCreated(this, isConnected, !isAppInForeground);
            isAppInForeground = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void resetAdState() {
        onVpnConnectResult(false);
    }

    /**
     * Called by the server adapter through TrafficTickListener; opens the full server list for a
     * result.
     */
    @Override
    public void onTick() {
        openServerList();
    }

    /**
     * Layout resource that onCreate inflates and sets as the content view.
     */
    protected abstract int getLayoutId();

    /**
     * Called by showConnectedAds with the seconds left when an attempt starts.
     */
    protected abstract void showConnectingUi(int countdown);

    /**
     * Hook that does nothing by default: called with false on each resume and with true when a
     * connection lands in a country other than the stored tag.
     */
    protected void onVpnConnectResult(boolean success) {
    }

    public void notifyAdsActivityReady() {
        AdManager.getInstance().onActivityReady(this);
    }


    /**
     * Called by connectCountdownTask with the new remaining seconds after each one-second
     * decrement, down to 0.
     */
    protected abstract void onCountdownTick(int time);

    protected void onExtraSetup() {

    }

    /**
     * Builds the vertical server list from the application's server list and the current choice.
     * Clicking a VIP server without VIP or free times saves the position and offers a rewarded ad;
     * any other click selects that server and connects. It also registers a receiver so a reload
     * of the list refreshes the rows.
     */
    protected void setupServerList() {
        serverRecycler = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        serverRecycler.setLayoutManager(linearLayoutManager);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        List<ServerModel> serverModels = xSocksApplication.getInstance().getVpnServerList();
        ServerModel current = app.chooseServer();

        // When selection is disabled, the list is not scrolled and the adapter is told not to
        // allow selection.
        if (isServerSelectable()) {
            // Scroll to the currently selected server
            for (int i = 0; i < serverModels.size(); i++) {
                ServerModel item = serverModels.get(i);
                if (xSocksApplication.getInstance().isSameServer(current, item)) {
                    linearLayoutManager.scrollToPosition(i);
                    break;
                }
            }
        }

        serverAdapter = new ServerListAdapter(this, current, linearLayoutManager, isServerSelectable());
        serverAdapter.setShowSelection(true);
        serverAdapter.setTickListener(this);
        serverAdapter.setServers(serverModels);
        serverAdapter.setSelectedServer(current);
        // Items are rebuilt only when ads are already loaded, so that the ad rows are placed among
        // the servers; otherwise loadNativeAds rebuilds the list later.
        List<UnifiedNativeAd> nativeAds = AdManager.getInstance().getNativeAds();
        if (nativeAds.size() > 0) {
            serverAdapter.setNativeAds(nativeAds);
            serverAdapter.rebuildItems();
        }
        serverRecycler.setAdapter(serverAdapter);
        serverAdapter.setOnItemClickListener(new ServerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ServerModel clicked = serverAdapter.getServer(position);
                // Blocked only when all three hold: the server is VIP, the user is not VIP, and no
                // free VIP connects remain. Any one failing lets the click connect.
                if (clicked.isIsVip() && !xSocksApplication.getInstance().getUserInfo().isIsVip() && ((xSocksApplication) DBaseHomeActivity.this.app).getFreeVipConnectTimes() <= 0) {
                    pendingServerIndex = position;
                    AppUtils.showAdDialog(DBaseHomeActivity.this);
                    AdEventReporter.reportAdEvent(AdEventReporter.admobName, AdEventReporter.videoHomeVipName, AdEventReporter.playPreName);
                } else {
                    app.setSelectedServer(clicked);
                    serverAdapter.setSelectedServer(clicked);
                    serverAdapter.notifyDataSetChanged();
                    try {
                        // Closes any open dialogs before connecting; exceptions from dismiss are
                        // dropped so the connect still runs.
                        if (connectDialog != null) {
                            connectDialog.dismiss();
                        }
                        if (serverSelectDialog != null) {
                            serverSelectDialog.dismiss();
                        }
                    } catch (Exception e) {
                    }
                    connectVpn();
                }
            }
        });
        // ACTION_INITIALIZE is also sent by loadServerList after a successful load, so both
        // startup and manual refreshes redraw the rows.
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    LogHelper.logLong("ServerList Load Success Update");
                    serverAdapter.notifyDataSetChanged();
                } catch (Exception ignored) {

                }
            }
        }, new IntentFilter(InitializeService.ACTION_INITIALIZE));
    }

    /**
     * Subclasses return false to show a list that can't be selected; it controls the initial
     * scroll and the adapter's selectable mode.
     */
    protected boolean isServerSelectable() {
        return true;
    }

    /**
     * Both branches set the same label and differ only in background: primary when a rewarded
     * video is ready, a waiting style otherwise. Exceptions, such as a missing button, are
     * printed.
     */
    protected void updateVipVideoButton() {
        try {
            if (vipHelper.isRewardedVideoReady()) {
                vipVideoPlayButton.setBackgroundResource(R.drawable.color_primary_view_bg);
                vipVideoPlayButton.setText(R.string.vip_play_free_times);
            } else {
                vipVideoPlayButton.setBackgroundResource(R.drawable.wait_view_bg);
                vipVideoPlayButton.setText(R.string.vip_play_free_times);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * True only between onServiceConnected and a disconnect or unbind.
     */
    public boolean isVpnBound() {
        return vpnService != null;
    }

    /**
     * With an exit native ad available, shows a non-cancelable dialog and returns without calling
     * super, so the activity finishes only through the confirm button. If building that dialog
     * throws, it falls through to the default back behaviour. Without the ad, it tries the exit
     * interstitial and then goes back normally.
     */
    @Override
    public void onBackPressed() {
        UnifiedNativeAd nativeAd = AdManager.getInstance().getExitNativeAd();
        if (nativeAd != null) {
            LogHelper.logLong("onBackPressed not show");
            try {
                LogHelper.logLong("onBackPressed show time");
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                LayoutInflater inflater = getLayoutInflater();
                View dialogView = inflater.inflate(R.layout.layout_exit_ad, null);
                dialogView.setPadding(0, 0, 0, 0);
                builder.setView(dialogView);

                View adLayout = dialogView.findViewById(R.id.ad_view);
                NativeAdViewHolder2 viewHolder = new NativeAdViewHolder2(adLayout);
                UnifiedNativeAdView nativeAdView = viewHolder.getAdView();
                populateNativeAd(nativeAd, nativeAdView);
                builder.setCancelable(false);
                builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // The dialog is built non-cancelable, so the back key has to dismiss it
                        // here; returning false leaves the event to the default handling.
                        if (keyCode == KeyEvent.KEYCODE_BACK && exitDialog != null && !isFinishing()) {
                            exitDialog.dismiss();
                        }
                        return false;
                    }
                });

                View cancelBtn = dialogView.findViewById(R.id.cancel);
                cancelBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (exitDialog != null && !isFinishing()) {
                            exitDialog.dismiss();
                        }
                    }
                });
                View okBtn = dialogView.findViewById(R.id.confirm);
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (exitDialog != null && !isFinishing()) {
                            exitDialog.dismiss();
                        }
                        finish();
                    }
                });
                // Stored before show so that the listeners above, which run later, find it.
                exitDialog = builder.create();
                exitDialog.show();
                return;
            } catch (Exception ignored) {

            }
        } else {
            if (AdManager.getInstance().showExitInterstitial(this)) {
                xSocksApplication.getAnalytics().logEvent("show_exit_interstitial", null);
            }
        }
        super.onBackPressed();
    }

    /**
     * Runs once a second on connectTimerHandler. At zero it records a failed attempt; otherwise it
     * decrements, reports the tick and schedules itself again. From 10, the ticks report 9 down to
     * 0 and the failure branch runs on the eleventh run, about 11 s after the start.
     */
    protected Runnable connectCountdownTask = new Runnable() {
        @Override
        public void run() {
            LogHelper.logLong("time i" + connectCountdown);
            if (connectCountdown == 0) {
                // Countdown expired: treat the attempt as failed
                app.incrConnectFailTimes();
                app.incrConnectTestFailTimes();
                vpnConnectFailed = true;
                // Stops the service and cancels any pending verification; this branch does not
                // repost, so the countdown chain ends here.
                stopVpnService();

                if (vpnCheckRequest != null) {
                    vpnCheckRequest.cancel();
                }

                try {
                    Map<String, String> attributes = new HashMap<>();
                    attributes.put("time", String.valueOf(totalCountdown));
                    String serverId = app.getSelectedServer().getId() + "-" + app.getSelectedServer().getVpnTitle();
                } catch (Exception ignored) {
                }
                logFailTimes();
            } else {
                connectCountdown--;
                onCountdownTick(connectCountdown);
                connectTimerHandler.postDelayed(connectCountdownTask, 1000);
            }
        }
    };

    /**
     * Copies headline, body and call-to-action into the ad view and hides the media view. Each
     * optional asset that is null (icon, price, store, rating, advertiser) is set INVISIBLE, which
     * keeps its layout space. setNativeAd is called last, after all asset views are filled.
     */
    private void populateNativeAd(UnifiedNativeAd nativeAd, UnifiedNativeAdView adView) {
        ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        NativeAd.Image icon = nativeAd.getIcon();
        if (adView.getMediaView() != null) {
            adView.getMediaView().setVisibility(View.GONE);
        }
        if (icon == null) {
            adView.getIconView().setVisibility(View.INVISIBLE);
        } else {
            ((ImageView) adView.getIconView()).setImageDrawable(icon.getDrawable());
            adView.getIconView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getPrice() == null) {
            adView.getPriceView().setVisibility(View.INVISIBLE);
        } else {
            adView.getPriceView().setVisibility(View.VISIBLE);
            ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
        }
        if (nativeAd.getStore() == null) {
            adView.getStoreView().setVisibility(View.INVISIBLE);
        } else {
            adView.getStoreView().setVisibility(View.VISIBLE);
            ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
        }
        if (nativeAd.getStarRating() == null) {
            adView.getStarRatingView().setVisibility(View.INVISIBLE);
        } else {
            ((RatingBar) adView.getStarRatingView())
                    .setRating(nativeAd.getStarRating().floatValue());
            adView.getStarRatingView().setVisibility(View.VISIBLE);
        }
        if (nativeAd.getAdvertiser() == null) {
            adView.getAdvertiserView().setVisibility(View.INVISIBLE);
        } else {
            ((TextView) adView.getAdvertiserView()).setText(nativeAd.getAdvertiser());
            adView.getAdvertiserView().setVisibility(View.VISIBLE);
        }
        adView.setNativeAd(nativeAd);
    }

    /**
     * Dispatches by view id. Only the branches that set category report an ad event after the
     * switch; the others just act.
     */
    @Override
    public void onClick(View v) {
        String eventAction = null;
        String eventLabel = null;
        String category = null;
        switch (v.getId()) {
            case R.id.action_gift:
                AdManager.getInstance().showInterstitialThenReload(app);
                break;
            case R.id.vipVideoPlay:
            case R.id.freeVipVideoRe:
                AppUtils.showAdOptional(this, false);
                category = AdEventReporter.admobName;
                eventAction = AdEventReporter.videoHomeName;
                eventLabel = AdEventReporter.playPreName;
                break;
            case R.id.freevipRL:
                onFreeVipClick();
                break;
            case R.id.selectServerRL:
                openServerList();
                break;
            case R.id.referralRL:
                startActivity(new Intent(this, ReferralActivity.class));
                break;
            case R.id.speedupRL:
                // Needs currentUser to be set; the URL is the user's help URL followed by "?" and
                // the phone info string.
                AppUtils.openUrl(this, currentUser.getHellpUrl() + "?" + xSocksApplication.phoneInfo);
                category = AdEventReporter.baseEventName;
                eventAction = AdEventReporter.baseAdName;
                eventLabel = AdEventReporter.speedUpHelpName;
                break;
            case R.id.vipRL:
                // Shares request code 11 with openServerList, so an OK result from the VIP screen
                // also reconnects in onActivityResult.
                startActivityForResult(new Intent(this, VIPSubActivity.class), 11);
                break;
            case R.id.shareRL:
                Resources resources = getResources();
                String body = resources.getString(R.string.settings_share_content)
                        + "\nhttps://play.google.com/store/apps/details?id="
                        + getPackageName();
                AppUtils.shareText(this, resources.getString(R.string.settings_share), body);
                break;
            case R.id.rateRL:
                AppUtils.rateApp(DBaseHomeActivity.this);
                break;
            case R.id.restoreVipRL:
                showRestoreDialog();
                break;
            case R.id.joinus:
                AppUtils.openJoinUs(this);
                break;
            default:
                break;
        }

        if (category != null) {
            AdEventReporter.reportAdEvent(category, eventAction, eventLabel);
        }
    }

    /**
     * Sets up the screen in a fixed order. The layout is inflated first and the Handlers are
     * created before bindViews and setupServerList use the views. The service bind is started and
     * the local receivers are registered. Then the user and server are shown and the initializer
     * service is started. Ads, the server-list freshness check and the rewarded-click dialog run
     * later on posted delays.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View rootLayout = getLayoutInflater().inflate(getLayoutId(), null);
        setContentView(rootLayout);
        rootView = rootLayout;
        Intent startIntent = getIntent();
        if (startIntent != null) {
            rewardedClick = startIntent.getBooleanExtra("RewaredClick", false);
        }
        finishOnResume = false;
        workHandler = new Handler();
        String admobAppId =
                xSocksApplication.getRemoteConfig().getString("admob_ad_appid");
        // Mobile Ads is initialised only when remote config provides a non-empty app id.
        if (!TextUtils.isEmpty(admobAppId)) {
            com.google.android.gms.ads.MobileAds.initialize(this, admobAppId);
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.inflateMenu(R.menu.profile_main);
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                LogHelper.logLong("onMenuItemClick");
                // Refresh reloads with an interstitial, no ping on failure and a loading dialog;
                // testServer starts a ping test only when idle.
                if (item.getItemId() == R.id.refresh) {
                    loadServerList(true, false, true);
                } else if (item.getItemId() == R.id.testServer) {
                    startPingTest();
                }

                return false;
            }
        });
        toolbar.setTitle(R.string.app_name);
        try {
            getWindow().setBackgroundDrawableResource(R.color.colorPrimaryDark);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both Handlers are bound to the main thread here; onStateChanged posts onto uiHandler and
        // the countdown runs on connectTimerHandler.
        uiHandler = new Handler();
        connectTimerHandler = new Handler();
        bindViews();
        setupServerList();
        // Binding is asynchronous: vpnService stays null until onServiceConnected, and connectVpn
        // shows a not-ready message in the meantime.
        bindVpnServiceOnStart();
        registerLocalReceiver(new InitializeServiceReceiver(), new IntentFilter(InitializeService.ACTION_INITIALIZE));
        registerLocalReceiver(new InitAssetsServiceReceiver(), new IntentFilter(InitializeService.ACTION_INIT_ASSETS));
        registerLocalReceiver(new RewardedClickReceiver(), new IntentFilter("ACTION_REWARDED_VIDEO_PUSH_CLICK"));
        refreshCurrentUser();
        startService(new Intent(DBaseHomeActivity.this, InitializeService.class));
        LogHelper.logLong("BaseHomeActivity onCreate");
        delayedHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showStartupAd();
            }
        }, 800);
        xSocksApplication.fetchRemoteConfig();
        registerFinishReceiver();
        com.yanzhenjie.permission.AndPermission.with(this)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(new com.yanzhenjie.permission.Action() {
                    @Override
                    public void onAction(List<String> permissions) {
                        LogHelper.logLong("onGranted onGranted success");
                    }
                }).onDenied(new com.yanzhenjie.permission.Action() {
            @Override
            public void onAction(List<String> permissions) {
            }
        }).start();
        registerLocalReceiver(new VipTimesReceiver(),
                new IntentFilter() {{
                    addAction("ACTION_FREE_VIP_TIMES_UPDATE");
                }});

        registerLocalReceiver(new RewardedVideoReceiver(),
                new IntentFilter() {
                    {
                        addAction("ACTION_REWARDED_VIDEO_LOADED");
                        addAction("ACTION_REWARDED_VIDEO_CLOSED");
                    }
                });
        // Runs 150 ms after creation and only when no connection is active or in progress.
        delayedHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!isConnected && !isConnecting) {
                    // A missing timestamp defaults to 0, so a first launch always reloads. A list
                    // loaded 40 minutes ago (2,400,000 ms) is past the 1,800,000 ms limit and also
                    // reloads; a fresher list only starts a ping if one has not finished.
                    long lastLoadServerTime = DataCache.getLong2("LAST_LOAD_LIST_TIME", 0L);
                    // Reload the server list when the cached one is older than 30 minutes
                    if ((System.currentTimeMillis() - lastLoadServerTime) > 1000 * 60 * 30) {
                        loadServerList(false, true, !rewardedClick);
                    } else {
                        if (!PingService.getInstance().isPingEnd()) {
                            startPingTest();
                        }
                    }
                }
            }
        }, 150);

        // Starts at 1; the ping-start receiver below sets it to 0.
        pingStatus = new AtomicInteger();
        pingStatus.set(1);
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                pingStatus.set(0);
            }
        }, new IntentFilter("ACTION_TEST_PING_START"));
        registerLocalReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        }, new IntentFilter("ACTION_TEST_PING_ITEM"));


        // Comes from the launch extra read at the top of onCreate; opens the rewarded-ad offer
        // once setup is done.
        if (rewardedClick) {
            onRewardedVideoClick();
        }
    }

    /**
     * Opens the rewarded-ad dialog and reports it under the push source; used by both the launch
     * extra and the push-click broadcast.
     */
    private void onRewardedVideoClick() {
        AppUtils.showAdDialog(DBaseHomeActivity.this);
        AdEventReporter.reportAdEvent(AdEventReporter.admobName, AdEventReporter.videoPushAltName, AdEventReporter.playPreName);
    }

    private class RewardedClickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            onRewardedVideoClick();
        }
    }

    /**
     * The initializer's asset step finished, so any progress dialog is dismissed.
     */
    private class InitAssetsServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("InitAssetsServiceReceiver");
            dismissProgressDialog();
        }
    }

    private class VipTimesReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action; the check runs the update on the UI thread.
            if (intent.getAction().equals("ACTION_FREE_VIP_TIMES_UPDATE")) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateVipTimesText();
                    }
                });
            }
        }
    }

    private class RewardedVideoReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogHelper.logLong("REAd action:" + intent.getAction());
            try {
                // Both loaded and closed events refresh the play button, since either can change
                // whether a rewarded video is ready.
                if (intent.getAction().equals("ACTION_REWARDED_VIDEO_LOADED") || intent.getAction().equals("ACTION_REWARDED_VIDEO_CLOSED")) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            updateVipVideoButton();
                        }
                    });

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Fires after initialization and after each successful list load; redraws the current server
     * and the VIP text.
     */
    private class InitializeServiceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            System.out.println("InitializeServiceReceiver");
            showCurrentServer();
            updateVipInfo();
        }
    }

    // the receivers this screen registers; onDestroy unregisters them
    private void registerLocalReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // Duplicates are not filtered out, so registering the same receiver twice adds it to the
        // list twice.
        localReceivers.add(receiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);
    }

    /**
     * Unbinds from the VPN service, then unregisters every receiver kept in localReceivers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        unbindVpnService();
        for (BroadcastReceiver receiver : localReceivers) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogHelper.logLong("DB onPause");
        // The foreground state is sampled 500 ms after pausing; refreshAdsOnResume reads it on the
        // next resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isAppInForeground = AppUtils.isAppInForeground();
                LogHelper.logLong("isAppInForeground:" + isAppInForeground);
            }
        }, 500);
    }

    /**
     * Claims referral rewards and applies any pending VIP server now that free times exist. It
     * then either finishes, when finishOnResume is set, or refreshes VIP text and schedules the ad
     * refresh 300 ms later.
     */
    @Override
    protected void onResume() {
        LogHelper.logLong("DB onResume " + AppUtils.isAppInForeground());
        super.onResume();
        ReferralHelper referralHelper = new ReferralHelper();
        referralHelper.claimInviteRewards();
        // Applies only when a VIP server was blocked earlier and free connect times have since
        // become positive; the server is selected but not connected.
        if (pendingServerIndex >= 0 && app.getFreeVipConnectTimes() > 0) {
            ServerModel pendingServer = serverAdapter.getServer(pendingServerIndex);
            xSocksApplication.getInstance().setSelectedServer(pendingServer);
            serverAdapter.setSelectedServer(pendingServer);
            serverAdapter.notifyDataSetChanged();
            pendingServerIndex = -1;
        }

        if (finishOnResume) {
            finish();
            return;
        }
        try {
            updateVipInfo();
            updateVipTimesText();
        } catch (Exception ignored) {
            ignored.printStackTrace();

        }
        delayedHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshAdsOnResume();
            }
        }, 300);
        notifyAdsActivityReady();
        loadNativeAds();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogHelper.logLong("DB onStart");
    }

    /**
     * Called from the binder thread through connectionCallback, so all work is posted to the main
     * thread. A report equal to the current state is ignored, and stateIndex must be a valid State
     * ordinal.
     */
    public void onStateChanged(final int stateIndex, String hostName) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (connectionState.ordinal() == stateIndex) {
                    return;
                }
                connectionState = Constants.State.values()[stateIndex];
                onConnectionStateChanged(connectionState);
                switch (connectionState) {
                    // Returns early, so the isConnecting reset at the bottom does not undo this
                    // state.
                    case CONNECTING:
                        isConnecting = true;
                        app.setSecondaryReady(isConnecting);

                        PingService.getInstance().stopPing();
                        return;
                    case CONNECTED:
                        PingService.getInstance().stopPing();
                        // Runs verification or success handling before isConnected is set;
                        // execution then reaches the bottom, which clears isConnecting.
                        handleConnectedState();
                        isConnected = true;
                        app.setReady(true);
                        break;
                    case STOPPED:
                        isConnecting = false;
                        app.setSecondaryReady(isConnecting);

                        LogHelper.logLong("stopRunner IPC:" + DataCache.getBoolean2("IPC_FAIL", false));

                        // With IPC_FAIL set and 5 s left, the countdown drops to 4 and connectVpn
                        // runs again. ipcRetry keeps that 4 instead of the base time. With 3 s or
                        // less, the attempt is reported as failed and the timer is stopped.
                        boolean ipcFail = DataCache.getBoolean2("IPC_FAIL", false);

                        // Retry after an IPC failure while enough countdown remains
                        if (ipcFail && connectCountdown > 3) {
                            connectCountdown--;
                            ipcRetry = true;
                            LogHelper.logLong("IPCFAIL retry connectvpn,mConnectReciprocalTime:" + connectCountdown);
                            connectVpn();
                            return;
                        } else {
                            isConnected = false;
                            app.setReady(false);
                            handleConnectFailure();
                            connectTimerHandler.removeCallbacks(connectCountdownTask);
                        }
                        return;
                    default:
                        break;
                }

                isConnecting = false;
                app.setSecondaryReady(isConnecting);
            }
        });

    }


    protected abstract void onServerChanged(ServerModel currentServer);

    public void onConnectionStateChanged(Constants.State connectionState) {

    }

    /**
     * Called once after binding. When the reported state is not available, it redraws the
     * connected/loading UI and the current server.
     */
    public void onStateUnavailable(Constants.State state, int stateIndex) {
        if (!Constants.State.isAvailable(stateIndex)) {
            resetConnectingUi();
            showCurrentServer();
        }
    }

    protected abstract void showDisconnectedUi(boolean connectFailed);

    /**
     * refreshAd shows an interstitial first; showLoading opens the loading dialog. On success,
     * ACTION_INITIALIZE is broadcast, the adapter gets the new list and a ping test always starts.
     * On failure, startPing decides whether a ping test starts.
     */
    protected void loadServerList(final boolean refreshAd, final boolean startPing, boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
        if (refreshAd) {
            AdManager.getInstance().showInterstitialThenReload(xSocksApplication.getInstance());
        }
        ServerLoader.loadServerList(this, new ServerLoader.LoadListener() {
            @Override
            public void onLoaded() {
                LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent(InitializeService.ACTION_INITIALIZE));
                try {
                    System.out.println("LoadServerRespone tabapp 1");
                    System.out.println("LoadServerRespone tabapp 2");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hideLoadingDialog();

                            try {
                                // Exceptions while updating the adapter or showing the snackbar
                                // are dropped, so the ping test below still starts.
                                serverAdapter.setServers(xSocksApplication.getInstance().getVpnServerList());
                                serverAdapter.rebuildItems();
                                serverAdapter.notifyDataSetChanged();
                                System.out.println("LoadServerRespone tabapp 3");
                                Snackbar.make(rootView, R.string.serverlist_loadsuccess,
                                        Snackbar.LENGTH_LONG).show();
                            } catch (Exception e) {

                            }

                            startPingTest();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideLoadingDialog();
                        if (startPing) {
                            startPingTest();
                        }
                    }
                });
            }
        });
    }

    /**
     * Wires each optional row only when the subclass layout contains it. The video views sit in a
     * try block because a missing one makes setOnClickListener throw, and that exception is only
     * printed. initViews runs last, after all shared views are found.
     */
    protected void bindViews() {
        vipTimeText = (TextView) findViewById(R.id.vipTV);
        rateRow = findViewById(R.id.rateRL);
        if (rateRow != null) {
            rateRow.setOnClickListener(this);
        }
        vipRow = findViewById(R.id.vipRL);
        if (vipRow != null) {
            vipRow.setOnClickListener(this);
        }
        shareRow = findViewById(R.id.shareRL);
        if (shareRow != null) {
            shareRow.setOnClickListener(this);
        }
        restoreVipRow = findViewById(R.id.restoreVipRL);
        if (restoreVipRow != null) {
            restoreVipRow.setOnClickListener(this);
        }
        joinUsRow = findViewById(R.id.joinus);
        if (joinUsRow != null) {
            joinUsRow.setOnClickListener(this);
        }
        speedupRow = findViewById(R.id.speedupRL);
        if (speedupRow != null) {
            speedupRow.setOnClickListener(this);
        }
        referralRow = findViewById(R.id.referralRL);
        if (referralRow != null) {
            referralRow.setOnClickListener(this);
        }
        RelativeLayout referralFlashRl = (RelativeLayout) findViewById(R.id.referralFlashRl);
        if (referralFlashRl != null) {
            BlinkAnimator.getInstance().startBlink(referralFlashRl, 1000);
        }
        nativeAdContainer = (LinearLayout) findViewById(R.id.otherNativeView);
        try {
            vipVideoText = findViewById(R.id.vipVideoTV);
            freeVipVideoRow = findViewById(R.id.freeVipVideoRe);
            vipVideoPlayButton = findViewById(R.id.vipVideoPlay);
            freeVipVideoRow.setOnClickListener(this);
            vipVideoPlayButton.setOnClickListener(this);
            updateVipVideoButton();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            View freevipRL = findViewById(R.id.freevipRL);
            if (freevipRL != null) {
                freevipRL.setOnClickListener(this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        initViews();
    }

    /**
     * Reads VIP status from the application's user info, not from the restore callback's argument,
     * then refreshes the VIP text.
     */
    protected void showRestoreResult() {
        String message = ((xSocksApplication) this.app).getUserInfo().isIsVip() ? "VIP resotre success" : "VIP is expire";
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Restore Result");
        builder.setMessage(message);
        builder.setPositiveButton("确定", null);
        builder.show();
        try {
            updateVipInfo();
        } catch (Exception ignored) {

        }

    }

    /**
     * Does nothing if no loading dialog was shown, the activity is finishing, or the dialog is
     * already closed.
     */
    public void hideLoadingDialog() {
        if (loadingDialog != null && !isFinishing() && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Each call creates and shows a new dialog and keeps only that one in loadingDialog for
     * hideLoadingDialog.
     */
    protected void showLoading() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.server_list_loading);
        builder.setView(new ProgressBar(this));
        loadingDialog = builder.create();
        loadingDialog.show();
    }

    public void onLoadingHidden() {

    }


    /**
     * Acts only while the loading dialog is visible: swaps the progress bar and title for the
     * image and message, skipping any view that is null.
     */
    protected void updateLoadingViews() {
        if (loadingDialog != null && !isFinishing() && loadingDialog.isShowing()) {
            if (loadingProgress != null) {
                loadingProgress.setVisibility(View.GONE);
            }
            if (loadingTitle != null) {
                loadingTitle.setVisibility(View.GONE);
            }
            if (loadingImage != null) {
                loadingImage.setVisibility(View.VISIBLE);
            }

            if (loadingMessage != null) {
                loadingMessage.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Shows the free VIP connect count; a missing text view makes this throw, and the exception is
     * printed.
     */
    protected void updateVipTimesText() {
        try {
            int times = app.getFreeVipConnectTimes();
            vipVideoText.setText(getString(R.string.vip_free_times, times));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Request code 11: an OK result dismisses dialogs, connects and redraws the current server.
     */
    protected void openServerList() {
        Intent intent = new Intent(this, VPNServerList.class);
        startActivityForResult(intent, 11);
    }

    protected void showCurrentServer() {
        ServerModel currentServer = getCurrentServer();
        if (currentServer != null) {
            onServerChanged(currentServer);
        }
    }

    /**
     * Returns the selected server when the service reports connected. Any exception, including an
     * unbound service, falls through to app.chooseServer, so null is returned only when that also
     * returns null.
     */
    protected ServerModel getCurrentServer() {
        ServerModel connectedServer = app.getSelectedServer();
        if (connectedServer != null) {
            try {
                if (Constants.State.isConnected(vpnService.getState())) {
                    return connectedServer;
                }
            } catch (Exception ignored) {
            }
        }
        ServerModel selectedServer = app.chooseServer();
        if (selectedServer != null) {
            return selectedServer;
        }
        return null;

    }

    /**
     * Called at the start of an attempt from onActivityResult. It shows the connecting UI and,
     * when free VIP times are below the user's ad threshold and an interstitial is loaded, shows
     * it 500 ms later. Example: 2 times against a threshold of 3 shows the ad; 3 against 3 does
     * not. currentUser must be set.
     */
    protected void showConnectedAds() {
        showConnectingUi(connectCountdown);
        if (app.getFreeVipConnectTimes() < currentUser.getAdVIPControl()) {
            if (AdManager.getInstance().hasLoadedInterstitial(xSocksApplication.getInstance())) {
                delayedHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (AdManager.getInstance().showInterstitialThenReload(xSocksApplication.getInstance())) {
                            AdEventReporter.reportAdEvent(AdEventReporter.admobName, AdEventReporter.connectedName, AdEventReporter.implName);
                        }
                    }
                }, 500);
            }
        }
        try {
            onLoadingHidden();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from either subclass UI update are dropped.
     */
    protected void resetConnectingUi() {
        try {
            showConnectedUi();
            updateLoadingViews();
        } catch (Exception ignored) {

        }
    }

    /**
     * Passes the JSON config to the bound service; callers reach this only after connectVpn found
     * vpnService bound.
     */
    public void startVpnService() {
        try {
            vpnService.start(VpnConfigBuilder.buildConfigJson());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes currentUser; the days-left text is written only for a VIP user, so for a non-VIP
     * user the text view keeps its previous content.
     */
    @Override
    protected void updateVipInfo() {
        currentUser = app.getUserInfo();
        if (currentUser != null && currentUser.isIsVip()) {
            String vipInfo = String.valueOf(currentUser.getTimeLeft()) + " " + getString(R.string.vip_days_remain);
            if (vipTimeText != null) {
                vipTimeText.setText(vipInfo);
            }

        }
    }

    /**
     * Does nothing when unbound; a RemoteException from stop is dropped.
     */
    public void stopVpnService() {
        LogHelper.logLong("serviceStop");
        if (vpnService != null) {
            try {
                vpnService.stop();
            } catch (RemoteException e) {

            }
        }
    }


    protected abstract void initViews();

    /**
     * Connects when the service state counts as available; otherwise asks before disconnecting.
     * Does nothing when unbound or when the state call fails.
     */
    protected void reconnectOrWarn() {
        if (vpnService != null) {
            try {
                if (Constants.State.isAvailable(vpnService.getState())) {
                    connectVpn();
                } else {
                    showDisconnectWarning();
                }
            } catch (RemoteException e) {

            }
        }
    }

    protected abstract void showConnectedUi();

    /**
     * The progress dialog is shown before the asynchronous restore begins. Success dismisses it
     * and shows the result unless the activity is finishing; an error only dismisses it.
     */
    protected void showRestoreDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View container = inflater.inflate(R.layout.restore_loading, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Restore VIP");
        builder.setView(container);
        builder.setNegativeButton("取消", null);
        final AlertDialog dialog = builder.show();
        new PurchaseVerifier().restorePurchases(new PurchaseVerifier.ResultCallback() {
            @Override
            public void onSuccess(boolean isVip) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.dismiss();
                            if (!isFinishing()) {
                                showRestoreResult();
                            }
                        } catch (Exception ignored) {
                        }
                    }
                });
            }

            @Override
            public void onError(int responseCode) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            dialog.dismiss();
                        } catch (Exception ignored) {
                        }
                    }
                });

            }
        });
    }

    protected abstract void onFreeVipClick();


    /**
     * Confirming stops the service, tries a disconnect interstitial, and then clears the ad state
     * in AdManager whether or not it showed.
     */
    private void showDisconnectWarning() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.discinnect_warning_dialog_message);
        builder.setNegativeButton(R.string.dialog_cancel, null);
        builder.setPositiveButton(R.string.discinnect_warning_dialog_disconnect, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                stopVpnService();
                if (AdManager.getInstance().showInterstitial(DBaseHomeActivity.this, false, false)) {
                    AdEventReporter.reportAdEvent(AdEventReporter.admobName, AdEventReporter.disconnectName, AdEventReporter.implName);
                }
                AdManager.getInstance().clearAd();
            }
        });
        builder.show();
    }

    /**
     * Reloads the user and redraws the current server; onCreate calls this before currentUser is
     * needed for clicks.
     */
    protected void refreshCurrentUser() {
        currentUser = app.getUserInfo();
        showCurrentServer();
    }

    private class FinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Finishes for every exit broadcast except one whose "from" extra is "homevpn"; the
            // broadcast must carry that extra.
            if (!intent.getStringExtra("from").equals("homevpn")) {
                finish();
            }

        }
    }

    private void registerFinishReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("free.unblock.vpnpro.exitactivity");
        FinishReceiver finishReceiver = new FinishReceiver();
        registerLocalReceiver(finishReceiver, intentFilter);
    }

    /**
     * Binds only when not already bound; BIND_AUTO_CREATE creates the service if it is not
     * running, and the result arrives later in vpnServiceConnection.
     */
    private void bindVpnService() {
        if (vpnService == null) {
            LogHelper.logLong("attachService start");
            Intent intent = new Intent(this, xSocksVpnService.class);
            intent.setAction("io.github.xSocks.SERVICE_FlashVPN");
            boolean isBound = bindService(intent, vpnServiceConnection, Context.BIND_AUTO_CREATE);
            LogHelper.logLong("attachService end:" + isBound);
        }
        LogHelper.logLong("attachService end");
    }

    /**
     * Called by the service on a binder thread; onStateChanged moves the work to the main thread.
     */
    IxSocksServiceCallback.Stub connectionCallback = new IxSocksServiceCallback.Stub() {
        @Override
        public void onStatus(int state, String profileName) {
            LogHelper.logLong("state:" + state);
            onStateChanged(state, profileName);
        }
    };

    private ServiceConnection vpnServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            LogHelper.logLong("attachService onServiceConnected");
            // Registers the callback before reading the state, so state changes from then on are
            // delivered.
            vpnService = IxSocksService.Stub.asInterface(service);
            try {
                vpnService.registerCallback(connectionCallback);
                int state = vpnService.getState();
                // Seeds connectionState so that the duplicate check in onStateChanged has a value
                // to compare against.
                connectionState = Constants.State.values()[vpnService.getState()];
                if (Constants.State.isConnected(state)) {
                    isConnected = true;
                    app.setReady(true);
                    // onHomeCreated is moved to the UI thread, since onServiceConnected gives no
                    // thread guarantee here.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            AdManager.getInstance().onHomeCreated(DBaseHomeActivity.this, isConnected, !isAppInForeground);
                        }
                    });
                } else {
                    isConnected = false;
                    app.setReady(false);
                }
                if (Constants.State.isConnecting(state)) {
                    isConnecting = true;
                    app.setSecondaryReady(true);
                } else {
                    isConnecting = false;
                    app.setSecondaryReady(false);
                }
                // Lets the screen redraw when the initial state is not an available one.
                onStateUnavailable(connectionState, state);
                LogHelper.logLong("ServiceConnection");
            } catch (RemoteException ignored) {
                LogHelper.logLong("ServiceConnection fail");
                ignored.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            try {
                // Clears the proxy after trying to unregister the callback, so isVpnBound turns
                // false and a later bindVpnService binds again.
                if (vpnService != null) vpnService.unregisterCallback(connectionCallback);
            } catch (RemoteException ignored) {
            }
            vpnService = null;
        }
    };


    /**
     * Unregisters the callback while the proxy exists, then always calls unbindService with the
     * same connection object.
     */
    private void unbindVpnService() {
        LogHelper.logLong("attachService deattachService");
        if (vpnService != null) {
            try {
                vpnService.unregisterCallback(connectionCallback);
            } catch (RemoteException ignored) {
            }
            vpnService = null;
        }
        unbindService(vpnServiceConnection);
    }

    /**
     * Subclasses can override when the service gets bound; by default it binds straight away from
     * onCreate.
     */
    protected void bindVpnServiceOnStart() {
        bindVpnService();
    }

    /**
     * VpnService.prepare returns an intent when the user still has to consent and null when
     * consent is already granted. In the null case onActivityResult is called directly with
     * RESULT_OK, so both paths continue in the same place.
     */
    public void startVpn() {
        int requestCode = vpnRequestCode;
        Intent intent;
        intent = VpnService.prepare(this);
        if (intent != null) {
            startActivityForResult(intent, requestCode);
        } else {
            onActivityResult(requestCode, RESULT_OK, null);
        }
    }

    /**
     * Code 11 (server list or VIP screen) dismisses dialogs, connects and shows the server. The
     * VPN consent code starts the attempt: it sets the countdown, shows the connecting UI and ads,
     * starts the service and starts the once-a-second timer.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 11) {
            if (resultCode == RESULT_OK) {
                try {
                    if (connectDialog != null) {
                        connectDialog.dismiss();
                    }
                    if (serverSelectDialog != null) {
                        serverSelectDialog.dismiss();
                    }
                } catch (Exception ignored) {
                }
                connectVpn();
                showCurrentServer();
            }
        } else if (requestCode == vpnRequestCode) {
            if (resultCode == RESULT_OK) {
                if (!ipcRetry) {
                    // A fresh attempt takes the base time from the application; an IPC retry keeps
                    // the already decremented value.
                    connectCountdown = app.computeConnectBaseTime();
                }
                ipcRetry = false;
                totalCountdown = connectCountdown;
                showConnectedAds();
                startVpnService();
                // Removing first ensures that only one countdown chain runs; two chains would
                // count down twice per second.
                connectTimerHandler.removeCallbacks(connectCountdownTask);
                connectTimerHandler.postDelayed(connectCountdownTask, 1000);
            } else {
                Log.e("TAG", "Failed to start VpnService");
            }
        }
    }

    protected void connectVpn() {
        // Allowed when the chosen server is not VIP, the user is VIP, or free VIP connects remain;
        // otherwise a rewarded-ad offer is shown and reported.
        if (!((xSocksApplication) this.app).chooseServer().isIsVip() || ((xSocksApplication) this.app).getUserInfo().isIsVip() || ((xSocksApplication) this.app).getFreeVipConnectTimes() > 0) {
            LogHelper.logLong("connectVpn start");
            vpnConnectFailed = false;
            // Bumped before starting so that verification replies still pending from the previous
            // attempt no longer match.
            connectId++;
            try {
                // A service that is still connecting is stopped before a new start is requested.
                if (isVpnBound() && Constants.State.isConnecting(this.vpnService.getState())) {
                    stopVpnService();
                }
                if (isVpnBound()) {
                    LogHelper.logLong("vpn server is ready");
                    startVpn();
                } else {
                    LogHelper.logLong("vpn server not ready");
                    Snackbar.make(rootView, getString(R.string.vpn_noready),
                            Snackbar.LENGTH_LONG).show();
                }

            } catch (Exception ignored) {
                Snackbar.make(rootView, getString(R.string.vpn_service_connect_fail),
                        Snackbar.LENGTH_LONG).show();
                ignored.printStackTrace();
            }
        } else {

            AppUtils.showAdDialog(this);
            AdEventReporter.reportAdEvent(AdEventReporter.admobName, AdEventReporter.videoConnectVipName, AdEventReporter.playPreName);
        }
    }

    /**
     * Verifies traffic when the application asks for connectivity tests, otherwise reports success
     * directly; exceptions from either path are dropped.
     */
    protected void handleConnectedState() {
        try {
            if (app.isTestConnectivity()) {
                verifyVpnConnection();
            } else {
                onConnectSuccess();
            }
        } catch (Exception ignored) {

        }
    }

    /**
     * Probes a set of URLs through the local proxy to confirm traffic flows. The list starts with
     * six fixed entries, three addresses each listed twice. Then comes either the configured check
     * URL or, when none is configured, each of the server's check URLs. Each added URL gets t (a
     * random value), u (the user) and host (the server host) query parameters. A server with no
     * check URLs counts as connected without probing.
     */
    protected void verifyVpnConnection() {
        List<String> urls = new ArrayList<>();
        urls.add("https://www.google.com/");
        urls.add("https://www.bing.com/");
        urls.add("https://www.facebook.com/");
        urls.add("https://www.google.com/");
        urls.add("https://www.bing.com/");
        urls.add("https://www.facebook.com/");

        ServerModel server = app.getSelectedServer();

        String testVpnPacketUrl = DataCache.getString2("CONFIG_CHECK_VPN_CONNECT_URL", "");
        String identifier = app.getUserInfo().getUser();

        if (TextUtils.isEmpty(testVpnPacketUrl)) {
            String[] packetUrls = server.getCheckConnectSuccessUrl();
            if (packetUrls.length != 0) {
                for (int i = 0; i < packetUrls.length; i++) {
                    String url = packetUrls[i];
                    url = url + "?t=" + Math.random() + "&u=" + identifier + "&host=" + server.getServerHost();
                    urls.add(url);
                }
            } else {
                LogHelper.logLong("getCheckConnectSuccessUrl is null");
                onConnectSuccess();
                return;
            }
        } else {
            String url = testVpnPacketUrl;
            url = url + "?t=" + Math.random() + "&u=" + identifier + "&host=" + server.getServerHost();
            urls.add(url);
        }

        // The request receives the URLs keyed by their index, 0 to n-1.
        Map<Integer, String> data = new HashMap<>();
        for (int i = 0; i < urls.size(); i++) {
            data.put(i, urls.get(i));
            LogHelper.logLong("urls.get(i):" + urls.get(i));
        }
        // Cancelling first means that at most one verification request is outstanding.
        if (vpnCheckRequest != null) {
            System.out.println("mStringRequestVPNConnectedCheck cancel");
            vpnCheckRequest.cancel();
        }

        ServerModel currServer = app.getSelectedServer();

        // Responses and errors carry the connect id so stale attempts are ignored
        vpnCheckRequest = new ConnectCheckRequest(this,
                connectId,
                app.getLocalProxyPort(),
                currServer.isAppInnerVPNSwitch(),
                0, urls, "", new Response.Listener<byte[]>() {
            @Override
            public void onResponse(final byte[] flag) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.logLong("Utils.byteArrayToInt(flag) connectId no same:" + AppUtils.bytesToInt(flag));
                        // The reply body carries the connect id as bytes. A reply from an older
                        // attempt, such as id 4 while connectId is 5, is ignored.
                        if (AppUtils.bytesToInt(flag) != connectId) {
                            LogHelper.logLong("onResponse success connectId no same");
                            return;
                        }
                        onConnectSuccess();
                        try {
                            String serverId = app.getSelectedServer().getId() + "-"
                                    + app.getSelectedServer().getVpnTitle();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, new Response.ErrorListener()

        {
            @Override
            public void onErrorResponse(final VolleyError volleyError) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Errors are matched to the attempt in the same way, through the flag
                        // carried on the error.
                        if (connectId != volleyError.getFlag()) {
                            LogHelper.logLong("connectId no same");
                            return;
                        }
                        // At zero the countdown task has already recorded this attempt as failed,
                        // so the error is not counted again.
                        if (connectCountdown <= 0) {
                            LogHelper.logLong("mConnectReciprocalTime end");
                            return;
                        }
                        LogHelper.logLong("urls response error :" + volleyError.getMessage());
                        connectTimerHandler.removeCallbacks(connectCountdownTask);
                        stopVpnService();
                        boolean ipcFail = DataCache.getBoolean2("IPC_FAIL", false);

                        // With IPC_FAIL set and more than 3 s left, no failure is recorded here;
                        // the STOPPED branch of onStateChanged applies the same test and retries.
                        if (ipcFail && connectCountdown > 3) {
                            return;
                        } else {
                            vpnConnectFailed = true;
                            app.incrConnectFailTimes();
                            app.incrConnectTestFailTimes();
                            Snackbar.make(rootView, getString(R.string.vpn_service_verfiy_fail),
                                    Snackbar.LENGTH_LONG).show();
                        }
                        try {
                            String serverId = app.getSelectedServer().getId() + "-"
                                    + app.getSelectedServer().getVpnTitle();
                        } catch (Exception ignored) {
                        }
                        logFailTimes();
                    }
                });
            }
        }

        );
    }

    /**
     * Pings servers only when idle: not connected, not connecting, and PingService not reporting a
     * VPN connection. Otherwise a snackbar explains why no test runs.
     */
    void startPingTest() {
        if (!isConnected && !isConnecting && !PingService.getInstance().isVpnConnected()) {
            PingService.getInstance().testPing();
        } else {
            Snackbar.make(rootView, getString(R.string.testServerNotStatus),
                    Snackbar.LENGTH_LONG).show();
        }
    }

    /**
     * Finishes a successful attempt: resets the UI, saves how long it took, stops the timer and
     * spends a free VIP connect for a VIP server. It also stores the host, updates the country tag
     * and opens AdActivity. Example: total 10 with 6 left saves 4 seconds.
     */
    protected void onConnectSuccess() {
        resetConnectingUi();
        int duration = totalCountdown - connectCountdown;
        app.saveConnectedTime(duration);
        connectTimerHandler.removeCallbacks(connectCountdownTask);
        ServerModel connectedServer = app.getSelectedServer();
        try {
            LogHelper.logLong("updateBaseServerList connected update " + new Gson().toJson(connectedServer));
            if (connectedServer.isIsVip()) {
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("ACTION_FREE_VIP_TIMES_DECR"));
            }
            app.saveLastConnectServer(connectedServer.getServerHost());
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (connectedServer != null) {
            try {
                String comingCountry = connectedServer.getCountry();
                String leavingCountry = xSocksApplication.getInstance().getCustomTag();
                // A different country from the stored tag triggers the hook with true; any
                // exception here, such as a missing tag, skips both the hook and the tag update.
                if (!leavingCountry.equals(comingCountry)) {
                    onVpnConnectResult(true);
                }
                xSocksApplication.getInstance().setCustomTag(comingCountry);
            } catch (Exception ignored) {

            }
        }
        startActivity(new Intent(DBaseHomeActivity.this, AdActivity.class));
        app.getUserInfo();
    }

    /**
     * Gives the fbAdView container to AdManager's banner setup; exceptions, such as a missing
     * container, are printed.
     */
    protected void loadFacebookAd() {
        try {
            ViewGroup adContainer = (ViewGroup) findViewById(R.id.fbAdView);
            AdManager.getInstance().initBanner(adContainer);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the disconnected UI, telling it whether the attempt was marked failed, and closes any
     * loading dialog.
     */
    protected void handleConnectFailure() {
        showDisconnectedUi(vpnConnectFailed);
        hideLoadingDialog();
    }

}
