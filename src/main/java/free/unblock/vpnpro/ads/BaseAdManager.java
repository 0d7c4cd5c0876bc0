/*
 * Loads and shows Google Mobile Ads banners, native ads and interstitials, and every loading entry
 * point first checks isAdsEnabled, which turns ads off for VIP users. Banners go through
 * loadSmartBannerInto, which tries the sizes in bannerSizes one by one and moves to the next size
 * from the failure callback. Unified native ads (the general list and the separate exit ad) are
 * kept in fields with the time they loaded and reused for up to an hour. The interstitial is held
 * in interstitialAd: loadInterstitial fills it, showInterstitial picks a provider order through
 * isAdmobFirst, and each AdMob show starts the next load. Load, close and show events are sent to
 * the rest of the app as local broadcasts and reported through AdEventReporter.
 */
package free.unblock.vpnpro.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import free.unblock.vpnpro.R;
import free.unblock.vpnpro.model.User;
import free.unblock.vpnpro.ui.DBaseHomeActivity;
import free.unblock.vpnpro.utils.AdEventReporter;
import free.unblock.vpnpro.utils.DataCache;
import free.unblock.vpnpro.utils.LogHelper;
import free.unblock.vpnpro.xSocksApplication;

import java.util.ArrayList;
import java.util.List;

public class BaseAdManager {
    // Banner sizes tried in order; each load failure falls back to the next one
    private static com.google.android.gms.ads.AdSize[] bannerSizes = {com.google.android.gms.ads.AdSize.LARGE_BANNER,
            com.google.android.gms.ads.AdSize.FULL_BANNER, com.google.android.gms.ads.AdSize.BANNER, com.google.android.gms.ads.AdSize.MEDIUM_RECTANGLE,
            com.google.android.gms.ads.AdSize.SMART_BANNER};

    public interface AdCallback {
    }

    private com.google.android.gms.ads.InterstitialAd interstitialAd = null;
    private boolean interstitialInitialized = true;
    /**
     * Starts true and is cleared only by the interstitial's onAdLoaded callback;
     * showInterstitialAdmob will not show while it is true and sets it back to true after each
     * show, so each completed load is shown at most once.
     */
    private boolean interstitialLoadPending = true;
    private boolean adsEnabled = true;
    private com.google.android.gms.ads.formats.NativeAd nativeAdHolder = null;
    private boolean nativeAdReady = true;
    public long lastInterstitialTime = 0;

    /**
     * Holds the ads from the latest loadNativeAd batch; the field is given a new list once the
     * cache expires, so a reference taken earlier from getNativeAds keeps the old ads.
     */
    private List<com.google.android.gms.ads.formats.UnifiedNativeAd> nativeAds = new ArrayList<>();
    private com.google.android.gms.ads.AdLoader nativeAdLoader ;
    /**
     * Set on every ad arrival, so the one-hour reuse window counts from the last ad of a batch.
     */
    private long nativeAdLoadedTime = 0;

    /**
     * Single cached exit ad filled by loadExitNativeAd and read through getExitNativeAd; null
     * until the first load succeeds or after it expires.
     */
    private com.google.android.gms.ads.formats.UnifiedNativeAd exitNativeAd = null;
    private com.google.android.gms.ads.AdLoader exitNativeAdLoader ;
    private long exitNativeAdLoadedTime = 0;

    AdView bannerAdView = null;
    boolean adViewLoaded = false;

    protected BaseAdManager() {
    }

    /**
     * Called by showInterstitialAdmob after every show with the current time in milliseconds.
     */
    protected void saveInterstitialShowTime(long time) {
        DataCache.putLong2("LastShowInterstitialTime", time);
    }

    /**
     * Called from loadNativeExpress's failure callback with the same activity; the body is empty
     * at this level.
     */
    protected void onActivityReady(Activity activity) {
    }

