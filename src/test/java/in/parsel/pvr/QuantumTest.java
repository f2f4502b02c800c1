/*
 * Robolectric tests drive quantum trips through the app's screens against a stub server. Each trip
 * is then checked in three places: the stub's JSON shipments, the QuantumWidget job cache and the
 * ongoing notification filed under TRIP. startTrip is the usual entry: it logs in, chooses
 * Quantum, stores a location fix, picks a carrier and starts a trip, then waits for the
 * notification. Dialogs opened for a result are played by hand: answer and pickCarrier take the
 * intent the screen started, run that screen, click through it and feed its result back to the
 * caller.
 */
package in.parsel.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import in.parsel.pvr.cache.QuantumWidget;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.ui.activities.CODDialogActivity;
import in.parsel.pvr.ui.activities.CarrierIdDialogActivity;
import in.parsel.pvr.ui.activities.CarrierListActivity;
import in.parsel.pvr.ui.activities.ConfirmationDialogActivity;
import in.parsel.pvr.ui.activities.ErrorDialogActivity;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.activities.PVRMainActivity;
import in.parsel.pvr.ui.activities.QuantumActivity;
import in.parsel.pvr.ui.activities.QuantumTurnedAwayDialogActivity;
import in.parsel.pvr.utils.DateUtil;
import stub.StubServer;

/**
 * Quantum trips: the map screen's trip (start, drop a package, end) and the quantum screen's trip
 * with its outcomes, marked on the screen or from the ongoing notification.
 */
@RunWith(RobolectricTestRunner.class)
public class QuantumTest extends AppHost {

    /**
     * Notification id of the ongoing trip; every lookup and tap on it goes through this id, and
     * the tests treat a null lookup as the trip having ended.
     */
    static final int TRIP = 299910;

    /** Answers the dialog the caller opened for a result, the way the dialog's own buttons do. */
    static void answer(Activity caller, Class<? extends Activity> dialog, int button, Object... fields) throws Exception {
        // The dialog must be the next activity the caller started; its intent is kept so the
        // result can be tied back to that same request.
        Intent request = nextStarted(caller, dialog);
        Activity screen = start(request);
        fill(screen, fields);
        screen.findViewById(button).performClick();
        // Robolectric does not pass results between activities by itself, so the dialog's result
        // code and data are handed to the caller's onActivityResult against the original request,
        // as a real finish would.
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Types into the fields: a view id, then its text. */
    static void fill(Activity screen, Object... fields) {
        // Fields come in id-text pairs, e.g. (R.id.eTxtPacketNo, "3", R.id.eTxtPincode, "560034")
        // makes two passes; an odd count throws ArrayIndexOutOfBoundsException on the last id, and
        // a swapped pair fails its cast.
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) screen.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
    }

    /** The shipments of the quantum trips in the stub's state, oldest first. */
    static List<JsonObject> trip(StubServer stub) {
        List<JsonObject> jobs = new ArrayList<>();
        // Order is the stub array's order; only entries carrying a tripId count, so entries
        // without one are left out.
        for (JsonElement job : stub.data().getAsJsonArray("shipments")) {
            if (job.getAsJsonObject().has("tripId")) {
                jobs.add(job.getAsJsonObject());
            }
        }
        return jobs;
    }

    static JsonObject shipment(StubServer stub, long id) {
        for (JsonElement job : stub.data().getAsJsonArray("shipments")) {
            // Matches on the nested shipment.shipmentId; when nothing matches it returns null, so
            // flow on an unknown id fails with a NullPointerException.
            if (job.getAsJsonObject().getAsJsonObject("shipment").get("shipmentId").getAsLong() == id) {
                return job.getAsJsonObject();
            }
        }
        return null;
    }

    static String flow(StubServer stub, long id) {
        return shipment(stub, id).getAsJsonObject("status").get("flow").getAsString();
    }

    static JsonObject values(JsonObject job) {
        // Path shipment.wfDetails.wfValues; a missing level yields null and the next step throws
        // NullPointerException.
        return job.getAsJsonObject("shipment").getAsJsonObject("wfDetails").getAsJsonObject("wfValues");
    }

