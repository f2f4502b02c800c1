/*
 * Checks the quantum cache's offline path. Outcomes cached in QuantumWidget, from a trip or from
 * the dashboard closing a previous day's jobs, are sent by QuantumWidgetCacheeService to the stub.
 * They are then cleared from or kept in the cache according to the server's answer. Trip tests
 * start through QuantumTest.startTrip, record outcomes by radio buttons and notification actions,
 * then call upload and compare the stub's flows and completed values. The last test plants an
 * older version-11 parsel database to show that the cache still accepts and lists new jobs.
 */
package in.parsel.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.database.sqlite.SQLiteDatabase;
import android.widget.Button;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import in.parsel.pvr.cache.QuantumWidget;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.service.QuantumWidgetCacheeService;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.activities.ShipmentListActivity;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;

/**
 * The quantum cache: the upload service sends the outcomes the trip cached, and the dashboard
 * closes the jobs a previous day left open.
 */
@RunWith(RobolectricTestRunner.class)
public class QuantumCacheTest extends AppHost {

    /** Runs the upload service the app started until the server has what the check looks for. */
    static void upload(java.util.function.BooleanSupplier uploaded) {
        // Builds the service from the intent FkNotificationTest finds the app started for this
        // class, so the service runs with the app's own extras; startCommand(0, 1) passes start id
        // 1.
        ServiceController<QuantumWidgetCacheeService> service = Robolectric.buildService(QuantumWidgetCacheeService.class,
                FkNotificationTest.startedService(QuantumWidgetCacheeService.class));
        service.create().startCommand(0, 1);
        // The service is destroyed even when the wait throws, so a timed-out check does not leave
        // it running into the next test.
        try {
            waitUntil(uploaded);
        } finally {
            service.destroy();
        }
    }

    @Test
    public void uploadSendsTheTripsOutcomesAndMarksThemSent() throws Exception {
        // Three jobs, with ids first, first + 1 and first + 2. The first is delivered with MPOS
        // payment, the second is attempted from the trip notification's ATTEMPT action, and the
        // third gets no outcome.
        LaunchActivity launch = QuantumTest.startTrip(3);
        long first = Long.parseLong(QuantumTest.shown(launch, R.id.txtShipId));
        launch.findViewById(R.id.rbDelivered).performClick();
        launch.findViewById(R.id.rbMPOS).performClick();
        FkNotificationTest.tap(FkNotificationTest.notification(QuantumTest.TRIP), "ATTEMPT");
        idleFor(0);

        // Waits for the second job's flow to become ST-TA on the server, then for the cache to
        // empty. The third job stays listed as pending because it had no outcome to send.
        upload(() -> QuantumTest.flow(stub, first + 1).equals("ST-TA"));
        waitUntil(() -> QuantumWidget.getInstance().getShipperJobs().isEmpty());
        JsonObject delivered = QuantumTest.shipment(stub, first);
        assertEquals("ST-ET", QuantumTest.flow(stub, first));
        // A delivered job arrives with completed 1, today's delivery date, the MPOS label as
        // payment type and a COMPLETED_LOCATION value; the attempted one arrives with completed
        // -1.
        assertEquals(1, delivered.getAsJsonObject("status").get("completed").getAsInt());
        assertEquals(DateUtil.getCurrentDate(), delivered.getAsJsonObject("shipment").get("deliveryDate").getAsString());
        assertEquals(context().getString(R.string.qtmMPOS),
                delivered.getAsJsonObject("shipment").getAsJsonObject("tag").get("paymentType").getAsString());
        assertTrue(QuantumTest.values(delivered).has("COMPLETED_LOCATION"));
        assertEquals(-1, QuantumTest.shipment(stub, first + 1).getAsJsonObject("status").get("completed").getAsInt());
        assertEquals("ST", QuantumTest.flow(stub, first + 2));
        assertEquals(Arrays.asList(first + 2), QuantumWidget.getInstance().getPendingJobIds());
    }

