/*
 * Binds a native-ad card layout: the constructor shows or hides rootView according to
 * shouldShowAd, looks up the small and large ad views and the refresh, more, install and loading
 * controls by id, and registers itself as the click listener on five of them. onClick and
 * onRefresh have empty bodies here, and setListener only stores the listener in adRefreshListener.
 */
package free.unblock.vpnpro.ads;

import android.app.Activity;
import android.support.v4.widget.ContentLoadingProgressBar;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import free.unblock.vpnpro.R;
import free.unblock.vpnpro.model.User;
import free.unblock.vpnpro.xSocksApplication;

public class NativeAdViewHolder implements View.OnClickListener {
    private AdRefreshListener adRefreshListener;
    private String logTag = "DAP";
    private View rootView;
    private View adContainer = null;
    private final View smallAdLayout;
    private final ImageView smallAdIcon;
    private final TextView smallAdTitle;
    private final RatingBar smallAdRating;
    private final TextView smallAdDes;
    private final View largeAdLayout;
    private final ImageView largeAdIcon;
    private final TextView largeAdTitle;
    private final TextView bigAdDes;
    private final ImageView largeAdImage;
    private final ImageView refreshIcon;
    private final ContentLoadingProgressBar forwardingProgress;
    private final ImageView moreButton;
    private final TextView installText;
    private final ImageView refreshImage;
    private final TextView refreshText;
    private final TextView adLoadingText;
    private final ContentLoadingProgressBar loadingProgress;

    private Activity activity;
    private final com.nostra13.universalimageloader.core.ImageLoader imageLoader;

    /**
     * Hides ads only for a VIP user whose type is 1; a VIP user of another type still gets true,
     * whereas BaseAdManager.isAdsEnabled turns ads off for any VIP. Any exception while reading
     * the user, such as a null user, gives true.
     */
    public static boolean shouldShowAd() {
        try {
            User user = xSocksApplication.getInstance().getUserInfo();
            if (user.isIsVip() && user.getType() == 1) {
                return false;
            }
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * rootView must contain every id looked up here: if imageViewMore, refresh_iv,
     * imageViewRefresh, textViewInstall or textViewAdLoading is missing, findViewById returns null
     * and the next setVisibility or setOnClickListener call throws.
     */
    public NativeAdViewHolder(Activity activity, View rootView) {
        if (!shouldShowAd()) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }

        this.rootView = rootView;
        this.activity = activity;
        imageLoader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();

        smallAdLayout = rootView.findViewById(R.id.small_ad_layout);
        smallAdIcon = (ImageView) rootView.findViewById(R.id.small_ad_icon);
        smallAdTitle = (TextView) rootView.findViewById(R.id.small_ad_title);
        smallAdRating = (RatingBar) rootView.findViewById(R.id.small_ad_rating);
        smallAdDes = (TextView) rootView.findViewById(R.id.small_ad_des);
        largeAdLayout = rootView.findViewById(R.id.large_ad_layout);
        largeAdIcon = (ImageView) rootView.findViewById(R.id.large_ad_icon);
        largeAdTitle = (TextView) rootView.findViewById(R.id.large_ad_title);
        bigAdDes = (TextView) rootView.findViewById(R.id.big_ad_des);
        largeAdImage = (ImageView) rootView.findViewById(R.id.large_ad_image);

        moreButton = (ImageView) rootView.findViewById(R.id.imageViewMore);
        // The more button is always made visible, whatever shouldShowAd returned for the root.
        moreButton.setVisibility(View.VISIBLE);

        refreshIcon = (ImageView) rootView.findViewById(R.id.refresh_iv);
        refreshIcon.setOnClickListener(this);

        forwardingProgress = (ContentLoadingProgressBar) rootView.findViewById(R.id.progressForwarding);
        installText = (TextView) rootView.findViewById(R.id.textViewInstall);
        refreshImage = (ImageView) rootView.findViewById(R.id.imageViewRefresh);
        refreshText = (TextView) rootView.findViewById(R.id.textViewRefresh);
        refreshImage.setOnClickListener(this);
        adLoadingText = (TextView) rootView.findViewById(R.id.textViewAdLoading);
        loadingProgress = (ContentLoadingProgressBar) rootView.findViewById(R.id.progressLoading);

        moreButton.setOnClickListener(this);
        Log.d(logTag, "mImageViewMore setOnclick");

        installText.setOnClickListener(this);
        adLoadingText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    }

    public void onRefresh() {
    }

    public void setListener(NativeAdViewHolder.AdRefreshListener listener) {
        adRefreshListener = listener;
    }

    public interface AdRefreshListener {
    }
}
