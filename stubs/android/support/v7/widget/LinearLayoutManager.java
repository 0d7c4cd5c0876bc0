// Stand-in for Android's support library (android.support.v7.widget.LinearLayoutManager): the orientation of the
// stand-in RecyclerView's list.
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {

    public static final int VERTICAL = 1;

    private int orientation = VERTICAL;

    public LinearLayoutManager(Context context) {
    }

    /**
     * Any value is kept here, unlike the support library, which rejects all but HORIZONTAL and
     * VERTICAL.
     */
    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public int getOrientation() {
        return orientation;
    }

    public void scrollToPosition(int position) {
        // the stand-in RecyclerView shows every row and does not scroll
    }
}
