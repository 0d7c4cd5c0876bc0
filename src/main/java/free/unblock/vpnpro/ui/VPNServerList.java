/*
 * Lets the user pick a VPN server from a refreshable list and returns the choice to the caller
 * with RESULT_OK. onCreate sets app and selectedServer before initViews builds the adapter and
 * merges native ads. initViews reloads through ServerLoader when the last load is over 30 minutes
 * old, and otherwise only pings. Tapping a VIP server without VIP access or free VIP times stores
 * its position and shows an ad dialog, and onResume selects that server once free times appear. A
 * rate-us timestamp in DataCache is set by the rate button and checked in onResume, and it decides
 * when the more-servers tips panel is hidden.
 */
package free.unblock.vpnpro.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

import free.unblock.vpnpro.R;
import free.unblock.vpnpro.ads.AdManager;
import free.unblock.vpnpro.model.ServerModel;
import free.unblock.vpnpro.model.User;
import free.unblock.vpnpro.service.PingService;
import free.unblock.vpnpro.ui.adapter.ServerListAdapter;
import free.unblock.vpnpro.ui.purchase.ServerLoader;
import free.unblock.vpnpro.utils.AdEventReporter;
import free.unblock.vpnpro.utils.AppUtils;
import free.unblock.vpnpro.utils.DataCache;
import free.unblock.vpnpro.utils.LogHelper;
import free.unblock.vpnpro.xSocksApplication;

import java.util.ArrayList;
import java.util.List;

