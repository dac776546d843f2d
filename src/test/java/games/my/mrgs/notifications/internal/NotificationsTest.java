package games.my.mrgs.notifications.internal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import games.my.mrgs.MRGSTestStart;
import games.my.mrgs.notifications.MRGSPushNotification;
import games.my.mrgs.stub.MRGSStubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {

    private MRGSStubServer server;

    @Before
    public void setUp() throws Exception {
        server = MRGSTestStart.start();
    }

    @After
    public void tearDown() throws Exception {
        // The start's "online" goes to this server, not to the next test's.
        server.await("online", 10_000);
        server.stop();
    }

    @Test
    public void pushTokenIsSentAndStoredAndTrackingIsSent() throws Exception {
        NotificationHandler.runService(NotificationDiagnostic.class);

        MRGSStubServer.Received received = awaitWithMainLooper("deviceToken");
        JSONObject sent = received.json();
        String token = sent.getString("deviceToken");
        assertTrue(token.startsWith(RuntimeEnvironment.getApplication().getPackageName() + ":"));
        assertEquals(TimeZone.getDefault().getID(), sent.getString("timeZone"));
        assertTrue(sent.has("language"));
        assertTrue(sent.has("testDevice"));
        assertEquals(token, NotificationHandler.readToken());

        NotificationTracker.trackPending(77);
        NotificationTracker.trackClick(78);
        assertEquals(77, server.await("PushNotificationDidDelivered", 10_000).json().getLong("pushArtikulId"));
        assertEquals(78, server.await("clickPushNotification", 10_000).json().getLong("pushArtikulId"));
    }

    @Test
    public void localNotificationIsShownFromItsIntent() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        MRGSPushNotification notification = new MRGSPushNotification(12, "Castle", "Your dwarves are ready", new Date());
        notification.setChannel("castle", "Castle events");

        new MRGSLocalNotificationReceiver().onReceive(app, NotificationUtils.newLocalNotificationIntent(app, notification));

        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(manager).getNotification(12);
        assertNotNull(shown);
        assertEquals("Castle", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your dwarves are ready", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("castle", shown.getChannelId());
    }

    @Test
    public void notificationExpiresAWeekAfterItsDate() {
        long now = System.currentTimeMillis();
        long day = 24L * 60 * 60 * 1000;

        assertFalse(NotificationUtils.isNotificationExpired(new MRGSPushNotification(1, null, "m", new Date(now - day)), now));
        assertFalse(NotificationUtils.isNotificationExpired(new MRGSPushNotification(2, null, "m", new Date(now - 7 * day + 1)), now));
        assertTrue(NotificationUtils.isNotificationExpired(new MRGSPushNotification(3, null, "m", new Date(now - 7 * day)), now));
    }

    /** The token's Task calls back on the main thread, so the main looper is run while waiting. */
    private MRGSStubServer.Received awaitWithMainLooper(String action) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (server.received().stream().anyMatch(r -> action.equals(r.action()))) {
                return server.await(action, 0);
            }
            Thread.sleep(100);
        }
        return server.await(action, 0);
    }
}
