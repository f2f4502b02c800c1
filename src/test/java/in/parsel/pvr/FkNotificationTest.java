/*
 * Drives the FK shipment notification end to end under Robolectric. The test logs in, opens the
 * ongoing list, then reads the notification posted under id FK and taps its action buttons by
 * title through their PendingIntents. The shipments it expects come from the stub's own data
 * through ongoingFk, so the assertions follow whatever order the stub holds. After a job ends, the
 * test builds AmazonCacheService from the intent the app started it with. It then waits until the
 * server's flow gains "-ST-CA" and the widget's completed set drops the id.
 */
package in.parsel.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import in.parsel.pvr.cache.AmazonWidget;
import in.parsel.pvr.service.AmazonCacheService;
import in.parsel.pvr.ui.activities.ShipmentListActivity;

/**
 * The FK notification: the ongoing list caches the driver's FK shipments and shows the first;
 * its buttons move between them and end one, which AmazonCacheService then completes on the
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class FkNotificationTest extends AppHost {

    /**
     * Id under which the FK notification is posted. notification(FK) yields null until the app
     * posts it, which is why the test waits on it.
     */
    static final int FK = 299911;

    static Notification notification(int id) {
        // Reads from Robolectric's shadow NotificationManager. The result is null when nothing is
        // posted under that id.
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Taps the notification's button as the driver would. */
    static void tap(Notification notification, String title) throws Exception {
        for (Notification.Action action : notification.actions) {
            // action.title is a CharSequence, so contentEquals is used. Sending the PendingIntent
            // runs what a tap on that button would run.
            if (title.contentEquals(action.title)) {
                action.actionIntent.send();
                return;
            }
        }
        // Reached only when no action carries the title, so a renamed button fails the test here.
        throw new AssertionError("no button " + title);
    }

    /** The last intent the app started the given service with. */
    static Intent startedService(Class<?> service) {
        Intent found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            // Keeps the last match, so a service started several times yields its latest intent.
            // The assertNotNull fails the test if the service was never started.
            if (intent.getComponent().getClassName().equals(service.getName())) {
                found = intent;
            }
        }
        assertNotNull(service.getName(), found);
        return found;
    }

    static String text(Notification notification) {
        // Title and text are joined with " / ", e.g. "Shipment Id : 5 / Shipment 1 of 3", the form
        // the assertions build.
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    /** The driver's ongoing FK shipments in the stub, in the order the list sends them. */
    List<Long> ongoingFk() {
        List<Long> ids = new ArrayList<>();
        for (JsonElement item : stub.data().getAsJsonArray("shipments")) {
            JsonObject job = item.getAsJsonObject(), shipment = job.getAsJsonObject("shipment");
            // A job counts only if it is driver 101's, of type FK, and has a flow ending in "ST".
            if (job.has("driverId") && job.get("driverId").getAsLong() == 101 && shipment.has("type")
                    && shipment.get("type").getAsString().equals("FK") && job.getAsJsonObject("status").get("flow").getAsString().endsWith("ST")) {
                ids.add(shipment.get("shipmentId").getAsLong());
            }
        }
        return ids;
    }

    static boolean has(Notification notification, String title) {
        // Same title match as tap, but it reports absence instead of failing. The loop that steps
        // to the last shipment relies on this.
        for (Notification.Action action : notification.actions) {
            if (title.contentEquals(action.title)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void fkNotificationMovesBetweenJobsAndEndsOne() throws Exception {
        // Read from the stub before login, so the expectations come from the data the app will
        // fetch. The test needs at least three such shipments, since it reads fk.get(2).
        List<Long> fk = ongoingFk();
        int count = fk.size();
        Activity launch = LoginTest.logIn("ravi@parsel.in", "ravi123");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Button ongoing = launch.findViewById(R.id.btnOngoing);
        // The count button starts empty or "0" until the dashboard has loaded its numbers.
        waitUntil(() -> !"0".contentEquals(ongoing.getText()) && ongoing.getText().length() > 0);
        ongoing.performClick();
        follow(launch, ShipmentListActivity.class);
        waitUntil(() -> notification(FK) != null);
        assertEquals("Shipment Id : " + fk.get(0) + " / Shipment 1 of " + count, text(notification(FK)));

        tap(notification(FK), "NEXT");
        // idleFor(0) lets the main looper handle the intent before the notification is read again.
        idleFor(0);
        assertEquals("Shipment Id : " + fk.get(1) + " / Shipment 2 of " + count, text(notification(FK)));

        tap(notification(FK), "END TRIP");
        // Ending the second shipment shrinks the list but keeps the position. With count 4, the
        // notification reads "Shipment 2 of 3" and shows what was fk.get(2). The server flow still
        // ends in "-ST" until the service uploads the job.
        waitUntil(() -> AmazonWidget.getInstance().getCompletedJobs().contains(fk.get(1)));
        assertEquals("Shipment Id : " + fk.get(2) + " / Shipment 2 of " + (count - 1), text(notification(FK)));
        assertTrue(QuantumTest.flow(stub, fk.get(1)).endsWith("-ST"));

        ServiceController<AmazonCacheService> service = Robolectric.buildService(AmazonCacheService.class,
                startedService(AmazonCacheService.class));
        service.create().startCommand(0, 1);
        // The service reads the cache on its timer's thread; the test reads it once the server has the job.
        waitUntil(() -> QuantumTest.flow(stub, fk.get(1)).endsWith("-ST-CA"));
        // Once the server holds the completion, the id leaves the cached completed set.
        waitUntil(() -> !AmazonWidget.getInstance().getCompletedJobs().contains(fk.get(1)));
        service.destroy();
        assertTrue(QuantumTest.values(QuantumTest.shipment(stub, fk.get(1))).has("COMPLETED_TIME"));

        // Ending the last of the list moves back to the one before; cancelled meanwhile on the
        // server, it is dropped by the quantum upload, which sends completed FK jobs too.
        fk.remove(1);
        while (has(notification(FK), "NEXT")) {
            tap(notification(FK), "NEXT");
            idleFor(0);
        }
        long last = fk.get(fk.size() - 1);
        tap(notification(FK), "END TRIP");
        waitUntil(() -> AmazonWidget.getInstance().getCompletedJobs().contains(last));
        // With count 4, two shipments remain after the second end. The notification falls back to
        // fk.get(0) as "Shipment 2 of 2".
        assertEquals("Shipment Id : " + fk.get(fk.size() - 2) + " / Shipment " + (count - 2) + " of " + (count - 2),
                text(notification(FK)));
        // The stub marks the job cancelled before the upload runs. The upload waits until the
        // completed set empties, and the server flow stays at "-ST".
        QuantumTest.shipment(stub, last).getAsJsonObject("status").addProperty("cancelled", 1);
        QuantumCacheTest.upload(() -> AmazonWidget.getInstance().getCompletedJobs().isEmpty());
        assertTrue(QuantumTest.flow(stub, last).endsWith("-ST"));
    }
}
