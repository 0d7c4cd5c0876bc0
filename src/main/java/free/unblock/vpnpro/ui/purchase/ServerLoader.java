/*
 * Handles two jobs: showing a server's country flag and fetching the server list along with
 * account and config data. Flags come from up to three sources, in order: a bundled PNG under
 * assets/cu, a file already in cacheDir/flags, then ImageLoader fetching the flag URL. The static
 * assetFlags map, filled once when the class loads, answers the first check without listing assets
 * on each call. loadServerList sends any unverified purchases with the request, decrypts each
 * reply field with aesKey and hands it to the application, then tells its LoadListener whether
 * this succeeded.
 */
package free.unblock.vpnpro.ui.purchase;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.myvolley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;

import free.unblock.vpnpro.model.ServerModel;
import free.unblock.vpnpro.utils.BitmapUtils;
import free.unblock.vpnpro.utils.CryptoUtils;
import free.unblock.vpnpro.utils.DataCache;
import free.unblock.vpnpro.utils.LogHelper;
import free.unblock.vpnpro.utils.UrlUtils;
import free.unblock.vpnpro.xSocksApplication;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerLoader {

    /**
     * Keys are file names found in assets/cu, such as a flag code followed by ".png"; the value is
     * always true, so only a key's presence matters.
     */
    private static HashMap<String, Boolean> assetFlags = new HashMap<>();

    static {
        // Runs when the class is first used and needs the application instance to exist; if
        // listing fails the map stays empty and every flag falls back to the cache file or the
        // network.
        try {
         String[] list = xSocksApplication.getInstance().getAssets().list("cu");
         for (int i = 0; i < list.length; i++){
             assetFlags.put(list[i], true);
         }
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when the asset cannot be opened or decoded; IOExceptions are printed, not
     * thrown.
     */
    public static Bitmap loadAssetBitmap(Context context, String fileName) {
        AssetManager assetManager = context.getResources().getAssets();
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            is = assetManager.open(fileName);
            bitmap = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }

    public static void loadFlag(Context context, ServerModel serverModel, final ImageView imageView) {
        try {
            // The cache file name comes from UrlUtils.fileNameOf applied to the flag URL, so
            // servers sharing a flag URL share one cached file.
            final String flagCacheDir = context.getCacheDir() + "/flags/";
            final String filePath = flagCacheDir + UrlUtils.fileNameOf(serverModel.getCountryFlagUrl());
            // The asset check is a map lookup; a bundled flag is then decoded synchronously on the
            // caller's thread.
            if (hasFlagAsset(context, serverModel)) {
                Bitmap bitmap = ServerLoader.loadAssetBitmap(context, "cu/" + serverModel.getCountryFlag() + ".png");
                if (bitmap != null)
                    imageView.setImageBitmap(bitmap);
            } else if (new File(filePath).isFile()) {
                LogHelper.logLong("showurl cache");
                // A cached file is decoded in doInBackground off the UI thread, and onPostExecute
                // sets the bitmap back on the UI thread; a null decode leaves the view unchanged.
                new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... voids) {
                        return decodeCached(voids);
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        showBitmap(bitmap);
                    }

                    protected Bitmap decodeCached(Void... voids) {
                        return BitmapUtils.decodeFile(filePath);
                    }

                    protected void showBitmap(Bitmap bitmap) {
                        if (bitmap != null)
                            imageView.setImageBitmap(bitmap);

                    }
                }.execute();
            } else {
                // With no bundled or cached copy, ImageLoader loads the URL and displays it into
                // the view itself.
                ImageLoader.getInstance().displayImage(serverModel.getCountryFlagUrl(), imageView);
            }
        } catch (Exception e) {
        }
    }

    public static void loadServerList(Context context, final LoadListener listener) {

        // The request path carries the user's coin count and the phone info string as query
        // parameters, so getUserInfo must already return a user.
        String url = "/index.php?d=Server&c=Server&m=alistV2&co="
                + xSocksApplication.getInstance().getUserInfo().getCoins() + "&"
                + xSocksApplication.phoneInfo;
        LogHelper.logLong("loadServer start " + url);

        // Pending purchases travel under "vipcontent" so the reply can carry their verify status;
        // with none, the body is an empty JSON object.
        String unverifiedContent = new PurchaseVerifier().getUnverifiedPurchases();
        JSONObject requestJson = new JSONObject();
        if (!TextUtils.isEmpty(unverifiedContent)) {
            try {
                requestJson.put("vipcontent", unverifiedContent);
            } catch (JSONException ignore) {
                ignore.printStackTrace();
            }
        }
        LogHelper.logLong("load server start");
        new com.android.myvolley.toolbox.ServerJsonRequest(context, 1, xSocksApplication.getInstance().getBaseServerList(), url, requestJson, new com.android.myvolley.Response.Listener() {

            @Override
            public void onResponse(Object o) {
                handleResponse((JSONObject) o);
            }

            public void handleResponse(JSONObject response) {
                try {
                    // All nine fields are read before anything is stored, so a reply lacking any
                    // of them fails to onLoadFailed before the version and time are recorded or
                    // any list is replaced.
                    String user = response.getString("user");
                    String data = response.getString("data");
                    String bdata = response.getString("bdata");
                    String baseServerList = response.getString("baseServerList");
                    String port = response.getString("port");
                    String config = response.getString("aconfig");
                    String invite_user_list = response.getString("invite_user_list");
                    String btpkg = response.getString("btpkg");
                    int listVer = response.getInt("listver");
                    // These are written before any decryption, so a later decrypt or update
                    // failure still leaves the new version and load time recorded.
                    DataCache.putInt2("LAST_LIST_VER", listVer);
                    DataCache.putLong2("LAST_LOAD_LIST_TIME", System.currentTimeMillis());
                    String decryptedUser = CryptoUtils.decrypt(user, new String(xSocksApplication.aesKey));
                    try {
                        // verify_status is optional: a missing key, failed decryption or bad JSON
                        // array is printed and ignored so the list still loads.
                        String verifyStatus = CryptoUtils.decrypt(response.getString("verify_status"), new String(xSocksApplication.aesKey));
                        if (!TextUtils.isEmpty(verifyStatus)) {
                            PurchaseVerifier purchaseVerifier = new PurchaseVerifier();
                            purchaseVerifier.handleVerifyStatus(new JSONArray(verifyStatus), decryptedUser, null);
                        }
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }
                    xSocksApplication application = xSocksApplication.getInstance();
                    // Updates run one after another; if one throws, those before it stay applied
                    // and the listener gets onLoadFailed.
                    application.updateBaseServerList(CryptoUtils.decrypt(baseServerList, new String(xSocksApplication.aesKey))); // baseserver
                    application.updateVpnServerList(CryptoUtils.decrypt(data, new String(xSocksApplication.aesKey)));
                    application.updateVpnBrowserServerList(CryptoUtils.decrypt(bdata, new String(xSocksApplication.aesKey)));
                    application.updateUserInfo(CryptoUtils.decrypt(user, new String(xSocksApplication.aesKey)));
                    application.initPortAcl(CryptoUtils.decrypt(port, new String(xSocksApplication.aesKey)));
                    application.saveAdConfig(CryptoUtils.decrypt(config, new String(xSocksApplication.aesKey)));
                    application.updateInviteUserList(CryptoUtils.decrypt(invite_user_list, new String(xSocksApplication.aesKey)));
                    application.saveTorrentConfigList(CryptoUtils.decrypt(btpkg, new String(xSocksApplication.aesKey)));

                    LogHelper.logLong("load server success");
                    if (listener != null)
                    listener.onLoaded();
                } catch (Exception e) {
                    LogHelper.logLong("load server Error:" + e.getMessage());
                    if (listener != null)
                    listener.onLoadFailed();
                }

            }
        }, new com.android.myvolley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Covers failures reported by the request layer itself, as opposed to a reply that
                // cannot be read.
                LogHelper.logLong("load server Error2:" + error.getMessage());
                if (listener != null)
                listener.onLoadFailed();
            }
        });
    }

    /**
     * onLoaded follows a reply whose fields all decrypted and stored; onLoadFailed covers both
     * request errors and any exception while handling the reply.
     */
    public interface LoadListener{
        void onLoaded();
        void onLoadFailed();
    }

    /**
     * False both for flags not bundled and for every flag when the static asset listing failed.
     */
    public static boolean hasFlagAsset(Context context, ServerModel serverModel) {
        return assetFlags.get(serverModel.getCountryFlag() + ".png") != null;
    }


}
