/*
 * Exercises the ways a driver takes unassigned jobs, under Robolectric against the stub server.
 * These are the unassigned list reached from home or the drawer, paging through it, and the
 * confirmation dialog on a single tapped job. They also include PunchInActivity's run-sheet and
 * carrier modes, which lead to PunchInListActivity. Every test logs in through logInForOthers, and
 * expected counts come from waiting, which reads the stub's shipments at call time so they follow
 * any changes a test makes. Success is checked through driverHas on the stub's jobs, plus the
 * LaunchActivity intent carrying the punch_in action.
 */
package in.parsel.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import in.parsel.pvr.model.UserPassword;
import in.parsel.pvr.ui.activities.CarrierListActivity;
import in.parsel.pvr.ui.activities.ConfirmationDialogActivity;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.activities.PunchInActivity;
import in.parsel.pvr.ui.activities.PunchInListActivity;
import in.parsel.pvr.utils.PVRUtil;

/**
 * Unassigned jobs and punch-in: the carrier's jobs page by page, punched in from the unassigned
 * screen, by run sheet, or through the punch-in screens; the stub moves them to the driver.
 */
@RunWith(RobolectricTestRunner.class)
public class PunchInTest extends AppHost {

    /** The carrier as the carrier list stores the driver's choice. */
    static void chooseCarrier(long carrierId) {
        // Only the user id is filled in; later counts compare the screens against
        // waiting(carrierId), so they are expected to key on this id alone.
        UserPassword carrier = new UserPassword();
        carrier.setUserId(carrierId);
        PVRUtil.saveCarrierDetails(carrier);
    }

    static boolean driverHas(JsonObject job, long driverId) {
        // Returns false when the job has no driverId at all, so an unassigned job matches no
        // driver id.
        return job.has("driverId") && job.get("driverId").getAsLong() == driverId;
    }

    /** How many unassigned jobs wait on the carrier. */
    private int waiting(long carrierId) {
        int count = 0;
        for (JsonElement job : stub.data().getAsJsonArray("shipments")) {
            // Compares ids as text because shipment.carrierId is a JsonElement: String.valueOf
            // gives its JSON text, for example "302" for the number 302. A carrierId that is
            // absent prints as "null" and a string value prints with quotes, so neither matches.
            // Jobs that already hold a driverId are not counted.
            count += !job.getAsJsonObject().has("driverId") && String.valueOf(carrierId)
                    .equals(String.valueOf(job.getAsJsonObject().getAsJsonObject("shipment").get("carrierId"))) ? 1 : 0;
        }
        return count;
    }

    /** Logs in and answers home's daily choice of operation with "Others". */
    static LaunchActivity logInForOthers(String username, String password) throws Exception {
        LaunchActivity main = LoginTest.logIn(username, password);
        // The dialog appears only after login returns, so the wait keeps clickOnItem from running
        // on a null dialog; index 1 is its second entry.
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        return main;
    }

    @Test
    public void unassignedJobsShowTheHintThenTheCarriersJobsAndPunchInTheCheckedOnes() throws Exception {
        LaunchActivity main = logInForOthers("ravi@parsel.in", "ravi123");
        tapDrawerItem(main, main.getString(R.string.nav_unassigned));
        // With no carrier chosen yet, the unassigned screen shows txtErrorValue rather than a job
        // list.
        waitUntil(() -> main.findViewById(R.id.txtErrorValue) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.txtErrorValue).getVisibility());

        chooseCarrier(302);
        tapDrawerItem(main, main.getString(R.string.nav_home));
        // Home's unassigned button shows the count as its label; for example, three waiting stub
        // jobs must read "3".
        waitUntil(() -> main.findViewById(R.id.btnUnassigned) != null
                && ((Button) main.findViewById(R.id.btnUnassigned)).getText().toString().equals("" + waiting(302)));
        main.findViewById(R.id.btnUnassigned).performClick();
        RecyclerView list = main.findViewById(R.id.list);
        // The list loads asynchronously, so waiting for the full count ensures both rows exist
        // before row() looks them up.
        waitUntil(() -> list.getAdapter().getItemCount() == waiting(302));
        assertEquals(View.VISIBLE, main.findViewById(R.id.btnPunchIn).getVisibility());
        // Checking 1120 and 1122 but not 1121 lets the asserts below prove that only the checked
        // rows are punched in.
        ShipmentTabsTest.row(list, "1120").findViewById(R.id.check).performClick();
        ShipmentTabsTest.row(list, "1122").findViewById(R.id.check).performClick();
        main.findViewById(R.id.btnPunchIn).performClick();

