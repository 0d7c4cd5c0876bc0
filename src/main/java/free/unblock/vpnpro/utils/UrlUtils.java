package free.unblock.vpnpro.utils;

import android.net.Uri;

public class UrlUtils {
    // the last path segment of the url ("" if it has none)
    public static String fileNameOf(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        return name == null ? "" : name;
    }
}
