/*
 * Checks the driver's main screen after a full login, reusing LoginTest.logIn and then answering
 * the day's operation dialog. Many expected values are not written into the tests: the test asks
 * the stub the same request the screen makes, through ask, and compares the answer with what the
 * views show, so the checks follow the stub's data. Tests often change that data before or during
 * a run to steer a case, then wait with waitUntil, since the screens fill in only after their
 * requests come back. Drawer pages are opened by title through page, and started intents are
 * drained or skipped when only a later one matters.
 */
package in.parsel.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import in.parsel.pvr.model.User;
import in.parsel.pvr.ui.activities.CarrierListActivity;
import in.parsel.pvr.ui.activities.ConfirmationDialogActivity;
import in.parsel.pvr.ui.activities.ErrorDialogActivity;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.activities.LoginActivity;
import in.parsel.pvr.ui.activities.PVRMainActivity;
import in.parsel.pvr.ui.activities.QuantumActivity;
import in.parsel.pvr.ui.activities.ShipmentListActivity;
import in.parsel.pvr.ui.fragment.DashboardFragment;
import in.parsel.pvr.ui.fragment.UnassignedShipmentFragment;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.NavigationUtil;
import in.parsel.pvr.utils.PVRUtil;
import in.parsel.pvr.utils.SharedPreferenceUtil;