    /**
     * Starts the banner size chain at bannerSizes[index] inside the activity's
     * R.id.nativeExpressAdView container; a missing container only logs, and any exception is
     * printed and swallowed.
     */
    public void loadSmartBanner(Activity activity, int index) {
        try {
            ViewGroup bannerView = (ViewGroup) activity.findViewById(R.id.nativeExpressAdView);
            if (bannerView == null) {
                LogHelper.logLong("loadSmartBanner not found view");
                return;
            }
            loadSmartBannerInto(bannerView, index);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadNativeExpress(Activity activity, ViewGroup bannerView) {
        if (!isAdsEnabled()) {
            System.out.println("loadNativeExpress 333");
            return;
        }

        if (bannerView == null) {
            return;
        }

        // The tag works as an in-flight flag: it is set before the request and cleared on load, on
        // failure or by the 15-second timer, so a repeated call during a load does nothing.
        if (bannerView.getTag(R.id.loadNativeExpressFlag) != null) {
            LogHelper.logLong("loadNativeExpress is loading");
            return;
        }

        // A visible container means an ad is already showing, so it is not reloaded.
        if (bannerView.getVisibility() == View.VISIBLE) {
            System.out.println("loadNativeExpress 555");
            return;
        }

        View backupNativeView = null;
        // The backup view is optional; a lookup failure leaves it null and nothing is hidden on
        // load.
        try {
            backupNativeView = activity.findViewById(R.id.otherNativeViewBackup);
        } catch (Exception e) {
        }

        if (bannerView != null) {
            String aid = xSocksApplication.getInstance().getConfigBean().getAid().getAdmobNativeSave();
            System.out.println("loadNativeExpress 111 id:" + aid);
            bannerView.setTag(R.id.loadNativeExpressFlag, "loading");
            final NativeExpressAdView adView = new NativeExpressAdView(activity);
            // A width of -1 is the library's full-width value, and the height is 150 dp.
            adView.setAdSize(new com.google.android.gms.ads.AdSize(-1, 150));
            adView.setAdUnitId(aid);
            // Clears whatever ad view the container held before, so only the new
            // NativeExpressAdView remains.
            bannerView.removeAllViews();
            bannerView.addView(adView);
            final View finalBackupNativeView = backupNativeView;
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder().build();

            // Clears the loading flag if no callback arrives in time
            final Runnable clearLoadingFlag = new Runnable() {
                @Override
                public void run() {
                    bannerView.setTag(R.id.loadNativeExpressFlag, null);
                }
            };

            // new Handler() binds to the calling thread's Looper, so this method must run on a
            // thread that has one, normally the main thread.
            final Handler handler = new Handler();

            adView.setAdListener(new com.google.android.gms.ads.AdListener() {
                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    // On failure the flag is cleared and the pending timer is cancelled, so a
                    // later call can retry at once.
                    bannerView.setTag(R.id.loadNativeExpressFlag, null);
                    System.out.println("loadNativeExpress fail");
                    handler.removeCallbacks(clearLoadingFlag);
                    onActivityReady(activity);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    // The container is shown and the backup native view hidden, so only one of the
                    // two ads is visible.
                    bannerView.setVisibility(View.VISIBLE);
                    bannerView.setTag(R.id.loadNativeExpressFlag, null);
                    LogHelper.logLong("loadNativeExpress loaded");
                    handler.removeCallbacks(clearLoadingFlag);
                    if (finalBackupNativeView != null) {
                        finalBackupNativeView.setVisibility(View.GONE);
                    }
                }
            });

            adView.loadAd(adRequest);

            // If neither callback arrives within 15000 ms, the flag is cleared anyway, so the
            // container is not blocked from loading again.
            handler.postDelayed(clearLoadingFlag, 15000);
        }
    }

    public void initAds(Context context) {
    }

    public void initAdsWithConfig(Context context, AdManager.ShowAdListener listener) {
    }

    /**
     * Hands the caller one native ad, either from the cache or from a new batch request of two
     * ads.
     */
    public void loadNativeAd(Context context, final com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener listener) {
        if (!isAdsEnabled()) {
            return;
        }

        // Reuse a cached native ad for up to one hour
        if (nativeAds.size() > 0 && ((System.currentTimeMillis() - nativeAdLoadedTime) <= 1000 * 60 * 60)) {
            // A cache hit calls the listener at once, on the calling thread, with the first ad of
            // the batch.
            listener.onUnifiedNativeAdLoaded(nativeAds.get(0));
            return;
        }
        // the cached ads expired: the new ones replace them
        nativeAds = new ArrayList<>();

        // With no unit id in remote config the method returns without calling the listener.
        String aid = xSocksApplication.getRemoteConfig().getString("admob_ad_native");
        if (TextUtils.isEmpty(aid)) {
            return;
        }
        com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener defaultCbk;
        defaultCbk = new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd) {
                nativeAdLoadedTime = System.currentTimeMillis();
                nativeAds.add(nativeAd);
                if (!nativeAdLoader.isLoading()) {
                    LogHelper.logLong("AdLoader end");
                    listener.onUnifiedNativeAdLoaded(nativeAd);
                }
                LogHelper.logLong("AdLoader add");
            }
        };

