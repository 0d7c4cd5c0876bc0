/*
 * Runs a home screen whose connect controls sit in a collapsing app bar layout. It finds the views
 * and routes header and floating-button taps to reconnectOrWarn. It repaints the connect button,
 * status line, countdown and floating button for each disconnected, connecting or connected state
 * the base class reports. An app bar offset listener keeps a three-value toolbar state and, on
 * each change, hands the screen between the full content view and the floating button. Server
 * changes have no visible effect here.
 */
package free.unblock.vpnpro.ui;

import android.annotation.SuppressLint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import free.unblock.ui.widget.touch.ImageTouchListener;
import free.unblock.vpnpro.R;
import free.unblock.vpnpro.ads.AdManager;
import free.unblock.vpnpro.model.ServerModel;
import free.unblock.vpnpro.utils.LogHelper;

public class HomeScrollingActivity extends DBaseHomeActivity {

    private ImageView connectButton;
    private TextView connectStatus;
    private TextView countDown;
    private View headerView;
    private CollapsingToolbarLayout collapsingToolbar;
    private AppBarLayout appBarLayout;
    private TextView connectBorderConnect;
    private ImageView connectBorderConnecting;

    /**
     * Looping two-frame drawable for the floating button's background, 400 ms per frame; it is
     * started only by showConnectingUi.
     */
    private AnimationDrawable animaFabBgConnected;
    private ImageView fabIcon;
    private TextView fabText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_home_scrolling;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.headerView:
                reconnectOrWarn();
                break;
            // Swallowed here so this id never reaches super.onClick.
            case R.id.shareToFacebookRL: {
                break;
            }
            case R.id.appwallRL:
                // When showInterstitial returns false, meaning nothing was shown, the overridable
                // onInterstitialNotShown hook runs instead.
                if (!AdManager.getInstance().showInterstitial(this, false, false)) {
                    onInterstitialNotShown();
                }
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    protected void initViews() {

        // Found before the offset listener exists, because the toolbar hooks change this view's
        // visibility.
        contentView = findViewById(R.id.cview);

        // The listener goes live here while fabView is still unset; the onToolbar hooks null-check
        // their views, so an early callback leaves fabView alone.
        onExtraSetup();

        fabView = (RelativeLayout) findViewById(R.id.fabview);
        fabView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reconnectOrWarn();
            }
        });
        fabIcon = (ImageView) findViewById(R.id.fabIv);
        fabText = (TextView) findViewById(R.id.fabtv);

        countDown = (TextView) findViewById(R.id.connect_count_down);
        connectButton = (ImageView) findViewById(R.id.connect);
        connectStatus = (TextView) findViewById(R.id.connectStatus);
        connectBorderConnect = (TextView) findViewById(R.id.vpnConnectBorderConnect);
        connectBorderConnecting = (ImageView) findViewById(R.id.vpnConnectBorderConnecting);
        headerView = findViewById(R.id.headerView);
        headerView.setOnClickListener(this);
        // The header takes both a click listener (this activity) and a touch listener built around
        // connectButton.
        headerView.setOnTouchListener(new ImageTouchListener(connectButton));

        animaFabBgConnected = new AnimationDrawable();
        animaFabBgConnected.addFrame(getResources().getDrawable(R.drawable.fabbg_connecting), 400);
        animaFabBgConnected.addFrame(getResources().getDrawable(R.drawable.fabbg_connected), 400);
        animaFabBgConnected.setOneShot(false);
    }

    @Override
    protected boolean isServerSelectable() {
        return false;
    }

    /**
     * Shows the spinning border and hides the static one; stopConnectingAnimation is its exact
     * inverse.
     */
    protected void startConnectingAnimation() {
        // start showing rotating cycle
        Animation anim = AnimationUtils.loadAnimation(this, R.anim.vpn_connect_border_rotate);
        // Linear timing gives an even spin with no slowdown at the end of each turn.
        anim.setInterpolator(new LinearInterpolator());
        connectBorderConnecting.startAnimation(anim);
        connectBorderConnecting.setVisibility(View.VISIBLE);
        connectBorderConnect.setVisibility(View.GONE);
    }

    @Override
    protected void onExtraSetup() {
        collapsingToolbar = (CollapsingToolbarLayout) findViewById(R.id.toolbar_layout);
        collapsingToolbar.setTitle(" ");
        //toolbar折叠后文字的颜色
        collapsingToolbar.setCollapsedTitleTextColor(getResources().getColor(R.color.white));
        appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // With a total scroll range of 300, offsets of 0, -300 and -150 map to EXPANDED, COLLAPSED
        // and INTERNEDIATE. Because the previous state is compared first, scrolling within one
        // range calls no hook.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                System.out.println("verticalOffset:" + verticalOffset);
                if (verticalOffset == 0) {
                    if (toolbarState != CollapsingToolbarLayoutState.EXPANDED) {

                        toolbarState = CollapsingToolbarLayoutState.EXPANDED;
                        LogHelper.logLong("status 0:展开");
                        onToolbarExpanded();
                    }
                } else if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                    if (toolbarState != CollapsingToolbarLayoutState.COLLAPSED) {

                        toolbarState = CollapsingToolbarLayoutState.COLLAPSED;
                        LogHelper.logLong("status 1:关闭");
                        onToolbarCollapsed();
                    }
                } else {
                    if (toolbarState != CollapsingToolbarLayoutState.INTERNEDIATE) {
                        toolbarState = CollapsingToolbarLayoutState.INTERNEDIATE;
                        onToolbarIntermediate(verticalOffset);
                        LogHelper.logLong("status 2:ing");
                    }
                }
            }

        });
    }

    @Override
    protected void onCountdownTick(int remainingTimeSeconds) {
        // Keeps the big countdown and the floating button's label showing the same remaining
        // seconds.
        countDown.setText(String.valueOf(remainingTimeSeconds));
        fabText.setText(String.valueOf(remainingTimeSeconds));
    }

    @Override
    protected void showDisconnectedUi(boolean connectFailed) {
        countDown.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);


        // Stops the looping background so the static fabbg_notconnect can take its place.
        animaFabBgConnected.stop();
        fabText.setVisibility(View.GONE);
        fabView.setBackgroundResource(R.drawable.fabbg_notconnect);
        // The same drawable goes on the big button and the floating icon: connect_retry if the
        // attempt failed, off if not.
        int resId;
        if (connectFailed) {
            resId = R.drawable.connect_retry;
            connectButton.setBackgroundResource(resId);
            connectStatus.setText(R.string.check_status_retry);
        } else {
            resId = R.drawable.off;
            connectButton.setBackgroundResource(resId);
            connectStatus.setText(R.string.check_status_not_connected);
        }
        fabIcon.setVisibility(View.VISIBLE);
        fabIcon.setImageResource(resId);

        stopConnectingAnimation();
    }

    @Override
    protected void showConnectingUi(int count) {
        // vpn connecting
        connectStatus.setText(R.string.check_status_connecting);
        connectButton.setBackgroundResource(R.drawable.off);

        startConnectingAnimation();
        // The countdown replaces the hidden button, starting at count; onCountdownTick updates it
        // afterwards.
        connectButton.setVisibility(View.GONE);
        countDown.setVisibility(View.VISIBLE);
        countDown.setText(String.valueOf(count));

        fabText.setVisibility(View.VISIBLE);
        fabIcon.setVisibility(View.GONE);
        fabText.setText(String.valueOf(count));

        //fabBg start动画
        fabView.setBackgroundDrawable(animaFabBgConnected);
        delayedHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animaFabBgConnected.start();
            }
        }, 100);
    }

    @Override
    protected void showConnectedUi() {
        // Clears the spinning border before the connected visuals are shown.
        stopConnectingAnimation();
        connectButton.setBackgroundResource(R.drawable.connect_on);
        countDown.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        // Connect Success
        connectStatus.setText(R.string.check_status_connected);

        fabText.setVisibility(View.GONE);
        fabIcon.setVisibility(View.VISIBLE);
        fabIcon.setImageResource(R.drawable.connect_on);
        animaFabBgConnected.stop();
        fabView.setBackgroundResource(R.drawable.fabbg_connected);
    }

    @Override
    protected void setupServerList() {
        super.setupServerList();
        // Nested scrolling is disabled on the list, so it does not report its scrolls to
        // nested-scrolling parents.
        serverRecycler.setNestedScrollingEnabled(false);
    }

    @Override
    protected void onServerChanged(ServerModel server) {
    }

    protected void stopConnectingAnimation() {
        connectBorderConnecting.clearAnimation();
        connectBorderConnecting.setVisibility(View.GONE);
        connectBorderConnect.setVisibility(View.VISIBLE);
    }

    /**
     * Called when the app-wall interstitial is not displayed; does nothing here.
     */
    protected void onInterstitialNotShown() {
    }

    private enum CollapsingToolbarLayoutState {
        EXPANDED,
        COLLAPSED,
        INTERNEDIATE
    }

    /**
     * Previous toolbar state. It starts as null, so the first offset callback always triggers one
     * hook.
     */
    private CollapsingToolbarLayoutState toolbarState;

    /**
     * Intermediate state: blank title, floating button hidden and content shown, matching the
     * expanded state.
     */
    protected void onToolbarIntermediate(int verticalOffset) {
        if (collapsingToolbar != null) {
            collapsingToolbar.setTitle(" ");
        }


        if (fabView != null) {
            fabView.setVisibility(View.GONE);
        }

        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Expanded state: same visibility as mid-scroll, plus a log of whether the collapsing toolbar
     * was found.
     */
    protected void onToolbarExpanded() {
        if (collapsingToolbar != null) {
            collapsingToolbar.setTitle(" ");
            LogHelper.logLong("status mCollapsingToolbarLayout not null");
        } else {
            LogHelper.logLong("status mCollapsingToolbarLayout is null");
        }


        if (fabView != null) {
            fabView.setVisibility(View.GONE);
        }

        if (contentView != null) {
            contentView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Collapsed state: the title shows the app name, the floating button appears and the content
     * view is hidden.
     */
    @SuppressLint("RestrictedApi")
    protected void onToolbarCollapsed() {
        if (collapsingToolbar != null) {
            collapsingToolbar.setTitle(getString(R.string.app_name));
        }


        if (fabView != null) {
            fabView.setVisibility(View.VISIBLE);
        }

        if (contentView != null) {
            contentView.setVisibility(View.GONE);
        }
    }

    /**
     * Both views are toggled by the toolbar hooks, which test them for null before use.
     */
    private View contentView;
    private RelativeLayout fabView;

    @Override
    protected void onFreeVipClick() {
        // no action
    }
}
