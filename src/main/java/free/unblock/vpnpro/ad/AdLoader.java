package free.unblock.vpnpro.ad;

import android.app.Activity;
import android.view.View;

import free.unblock.vpnpro.ads.NativeAdViewHolder;

public class AdLoader {

    private NativeAdViewHolder viewHolder;

    public AdLoader(Activity activity, View adView) {
        viewHolder = new NativeAdViewHolder(activity, adView);
    }

    public void load() {
        viewHolder.onRefresh();
    }

    public void destroy() {
        viewHolder = null;
    }
}
