package in.parsel.pvr;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import in.parsel.pvr.ui.activities.CODDialogActivity;
import in.parsel.pvr.ui.activities.ConfirmationDialogActivity;
import in.parsel.pvr.ui.activities.PVRMainActivity;
import in.parsel.pvr.ui.activities.QuantumActivity;
import stub.StubServer;

/**
 * Quantum trips: the map screen's trip (start, drop a package, end) and the quantum screen's trip
 * with its outcomes, marked on the screen or from the ongoing notification.
 */
@RunWith(RobolectricTestRunner.class)
public class QuantumTest extends AppHost {

    /** Answers the dialog the caller opened for a result, the way the dialog's own buttons do. */
    static void answer(Activity caller, Class<? extends Activity> dialog, int button, String... fields) throws Exception {
        Intent request = nextStarted(caller, dialog);
        Activity screen = start(request);
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) screen.findViewById(screen.getResources().getIdentifier(fields[i], "id", screen.getPackageName())))
                    .setText(fields[i + 1]);
        }
        screen.findViewById(button).performClick();
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** The shipments of the quantum trips in the stub's state, oldest first. */
    static List<JsonObject> trip(StubServer stub) {
        List<JsonObject> jobs = new ArrayList<>();
        for (JsonElement job : stub.data().getAsJsonArray("shipments")) {
            if (job.getAsJsonObject().has("tripId")) {
                jobs.add(job.getAsJsonObject());
            }
        }
        return jobs;
    }

    static JsonObject shipment(StubServer stub, long id) {
        for (JsonElement job : stub.data().getAsJsonArray("shipments")) {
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
        return job.getAsJsonObject("shipment").getAsJsonObject("wfDetails").getAsJsonObject("wfValues");
    }

    /** A fix as LocationService hands it on. */
    static void fix(double lat, double lng) {
        context().sendBroadcast(new Intent("LOCATION_UPDATE-ACTION").setPackage(context().getPackageName())
                .putExtra("lat", lat).putExtra("lng", lng));
        idleFor(0);
    }

    @Test
    public void mapScreenTripStartsDropsAPackageAndEnds() throws Exception {
        Activity launch = LoginTest.logIn("ravi@parsel.in", "ravi123");
        tapDrawerItem(launch, "Map");
        PVRMainActivity main = follow(launch, PVRMainActivity.class);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_quantum, 0);
        QuantumActivity quantum = follow(main, QuantumActivity.class);
        fix(12.93, 77.62);
        TextView trip = quantum.findViewById(R.id.btnStartEndTrip), packets = quantum.findViewById(R.id.txtQTMPackValue);

        trip.performClick();
        waitUntil(() -> "END TRIP".contentEquals(trip.getText()));
        assertEquals("2", packets.getText().toString());
        List<JsonObject> jobs = trip(stub);

        quantum.findViewById(R.id.btnDropPackage).performClick();
        answer(quantum, ConfirmationDialogActivity.class, R.id.btnCODOk);
        answer(quantum, CODDialogActivity.class, R.id.btnCODOk, "txtCODText", "150", "eTxtPacketCount", "1",
                "eTxtRecipientNo", "9886000001");
        waitUntil(() -> "1".contentEquals(packets.getText()));
        assertEquals(View.GONE, quantum.findViewById(R.id.btnDropPackage).getVisibility());

        trip.performClick();
        answer(quantum, CODDialogActivity.class, R.id.btnCODOk, "txtCODText", "90", "eTxtPacketCount", "1");
        waitUntil(() -> "START TRIP".contentEquals(trip.getText()));
        assertEquals("ST-DP", jobs.get(0).getAsJsonObject("status").get("flow").getAsString());
        assertEquals("150", values(jobs.get(0)).get("AMOUNT_COLLECTED").getAsString());
        assertEquals("ST-ET", jobs.get(1).getAsJsonObject("status").get("flow").getAsString());
        assertEquals("90", values(jobs.get(1)).get("AMOUNT_COLLECTED").getAsString());
    }
}
