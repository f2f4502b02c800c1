package in.parsel.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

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

    static Notification notification(int id) {
        return shadowOf((NotificationManager) context().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /** Taps the notification's button as the driver would. */
    static void tap(Notification notification, String title) throws Exception {
        for (Notification.Action action : notification.actions) {
            if (title.contentEquals(action.title)) {
                action.actionIntent.send();
                return;
            }
        }
        throw new AssertionError("no button " + title);
    }

    /** The last intent the app started the given service with. */
    static Intent startedService(Class<?> service) {
        Intent found = null;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getAllStartedServices()) {
            if (intent.getComponent().getClassName().equals(service.getName())) {
                found = intent;
            }
        }
        assertNotNull(service.getName(), found);
        return found;
    }

    static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
    }

    @Test
    public void fkNotificationMovesBetweenJobsAndEndsOne() throws Exception {
        Activity launch = LoginTest.logIn("ravi@parsel.in", "ravi123");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Button ongoing = launch.findViewById(R.id.btnOngoing);
        waitUntil(() -> !"0".contentEquals(ongoing.getText()) && ongoing.getText().length() > 0);
        ongoing.performClick();
        follow(launch, ShipmentListActivity.class);
        waitUntil(() -> notification(299911) != null);
        assertEquals("Shipment Id : 1301 / Shipment 1 of 3", text(notification(299911)));

        tap(notification(299911), "NEXT");
        waitUntil(() -> text(notification(299911)).startsWith("Shipment Id : 1302"));
        assertEquals("Shipment Id : 1302 / Shipment 2 of 3", text(notification(299911)));

        tap(notification(299911), "END TRIP");
        waitUntil(() -> AmazonWidget.getInstance().getCompletedJobs().contains(1302L));
        assertEquals("Shipment Id : 1303 / Shipment 2 of 2", text(notification(299911)));
        assertEquals("AS-RC-CP-ST", QuantumTest.flow(stub, 1302));

        ServiceController<AmazonCacheService> service = Robolectric.buildService(AmazonCacheService.class,
                startedService(AmazonCacheService.class));
        service.create().startCommand(0, 1);
        // The service reads the cache on its timer's thread; the test reads it once the server has the job.
        waitUntil(() -> QuantumTest.flow(stub, 1302).equals("AS-RC-CP-ST-CA"));
        waitUntil(() -> !AmazonWidget.getInstance().getCompletedJobs().contains(1302L));
        service.destroy();
        assertTrue(QuantumTest.values(QuantumTest.shipment(stub, 1302)).has("COMPLETED_TIME"));

        // Ending the last of the list moves back to the one before; cancelled meanwhile on the
        // server, it is dropped by the quantum upload, which sends completed FK jobs too.
        tap(notification(299911), "END TRIP");
        waitUntil(() -> AmazonWidget.getInstance().getCompletedJobs().contains(1303L));
        assertEquals("Shipment Id : 1301 / Shipment 1 of 1", text(notification(299911)));
        QuantumTest.shipment(stub, 1303).getAsJsonObject("status").addProperty("cancelled", 1);
        QuantumCacheTest.upload(() -> AmazonWidget.getInstance().getCompletedJobs().isEmpty());
        assertEquals("AS-RC-CP-ST", QuantumTest.flow(stub, 1303));

        tap(notification(299911), "END TRIP");
        waitUntil(() -> AmazonWidget.getInstance().getCompletedJobs().contains(1301L));
        assertNull(notification(299911));
    }
}
