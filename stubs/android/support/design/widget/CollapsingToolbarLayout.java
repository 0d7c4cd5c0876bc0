// Stand-in for Android's design library (android.support.design.widget.CollapsingToolbarLayout): a plain FrameLayout
// that draws no title of its own and never collapses.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CollapsingToolbarLayout extends FrameLayout {

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(CharSequence title) {
    }

    public void setCollapsedTitleTextColor(int color) {
    }
}
