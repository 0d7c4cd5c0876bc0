// Stand-in for Android's support library (android.support.v4.widget.SwipeRefreshLayout): a plain FrameLayout that
// keeps its refreshing state and calls its OnRefreshListener when pulled down; no spinner is drawn.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class SwipeRefreshLayout extends FrameLayout {

    private static final int PULL_DISTANCE_DP = 64;

    private OnRefreshListener listener;
    private boolean refreshing;
    private float downY;

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setProgressViewOffset(boolean scale, int start, int end) {
    }

    public void setColorSchemeResources(int... colorResIds) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && !refreshing
                && ev.getY() - downY > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
            refreshing = true;
            listener.onRefresh();
        }
        super.dispatchTouchEvent(ev);
        return true;
    }

    public interface OnRefreshListener {
        void onRefresh();
    }
}
