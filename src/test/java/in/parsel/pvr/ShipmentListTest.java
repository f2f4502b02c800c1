/*
 * Robolectric tests cover the shipment list against the stub server's JSON state. openList logs in
 * (or reuses a dashboard), picks Others, waits for the chosen count button and follows it to the
 * list, whose title becomes status and count. row scrolls a recycler through its positions and
 * searches each bound row for a text. tap clicks such a row and returns the intent it started,
 * from which job reads the ShipperJob handed on. Most tests first edit the stub data, then check
 * which screen, dialog or stub change follows.
 */
package in.parsel.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import in.parsel.pvr.ui.activities.CollectParcelActivity;
import in.parsel.pvr.ui.activities.DeliverParcelActivity;
import in.parsel.pvr.ui.activities.DeliveredDetailsActivity;
import in.parsel.pvr.ui.activities.ErrorDialogActivity;
import in.parsel.pvr.ui.activities.FKDetailsActivity;
import in.parsel.pvr.ui.activities.InfiDeliveryDetailsActivity;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.activities.RescheduleDialogActivity;
import in.parsel.pvr.ui.activities.RouteToPickUpActivity;
import in.parsel.pvr.ui.activities.ShipmentListActivity;
import in.parsel.pvr.ui.activities.ViewPickUpDropLoadsActivity;
import in.parsel.pvr.ui.activities.ViewShipmentActivity;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.utils.SharedPreferenceUtil;
import stub.StubServer;

/**
 * The shipment list: opened from the dashboard's count buttons, titled
 * with the count, its rows routed by the step the server names next, the acknowledgement of an
 * assigned shipment, the date field and the row buttons; FK shipments, group orders and the
 * delivered shipments' details.
 */
@RunWith(RobolectricTestRunner.class)
public class ShipmentListTest extends AppHost {

    /** Ravi logged in, "Others" picked on the dashboard and the list behind the count button opened. */
    static ShipmentListActivity openList(int button) throws Exception {
        // Shortcut for a fresh login; the two-argument form also accepts a dashboard already on
        // screen.
        return openList(LoginTest.logIn("ravi@parsel.in", "ravi123"), button);
    }

    static ShipmentListActivity openList(LaunchActivity main, int button) throws Exception {
        // After login a choice dialog is showing and item 1 picks Others; the check skips the
        // click when a dashboard reached again no longer shows the dialog.
        AlertDialog choose = ShadowAlertDialog.getLatestAlertDialog();
        if (choose != null && choose.isShowing()) {
            shadowOf(choose).clickOnItem(1);
        }
        Button count = main.findViewById(button);
        // The wait treats "0" as not yet loaded, so a button whose count stays "0" never passes
        // it.
        waitUntil(() -> !"0".equals(count.getText().toString()));
        count.performClick();
        ShipmentListActivity list = follow(main, ShipmentListActivity.class);
        // The title ends with ")" once the count is in; startsWith is case-sensitive, so a final
        // "ONGOING(3)" passes while a title starting "Ongoing" is waited out.
        waitUntil(() -> title(list).endsWith(")") && !title(list).startsWith("Ongoing"));
        return list;
    }

    static String title(ShipmentListActivity list) {
        return String.valueOf(list.getSupportActionBar().getTitle());
    }

