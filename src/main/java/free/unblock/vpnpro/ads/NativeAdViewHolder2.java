package free.unblock.vpnpro.ads;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import free.unblock.vpnpro.R;

public class NativeAdViewHolder2 {

    private final UnifiedNativeAdView adView;

    // Puts a native ad view with its asset views into the given container.
    public NativeAdViewHolder2(View rootView) {
        ViewGroup container = (ViewGroup) rootView;
        adView = (UnifiedNativeAdView) LayoutInflater.from(rootView.getContext())
                .inflate(R.layout.native_ad_view2, container, false);
        container.addView(adView);

        adView.setHeadlineView(adView.findViewById(R.id.native_ad_headline));
        adView.setBodyView(adView.findViewById(R.id.native_ad_body));
        adView.setCallToActionView(adView.findViewById(R.id.native_ad_call_to_action));
        adView.setIconView(adView.findViewById(R.id.native_ad_icon));
        adView.setPriceView(adView.findViewById(R.id.native_ad_price));
        adView.setStoreView(adView.findViewById(R.id.native_ad_store));
        adView.setStarRatingView(adView.findViewById(R.id.native_ad_stars));
        adView.setAdvertiserView(adView.findViewById(R.id.native_ad_advertiser));
        adView.setMediaView((MediaView) adView.findViewById(R.id.native_ad_media));
    }

    public UnifiedNativeAdView getAdView() {
        return adView;
    }
}
