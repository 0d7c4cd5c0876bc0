// Stand-in for Google Mobile Ads (com.google.android.gms.ads.NativeExpressAdView): a native express banner that never fills.
package com.google.android.gms.ads;

import android.content.Context;

public final class NativeExpressAdView extends BaseAdView {

    public NativeExpressAdView(Context context) {
        super(context);
    }
}
