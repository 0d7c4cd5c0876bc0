package free.unblock.vpnpro;

import android.app.Application;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVpnService;

import backend.BackendServer;
import free.unblock.vpnpro.service.xSocksVpnService;
import free.unblock.vpnpro.ui.HomeActivity;
import free.unblock.vpnpro.ui.StartActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): with the backend stand-in and ss-server running, launches the launcher activity,
 * follows it to the home screen and prints what the home screen shows.
 * Run with: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The same port goes to ss-server and to the backend, so the listed servers point at the
        // running ss-server.
        int ssPort = TestHost.freePort();
        Process ssServer = TestHost.startSsServer(ssPort);
        BackendServer backend = TestHost.startBackend(ssPort);
        xSocksVpnService vpnService = TestHost.wireVpnService();
        // A null prepare result means VPN consent is already given, so no consent screen is
        // started.
        ShadowVpnService.setPrepareResult(null);
        try {
            StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
            // Robolectric only records started activities; the home screen is built from the
            // recorded intent.
            Intent next = shadowOf(start).getNextStartedActivity();
            HomeActivity home = Robolectric.buildActivity(HomeActivity.class, next).setup().get();
            // Started services are only recorded. InitializeService is run by hand, and every
            // other service is dropped.
            for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
                if (service.getComponent().getClassName().equals(InitializeService.class.getName())) {
                    Robolectric.buildIntentService(InitializeService.class, service).create().handleIntent();
                }
            }
            ViewGroup list = home.findViewById(R.id.recyclerView);
            // The wait's result is not checked; whatever the list shows after it is printed.
            TestHost.waitFor(() -> list.getChildCount() > 0
                    && text(list.getChildAt(0), R.id.item_server_title).equals("Local"), 5000);

            System.out.println();
            System.out.println("FlashVPN: " + start.getClass().getSimpleName() + " opened " + home.getClass().getSimpleName());
            System.out.println("  selected server: " + text(home.getWindow().getDecorView(), R.id.serverSelectTV));
            System.out.println("  connect status:  " + text(home.getWindow().getDecorView(), R.id.connectStatus));
            System.out.println("  server list:");
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView vip = list.getChildAt(i).findViewById(R.id.item_server_vip);
                System.out.println("    " + text(list.getChildAt(i), R.id.item_server_title)
                        + (vip.getVisibility() == android.view.View.VISIBLE ? "  (VIP)" : ""));
            }
            System.out.println();
        } finally {
            // In finally, so the service, backend and ss-server process stop even when a step
            // above throws.
            vpnService.onDestroy();
            backend.stop();
            ssServer.destroy();
        }
    }

    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