    /** The row of the list (or any recycler) that shows the text, alone or after a label's colon. */
    static View row(Activity screen, int listId, String text) {
        RecyclerView rows = screen.findViewById(listId);
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            // Only laid-out rows have views, so each position is scrolled to and the layout is let
            // run before findViewByPosition.
            rows.scrollToPosition(i);
            idleFor(0);
            // A position still not laid out gives null, which shows treats as no match instead of
            // failing.
            View row = rows.getLayoutManager().findViewByPosition(i);
            if (shows(row, text)) {
                return row;
            }
        }
        throw new AssertionError("no row showing " + text);
    }

    /**
     * Depth-first search of the view tree; the first match wins.
     */
    private static boolean shows(View view, String text) {
        String shown = view instanceof TextView ? ((TextView) view).getText().toString() : "";
        // A text matches whole or after a colon: with "1001", "ID:1001" matches, but "ID:11001"
        // and "1001 items" do not.
        if (shown.equals(text) || shown.endsWith(":" + text)) {
            return true;
        }
        // Containers are searched through their children; a view that is neither text nor
        // container cannot match.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static JsonObject shipment(StubServer stubServer, long id) {
        for (JsonElement job : stubServer.data().getAsJsonArray("shipments")) {
            // Unlike QuantumTest's version, an unknown id fails here at once with an
            // AssertionError instead of returning null.
            if (job.getAsJsonObject().getAsJsonObject("shipment").get("shipmentId").getAsLong() == id) {
                return job.getAsJsonObject();
            }
        }
        throw new AssertionError("no shipment " + id);
    }

    static String flow(StubServer stubServer, long id) {
        return shipment(stubServer, id).getAsJsonObject("status").get("flow").getAsString();
    }

    /**
     * Grocery shipments 1008 and 1009, assigned and grouped as G1008, added for the test only: a
     * group in the seed data would show as one row under a title that counts two in other lists.
     */
    static void addGroup(StubServer stubServer) {
        for (long id = 1008; id <= 1009; id++) {
            // deepCopy keeps the clones from sharing nested objects with 1005 or each other, so
            // editing a clone leaves 1005 as it was.
            JsonObject job = shipment(stubServer, 1005).deepCopy();
            job.getAsJsonObject("shipment").addProperty("shipmentId", id);
            // Each clone becomes an MM shipment of group G1008 in flow AS, appended at the end of
            // the shipments array.
            job.getAsJsonObject("shipment").addProperty("type", "MM");
            job.getAsJsonObject("shipment").addProperty("grpId", "G1008");
            job.getAsJsonObject("status").addProperty("flow", "AS");
            stubServer.data().getAsJsonArray("shipments").add(job);
        }
    }

    static JsonObject wfValues(StubServer stubServer, long id) {
        return shipment(stubServer, id).getAsJsonObject("shipment").getAsJsonObject("wfDetails").getAsJsonObject("wfValues");
    }

    /** Taps the row and returns the screen it starts, with the job it hands on. */
    static Intent tap(ShipmentListActivity list, String text, Class<?> screen) {
        // The matched view may be deep inside the row, but the click goes to the row's root view.
        row(list, R.id.orderList, text).performClick();
        return nextStarted(list, screen);
    }

    static ShipperJob job(Intent intent) {
        // The job travels as a JSON string under "shipper_job" inside the "navigation_info" bundle
        // and is turned back into a ShipperJob here.
        return ModelUtil.deserialize(intent.getBundleExtra("navigation_info").getString("shipper_job"), ShipperJob.class);
    }

    @Test
    public void eachCountButtonOpensItsListTitledWithTheCount() throws Exception {
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        int[] buttons = {R.id.btnPending, R.id.btnIR, R.id.btnDelivered, R.id.btnTurnedAway, R.id.btnReturn,
                R.id.btnCancel, R.id.btnOngoing};
        // Parallel arrays: buttons[i] opens the list titled titles[i].
        String[] titles = {"PENDING", "IR", "COMPLETED", "ATTEMPTED", "RETURNED", "CANCELLED", "ONGOING"};
        for (int i = 0; i < buttons.length; i++) {
            // The first pass clicks Others in the choice dialog; later passes reuse the dashboard
            // followed back, where no dialog is showing.
            ShipmentListActivity list = openList(main, buttons[i]);
            String count = ((Button) main.findViewById(buttons[i])).getText().toString();
            // E.g. a Pending button reading "4" expects the title "PENDING(4)".
            assertEquals(titles[i] + "(" + count + ")", title(list));
            // Every list must have rows, so the seed data covers all seven statuses.
            assertTrue(((RecyclerView) list.findViewById(R.id.orderList)).getAdapter().getItemCount() > 0);
            list.onBackPressed();
            // Going back starts a new dashboard, which the next pass uses.
            main = follow(list, LaunchActivity.class);
        }
    }

    @Test
    public void assignedShipmentIsAcknowledgedOnceThenGoesToItsPickUp() throws Exception {
        ShipmentListActivity list = openList(R.id.btnPending);
        // The first tap on 1001 opens the pick-up route with status code RC and records the
        // acknowledgement on the stub and in preferences.
        Intent trip = tap(list, "1001", RouteToPickUpActivity.class);
        assertEquals("RC", trip.getBundleExtra("navigation_info").getString("status_code"));
        assertEquals(1, shipment(stub, 1001).get("acknowledged").getAsInt());
        assertEquals(1001, SharedPreferenceUtil.getAckShipmentIdFromPrefs());

        // The stub's flag is cleared while the remembered id 1001 stays in preferences, to see
        // whether a second tap would acknowledge again.
        shipment(stub, 1001).addProperty("acknowledged", 0);
        ShipmentListActivity again = (ShipmentListActivity) start(list.getIntent());
        waitUntil(() -> title(again).endsWith(")"));
        tap(again, "1001", RouteToPickUpActivity.class);
        // The flag stays 0, so the second tap sent no acknowledgement.
        assertEquals(0, shipment(stub, 1001).get("acknowledged").getAsInt());
    }

    @Test
    public void eachRowOpensTheScreenOfTheStepTheServerNamesNext() throws Exception {
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        ShipmentListActivity pending = openList(main, R.id.btnPending);
        // Pending rows: 1005 opens CollectParcelActivity with its job, and 1006 opens the pick-up
        // route with status ST.
        assertEquals(1005, job(tap(pending, "1005", CollectParcelActivity.class)).getShipment().getShipmentId());
        assertEquals("ST", tap(pending, "1006", RouteToPickUpActivity.class).getBundleExtra("navigation_info").getString("status_code"));
        pending.onBackPressed();

        ShipmentListActivity delivered = openList(follow(pending, LaunchActivity.class), R.id.btnDelivered);
        // Delivered rows: 1003 opens DeliveredDetailsActivity and 1012 opens
        // InfiDeliveryDetailsActivity.
        assertEquals(1003, job(tap(delivered, "1003", DeliveredDetailsActivity.class)).getShipment().getShipmentId());
        assertEquals(1012, job(tap(delivered, "1012", InfiDeliveryDetailsActivity.class)).getShipment().getShipmentId());
        delivered.onBackPressed();

        ShipmentListActivity ongoing = openList(follow(delivered, LaunchActivity.class), R.id.btnOngoing);
        // Ongoing rows: 1002 opens the route with ET, 1007 opens DeliverParcelActivity and 1011
        // opens FKDetailsActivity.
        assertEquals("ET", tap(ongoing, "1002", RouteToPickUpActivity.class).getBundleExtra("navigation_info").getString("status_code"));
        assertEquals(1007, job(tap(ongoing, "1007", DeliverParcelActivity.class)).getShipment().getShipmentId());
        assertEquals(1011, job(tap(ongoing, "1011", FKDetailsActivity.class)).getShipment().getShipmentId());
    }

    @Test
    public void pickingADateReloadsTheList() throws Exception {
        ShipmentListActivity list = openList(R.id.btnPending);
        // Strips every non-digit from the title, e.g. "PENDING(7)" gives 7.
        int count = Integer.parseInt(title(list).replaceAll("\\D", ""));
        // Without a driverId, 1005 drops out when the list next loads.
        shipment(stub, 1005).remove("driverId");
        list.findViewById(R.id.eTxtDatePicker).performClick();
        idleFor(0);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months count from 0, so 0 is January and the field reads 2026-01-05.
        picker.updateDate(2026, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleFor(0);
        assertEquals("2026-01-05", text(list, R.id.eTxtDatePicker));
        // The reload after the date is picked shows one shipment fewer.
        waitUntil(() -> title(list).equals("PENDING(" + (count - 1) + ")"));
    }

    @Test
    public void emptyListGoesBackHomeAndANewerServerAsksForAnUpdate() throws Exception {
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Button pending = main.findViewById(R.id.btnPending);
        // The count is waited for before the stub is emptied; emptied first, the button would stay
        // "0" and could not be opened.
        waitUntil(() -> !"0".equals(pending.getText().toString()));
        // Every shipment loses its driverId, so the list opened next loads empty.
        for (JsonElement job : stub.data().getAsJsonArray("shipments")) {
            job.getAsJsonObject().remove("driverId");
        }
        pending.performClick();
        ShipmentListActivity empty = follow(main, ShipmentListActivity.class);
        // An empty list starts the dashboard again with action "shipmentlist_to_home".
        assertEquals("shipmentlist_to_home", nextStarted(empty, LaunchActivity.class).getAction());

        // With droidVersion set on the stub, the reopened list starts an update dialog whose
        // message names that version.
        stub.data().addProperty("droidVersion", "1.0.80");
        ShipmentListActivity old = (ShipmentListActivity) start(empty.getIntent());
        Intent update = nextStarted(old, ErrorDialogActivity.class);
        assertEquals("APP NEEDS UPDATE", update.getStringExtra("title"));
        assertTrue(update.getStringExtra("msg").contains("1.0.80"));
    }

    @Test
    public void rowButtonsCallRescheduleAndOpenTheGroupsLoadsAndOrders() throws Exception {
        // The group is added before login so that the lists load it.
        addGroup(stub);
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        ShipmentListActivity pending = openList(main, R.id.btnPending);
        View touch = row(pending, R.id.orderList, "1001");
        touch.findViewById(R.id.btnRecipient).performClick();
        Intent dial = shadowOf(pending).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The recipient button dials 1001's recipient through ACTION_DIAL.
        assertEquals("tel:9886001001", dial.getDataString());
        touch.findViewById(R.id.btnCarrier).performClick();
        // The carrier button dials the carrier's number.
        assertEquals("tel:9845000301", shadowOf(pending).getNextStartedActivity().getDataString());
        // Reschedule is hidden on this pending row; ongoing row 1010 below shows it.
        assertEquals(View.GONE, touch.findViewById(R.id.btnReschedule).getVisibility());

        // The group shows as a single G1008 row; View loads hands on shipment 1008, while Orders
        // hands on only the group id.
        View group = row(pending, R.id.orderList, "G1008");
        group.findViewById(R.id.btnViewLoads).performClick();
        assertEquals(1008, job(nextStarted(pending, ViewPickUpDropLoadsActivity.class)).getShipment().getShipmentId());
        group.findViewById(R.id.btnOrders).performClick();
        assertEquals("G1008", nextStarted(pending, ViewShipmentActivity.class).getBundleExtra("navigation_info").getString("group_id"));
        pending.onBackPressed();

        ShipmentListActivity ongoing = openList(follow(pending, LaunchActivity.class), R.id.btnOngoing);
        row(ongoing, R.id.orderList, "1010").findViewById(R.id.btnReschedule).performClick();
        Intent reschedule = nextStarted(ongoing, RescheduleDialogActivity.class);
        assertEquals(1010, job(reschedule).getShipment().getShipmentId());
        // The jio_ca flag is false for 1010.
        assertTrue(!reschedule.getBundleExtra("navigation_info").getBoolean("jio_ca"));
    }

    @Test
    public void aParcelWithAnEmptyDestinationListShowsWithoutItsRecipientButton() throws Exception {
        // An empty dest array, not a missing one, is the case tested.
        shipment(stub, 1001).getAsJsonObject("shipment").add("dest", new JsonArray());
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        ShipmentListActivity pending = openList(main, R.id.btnPending);
        View touch = row(pending, R.id.orderList, "1001");
        assertEquals(View.GONE, touch.findViewById(R.id.btnRecipient).getVisibility());
        assertEquals(View.VISIBLE, touch.findViewById(R.id.btnCarrier).getVisibility());
    }

    @Test
    public void fkShipmentRaisesSosParksAndIsCompletedFromTheList() throws Exception {
        // Stores a fix the way QuantumTest.fix does, but without the broadcast; the SOS, park and
        // complete steps below report it as 12.93,77.61.
        PreferenceManager.getDefaultSharedPreferences(context()).edit().putLong("lat", Double.doubleToRawLongBits(12.93))
                .putLong("lng", Double.doubleToRawLongBits(77.61)).commit();
        ShipmentListActivity list = openList(R.id.btnOngoing);
        // Kept so the title change after completing can be detected.
        String before = title(list);
        FKDetailsActivity details = (FKDetailsActivity) start(tap(list, "1011", FKDetailsActivity.class));
        assertEquals("ONGOING", text(details, R.id.txtStatus));
        assertEquals("RS-17", text(details, R.id.txtOrderNo));

        details.findViewById(R.id.btnSOS).performClick();
        waitUntil(() -> stub.data().has("sos"));
        // SOS posts the stored latitude into the stub's sos array.
        assertEquals(12.93, stub.data().getAsJsonArray("sos").get(0).getAsJsonObject().get("lat").getAsDouble(), 0);
        details.findViewById(R.id.btnParked).performClick();
        // Park dialog item 1 saves the fix on the shipment as "lat,lng"; item 0, used next, opens
        // a maps intent at that spot.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        waitUntil(() -> shipment(stub, 1011).has("parkedAt"));
        assertEquals("12.93,77.61", shipment(stub, 1011).get("parkedAt").getAsString());
        details.findViewById(R.id.btnParked).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals("geo:12.93,77.61?q=parking", DeliveryTripTest.nextMapsIntent(details).getDataString());

        ((CompoundButton) row(list, R.id.orderList, "1011").findViewById(R.id.check)).setChecked(true);
        // The earlier list is still alive behind the details screen; checking 1011's row moves its
        // flow to one ending in -CA, records COMPLETED_LOCATION and reloads the title.
        waitUntil(() -> flow(stub, 1011).endsWith("-CA") && !title(list).equals(before));
        assertEquals("12.93,77.61", wfValues(stub, 1011).get("COMPLETED_LOCATION").getAsString());
    }

    @Test
    public void groupOrdersListTheGroupsShipments() throws Exception {
        addGroup(stub);
        ShipmentListActivity pending = openList(R.id.btnPending);
        row(pending, R.id.orderList, "G1008").findViewById(R.id.btnOrders).performClick();
        Intent toOrders = nextStarted(pending, ViewShipmentActivity.class);
        ViewShipmentActivity orders = (ViewShipmentActivity) start(toOrders);
        // Orders lists the group's shipments, two rows for 1008 and 1009.
        waitUntil(() -> ((RecyclerView) orders.findViewById(R.id.loadRV)).getAdapter().getItemCount() == 2);
        // row throws when the text is absent, so these two calls act as assertions.
        row(orders, R.id.loadRV, "1008");
        row(orders, R.id.loadRV, "1009");

        shipment(stub, 1008).getAsJsonObject("shipment").remove("grpId");
        shipment(stub, 1009).getAsJsonObject("shipment").remove("grpId");
        // Without grpId no shipment is in G1008, and the same intent now leads to a "Not
        // Available" error.
        ViewShipmentActivity none = (ViewShipmentActivity) start(toOrders);
        assertEquals("Not Available", nextStarted(none, ErrorDialogActivity.class).getStringExtra("msg"));
    }

    @Test
    public void deliveredShipmentsShowTheirTripAndCash() throws Exception {
        ShipmentListActivity delivered = openList(R.id.btnDelivered);
        Activity details = start(tap(delivered, "1003", DeliveredDetailsActivity.class));
        // 1003's details show its id, amount paid, trip time as hours and minutes, and distance.
        assertEquals("#SHIP ID 1003", text(details, R.id.txtCRNNo));
        assertEquals("120", text(details, R.id.txtTotalPaid));
        assertEquals("0hr 25mins", text(details, R.id.txtTimeValue));
        assertEquals("5", text(details, R.id.txtDistanceValue));

        Activity grocery = start(tap(delivered, "1012", InfiDeliveryDetailsActivity.class));
        assertEquals("1012", text(grocery, R.id.txtShipmentId));
        // 1012's screen shows the amount with a "Rs." prefix.
        assertEquals("Rs.100", text(grocery, R.id.txtTotalPaid));
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
