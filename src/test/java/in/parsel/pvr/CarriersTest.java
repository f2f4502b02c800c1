/*
 * Drives the carrier picker through a logged-in app: each test opens CarrierListActivity from one
 * caller, waits for its rows, taps one, then hands the picker's result back to the caller with
 * receiveResult, as the system would. The static helpers are shared by every test and are used in
 * that order: rows idles the main looper before reading the list, openList waits until the adapter
 * holds rows, and result waits for the picker to finish. Carrier and OTP checks read the shared
 * stub data, which tests also edit to force the cached list, OTP resend and version refresh paths.
 */
package in.parsel.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import in.parsel.pvr.ui.activities.CarrierIdDialogActivity;
import in.parsel.pvr.ui.activities.CarrierListActivity;
import in.parsel.pvr.ui.activities.ErrorDialogActivity;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.activities.PVRMainActivity;
import in.parsel.pvr.ui.activities.PacketDialogActivity;
import in.parsel.pvr.ui.activities.PunchInActivity;
import in.parsel.pvr.ui.activities.PunchInListActivity;
import in.parsel.pvr.ui.activities.QRCodeReaderActivity;
import in.parsel.pvr.ui.activities.QuantumActivity;
import in.parsel.pvr.ui.customcontrolls.wizard.ui.CarrierListFragment;
import in.parsel.pvr.utils.SharedPreferenceUtil;

/**
 * Picking a carrier in CarrierListActivity, opened the way each caller opens it (Settings,
 * punch-in, quantum), and the result each caller reads; the list comes from /pbb/drivr/allcarriers
 * and then from the SQLite cache while the carrier version is unchanged. The quantum pick from a
 * search suggestion with its packet dialog, the carrier wizard's pages, and the carrier id dialog
 * QuantumActivity asks with (OTP check, packet count, QR code).
 */
@RunWith(RobolectricTestRunner.class)
public class CarriersTest extends AppHost {

    /**
     * Idles the main looper first so that queued adapter updates and layout are applied before the
     * list is read; without it a count taken right after a network reply can still be zero.
     */
    static RecyclerView rows(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle();
        return screen.findViewById(R.id.driverRV);
    }

