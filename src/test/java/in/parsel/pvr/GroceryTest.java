package in.parsel.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import in.parsel.pvr.model.PickUpGroceryStore;
import in.parsel.pvr.ui.activities.ConfirmationDialogActivity;
import in.parsel.pvr.ui.activities.ErrorDialogActivity;
import in.parsel.pvr.ui.activities.GroceryListActivity;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.activities.PickUpListActivity;
import in.parsel.pvr.ui.activities.ShipmentListActivity;

/**
 * The grocery (MM) trip jobs from the app's start: the driver logs in, opens a list from the
 * dashboard's count button and taps an MM shipment; the screen its flow means follows.
 */
@RunWith(RobolectricTestRunner.class)
public class GroceryTest extends AppHost {

    /** Logs Ravi in and opens the shipment list behind the dashboard's count button. */
    static ShipmentListActivity shipmentList(int countButton) throws Exception {
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        // The dashboard asks once a day which operation the driver works; grocery trips are "Others".
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Button count = main.findViewById(countButton);
        waitUntil(() -> count.getText().length() > 0 && !"0".contentEquals(count.getText()));
        count.performClick();
        return follow(main, ShipmentListActivity.class);
    }

    /** The row of a list that shows the given text (a shipment or group id), as laid out. */
    static View row(Activity screen, int list, String text) {
        RecyclerView view = screen.findViewById(list);
        waitUntil(() -> view.getAdapter() != null && view.getAdapter().getItemCount() > 0);
        for (int position = 0; position < view.getAdapter().getItemCount(); position++) {
            view.scrollToPosition(position);
            idleFor(0);
            View row = view.getLayoutManager().findViewByPosition(position);
            if (row != null && shows(row, text)) {
                return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean first(RecyclerView list, String text) {
        View row = list.getLayoutManager().findViewByPosition(0);
        return list.getAdapter().getItemCount() == 3 && row != null && shows(row, text);
    }

    /** Opens the shipment's screen from the list behind the count button. */
    static <T extends Activity> T open(int countButton, String rowText, Class<T> screen) throws Exception {
        ShipmentListActivity list = shipmentList(countButton);
        row(list, R.id.orderList, rowText).performClick();
        return follow(list, screen);
    }

    JsonObject job(long id) {
        for (JsonElement item : stub.data().getAsJsonArray("shipments")) {
            if (item.getAsJsonObject().getAsJsonObject("shipment").get("shipmentId").getAsLong() == id) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError("no shipment " + id);
    }

    JsonObject store(long id) {
        for (JsonElement item : stub.data().getAsJsonArray("stores")) {
            if (item.getAsJsonObject().get("groceryId").getAsLong() == id) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError("no store " + id);
    }

    /** Answers the confirmation the screen asks for through the dialog's OK button. */
    static void confirm(Activity screen) throws Exception {
        Intent ask = nextStarted(screen, ConfirmationDialogActivity.class);
        Activity dialog = start(ask);
        dialog.findViewById(R.id.btnCODOk).performClick();
        shadowOf(screen).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    static String errorShown(Activity screen) {
        return nextStarted(screen, ErrorDialogActivity.class).getStringExtra("msg");
    }

    /** Types a quantity into a load row and ticks it. */
    static void pick(Activity screen, int list, String load, int quantity) {
        View row = row(screen, list, load);
        ((EditText) row.findViewById(R.id.txtQuantityValue)).setText(String.valueOf(quantity));
        row.findViewById(R.id.check).performClick();
    }

    int loadCount(long shipment, int load, String field) {
        for (JsonElement item : job(shipment).getAsJsonObject("shipment").getAsJsonArray("dest").get(0)
                .getAsJsonObject().getAsJsonArray("loads")) {
            if (item.getAsJsonObject().get("loadId").getAsInt() == load) {
                return item.getAsJsonObject().get(field).getAsInt();
            }
        }
        throw new AssertionError("no load " + load);
    }

    String flow(long shipment) {
        return job(shipment).getAsJsonObject("status").get("flow").getAsString();
    }

    PickUpListActivity pickUpList(String store) throws Exception {
        GroceryListActivity stores = open(R.id.btnPending, "GRP-120", GroceryListActivity.class);
        row(stores, R.id.loadRV, store).performClick();
        return follow(stores, PickUpListActivity.class);
    }

    @Test
    public void storeListSearchesFavouritesCallsAndOpensThePickUpList() throws Exception {
        GroceryListActivity stores = open(R.id.btnPending, "GRP-120", GroceryListActivity.class);
        RecyclerView list = stores.findViewById(R.id.loadRV);
        assertEquals(0, list.getChildAdapterPosition(row(stores, R.id.loadRV, "Daily Needs")));
        assertEquals("Groceries (3)", stores.getSupportActionBar().getTitle());

        AutoCompleteTextView search = stores.findViewById(R.id.txtGrocerySearch);
        search.setText("koramangala");
        assertEquals(1, search.getAdapter().getCount());
        assertEquals("Green Grocer", ((PickUpGroceryStore) search.getAdapter().getItem(0)).getName());

        row(stores, R.id.loadRV, "Daily Needs").findViewById(R.id.btnFavourite).performClick();
        waitUntil(() -> first(list, "Fresh Mart"));
        row(stores, R.id.loadRV, "Green Grocer").findViewById(R.id.btnFavourite).performClick();
        waitUntil(() -> first(list, "Green Grocer"));
        assertEquals("[101]", store(703).getAsJsonArray("favourites").toString());
        assertEquals(0, store(702).getAsJsonArray("favourites").size());

        row(stores, R.id.loadRV, "Daily Needs").findViewById(R.id.btnGroceryStore).performClick();
        Intent dial = shadowOf(stores.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9845070202", dial.getDataString());
        assertEquals(View.GONE, row(stores, R.id.loadRV, "Green Grocer").findViewById(R.id.btnGroceryStore).getVisibility());

        row(stores, R.id.loadRV, "Green Grocer").performClick();
        Bundle info = nextStarted(stores, PickUpListActivity.class).getBundleExtra("navigation_info");
        assertEquals(703, info.getLong("grocery"));
        assertTrue(info.getString("shipper_job").contains("GRP-120"));
    }

    @Test
    public void pickUpAtAStoreThenStartTheTrip() throws Exception {
        PickUpListActivity pickUp = pickUpList("Fresh Mart");
        assertEquals("1", ((TextView) row(pickUp, R.id.loadsRV, "Paneer 200g").findViewById(R.id.txtQuantity)).getText());
        pick(pickUp, R.id.loadsRV, "Milk 1L", 5);
        pickUp.findViewById(R.id.btnPickUp).performClick();
        confirm(pickUp);
        GroceryListActivity stores = follow(pickUp, GroceryListActivity.class);
        assertEquals(4, loadCount(1201, 12011, "pickedQuantity"));
        assertEquals(1, loadCount(1202, 12021, "pickedQuantity"));
        assertEquals("AS-RC", flow(1201));
        assertEquals("AS-RC", flow(1202));

        row(stores, R.id.loadRV, "Daily Needs").performClick();
        PickUpListActivity next = follow(stores, PickUpListActivity.class);
        pick(next, R.id.loadsRV, "Curd 400g", 2);
        next.findViewById(R.id.btnDrop).performClick();
        confirm(next);
        Intent ongoing = nextStarted(next, ShipmentListActivity.class);
        assertEquals(3, ongoing.getBundleExtra("navigation_info").getInt("order_type"));
        assertEquals("AS-RC-ST", flow(1201));
        assertEquals("AS-RC-ST", flow(1202));
        assertEquals(2, loadCount(1201, 12012, "pickedQuantity"));
    }

    @Test
    public void emptyVisitMarksTheStoreAndGoesBackToTheStores() throws Exception {
        PickUpListActivity pickUp = pickUpList("Green Grocer");
        shadowOf(pickUp).clickMenuItem(R.id.action_turnaway);
        confirm(pickUp);
        follow(pickUp, GroceryListActivity.class);
        assertEquals("GRP-120", store(703).getAsJsonArray("visitedBy").get(0).getAsString());
    }

    @Test
    public void pickUpRefusesTooManyOrNoLoads() throws Exception {
        PickUpListActivity pickUp = pickUpList("Fresh Mart");
        pickUp.findViewById(R.id.btnPickUp).performClick();
        assertEquals("Please select some loads before performing actions", errorShown(pickUp));
        pickUp.findViewById(R.id.btnDrop).performClick();
        confirm(pickUp);
        assertEquals("Please select some loads before performing actions", errorShown(pickUp));
        pick(pickUp, R.id.loadsRV, "Paneer 200g", 2);
        pickUp.findViewById(R.id.btnPickUp).performClick();
        assertEquals("Loads have invalid quantity value", errorShown(pickUp));
        assertEquals("AS", flow(1202));
    }
}
