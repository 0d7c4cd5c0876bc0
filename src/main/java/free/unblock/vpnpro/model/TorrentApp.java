package free.unblock.vpnpro.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class TorrentApp {
    private String packageName;
    private String appName;

    public static List<TorrentApp> arrayFromData(String jsonStr) {
        Type listType = new TypeToken<ArrayList<TorrentApp>>() {
        }.getType();
        return new Gson().fromJson(jsonStr, listType);
    }
}