    /**
     * Scrolls and idles before looking up the holder, because findViewHolderForAdapterPosition
     * returns null for a position that has not been bound yet, and performClick would then throw.
     */
    static void tapRow(RecyclerView list, int position) {
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** Starts the picker a caller opened and waits for its rows. */
    static CarrierListActivity openList(Intent toList) throws Exception {
        CarrierListActivity list = (CarrierListActivity) start(toList);
        // The rows come from an asynchronous fetch or the SQLite cache, so the test waits for a
        // non-empty adapter rather than idling once.
        waitUntil(() -> rows(list).getAdapter().getItemCount() > 0);
        return list;
    }

    /** The result the picker finished with, after waiting for it to finish. */
    static Intent result(Activity list) {
        // The picker sets its result and finishes on a row tap, possibly after a reply arrives, so
        // this waits for isFinishing before reading the result code.
        waitUntil(list::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        return shadowOf(list).getResultIntent();
    }

    @Test
    public void settingsPicksACarrierAndAsksForItsOtp() throws Exception {
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        tapDrawerItem(main, main.getString(R.string.nav_settings));
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btnCarrier).performClick();
        Intent toList = nextStarted(main, CarrierListActivity.class);
        CarrierListActivity list = openList(toList);
        // Counts the stub's carriers whose locality is Koramangala; the Settings picker is
        // expected to show exactly that many rows, so a list that does not filter by locality
        // fails here.
        int local = 0;
        for (JsonElement carrier : stub.data().getAsJsonArray("carriers")) {
            local += carrier.getAsJsonObject().get("locality").getAsString().equals("Koramangala") ? 1 : 0;
        }
        assertEquals(local, rows(list).getAdapter().getItemCount());

        tapRow(rows(list), 0);
        Intent result = result(list);
        Bundle info = result.getBundleExtra("navigation_info");
        // Settings reads the carrier id under "qrcode", while the quantum caller reads it under
        // "carrier_id"; carrier 301 is the first row.
        assertEquals(301, info.getLong("qrcode"));
        assertTrue(info.getBoolean("has_otp"));
        // Picking a carrier that has an OTP makes the server store one under its id in the stub's
        // "otps" object.
        assertTrue(stub.data().getAsJsonObject("otps").has("301"));

        // Feeds the picker's result back to LaunchActivity; it then labels the button with the
        // carrier name and starts the shipment list.
        shadowOf(main).receiveResult(toList, Activity.RESULT_OK, result);
        assertEquals("Carrier : SwiftCouriers", ((Button) main.findViewById(R.id.btnCarrier)).getText().toString());
        Intent next = nextStarted(main, LaunchActivity.class);
        assertEquals("shipment_list", next.getAction());
    }

    @Test
    public void punchInPicksACarrierForItsOrders() throws Exception {
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        PunchInActivity punchIn = follow(start(new Intent(main, LaunchActivity.class).setAction("punch_in")), PunchInActivity.class);
        ((Switch) punchIn.findViewById(R.id.btnSwitchType)).setChecked(false);
        punchIn.findViewById(R.id.eTxtCarrierInput).performClick();
        Intent toList = nextStarted(punchIn, CarrierListActivity.class);
        CarrierListActivity list = openList(toList);

        tapRow(rows(list), 1);
        Intent result = result(list);
        assertEquals(302, result.getBundleExtra("navigation_info").getLong("qrcode"));
        shadowOf(punchIn).receiveResult(toList, Activity.RESULT_OK, result);
        assertEquals("MetroExpress", ((EditText) punchIn.findViewById(R.id.eTxtCarrierInput)).getText().toString());
        punchIn.findViewById(R.id.btnPunch).performClick();
        // The carrier picked here, 302, travels on as "carrier_id" when punching in opens the
        // order list.
        assertEquals(302, nextStarted(punchIn, PunchInListActivity.class).getBundleExtra("navigation_info").getLong("carrier_id"));
    }

    @Test
    public void quantumPicksACarrierWithoutAnOtp() throws Exception {
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        LaunchActivity quantum = (LaunchActivity) start(new Intent(main, LaunchActivity.class).setAction("Quantum"));
        Intent toList = nextStarted(quantum, CarrierListActivity.class);
        CarrierListActivity list = openList(toList);

        tapRow(rows(list), 0);
        Intent result = result(list);
        Bundle info = result.getBundleExtra("navigation_info");
        assertEquals(301, info.getLong("carrier_id"));
        // No packet number is returned and no OTP is requested on this path, so "otps" never
        // appears in the stub data.
        assertNull(info.getString("pack_no"));
        assertNull(stub.data().get("otps"));
        shadowOf(quantum).receiveResult(toList, Activity.RESULT_OK, result);
        assertEquals("SwiftCouriers", ((TextView) quantum.findViewById(R.id.txtCarrierNameValue)).getText().toString());
    }

    static CarrierListActivity openFromSettings(LaunchActivity main) throws Exception {
        tapDrawerItem(main, main.getString(R.string.nav_settings));
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btnCarrier).performClick();
        return openList(nextStarted(main, CarrierListActivity.class));
    }

