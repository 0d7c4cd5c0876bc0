package free.unblock.vpnpro;

/**
 * The app as the tests and the start command run it: before it starts, its base server list setting points at this
 * machine (a closed loopback port until a test starts the backend stand-in), so no run reaches the addresses that the
 * code holds as its defaults.
 */
public class TestApplication extends xSocksApplication {
    @Override
    public void onCreate() {
        // Written with commit, not apply, so the list is stored before super.onCreate reads the
        // setting.
        getSharedPreferences("VPNDataCache", 0).edit()
                .putString("BASE_SERVER_LIST", "[\"http://127.0.0.1:9/\",\"https://backup.example/\"]").commit();
        super.onCreate();
    }
}