public class VPNServerList extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Starts as the application's cached list and is replaced by a fresh read from the application
	 * after each successful load. It may be null or empty, which loadServers and onLoadFailed
	 * treat as having no data.
	 */
	private List<ServerModel> serverList;
	private List<String> serverNames = new ArrayList<>();

	private ServerModel selectedServer = null;


	private RecyclerView recyclerView;
	private ServerListAdapter serverAdapter;
    
	private xSocksApplication app;
	private User user;

	private SwipeRefreshLayout swipeContainer;

	private LinearLayout emptyLayout;
	private LinearLayout emptyRetryLayout;
	private LinearLayout emptyLoadLayout;
	private ImageView loadRetryImage;
	private TextView loadRetryText;

	private View showMoreTipsLayout;
	private TextView showMoreTipsTv;

	private View rootView = null;
	/**
	 * Adapter position of a VIP server the user tapped without access; -1 means nothing is
	 * pending.
	 */
	private int pendingServerIndex = -1;

	@SuppressWarnings("deprecation")
	private Spanned fromHtml(String html) {
		// API 24 and later need the mode flag, and FROM_HTML_MODE_LEGACY keeps the older parsing;
		// older releases use the one-argument form.
		return Build.VERSION.SDK_INT >= 24
				? Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY)
				: Html.fromHtml(html);
	}

	private void initViews() {
		showMoreTipsLayout = findViewById(R.id.server_list_showmoretips);
		showMoreTipsTv = (TextView) findViewById(R.id.showmoretips_tv);
		rateButton = (Button) findViewById(R.id.rateBtn);
		rateButton.setOnClickListener(this);
		String content = "If you enjoy using " + getString(R.string.app_name) + " ,would you mind taking a moment to rate is <b><tt>5 stars</tt></b> on Google Play? <br/><br/> <b><tt>Thanks for your support!</tt></b>";
		showMoreTipsTv.setText(fromHtml(content));
		
		emptyLayout = (LinearLayout) findViewById(R.id.server_empty);
		emptyRetryLayout = (LinearLayout) findViewById(R.id.server_empty_retry);
		emptyLoadLayout = (LinearLayout) findViewById(R.id.server_empty_load);
		loadRetryImage = (ImageView) findViewById(R.id.load_retry);
		loadRetryText = (TextView) findViewById(R.id.load_retry_tv);
        loadRetryText.setOnClickListener(this);
		loadRetryImage.setOnClickListener(this);
		
		swipeContainer = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		recyclerView = (RecyclerView) findViewById(R.id.relv);

		// 24 dp converted to pixels for the current screen, for example 48 px at density 2.0; it
		// becomes the end offset of the refresh spinner.
		int distanceToTriggerSync = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
						.getDisplayMetrics());
		swipeContainer.setProgressViewOffset(false, 0, distanceToTriggerSync);
		swipeContainer.setColorSchemeResources(R.color.colorAccent,
				R.color.colorPrimary, R.color.colorFAB, R.color.colorAccent);

		swipeContainer
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						loadServers();
					}
				});


        serverList = xSocksApplication.getInstance().getVpnServerList();

		// A missing timestamp reads as 0, so the first visit always reloads. Example: a last load
		// 40 minutes ago gives 2,400,000 ms, which is over the 1,800,000 ms limit.
		long lastTime = DataCache.getLong2(
				"LAST_LOAD_LIST_TIME", 0L);
		// Reload the list when the last load is older than 30 minutes
		if (System.currentTimeMillis() - lastTime > 30 * 60 * 1000) {
			loadServers();
		} else {
			
			if (!PingService.getInstance().isPingEnd()) {
				startPingTest();
			}
		}
		

		LinearLayoutManager layoutManager = new LinearLayoutManager(this);
		// selectedServer comes from chooseServer in onCreate, so initViews must run after it is
		// set.
		serverAdapter = new ServerListAdapter(this, selectedServer, layoutManager, false);
		serverAdapter.setServers(serverList);

		List<UnifiedNativeAd> nativeAds = AdManager.getInstance().getNativeAds();
		// Ads are merged only when some are ready, and rebuildItems regenerates the rows after
		// they are set.
		if (nativeAds.size() > 0) {
			serverAdapter.setNativeAds(nativeAds);
			serverAdapter.rebuildItems();
		}

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setAdapter(serverAdapter);

		serverAdapter
				.setOnItemClickListener(new ServerListAdapter.OnItemClickListener() {
					@Override
					public void onItemClick(View view, int position) {
						ServerModel server = serverAdapter.getServer(position);
						// The tap is blocked only when all three conditions hold: the server is
						// VIP, the user is not, and no free VIP connect times remain. Otherwise
						// the server becomes the application's selection and the activity closes
						// with RESULT_OK.
						if (server.isIsVip() && !xSocksApplication.getInstance().getUserInfo().isIsVip() && app.getFreeVipConnectTimes() <= 0) {
							pendingServerIndex = position;
							AppUtils.showAdDialog(VPNServerList.this);
							AdEventReporter.reportAdEvent(AdEventReporter.admobName, AdEventReporter.videoListVipName, AdEventReporter.playPreName);
							return;
						}
						xSocksApplication.getInstance().setSelectedServer(server);
						setResult(RESULT_OK);
						finish();
					}
				});
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// While more servers are not yet shown, leaving the screen clears the rate-us timestamp,
		// so a rating started on this visit does not count on the next one.
		if (!app.isShowMoreServer()) {
			DataCache.putLong2("RATE_US_CHECK", 0L);
			LogHelper.logLong("rateus, onBackPressed clean RATE_US_CHECK");
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.load_retry:
			case R.id.load_retry_tv:
				loadServers();
				break;
			case R.id.rateBtn:
				// Records when the user went to rate; onResume compares this time with the check
				// interval on return.
				DataCache.putLong2("RATE_US_CHECK", System.currentTimeMillis());
				AppUtils.rateApp(this);
				break;
		}
	}
	private Button rateButton;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated with no parent and kept so Snackbar messages have a view to attach to.
		rootView = getLayoutInflater().inflate(R.layout.activity_vpnserver_list,null);
		setContentView(rootView);
		Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowTitleEnabled(true);
		actionBar.setDisplayUseLogoEnabled(true);
        app = xSocksApplication.getInstance();
        selectedServer = app.chooseServer();
		user = app.getUserInfo();
		initViews();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if(app.isShowMoreServer()){
			// Visible tips mean the more-servers state has just turned on, so the adapter gets the
			// list again and is redrawn once.
			if(showMoreTipsLayout.getVisibility() == View.VISIBLE){
				serverAdapter.setServers(serverList);
				serverAdapter.notifyDataSetChanged();
			}
			showMoreTipsLayout.setVisibility(View.GONE);
		}else{
			showMoreTipsLayout.setVisibility(View.VISIBLE);
		}
		// Any exception here is swallowed, so the pending VIP selection below still runs.
		try{
			LogHelper.logLong("rateus,isShowMoreServer():"+app.isShowMoreServer()
					+"System.currentTimeMillis():"+System.currentTimeMillis()
					+",RATE_US_CHECK:"+DataCache.getLong2("RATE_US_CHECK", 0L)
					+",getCheckRateIntval():"+app.getUserInfo().getCheckRateIntval());
			if(!app.isShowMoreServer()){				
				long checkTime = DataCache.getLong2("RATE_US_CHECK", 0L);
				// A value of 0 means no rating is in progress; using the current time makes the
				// gap zero, so the else branch clears it again.
				if(checkTime == 0){
					checkTime = System.currentTimeMillis();
				}
	            // The interval is in seconds, hence the multiplication by 1000. Example: with an
	            // interval of 10 and a return 15 s after pressing rate, 15000 > 10000, so
	            // markAppStarted runs and the tips hide. Returning after 5 s clears the timestamp,
	            // and the user must press rate again.
	            if(System.currentTimeMillis() - checkTime > app.getUserInfo().getCheckRateIntval()*1000){
					app.markAppStarted();
					LogHelper.logLong("rateus,setRateUSAndShowMoreServer success");
					showMoreTipsLayout.setVisibility(View.GONE);
					serverAdapter.setServers(serverList);
					serverAdapter.notifyDataSetChanged();
	            }else{
					DataCache.putLong2("RATE_US_CHECK", 0L);
					LogHelper.logLong("rateus,setRateUSAndShowMoreServer clean ons");
	            }
			}
		}catch(Exception ex){
		}

		// Applies a VIP server tapped earlier once free VIP times exist, updating the selection in
		// place without finishing. Resetting the index to -1 makes this happen only once.
		if (pendingServerIndex >= 0 && app.getFreeVipConnectTimes() > 0) {
			ServerModel server = serverAdapter.getServer(pendingServerIndex);
			xSocksApplication.getInstance().setSelectedServer(server);
			serverAdapter.setSelectedServer(server);
			serverAdapter.notifyDataSetChanged();
			pendingServerIndex = -1;
		}
	}

	void startPingTest() {
		boolean ready = app.isReady();
		boolean secondReady = app.isSecondaryReady();
		// Pings only when neither ready flag is set and the VPN is not connected.
		if (!ready && !secondReady && !PingService.getInstance().isVpnConnected()) {
			PingService.getInstance().testPing();
		}
	}

    protected void loadServers() {
		// With no servers to show, the empty area shows its loading panel; otherwise the current
		// list stays visible under the refresh spinner.
		if (serverList == null || serverList.size() == 0) {
			emptyLayout.setVisibility(View.VISIBLE);
			emptyLoadLayout.setVisibility(View.VISIBLE);
			emptyRetryLayout.setVisibility(View.GONE);
			swipeContainer.setVisibility(View.GONE);
		} else {
			swipeContainer.setRefreshing(true);
			swipeContainer.setVisibility(View.VISIBLE);
			emptyLayout.setVisibility(View.GONE);
		}

        // The listener may be called off the main thread, so both callbacks do their view work
        // through runOnUiThread; onLoaded re-reads the list first.
        ServerLoader.loadServerList(this, new ServerLoader.LoadListener() {
            @Override
            public void onLoaded() {
                serverList = app.getVpnServerList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onLoadSuccess();
                    }
                });
            }

            @Override
            public void onLoadFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Qualified so it calls the activity's method rather than the listener's
                        // own onLoadFailed.
                        VPNServerList.this.onLoadFailed();
                    }
                });
            }
        });
	}

	protected void onLoadFailed() {
		// With no data, the retry panel replaces the loading panel. With old data, the list stays,
		// is redrawn and the spinner stops. The failure Snackbar shows in both cases.
		if (serverList == null || serverList.size() == 0) {
			emptyRetryLayout.setVisibility(View.VISIBLE);
			emptyLoadLayout.setVisibility(View.GONE);
			swipeContainer.setVisibility(View.GONE);
		} else {
			emptyRetryLayout.setVisibility(View.GONE);
			swipeContainer.setVisibility(View.VISIBLE);

			serverAdapter.setServers(serverList);
			serverAdapter.notifyDataSetChanged();

			try {
				LogHelper.logLong(serverList.toString());
				LogHelper.logLong(String.valueOf(serverList.size()));
			} catch (Exception ignored) {
			}

			swipeContainer.setRefreshing(false);
		}

		Snackbar.make(rootView,
				getString(R.string.serverlist_loadfail),
				Snackbar.LENGTH_LONG).show();
	}

	protected void onLoadSuccess() {
		// Shows the list area even if the new list is empty, redraws it with any ready ads, stops
		// the spinner and then calls startPingTest.
		swipeContainer.setVisibility(View.VISIBLE);
		emptyLayout.setVisibility(View.GONE);

		serverAdapter.setServers(serverList);

		List<UnifiedNativeAd> nativeAds = AdManager.getInstance().getNativeAds();
		if (nativeAds.size() > 0) {
			serverAdapter.setNativeAds(nativeAds);
			serverAdapter.rebuildItems();
		}

		serverAdapter.notifyDataSetChanged();
        
		swipeContainer.setRefreshing(false);
		startPingTest();

	}
}
