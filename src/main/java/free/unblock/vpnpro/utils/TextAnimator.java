package free.unblock.vpnpro.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.widget.TextView;

public class TextAnimator {
    // a pulse of the text (grows and comes back), started by the caller
    public static ObjectAnimator createAnimator(TextView textView) {
        ObjectAnimator animator = ObjectAnimator.ofPropertyValuesHolder(textView,
                PropertyValuesHolder.ofFloat("scaleX", 1f, 1.3f),
                PropertyValuesHolder.ofFloat("scaleY", 1f, 1.3f));
        animator.setDuration(300);
        animator.setRepeatMode(ValueAnimator.REVERSE);
        return animator;
    }
}
