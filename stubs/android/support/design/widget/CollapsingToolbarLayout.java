// Stand-in for Android's design library (android.support.design.widget.CollapsingToolbarLayout): a plain FrameLayout
// that keeps its title; it never collapses.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class CollapsingToolbarLayout extends FrameLayout {

    private CharSequence title;

    public CollapsingToolbarLayout(Context context) {
        super(context);
    }

    public CollapsingToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTitle(CharSequence title) {
        this.title = title;
    }

    public CharSequence getTitle() {
        return title;
    }

    public void setCollapsedTitleTextColor(int color) {
        // the stand-in draws no title of its own
    }
}