    @Test
    public void uploadMarksOnlyWhatTheServerNamesAsUnknownOrAlreadyClosed() throws Exception {
        LaunchActivity launch = QuantumTest.startTrip(3);
        long first = Long.parseLong(QuantumTest.shown(launch, R.id.txtShipId));
        launch.findViewById(R.id.rbRejected).performClick();
        launch.findViewById(R.id.rbTurned).performClick();
        launch.findViewById(R.id.rbDelivered).performClick();
        launch.findViewById(R.id.rbCOD).performClick();
        // Before upload, the stub loses the first job and shows the second as already ST-ET, so
        // the server can name one unknown job and one already-closed job.
        stub.data().getAsJsonArray("shipments").remove(QuantumTest.shipment(stub, first));
        QuantumTest.shipment(stub, first + 1).getAsJsonObject("status").addProperty("flow", "ST-ET");

        upload(() -> QuantumTest.flow(stub, first + 2).equals("ST-ET"));
        // Exactly one cached job must remain afterwards, and it must be first + 2.
        waitUntil(() -> QuantumWidget.getInstance().getShipperJobs().size() == 1);
        ShipperJob kept = ModelUtil.deserialize(QuantumWidget.getInstance().getShipperJobs().values().iterator().next(),
                ShipperJob.class);
        assertEquals(first + 2, kept.getShipment().getShipmentId());
    }

    @Test
    public void dashboardClosesThePreviousDaysJobsWhichAreThenUploadedAndCleared() throws Exception {
        Activity launch = LoginTest.logIn("ravi@parsel.in", "ravi123");
        // Item 1 of the daily choice dialog is clicked. The ongoing button must then show a
        // non-zero count before the list is opened.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Button ongoing = launch.findViewById(R.id.btnOngoing);
        waitUntil(() -> ongoing.getText().length() > 0 && !"0".contentEquals(ongoing.getText()));
        ongoing.performClick();
        ShipmentListActivity list = follow(launch, ShipmentListActivity.class);
        // Opening the ongoing list loads the previous day's open jobs, 1304 among them, into the
        // old-jobs map. Every action on the trip notification must then target this app's package.
        waitUntil(() -> QuantumWidget.getInstance().getOldJobs().containsKey(1304L));
        for (Notification.Action button : FkNotificationTest.notification(QuantumTest.TRIP).actions) {
            assertEquals(context().getPackageName(), shadowOf(button.actionIntent).getSavedIntent().getPackage());
        }

        // Going back home closes those jobs: the old-jobs map empties, and 1304 sits in the cached
        // outcomes with flow ST-RJ.
        list.onBackPressed();
        Activity home = follow(list, LaunchActivity.class);
        assertTrue(QuantumWidget.getInstance().getOldJobs().isEmpty());
        ShipperJob closed = QuantumWidget.getInstance().getShipperJobs().values().stream()
                .map(json -> ModelUtil.deserialize(json, ShipperJob.class)).findFirst().get();
        assertEquals(1304, closed.getShipment().getShipmentId());
        assertEquals("ST-RJ", closed.getStatus().getFlow());

        // Once uploaded, 1304 has completed -2 on the server and moves to the previous-completed
        // list, which the next Home visit from the drawer empties.
        upload(() -> QuantumTest.flow(stub, 1304).equals("ST-RJ"));
        waitUntil(() -> QuantumWidget.getInstance().getShipperJobs().isEmpty());
        assertEquals(-2, QuantumTest.shipment(stub, 1304).getAsJsonObject("status").get("completed").getAsInt());
        assertEquals(1, QuantumWidget.getInstance().getPreviousCompletedJobs().size());

        tapDrawerItem(home, "Home");
        idleFor(0);
        assertEquals(0, QuantumWidget.getInstance().getPreviousCompletedJobs().size());
    }

    @Test
    public void anUpdatedAppRebuildsTheOlderDatabaseAndKeepsItsNewJobs() throws Exception {
        // The database is deleted first so that the cache opens this older schema: a
        // quantum_widget table holding only a uId column, at version 11.
        context().deleteDatabase("parsel");
        SQLiteDatabase older = context().openOrCreateDatabase("parsel", 0, null);
        older.execSQL("CREATE TABLE quantum_widget (uId TEXT)");
        older.setVersion(11);
        older.close();

        // A positive return from addTask shows the insert worked against the database the cache
        // opened, and 1001 is then the only pending job.
        assertTrue(QuantumWidget.getInstance().addTask("u1", 1001, "{}", 0) > 0);
        assertEquals(Arrays.asList(1001L), QuantumWidget.getInstance().getPendingJobIds());
    }
}
