/*
 * Drives a five-tab shipment pager with unassigned, pending, ongoing, delivered and turned-away
 * tabs. setItems stores the four job lists and the AppState map from a RetrieveShipmentListOutput
 * and rebuilds the tab titles with counts. getItem then builds each tab's fragment, calling
 * filterList to produce that tab's list and, on the pending tab, a map of group id to jobs. Until
 * setItems has run, tabs 1 to 4 get null lists and a null app map. sortedItems and groupJobs are
 * shared fields that each filterList call replaces.
 */
package in.parsel.pvr.ui.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import in.parsel.pvr.model.AppState;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.model.output.RetrieveShipmentListOutput;
import in.parsel.pvr.ui.fragment.DeliveredFragment;
import in.parsel.pvr.ui.fragment.ShipmentFragment;
import in.parsel.pvr.ui.fragment.UnassignedShipmentFragment;
import in.parsel.pvr.utils.PVRUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShipmentFragmentPagerAdapter
        extends FragmentPagerAdapter {
    /**
     * Must match the length of tabTitles, since getPageTitle indexes that array for every position
     * below this count.
     */
    final int PAGE_COUNT = 5;
    /**
     * These titles without counts are used until setItems replaces them.
     */
    private String[] tabTitles = new String[] {"UNASSIGNED", "PENDING", "ONGOING", "DELIVERED", "TURNED AWAY"};
    private Context context;
    private RetrieveShipmentListOutput items;
    private List<ShipperJob> completedList, pendingList, ongoingList, turnedAwayList, sortedItems;
    private Map<String, List<ShipperJob>> groupJobs;
    private Map<Long, AppState> appMap;


    public ShipmentFragmentPagerAdapter (FragmentManager fm,
                                         Context context) {
        super(fm);
        this.context = context;
    }

    public void setItems (RetrieveShipmentListOutput items) {
        this.completedList = items.getCompleted();
        this.pendingList = items.getPending();
        this.ongoingList = items.getOngoing();
        this.turnedAwayList = items.getTurnedAway();
        this.appMap = items.getAppMap();
        // Counts are the raw list sizes before filterList runs: for example, 3 pending jobs give
        // "PENDING (3)". The unassigned tab never shows a count.
        tabTitles = new String[] {"UNASSIGNED", "PENDING ("+getItemCount(items.getPending())+")"
                , "ONGOING ("+getItemCount(items.getOngoing())+")", "DELIVERED ("+getItemCount(items.getCompleted())+")"
                , "TURNED AWAY ("+getItemCount(items.getTurnedAway())+")"};
    }


    /**
     * A null or empty list counts as 0, so a missing list shows "(0)".
     */
    private int getItemCount (List<ShipperJob> jobs) {
        if (jobs != null && jobs.size() > 0) {
            return jobs.size();
        }
        return 0;
    }

    /**
     * Skips jobs with no status and takes the last step of the dash-separated flow, so "AS-RC-ST"
     * gives "ST". A job is counted if it is not completed (0) and its last step is ST or ET. It is
     * also counted if it is marked 1 or -1 and has more than zero return items.
     */
    private int getOnGoingCount (List<ShipperJob> items) {
        int count = 0;
        for (ShipperJob item : items) {
            if (item.getStatus() == null)
                continue;
            String[] flowArr = item.getStatus().getFlow().split("-");
            if ((item.getStatus().getCompleted() == 0 && (flowArr[flowArr.length - 1].equalsIgnoreCase("ST") || flowArr[flowArr.length - 1].equalsIgnoreCase("ET")))
                    || (item.getStatus().getCompleted() == 1 && item.getShipment().getReturnItems() > 0)
                    || (item.getStatus().getCompleted() == -1 && item.getShipment().getReturnItems() > 0)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Counts jobs with a status that are not completed (0) and whose last flow step is AS, RC or
     * CP. For example, "AS-RC" counts, while "AS-RC-ST" does not.
     */
    private int getPendingCount (List<ShipperJob> items) {
        int count = 0;
        for (ShipperJob item : items) {
            if (item.getStatus() == null)
                continue;
            String[] flowArr = item.getStatus().getFlow().split("-");
            if (item.getStatus().getCompleted() == 0 && (flowArr[flowArr.length - 1].equalsIgnoreCase("AS") || flowArr[flowArr.length - 1].equalsIgnoreCase("RC") || flowArr[flowArr.length - 1].equalsIgnoreCase("CP"))) {
                count++;
            }
        }
        return count;
    }

    /**
     * Uses the same status test as getPendingCount and builds a new list of the matching jobs.
     */
    private  List<ShipperJob> getPendingJobs (List<ShipperJob> items) {
        List<ShipperJob> jobs = new ArrayList<>();
            for (ShipperJob item : items) {
                if (item.getStatus() == null)
                    continue;
                String[] flowArr = item.getStatus().getFlow().split("-");
                if (item.getStatus().getCompleted() == 0 && (flowArr[flowArr.length - 1].equalsIgnoreCase("AS") || flowArr[flowArr.length - 1].equalsIgnoreCase("RC") || flowArr[flowArr.length - 1].equalsIgnoreCase("CP"))) {
                    if (!jobs.contains(item.getShipment().getGrpId())) {
                        jobs.add(item);
                    } else if (item.getShipment().getClientId() == 8) {
                        jobs.add(item);
                    }
                }
            }

        return jobs;
    }

    /**
     * Position 1 picks the pending list, 2 the ongoing list, 3 the completed list, and any other
     * position the turned-away list. Both sortedItems and groupJobs are replaced on every call. A
     * null or empty source is returned as is, either null or that same empty list, and leaves
     * groupJobs empty.
     */
    private List<ShipperJob> filterList (int position) {
        List<ShipperJob> items = null;
        items = position == 1 ? pendingList : (position == 2 ? ongoingList : (position == 3 ? completedList : turnedAwayList));
        sortedItems = new ArrayList<>();
        groupJobs = new HashMap<>();
        List<ShipperJob> mGroupJobs = new ArrayList<>();
        if (items == null || items.size() <= 0)
            return items;
        // On the pending tab, "MM" jobs sharing a group id are collected into groupJobs
        for (ShipperJob shipperJob : items) {
            if (position == 1) {
                if (!PVRUtil.isEmptyString(shipperJob.getShipment().getType())) {
                    if (shipperJob.getShipment().getType().equalsIgnoreCase("MM")) {
                        // On the pending tab, MM jobs are handled by group id. The first MM job
                        // seen for a group id goes into the list and starts that group's entry in
                        // groupJobs. Later jobs in the same group are added to the list only when
                        // their flow is exactly "AS-RC-IR", ignoring case. Otherwise they go only
                        // into the group's list, or are dropped if their status or flow is
                        // missing. Example: three "G1" jobs with flows "AS", "AS", "AS-RC-IR"
                        // leave the first and third in sortedItems and the first two in
                        // groupJobs["G1"].
                        if (sortedItems != null && sortedItems.size() > 0) {
                            if (!containsId(sortedItems, shipperJob.getShipment().getGrpId())) {
                                sortedItems.add(shipperJob);
                                List<ShipperJob> jobs = new ArrayList<>();
                                jobs.add(shipperJob);
                                groupJobs.put(shipperJob.getShipment().getGrpId(), jobs);
                            } else if (containsId(sortedItems, shipperJob.getShipment().getGrpId())) {
                                if (shipperJob.getStatus() != null && !PVRUtil.isEmptyString(shipperJob.getStatus().getFlow())) {
                                    if (shipperJob.getStatus().getFlow().equalsIgnoreCase("AS-RC-IR")) {
                                        sortedItems.add(shipperJob);
                                        continue;
                                    }
                                    if (groupJobs.containsKey(shipperJob.getShipment().getGrpId())) {
                                        if (!PVRUtil.isEmptyString(shipperJob.getShipment().getGrpId()))
                                            groupJobs.get(shipperJob.getShipment().getGrpId()).add(shipperJob);
                                    } else {
                                        if (!PVRUtil.isEmptyString(shipperJob.getShipment().getGrpId())) {
                                            List<ShipperJob> jobs = new ArrayList<>();
                                            jobs.add(shipperJob);
                                            groupJobs.put(shipperJob.getShipment().getGrpId(), jobs);
                                        }
                                    }
                                }
                            }
                        } else {
                            sortedItems.add(shipperJob);
                            if (!PVRUtil.isEmptyString(shipperJob.getShipment().getGrpId())) {
                                List<ShipperJob> jobs = new ArrayList<>();
                                jobs.add(shipperJob);
                                groupJobs.put(shipperJob.getShipment().getGrpId(), jobs);
                            }
                        }
                    } else {
                        // Pending jobs whose type is not MM, or is empty, are always listed and
                        // never grouped.
                        sortedItems.add(shipperJob);
                        continue;
                    }
                } else {
                    sortedItems.add(shipperJob);
                    continue;
                }
            } else if (position == 2) {
                sortedItems.add(shipperJob);
                continue;
            } else if (position == 3) {
                sortedItems.add(shipperJob);
                continue;
            } else if (position == 4) {
                if (shipperJob.getStatus() != null && shipperJob.getStatus().getCompleted() == -1) {
                    sortedItems.add(shipperJob);
                }
                continue;
            }
        }
        return sortedItems;
    }

    /**
     * Matches group ids ignoring case and skips jobs whose own group id is empty.
     */
    public boolean containsId (List<ShipperJob> jobs, String id) {
        for (ShipperJob job : jobs) {
            if (!PVRUtil.isEmptyString(job.getShipment().getGrpId()) && job.getShipment().getGrpId().equalsIgnoreCase(id)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Java evaluates arguments from left to right, so filterList runs before groupJobs and appMap
     * are read. Each fragment therefore gets the group map from its own filtering call. The
     * delivered tab gets no group map, and the unassigned tab gets no list at all.
     */
    @Override
    public Fragment getItem (int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = UnassignedShipmentFragment.newInstance(position);
                break;
            case 1:
                fragment = ShipmentFragment.newInstance(position, filterList(position), groupJobs, appMap);
                break;
            case 2:
                fragment = ShipmentFragment.newInstance(position, filterList(position), groupJobs, appMap);
                break;
            case 3:
                fragment = DeliveredFragment.newInstance(position, filterList(position), appMap);
                break;
            case 4:
                fragment = ShipmentFragment.newInstance(position, filterList(position), groupJobs, appMap);
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle (int position) {

        // Positions run from 0 to 4, matching PAGE_COUNT.
        return tabTitles[position];
    }

    @Override
    public int getCount () {
        return PAGE_COUNT;
    }

}