        // After punch-in, LaunchActivity is restarted with the punch_in action. The stub then
        // shows driver 101 on the two checked jobs, with flow AS, and not on 1121.
        assertEquals("punch_in", nextStarted(main, LaunchActivity.class).getAction());
        assertTrue(driverHas(ShipmentTabsTest.shipment(stub, 1120), 101));
        assertTrue(driverHas(ShipmentTabsTest.shipment(stub, 1122), 101));
        assertFalse(driverHas(ShipmentTabsTest.shipment(stub, 1121), 101));
        assertEquals("AS", ShipmentTabsTest.shipment(stub, 1120).getAsJsonObject("status").get("flow").getAsString());
    }

    @Test
    public void tappedJobWaitsForConfirmationAndOneTakenMeanwhileIsRefused() throws Exception {
        LaunchActivity main = logInForOthers("ravi@parsel.in", "ravi123");
        chooseCarrier(302);
        tapDrawerItem(main, main.getString(R.string.nav_unassigned));
        waitUntil(() -> main.findViewById(R.id.list) != null
                && ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount() == waiting(302));
        RecyclerView list = main.findViewById(R.id.list);
        ShipmentTabsTest.row(list, "1120").performClick();
        // Cancelling the confirmation must leave 1120 unassigned; idleFor(500) gives any request
        // time to reach the stub before the check.
        shadowOf(main).receiveResult(nextStarted(main, ConfirmationDialogActivity.class), Activity.RESULT_CANCELED, null);
        idleFor(500);
        assertFalse(ShipmentTabsTest.shipment(stub, 1120).has("driverId"));

        // Giving 1121 to driver 102 in the stub, behind the list's back, stands for another driver
        // taking it. Confirming is then refused with a toast, and 102 keeps the job.
        ShipmentTabsTest.shipment(stub, 1121).addProperty("driverId", 102);
        ShipmentTabsTest.row(list, "1121").performClick();
        shadowOf(main).receiveResult(nextStarted(main, ConfirmationDialogActivity.class), Activity.RESULT_OK, new Intent());
        waitUntil(() -> "Cannot punch in this shipment".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(driverHas(ShipmentTabsTest.shipment(stub, 1121), 102));
    }

    @Test
    public void unassignedJobsLoadTheNextPageAtTheEndOfTheList() throws Exception {
        // Adds 32 copies of job 1120 with ids 1160 through 1191, all unassigned under the same
        // carrier, so the carrier's jobs run past a first page of 30 rows.
        for (long id = 1160; id < 1192; id++) {
            JsonObject copy = ShipmentTabsTest.shipment(stub, 1120).deepCopy();
            copy.getAsJsonObject("shipment").addProperty("shipmentId", id);
            stub.data().getAsJsonArray("shipments").add(copy);
        }
        LaunchActivity main = logInForOthers("ravi@parsel.in", "ravi123");
        chooseCarrier(302);
        tapDrawerItem(main, main.getString(R.string.nav_unassigned));
        waitUntil(() -> main.findViewById(R.id.list) != null
                && ((RecyclerView) main.findViewById(R.id.list)).getAdapter().getItemCount() == 30);
        RecyclerView list = main.findViewById(R.id.list);
        ShipmentTabsTest.scrollToEnd(list);
        waitUntil(() -> list.getAdapter().getItemCount() == waiting(302));
        assertNotNull(ShipmentTabsTest.row(list, "1191"));
    }

    /** PunchInActivity as LaunchActivity's "punch_in" route opens it. */
    private static PunchInActivity punchInScreen() throws Exception {
        // Opens LaunchActivity straight with the punch_in action rather than through a click, then
        // follows to the PunchInActivity it starts.
        Activity launch = start(new Intent(context(), LaunchActivity.class).setAction("punch_in"));
        return follow(launch, PunchInActivity.class);
    }

    @Test
    public void punchInFindsTheSearchedCarriersOrdersAndPunchesInTheTappedOne() throws Exception {
        logInForOthers("ravi@parsel.in", "ravi123");
        PunchInActivity punchIn = punchInScreen();
        ((CompoundButton) punchIn.findViewById(R.id.btnSwitchType)).setChecked(false);
        // With the switch off, the screen searches carriers instead of run sheets; typing "metro"
        // must give exactly one suggestion once the search answers.
        AutoCompleteTextView search = punchIn.findViewById(R.id.txtCarrierSearch);
        search.setText("metro");
        waitUntil(() -> search.getAdapter() != null);
        assertEquals(1, search.getAdapter().getCount());
        // The listener is called directly with null views, since only position 0 matters; it fills
        // the carrier field with MetroExpress.
        search.getOnItemClickListener().onItemClick(null, null, 0, 0);
        assertEquals("MetroExpress", ((TextView) punchIn.findViewById(R.id.eTxtCarrierInput)).getText().toString());
        punchIn.findViewById(R.id.btnPunch).performClick();

        PunchInListActivity orders = follow(punchIn, PunchInListActivity.class);
        RecyclerView list = orders.findViewById(R.id.orderRV);
        // The orders shown are counted against carrier 302's waiting jobs, and the title carries
        // the same number, for example "Orders (3)".
        waitUntil(() -> list.getAdapter().getItemCount() == waiting(302));
        assertEquals("Orders (" + waiting(302) + ")", orders.getSupportActionBar().getTitle());
        ShipmentTabsTest.row(list, "1121").performClick();
        Intent confirm = nextStarted(orders, ConfirmationDialogActivity.class);
        // The confirmation dialog is really started and its OK button clicked. Its own result code
        // and intent are then handed back to the orders screen, so the dialog's result path is
        // covered too.
        ConfirmationDialogActivity dialog = (ConfirmationDialogActivity) start(confirm);
        dialog.findViewById(R.id.btnCODOk).performClick();
        shadowOf(orders).receiveResult(confirm, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());

        assertEquals("punch_in", nextStarted(orders, LaunchActivity.class).getAction());
        assertTrue(driverHas(ShipmentTabsTest.shipment(stub, 1121), 101));
        assertFalse(driverHas(ShipmentTabsTest.shipment(stub, 1120), 101));
    }

    @Test
    public void runSheetPunchesInItsJobsAndAnUnknownOneIsRefused() throws Exception {
        logInForOthers("ravi@parsel.in", "ravi123");
        PunchInActivity punchIn = punchInScreen();
        // An empty run sheet id is refused with a toast, before anything is followed or punched
        // in.
        punchIn.findViewById(R.id.btnPunch).performClick();
        assertEquals("Enter the RunSheet Id", ShadowToast.getTextOfLatestToast());

        ((EditText) punchIn.findViewById(R.id.eTxtOrderNo)).setText("RS-99");
        // The stub has no jobs for RS-99, and the refusal appears as the same toast used for a job
        // taken by another driver; RS-61 then punches in 1130 and 1131.
        punchIn.findViewById(R.id.btnPunch).performClick();
        waitUntil(() -> "Cannot punch in this shipment".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) punchIn.findViewById(R.id.eTxtOrderNo)).setText("RS-61");
        punchIn.findViewById(R.id.btnPunch).performClick();
        assertEquals("punch_in", nextStarted(punchIn, LaunchActivity.class).getAction());
        assertTrue(driverHas(ShipmentTabsTest.shipment(stub, 1130), 101));
        assertTrue(driverHas(ShipmentTabsTest.shipment(stub, 1131), 101));
    }

    @Test
    public void carrierPickedFromTheCarrierListOpensItsOrders() throws Exception {
        logInForOthers("ravi@parsel.in", "ravi123");
        PunchInActivity punchIn = punchInScreen();
        ((CompoundButton) punchIn.findViewById(R.id.btnSwitchType)).setChecked(false);
        // Carrier mode with no carrier chosen is refused by toast.
        punchIn.findViewById(R.id.btnPunch).performClick();
        assertEquals("Choose a carrier first", ShadowToast.getTextOfLatestToast());

        // Tapping the carrier field opens CarrierListActivity flagged is_punch_in. The test plays
        // back that list's result by hand: carrier 303, CoastalCargo, under the qrcode and qrname
        // keys of navigation_info.
        punchIn.findViewById(R.id.eTxtCarrierInput).performClick();
        Intent carrierList = nextStarted(punchIn, CarrierListActivity.class);
        assertTrue(carrierList.getBundleExtra("navigation_info").getBoolean("is_punch_in"));
        Bundle picked = new Bundle();
        picked.putLong("qrcode", 303);
        picked.putString("qrname", "CoastalCargo");
        shadowOf(punchIn).receiveResult(carrierList, Activity.RESULT_OK, new Intent().putExtra("navigation_info", picked));
        punchIn.findViewById(R.id.btnPunch).performClick();

        PunchInListActivity orders = follow(punchIn, PunchInListActivity.class);
        RecyclerView list = orders.findViewById(R.id.orderRV);
        // The orders are then carrier 303's waiting jobs, with 1130 among them.
        waitUntil(() -> list.getAdapter().getItemCount() == waiting(303));
        assertNotNull(ShipmentTabsTest.row(list, "1130"));
    }
}
