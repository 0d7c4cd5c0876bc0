/*
 * Makes a view blink by fading its alpha from fully opaque to transparent and back, repeating
 * without end; one lazily created instance is reached through getInstance.
 */
package free.unblock.vpnpro.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;

public class BlinkAnimator {

    public static BlinkAnimator getInstance() {
        return BlinkAnimator.SingletonHolder.instance;
    }

    private BlinkAnimator() {
    }

    /**
     * duration is the length of one fade, and REVERSE mode plays it back, so a full blink takes
     * twice that. For example, 500 ms gives a 1000 ms cycle. A null view is ignored.
     */
    public void startBlink(View itemView, long duration) {
        if (itemView == null) return;
        Animation animation = new AlphaAnimation(1, 0);
        animation.setDuration(duration);
        animation.setInterpolator(new LinearInterpolator());
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        itemView.startAnimation(animation);
    }

    private static class SingletonHolder {

        private static BlinkAnimator instance = new BlinkAnimator();
    }
}
