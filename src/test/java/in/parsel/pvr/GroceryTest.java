/*
 * Runs the grocery (MM) screens under Robolectric against the stub server. Each test logs in,
 * opens a list from a dashboard count button, taps a row and follows the screen that starts.
 * Dialog screens are answered by starting them from the intent the caller started and handing
 * their result back with receiveResult. Assertions read the stub's live JSON through job, store,
 * loadCount and flow, e.g. a flow growing from "AS" to "AS-RC-ST". Rows are found by scrolling a
 * RecyclerView until a TextView shows the wanted text. scan paints a ZXing QR code into the bitmap
 * the camera would return.
 */
package in.parsel.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import in.parsel.pvr.model.PickUpGroceryStore;
import in.parsel.pvr.ui.activities.ConfirmationDialogActivity;
import in.parsel.pvr.ui.activities.DropListActivity;
import in.parsel.pvr.ui.activities.ErrorDialogActivity;
import in.parsel.pvr.ui.activities.GroceryListActivity;
import in.parsel.pvr.ui.activities.GrocerySummaryActivity;
import in.parsel.pvr.ui.activities.InfiCODActivity;
import in.parsel.pvr.ui.activities.InfiTurnAwayDialogActivity;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.activities.PickUpListActivity;
import in.parsel.pvr.ui.activities.QRCodeReaderActivity;
import in.parsel.pvr.ui.activities.ReturnListActivity;
import in.parsel.pvr.ui.activities.ShipmentListActivity;
import in.parsel.pvr.ui.activities.SignatureActivity;
import in.parsel.pvr.ui.activities.ViewPickUpDropLoadsActivity;
import in.parsel.pvr.utils.DateUtil;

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
        // A count of "0" or an empty label means nothing to open yet, so the click waits until a
        // number shows.
        waitUntil(() -> count.getText().length() > 0 && !"0".contentEquals(count.getText()));
        count.performClick();
        return follow(main, ShipmentListActivity.class);
    }

    /** The row of a list that shows the given text (a shipment or group id), once the list holds it. */
    static View row(Activity screen, int list, String text) {
        RecyclerView view = screen.findViewById(list);
        // The one-element array lets the lambda hand the row out. Each position is scrolled to, so
        // the layout manager binds it; findViewByPosition returns null for positions not laid out.
        // The whole pass retries until a row matches, and the first match wins.
        View[] found = new View[1];
        waitUntil(() -> {
            for (int position = 0; view.getAdapter() != null && position < view.getAdapter().getItemCount(); position++) {
                view.scrollToPosition(position);
                idleFor(0);
                View row = view.getLayoutManager().findViewByPosition(position);
                if (row != null && shows(row, text)) {
                    found[0] = row;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    static boolean shows(View view, String text) {
        // Depth-first over the view tree, matching the whole text of any TextView.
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
        // True only when the list holds exactly three stores and position 0 shows the text. The
        // favourite taps wait on this while the list reorders.
        return list.getAdapter().getItemCount() == 3 && row != null && shows(row, text);
    }

    /** Opens the shipment's screen from the list behind the count button. */
    static <T extends Activity> T open(int countButton, String rowText, Class<T> screen) throws Exception {
        ShipmentListActivity list = shipmentList(countButton);
        row(list, R.id.orderList, rowText).performClick();
        return follow(list, screen);
    }

    JsonObject job(long id) {
        // Linear search by shipmentId that fails the test when the id is absent. The returned
        // object is the stub's own, so edits such as addProperty change what the server answers
        // next.
        for (JsonElement item : stub.data().getAsJsonArray("shipments")) {
            if (item.getAsJsonObject().getAsJsonObject("shipment").get("shipmentId").getAsLong() == id) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError("no shipment " + id);
    }

    JsonObject store(long id) {
        // Same search for stores, keyed by groceryId.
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
        // The result goes back under the original request intent, so the screen handles it as the
        // answer to its own request.
        shadowOf(screen).receiveResult(ask, shadowOf(dialog).getResultCode(), shadowOf(dialog).getResultIntent());
    }

    static String errorShown(Activity screen) {
        // The error dialog carries its message in the "msg" extra.
        return nextStarted(screen, ErrorDialogActivity.class).getStringExtra("msg");
    }

    /** Types a quantity into a load row and ticks it. */
    static void pick(Activity screen, int list, String load, int quantity) {
        View row = row(screen, list, load);
        ((EditText) row.findViewById(R.id.txtQuantityValue)).setText(String.valueOf(quantity));
        // The quantity is typed into the row's field before the row is ticked.
        row.findViewById(R.id.check).performClick();
    }

    int loadCount(long shipment, int load, String field) {
        // Only the first destination's loads are searched, and the test fails when the load id is
        // missing.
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
        // Pending group GRP-120 opens its store list. The named store's row then leads to its
        // pick-up list.
        GroceryListActivity stores = open(R.id.btnPending, "GRP-120", GroceryListActivity.class);
        row(stores, R.id.loadRV, store).performClick();
        return follow(stores, PickUpListActivity.class);
    }

    @Test
    public void storeListSearchesFavouritesCallsAndOpensThePickUpList() throws Exception {
        GroceryListActivity stores = open(R.id.btnPending, "GRP-120", GroceryListActivity.class);
        RecyclerView list = stores.findViewById(R.id.loadRV);
        // Before any favourite is touched, Daily Needs sits at position 0 of three stores.
        assertEquals(0, list.getChildAdapterPosition(row(stores, R.id.loadRV, "Daily Needs")));
        assertEquals("Groceries (3)", stores.getSupportActionBar().getTitle());

        AutoCompleteTextView search = stores.findViewById(R.id.txtGrocerySearch);
        // Typing "koramangala" leaves a single suggestion, the store Green Grocer.
        search.setText("koramangala");
        assertEquals(1, search.getAdapter().getCount());
        assertEquals("Green Grocer", ((PickUpGroceryStore) search.getAdapter().getItem(0)).getName());

        // Tapping Daily Needs' favourite moves it off the top and leaves Fresh Mart first. Green
        // Grocer's tap then puts Green Grocer first. Afterwards the stub lists driver 101 in store
        // 703's favourites and no one in 702's.
        row(stores, R.id.loadRV, "Daily Needs").findViewById(R.id.btnFavourite).performClick();
        waitUntil(() -> first(list, "Fresh Mart"));
        row(stores, R.id.loadRV, "Green Grocer").findViewById(R.id.btnFavourite).performClick();
        waitUntil(() -> first(list, "Green Grocer"));
        assertEquals("[101]", store(703).getAsJsonArray("favourites").toString());
        assertEquals(0, store(702).getAsJsonArray("favourites").size());

        row(stores, R.id.loadRV, "Daily Needs").findViewById(R.id.btnGroceryStore).performClick();
        // The call button starts a dial intent with the store's number. Green Grocer's row hides
        // that button.
        Intent dial = shadowOf(stores.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:9845070202", dial.getDataString());
        assertEquals(View.GONE, row(stores, R.id.loadRV, "Green Grocer").findViewById(R.id.btnGroceryStore).getVisibility());

        row(stores, R.id.loadRV, "Green Grocer").performClick();
        // The pick-up screen gets a "navigation_info" bundle holding the store id 703 and a
        // shipper-job string that names the group.
        Bundle info = nextStarted(stores, PickUpListActivity.class).getBundleExtra("navigation_info");
        assertEquals(703, info.getLong("grocery"));
        assertTrue(info.getString("shipper_job").contains("GRP-120"));
    }

    @Test
    public void pickUpAtAStoreThenStartTheTrip() throws Exception {
        PickUpListActivity pickUp = pickUpList("Fresh Mart");
        assertEquals("1", ((TextView) row(pickUp, R.id.loadsRV, "Paneer 200g").findViewById(R.id.txtQuantity)).getText());
        // Picking 5 of Milk 1L is split across the group's shipments: 4 go to 1201 and the
        // remaining 1 to 1202. Both flows move to "AS-RC".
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
        // At the second store, Drop starts the trip after Curd is picked. Both flows gain "-ST",
        // and the ongoing list opens with order_type 3.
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
        // The turn-away menu item marks an empty visit. After confirming, the stub records the
        // group id in store 703's visitedBy.
        shadowOf(pickUp).clickMenuItem(R.id.action_turnaway);
        confirm(pickUp);
        follow(pickUp, GroceryListActivity.class);
        assertEquals("GRP-120", store(703).getAsJsonArray("visitedBy").get(0).getAsString());
    }

    @Test
    public void pickUpRefusesTooManyOrNoLoads() throws Exception {
        PickUpListActivity pickUp = pickUpList("Fresh Mart");
        // With nothing ticked, pick-up errors at once, while Drop errors only after its
        // confirmation.
        pickUp.findViewById(R.id.btnPickUp).performClick();
        assertEquals("Please select some loads before performing actions", errorShown(pickUp));
        pickUp.findViewById(R.id.btnDrop).performClick();
        confirm(pickUp);
        assertEquals("Please select some loads before performing actions", errorShown(pickUp));
        // Paneer shows quantity 1, so asking for 2 is rejected. The flow stays "AS", so nothing
        // reached the server.
        pick(pickUp, R.id.loadsRV, "Paneer 200g", 2);
        pickUp.findViewById(R.id.btnPickUp).performClick();
        assertEquals("Loads have invalid quantity value", errorShown(pickUp));
        assertEquals("AS", flow(1202));
    }

    /** Ticks the rows of the named loads. */
    static void tick(Activity screen, int list, String... loads) {
        for (String load : loads) {
            // Ticks only, without typing a quantity.
            row(screen, list, load).findViewById(R.id.check).performClick();
        }
    }

    @Test
    public void deliverAtTheDropThenCollectTheCash() throws Exception {
        DropListActivity drop = open(R.id.btnOngoing, "1203", DropListActivity.class);
        assertEquals("5 Sector 2, Bengaluru", ((TextView) drop.findViewById(R.id.txtDropLocation)).getText().toString());
        assertEquals(View.VISIBLE, drop.findViewById(R.id.btnIR).getVisibility());
        // Both loads must be ticked before Deliver is accepted.
        tick(drop, R.id.loadsRV, "Rice 5kg", "Oil 1L");
        drop.findViewById(R.id.btnDeliver).performClick();
        confirm(drop);
        InfiCODActivity cod = follow(drop, InfiCODActivity.class);
        ((EditText) cod.findViewById(R.id.txtCODText)).setText("490");
        // After 490 is collected, 1203 reaches "AS-RC-ST-ET-CA", load 12032 records 1 delivered,
        // and 490 is stored as AMOUNT_COLLECTED.
        cod.findViewById(R.id.btnCODOk).performClick();
        Intent done = nextStarted(cod, LaunchActivity.class);
        assertEquals("AS-RC-ST-ET-CA", flow(1203));
        assertEquals(1, loadCount(1203, 12032, "deliveredQuantity"));
        assertEquals(490, job(1203).getAsJsonObject("shipment").getAsJsonObject("wfDetails")
                .getAsJsonObject("wfValues").get("AMOUNT_COLLECTED").getAsInt());
        // Starting the LaunchActivity intent makes the dashboard open the shipment list itself,
        // here with order_type 3.
        assertEquals(3, nextStarted(start(done), ShipmentListActivity.class).getBundleExtra("navigation_info").getInt("order_type"));
    }

    @Test
    public void turnAwayAtTheDropGoesToTheReturns() throws Exception {
        DropListActivity drop = open(R.id.btnOngoing, "1203", DropListActivity.class);
        drop.findViewById(R.id.btnTurnAway).performClick();
        confirm(drop);
        InfiTurnAwayDialogActivity reason = follow(drop, InfiTurnAwayDialogActivity.class);
        // The chosen reason is stored as the remark "Stock issue". Both of 1203's loads count as
        // return items, and the flow ends in "-TA".
        reason.findViewById(R.id.radioStockIssue).performClick();
        reason.findViewById(R.id.btnSaveRsn).performClick();
        follow(reason, ReturnListActivity.class);
        assertEquals("AS-RC-ST-ET-TA", flow(1203));
        assertEquals(2, job(1203).getAsJsonObject("shipment").get("returnItems").getAsInt());
        assertEquals("Stock issue", job(1203).getAsJsonObject("shipment").getAsJsonObject("wfDetails")
                .getAsJsonObject("wfValues").get("REMARKS").getAsString());
    }

    @Test
    public void deliverNeedsALoadAndUnassignSendsTheShipmentToTheIrList() throws Exception {
        DropListActivity drop = open(R.id.btnOngoing, "1203", DropListActivity.class);
        // Deliver with nothing ticked fails with the "all loads" message. IR unassigns the
        // shipment to "AS-RC-IR", and the dashboard then opens the list with order_type 2.
        drop.findViewById(R.id.btnDeliver).performClick();
        confirm(drop);
        assertEquals("Please select all loads before performing actions", errorShown(drop));
        drop.findViewById(R.id.btnIR).performClick();
        confirm(drop);
        Intent done = nextStarted(drop, LaunchActivity.class);
        assertEquals("AS-RC-IR", flow(1203));
        assertEquals(2, nextStarted(start(done), ShipmentListActivity.class).getBundleExtra("navigation_info").getInt("order_type"));
    }

    @Test
    public void cashMustMatchTheTotalBeforeItIsCollected() throws Exception {
        InfiCODActivity cod = open(R.id.btnOngoing, "1205", InfiCODActivity.class);
        // An empty amount, an amount other than the total ("100") and a bare "." are each refused
        // with a dialog.
        cod.findViewById(R.id.btnCODOk).performClick();
        assertEquals("Please enter the COD before performing actions", errorShown(cod));
        EditText amount = cod.findViewById(R.id.txtCODText);
        amount.setText("100");
        cod.findViewById(R.id.btnCODOk).performClick();
        assertEquals("Entered amount is wrong.", errorShown(cod));
        amount.setText(".");
        cod.findViewById(R.id.btnCODOk).performClick();
        assertEquals("Entered amount is wrong.", errorShown(cod));
        cod.findViewById(R.id.addSign).performClick();
        nextStarted(cod, SignatureActivity.class);
        amount.setText("120");
        Locale locale = Locale.getDefault();
        // Only the accepted click runs under Locale.GERMANY, whose decimal separator is a comma.
        // The finally block restores the default so later tests keep their locale.
        Locale.setDefault(Locale.GERMANY);
        try {
            cod.findViewById(R.id.btnCODOk).performClick();
        } finally {
            Locale.setDefault(locale);
        }
        follow(cod, ReturnListActivity.class);
        assertEquals("AS-RC-ST-ET-CA", flow(1205));
        assertEquals(1, job(1205).getAsJsonObject("shipment").get("returnItems").getAsInt());
        // After 1205 is collected, its flow ends in "-CA", one item is left to return, and the
        // driver summary for today counts 1 delivered.
        assertEquals(1, ask("/pbb/drivr/driversummary", "{\"driverId\":101,\"date\":\"" + DateUtil.getCurrentDate() + "\"}")
                .getAsJsonArray("distributors").get(0).getAsJsonObject().get("deliveredQuantity").getAsInt());
    }

    /**
     * Lets the screen's QR reader scan the store's code: the camera app (the host) hands back a
     * picture of the code (a blank one without text), and the reader's result goes back to the screen.
     */
    static void scan(Activity screen, String text) throws Exception {
        Intent ask = nextStarted(screen, QRCodeReaderActivity.class);
        Activity reader = start(ask);
        // The reader asks the camera through ACTION_IMAGE_CAPTURE. The test answers with a 200×200
        // bitmap in the "data" extra.
        Intent camera = shadowOf(reader).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap picture = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        BitMatrix code = text == null ? null : new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 200, 200);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Each pixel is black where the ZXing matrix bit is set. With no text the picture
                // stays all white, so it holds no code.
                picture.setPixel(x, y, code != null && code.get(x, y) ? Color.BLACK : Color.WHITE);
            }
        }
        shadowOf(reader).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", picture));
        // The reader's result travels back to the screen under the screen's own request intent.
        shadowOf(screen).receiveResult(ask, shadowOf(reader).getResultCode(), shadowOf(reader).getResultIntent());
    }

    @Test
    public void returnsGoBackToTheStoresTheirQrCodesVerify() throws Exception {
        ReturnListActivity returns = open(R.id.btnDelivered, "1204", ReturnListActivity.class);
        returns.findViewById(R.id.btnReturn).performClick();
        assertEquals("Please select some loads before performing actions", errorShown(returns));
        tick(returns, R.id.loadsRV, "Atta 5kg");
        returns.findViewById(R.id.btnReturn).performClick();
        // A blank scan changes nothing: load 12041's returnQuantity stays 0.
        scan(returns, null);
        assertEquals(0, loadCount(1204, 12041, "returnQuantity"));
        returns.findViewById(R.id.btnReturn).performClick();
        scan(returns, "{\"groceryId\":702}");
        // Scanning store 702's code returns Atta, while the flow stays at "-CA" because Sugar is
        // still out.
        waitUntil(() -> loadCount(1204, 12041, "returnQuantity") == 1);
        assertEquals("AS-RC-ST-ET-CA", flow(1204));

        TextView storeAddress = returns.findViewById(R.id.txtDropLocation);
        // The drop location changes to the next store's address. Each poll idles 20 first so the
        // screen can refresh.
        waitUntil(() -> {
            idleFor(20);
            return "9 Koramangala 5th Block".contentEquals(storeAddress.getText());
        });
        tick(returns, R.id.loadsRV, "Sugar 1kg");
        returns.findViewById(R.id.btnReturn).performClick();
        scan(returns, "{\"groceryId\":702}");
        // Sugar scanned at store 702 is refused. Store 703's code is then accepted, the flow gains
        // "-RT" and no return items remain.
        assertEquals("The grocery does not belong to this store", errorShown(returns));
        returns.findViewById(R.id.btnReturn).performClick();
        scan(returns, "{\"groceryId\":703}");
        nextStarted(returns, LaunchActivity.class);
        assertEquals("AS-RC-ST-ET-CA-RT", flow(1204));
        assertEquals(0, job(1204).getAsJsonObject("shipment").get("returnItems").getAsInt());
    }

    @Test
    public void loadsButtonShowsTheGroupsLoads() throws Exception {
        ShipmentListActivity list = shipmentList(R.id.btnPending);
        row(list, R.id.orderList, "GRP-120").findViewById(R.id.btnViewLoads).performClick();
        ViewPickUpDropLoadsActivity loads = follow(list, ViewPickUpDropLoadsActivity.class);
        // The loads screen shows the group's quantity for Milk 1L as "6", and Paneer is listed
        // too.
        assertEquals("6", ((TextView) row(loads, R.id.loadRV, "Milk 1L").findViewById(R.id.txtQuantity)).getText().toString());
        row(loads, R.id.loadRV, "Paneer 200g");
    }

    @Test
    public void drawerOpensTheGrocerySummaryAndBackGoesToTheReturns() throws Exception {
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        tapDrawerItem(main, main.getString(R.string.nav_grocery_summary));
        GrocerySummaryActivity summary = follow(main, GrocerySummaryActivity.class);
        TextView total = summary.findViewById(R.id.txtOrderCountValue);
        waitUntil(() -> total.getText().length() > 0);
        // The parse fails the test unless the total is numeric.
        Double.parseDouble(total.getText().toString());
        summary.onBackPressed();
        Intent back = nextStarted(summary, LaunchActivity.class);
        // Back from the summary restarts the dashboard, which opens the shipment list with
        // order_type 8.
        assertEquals(8, nextStarted(start(back), ShipmentListActivity.class).getBundleExtra("navigation_info").getInt("order_type"));
    }

    @Test
    public void pickUpTheServerRefusesShowsItsMessage() throws Exception {
        PickUpListActivity pickUp = pickUpList("Fresh Mart");
        // After the screen has loaded, the stub marks the first load of both shipments fully
        // picked. The app still offers that load, but the server refuses it.
        for (long shipment : new long[]{1201, 1202}) {
            JsonObject milk = job(shipment).getAsJsonObject("shipment").getAsJsonArray("dest").get(0)
                    .getAsJsonObject().getAsJsonArray("loads").get(0).getAsJsonObject();
            milk.addProperty("pickedQuantity", milk.get("quantity").getAsInt());
        }
        pick(pickUp, R.id.loadsRV, "Milk 1L", 3);
        pickUp.findViewById(R.id.btnPickUp).performClick();
        confirm(pickUp);
        // The server's own message is shown, and the flow stays at "AS".
        assertEquals("That is more than is left for this load.", errorShown(pickUp));
        assertEquals("AS", flow(1201));
    }

    @Test
    public void unassignedShipmentPicksItsOwnLoadsAndStartsAgain() throws Exception {
        // The stub is set to "AS-RC-IR" before login, so 1203 is listed behind the IR button as
        // "SHIP ID 1203".
        job(1203).getAsJsonObject("status").addProperty("flow", "AS-RC-IR");
        GroceryListActivity stores = open(R.id.btnIR, "SHIP ID 1203", GroceryListActivity.class);
        row(stores, R.id.loadRV, "Fresh Mart").performClick();
        PickUpListActivity pickUp = follow(stores, PickUpListActivity.class);
        // The row for Rice shows the cart image. Picking Oil and starting moves only 1203 to
        // "AS-RC-IR-ST" and records 2 picked, while 1201 stays at "AS".
        assertEquals(View.VISIBLE, row(pickUp, R.id.loadsRV, "Rice 5kg").findViewById(R.id.imgCart).getVisibility());
        pick(pickUp, R.id.loadsRV, "Oil 1L", 2);
        pickUp.findViewById(R.id.btnDrop).performClick();
        confirm(pickUp);
        nextStarted(pickUp, ShipmentListActivity.class);
        assertEquals("AS-RC-IR-ST", flow(1203));
        assertEquals(2, loadCount(1203, 12032, "pickedQuantity"));
        assertEquals("AS", flow(1201));
    }
}