        nativeAdLoader = new com.google.android.gms.ads.AdLoader.Builder(context, aid)
                .forUnifiedNativeAd(defaultCbk).withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        LogHelper.logLong(String.format("The previous native ad failed to load. Attempting to"
                                + " load another."));
                        nativeAdLoader.isLoading();
                    }

                    @Override
                    public void onAdClicked() {
                        AdEventReporter.reportAdEvent(AdEventReporter.admobName, AdEventReporter.navite2v1Name, AdEventReporter.clickName);
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        AdEventReporter.reportAdEvent(AdEventReporter.admobName, AdEventReporter.navite2v1Name, AdEventReporter.implName);
                    }
                })
                .build();
        // Asks for two ads in a single request; both end up in nativeAds when they arrive.
        nativeAdLoader.loadAds(new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("6AFCAF3078132027309F95080B446B14").build(), 2);
    }

    public void loadAd(Context context, AdManager.LoadListener listener) {
    }

    public void loadAdWithCallback(Context context, AdCallback callback, boolean force) {
    }

    public void prepareAd(Context context, String adUid) {
    }

    public void initBanner(ViewGroup bannerView) {
    }

    /**
     * Loads a banner of size bannerSizes[index] into bannerView, and on failure calls itself again
     * with index + 1.
     */
    public void loadSmartBannerInto(ViewGroup bannerView, int index) {
        if (!isAdsEnabled()) {
            System.out.println("loadSmartBanner not show");
            return;
        }

        try {
            final ViewGroup finalBannerView = bannerView;
            final int finalIndex = index;
            String aid = xSocksApplication.getRemoteConfig().getString("admob_ad_banner");
            LogHelper.logLong("loadSmartBanner ,aid:" + aid);
            if (TextUtils.isEmpty(aid)) {
                // Unlike the native paths, an empty id does not stop the load: a fixed id is used
                // instead.
                aid = "ca-app-pub-0000000000000000/0000000000";
            }
            if (bannerView == null) {
                LogHelper.logLong("loadSmartBanner not found view");
                return;
            }
            // Ends the retry chain: with five sizes, one call makes at most five requests, for
            // indexes 0 through 4.
            if (finalIndex >= bannerSizes.length) {
                return;
            }
            com.google.android.gms.ads.AdSize adsize = bannerSizes[finalIndex];
            LogHelper.logLong("loadSmartBanner adsize:" + adsize.toString());
            bannerView.removeAllViews();
            // The container is made visible before the result of the request is known.
            bannerView.setVisibility(View.VISIBLE);
            com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                    .addTestDevice("8EE734DA8F146E7192903E0FAF5C7102").addTestDevice("B6CA184BFEE5B8213F4C7E4520455AE9")
                    .build();
            // The AdView is built on the application context, not on an activity.
            final AdView adView = new AdView(xSocksApplication.getInstance());
            adView.setAdSize(adsize);
            adView.setAdUnitId(aid);
            adView.setAdListener(new com.google.android.gms.ads.AdListener() {

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    LogHelper.logLong("loadSmartBanner onAdLoaded");
                    finalBannerView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    LogHelper.logLong("loadSmartBanner onAdFailedToLoad " + errorCode);
                    // Each failure retries with the next size; for example, LARGE_BANNER at index
                    // 0 fails and FULL_BANNER at index 1 is requested in the same container.
                    loadSmartBannerInto(finalBannerView, finalIndex + 1);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }
            });
            bannerView.addView(adView);
            adView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onHomeCreated(DBaseHomeActivity activity, Boolean nativeExpressAdView, boolean isActive) {
    }

    /**
     * admobOnly skips the fallback provider and facebookOnly skips AdMob; isAdmobFirst decides
     * which of the two is tried first, and the first successful show returns true. For example,
     * with admobOnly true and no AdMob ad ready, the result is false. Any exception also yields
     * false.
     */
    public boolean showInterstitial(Context context, boolean admobOnly, boolean facebookOnly) {
        try {
            LogHelper.logLong("showInterstitial start");
            if (isAdmobFirst()) {
                LogHelper.logLong("showInterstitial showAdmobInterstitial notShowFb:" + admobOnly);
                if (!facebookOnly) {
                    if (showInterstitialAdmob(context)) {
                        return true;
                    }
                }
                if (!admobOnly) {
                    if (showFallbackInterstitial(context)) {
                        return true;
                    }
                }
            } else {
                if (!admobOnly) {
                    if (showFallbackInterstitial(context)) {
                        return true;
                    }
                }
                if (!facebookOnly) {
                    if (showInterstitialAdmob(context)) {
                        return true;
                    }
                }
            }
            LogHelper.logLong("showInterstitial end");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public boolean canHandleBanner(Handler handler, ViewGroup viewGroup) {
        return false;
    }

    /**
     * findViewById may return null, and loadNativeExpress then returns without doing anything.
     */
    public void loadNativeInActivity(Activity activity) {
        View bannerView = activity.findViewById(R.id.nativeExpressAdView);
        loadNativeExpress(activity, (ViewGroup) bannerView);
    }

    public void releaseAds(Context cxt) {
    }

    public void loadDefaultBanner(ViewGroup bannerView) {
        loadSmartBannerInto(bannerView, 0);
    }

    public void loadDefaultSmartBanner(Activity activity) {
        loadSmartBanner(activity, 0);
    }

    public boolean showFallbackInterstitial(Context context) {
        return false;
    }

    public List<com.google.android.gms.ads.formats.UnifiedNativeAd> getNativeAds() {
        return nativeAds;
    }

    public boolean isOtherInterstitialLoaded(Context context) {
        return false;
    }

    public com.google.android.gms.ads.formats.UnifiedNativeAd getExitNativeAd() {
        return exitNativeAd;
    }

    public boolean showExitInterstitial(Context context) {
        return false;
    }

    public void onResumeAd(Context cxt) {
    }

    /**
     * Returns false only when the user info says not to put AdMob first; a missing user or any
     * exception while reading it leaves AdMob first.
     */
    protected boolean isAdmobFirst() {
        try {
            User user = xSocksApplication.getInstance().getUserInfo();
            if (!user.isShowAdmobFirst()) {
                LogHelper.logLong("Not ShowFBInt");
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    public void onStopAd(Context cxt) {
    }

    /**
     * Ads are off only for a VIP user; any exception while reading the user info, such as a null
     * user, leaves ads on.
     */
    public boolean isAdsEnabled() {
        try {
            User user = xSocksApplication.getInstance().getUserInfo();
            if (user.isIsVip()) {
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Keeps at most one exit ad; callers get no callback and read it later with getExitNativeAd.
     */
    public void loadExitNativeAd(Context context) {
        if (!isAdsEnabled()) {
            return;
        }

        // A cached exit ad expires after one hour
        if (exitNativeAd != null) {
            // For example, an ad loaded 61 minutes ago is dropped and a new one requested, while
            // one loaded 59 minutes ago returns early.
            if ((System.currentTimeMillis() - exitNativeAdLoadedTime) > 1000 * 60 * 60) {
                LogHelper.logLong("onBackPressed cache exp");
                exitNativeAd = null;
            } else {
                LogHelper.logLong("onBackPressed cached " + exitNativeAdLoadedTime);
                return;
            }
        }

        String aid = xSocksApplication.getRemoteConfig().getString("admob_ad_native_exit");
        if (TextUtils.isEmpty(aid)) {
            // An empty exit unit id stops the load, leaving exitNativeAd null.
            LogHelper.logLong("ExitNativeAd aid is null");
            return;
        }
        com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener defaultCbk;
        defaultCbk = new com.google.android.gms.ads.formats.UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
            @Override
            public void onUnifiedNativeAdLoaded(com.google.android.gms.ads.formats.UnifiedNativeAd nativeAd) {
                // Each arrival replaces the cached ad and restarts its one-hour life.
                exitNativeAd = nativeAd;
                exitNativeAdLoadedTime = System.currentTimeMillis();
            }
        };

        exitNativeAdLoader = new com.google.android.gms.ads.AdLoader.Builder(context, aid)
                .forUnifiedNativeAd(defaultCbk).withAdListener(new com.google.android.gms.ads.AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        LogHelper.logLong(String.format("The previous native ad failed to load. Attempting to"
                                + " load another."));
                        exitNativeAdLoader.isLoading();
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        AdEventReporter.reportAdEvent(AdEventReporter.admobName, AdEventReporter.exitNaviteName, AdEventReporter.clickName);
                    }

                    @Override
                    public void onAdImpression() {
                        super.onAdImpression();
                        AdEventReporter.reportAdEvent(AdEventReporter.admobName, AdEventReporter.exitNaviteName, AdEventReporter.implName);
                    }
                })
                .build();
        // Requests a single ad, unlike the two-ad batch in loadNativeAd.
        exitNativeAdLoader.loadAds(new com.google.android.gms.ads.AdRequest.Builder().addTestDevice("6AFCAF3078132027309F95080B446B14").build(), 1);
    }

    protected boolean isInterstitialLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    protected void broadcastInterstitialClosed() {
        LocalBroadcastManager.getInstance(xSocksApplication.getInstance()).sendBroadcast(new Intent("ACTION_INTERSTITAL_CLOSED"));
    }

    /**
     * Creates a new InterstitialAd and requests it, unless ads are off or a loaded ad is already
     * waiting.
     */
    public void loadInterstitial(Context context) {
        if (!isAdsEnabled()) {
            return;
        }
        String aid = xSocksApplication.getRemoteConfig().getString("admob_ad_interstitial");
        LogHelper.logLong("loadInterstitialAdmob,aid:" + aid);
        // Only a finished load is detected here; a second call while a request is still in
        // progress replaces interstitialAd with a new instance.
        if (isInterstitialLoaded()) {
            LogHelper.logLong("loadInterstitialAdmob is loaded");
            return;
        }
        com.google.android.gms.ads.AdRequest adRequest = new com.google.android.gms.ads.AdRequest.Builder()
                .addTestDevice("6AFCAF3078132027309F95080B446B14")
                .build();
        interstitialAd = new com.google.android.gms.ads.InterstitialAd(context);
        interstitialAd.setAdUnitId(aid);
        interstitialAd.setAdListener(new com.google.android.gms.ads.AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                LogHelper.logLong("loadInterstitialAd onAdLoaded");
                // Clearing the pending flag is what lets showInterstitialAdmob show this ad.
                interstitialLoadPending = false;
                broadcastInterstitialLoaded();
            }

            @Override
            public void onAdClicked() {
                AdEventReporter.reportAdEvent(AdEventReporter.admobName, AdEventReporter.connectedName, AdEventReporter.clickName);
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                LogHelper.logLong("onAdOpened");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);
                LogHelper.logLong("onAdFailedToLoad i:" + errorCode);
            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Closing a shown ad sends the CLOSEDWIN action, which is separate from the CLOSED
                // action that showInterstitialThenReload sends when no ad appeared.
                broadcastInterstitialClosedWin();
            }

            @Override
            public void onAdLeftApplication() {
                super.onAdLeftApplication();
            }
        });
        interstitialAd.loadAd(adRequest);
    }

    protected void broadcastInterstitialLoaded() {
        LocalBroadcastManager.getInstance(xSocksApplication.getInstance()).sendBroadcast(new Intent("ACTION_INTERSTITAL_LOADED"));
    }

    /**
     * When no ad was shown and none is ready, the closed broadcast is sent even though no ad
     * appeared; then a new load starts and releaseAds is called.
     */
    public boolean showInterstitialThenReload(Context context) {
        boolean shown = showInterstitial(context, false, false);
        if (!shown && !hasLoadedInterstitial(context)) {
            broadcastInterstitialClosed();
            loadInterstitial(context);
            releaseAds(context);
        }
        return shown;
    }

    protected void broadcastInterstitialClosedWin() {
        LocalBroadcastManager.getInstance(xSocksApplication.getInstance()).sendBroadcast(new Intent("ACTION_INTERSTITAL_CLOSEDWIN"));
    }

    protected boolean showInterstitialAdmob(Context context) {
        // Needs a loaded ad whose onAdLoaded has already cleared interstitialLoadPending.
        if (interstitialAd != null && interstitialAd.isLoaded() && !interstitialLoadPending) {
            LogHelper.logLong("showInterstitial Admob");
            interstitialAd.show();
            // Marks the shown ad as used, records the show time, and then asks loadInterstitial
            // for the next ad.
            interstitialLoadPending = true;
            saveInterstitialShowTime(System.currentTimeMillis());

            loadInterstitial(context);
            return true;
        }
        return false;
    }

    public boolean isAdmobInterstitialLoaded(Context context) {
        return interstitialAd != null && interstitialAd.isLoaded();
    }

    /**
     * Checks AdMob first and then the other provider; isOtherInterstitialLoaded returns false at
     * this level, so here only AdMob counts.
     */
    public boolean hasLoadedInterstitial(Context context) {
        if (isAdmobInterstitialLoaded(context)) {
            LogHelper.logLong("Interstitial isLoadedAdmobInterstitial true");
            return true;
        }

        if (isOtherInterstitialLoaded(context)) {
            LogHelper.logLong("Interstitial isLoadInterstitialOtherAd true");
            return true;
        }
        return false;
    }
}
