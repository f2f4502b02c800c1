/*
 * Robolectric tests that log in as driver 101, open shipment screens from the drawer and check
 * what their lists show against the stub server's JSON data. The static helpers find a pager
 * page's list, reveal a row by scrolling and search its views for text. Tests that change stub
 * shipments do so before logging in, so the app loads the changed state.
 */
package in.parsel.pvr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.ui.activities.DeliveredDetailsActivity;
import in.parsel.pvr.ui.activities.FKDetailsActivity;
import in.parsel.pvr.ui.activities.LaunchActivity;
import in.parsel.pvr.ui.activities.RouteToPickUpActivity;
import in.parsel.pvr.utils.ModelUtil;
import stub.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The shipment tabs from the drawer, and the pending, delivered, turned-away and urgent lists.
 */
@RunWith(RobolectricTestRunner.class)
public class ShipmentTabsTest extends AppHost {

    /** The list of the tab at the position, once the pager shows it. */
    private static RecyclerView tab(LaunchActivity main, ViewPager pager, int position, int listId) {
        // Idling the main looper after switching pages lets the pager create and attach the page
        // fragment before it is looked up by the tag the pager adapter gives its pages.
        pager.setCurrentItem(position);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment tabs = main.getSupportFragmentManager().findFragmentById(R.id.container_body);
        Fragment page = tabs.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.shipmentPager + ":" + position);
        return page.getView().findViewById(listId);
    }

    /**
     * The row click passes the job as a serialized ShipperJob string in the navigation_info
     * bundle; deserializing it yields the shipment id the screen was opened for.
     */
    private static long shipmentId(Intent intent) {
        String job = intent.getBundleExtra("navigation_info").getString("shipper_job");
        return ModelUtil.deserialize(job, ShipperJob.class).getShipment().getShipmentId();
    }

    /** The row of the list that shows the text (such as a shipment id), scrolled into view; null if none. */
    static View row(RecyclerView list, String text) {
        // The RecyclerView only binds views for positions on screen, so each position is scrolled
        // to and the looper idled before findViewByPosition can return it. Positions are checked
        // from 0, and the first match wins.
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idle();
            View row = list.getLayoutManager().findViewByPosition(position);
            if (shows(row, text)) {
                return row;
            }
        }
        return null;
    }

    /** Scrolls the list down as a finger would until its last row shows. */
    static void scrollToEnd(RecyclerView list) {
        // Stops once the last visible position reaches itemCount - 1. For an empty list this is
        // -1, the same as findLastVisibleItemPosition's no-position result, so the loop does not
        // run. Rows added by paging raise the count, so scrolling goes on toward the new end.
        while (((LinearLayoutManager) list.getLayoutManager()).findLastVisibleItemPosition() < list.getAdapter().getItemCount() - 1) {
            list.scrollBy(0, 300);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Searches depth first and matches substrings, so the text 1101 also matches a view showing
     * 11015.
     */
    static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the stub's own object, not a copy, so a test that changes it changes what the server
     * answers. Returns null when no job has the id.
     */
    static JsonObject shipment(StubServer stub, long id) {
        for (JsonElement job : stub.data().getAsJsonArray("shipments")) {
            if (job.getAsJsonObject().getAsJsonObject("shipment").get("shipmentId").getAsLong() == id) {
                return job.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void tabsListTheShipmentsAndRowsOpenWhatTheirStateRoutesTo() throws Exception {
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        tapDrawerItem(main, main.getString(R.string.nav_shipments));
        // Waits until the pager exists and has an adapter, because the tabs screen opens after the
        // drawer tap and may load data first.
        waitUntil(() -> main.findViewById(R.id.shipmentPager) != null
                && ((ViewPager) main.findViewById(R.id.shipmentPager)).getAdapter() != null);
        ViewPager pager = main.findViewById(R.id.shipmentPager);

        // Position 3 is the delivered tab; its title must carry the same count as the list's
        // adapter.
        RecyclerView delivered = tab(main, pager, 3, R.id.dellist);
        assertEquals("DELIVERED (" + delivered.getAdapter().getItemCount() + ")", pager.getAdapter().getPageTitle(3));
        row(delivered, "1102").performClick();
        assertEquals(1102, shipmentId(nextStarted(main, DeliveredDetailsActivity.class)));

        RecyclerView pending = tab(main, pager, 1, R.id.list);
        // Counts the jobs whose driverId prints as 101 (a JSON number; a JSON string would print
        // with quotes) that are not completed and whose flow ends in AS, RC or CP. For example,
        // AS-RC counts and AS-RC-ST does not.
        int pendingJobs = 0;
        for (JsonElement job : stub.data().getAsJsonArray("shipments")) {
            JsonObject status = job.getAsJsonObject().getAsJsonObject("status");
            pendingJobs += "101".equals(String.valueOf(job.getAsJsonObject().get("driverId")))
                    && status.get("completed").getAsInt() == 0 && status.get("flow").getAsString().matches(".*(AS|RC|CP)") ? 1 : 0;
        }
        // The title counts the pending jobs; the list shows an MM group's jobs as one row.
        assertEquals("PENDING (" + pendingJobs + ")", pager.getAdapter().getPageTitle(1));
        // Opening a pending row must start the route screen with the job's current step (RC) and
        // mark the job acknowledged on the stub.
        row(pending, "1101").performClick();
        Intent route = nextStarted(main, RouteToPickUpActivity.class);
        assertEquals(1101, shipmentId(route));
        assertEquals("RC", route.getBundleExtra("navigation_info").getString("status_code"));
        assertEquals(1, shipment(stub, 1101).get("acknowledged").getAsInt());
    }

    /** The list the screen the drawer row opens shows, once its first rows are in. */
    private static <T extends View> T drawerList(LaunchActivity main, int title, int listId) {
        tapDrawerItem(main, main.getString(title));
        waitUntil(() -> main.findViewById(listId) != null && rows(main.findViewById(listId)) > 0);
        return main.findViewById(listId);
    }

    /**
     * Counts groups for an ExpandableListView and items for a RecyclerView. It gives 0 while no
     * adapter is set, so a wait on it keeps polling until data arrives.
     */
    private static int rows(View list) {
        return list instanceof ExpandableListView ? ((ExpandableListView) list).getExpandableListAdapter() == null ? 0
                : ((ExpandableListView) list).getExpandableListAdapter().getGroupCount()
                : ((RecyclerView) list).getAdapter() == null ? 0 : ((RecyclerView) list).getAdapter().getItemCount();
    }

    @Test
    public void pendingAndTurnedAwayListsShowTheirShipments() throws Exception {
        // Marks the first load of shipment 1101 as available before login, so the pending list
        // shows that load.
        shipment(stub, 1101).getAsJsonObject("shipment").getAsJsonArray("dest").get(0).getAsJsonObject()
                .getAsJsonArray("loads").get(0).getAsJsonObject().addProperty("available", true);
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        ExpandableListView pending = drawerList(main, R.string.nav_pending_shipments, R.id.simple_expandable_listview);
        int group = 0;
        while (((ShipperJob) pending.getExpandableListAdapter().getGroup(group)).getShipment().getShipmentId() != 1101) {
            group++;
        }
        ExpandableListAdapter loads = pending.getExpandableListAdapter();
        assertEquals(1, loads.getChildrenCount(group));
        // A load raised and ticked keeps its raised quantity when its row is bound again.
        View load = loads.getChildView(group, 0, true, null, pending);
        load.findViewById(R.id.btnAdd).performClick();
        load.findViewById(R.id.check).performClick();
        load = loads.getChildView(group, 0, true, load, pending);
        assertTrue(((CheckBox) load.findViewById(R.id.check)).isChecked());
        assertEquals("1", ((TextView) load.findViewById(R.id.txtQuantityValue)).getText().toString());

        RecyclerView turnedAway = drawerList(main, R.string.nav_turned_away, R.id.list);
        JsonObject receiver = shipment(stub, 1103).getAsJsonObject("shipment").getAsJsonArray("dest").get(0).getAsJsonObject();
        // Empties the queue of started activities so the next one read is the dial intent from the
        // call button.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        row(turnedAway, receiver.get("name").getAsString()).findViewById(R.id.btPLCallReceipient).performClick();
        assertEquals("tel:" + receiver.get("phone").getAsString(), shadowOf(main).getNextStartedActivity().getDataString());
    }

    /** Copies of a delivered shipment (1150 to 1161) for the driver; how many he has delivered then. */
    private int deliveredCopies() {
        // Adds twelve copies of delivered shipment 1102 with ids 1150 to 1161, enough to need more
        // than one page of ten rows.
        JsonArray shipments = stub.data().getAsJsonArray("shipments");
        for (long id = 1150; id < 1162; id++) {
            JsonObject copy = shipment(stub, 1102).deepCopy();
            copy.getAsJsonObject("shipment").addProperty("shipmentId", id);
            shipments.add(copy);
        }
        int delivered = 0;
        for (JsonElement job : shipments) {
            // A job counts as delivered when driver 101 has it, it is completed, and its status
            // has no cancelled or expired set to 1 and no RT.
            JsonObject status = job.getAsJsonObject().getAsJsonObject("status");
            delivered += PunchInTest.driverHas(job.getAsJsonObject(), 101) && status.get("completed").getAsInt() == 1
                    && !status.toString().matches(".*(\"cancelled\":1|\"expired\":1|RT).*") ? 1 : 0;
        }
        return delivered;
    }

    @Test
    public void deliveredListLoadsMoreRowsWhenScrolledToItsEnd() throws Exception {
        int delivered = deliveredCopies();
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        RecyclerView list = drawerList(main, R.string.nav_delivered_shipments, R.id.deliveredList);
        // The first page holds ten rows.
        assertEquals(10, rows(list));
        // Each round scrolls to the end and waits for more than page * 10 rows. With 23 delivered,
        // pages 1 and 2 load more and the loop stops at page 3, since 30 is not below 23.
        for (int page = 1; page * 10 < delivered; page++) {
            int loaded = page * 10;
            scrollToEnd(list);
            waitUntil(() -> rows(list) > loaded);
        }
        assertEquals(delivered, rows(list));
        row(list, "1161").performClick();
        assertEquals(1161, shipmentId(nextStarted(main, DeliveredDetailsActivity.class)));
    }

    @Test
    @Config(qualifiers = "h2000dp")
    public void deliveredPagesThatFitTheScreenAllLoad() throws Exception {
        int delivered = deliveredCopies();
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        RecyclerView list = drawerList(main, R.string.nav_delivered_shipments, R.id.deliveredList);
        waitUntil(() -> rows(list) == delivered);
    }

    @Test
    public void urgentListShowsTheUrgentQuantumShipments() throws Exception {
        // Assigns shipments 1140 and 1141 to driver 101 before login. Of the two, only 1140 must
        // appear in the urgent list, and opening it must start the FK details screen.
        shipment(stub, 1140).addProperty("driverId", 101);
        shipment(stub, 1141).addProperty("driverId", 101);
        LaunchActivity main = LoginTest.logIn("ravi@parsel.in", "ravi123");
        RecyclerView urgent = drawerList(main, R.string.nav_urgent, R.id.recycler_view);
        assertNull(row(urgent, "1141"));
        row(urgent, "1140").performClick();
        assertEquals(1140, shipmentId(nextStarted(main, FKDetailsActivity.class)));
    }
}
