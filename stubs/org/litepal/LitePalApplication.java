// Stand-in for LitePal's org.litepal.LitePalApplication (outside library that no registry serves):
// holds the context that org.litepal.crud.DataSupport opens its database with.
package org.litepal;

import android.content.Context;

public class LitePalApplication {
    private static Context sContext;

    public static void initialize(Context context) {
        sContext = context;
    }

    public static Context getContext() {
        return sContext;
    }
}
