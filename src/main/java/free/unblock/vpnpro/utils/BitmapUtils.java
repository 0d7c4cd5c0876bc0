package free.unblock.vpnpro.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtils {
    public static Bitmap decodeFile(String filePath) {
        return BitmapFactory.decodeFile(filePath);
    }
}
