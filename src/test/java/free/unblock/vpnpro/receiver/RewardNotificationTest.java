package free.unblock.vpnpro.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNotificationManager;

import backend.BackendServer;
import free.unblock.vpnpro.R;
import free.unblock.vpnpro.TestHost;
import free.unblock.vpnpro.ui.HomeActivity;
import free.unblock.vpnpro.utils.DataCache;
import free.unblock.vpnpro.xSocksApplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RewardNotificationTest {
    private xSocksApplication app;
    private BackendServer backend;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = xSocksApplication.getInstance();
        // Fresh ad singletons, since Robolectric keeps static fields between tests.
        TestHost.resetRewardedAds();
        app.updateUserInfo("{}");
        backend = TestHost.startBackend(TestHost.freePort());
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /** The user unlocks the phone; returns the rewarded-video notification posted then, or null. */
    private Notification unlock() {
        // Cleared first, so a null result means this unlock posted nothing.
        notifications.cancelAll();
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowNotificationManager shadow = shadowOf(notifications);
        // The rewarded-video notification is posted with id 1.
        return shadow.size() == 0 ? null : shadow.getNotification(1);
    }

    @Test
    public void rewardedVideoNotificationAtMostTwiceADayOpensHomeWithPrompt() throws Exception {
        Notification first = unlock();
        assertNotNull(first);
        assertEquals(app.getString(R.string.reward_ad_play_title), shadowOf(first).getContentTitle().toString());
        // A second unlock right after the first posts nothing, because the last push time holds it
        // back.
        assertNull(unlock());

        // With the last push time cleared only the daily count is left: the second notification
        // gets through, the third does not.
        DataCache.putLong2("REWARED_PUSH_LAST_TIME", 0);
        assertNotNull(unlock());
        DataCache.putLong2("REWARED_PUSH_LAST_TIME", 0);
        assertNull(unlock());

        TestHost.wireVpnService();
        // a home screen the user left before: it no longer answers the click
        Robolectric.buildActivity(HomeActivity.class).setup().destroy();
        shadowOf(app).clearNextStartedActivities();
        int dialogs = ShadowDialog.getShownDialogs().size();
        // The first notification's intent still opens home after later notifications have been
        // posted.
        first.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue(opened.getBooleanExtra("RewaredClick", false));
        Robolectric.buildActivity(HomeActivity.class, opened).setup();
        assertEquals(app.getString(R.string.reward_ad_prompt_message),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Exactly one new dialog, so the prompt is shown once.
        assertEquals(dialogs + 1, ShadowDialog.getShownDialogs().size());
    }
}
