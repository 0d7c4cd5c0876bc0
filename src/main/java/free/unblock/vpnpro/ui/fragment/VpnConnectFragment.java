/*
 * Runs the VPN connect screen. It binds to the VPN service over AIDL, starts and stops the tunnel,
 * and runs a one-second countdown for each connection attempt. It can probe check URLs through the
 * tunnel, and on a confirmed connection it charges coins at most once per calendar day. Status
 * callbacks from the service are reposted to the UI handler, where a change to CONNECTED starts
 * verification and a change to STOPPED either retries or stops the countdown. Each attempt goes
 * from connectVpn to prepareVpn, then through onActivityResult to startVpn, and bumps connectId so
 * that late probe results from older attempts are dropped. Subclasses supply the layout and all
 * concrete UI updates through the abstract hooks.
 */
package free.unblock.vpnpro.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.net.VpnService;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.design.widget.Snackbar;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.myvolley.Response;
import com.android.myvolley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import free.unblock.vpnpro.InitializeService;
import free.unblock.vpnpro.R;
import free.unblock.vpnpro.ads.AdManager;
import free.unblock.vpnpro.aidl.IxSocksService;
import free.unblock.vpnpro.aidl.IxSocksServiceCallback;
import free.unblock.vpnpro.model.ServerModel;
import free.unblock.vpnpro.model.User;
import free.unblock.vpnpro.service.xSocksVpnService;
import free.unblock.vpnpro.ui.BaseHomeActivity;
import free.unblock.vpnpro.ui.VPNServerList;
import free.unblock.vpnpro.utils.AppUtils;
import free.unblock.vpnpro.utils.Constants;
import free.unblock.vpnpro.utils.DataCache;
import free.unblock.vpnpro.utils.LogHelper;
import free.unblock.vpnpro.utils.VpnConfigBuilder;
import free.unblock.vpnpro.xSocksApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Abstract base for a connect screen. onActivityCreated must run before any connect call, because
 * it creates the handlers, finds the views and binds the service that the rest of the class relies
 * on.
 */
