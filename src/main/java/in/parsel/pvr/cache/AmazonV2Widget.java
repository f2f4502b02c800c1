/*
 * Keeps shipment jobs in one local database table, storing each job's serialized data, a status
 * number, a date string and a pushed-to-server flag. Jobs enter through addTask with status and
 * flag both 0 and change through the updateJob overloads. Queries then read them back, filtered on
 * status, on today's date and on the flag. All reads and writes go through one CommonDataSource
 * owned by the singleton from getInstance. Row arrays follow the order of the table's columns(): 0
 * uId, 1 sId, 2 job data, 3 status, 4 date, 5 pushed flag.
 */
package in.parsel.pvr.cache;

import in.parsel.pvr.constants.Constants;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.dao.CommonDataSource;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.vault.AppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AmazonV2Widget {

    /**
     * The one shared instance, built on the first getInstance call and then held in this static
     * field.
     */
    private static AmazonV2Widget amazonV2Widget = null;
    private Constants.DatabaseTables configurationTable;
    private Map<String, String> allInputs;
    private CommonDataSource commonDataSource;

    /**
     * Private, so instances come only from getInstance; it binds the data source to the widget
     * table through the application context.
     */
    private AmazonV2Widget() {
        configurationTable = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET;
        // The trailing braces create an anonymous subclass of CommonDataSource tied to this table.
        commonDataSource = new CommonDataSource(PVRApplication.getAppContext(), configurationTable) {
        };
    }

    /**
     * Creates the instance on the first call; every later call returns that same object.
     */
    public static AmazonV2Widget getInstance() {
        if (amazonV2Widget == null) {
            amazonV2Widget = new AmazonV2Widget();
        }
        return amazonV2Widget;
    }

    /**
     * Inserts a row with the job data and today's date string; status and pushed flag both start
     * at 0, and the result of the insert is returned.
     */
    public long addTask(String uId, long sId, String jobData, int jobStatus) throws AppException {

        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();

        Map<String, String> values = new HashMap<String, String>();
        values.put(columns[0], uId);
        values.put(columns[1], String.valueOf(sId));
        values.put(columns[2], jobData);
        values.put(columns[3], String.valueOf(0));
        values.put(columns[4], DateUtil.getCurrentDate());
        values.put(columns[5], String.valueOf(0));

        return commonDataSource.insert(values);
    }

    /**
     * Adds up position 3 of every row; rows with statuses 0, 1 and 3 give 4, and an empty table
     * gives 0.
     */
    public int getPacketCount() {
        int packetCount = 0;
        List<Object[]> allRecords = commonDataSource.read("Select * from " + configurationTable.table(), null);
        for (Object[] record : allRecords) {
            // The cast needs read to return this column as an Integer object, or a
            // ClassCastException is thrown.
            packetCount = packetCount + (int) record[3];
        }

        return packetCount;
    }

    /**
     * Like the other addTask, but stores the caller's updatedTime as the date, so the row counts
     * as today's only when that string equals DateUtil.getCurrentDate().
     */
    public long addTask(String uId, long sId, String jobData, int jobStatus, String updatedTime) throws AppException {

        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();

        Map<String, String> values = new HashMap<String, String>();
        values.put(columns[0], uId);
        values.put(columns[1], String.valueOf(sId));
        values.put(columns[2], jobData);
        values.put(columns[3], String.valueOf(0));
        values.put(columns[4], updatedTime);
        values.put(columns[5], String.valueOf(0));

        return commonDataSource.insert(values);
    }

    /**
     * Overwrites the job data and status of every row whose sId matches, leaving uId, date and
     * pushed flag unchanged.
     */
    public long updateJob(long sId, String jobData, int jobStatus) throws AppException {

        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();


        Map<String, String> values = new HashMap<String, String>();
        values.put(columns[2], jobData);
        values.put(columns[3], String.valueOf(jobStatus));

        Map<String, String[]> tempWhereBinder = new HashMap<String, String[]>();
        tempWhereBinder.put("sId", new String[]{String.valueOf(sId)});

        return commonDataSource.update(values, tempWhereBinder);
    }


    /**
     * Sets only the pushed flag of the rows that match sId.
     */
    public long updateJob(long sId, int pushedToServer) throws AppException {

        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();
        Map<String, String> values = new HashMap<String, String>();
        values.put(columns[5], String.valueOf(pushedToServer));

        Map<String, String[]> tempWhereBinder = new HashMap<String, String[]>();
        tempWhereBinder.put("sId", new String[]{String.valueOf(sId)});

        return commonDataSource.update(values, tempWhereBinder);
    }



    /**
     * Same as the sId version, but selects rows by uId.
     */
    public long updateJob(String uId, int pushedToServer) throws AppException {

        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();
        Map<String, String> values = new HashMap<String, String>();
        values.put(columns[5], String.valueOf(pushedToServer));

        Map<String, String[]> tempWhereBinder = new HashMap<String, String[]>();
        // String.valueOf returns a String unchanged, or the text "null" when uId is null.
        tempWhereBinder.put("uId", new String[]{String.valueOf(uId)});

        return commonDataSource.update(values, tempWhereBinder);
    }

    /**
     * Returns, smallest first, the sIds of rows whose status and pushed flag are both 0.
     */
    public List<Long> getPendingJobIds() {
        List<Long> tempTasks = new ArrayList<>();
        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();
        String selectQuery = "Select * from " + configurationTable.table() + " where " + columns[3] + " = '" + 0 + "'AND " + columns[5] + "= '" + 0 + "' ORDER BY sId ASC";
        List<Object[]> allRecords = commonDataSource.read(selectQuery, null);
        for (Object[] record : allRecords) {
            tempTasks.add(Long.parseLong(record[1].toString()));
        }

        return tempTasks;
    }

    /**
     * Maps uId to job data for today's unpushed rows with a non-zero status, in ascending sId
     * order.
     */
    public LinkedHashMap<String, String> getCompletedJobs() {
        LinkedHashMap<String, String> tempTasks = new LinkedHashMap<>();
        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();
        String selectQuery = "Select * from " + configurationTable.table() + " where " + columns[3] + " != '" + 0 + "'AND " + columns[4] + "= '" + DateUtil.getCurrentDate() + "'AND " + columns[5] + "= '" + 0 + "' ORDER BY sId ASC";
        List<Object[]> allRecords = commonDataSource.read(selectQuery, null);
        for (Object[] record : allRecords) {
            // If two rows share a uId, the later value replaces the earlier one while the key
            // keeps its first position.
            tempTasks.put(record[0].toString(), record[2].toString());
        }

        return tempTasks;
    }

    /**
     * Like getCompletedJobs but with no date filter, so unpushed rows with a non-zero status from
     * any day are included.
     */
    public LinkedHashMap<String, String> getShipperJobs() {
        LinkedHashMap<String, String> tempTasks = new LinkedHashMap<>();
        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();
        String selectQuery = "Select * from " + configurationTable.table() + " where " + columns[3] + " != '" + 0 + "'AND " + columns[5] + "= '" + 0 +  "' ORDER BY sId ASC";
        List<Object[]> allRecords = commonDataSource.read(selectQuery, null);
        for (Object[] record : allRecords) {
            tempTasks.put(record[0].toString(), record[2].toString());
        }

        return tempTasks;
    }

    /**
     * All rows with a non-zero status, from any day and with any pushed flag, keyed by uId in
     * descending sId order.
     */
    public LinkedHashMap<String, String> getPreviousCompletedJobs() {
        LinkedHashMap<String, String> tempTasks = new LinkedHashMap<>();
        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();
        String selectQuery = "Select * from " + configurationTable.table() + " where " + columns[3] + " != '" + 0 + "' ORDER BY sId DESC";
        List<Object[]> allRecords = commonDataSource.read(selectQuery, null);
        for (Object[] record : allRecords) {
            tempTasks.put(record[0].toString(), record[2].toString());
        }

        return tempTasks;
    }

    /**
     * Turns the job data of today's rows with exactly the given status into ShipperJob objects, in
     * ascending sId order.
     */
    public List<ShipperJob> getJobs(int jobStatus) {
        List<ShipperJob> tempTasks = new ArrayList<>();
        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();
        String selectQuery = "Select * from " + configurationTable.table() + " where " + columns[3] + " = '" + jobStatus + "'AND " + columns[4] + "= '" + DateUtil.getCurrentDate() + "' ORDER BY sId ASC";
        List<Object[]> allRecords = commonDataSource.read(selectQuery, null);
        for (Object[] record : allRecords) {
            ShipperJob shipperJob = ModelUtil.deserialize(record[2].toString(), ShipperJob.class);
            tempTasks.add(shipperJob);
        }

        return tempTasks;
    }

    /**
     * Same as getJobs, limited to rows whose pushed flag is still 0.
     */
    public List<ShipperJob> getNotPushedJobs(int jobStatus) {
        List<ShipperJob> tempTasks = new ArrayList<>();
        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();
        String selectQuery = "Select * from " + configurationTable.table() + " where " + columns[3] + " = '" + jobStatus + "'AND " + columns[4] + "= '" + DateUtil.getCurrentDate() + "'AND " + columns[5] + "= '" + 0 + "' ORDER BY sId ASC";
        List<Object[]> allRecords = commonDataSource.read(selectQuery, null);
        for (Object[] record : allRecords) {
            ShipperJob shipperJob = ModelUtil.deserialize(record[2].toString(), ShipperJob.class);
            tempTasks.add(shipperJob);
        }

        return tempTasks;
    }

    /**
     * Maps sId to job data for rows not dated today whose status is at most 0.
     */
    public LinkedHashMap<Long, String> getOldJobs() {
        LinkedHashMap<Long, String> tempTasks = new LinkedHashMap<>();
        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();
        String selectQuery = "Select * from " + configurationTable.table() + " where " + columns[4] + "!= '" + DateUtil.getCurrentDate() + "'AND " + columns[3] + "<= '" + 0 + "' ORDER BY sId ASC";
        List<Object[]> allRecords = commonDataSource.read(selectQuery, null);
        for (Object[] record : allRecords) {
            tempTasks.put(Long.parseLong(record[1].toString()), record[2].toString());
        }

        return tempTasks;
    }

    /**
     * Deletes, one at a time through deletJob, pushed rows from other days that have a non-zero
     * status; today's rows and unpushed rows are kept.
     */
    public void clearPreviousDayJobs() {
        LinkedHashMap<Long, String> tempTasks = new LinkedHashMap<>();
        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();
        String selectQuery = "Select * from " + configurationTable.table() + " where " + columns[4] + "!= '" + DateUtil.getCurrentDate() + "'AND " + columns[5] + "= '" +1 + "'AND " + columns[3] + "!= '" + 0 + "' ORDER BY sId ASC";
        List<Object[]> allRecords = commonDataSource.read(selectQuery, null);
        for (Object[] record : allRecords) {
            deletJob(Long.parseLong(record[1].toString()));
        }
    }

    /**
     * Today's rows with a status of exactly 1, keyed by uId; the pushed flag is not checked.
     */
    public LinkedHashMap<String, String> getCompletedAndPushedJobs() {
        LinkedHashMap<String, String> tempTasks = new LinkedHashMap<>();
        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();
        String selectQuery = "Select * from " + configurationTable.table() + " where " + columns[3] + " = '" + 1 + "'AND " + columns[4] + "= '" + DateUtil.getCurrentDate() + "' ORDER BY sId ASC";
        List<Object[]> allRecords = commonDataSource.read(selectQuery, null);
        for (Object[] record : allRecords) {
            tempTasks.put(record[0].toString(), record[2].toString());
        }

        return tempTasks;
    }

    /**
     * Today's rows with a status of exactly 3, keyed by uId, whatever their pushed flag.
     */
    public LinkedHashMap<String, String> getTurnedAwayAndPushedJobs() {
        LinkedHashMap<String, String> tempTasks = new LinkedHashMap<>();
        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();
        String selectQuery = "Select * from " + configurationTable.table() + " where " + columns[3] + " = '" + 3 + "'AND " + columns[4] + "= '" + DateUtil.getCurrentDate() + "' ORDER BY sId ASC";
        List<Object[]> allRecords = commonDataSource.read(selectQuery, null);
        for (Object[] record : allRecords) {
            tempTasks.put(record[0].toString(), record[2].toString());
        }

        return tempTasks;
    }

    /**
     * Like getTurnedAwayAndPushedJobs, limited to rows that are not yet pushed.
     */
    public LinkedHashMap<String, String> getTurnedAwayJobs() {
        LinkedHashMap<String, String> tempTasks = new LinkedHashMap<>();
        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();
        String selectQuery = "Select * from " + configurationTable.table() + " where " + columns[3] + " = '" + 3 + "'AND " + columns[4] + "= '" + DateUtil.getCurrentDate() + "'AND " + columns[5] + "= '" + 0 + "' ORDER BY sId ASC";
        List<Object[]> allRecords = commonDataSource.read(selectQuery, null);
        for (Object[] record : allRecords) {
            tempTasks.put(record[0].toString(), record[2].toString());
        }

        return tempTasks;
    }

    /**
     * Returns the unpushed rows for this shipment id as sId to job data; an empty map means none,
     * and duplicate rows collapse into one entry holding the last one read.
     */
    public LinkedHashMap<Long, String> getPendingJob(long shipmentId) {
        LinkedHashMap<Long, String> tempTasks = new LinkedHashMap<>();
        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();
        String selectQuery = "Select * from " + configurationTable.table() + " where " + columns[1] + " = '" + shipmentId + "'AND " + columns[5] + "= '" + 0 + "' ORDER BY sId ASC";
        List<Object[]> allRecords = commonDataSource.read(selectQuery, null);
        for (Object[] record : allRecords) {
            tempTasks.put(Long.parseLong(record[1].toString()), record[2].toString());
        }

        return tempTasks;
    }

    /**
     * Finds the row with the smallest sId above shipmentId: with sIds 5, 8 and 12, getNextJob(5)
     * returns the entry for 8 and getNextJob(12) returns an empty map.
     */
    public LinkedHashMap<Long, String> getNextJob(long shipmentId) {
        LinkedHashMap<Long, String> tempTasks = new LinkedHashMap<>();
        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();
        String selectQuery = "Select * from " + configurationTable.table() + " where " + columns[1] + " > '" + shipmentId + "' ORDER BY sId LIMIT 1";
        List<Object[]> allRecords = commonDataSource.read(selectQuery, null);
        for (Object[] record : allRecords) {
            tempTasks.put(Long.parseLong(record[1].toString()), record[2].toString());
        }

        return tempTasks;
    }

    /**
     * True when any row with a smaller sId still has status 0: with row 5 at status 0,
     * isDeliverable(8) is true, and it becomes false once row 5's status changes.
     */
    public boolean isDeliverable(long shipmentId) {
        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();
        String selectQuery = "Select * from " + configurationTable.table() + " where " + columns[1] + " < '" + shipmentId + "'AND " + columns[3] + "= '" + 0 + "' ORDER BY sId DESC LIMIT 1";
        List<Object[]> allRecords = commonDataSource.read(selectQuery, null);
        return allRecords.size() > 0;
    }

    /**
     * Builds the ShipperJob through its String constructor; returns null when no row matches, and
     * with several matches the last one read wins.
     */
    public ShipperJob getOrder(long shipmentId) {
        ShipperJob tempTasks = null;
        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();
        // Unlike the other queries, this one compares the id without quotes.
        String selectQuery = "Select * from " + configurationTable.table() + " where " + columns[1] + " = " + shipmentId;
        List<Object[]> allRecords = commonDataSource.read(selectQuery, null);
        for (Object[] record : allRecords) {
            tempTasks = new ShipperJob(record[2].toString());
        }

        return tempTasks;
    }

    /**
     * Returns the row with the largest sId among those with a non-zero status as a one-entry map,
     * or an empty map when there is none.
     */
    public LinkedHashMap<Long, String> getPreviousJob(long shipmentId) {
        LinkedHashMap<Long, String> tempTasks = new LinkedHashMap<>();
        String[] columns = Constants.DatabaseTables.TABLE_AMAZON_V2_WIDGET.columns();
        String selectQuery = "Select * from " + configurationTable.table() + " where " + columns[3] + "!= '" + 0 + "' ORDER BY sId DESC LIMIT 1";
        List<Object[]> allRecords = commonDataSource.read(selectQuery, null);
        for (Object[] record : allRecords) {
            tempTasks.put(Long.parseLong(record[1].toString()), record[2].toString());
        }

        return tempTasks;
    }

    /**
     * Deletes the rows that match sId and returns the data source's delete result.
     */
    public long deletJob(long sId) {
        Map<String, String[]> tempWhereBinder = new HashMap<String, String[]>();
        tempWhereBinder.put("sId", new String[]{String.valueOf(sId)});
        return commonDataSource.delete(tempWhereBinder);
    }

    /**
     * Hands deletion of the whole table to the data source, passing the application context.
     */
    public void clearTable() {
        commonDataSource.deleteTable(PVRApplication.getAppContext());
    }

    public Map<String, String> getTasks() {
        return allInputs;
    }

    /**
     * Counts rows through the data source using a select over the whole table.
     */
    public int getRowCount() {
        String selectQuery = "Select * from " + configurationTable.table();
        return commonDataSource.getRowCount(selectQuery);
    }

    /**
     * Passes the check on sId, job data and status to the data source.
     */
    public boolean containsKey(long sId, String jobData, String status) {
        return commonDataSource.containsKey(sId, jobData, status);
    }
}
