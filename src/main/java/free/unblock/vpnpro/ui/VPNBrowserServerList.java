/*
 * Shows a selectable list of browser servers with pull-to-refresh, empty, loading and retry
 * states, plus a rate-us tip panel. onCreate reads the current server and user from the
 * application singleton, then initViews wires the views, builds the adapter and starts
 * loadServers. ServerLoader reports back through a listener. The results are re-read from the
 * application and pushed to the adapter on the UI thread by onServersLoaded or showLoadFailed. The
 * "RATE_US_CHECK" timestamp in DataCache is shared by the rate button, onBackPressed and onResume;
 * onResume compares it against the user's check interval to hide the tip and refresh the list.
 * Tapping a server stores it as the selected server and finishes with RESULT_OK, unless the server
 * needs VIP and the user lacks it.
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

import free.unblock.vpnpro.R;
import free.unblock.vpnpro.model.ServerModel;
import free.unblock.vpnpro.model.User;
import free.unblock.vpnpro.ui.adapter.ServerListAdapter;
import free.unblock.vpnpro.ui.purchase.ServerLoader;
import free.unblock.vpnpro.utils.LogHelper;
import free.unblock.vpnpro.utils.DataCache;
import free.unblock.vpnpro.utils.VipDialogUtil;
import free.unblock.vpnpro.utils.AppUtils;
import free.unblock.vpnpro.xSocksApplication;

import java.util.ArrayList;
import java.util.List;

public class VPNBrowserServerList extends BaseActivity
        implements View.OnClickListener{
    private xSocksApplication app;
    private List<ServerModel> serverList;
    private ServerListAdapter adapter;
    /**
     * Filled from app.chooseServer() in onCreate before initViews runs, so the adapter receives it
     * at construction; it may stay null.
     */
    private ServerModel currentServer = null;
    private View showMoreTipsView;
    /**
     * Uses the two-argument Html.fromHtml overload on API 24 and later with FROM_HTML_MODE_LEGACY;
     * earlier releases only have the single-argument form.
     */
    private Spanned toHtml(String s) {
        if (Build.VERSION.SDK_INT >= 24) {
            return Html.fromHtml(s, Html.FROM_HTML_MODE_LEGACY);
        } else {
            return Html.fromHtml(s);
        }
    }
    private TextView showMoreTipsText;
    private Button rateButton;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout emptyLayout;
    private LinearLayout emptyRetryLayout;
    private LinearLayout emptyLoadLayout;
    private ImageView loadRetryImage;
    private TextView loadRetryText;
    /**
     * Must run after setContentView, since every findViewById here relies on the inflated layout,
     * and a null view would throw on the listener calls.
     */
    private void initViews() {
        showMoreTipsView = findViewById(R.id.server_list_showmoretips);
        showMoreTipsText = findViewById(R.id.showmoretips_tv);
        rateButton = findViewById(R.id.rateBtn);
        rateButton.setOnClickListener(this);
        // The tip is built as HTML so that, once passed through toHtml, the b and tt tags render
        // as bold monospace spans and br breaks lines.
        String tipsHtml = "If you enjoy using "+ getString(R.string.app_name) + " ,would you mind taking a moment to rate is " +
        "<b><tt>5 stars</tt></b>" + " on Google Play? " + "<br/><br/>" +" <b><tt>Thanks for your support!</tt></b>";
        showMoreTipsText.setText(toHtml(tipsHtml));

        emptyLayout = findViewById(R.id.server_empty);
        emptyRetryLayout = findViewById(R.id.server_empty_retry);
        emptyLoadLayout = findViewById(R.id.server_empty_load);

        loadRetryImage =findViewById(R.id.load_retry);
        loadRetryText = findViewById(R.id.load_retry_tv);

        loadRetryText.setOnClickListener(this);
        loadRetryImage.setOnClickListener(this);

        swipeRefreshLayout = findViewById(R.id.swipe_container);
        recyclerView = findViewById(R.id.relv);

        // Converts 24dp to pixels for the current density (for example 72 px at density 3.0), so
        // the refresh spinner sits the same physical distance below the top.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24, getResources()
                .getDisplayMetrics());
        swipeRefreshLayout.setProgressViewOffset(false, 0, padding);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorAccent,
                R.color.colorPrimary,
                R.color.colorFAB,
                R.color.colorAccent);
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        loadServers();
                    }
                }
        );

        // Seeds the list with whatever the application already holds, so loadServers can choose
        // between the empty-loading state and the refreshing list state.
        serverList = xSocksApplication.getInstance().getVpnBrowserServerList();
        loadServers();
        // currentServer is passed at construction, so it has to be set in onCreate before
        // initViews is called.
        adapter = new ServerListAdapter(this,currentServer);
        adapter.setServers(serverList);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new ServerListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                ServerModel serverModel =  adapter.getServer(position);
                // A VIP server can only be picked by a VIP user; otherwise the VIP dialog is shown
                // and the activity stays open.
                if(serverModel.isIsVip() && !xSocksApplication.getInstance().getUserInfo().isIsVip()){
                    VipDialogUtil.show(VPNBrowserServerList.this);
                    return;
                }
                // The selection goes back through the application singleton rather than the result
                // Intent; the caller only receives RESULT_OK.
                xSocksApplication.getInstance().setSelectedServer(serverModel);
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving while more servers are still hidden clears the stored rate timestamp, so the
        // next rate check starts from zero.
        if(!app.isShowMoreServer()){
            DataCache.putLong2("RATE_US_CHECK",0);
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
                // Stamps the current time before opening the store page; onResume measures the
                // elapsed time from this stamp when the user returns.
                DataCache.putLong2("RATE_US_CHECK",System.currentTimeMillis());
                AppUtils.rateApp(this);
                break;
        }
    }


    private View rootView ;
    private User user;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept because showLoadFailed anchors its Snackbar to it.
        rootView = getLayoutInflater().inflate(R.layout.activity_vpnserver_list, null);
        setContentView(rootView);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar bar = getSupportActionBar();
        // getSupportActionBar is non-null here because setSupportActionBar was just called with
        // the layout's toolbar.
        bar.setDisplayShowHomeEnabled(true);
        bar.setDisplayHomeAsUpEnabled(true);
        bar.setDisplayShowTitleEnabled(true);
        bar.setDisplayUseLogoEnabled(true);
        app = xSocksApplication.getInstance();
        currentServer = app.chooseServer();
        if (currentServer != null) {
            LogHelper.logLong("mCurentConnectServer:"+ currentServer.getServerHost());
        }
        user = app.getUserInfo();
        initViews();

    }

    private List<String> stringList = new ArrayList<>();
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home/up arrow closes the activity without setting a result.
        if (id == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When more servers are shown, the tip is hidden. The list is only refreshed if the tip
        // was visible, which means on the switch from hidden to shown.
        if(app.isShowMoreServer()){
            if(showMoreTipsView.getVisibility()==View.VISIBLE){
                adapter.setServers(serverList);
                adapter.notifyDataSetChanged();
            }
            showMoreTipsView.setVisibility(View.GONE);
        } else {
            showMoreTipsView.setVisibility(View.VISIBLE);
        }



        // Any exception from the rate check, such as missing user info, is caught and ignored, so
        // resuming does not fail.
        try{
            LogHelper.logLong("rateus"
                    +",isShowMoreServer():"+ app.isShowMoreServer()
            +"System.currentTimeMillis():" + System.currentTimeMillis()
                    +",RATE_US_CHECK:"+DataCache.getLong2("RATE_US_CHECK",0)
                    +",getCheckRateIntval():"+app.getUserInfo().getCheckRateIntval()
            );
            if(!app.isShowMoreServer()){
                long rateusCheck = DataCache.getLong2("RATE_US_CHECK",0);
                // A missing stamp reads as 0 and is replaced with now, which makes the elapsed
                // time 0 and sends control to the branch that clears the key.
                if(rateusCheck==0){
                    rateusCheck = System.currentTimeMillis();
                }
                // The interval is scaled by 1000 to compare with milliseconds. For example, an
                // interval of 30 needs more than 30000 ms between the rate tap and the return.
                if(System.currentTimeMillis() - rateusCheck > app.getUserInfo().getCheckRateIntval() *1000)    {
                    app.markAppStarted();
                    LogHelper.logLong("rateus,setRateUSAndShowMoreServer success");
                    showMoreTipsView.setVisibility(View.GONE);
                    adapter.setServers(serverList);
                    adapter.notifyDataSetChanged();
                }else{
                    // Returning before the interval has passed resets the stamp, so the wait
                    // starts again only after another tap on the rate button.
                    DataCache.putLong2("RATE_US_CHECK",0);
                    LogHelper.logLong("rateus,setRateUSAndShowMoreServer clean ons");
                }
            }
        }catch (Exception e){

        }

    }


    protected void loadServers() {

        // With nothing cached, shows the empty panel in its loading variant; otherwise it keeps
        // the current list visible with the spinner running.
        if(serverList == null ||serverList.size()==0) {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyLoadLayout.setVisibility(View.VISIBLE);
            emptyRetryLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            swipeRefreshLayout.setRefreshing(true);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        }

        // Both callbacks post their view changes with runOnUiThread, so the UI updates happen on
        // the main thread.
        ServerLoader.loadServerList(this, new ServerLoader.LoadListener() {
            @Override
            public void onLoaded() {
                 // serverList is reassigned before posting so that onServersLoaded reads the fresh
                 // list from the application.
                 serverList = app.getVpnBrowserServerList();
                 runOnUiThread(new Runnable() {
                     @Override
                     public void run() {
                         onServersLoaded();
                     }
                 });

            }

            @Override
            public void onLoadFailed() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showLoadFailed();
                    }
                });
            }
        });

    }

    protected void showLoadFailed() {
        // With no data, the loading panel is swapped for the retry panel; with cached data, the
        // list stays visible and the spinner stops. The Snackbar is shown in both cases.
        if(serverList ==null ||serverList.size()==0) {
            emptyRetryLayout.setVisibility(View.VISIBLE);
            emptyLoadLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
        } else {
            emptyRetryLayout.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            adapter.setServers(serverList);
            adapter.notifyDataSetChanged();

            try{
                LogHelper.logLong(serverList.toString());
                LogHelper.logLong(String.valueOf(serverList.size()));
            }catch (Exception e){

            }

            swipeRefreshLayout.setRefreshing(false);
        }
        Snackbar.make(rootView, getString(R.string.serverlist_loadfail), Snackbar.LENGTH_LONG).show();

    }

    /**
     * Hides the empty panel whatever the list size, then rebinds the adapter and stops the
     * spinner.
     */
    protected void onServersLoaded() {
        swipeRefreshLayout.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);

        adapter.setServers(serverList);
        adapter.notifyDataSetChanged();

        swipeRefreshLayout.setRefreshing(false);
    }

}