    /** A fix as LocationService stores it and hands it on. */
    static void fix(double lat, double lng) {
        // Doubles go in as raw long bits because SharedPreferences has no double type; commit
        // writes synchronously, so the fix is stored before the broadcast goes out.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putLong("lat", Double.doubleToRawLongBits(lat))
                .putLong("lng", Double.doubleToRawLongBits(lng)).commit();
        // setPackage keeps the implicit broadcast inside the app; it carries the same lat and lng
        // as the stored fix.
        context().sendBroadcast(new Intent("LOCATION_UPDATE-ACTION").setPackage(context().getPackageName())
                .putExtra("lat", lat).putExtra("lng", lng));
        // Lets queued main-thread work run so the broadcast is handled before the caller
        // continues.
        idleFor(0);
    }

    /**
     * A quantum driver's day: logged in, Quantum chosen on the dashboard, the quantum screen
     * opened by its route, a carrier picked and a trip of the given packets started.
     */
    static LaunchActivity startTrip(int packets) throws Exception {
        LoginTest.logIn("ravi@parsel.in", "ravi123");
        // After login the dashboard shows a choice; item 0 is the Quantum entry, while item 1 is
        // what ShipmentListTest picks as Others.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The "Quantum" action opens the launch screen on its quantum route; by the time
        // pickCarrier runs, this screen has started a carrier picker, which pickCarrier consumes.
        LaunchActivity launch = (LaunchActivity) start(new Intent(context(), LaunchActivity.class).setAction("Quantum"));
        fix(12.93, 77.62);
        pickCarrier(launch, 0);
        // Packet count and pincode are typed in; rbDelivery sets the trip type, which the first
        // test reads back as "DELIVERY".
        fill(launch, R.id.eTxtPacketNo, String.valueOf(packets), R.id.eTxtPincode, "560034");
        launch.findViewById(R.id.rbDelivery).performClick();
        launch.findViewById(R.id.btnStart).performClick();
        // Starting is asynchronous, so the helper waits for the notification instead of returning
        // right after the click.
        waitUntil(() -> FkNotificationTest.notification(TRIP) != null);
        return launch;
    }

    /** Picks the carrier of the given row in the picker the screen opened. */
    static void pickCarrier(Activity launch, int row) throws Exception {
        // Takes any Activity, not only LaunchActivity, so the same steps also serve the map
        // screen's carrier dialog.
        Intent request = nextStarted(launch, CarrierListActivity.class);
        Activity carriers = start(request);
        RecyclerView list = carriers.findViewById(R.id.driverRV);
        // Rows arrive asynchronously; clicking before the list has children would fail on a null
        // child.
        waitUntil(() -> list.getChildCount() > 0);
        // row is an index among the child views laid out on screen, not an adapter position, which
        // holds for the first rows the tests use.
        list.getChildAt(row).performClick();
        // The picker's result is read only once it is finishing, after it has set that result.
        waitUntil(carriers::isFinishing);
        shadowOf(launch).receiveResult(request, shadowOf(carriers).getResultCode(), shadowOf(carriers).getResultIntent());
    }

    /** How many carrier pickers the screen has opened since it was last looked at. */
    static int pickersOpened(Activity launch) {
        int pickers = 0;
        // Each getNextStartedActivity call removes the intent from the shadow's queue, so the loop
        // drains it; a later call counts only pickers started since, and intents without a
        // component are skipped.
        for (Intent next; (next = shadowOf(launch).getNextStartedActivity()) != null; ) {
            pickers += next.getComponent() != null && next.getComponent().getClassName().equals(CarrierListActivity.class.getName()) ? 1 : 0;
        }
        return pickers;
    }

    static String shown(Activity launch, int view) {
        return ((TextView) launch.findViewById(view)).getText().toString();
    }

