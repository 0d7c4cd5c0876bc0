package free.unblock.vpnpro.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.VpnService;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.google.gson.Gson;

import free.unblock.vpnpro.aidl.Config;
import free.unblock.vpnpro.aidl.IxSocksService;
import free.unblock.vpnpro.aidl.IxSocksServiceCallback;
import free.unblock.vpnpro.utils.Constants;
import free.unblock.vpnpro.utils.DataCache;
import free.unblock.vpnpro.xSocksApplication;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class xSocksVpnService extends VpnService {
    private static final String TAG = "xSocksVpnService";
    private static final String ACTION_SERVICE = "io.github.xSocks.SERVICE_FlashVPN";
    private static final String ACTION_CLOSE = "io.github.xSocks.CLOSE_FlashVPN";

    private static final String VPN_ADDRESS = "26.26.26.1";
    private static final String TUN2SOCKS_ADDRESS = "26.26.26.2";
    private static final int VPN_MTU = 1500;
    private static final int SOCKS_WAIT_MILLIS = 5000;

    private final RemoteCallbackList<IxSocksServiceCallback> callbacks = new RemoteCallbackList<>();
    // starts and stops run one after the other, off the caller's thread
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    private volatile int state = Constants.State.INIT.ordinal();
    private String profileName;
    private Process ssLocal, tun2socks;
    private ParcelFileDescriptor tun;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            stopTunnelAsync();
        }
    };

    private final IxSocksService.Stub binder = new IxSocksService.Stub() {
        @Override
        public int getState() {
            return state;
        }

        @Override
        public void start(String configJson) {
            final Config config = new Gson().fromJson(configJson, Config.class);
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    startTunnel(config);
                }
            });
        }

        @Override
        public void stop() {
            stopTunnelAsync();
        }

        @Override
        public void registerCallback(IxSocksServiceCallback cb) {
            callbacks.register(cb);
        }

        @Override
        public void unregisterCallback(IxSocksServiceCallback cb) {
            callbacks.unregister(cb);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        registerReceiver(closeReceiver, new IntentFilter(ACTION_CLOSE));
    }

    @Override
    public IBinder onBind(Intent intent) {
        if (ACTION_SERVICE.equals(intent.getAction())) {
            return binder;
        }
        return super.onBind(intent);
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(closeReceiver);
        worker.shutdownNow();
        try {
            // a start under way ends first, so that the programs it started are stopped too
            worker.awaitTermination(SOCKS_WAIT_MILLIS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException ignored) {
        }
        killTunnel();
        callbacks.kill();
        super.onDestroy();
    }

    private void stopTunnelAsync() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (state == Constants.State.INIT.ordinal() || state == Constants.State.STOPPED.ordinal()) {
                    return;
                }
                changeState(Constants.State.STOPPING);
                killTunnel();
                changeState(Constants.State.STOPPED);
            }
        });
    }

    private void startTunnel(Config config) {
        killTunnel();
        profileName = config.profileName;
        DataCache.putBoolean2("IPC_FAIL", false);
        changeState(Constants.State.CONNECTING);
        try {
            // VpnConfigBuilder puts the server's port in localPort and the local SOCKS port in socksPort
            ssLocal = new ProcessBuilder(program("ss-local"),
                    "-s", config.serverIp, "-p", String.valueOf(config.localPort),
                    "-k", config.password, "-m", config.cipher,
                    "-b", "127.0.0.1", "-l", String.valueOf(config.socksPort))
                    .redirectErrorStream(true)
                    .redirectOutput(new File(Constants.filesPath, "ss-local.log"))
                    .start();
            if (!waitForSocks(config.socksPort)) {
                throw new IOException("ss-local does not accept on port " + config.socksPort);
            }
            tun = TunDevice.establish(buildInterface(config));
            if (tun == null) {
                DataCache.putBoolean2("IPC_FAIL", true);
                throw new IOException("no tun interface");
            }
            try {
                tun2socks = new ProcessBuilder(program("tun2socks"),
                        "--netif-ipaddr", TUN2SOCKS_ADDRESS, "--netif-netmask", "255.255.255.0",
                        "--socks-server-addr", "127.0.0.1:" + config.socksPort,
                        "--tunfd", String.valueOf(tun.getFd()), "--tunmtu", String.valueOf(VPN_MTU),
                        "--loglevel", "3")
                        .redirectErrorStream(true)
                        .redirectOutput(new File(Constants.filesPath, "tun2socks.log"))
                        .start();
            } catch (IOException e) {
                DataCache.putBoolean2("IPC_FAIL", true);
                throw e;
            }
            changeState(Constants.State.CONNECTED);
        } catch (Exception e) {
            Log.e(TAG, "tunnel start failed", e);
            killTunnel();
            changeState(Constants.State.STOPPED);
        }
    }

    private Builder buildInterface(Config config) throws IOException {
        Builder builder = new Builder();
        builder.setSession(config.profileName)
                .setMtu(VPN_MTU)
                .addAddress(InetAddress.getByName(VPN_ADDRESS), 24)
                .addRoute(InetAddress.getByName("0.0.0.0"), 0)
                .addDnsServer(InetAddress.getByName(xSocksApplication.getInstance().chooseServer().getVpnBuilderDns()));
        // with the server's app switch on, only the allowed apps go through the tunnel; else every app does
        if (config.ipv6Enabled) {
            xSocksApplication.getInstance().loadInternetApps(xSocksApplication.getInstance().chooseServer());
            for (String packageName : xSocksApplication.allowedApps.keySet()) {
                try {
                    builder.addAllowedApplication(packageName);
                } catch (Exception e) {
                    Log.w(TAG, "not routed: " + packageName);
                }
            }
        }
        return builder;
    }

    // the programs InitializeService installed, or the system's
    private static String program(String name) {
        File installed = new File(Constants.filesPath, name);
        return installed.exists() ? installed.getPath() : name;
    }

    private boolean waitForSocks(int port) throws InterruptedException {
        long end = System.currentTimeMillis() + SOCKS_WAIT_MILLIS;
        while (System.currentTimeMillis() < end && ssLocal.isAlive()) {
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
                return true;
            } catch (IOException e) {
                Thread.sleep(100);
            } finally {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
        return false;
    }

    private void killTunnel() {
        if (tun2socks != null) {
            tun2socks.destroy();
            tun2socks = null;
        }
        if (ssLocal != null) {
            ssLocal.destroy();
            try {
                ssLocal.waitFor();
            } catch (InterruptedException ignored) {
            }
            ssLocal = null;
        }
        if (tun != null) {
            try {
                tun.close();
            } catch (IOException ignored) {
            }
            tun = null;
        }
    }

    private void changeState(Constants.State newState) {
        state = newState.ordinal();
        int n = callbacks.beginBroadcast();
        for (int i = 0; i < n; i++) {
            try {
                callbacks.getBroadcastItem(i).onStatus(state, profileName);
            } catch (RemoteException ignored) {
            }
        }
        callbacks.finishBroadcast();
    }
}
