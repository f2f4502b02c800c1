/*
 * Drives a shipment's delivery steps through the app's screens and checks the stub's shipment
 * records after each step. Location never comes from a provider: tests call onLocationChanged with
 * fix so the screen holds a position before a button needs one, and a press without a fix only
 * shows a toast. The shipment's progress is read from its status flow as codes joined by dashes
 * (AS, RC, CP, ST, ET, then CA or TA), and values such as locations, distance, amount and remarks
 * from wfValues. Several tests edit the stub's records while a screen is open to force server
 * refusals.
 */
package in.parsel.pvr;

import static in.parsel.pvr.ShipmentListTest.flow;
import static in.parsel.pvr.ShipmentListTest.openList;
import static in.parsel.pvr.ShipmentListTest.shipment;
import static in.parsel.pvr.ShipmentListTest.tap;
import static in.parsel.pvr.ShipmentListTest.text;
import static in.parsel.pvr.ShipmentListTest.wfValues;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.google.gson.JsonObject;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import in.parsel.pvr.ui.activities.CollectParcelActivity;
import in.parsel.pvr.ui.activities.ConfirmationDialogActivity;
import in.parsel.pvr.ui.activities.DeliverParcelActivity;
import in.parsel.pvr.ui.activities.ErrorDialogActivity;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.activities.RescheduleDialogActivity;
import in.parsel.pvr.ui.activities.RouteToPickUpActivity;
import in.parsel.pvr.ui.activities.ShipmentDetailsActivity;
import in.parsel.pvr.ui.activities.ShipmentListActivity;
import in.parsel.pvr.ui.activities.SignatureActivity;
import in.parsel.pvr.ui.activities.TurnedAwayDialogActivity;
import in.parsel.pvr.ui.activities.VerifyOTPDialogActivity;
import in.parsel.pvr.utils.DateUtil;

/**
 * A delivery trip: the pick-up route's steps with a location fix
 * handed to the screen's own listener as Play services would, collecting, delivering with the
 * cash, the ways a trip ends otherwise, and the details and signature screens delivery opens.
 */
@RunWith(RobolectricTestRunner.class)
public class DeliveryTripTest extends AppHost {

