/*
 * Drives the PaySo deposit flow under Robolectric against the stub server's JSON data. Each test
 * logs in, opens the PaySo screen from the drawer, fills in a pincode and an amount, and follows
 * the PaysoActivity that opens. The first test picks a network row and checks the deposit the stub
 * recorded. It then switches the pager to its second tab and checks the status dialog's extras.
 * The other tests cover a confirmation the stub refuses and the two input refusals, asserting on
 * ErrorDialogActivity intents; state between steps lives in stub.data() and in the activities the
 * helpers return.
 */
package in.parsel.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import in.parsel.pvr.ui.activities.ErrorDialogActivity;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.activities.PaysoActivity;

/**
 * PaySo from the drawer: a deposit at a network of the pincode (cashcollection, confirmdeposit),
 * then its status on the CHECK STATUS tab (getpaysoids, statusenquiry); what an empty field or a
 * pincode without a network shows.
 */
@RunWith(RobolectricTestRunner.class)
public class PaysoTest extends AppHost {

    /**
     * Logs in as the stub's user and taps the drawer's PaySo entry. It then idles the main looper
     * so the work queued by the tap has run before callers look up txtPincode or btnDeposit.
     */
    private LaunchActivity paysoScreen() throws Exception {
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        tapDrawerItem(main, main.getString(R.string.nav_payso));
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Needs paysoScreen to have run first, because the fields are looked up on main; a view not
     * yet inflated comes back null and the setText call then throws a NullPointerException.
     */
    private static void deposit(LaunchActivity main, String pincode, String amount) {
        ((EditText) main.findViewById(R.id.txtPincode)).setText(pincode);
        ((EditText) main.findViewById(R.id.txtAmount)).setText(amount);
        main.findViewById(R.id.btnDeposit).performClick();
    }

    /** Deposits the amount and opens the pincode's networks, once their list has arrived. */
    private static PaysoActivity networks(LaunchActivity main, String pincode, String amount) throws Exception {
        deposit(main, pincode, amount);
        PaysoActivity payso = follow(main, PaysoActivity.class);
        RecyclerView networks = payso.findViewById(R.id.networklist);
        // A null adapter means the networks have not been set on the list yet; the item-count
        // assert and the row clicks in the tests rely on this wait.
        waitUntil(() -> networks.getAdapter() != null);
        return payso;
    }

    @Test
    public void depositAtANetworkThenCheckItsStatus() throws Exception {
        LaunchActivity main = paysoScreen();
        PaysoActivity payso = networks(main, "560034", "250");
        RecyclerView networks = payso.findViewById(R.id.networklist);
        // Counts the stub's networks whose pincode is 560034. For example, two matching entries
        // give served = 2, which must equal the rows shown, so the screen is checked to filter by
        // pincode rather than list every network.
        int served = 0;
        for (JsonElement network : stub.data().getAsJsonArray("paysoNetworks")) {
            served += network.getAsJsonObject().get("pincode").getAsString().equals("560034") ? 1 : 0;
        }
        assertEquals(served, networks.getAdapter().getItemCount());
        assertEquals("Amount: Rs. 250.0", ((TextView) payso.findViewById(R.id.txtAmount)).getText().toString());
        // The shown PaySo id is kept so it can be matched against both the stub's recorded deposit
        // and the status tab's spinner selection.
        String paysoId = ((TextView) payso.findViewById(R.id.txtPaysoIdValue)).getText().toString();

        // Idling lets the RecyclerView lay out its rows; without it
        // findViewHolderForAdapterPosition can return null. Adapter position 1 is the second row,
        // whose network the stub records as 502.
        shadowOf(Looper.getMainLooper()).idle();
        networks.findViewHolderForAdapterPosition(1).itemView.performClick();
        // The activity finishing marks an accepted deposit. The record is read from index 0, so
        // this deposit must be the first entry in the stub's deposits array.
        waitUntil(payso::isFinishing);
        JsonObject made = stub.data().getAsJsonArray("deposits").get(0).getAsJsonObject();
        assertEquals(paysoId, made.get("paysoId").getAsString());
        assertEquals(502, made.get("paysoNetworkId").getAsInt());

        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1);
        // The spinner on the pager's second tab fills asynchronously, hence the wait on its
        // adapter before the selection is compared with the deposited id.
        Spinner ids = main.findViewById(R.id.spinner);
        waitUntil(() -> ids.getAdapter() != null);
        assertEquals(paysoId, ids.getSelectedItem());
        main.findViewById(R.id.btnStatus).performClick();
        Intent status = nextStarted(main, ErrorDialogActivity.class);
        // The title is compared exactly as the app spells it, so changing that string breaks this
        // assertion.
        assertEquals("PaySo Satus", status.getStringExtra("title"));
        assertEquals("CASH DEPOSITED", status.getStringExtra("msg"));
    }

    @Test
    public void aDepositTheServerRefusesShowsWhyAndStaysOpen() throws Exception {
        LaunchActivity main = paysoScreen();
        PaysoActivity payso = networks(main, "560034", "250");
        RecyclerView networks = payso.findViewById(R.id.networklist);
        // Dropping the recorded deposit before the row is tapped makes the stub answer the
        // confirmation with the refusal message asserted below.
        stub.data().getAsJsonArray("deposits").remove(0);
        shadowOf(Looper.getMainLooper()).idle();
        networks.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("No such PaySo deposit.", nextStarted(payso, ErrorDialogActivity.class).getStringExtra("msg"));
        // A refused confirmation leaves PaysoActivity open, unlike the accepted case, where the
        // test waits for it to finish.
        assertFalse(payso.isFinishing());
    }

    @Test
    public void emptyFieldOrPincodeWithoutANetworkIsRefused() throws Exception {
        LaunchActivity main = paysoScreen();
        // An empty amount is refused with the Incomplete dialog started from main itself, before
        // any PaysoActivity is followed.
        deposit(main, "560034", "");
        Intent alert = nextStarted(main, ErrorDialogActivity.class);
        assertEquals("Incomplete", alert.getStringExtra("title"));
        assertEquals("Not valid input", alert.getStringExtra("msg"));

        // For 110001, PaysoActivity opens and then raises its own PaySo dialog; the deposits array
        // staying empty shows that nothing was recorded.
        deposit(main, "110001", "250");
        PaysoActivity payso = follow(main, PaysoActivity.class);
        alert = nextStarted(payso, ErrorDialogActivity.class);
        assertEquals("PaySo", alert.getStringExtra("title"));
        assertEquals("No PaySo network serves pincode 110001", alert.getStringExtra("msg"));
        assertEquals(0, stub.data().getAsJsonArray("deposits").size());
    }
}