    /** The trip's jobs as the cache holds them: shipment id to its outcome's status. */
    static Map<Long, Integer> outcomes() {
        // A TreeMap keeps ids sorted; assertEquals against Map.of still passes, because Map
        // equality compares entries, not implementations.
        Map<Long, Integer> outcomes = new TreeMap<>();
        // States 0 to 3 are read in turn, and a job cached under two states keeps the later one.
        // In these tests 0 holds pending jobs, 1 dropped or delivered, 2 attempted or turned away,
        // and 3 rejected.
        for (int state = 0; state <= 3; state++) {
            for (ShipperJob job : QuantumWidget.getInstance().getJobs(state)) {
                outcomes.put(job.getShipment().getShipmentId(), state);
            }
        }
        return outcomes;
    }

    @Test
    public void quantumTripStartsWithTheChosenCarrierAndItsPackets() throws Exception {
        LaunchActivity launch = startTrip(3);
        List<JsonObject> jobs = trip(stub);
        // Three packets give three stub shipments; their ids run consecutively from the one the
        // screen shows.
        assertEquals(3, jobs.size());
        long first = Long.parseLong(shown(launch, R.id.txtShipId));
        assertEquals(Arrays.asList(first, first + 1, first + 2), QuantumWidget.getInstance().getPendingJobIds());
        // Carrier 301 and the name "Swift Couriers" come from the picker's first row.
        assertEquals(301, jobs.get(0).getAsJsonObject("shipment").get("carrierId").getAsLong());
        assertEquals("DELIVERY", jobs.get(0).getAsJsonObject("shipment").get("type").getAsString());
        assertEquals("3", shown(launch, R.id.txtQTMPackValue));
        assertEquals("Swift Couriers", QuantumWidget.getInstance().getJobs(0).get(0).getShipment().getCarrier().getFirstName()
                + " " + QuantumWidget.getInstance().getJobs(0).get(0).getShipment().getCarrier().getLastName());

        Notification ongoing = FkNotificationTest.notification(TRIP);
        // The text reads "Shipment Id :<current id> Packet :<packets left>", so right after
        // starting three packets it names first with "Packet :3".
        assertEquals("Shipment Id :" + first + " Packet :3", ongoing.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(3, ongoing.actions.length);
        assertEquals("REJECT ATTEMPT DROP", ongoing.actions[0].title + " " + ongoing.actions[1].title + " " + ongoing.actions[2].title);
    }

    @Test
    public void outcomesMarkedOnTheScreenUpdateTheCacheAndTheNotification() throws Exception {
        // Four packets: first is delivered with COD on the screen, first+1 dropped, first+2 turned
        // away and first+3 ended, giving states 1, 1, 2, 1.
        LaunchActivity launch = startTrip(4);
        long first = Long.parseLong(shown(launch, R.id.txtShipId));

        // Marking delivered then COD moves the screen on to first+1 and files first under state 1
        // with payment type COD.
        launch.findViewById(R.id.rbDelivered).performClick();
        launch.findViewById(R.id.rbCOD).performClick();
        assertEquals(String.valueOf(first + 1), shown(launch, R.id.txtShipId));
        assertEquals("COD", QuantumWidget.getInstance().getJobs(1).get(0).getShipment().getTag().getPaymentType());

        // Dropping asks for one confirmation; turning away asks for a confirmation and then a
        // reason.
        launch.findViewById(R.id.btnDropPackage).performClick();
        answer(launch, ConfirmationDialogActivity.class, R.id.btnCODOk);
        launch.findViewById(R.id.btnTurnAwayPackage).performClick();
        answer(launch, ConfirmationDialogActivity.class, R.id.btnCODOk);
        answer(launch, QuantumTurnedAwayDialogActivity.class, R.id.btnSaveRsn, R.id.eTxtReason, "Door locked");
        // Three of the four packets are handled, so the notification points at first+3 with one
        // packet left.
        assertEquals("Shipment Id :" + (first + 3) + " Packet :1",
                FkNotificationTest.notification(TRIP).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // With one packet left, the screen shows End and hides Drop.
        assertEquals(View.VISIBLE, launch.findViewById(R.id.btnEndTrip).getVisibility());
        assertEquals(View.GONE, launch.findViewById(R.id.btnDropPackage).getVisibility());

        // Opened again with one job left, the screen offers End.
        LaunchActivity again = (LaunchActivity) start(new Intent(context(), LaunchActivity.class).setAction("Quantum"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.btnEndTrip).getVisibility());
        // End asks for the same confirmation, files first+3 under state 1 and removes the
        // notification.
        again.findViewById(R.id.btnEndTrip).performClick();
        answer(again, ConfirmationDialogActivity.class, R.id.btnCODOk);
        assertEquals(Map.of(first, 1, first + 1, 1, first + 2, 2, first + 3, 1), outcomes());
        assertNull(FkNotificationTest.notification(TRIP));
        // The reopened screen started exactly one carrier picker from its opening through the
        // trip's end.
        assertEquals(1, pickersOpened(again));
    }

    @Test
    public void notificationButtonsMarkTheOutcomesAndTheScreenFollows() throws Exception {
        // Three packets are marked only through notification actions: ATTEMPT, REJECT, then DROP.
        LaunchActivity launch = startTrip(3);
        long first = Long.parseLong(shown(launch, R.id.txtShipId));

        FkNotificationTest.tap(FkNotificationTest.notification(TRIP), "ATTEMPT");
        // Lets the app handle the tapped action before the screen is read.
        idleFor(0);
        assertEquals(String.valueOf(first + 1), shown(launch, R.id.txtShipId));
        // One outcome takes the packets left from 3 to 2.
        assertEquals("2", shown(launch, R.id.txtQTMPackValue));
        FkNotificationTest.tap(FkNotificationTest.notification(TRIP), "REJECT");
        idleFor(0);
        assertEquals("Shipment Id :" + (first + 2) + " Packet :1",
                FkNotificationTest.notification(TRIP).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        FkNotificationTest.tap(FkNotificationTest.notification(TRIP), "DROP");
        idleFor(0);
        // ATTEMPT filed first under 2, REJECT filed first+1 under 3, and DROP filed first+2 under
        // 1, which ends the trip.
        assertEquals(Map.of(first, 2, first + 1, 3, first + 2, 1), outcomes());
        // A drop from the notification records Prepaid, where the screen's COD button recorded
        // COD.
        assertEquals("Prepaid", QuantumWidget.getInstance().getJobs(1).get(0).getShipment().getTag().getPaymentType());
        assertNull(FkNotificationTest.notification(TRIP));
        assertEquals(1, pickersOpened(launch));

        // In quantum mode the dashboard counts the day's cached jobs by outcome.
        tapDrawerItem(launch, "Home");
        idleFor(0);
        // With one job each in states 1, 2 and 3 and none pending, the buttons for ongoing,
        // delivered, turned away and cancel read "0 1 1 1".
        assertEquals("0 1 1 1", shown(launch, R.id.btnOngoing) + " " + shown(launch, R.id.btnDelivered) + " "
                + shown(launch, R.id.btnTurnedAway) + " " + shown(launch, R.id.btnCancel));
    }

    @Test
    public void startIsRefusedWithoutPacketsOrForACarrierTheServerDoesNotKnow() throws Exception {
        LoginTest.logIn("ravi@parsel.in", "ravi123");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        LaunchActivity launch = (LaunchActivity) start(new Intent(context(), LaunchActivity.class).setAction("Quantum"));
        fix(12.93, 77.62);
        // Same path as startTrip up to the carrier, but no packet count is typed.
        pickCarrier(launch, 0);
        launch.findViewById(R.id.btnStart).performClick();
        // With no packets the start is refused before anything else is checked.
        assertEquals("Packet count cannot be empty", nextStarted(launch, ErrorDialogActivity.class).getStringExtra("msg"));

        // The first carrier is removed from the stub after it was picked, so the picked id no
        // longer matches any carrier.
        stub.data().getAsJsonArray("carriers").remove(stub.data().getAsJsonArray("carriers").get(0));
        fill(launch, R.id.eTxtPacketNo, "2");
        launch.findViewById(R.id.btnStart).performClick();
        assertEquals("No such carrier.", nextStarted(launch, ErrorDialogActivity.class).getStringExtra("msg"));
        // A refused start leaves nothing behind: no trip shipments, no pending jobs and no
        // notification.
        assertTrue(trip(stub).isEmpty());
        assertTrue(QuantumWidget.getInstance().getPendingJobIds().isEmpty());
        assertNull(FkNotificationTest.notification(TRIP));
    }

    @Test
    public void mapScreenTripStartsDropsAPackageAndEnds() throws Exception {
        // The map screen's route: the drawer's Map entry, then the Quantum menu item, whose screen
        // asks for carrier and packets in its own dialog.
        Activity launch = LoginTest.logIn("ravi@parsel.in", "ravi123");
        tapDrawerItem(launch, "Map");
        PVRMainActivity main = follow(launch, PVRMainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_quantum, 0);
        QuantumActivity quantum = follow(main, QuantumActivity.class);
        Intent ask = nextStarted(quantum, CarrierIdDialogActivity.class);
        Activity dialog = start(ask);
        // Tapping the carrier field opens the same picker; row 1 gives carrier 302.
        dialog.findViewById(R.id.editTextDialogUserInput).performClick();
        pickCarrier(dialog, 1);
        fill(dialog, R.id.eTxtPacketNo, "2");
        dialog.findViewById(R.id.btnOK).performClick();
        // The dialog's result is passed back by hand, as answer does.
        shadowOf(quantum).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        fix(12.93, 77.62);
        TextView trip = quantum.findViewById(R.id.btnStartEndTrip), packets = quantum.findViewById(R.id.txtQTMPackValue);

        trip.performClick();
        // The button's label changes once the trip has started.
        waitUntil(() -> "END TRIP".contentEquals(trip.getText()));
        assertEquals("2", packets.getText().toString());
        // trip returns the stub's own JsonObject instances, not copies.
        List<JsonObject> jobs = trip(stub);
        assertEquals(302, jobs.get(1).getAsJsonObject("shipment").get("carrierId").getAsLong());

        quantum.findViewById(R.id.btnDropPackage).performClick();
        // Dropping asks for a confirmation and then opens the COD dialog.
        answer(quantum, ConfirmationDialogActivity.class, R.id.btnCODOk);
        Intent drop = nextStarted(quantum, CODDialogActivity.class);
        Activity cod = start(drop);
        cod.findViewById(R.id.btnCODOk).performClick();
        // The COD dialog refuses OK while the packet count is empty.
        assertEquals("Packet count cannot be empty", nextStarted(cod, ErrorDialogActivity.class).getStringExtra("msg"));
        // Amount 150 for one packet plus a recipient number; the second OK finishes the dialog.
        fill(cod, R.id.txtCODText, "150", R.id.eTxtPacketCount, "1", R.id.eTxtRecipientNo, "9886000001");
        cod.findViewById(R.id.btnCODOk).performClick();
        shadowOf(quantum).receiveResult(drop, shadowOf(cod).getResultCode(), shadowOf(cod).getResultIntent());
        waitUntil(() -> "1".contentEquals(packets.getText()));
        // As on the launch screen, Drop is hidden once one packet is left.
        assertEquals(View.GONE, quantum.findViewById(R.id.btnDropPackage).getVisibility());

        trip.performClick();
        // Ending with a packet still left asks for its COD amount, here 90 with no recipient
        // number.
        answer(quantum, CODDialogActivity.class, R.id.btnCODOk, R.id.txtCODText, "90", R.id.eTxtPacketCount, "1");
        waitUntil(() -> "START TRIP".contentEquals(trip.getText()));
        // The dropped shipment ends in flow ST-DP with 150 collected and today's date in
        // DateUtil's format; the ended one ends in ST-ET, completed, with 90 collected.
        assertEquals("ST-DP", jobs.get(0).getAsJsonObject("status").get("flow").getAsString());
        assertEquals("150", values(jobs.get(0)).get("AMOUNT_COLLECTED").getAsString());
        assertEquals(DateUtil.getCurrentDate(), jobs.get(0).getAsJsonObject("shipment").get("deliveryDate").getAsString());
        assertEquals("ST-ET", jobs.get(1).getAsJsonObject("status").get("flow").getAsString());
        assertEquals(1, jobs.get(1).getAsJsonObject("status").get("completed").getAsInt());
        assertEquals("90", values(jobs.get(1)).get("AMOUNT_COLLECTED").getAsString());
    }
}
