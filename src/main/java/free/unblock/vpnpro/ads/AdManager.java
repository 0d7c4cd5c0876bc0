/*
 * Holds a single shared ad manager built on BaseAdManager. When it is constructed, it reads the
 * aid section of the application's config bean. onActivityReady passes the activity to
 * initAdsWithConfig with an empty listener. The show, init, load, banner, release and clear
 * methods all return without doing anything. canHandleBanner always answers true, and both
 * interstitial queries always answer false.
 */
package free.unblock.vpnpro.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.view.ViewGroup;

import free.unblock.vpnpro.model.ConfigBean;
import free.unblock.vpnpro.xSocksApplication;

public class AdManager extends BaseAdManager {

    /**
     * Created when the class is first loaded, so the constructor's config read happens at that
     * moment, and getInstance hands back this same object every time.
     */
    protected static AdManager INSTANCE = new AdManager();
    private String tag = "AdUtil";
    private String adUnitName = "MvShowAdN2";
    private boolean adShowing = false;
    protected long lastShowTime = 0;
    private ConfigBean.AidBean aidConfig;

    protected AdManager() {
        // Any exception, such as a missing application instance or config bean, is printed and
        // swallowed, which leaves aidConfig null.
        try {
            aidConfig = xSocksApplication.getInstance().getConfigBean().getAid();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    @Override
    public void onActivityReady(Activity activity) {
        // The anonymous listener is empty because ShowAdListener declares no methods.
        initAdsWithConfig(activity, new ShowAdListener() {});
    }

    public interface ShowAdListener {}

    public interface LoadListener {}

    public void showAdWithCallback(Activity activity, boolean noLog, final ShowAdListener showAdListener) {
        // no-op
    }

    @Override
    public void initAds(Context context) {
        // no-op
    }

    @Override
    public void initAdsWithConfig(Context context, final ShowAdListener listener) {
        // no-op
    }

    @Override
    public void loadAdWithCallback(Context context, final AdCallback callback, boolean noLog) {
        // no-op
    }

    @Override
    public void initBanner(ViewGroup adContainer) {
        // no-op
    }

    @Override
    public boolean canHandleBanner(Handler mainHandler, ViewGroup adContainer) {
        // Returns true without looking at the handler or the container.
        return true;
    }

    public void release() {
        // no-op
    }

    @Override
    public void releaseAds(Context context) {
        // The branch has an empty body, so the method has the same effect whether ads are enabled
        // or not.
        if (!isAdsEnabled()) {
            // no-op
        }
    }

    public void clearAd() {
        // no-op
    }

    @Override
    public boolean showFallbackInterstitial(Context context) {
        return false;
    }

    @Override
    public boolean isOtherInterstitialLoaded(Context context) {
        return false;
    }
}
