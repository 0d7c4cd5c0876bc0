package free.unblock.vpnpro;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import free.unblock.vpnpro.utils.Constants;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Installs the tunnel programs into Constants.filesPath and tells the screens when it is done.
 */
public class InitializeService extends IntentService {
    private static final String TAG = "InitializeService";

    public static final String ACTION_INITIALIZE = "free.unblock.vpnpro.ACTION_INITIALIZE";
    public static final String ACTION_INITIALIZED = "free.unblock.vpnpro.ACTION_INITIALIZED";
    public static final String ACTION_INIT_ASSETS = "free.unblock.vpnpro.ACTION_INIT_ASSETS";

    public InitializeService() {
        super("InitializeService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        for (String name : Constants.binaryNames) {
            installProgram(name);
        }
        LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(this);
        broadcastManager.sendBroadcast(new Intent(ACTION_INIT_ASSETS));
        broadcastManager.sendBroadcast(new Intent(ACTION_INITIALIZE));
        broadcastManager.sendBroadcast(new Intent(ACTION_INITIALIZED));
    }

    // links the program of that name found on the PATH into Constants.filesPath
    private void installProgram(String name) {
        File target = new File(Constants.filesPath, name);
        for (String dir : System.getenv("PATH").split(File.pathSeparator)) {
            File source = new File(dir, name).getAbsoluteFile();
            if (source.isFile() && source.canExecute()) {
                try {
                    Files.deleteIfExists(target.toPath());
                    Files.createSymbolicLink(target.toPath(), source.toPath());
                } catch (IOException e) {
                    Log.e(TAG, "cannot install " + name, e);
                }
                return;
            }
        }
        Log.e(TAG, name + " is not on the PATH");
    }
}