/**
 * The main screen's jobs from the app's start: the dashboard's counts and lists, the drawer's
 * pages (settings, support, earnings, the summaries), the map home and the other screens the
 * drawer opens; what each shows is checked against the stub's answer from its data.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest extends AppHost {

    /** Logs in and answers the day's "Choose Operation" question with the given item. */
    private static LaunchActivity home(String user, String password, int operation) throws Exception {
        // The operation dialog shows right after login; most tests pick item 1, and item 0 turns
        // quantum mode on, as operationIsAskedOncePerDayAndQuantumWorksOffline checks.
        LaunchActivity main = LoginTest.logIn(user, password);
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Choose Operation", shadowOf(choice).getTitle());
        shadowOf(choice).clickOnItem(operation);
        return main;
    }

    private static void countsArrive() {
        // UrgentCount appears in the preferences once the counts answer is handled; removing it
        // afterwards means the next call waits for a new answer rather than passing on the old
        // key.
        waitUntil(() -> PVRUtil.getSharedPreference().contains("UrgentCount"));
        PVRUtil.getSharedPreference().edit().remove("UrgentCount").commit();
    }

    /** What a pull on the list does once its spinner settles (the spinner's animation needs drawing). */
    private static void pullToRefresh(View swipe) throws Exception {
        // Reads SwipeRefreshLayout's private mListener by reflection and calls onRefresh directly;
        // a change of that field name in the library gives NoSuchFieldException, and a layout with
        // no listener set gives a NullPointerException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void dashboardShowsTheDriversCountsOpensEachListAndRefreshes() throws Exception {
        LaunchActivity main = home("ravi@parsel.in", "ravi123", 1);
        countsArrive();
        // The stub's answer to the count request for driver 101 and carrier 0 supplies the
        // expected numbers.
        JsonObject counts = ask("/pbb/drivr/drivershipmentcount", "{\"driverId\":101,\"carrierId\":0}");
        // The three arrays run in parallel: index i pairs a button, its count field and the order
        // type its list should get; btnOngoing and btnUOngoing share type 3 and differ only by the
        // urgent flag.
        int[] buttons = {R.id.btnPending, R.id.btnIR, R.id.btnOngoing, R.id.btnUOngoing, R.id.btnDelivered,
                R.id.btnTurnedAway, R.id.btnReturn, R.id.btnCancel};
        String[] fields = {"pendingCount", "irCount", "onGoingCount", "urgentCount", "completedCount", "turnAwayCount",
                "returnCount", "cancelledCount"};
        int[] orderTypes = {1, 2, 3, 3, 4, 5, 8, 10};
        for (int i = 0; i < buttons.length; i++) {
            Button button = main.findViewById(buttons[i]);
            // The cancel button shows cancelledCount plus rejectedCount, so 2 cancelled and 1
            // rejected read as 3; every other button shows its own field.
            int expected = counts.get(fields[i]).getAsInt() + (fields[i].equals("cancelledCount") ? counts.get("rejectedCount").getAsInt() : 0);
            assertEquals(fields[i], String.valueOf(expected), button.getText().toString());
            while (shadowOf(main).getNextStartedActivity() != null) ;
            button.performClick();
            Intent list = shadowOf(main).getNextStartedActivity();
            // A button with a zero count opens no list.
            if (expected == 0) {
                assertNull(list);
            } else {
                assertEquals(ShipmentListActivity.class.getName(), list.getComponent().getClassName());
                assertEquals(orderTypes[i], list.getBundleExtra("navigation_info").getInt("order_type"));
                assertEquals(buttons[i] == R.id.btnUOngoing, list.getBundleExtra("navigation_info").getBoolean("urgent"));
            }
        }

        // Moving all of driver 101's shipments to driver 102 in the stub leaves 101 with none, so
        // the refreshed buttons must drop to 0.
        for (JsonElement job : stub.data().getAsJsonArray("shipments")) {
            if (job.getAsJsonObject().has("driverId") && job.getAsJsonObject().get("driverId").getAsLong() == 101) {
                job.getAsJsonObject().addProperty("driverId", 102);
            }
        }
        pullToRefresh(main.findViewById(R.id.swipeRefreshLayout));
        countsArrive();
        assertEquals("0", ((Button) main.findViewById(R.id.btnPending)).getText().toString());
        assertEquals("0", ((Button) main.findViewById(R.id.btnDelivered)).getText().toString());
    }

    @Test
    public void unassignedCountIsTheChosenCarriersAndOpensItsList() throws Exception {
        // A copy of the first shipment, without driverId and with a new shipment id and carrier
        // 302, is added as an open shipment for that carrier.
        JsonObject open = stub.data().getAsJsonArray("shipments").get(0).getAsJsonObject().deepCopy();
        open.remove("driverId");
        open.getAsJsonObject("shipment").addProperty("shipmentId", 99001);
        open.getAsJsonObject("shipment").addProperty("carrierId", 302);
        stub.data().getAsJsonArray("shipments").add(open);
        User carrier = new User();
        carrier.setUserId(302);
        // Saving carrier 302 before login makes it the chosen carrier whose unassigned count the
        // dashboard shows.
        PVRUtil.saveCarrierDetails(carrier);
        LaunchActivity main = home("ravi@parsel.in", "ravi123", 1);
        countsArrive();
        // The expected count comes from the same request with carrierId 302.
        String expected = ask("/pbb/drivr/drivershipmentcount", "{\"driverId\":101,\"carrierId\":302}").get("unassignedCount").getAsString();
        assertEquals(expected, text(main, R.id.btnUnassigned));
        main.findViewById(R.id.btnUnassigned).performClick();
        // The unassigned list opens as a fragment in the same screen, not as a new activity.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof UnassignedShipmentFragment);
    }

    /**
     * Two overloads let the same read work on a whole screen or on one list row.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Taps the drawer's row with the given title (a while after any tap before, not to make a double tap). */
    private static void page(LaunchActivity main, int title) {
        idleFor(1000);
        tapDrawerItem(main, main.getString(title));
        // Runs the work posted to the main looper so the page's fragment is in place before the
        // test reads its views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next call the screen places through the dialer. */
    private static Intent nextCall(android.app.Activity screen) {
        Intent intent;
        while ((intent = shadowOf(screen).getNextStartedActivity()) != null && !Intent.ACTION_CALL.equals(intent.getAction())) ;
        return intent;
    }

    /** Picks the date in the page's date picker, as the driver does; the dialog posts the tap to the main looper. */
    private static void pickDate(LaunchActivity main, int button, int year, int month, int day) {
        main.findViewById(button).performClick();
        // The picker is shown through the framework fragment manager; running its pending
        // transactions makes the dialog exist before getLatestDialog is read.
        main.getFragmentManager().executePendingTransactions();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month is zero-based as in DatePicker, so month 11 shows as 12 in the page's date text.
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsShowTheCarrierPickAnotherAndSaveTheSwitches() throws Exception {
        LaunchActivity main = home("ravi@parsel.in", "ravi123", 1);
        // The carrier is saved after login but before the settings page opens, so the page reads
        // it when it builds its views; a saved carrier shows as the switch being on.
        User carrier = new User();
        carrier.setUserId(301);
        carrier.setFirstName("Swift");
        carrier.setLastName("Couriers");
        PVRUtil.saveCarrierDetails(carrier);
        page(main, R.string.nav_settings);
        Button carrierButton = main.findViewById(R.id.btnCarrier);
        assertEquals("Carrier : Swift Couriers", carrierButton.getText().toString());
        Switch forCarrier = main.findViewById(R.id.btnSwitchType);
        assertTrue(forCarrier.isChecked());

        // Picking goes through CarrierListActivity with action carrier_list; its result is fed
        // back by hand, with qrcode as the carrier id and qrname as its name.
        carrierButton.performClick();
        Intent pick = nextStarted(main, CarrierListActivity.class);
        assertEquals("carrier_list", pick.getAction());
        Bundle picked = new Bundle();
        picked.putLong("qrcode", 302);
        picked.putString("qrname", "Metro Express");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("navigation_info", picked));
        assertEquals("Carrier : Metro Express", carrierButton.getText().toString());
        // After a pick, settings also start LaunchActivity with action shipment_list and
        // unassigned set, which opens the unassigned list fragment.
        Intent unassigned = nextStarted(main, LaunchActivity.class);
        assertEquals("shipment_list", unassigned.getAction());
        assertTrue(unassigned.getBundleExtra("navigation_info").getBoolean("unassigned"));
        LaunchActivity list = (LaunchActivity) start(unassigned);
        assertTrue(list.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof UnassignedShipmentFragment);

        // Switching off clears the carrier to id 0 and an empty name and puts the default
        // pref_carriername label back on the button.
        forCarrier.performClick();
        assertEquals(0, SharedPreferenceUtil.getCarrierIdFromPrefs());
        assertEquals("", SharedPreferenceUtil.getCarrierNameFromPrefs());
        assertEquals(main.getString(R.string.pref_carriername), carrierButton.getText().toString());
        Switch quantum = main.findViewById(R.id.btnSwitchQuantum);
        // Each tap of the quantum switch flips the stored flag, on then off.
        quantum.performClick();
        assertTrue(SharedPreferenceUtil.getIsQuantumFromPrefs());
        quantum.performClick();
        assertFalse(SharedPreferenceUtil.getIsQuantumFromPrefs());
    }

    @Test
    public void supportShowsTheManagerAndCallsThroughTheDialer() throws Exception {
        LaunchActivity main = home("ravi@parsel.in", "ravi123", 1);
        page(main, R.string.nav_support);
        // The manager's name and phone come from the stub's getmanager answer for driver 101; a
        // non-empty contact text marks that the answer arrived.
        JsonObject manager = ask("/pbb/drivr/getmanager", "{\"driverId\":101}").getAsJsonObject("manager");
        waitUntil(() -> text(main, R.id.btnManagerContact).length() > 0);
        assertEquals(manager.get("firstName").getAsString() + " " + manager.get("lastName").getAsString(), text(main, R.id.txtManagerName));
        assertEquals(View.VISIBLE, main.findViewById(R.id.linearCallManager).getVisibility());

        main.findViewById(R.id.linearCallManager).performClick();
        assertEquals("tel:" + manager.get("phone").getAsString(), nextCall(main).getDataString());
        main.findViewById(R.id.linearCallUs).performClick();
        // Call us dials whatever number the page shows, with a tel: prefix.
        assertEquals("tel:" + text(main, R.id.btnCallUsValue), nextCall(main).getDataString());
    }

    @Test
    public void earningsShowTheDaysDeliveriesAndTheManager() throws Exception {
        // Every shipment gets today's delivery date so today's earnings include them; total > 0
        // keeps the check from passing on an empty day.
        String today = DateUtil.getCurrentDate();
        for (JsonElement job : stub.data().getAsJsonArray("shipments")) {
            job.getAsJsonObject().getAsJsonObject("shipment").addProperty("deliveryDate", today);
        }
        LaunchActivity main = home("ravi@parsel.in", "ravi123", 1);
        page(main, R.string.nav_earnings);
        JsonObject earnings = ask("/pbb/drivr/retrievearnings", "{\"driverId\":101,\"date\":\"" + today + "\"}");
        double total = earnings.get("ecomEarnings").getAsDouble() + earnings.get("otherEarnings").getAsDouble();
        assertTrue(total > 0);
        // The shown text is the Rs label, a space and the sum as a Java double string, so 120 plus
        // 30 appears as 150.0 after the label.
        waitUntil(() -> text(main, R.id.txtEarningValue).equals(main.getString(R.string.Rs) + " " + total));
        // The number is the manager's phone in the stub data for this driver, and the call row
        // dials it.
        waitUntil(() -> text(main, R.id.btnManagerContact).equals("9876500210"));
        main.findViewById(R.id.linearCallManager).performClick();
        assertEquals("tel:9876500210", nextCall(main).getDataString());
    }

    @Test
    public void summaryShowsTheDeliveriesOfThePickedDay() throws Exception {
        // Adds a load with quantity 3 and return quantity 1 to the first destination of each of
        // driver 101's shipments, so the summary has loads to count.
        for (JsonElement job : stub.data().getAsJsonArray("shipments")) {
            if (!job.getAsJsonObject().has("driverId") || job.getAsJsonObject().get("driverId").getAsLong() != 101) {
                continue;
            }
            JsonObject load = new JsonObject();
            load.addProperty("loadId", 2101);
            load.addProperty("name", "Rice 5kg");
            load.addProperty("quantity", 3);
            load.addProperty("returnQuantity", 1);
            job.getAsJsonObject().getAsJsonObject("shipment").getAsJsonArray("dest").get(0).getAsJsonObject()
                    .getAsJsonArray("loads").add(load);
        }
        LaunchActivity main = home("ravi@parsel.in", "ravi123", 1);
        page(main, R.string.nav_summary);
        pickDate(main, R.id.btnDate, 2026, 11, 17);
        assertEquals("2026-12-17", text(main, R.id.eTxtDatePicker));
        JsonObject summary = ask("/pbb/drivr/driversummary", "{\"driverId\":101,\"date\":\"2026-12-17\"}");
        ExpandableListView distributors = main.findViewById(R.id.simple_expandable_listview);
        // The adapter is set only after the summary answer is handled, so it marks when the counts
        // can be read.
        waitUntil(() -> distributors.getExpandableListAdapter() != null);
        assertEquals(summary.get("prepaidCount").getAsString(), text(main, R.id.txtPrepaidValue));
        assertEquals(summary.get("codCount").getAsString(), text(main, R.id.txtCodValue));
        // totalCod is shown as a double's string, so 500 appears as 500.0.
        assertEquals(String.valueOf(summary.get("totalCod").getAsDouble()), text(main, R.id.txtOrderCountValue));
        java.util.Set<String> sapCodes = new java.util.HashSet<>();
        // Distributors are counted by distinct sapCode, so two entries with the same code make one
        // group.
        summary.getAsJsonArray("distributors").forEach(d -> sapCodes.add(d.getAsJsonObject().get("sapCode").getAsString()));
        assertEquals(sapCodes.size(), distributors.getExpandableListAdapter().getGroupCount());
    }

    @Test
    public void deliverySummaryShowsThePaymentsOfThePickedDay() throws Exception {
        LaunchActivity main = home("ravi@parsel.in", "ravi123", 1);
        page(main, R.string.nav_delivery_summary);
        pickDate(main, R.id.btnDate, 2026, 11, 17);
        // The report takes a list of driver ids and a date range; with one driver and one day, the
        // first qdrs row is that driver's.
        JsonObject report = ask("/pbb/drivr/quantumreport",
                "{\"driverIds\":[101],\"fromDate\":\"2026-12-17\",\"toDate\":\"2026-12-17\"}").getAsJsonArray("qdrs").get(0).getAsJsonObject();
        // Waiting on the COD text covers the answer's arrival; the other payment fields are set
        // from the same row.
        waitUntil(() -> text(main, R.id.btnPCOD).equals(report.get("cod").getAsString()));
        assertEquals(report.get("wallet").getAsString(), text(main, R.id.btnPWallet));
        assertEquals(report.get("mpos").getAsString(), text(main, R.id.btnPMPOS));
        assertEquals(report.get("prepaid").getAsString(), text(main, R.id.btnPPrepaid));
        assertEquals(report.get("paylink").getAsString(), text(main, R.id.btnPPaylink));
    }

    @Test
    public void skuSummaryShowsTheSlotsSkusAndSavesAPick() throws Exception {
        LaunchActivity main = home("ravi@parsel.in", "ravi123", 1);
        page(main, R.string.nav_sku_summary);
        Spinner slots = main.findViewById(R.id.spinner);
        // The slot spinner has to show its two entries before the date is picked.
        waitUntil(() -> slots.getAdapter() != null && slots.getAdapter().getCount() == 2);
        pickDate(main, R.id.btnDate, 2026, 11, 17);
        // On this page the picked date shows on the button itself.
        assertEquals("2026-12-17", text(main, R.id.btnDate));
        RecyclerView skus = main.findViewById(R.id.loadsRV);
        waitUntil(() -> skus.getAdapter().getItemCount() == 2);
        // A short idle lets the RecyclerView lay out its rows, since findViewByPosition returns
        // null for a row not yet laid out.
        idleFor(100);
        View rice = skus.getLayoutManager().findViewByPosition(0);
        assertEquals("RICE-5KG", text(rice, R.id.txtLoadName));
        assertEquals("12", text(rice, R.id.txtQuantity));
        assertEquals("4", text(rice, R.id.txtQuantityValue));

        // One tap of add raises the row's value from 4 to 5, check selects the row and update asks
        // for confirmation; the OK result sends it, and the stub's first driverSkus row then
        // records 5 as picked.
        rice.findViewById(R.id.btnAdd).performClick();
        rice.findViewById(R.id.check).performClick();
        main.findViewById(R.id.btnUpdate).performClick();
        Intent confirm = nextStarted(main, ConfirmationDialogActivity.class);
        shadowOf(main).receiveResult(confirm, Activity.RESULT_OK, new Intent());
        JsonObject row = stub.data().getAsJsonArray("driverSkus").get(0).getAsJsonObject();
        waitUntil(() -> row.get("picked").getAsInt() == 5);
    }

    /** The map home, opened from the drawer. */
    private static PVRMainActivity mapHome() throws Exception {
        LaunchActivity main = home("ravi@parsel.in", "ravi123", 1);
        page(main, R.string.nav_map);
        return follow(main, PVRMainActivity.class);
    }

    /**
     * The map home's items are the menu of its NavigationView; tests trigger them with
     * performIdentifierAction as a tap would.
     */
    private static Menu mapItems(PVRMainActivity map) {
        return ((NavigationView) map.findViewById(R.id.nav_view)).getMenu();
    }

    @Test
    public void mapHomeShowsTheDriverSwitchesOnlineAndOpensItsItems() throws Exception {
        LaunchActivity main = home("ravi@parsel.in", "ravi123", 1);
        JsonObject ravi = stub.data().getAsJsonArray("users").get(0).getAsJsonObject();
        // The stub marks the driver offline before the map opens; the switch still starts checked
        // and the stub's flag goes back to 1, and one tap turns both the stub flag and the stored
        // online preference off.
        ravi.addProperty("online", 0);
        page(main, R.string.nav_map);
        PVRMainActivity map = follow(main, PVRMainActivity.class);
        assertEquals("Ravi Kumar", text(map, R.id.txtUsername));
        assertEquals("ravi@parsel.in", text(map, R.id.txtEmail));
        Switch online = map.findViewById(R.id.btnManageOnline);
        assertTrue(online.isChecked());
        waitUntil(() -> ravi.get("online").getAsInt() == 1);
        online.performClick();
        waitUntil(() -> ravi.get("online").getAsInt() == 0 && !PVRUtil.getOnlinePrefs());

        // The list item opens ShipmentListActivity and the quantum item starts QuantumActivity
        // with action Quantum.
        mapItems(map).performIdentifierAction(R.id.nav_list, 0);
        follow(map, ShipmentListActivity.class);
        mapItems(map).performIdentifierAction(R.id.nav_quantum, 0);
        assertEquals("Quantum", nextStarted(map, QuantumActivity.class).getAction());
    }

    @Test
    public void sosFromTheMapHomeSendsTheTripsShipment() throws Exception {
        PVRMainActivity map = mapHome();
        // pqsid in the default preferences holds the shipment the SOS is sent for; the stub keeps
        // each SOS it gets in a sos array, so that key appearing marks the request's arrival.
        PreferenceManager.getDefaultSharedPreferences(map).edit().putLong("pqsid", 1002).commit();
        mapItems(map).performIdentifierAction(R.id.nav_sos, 0);
        waitUntil(() -> stub.data().has("sos"));
        JsonObject sos = stub.data().getAsJsonArray("sos").get(0).getAsJsonObject();
        assertEquals(1002, sos.get("shipmentId").getAsLong());
        assertEquals(101, sos.get("driverId").getAsLong());
    }

    @Test
    public void logoutFromTheMapHomeClearsTheUser() throws Exception {
        PVRMainActivity map = mapHome();
        // Logout from the map home clears the same things as logout from the drawer.
        mapItems(map).performIdentifierAction(R.id.nav_logout, 0);
        nextStarted(map, LoginActivity.class);
        assertNull(PVRUtil.getUserFromPrefs());
        assertEquals(0, stub.data().getAsJsonArray("users").get(0).getAsJsonObject().get("login").getAsInt());
    }

    @Test
    public void dashboardOfflineGivesItsAlerts() throws Exception {
        // For this account a list button is refused with the offline message instead of opening a
        // list.
        LaunchActivity main = home("asha@parsel.in", "asha123", 1);
        countsArrive();
        main.findViewById(R.id.btnPending).performClick();
        assertEquals("User is offline in app. User should be in online to access the application",
                nextStarted(main, ErrorDialogActivity.class).getStringExtra("msg"));

        // With the network off, a refresh is stopped with the network message.
        setNetwork(false);
        pullToRefresh(main.findViewById(R.id.swipeRefreshLayout));
        assertEquals("No fast internet connection. Please check your network.",
                nextStarted(main, ErrorDialogActivity.class).getStringExtra("msg"));
    }

    @Test
    public void operationIsAskedOncePerDayAndQuantumWorksOffline() throws Exception {
        // Item 0 picks quantum mode, and in that mode the ongoing list opens for this offline
        // account with no error dialog.
        LaunchActivity main = home("asha@parsel.in", "asha123", 0);
        assertTrue(SharedPreferenceUtil.getIsQuantumFromPrefs());
        while (shadowOf(main).getNextStartedActivity() != null) ;
        main.findViewById(R.id.btnOngoing).performClick();
        for (Intent next; (next = shadowOf(main).getNextStartedActivity()) != null; ) {
            assertFalse(String.valueOf(next.getComponent()).contains(ErrorDialogActivity.class.getSimpleName()));
        }

        // The dialog record is cleared so a new operation dialog would show; reopening home the
        // same day with shipmentlist_to_home lands on the dashboard with none, as the question is
        // asked once a day.
        ShadowAlertDialog.reset();
        NavigationUtil.openActivity(main, LaunchActivity.class, null, "shipmentlist_to_home");
        LaunchActivity again = follow(main, LaunchActivity.class);
        assertTrue(again.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof DashboardFragment);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void supportHidesTheManagerRowsWhenTheDriverHasNone() throws Exception {
        LaunchActivity main = home("asha@parsel.in", "asha123", 1);
        page(main, R.string.nav_support);
        // A driver with no manager in the stub gets both manager rows hidden; waiting on the first
        // covers the answer's arrival.
        waitUntil(() -> main.findViewById(R.id.linearManager).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.linearCallManager).getVisibility());
    }

    @Test
    public void routesLandEachCallerOnTheListItMeans() throws Exception {
        LaunchActivity main = home("ravi@parsel.in", "ravi123", 1);
        // Each action is paired by index with the order type its list should open with; ongoing is
        // set only for shipment_list.
        String[] actions = {"drop_list", "grocery_list", "return_list", "pick_up_list", "menu_to_shipment_list", "shipment_list"};
        int[] orderTypes = {3, 2, 8, 1, 1, 3};
        for (int i = 0; i < actions.length; i++) {
            Bundle info = new Bundle();
            info.putBoolean("ongoing", actions[i].equals("shipment_list"));
            NavigationUtil.openActivity(main, LaunchActivity.class, info, actions[i]);
            // Each open goes through a new LaunchActivity, which forwards to ShipmentListActivity
            // with the order type in navigation_info.
            Intent list = nextStarted(follow(main, LaunchActivity.class), ShipmentListActivity.class);
            assertEquals(actions[i], orderTypes[i], list.getBundleExtra("navigation_info").getInt("order_type"));
        }
    }
}
