/*
 * Robolectric tests of push handling. One test sends a message broadcast and follows it through
 * Firebase's receiver to FCMMessageReceiverService and the posted notification. Another calls the
 * service directly with messages that lack a body. A third checks which service the manifest binds
 * to token refresh. The Firebase init provider is set up before each test and FirebaseApp is
 * cleared after it.
 */
package com.ellanex.lagrander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.FirebaseApp;
import com.google.firebase.messaging.RemoteMessage;

import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPendingIntent;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The notification manager's shadow records posted notifications, so tests read them back by
     * id.
     */
    private final ShadowNotificationManager notifications =
            shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Before
    public void startProcess() {
        // FirebaseApp has to exist before a messaging broadcast is handled, as it would after a
        // real process start.
        StartApp.startProcess();
    }

    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    /** Runs the main looper until the background work yields a value, for at most five seconds. */
    private static <T> T await(Supplier<T> value) throws InterruptedException {
        // Each round idles the main looper first, so work posted back from background threads runs
        // before the value is read. A null after 100 rounds makes the caller's next assertion
        // fail.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T found = value.get();
            if (found != null) {
                return found;
            }
            Thread.sleep(50);
        }
        return null;
    }

    @Test
    public void pushWithBodyIsShownAsNotification() throws Exception {
        // These extras are shaped like a notification message with a body. setPackage keeps the
        // broadcast within this app.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE");
        push.setPackage(app.getPackageName());
        push.putExtra("gcm.n.e", "1");
        push.putExtra("gcm.n.body", "Tirage ce soir");
        push.putExtra("google.message_id", "0:1");
        push.putExtra("from", "123456789");
        app.sendBroadcast(push);

        // Firebase hands the broadcast to background work, hence the polling.
        Intent started = await(() -> shadowOf(app).getNextStartedService());
        assertEquals(FCMMessageReceiverService.class.getName(), started.getComponent().getClassName());
        // Robolectric records the service start without running it, so the service is built from
        // that intent and started by hand.
        Robolectric.buildService(FCMMessageReceiverService.class, started).create().startCommand(0, 1);

        Notification shown = await(() -> notifications.getNotification(FCMMessageReceiverService.NOTIFICATION_ID));
        assertNotNull(shown);
        // The title is fixed by the app, while the body fills both the text and the expanded big
        // text.
        assertEquals("La Grande Récompense", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Tirage ce soir", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("Tirage ce soir", shown.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals(R.drawable.ic_lagrander_notif, shown.getSmallIcon().getResId());
        // Auto-cancel removes the notification on tap. The tap opens MainActivity with CLEAR_TOP,
        // clearing any activities above an existing instance.
        assertTrue((shown.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        ShadowPendingIntent tap = shadowOf(shown.contentIntent);
        assertTrue(tap.isActivityIntent());
        assertEquals(MainActivity.class.getName(), tap.getSavedIntent().getComponent().getClassName());
        assertTrue((tap.getSavedIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void pushWithoutBodyPostsNothing() {
        // onMessageReceived is called directly here, skipping the broadcast path.
        FCMMessageReceiverService service = Robolectric.buildService(FCMMessageReceiverService.class).create().get();
        Bundle noBody = new Bundle();
        noBody.putString("gcm.n.e", "1");
        noBody.putString("gcm.n.title", "Titre");
        // First a notification with only a title, then a data-only message; neither carries a
        // body, so nothing is posted.
        service.onMessageReceived(new RemoteMessage(noBody));
        service.onMessageReceived(new RemoteMessage.Builder("123456789@gcm.googleapis.com").addData("gain", "10").build());
        assertTrue(notifications.getAllNotifications().isEmpty());
    }

    @Test
    public void tokenRefreshReadsTheToken() {
        // The manifest must resolve the refresh action to TokenService.
        Intent refresh = new Intent("com.google.firebase.INSTANCE_ID_EVENT").setPackage(app.getPackageName());
        String service = app.getPackageManager().resolveService(refresh, 0).serviceInfo.name;
        assertEquals(TokenService.class.getName(), service);
        // Starting it with that action only checks that handling the refresh throws nothing.
        Robolectric.buildService(TokenService.class, refresh).create().startCommand(0, 1);
    }
}
