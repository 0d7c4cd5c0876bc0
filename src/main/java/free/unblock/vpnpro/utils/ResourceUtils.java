package free.unblock.vpnpro.utils;

import android.content.Context;

public class ResourceUtils {
    // id of the drawable with this name, 0 if there is none
    public static int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }
}