    /**
     * Builds the fix a listener would receive; the provider name is only a label, and the code
     * reads only latitude and longitude.
     */
    static Location fix(double lat, double lng) {
        Location location = new Location("fused");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    /** The next intent the screen sends to the maps app, passing over the app's own screens. */
    static Intent nextMapsIntent(Activity screen) {
        // The lambda can't assign a local, so the found intent is kept in a one-element array.
        Intent[] next = new Intent[1];
        waitUntil(() -> {
            Intent intent;
            // Drains the started activities and drops any that are not aimed at the maps package,
            // so a screen the app opened first is skipped.
            while ((intent = shadowOf(screen).getNextStartedActivity()) != null) {
                if ("com.google.android.apps.maps".equals(intent.getPackage())) {
                    next[0] = intent;
                    return true;
                }
            }
            return false;
        });
        return next[0];
    }

    /** The message of the error alert a BaseActivity screen shows, once it shows. */
    static String alert() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.Tv2) != null);
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.Tv2)).getText().toString();
    }

    @Test
    public void assignedShipmentGoesFromReachedToCashCollected() throws Exception {
        ShipmentListActivity list = openList(R.id.btnPending);
        RouteToPickUpActivity pickUp = (RouteToPickUpActivity) start(tap(list, "1001", RouteToPickUpActivity.class));
        assertEquals("REACHED", text(pickUp, R.id.btnRTDStartEndTrip));
        pickUp.findViewById(R.id.btnRTDStartEndTrip).performClick();
        // Pressing before any fix only shows the GPS toast and starts nothing.
        assertEquals("Not able to fetch the location, Please check GPS is On", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(pickUp).getNextStartedActivity());

        pickUp.onLocationChanged(fix(12.9756, 77.605));
        pickUp.findViewById(R.id.btnRTDStartEndTrip).performClick();
        CollectParcelActivity collect = follow(pickUp, CollectParcelActivity.class);
        // Reaching pick-up appends RC to the flow, and the collect screen shows the amount to hand
        // over.
        assertEquals("AS-RC", flow(stub, 1001));
        assertEquals("Amount Rs250.0", text(collect, R.id.txtAmountToGive));

        collect.findViewById(R.id.btnCP).performClick();
        Intent toTrip = nextStarted(collect, RouteToPickUpActivity.class);
        // Collecting sends the trip screen off again with status code ST, which turns its button
        // into a start-trip action.
        assertEquals("ST", toTrip.getBundleExtra("navigation_info").getString("status_code"));
        RouteToPickUpActivity trip = (RouteToPickUpActivity) start(toTrip);
        trip.onLocationChanged(fix(12.9756, 77.605));
        trip.findViewById(R.id.btnRTDStartEndTrip).performClick();
        // Starting the trip is confirmed asynchronously, so the test waits for the button to read
        // "END TRIP"; the reschedule button is relabelled PARKED while running.
        waitUntil(() -> text(trip, R.id.btnRTDStartEndTrip).equals("END TRIP"));
        assertEquals("AS-RC-CP-ST", flow(stub, 1001));
        assertEquals("PARKED", text(trip, R.id.btnReschedule));

        trip.onLocationChanged(fix(12.925, 77.5938));
        trip.findViewById(R.id.btnRTDStartEndTrip).performClick();
        DeliverParcelActivity deliver = follow(trip, DeliverParcelActivity.class);
        JsonObject values = wfValues(stub, 1001);
        // The start location is the fix held when the trip started and the completed location is
        // the fix held when it ended, both as "lat,lng".
        assertEquals("12.9756,77.605", values.get("START_LOCATION").getAsString());
        assertEquals("12.925,77.5938", values.get("COMPLETED_LOCATION").getAsString());

        deliver.findViewById(R.id.btDPDeliver).performClick();
        assertEquals("Enter the actual amount collected", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(deliver).getNextStartedActivity());
        ((EditText) deliver.findViewById(R.id.eTxtAmountCollected)).setText(".");
        deliver.findViewById(R.id.btDPDeliver).performClick();
        shadowOf(deliver).receiveResult(nextStarted(deliver, ConfirmationDialogActivity.class), Activity.RESULT_OK, new Intent());
        assertEquals("AS-RC-CP-ST-ET", flow(stub, 1001));
        ((EditText) deliver.findViewById(R.id.eTxtAmountCollected)).setText("250");
        deliver.findViewById(R.id.btDPDeliver).performClick();
        Intent confirm = nextStarted(deliver, ConfirmationDialogActivity.class);
        ConfirmationDialogActivity dialog = (ConfirmationDialogActivity) start(confirm);
        dialog.findViewById(R.id.btnCODOk).performClick();
        // Only the confirmation's own OK result records CA and the amount collected, and the
        // screen returns to LaunchActivity.
        shadowOf(deliver).receiveResult(confirm, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
        assertEquals("menu_to_dj", nextStarted(deliver, LaunchActivity.class).getAction());
        assertEquals("AS-RC-CP-ST-ET-CA", flow(stub, 1001));
        assertEquals("250", values.get("AMOUNT_COLLECTED").getAsString());
    }

    @Test
    public void aTripKeepsItsDistanceWhenTheScreenIsRecreated() throws Exception {
        ShipmentListActivity list = openList(R.id.btnOngoing);
        // Built with a controller so the activity can be recreated in place, as on a configuration
        // change.
        ActivityController<RouteToPickUpActivity> screen = Robolectric.buildActivity(RouteToPickUpActivity.class,
                tap(list, "1002", RouteToPickUpActivity.class)).setup();
        screen.get().onLocationChanged(fix(12.95, 77.6));
        screen.get().onLocationChanged(fix(12.96, 77.6));
        screen.recreate();
        RouteToPickUpActivity trip = screen.get();
        trip.onLocationChanged(fix(12.97, 77.6));
        trip.onLocationChanged(fix(12.98, 77.6));
        trip.findViewById(R.id.btnRTDStartEndTrip).performClick();
        follow(trip, DeliverParcelActivity.class);
        // Each 0.01 degree of latitude is about 1106 m, so 2212.6 is two steps: the one before
        // recreation is kept, the one after is added, and the 12.96 to 12.97 hop across recreation
        // is not counted.
        assertEquals(2212.6, wfValues(stub, 1002).get("DISTANCE_TRAVELLED").getAsDouble(), 1);
    }

    @Test
    public void runningTripParksRaisesSosAndNavigates() throws Exception {
        ShipmentListActivity list = openList(R.id.btnOngoing);
        RouteToPickUpActivity trip = (RouteToPickUpActivity) start(tap(list, "1002", RouteToPickUpActivity.class));
        assertEquals("END TRIP", text(trip, R.id.btnRTDStartEndTrip));
        trip.findViewById(R.id.btnReschedule).performClick();
        // Parking without a fix only toasts and leaves parkedAt unset.
        assertEquals("Not able to fetch the location, Please check GPS is On", ShadowToast.getTextOfLatestToast());
        assertNull(shipment(stub, 1002).get("parkedAt"));
        trip.onLocationChanged(fix(12.95, 77.6));

        trip.findViewById(R.id.btnReschedule).performClick();
        Intent maps = nextMapsIntent(trip);
        // With a fix, parking saves the position on the shipment and opens a maps search for
        // parking around it; the saved toast appears only after maps returns, even when cancelled.
        assertEquals("geo:12.95,77.6?q=parking", maps.getDataString());
        assertEquals("12.95,77.6", shipment(stub, 1002).get("parkedAt").getAsString());
        shadowOf(trip).receiveResult(maps, Activity.RESULT_CANCELED, null);
        assertEquals("Parked location saved successfully", ShadowToast.getTextOfLatestToast());

        trip.findViewById(R.id.btnRTDSOS).performClick();
        // SOS is posted with the driver, the shipment and the latest fix's latitude; the toast
        // follows the reply.
        waitUntil(() -> stub.data().has("sos"));
        JsonObject sos = stub.data().getAsJsonArray("sos").get(0).getAsJsonObject();
        assertEquals(101, sos.get("driverId").getAsLong());
        assertEquals(1002, sos.get("shipmentId").getAsLong());
        assertEquals(12.95, sos.get("lat").getAsDouble(), 0);
        waitUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("SOS raised"));

        trip.findViewById(R.id.btnNavigate).performClick();
        // Navigation targets the drop point, 12.925,77.5938, in driving mode.
        assertEquals("google.navigation:q=12.925,77.5938&mode=d", nextMapsIntent(trip).getDataString());
    }

    @Test
    public void refusedShipmentIsCancelledAndAnAbsentCustomerTurnedAway() throws Exception {
        ShipmentListActivity list = openList(R.id.btnOngoing);
        DeliverParcelActivity deliver = (DeliverParcelActivity) start(tap(list, "1007", DeliverParcelActivity.class));
        deliver.findViewById(R.id.btDPTurnaway).performClick();
        Intent turnAway = nextStarted(deliver, TurnedAwayDialogActivity.class);

        TurnedAwayDialogActivity refused = (TurnedAwayDialogActivity) start(turnAway);
        ((RadioButton) refused.findViewById(R.id.radioRefused)).setChecked(true);
        ((EditText) refused.findViewById(R.id.eTxtReason)).setText("Not ordered");
        refused.findViewById(R.id.btnSaveRsn).performClick();
        assertEquals("menu_to_dj", nextStarted(refused, LaunchActivity.class).getAction());
        JsonObject status = shipment(stub, 1007).getAsJsonObject("status");
        // A refusal with a reason cancels the shipment and stores the reason as REMARK.
        assertEquals(1, status.get("cancelled").getAsInt());
        assertEquals("Not ordered", wfValues(stub, 1007).get("REMARK").getAsString());

        TurnedAwayDialogActivity again = (TurnedAwayDialogActivity) start(turnAway);
        ((RadioButton) again.findViewById(R.id.radioRefused)).setChecked(true);
        again.findViewById(R.id.btnSaveRsn).performClick();
        // Refusing again is turned down by the server because the shipment is already cancelled;
        // the dialog shows "Cancelling failed" and stays open.
        waitUntil(() -> "Cancelling failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!again.isFinishing());

        // Clearing both flags makes the same shipment eligible again for the turned-away path.
        status.addProperty("cancelled", 0);
        status.addProperty("completed", 0);
        TurnedAwayDialogActivity absent = (TurnedAwayDialogActivity) start(turnAway);
        ((RadioButton) absent.findViewById(R.id.radioUnavail)).setChecked(true);
        ((EditText) absent.findViewById(R.id.eTxtReason)).setText("Door locked");
        absent.findViewById(R.id.btnSaveRsn).performClick();
        assertEquals("menu_to_dj", nextStarted(absent, LaunchActivity.class).getAction());
        assertEquals("AS-RC-CP-ST-ET-TA", flow(stub, 1007));
        // Turning away appends TA, sets completed to -1 and moves the delivery date to today.
        assertEquals(-1, status.get("completed").getAsInt());
        assertEquals(DateUtil.getCurrentDate(), shipment(stub, 1007).getAsJsonObject("shipment").get("deliveryDate").getAsString());
        assertEquals("Door locked", wfValues(stub, 1007).get("REMARK").getAsString());
    }

    @Test
    public void partnerShipmentIsRescheduledOnlyWithAReason() throws Exception {
        ShipmentListActivity list = openList(R.id.btnOngoing);
        ShipmentListTest.row(list, R.id.orderList, "1010").findViewById(R.id.btnReschedule).performClick();
        RescheduleDialogActivity reschedule = follow(list, RescheduleDialogActivity.class);
        reschedule.findViewById(R.id.btnReschedule).performClick();
        // Rescheduling without a reason only shows the alert.
        assertEquals("Please choose a reason.", alert());

        ((RadioButton) reschedule.findViewById(R.id.radioTimeSlot)).setChecked(true);
        reschedule.findViewById(R.id.btnReschedule).performClick();
        assertEquals("shipment_list", nextStarted(reschedule, LaunchActivity.class).getAction());
        // The time-slot reason is stored as "1", and each reschedule adds one to the tag's
        // scheduleCount.
        assertEquals("1", wfValues(stub, 1010).get("RESCHEDULE_REASON").getAsString());
        assertEquals(1, shipment(stub, 1010).getAsJsonObject("shipment").getAsJsonObject("tag").get("scheduleCount").getAsInt());
    }

    @Test
    public void partnerShipmentEndsItsTripOnlyWithTheRightOtp() throws Exception {
        ShipmentListActivity list = openList(R.id.btnOngoing);
        RouteToPickUpActivity trip = (RouteToPickUpActivity) start(tap(list, "1010", RouteToPickUpActivity.class));
        trip.onLocationChanged(fix(12.925, 77.5938));
        trip.findViewById(R.id.btnRTDStartEndTrip).performClick();
        Intent verify = nextStarted(trip, VerifyOTPDialogActivity.class);

        VerifyOTPDialogActivity wrong = (VerifyOTPDialogActivity) start(verify);
        ((EditText) wrong.findViewById(R.id.txtOTP)).setText("1111");
        wrong.findViewById(R.id.btnVerifyOTP).performClick();
        // The OTP dialog finishes even on a wrong code; the trip screen reads its result, shows
        // the error and leaves the flow at ST.
        waitUntil(wrong::isFinishing);
        shadowOf(trip).receiveResult(verify, shadowOf(wrong).getResultCode(), shadowOf(wrong).getResultIntent());
        assertEquals("OTP Verification failed. Please enter a valid OTP", nextStarted(trip, ErrorDialogActivity.class).getStringExtra("msg"));
        assertEquals("AS-RC-CP-ST", flow(stub, 1010));

        VerifyOTPDialogActivity right = (VerifyOTPDialogActivity) start(verify);
        ((EditText) right.findViewById(R.id.txtOTP)).setText("4821");
        right.findViewById(R.id.btnVerifyOTP).performClick();
        waitUntil(right::isFinishing);
        shadowOf(trip).receiveResult(verify, shadowOf(right).getResultCode(), shadowOf(right).getResultIntent());
        // With the accepted code, 4821, the trip ends: ET is appended and the delivery screen
        // opens.
        nextStarted(trip, DeliverParcelActivity.class);
        assertEquals("AS-RC-CP-ST-ET", flow(stub, 1010));
    }

    @Test
    public void stepsOnAMovedOrDeletedShipmentAreRefused() throws Exception {
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        ShipmentListActivity pending = openList(main, R.id.btnPending);
        RouteToPickUpActivity deleted = (RouteToPickUpActivity) start(tap(pending, "1006", RouteToPickUpActivity.class));
        // The shipment is removed from the stub after its screen opened, so the server refuses the
        // step and the app returns to the shipment list.
        stub.data().getAsJsonArray("shipments").remove(shipment(stub, 1006));
        deleted.onLocationChanged(fix(12.9756, 77.605));
        deleted.findViewById(R.id.btnRTDStartEndTrip).performClick();
        assertEquals("menu_to_shipment_list", nextStarted(deleted, LaunchActivity.class).getAction());
        assertEquals("Shipment deleted", ShadowToast.getTextOfLatestToast());

        pending.onBackPressed();
        ShipmentListActivity ongoing = openList(follow(pending, LaunchActivity.class), R.id.btnOngoing);
        RouteToPickUpActivity moved = (RouteToPickUpActivity) start(tap(ongoing, "1002", RouteToPickUpActivity.class));
        // Moving the flow past ST on the server makes ending the trip fail with the "already
        // moved" error.
        shipment(stub, 1002).getAsJsonObject("status").addProperty("flow", "AS-RC-CP-ST-ET");
        moved.onLocationChanged(fix(12.925, 77.5938));
        moved.findViewById(R.id.btnRTDStartEndTrip).performClick();
        assertEquals("The shipment has already moved past this step.", nextStarted(moved, ErrorDialogActivity.class).getStringExtra("msg"));
    }

    @Test
    public void deliveryScreenShowsTheShipmentsDetailsAndKeepsTheSignature() throws Exception {
        ShipmentListActivity list = openList(R.id.btnOngoing);
        DeliverParcelActivity deliver = (DeliverParcelActivity) start(tap(list, "1007", DeliverParcelActivity.class));
        assertEquals("Rs.300", text(deliver, R.id.txtRAValue));
        shadowOf(deliver).clickMenuItem(R.id.action_search);
        Activity details = start(nextStarted(deliver, ShipmentDetailsActivity.class));
        assertEquals("Meena Pillai", text(details, R.id.txtSDDropName));
        assertEquals("7 4th Cross, Jayanagar", text(details, R.id.txtSDDropLocation));

        shadowOf(deliver).clickMenuItem(R.id.action_sign);
        SignatureActivity signature = follow(deliver, SignatureActivity.class);
        signature.findViewById(R.id.btnSignSave).performClick();
        // Saving with nothing drawn only toasts.
        assertEquals("Please sign before saving", ShadowToast.getTextOfLatestToast());
        View pad = signature.findViewById(R.id.signaturePad);
        long now = SystemClock.uptimeMillis();
        // A down, move and up sequence draws a stroke from (10,10) through (60,40) to (90,20);
        // after that the save succeeds and writes a non-empty PNG named after the shipment.
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 60, 40, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(now, now + 90, MotionEvent.ACTION_UP, 90, 20, 0));
        signature.findViewById(R.id.btnSignSave).performClick();
        assertTrue(signature.isFinishing());
        assertTrue(new File(signature.getFilesDir(), "signatures/signature_1007.png").length() > 0);
    }
}