    static String rowName(Activity list, int position) {
        RecyclerView rows = rows(list);
        rows.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return ((TextView) rows.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.txtCarrierName)).getText().toString();
    }

    @Test
    public void cachedListIsShownAndSearchedUntilTheCarrierVersionChanges() throws Exception {
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        // The first open fetches the list and fills the cache; the stub is then renamed so that a
        // second fetch would show "Metropolitan".
        openFromSettings(main).finish();
        stub.data().getAsJsonArray("carriers").get(1).getAsJsonObject().addProperty("firstName", "Metropolitan");

        CarrierListActivity cached = openFromSettings(main);
        // Still "Metro Express": with the carrier version unchanged, the second open reads the
        // cache and ignores the renamed stub entry.
        assertEquals("Metro Express", rowName(cached, 1));
        ((EditText) cached.findViewById(R.id.txtCarrierSearch)).setText("me");
        assertEquals(1, rows(cached).getAdapter().getItemCount());
        assertEquals("Metro Express", rowName(cached, 0));
        ((EditText) cached.findViewById(R.id.txtCarrierSearch)).setText("98450003");
        assertEquals(2, rows(cached).getAdapter().getItemCount());
        cached.finish();

        // Bumping carrierVersion and starting the app again from the splash screen, then idling 3
        // s past it, makes the next picker refetch and show the new name.
        stub.data().addProperty("carrierVersion", "2");
        Activity splash = startApp();
        idleFor(3000);
        main = follow(splash, LaunchActivity.class);
        assertEquals("Metropolitan Express", rowName(openFromSettings(main), 1));
    }

    @Test
    public void quantumSuggestionTakesAPacketCount() throws Exception {
        LaunchActivity main = LoginTest.logIn("asha@parsel.in", "asha123");
        LaunchActivity quantum = (LaunchActivity) start(new Intent(main, LaunchActivity.class).setAction("Quantum"));
        Intent toList = nextStarted(quantum, CarrierListActivity.class);
        CarrierListActivity list = openList(toList);
        Toolbar toolbar = list.findViewById(R.id.toolbar);
        ((SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView()).setQuery("co", false);
        AutoCompleteTextView box = list.findViewById(R.id.txtCarrierSearch);
        waitUntil(() -> box.getAdapter() != null);
        assertEquals(1, box.getAdapter().getCount());
        // Calls the listener directly with null views and position 0, the way the suggestion popup
        // would report a tap.
        box.getOnItemClickListener().onItemClick(null, null, 0, 0);

        Intent toPacket = nextStarted(list, PacketDialogActivity.class);
        PacketDialogActivity packet = (PacketDialogActivity) start(toPacket);
        ((EditText) packet.findViewById(R.id.eTxtPacketCount)).setText("0");
        packet.findViewById(R.id.btnCODOk).performClick();
        assertEquals("Packet count cannot be empty", nextStarted(packet, ErrorDialogActivity.class).getStringExtra("msg"));
        ((EditText) packet.findViewById(R.id.eTxtPacketCount)).setText("3");
        packet.findViewById(R.id.btnCODOk).performClick();
        assertTrue(packet.isFinishing());
        // The packet dialog's result is sent back to the picker, which then finishes with carrier
        // 303 for the quantum caller.
        shadowOf(list).receiveResult(toPacket, Activity.RESULT_OK, shadowOf(packet).getResultIntent());

        Intent result = result(list);
        assertEquals(303, result.getBundleExtra("navigation_info").getLong("carrier_id"));
        // Picking from a suggestion sets the logged-in user's "online" flag in the stub to 1 (asha
        // is the second user) and saves carrier 303 in shared preferences.
        assertEquals(1, stub.data().getAsJsonArray("users").get(1).getAsJsonObject().get("online").getAsInt());
        assertEquals(303, SharedPreferenceUtil.getCarrierIdFromPrefs());
        shadowOf(quantum).receiveResult(toList, Activity.RESULT_OK, result);
        // The packet count typed in the dialog, 3, reaches QuantumActivity's pack field through
        // the picker's result.
        assertEquals("3", ((TextView) quantum.findViewById(R.id.txtQTMPackValue)).getText().toString());
    }

    @Test
    public void wizardPagesKeepTheCarrierAndItsOtp() throws Exception {
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        String carriers = main.getString(R.string.nav_carriers);
        tapDrawerItem(main, carriers);
        shadowOf(Looper.getMainLooper()).idle();
        ((CarrierListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body)).onRefresh();
        waitUntil(() -> rows(main).getAdapter() != null);
        // Unlike the Settings picker, the wizard page lists every carrier in the stub.
        assertEquals(stub.data().getAsJsonArray("carriers").size(), rows(main).getAdapter().getItemCount());
        tapRow(rows(main), 2);
        Bundle picked = main.onGetPage(carriers).getData();
        // The OTP flag is added to the page's bundle after the tap, asynchronously, so the test
        // waits for the key before reading it.
        waitUntil(() -> picked.containsKey("carrier_otp"));
        assertEquals(303, picked.getLong("carrier_id"));
        assertTrue(picked.getBoolean("carrier_otp"));

        String otpPage = main.getString(R.string.nav_carrier_otp);
        idleFor(1000);
        tapDrawerItem(main, otpPage);
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.eTxtCarrier).performClick();
        Intent toList = nextStarted(main, CarrierListActivity.class);
        CarrierListActivity list = openList(toList);
        tapRow(rows(list), 1);
        shadowOf(main).receiveResult(toList, Activity.RESULT_OK, result(list));
        Bundle info = main.onGetPage(otpPage).getData();
        assertEquals(302, info.getLong("carrier_id"));
        assertEquals("MetroExpress", info.getString("carrier"));
        // Carrier 302 has no OTP, so the OTP page stores "0" and hides the OTP field.
        assertEquals("0", info.getString("otp"));
        assertEquals(View.GONE, main.findViewById(R.id.eTxtOTP).getVisibility());
    }

    /** The carrier id dialog QuantumActivity asks with, reached from the map screen's drawer. */
    private CarrierIdDialogActivity carrierIdDialog(Intent[] toDialog) throws Exception {
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        tapDrawerItem(main, main.getString(R.string.nav_map));
        PVRMainActivity map = follow(main, PVRMainActivity.class);
        ((NavigationView) map.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_quantum, 0);
        QuantumActivity quantum = follow(map, QuantumActivity.class);
        toDialog[0] = nextStarted(quantum, CarrierIdDialogActivity.class);
        return (CarrierIdDialogActivity) start(toDialog[0]);
    }

    /** Picks a row in the list the dialog's carrier field opens. */
    private static void pickInDialog(CarrierIdDialogActivity dialog, int row) throws Exception {
        dialog.findViewById(R.id.editTextDialogUserInput).performClick();
        Intent toList = nextStarted(dialog, CarrierListActivity.class);
        CarrierListActivity list = openList(toList);
        tapRow(rows(list), row);
        // Returns the picker's result to the dialog, which fills its carrier field and, for a
        // carrier with an OTP, shows the OTP input.
        shadowOf(dialog).receiveResult(toList, Activity.RESULT_OK, result(list));
    }

    private static void type(Activity screen, int field, String text) {
        ((EditText) screen.findViewById(field)).setText(text);
    }

    @Test
    public void carrierIdDialogReturnsTheCarrierOnceItsOtpIsValid() throws Exception {
        Intent[] toDialog = new Intent[1];
        CarrierIdDialogActivity dialog = carrierIdDialog(toDialog);
        pickInDialog(dialog, 0);
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.eTxtOTP).getVisibility());
        // Enters the OTP the server stored for carrier 301, so the check passes and valid_otp
        // comes back true.
        type(dialog, R.id.eTxtOTP, stub.data().getAsJsonObject("otps").get("301").getAsString());
        type(dialog, R.id.eTxtPacketNo, "2");
        type(dialog, R.id.eTxtBillNo, "B77");
        dialog.findViewById(R.id.btnOK).performClick();

        waitUntil(dialog::isFinishing);
        Bundle info = shadowOf(dialog).getResultIntent().getBundleExtra("navigation_info");
        assertEquals(301, info.getLong("carrier_id"));
        assertEquals("SwiftCouriers", info.getString("carrier_name"));
        assertEquals("2", info.getString("pack_no"));
        assertEquals("B77", info.getString("bill_no"));
        assertTrue(info.getBoolean("valid_otp"));
    }

    @Test
    public void carrierIdDialogReturnsACarrierIdTypedAfterAPick() throws Exception {
        Intent[] toDialog = new Intent[1];
        CarrierIdDialogActivity dialog = carrierIdDialog(toDialog);
        pickInDialog(dialog, 1);
        // Typing a number into the carrier field after a pick replaces the picked carrier: the
        // result carries 303, not the picked 302.
        type(dialog, R.id.editTextDialogUserInput, "303");
        type(dialog, R.id.eTxtPacketNo, "2");
        dialog.findViewById(R.id.btnOK).performClick();
        waitUntil(dialog::isFinishing);
        assertEquals(303, shadowOf(dialog).getResultIntent().getBundleExtra("navigation_info").getLong("carrier_id"));
    }

    @Test
    public void carrierIdDialogRefusesNoPacketsAndAWrongOtp() throws Exception {
        Intent[] toDialog = new Intent[1];
        CarrierIdDialogActivity dialog = carrierIdDialog(toDialog);
        pickInDialog(dialog, 1);
        assertEquals(View.GONE, dialog.findViewById(R.id.eTxtOTP).getVisibility());
        type(dialog, R.id.eTxtPacketNo, "0");
        dialog.findViewById(R.id.btnOK).performClick();
        // Carrier 302 needs no OTP, so only the packet count is checked, and 0 is refused.
        assertEquals("Packet count cannot be 0", nextStarted(dialog, ErrorDialogActivity.class).getStringExtra("msg"));

        pickInDialog(dialog, 0);
        // Removing the stored OTP and then pressing resend proves that the button asks the server
        // again; the wait ends once a new OTP is stored.
        stub.data().getAsJsonObject("otps").remove("301");
        dialog.findViewById(R.id.btnResendOTP).performClick();
        waitUntil(() -> stub.data().getAsJsonObject("otps").has("301"));
        int otp = stub.data().getAsJsonObject("otps").get("301").getAsInt();
        // Builds a four-digit OTP that is sure to differ from the real one: 4821 becomes 4822, and
        // 9999 wraps to 1000.
        type(dialog, R.id.eTxtOTP, String.valueOf(otp == 9999 ? 1000 : otp + 1));
        type(dialog, R.id.eTxtPacketNo, "2");
        dialog.findViewById(R.id.btnOK).performClick();
        // A wrong OTP is reported in the activity's alert dialog, found through its Tv2 text view,
        // and the dialog does not finish.
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.Tv2) != null);
        assertEquals("The OTP does not match. Please check it with the carrier.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.Tv2)).getText().toString());
        assertFalse(dialog.isFinishing());
    }

    @Test
    public void carrierIdDialogConfirmsACarrierReadFromAQrCode() throws Exception {
        CarrierIdDialogActivity dialog = carrierIdDialog(new Intent[1]);
        dialog.findViewById(R.id.btnScanQR).performClick();
        Intent toReader = nextStarted(dialog, QRCodeReaderActivity.class);
        assertEquals("qrcode", toReader.getAction());
        QRCodeReaderActivity reader = (QRCodeReaderActivity) start(toReader);
        // The reader asks the camera first; that intent is taken here so the picture can be
        // returned against it.
        Intent camera = shadowOf(reader).getNextStartedActivity();
        // Encodes the third carrier's JSON as a 240 by 240 QR code and paints it pixel by pixel
        // into a bitmap, returned as the camera's "data" extra the way a thumbnail capture returns
        // one.
        BitMatrix code = new QRCodeWriter().encode(stub.data().getAsJsonArray("carriers").get(2).toString(), BarcodeFormat.QR_CODE, 240, 240);
        Bitmap picture = Bitmap.createBitmap(240, 240, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 240; x++) {
            for (int y = 0; y < 240; y++) {
                picture.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        shadowOf(reader).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        shadowOf(dialog).receiveResult(toReader, Activity.RESULT_OK, shadowOf(reader).getResultIntent());
        // The reader decodes the picture and passes the carrier back, so the dialog shows that
        // carrier's name and returns its userId.
        assertEquals("CoastalCargo", ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).getText().toString());
        type(dialog, R.id.eTxtPacketNo, "2");
        dialog.findViewById(R.id.btnOK).performClick();
        assertTrue(dialog.isFinishing());
        assertEquals(stub.data().getAsJsonArray("carriers").get(2).getAsJsonObject().get("userId").getAsLong(),
                shadowOf(dialog).getResultIntent().getBundleExtra("navigation_info").getLong("carrier_id"));
    }
}