public abstract class VpnConnectFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Application singleton, assigned in onCreateView. It supplies the user, the server choice,
     * coin balances and connect statistics.
     */
    protected xSocksApplication app2;

    /**
     * True from onActivityCreated until onDestroy; onResume does nothing while this is false.
     */
    protected boolean created = false;

    private Handler waitHandler = new Handler();

    /**
     * Request codes that tell apart the two results handled in onActivityResult: the server list
     * picker and the system VPN consent screen.
     */
    private int serverListRequestCode = 11, vpnRequestCode = 12;

    /**
     * connectCountdown holds the seconds left in the current attempt and is lowered by each timer
     * tick and by each IPC-failure retry. connectTotalTime keeps its starting value, so total
     * minus remaining gives the seconds used, for example 10 - 6 = 4.
     */
    private int connectCountdown = 10, connectTotalTime = 10;

    /**
     * Kept so that a successful server pick can dismiss the failure dialog before reconnecting.
     */
    private AlertDialog connectFailDialog;

    /**
     * The probe in flight for the current attempt. It is cancelled before a new one is built and
     * when the countdown expires.
     */
    private com.android.myvolley.toolbox.ConnectCheckRequest connectCheckRequest;

    /**
     * Created in onActivityCreated; handleVpnState posts every status update through it.
     */
    private Handler uiHandler;

    /**
     * Refreshed half a second after each onPause.
     */
    public boolean isAppInForeground = true;

    protected View rootView;

    protected LinearLayout otherNativeContainer;

    /**
     * Half-second slide-in used when the coins view appears after a confirmed connection.
     */
    private TranslateAnimation slideAnimation;

    protected BaseHomeActivity homeActivity;

    /**
     * timerHandler drives countdownRunnable; every stop path removes that runnable from it.
     */
    private Handler timerHandler, miscHandler;

    private ImageLoader imageLoader;

    private View rateView, vipView;

    /**
     * Time of the previous onResume, used to ignore resumes that follow each other closely.
     */
    AtomicLong lastResumeTime = new AtomicLong(0);

    private TextView vipTextView, coinsTipsView;

    /**
     * Set when an attempt ends by timeout or by a failed probe, and reset by connectVpn.
     * hideCoinsView passes it on to updateCoinsState.
     */
    private boolean timeExpired;

    /**
     * Incremented once per connectVpn call and handed to the probe, which echoes it back so that
     * only the newest attempt's result is acted on.
     */
    protected int connectId = 0;

    /**
     * Last state reported by the service. It is set first in onServiceConnected and compared by
     * ordinal in handleVpnState.
     */
    private Constants.State currentState;

    private boolean connected = false;

    /**
     * Marks that the next consent result belongs to an IPC-failure retry, so the shortened
     * countdown is kept instead of being reset.
     */
    private boolean retryingIpc = false;

    protected User user = null;

    private View coinsView;

    /**
     * Registered with the service when binding completes and unregistered on disconnect or unbind.
     * The status integer is an ordinal of Constants.State.
     */
    IxSocksServiceCallback.Stub stateCallback = new IxSocksServiceCallback.Stub() {
        @Override
        public void onStatus(int state, String error) {
            LogHelper.logLong("state:" + state);
            handleVpnState(state, error);
        }
    };

    /**
     * Only VIP users get their text updated; for other users the label keeps whatever it showed
     * before.
     */
    protected void updateVipTime() {
        user = app2.getUserInfo();
        if (user != null) {
            if (user.isIsVip()) {
                String strEnd = String.valueOf(user.getTimeLeft()) + " " + app2.getString(R.string.vip_days_remain);
                vipTextView.setText(strEnd);
            }
        }
    }

    /**
     * Uses the same server choice as getCurrentServer, so the display stays on the active server
     * while connected.
     */
    protected void loadSelectedServer() {

        // if we not connected we may need to switch to new selected server!
        ServerModel server = getCurrentServer();
        if (server != null) {
            showServerInfo(server);
        }
    }

    /**
     * While the service reports connected, this returns the server in use. Otherwise, including
     * when the service is unbound (getState then throws and the exception is swallowed), it falls
     * back to the application's chooseServer, which may give null.
     */
    protected ServerModel getCurrentServer() {
        // if we connected we must use old server settings!
        ServerModel oldServer = app2.getSelectedServer();
        if (oldServer != null) {
            try {
                int iState = vpnService.getState();
                if (Constants.State.isConnected(iState)) {
                    return oldServer;
                }
            } catch (Exception ignored) {
            }
        }

        // otherwise return new server details
        ServerModel server = app2.chooseServer();
        if (server != null) {
            return server;
        }
        return null;
    }

    /**
     * Needs rootView, homeActivity and app2 to be set, so it is only called from
     * onActivityCreated.
     */
    @SuppressLint("ResourceType")
    protected void initViews() {
        // Relative Y goes from -1.0 to 0.0, so the view slides down from one full own height above
        // its place.
        slideAnimation = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f, TranslateAnimation.RELATIVE_TO_SELF,
                -1.0f, TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        slideAnimation.setDuration(500);

        vipTextView = (TextView) rootView.findViewById(R.id.vipTV);
        rateView = rootView.findViewById(R.id.rateRL);
        rateView.setOnClickListener(this);
        vipView = rootView.findViewById(R.id.vipRL);
        vipView.setOnClickListener(this);

        coinsTipsView = (TextView) rootView.findViewById(R.id.free_get_coins_tips);
        coinsView = rootView.findViewById(R.id.coinsRL);
        coinsView.setOnClickListener(this);
        // The color resource is read as its string form, which is why the ResourceType lint
        // warning is suppressed.
        String coinColor = this.homeActivity.getResources().getString(R.color.primaryColor);
        // drop the alpha part of "#AARRGGBB"
        if (coinColor.length() == 9) {
            coinColor = coinColor.substring(3);
        }
        // The tip is filled with the app name, the six-digit color with "#" added back, and the
        // per-connect coin cost, then turned into styled text.
        int connectUseCoins = app2.getUserInfo().getConnectUseCoins();
        coinsTipsView.setText(toSpanned(
                getString(R.string.free_get_coins_tips, this.homeActivity.getString(R.string.app_name), "#" + coinColor, String.valueOf(connectUseCoins))));
        // Not every layout has the free-VIP row, so a missing view is skipped.
        try {
            View freeVipView = rootView.findViewById(R.id.freevipRL);
            if (freeVipView != null) {
                freeVipView.setOnClickListener(this);
            }
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        showTips();
    }

    /**
     * Called whenever the shown server may have changed, with the result of getCurrentServer.
     */
    protected abstract void showServerInfo(ServerModel server);

    /**
     * The argument is timeExpired, so subclasses can tell a timed-out or failed attempt from an
     * ordinary stop.
     */
    protected abstract void updateCoinsState(boolean showCountDone);

    protected abstract void showTips();

    /**
     * Reached only through resetConnectUi, which catches and logs anything it throws.
     */
    protected abstract void updateConnectUi();

    private AlertDialog serverDialog;

    /**
     * Assigns app2 here, before onActivityCreated runs, because setup there and in initViews reads
     * it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(getLayoutId(), container, false);
        app2 = xSocksApplication.getInstance();
        return rootView;
    }

    /**
     * prepareVpn also calls this directly with RESULT_OK when consent already exists, so both
     * consent paths meet here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogHelper.logLong("onActivityResult");
        super.onActivityResult(requestCode, resultCode, data);
        // A server was picked: close any open dialogs, reconnect on the new server, and refresh
        // the display.
        if (requestCode == serverListRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    if (connectFailDialog != null) {
                        connectFailDialog.dismiss();
                    }
                    if (serverDialog != null) {
                        serverDialog.dismiss();
                    }
                } catch (Exception e) {
                }

                connectVpn();
                loadSelectedServer();
            }
        } else if (requestCode == vpnRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // A fresh attempt takes its base time from the application. A retry keeps the
                // lowered value: base 10, an IPC failure drops it to 9, and the retry then starts
                // from 9 with a total of 9.
                if (!retryingIpc) {
                    connectCountdown = app2.computeConnectBaseTime();
                }
                retryingIpc = false;
                connectTotalTime = connectCountdown;
                // Shows the starting number at once; the first tick comes one second later.
                updateCountdown();
                startVpn();
                // cancel old runnable
                this.timerHandler.removeCallbacks(this.countdownRunnable);
                // and start a new brand runnable
                this.timerHandler.postDelayed(this.countdownRunnable, 1000L);
            } else {
                // Consent was refused; no countdown starts and the service is not asked to start.
                Log.e("TAG", "Failed to start VpnService");
            }
        }
    }

    /**
     * May be called from the service callback off the main thread, so all work is posted to
     * uiHandler. values()[state] requires the code to be a valid ordinal.
     */
    public void handleVpnState(int state, String error) {
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // Repeated reports of the same state are ignored.
                if (currentState.ordinal() != state) {
                    currentState = Constants.State.values()[state];
                    onStateChanged(currentState);
                    switch (currentState) {
                        case CONNECTED:
                            // A connect report is only a first step. Verification decides whether
                            // the connection counts and whether coins are charged.
                            verifyConnection();
                            connected = true;
                            break;
                        case STOPPED:
                            // When the IPC_FAIL flag is set and more than 3 seconds remain, one
                            // second is taken off and the attempt restarts. For example, 4 becomes
                            // 3 and reconnects; the next STOPPED with 3 left tears down instead.
                            if ((DataCache.getBoolean2("IPC_FAIL", false)) && connectCountdown > 3) {
                                connectCountdown--;
                                retryingIpc = true;
                                LogHelper.logLong("IPCFAIL retry connectvpn,mConnectReciprocalTime:" + connectCountdown);
                                connectVpn();
                            } else {
                                // Final stop: hide the coins view, report expiry to the subclass,
                                // and end the countdown.
                                connected = false;
                                hideCoinsView();
                                timerHandler.removeCallbacks(countdownRunnable);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }
        });
    }

    /**
     * Ticks once per second on timerHandler. It decrements and reposts itself until it finds zero;
     * then it counts a failure, stops the VPN, cancels the probe and ends the loop. Starting from
     * 10, the ticks show 9 through 0, and expiry comes on the eleventh run, about 11 seconds in.
     */
    protected Runnable countdownRunnable = new Runnable() {
        public void run() {
            LogHelper.logLong("time i" + connectCountdown);
            if (connectCountdown == 0) {
                app2.incrConnectFailTimes();

                timeExpired = true;
                stopVpn();
                if (connectCheckRequest != null) {
                    connectCheckRequest.cancel();
                }
                try {
                    Map<String, String> input = new HashMap<>();
                    input.put("time", String.valueOf(connectTotalTime));
                    String targetServer = app2.getSelectedServer().getId() + "-" + app2.getSelectedServer().getVpnTitle();
                } catch (Exception e3) {
                }

                // Returning without reposting ends the loop; a new loop starts only from
                // onActivityResult.
                return;
            }
            connectCountdown = connectCountdown - 1;
            // Subclasses get the new remaining value after the decrement, so the last tick they
            // see is 0.
            onCountdownTick(connectCountdown);
            timerHandler.postDelayed(this, 1000L);
        }
    };

    protected abstract void onFreeVipClick();

    /**
     * Empty hook for subclasses, called with the new state before the CONNECTED or STOPPED
     * handling runs.
     */
    public void onStateChanged(Constants.State state) {
    }

    protected void refreshUser() {
        user = app2.getUserInfo();
        loadSelectedServer();
    }

    protected abstract void showCountdown(int second);

    /**
     * Called once binding completes, with the raw state code. Unless the service reports
     * available, the connect UI is reset and the server display reloaded.
     */
    public void onStateUnavailable(Constants.State state, int stateCode) {
        if (!Constants.State.isAvailable(stateCode)) {
            resetConnectUi();
            loadSelectedServer();
        }
    }

    /**
     * Handles rateRL, vipRL, coinsRL and freevipRL, which get their listeners in initViews.
     * shareRL and selectServerRL get no listener in initViews.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.coinsRL:
                homeActivity.showCoinsTab();
                // Switches to the coins tab and tells listeners that the user came from the coins
                // tip.
                LocalBroadcastManager.getInstance(homeActivity)
                        .sendBroadcast(new Intent("ACTION_TAP_GET_FREE_COINS"));
                break;
            case R.id.rateRL:
                AppUtils.rateApp(app2);
                break;

            case R.id.shareRL:
                AppUtils.shareText(app2, getResources().getString(R.string.settings_share),
                        getResources().getString(R.string.settings_share_content) + "\nhttps://play.google.com/store/apps/details?id=" + app2.getPackageName());
                break;
            case R.id.vipRL:
                AppUtils.openVipPage(homeActivity);
                break;
            case R.id.selectServerRL:
                openServerList();
                break;
            case R.id.freevipRL:
                onFreeVipClick();
                break;
        }
    }

    /**
     * Receives InitializeService.ACTION_INITIALIZED and refreshes the server display and VIP text;
     * any exception is logged and dropped.
     */
    private class StateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                loadSelectedServer();
                updateVipTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // Wraps the binder in the AIDL proxy; from then on isServiceBound reports true.
            vpnService = IxSocksService.Stub.asInterface(binder);
            try {
                // The callback is registered before the first state read.
                vpnService.registerCallback(stateCallback);
                int iState = vpnService.getState();
                // The state ordinal is turned into an enum to seed currentState, so later
                // callbacks are compared against the service's real state.
                currentState = Constants.State.values()[vpnService.getState()];
                if (Constants.State.isConnected(iState)) {
                    connected = true;
                    try {
                        if (homeActivity != null) {
                            homeActivity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    connected = false;
                }

                // Gets the raw code so the availability test works on the service's integer.
                onStateUnavailable(currentState, iState);
                LogHelper.logLong("ServiceConnection");
            } catch (RemoteException e) {
                e.printStackTrace();
            }

        }

        // Called when the service's process goes away. Unregistering usually fails then, so the
        // RemoteException is ignored. Clearing vpnService makes connectVpn show the not-ready
        // message.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            try {
                if (vpnService != null) {
                    vpnService.unregisterCallback(stateCallback);
                }
            } catch (RemoteException e) {
            }

            vpnService = null;
        }
    };

    /**
     * Null until binding completes and again after a disconnect or unbind.
     */
    private IxSocksService vpnService;

    private StateReceiver stateReceiver;

    protected abstract int getLayoutId();

    /**
     * Order matters here: the handlers are created before initViews, initService and refreshUser.
     * Binding is asynchronous, so refreshUser still sees no service and takes the chooseServer
     * path.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        System.out.println("web onActivityCreated");
        created = true;
        homeActivity = (BaseHomeActivity) this.getActivity();

        user = app2.getUserInfo();

        miscHandler = new Handler();
        imageLoader = ImageLoader.getInstance();
        uiHandler = new Handler();
        timerHandler = new Handler();
        initViews();
        initService();
        refreshUser();

        // InitializeService announces completion with ACTION_INITIALIZED, which the receiver
        // registered just below handles.
        homeActivity.startService(new Intent(app2, InitializeService.class));

        LogHelper.logLong("BaseHomeActivity onCreate");
        stateReceiver = new StateReceiver();
        LocalBroadcastManager.getInstance(app2).registerReceiver(stateReceiver, new IntentFilter(InitializeService.ACTION_INITIALIZED));

        this.setUserVisibleHint(true);

        // Ad setup failures are swallowed so that the connect screen still comes up.
        try {
            ViewGroup fbBannerContainer = (ViewGroup) rootView.findViewById(R.id.fb_banner_container);
            if (fbBannerContainer != null ){
                AdManager.getInstance().initBanner(fbBannerContainer);
            }
            AdManager.getInstance().loadDefaultBanner((ViewGroup) rootView.findViewById(R.id.nativeExpressAdView));
        } catch (Exception e) {
        }

    }

    protected void initService() {
        bindVpnService();
    }

    /**
     * Binds only when no proxy is held. It also starts the service, so the service keeps running
     * after the fragment unbinds.
     */
    private void bindVpnService() {
        if (vpnService == null) {
            Intent service = new Intent(homeActivity, xSocksVpnService.class);
            service.setAction("io.github.xSocks.SERVICE_FlashVPN");
            homeActivity.bindService(service, serviceConnection, Context.BIND_AUTO_CREATE);
            Intent intent = new Intent(homeActivity, xSocksVpnService.class);
            homeActivity.startService(intent);
        }
    }

    /**
     * Clears the proxy first, so isServiceBound becomes false at once, then unbinds the
     * connection.
     */
    private void unbindVpnService() {
        if (vpnService != null) {
            try {
                vpnService.unregisterCallback(stateCallback);
            } catch (RemoteException e) {
            }
            vpnService = null;
        }
        homeActivity.unbindService(serviceConnection);
    }

    /**
     * Shows a dialog that cannot be cancelled, with two choices. Switching server stops the VPN,
     * resets the test-failure count and opens the server list, whose result reconnects. Retry
     * calls connectVpn again.
     */
    private void showConnectFailDialog() {
        try {
            connectFailDialog = new AlertDialog.Builder(homeActivity).setMessage(R.string.unable_connect_message0).setCancelable(false)
                    .setNegativeButton(R.string.vpn_service_verfiy_skip_channge_server, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            stopVpn();
                            app2.clearConnectTestFailTimes();
                            startActivityForResult(new Intent(homeActivity, VPNServerList.class), serverListRequestCode);
                            dialog.dismiss();
                        }
                    }).setPositiveButton(R.string.unable_connect_retry, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            connectVpn();
                        }
                    }).create();
            connectFailDialog.show();
        } catch (Exception e) {
        }
    }

    public boolean isServiceBound() {
        return (vpnService != null);
    }

    /**
     * Each call starts a new attempt: a new connectId and a cleared timeExpired. A connection
     * still in progress is stopped before consent is requested again.
     */
    protected void connectVpn() {
        int vipTimes = app2.getVipTimes();
        User user = app2.getUserInfo();
        LogHelper.logLong("connectVpn start");
        timeExpired = false;
        connectId++;
        try {
            // A RemoteException from getState falls to the catch below and shows the
            // connect-failure snackbar.
            if (vpnService != null && Constants.State.isConnecting(vpnService.getState())) {
                stopVpn();
            }

            if (isServiceBound()) {
                LogHelper.logLong("vpn server is ready");
                prepareVpn();
            } else {
                LogHelper.logLong("vpn server not ready");
                Snackbar.make(this.rootView, this.getString(R.string.vpn_noready), Snackbar.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            Snackbar.make(this.rootView, this.getString(R.string.vpn_service_connect_fail), Snackbar.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * VpnService.prepare returns null once the user has already granted consent. In that case the
     * RESULT_OK path runs right away instead of showing the system dialog.
     */
    public void prepareVpn() {
        int requestCode = vpnRequestCode;
        Intent intent = VpnService.prepare(app2);
        if (intent != null) {
            startActivityForResult(intent, requestCode);
        } else {
            onActivityResult(requestCode, Activity.RESULT_OK, null);
        }
    }

    /**
     * Builds probe URLs from the configured check URL if one is set, otherwise from the chosen
     * server's list. Each URL gets a random t value plus the user and host. A server with an empty
     * list is treated as connected without a probe.
     */
    protected void checkVpnConnection() {
        List<String> urls = new ArrayList<>();
        ServerModel server = app2.chooseServer();
        String url = DataCache.getString2("CONFIG_CHECK_VPN_CONNECT_URL", "");
        String user = app2.getUserInfo().getUser();
        if (TextUtils.isEmpty(url)) {
            String[] checkUrls = server.getCheckConnectSuccessUrl();

            if (checkUrls.length != 0) {
                for (int i = 0; i < checkUrls.length; i++) {
                    urls.add(checkUrls[i] + "?t=" + Math.random() + "&u=" + user + "&host=" + server.getServerHost());
                }

            }else {
                LogHelper.logLong("getCheckConnectSuccessUrl is null");
                showConnectedState();
                return;
            }
        } else {
            urls.add(url + "?t=" + Math.random() + "&u=" + user + "&host=" + server.getServerHost());
        }

        HashMap<Integer, String> result = new HashMap<>();
        for (int i = 0; i < urls.size(); i++) {
            result.put(i, urls.get(i));
            LogHelper.logLong("urls.get(i):" + urls.get(i));
        }


        // Only one probe may be live; the older one is cancelled before a replacement is built.
        if (connectCheckRequest != null) {
            System.out.println("mStringRequestVPNConnectedCheck cancel");
            connectCheckRequest.cancel();
        }
        String proxyUrl = "";
        ServerModel serverModel = app2.chooseServer();


        // The request receives the attempt's connectId, the local proxy port and the server's
        // in-app switch. Both listeners repost to the UI thread before touching views.
        connectCheckRequest = new com.android.myvolley.toolbox.ConnectCheckRequest(app2, connectId, app2.getLocalProxyPort(), serverModel.isAppInnerVPNSwitch(), 0, urls, proxyUrl, new Response.Listener<byte[]>() {
            @Override
            public void onResponse(byte[] flag) {
                homeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogHelper.logLong("Utils.byteArrayToInt(flag) connectId no same:"+(AppUtils.bytesToInt(flag)));
                        // Stale answers are dropped. If attempt 3's probe answers after a retry
                        // made connectId 4, then 3 != 4 and nothing happens.
                        if (AppUtils.bytesToInt(flag) != connectId) {
                            LogHelper.logLong("onResponse success connectId no same");
                            return;
                        }
                        showConnectedState();
                        try {
                            String targetServerStr = app2.getSelectedServer().getId() + "-" + app2.getSelectedServer().getVpnTitle();
                        } catch (Exception e3) {
                            e3.printStackTrace();
                        }
                    }
                });
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                homeActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Errors are filtered against the current attempt the same way, using the
                        // flag the error carries.
                        if (connectId != error.getFlag()) {
                            LogHelper.logLong("connectId no same");
                            return;
                        }
                        LogHelper.logLong("urls response error :" + error.getMessage());
                        // The countdown and VPN stop first. With IPC_FAIL set and more than 3
                        // seconds left, the handler returns quietly, and the resulting STOPPED
                        // status retries through handleVpnState.
                        timerHandler.removeCallbacks(countdownRunnable);
                        stopVpn();
                        if ((DataCache.getBoolean2("IPC_FAIL", false)) && connectCountdown > 3) {
                            return;
                        }
                        // Otherwise this is a real failure: record it in both failure counters and
                        // offer the retry-or-switch dialog.
                        timeExpired = true;
                        app2.incrConnectFailTimes();
                        app2.incrConnectTestFailTimes();

                        showConnectFailDialog();
                        Snackbar.make(rootView, getString(R.string.vpn_service_verfiy_fail), Snackbar.LENGTH_LONG).show();
                        try {
                            String targetServerStr = app2.getSelectedServer().getId() + "-" + app2.getSelectedServer().getVpnTitle();
                        } catch (Exception e3) {
                        }
                    }
                });

            }
        });

    }

    /**
     * Asks for a native ad only when a container exists and is hidden, unless force is set.
     */
    protected void showOtherNativeAd(boolean force) {
        try {
            LogHelper.logLong("showOtherNative start force:" + force);
            if (otherNativeContainer != null && (otherNativeContainer.getVisibility() == View.GONE || force)) {
                LogHelper.logLong("showOtherNative start 1");
                AdManager.getInstance().showAdWithCallback(this.homeActivity, force, new AdManager.ShowAdListener() {
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * With connectivity testing switched off, a connect report is accepted as success. Any
     * exception during the check shows the failure dialog.
     */
    protected void verifyConnection() {
        try {
            if (app2.isTestConnectivity()) {
                checkVpnConnection();
            } else {
                // 如果用户没有开启VPN URL校验,那么并不知道有没有真的连接成功,所以这里还是继续下面的逻辑处理
                showConnectedState();
            }
        } catch (Exception e) {
            showConnectFailDialog();
        }
    }

    /**
     * Compares the calendar day, in the default time zone, of the last coin charge with today. A
     * stored time of 0 falls on a past day, so it yields false.
     */
    protected boolean isShownToday() {
        long curTime = app2.getLastUseCoins();
        Date date = new Date();
        date.setTime(curTime);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String dtStart = format.format(date);
        if (dtStart.equals(format.format(new Date()))) {
            return true;
        } else
            return false;

    }

    /**
     * Charges the per-connect coins to non-VIP users at most once per day, shows the coins view,
     * and records the seconds used (total 10 with 6 left saves 4). It then stops the countdown and
     * schedules an interstitial. One catch covers all of it, so an early failure skips the
     * remaining steps.
     */
    protected void showConnectedState() {
        try {
            User user = app2.getUserInfo();
            if (!isShownToday() && !user.isIsVip()) {
                AppUtils.recordConsume(app2.getUserInfo().getConnectUseCoins());
                app2.deductCoins(app2.getUserInfo().getConnectUseCoins());
                LocalBroadcastManager.getInstance(app2).sendBroadcast(new Intent("ACTION_UPDATE_COINS_UI"));
                app2.setLastUseCoins(System.currentTimeMillis());
            }
            coinsView.startAnimation(slideAnimation);
            coinsView.setVisibility(View.VISIBLE);
            resetConnectUi();

            int secondsUsed = connectTotalTime - connectCountdown;
            app2.saveConnectedTime(secondsUsed);
            timerHandler.removeCallbacks(countdownRunnable);
            LogHelper.logLong("updateBaseServerList connected update");

            ServerModel server = app2.getSelectedServer();
            app2.saveLastConnectServer(server.getServerHost());

            // The interval is in seconds; 5 becomes a 5000 ms delay. A value of 0 or less
            // schedules nothing.
            if (user != null && user.getConnectedShowIntIntval() > 0) {
                uiHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (AdManager.getInstance().hasLoadedInterstitial(app2)) {
                            AdManager.getInstance().showInterstitialThenReload(app2);
                        }
                    }
                }, user.getConnectedShowIntIntval() * 1000);
            }

            if (server != null) {
                String newTag = server.getCountry();
                String customTag = xSocksApplication.getInstance().getCustomTag();
                // The native ad is forced only when the server country differs from the stored
                // tag, which is then updated.
                if (!customTag.equals(newTag)) {
                    showOtherNativeAd(true);
                }
                xSocksApplication.getInstance().setCustomTag(newTag);
            }
        } catch (Exception e) {
        }

    }

    protected void resetConnectUi() {
        try {
            updateConnectUi();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Hides the coins view, then reports timeExpired so the subclass can show why the attempt
     * ended.
     */
    protected void hideCoinsView() {
        try {
            coinsView.setVisibility(View.GONE);
            updateCoinsState(timeExpired);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void updateCountdown() {
        try {
            showCountdown(connectCountdown);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected abstract void onCountdownTick(int second);

    /**
     * Sends the JSON config from VpnConfigBuilder to the bound service; the actual start result
     * comes back through stateCallback.
     */
    public void startVpn() {
        try {
            vpnService.start(VpnConfigBuilder.buildConfigJson());
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing while unbound; the STOPPED report arrives later through the callback.
     */
    public void stopVpn() {
        LogHelper.logLong("serviceStop");
        if (this.vpnService != null) {
            try {
                this.vpnService.stop();
            } catch (RemoteException e) {
            }
        }
    }

    /**
     * Passes the current server to the list under the key "CurentConnectServer"; the result comes
     * back through serverListRequestCode.
     */
    protected void openServerList() {
        Intent intent = new Intent(app2, VPNServerList.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("CurentConnectServer", getCurrentServer());
        intent.putExtras(bundle);
        this.startActivityForResult(intent, serverListRequestCode);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    // Fragment lifecycle callback: stops listening to the VPN service and to the initialization broadcast
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleared before unbinding, so that a later onResume skips its work.
        this.created = false;
        unbindVpnService();
        LocalBroadcastManager.getInstance(app2).unregisterReceiver(stateReceiver);
    }

    /**
     * Two resumes closer than 500 ms apart count as one: with resumes at 1000 and 1300 ms, the
     * second returns early. The stored time is updated even on skipped calls.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (this.created) {
            long curTime = System.currentTimeMillis();
            // ignore repeated resumes within 500 ms
            if (curTime - lastResumeTime.getAndSet(curTime) < 500) {
                return;
            }
            LogHelper.logLong("BaseHome onResume isAppInForeground:" + this.isAppInForeground);

            try {
                updateVipTime();
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                AdManager.getInstance().loadInterstitial(xSocksApplication.getInstance());
                AdManager.getInstance().releaseAds(this.homeActivity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LogHelper.logLong("DB onPause");
        // Checks the foreground state half a second after the pause and stores the result in
        // isAppInForeground.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                isAppInForeground = AppUtils.isAppInForeground();
                LogHelper.logLong("isAppInForeground:" + isAppInForeground);
            }
        }, 500);

    }
}
