/*
 * Subclasses the Android WebView without adding behavior; each constructor passes its arguments
 * straight to the matching WebView constructor.
 */
package com.fenroro.webviewer.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class WebViewer extends WebView {
    public WebViewer(Context context) {
        super(context);
    }

    /**
     * Android's layout inflation calls this two-argument constructor when the view is declared in
     * XML.
     */
    public WebViewer(Context context, AttributeSet attr) {
        super(context, attr);
    }

    public WebViewer(Context context, AttributeSet attr, int defStyle) {
        super(context, attr, defStyle);
    }
}
