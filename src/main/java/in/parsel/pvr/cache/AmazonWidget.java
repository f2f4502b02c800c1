/*
 * Keeps one shared accessor over the TABLE_AMAZON_WIDGET table, reading and writing rows through a
 * CommonDataSource bound to that table. Rows carry an id in column 1, text data in column 2 and a
 * state in column 3, and the queries split rows into state '0' and state '1' groups. loadTasks
 * fills an in-memory id-to-state map that getTasks returns. Every other read goes straight to the
 * table, so the map reflects the table only as of the last loadTasks call.
 */
package in.parsel.pvr.cache;

import in.parsel.pvr.constants.Constants;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.dao.CommonDataSource;
import in.parsel.pvr.model.ShipperJob;
import in.parsel.pvr.vault.AppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AmazonWidget {

	private static AmazonWidget amazonWidget;
	
	private CommonDataSource commonDataSource;
	private Constants.DatabaseTables configurationTable = Constants.DatabaseTables.TABLE_AMAZON_WIDGET;
	/**
	 * Null until loadTasks runs. Each load replaces the map rather than merging into it.
	 */
	private Map<Long, Integer> allInputs;

	
	private AmazonWidget() {
		commonDataSource = new CommonDataSource(
				PVRApplication.getAppContext(), configurationTable) {
		};
	}

	
	/**
	 * Creates the instance on the first call and returns that same object afterwards.
	 */
	public static AmazonWidget getInstance() {
		if (amazonWidget == null) {
			amazonWidget = new AmazonWidget();
		}
		return amazonWidget;
	}

	public void loadTasks() {
		List<Object[]> list = commonDataSource.read("Select * from "
				+ configurationTable.table(), null);
		
		allInputs = new HashMap<Long, Integer>();
		
		for (Object[] object : list) {

			// Keys are parsed from column 1 and values from column 3, both via their text. A later
			// row with the same id overwrites the earlier one, and non-numeric text throws
			// NumberFormatException.
			allInputs.put(Long.parseLong((object)[1].toString()), Integer.parseInt((object)[3].toString()));
		}
	}

	
	/**
	 * Writes id, data and state into columns 1 to 3 and returns whatever the data source's insert
	 * returns.
	 */
	public long addTask(long id, String data, int state) throws AppException {

		long oid = 0;
		String[] columns = Constants.DatabaseTables.TABLE_AMAZON_WIDGET.columns();
		Map<String, String> values = new HashMap<String, String>();
		values.put(columns[1], String.valueOf(id));
		values.put(columns[2], data);
		values.put(columns[3], String.valueOf(state));
		oid = commonDataSource.insert(values);
		
		return oid;

	}
	
	/**
	 * Sums column 3 over all rows, and the cast requires each value to be an Integer. If states
	 * are only 0 and 1, rows in states 0, 1 and 1 give 2, the number of rows in state 1.
	 */
	public int getPacketCount() {
		List<Object[]> list = commonDataSource.read("Select * from "
				+ configurationTable.table(), null);
		int count = 0;
		for (Object[] object : list) {
			count = count + (Integer) object[3];
		}
		return count;
	}

	/**
	 * Rewrites columns 2 and 3 of the rows whose sId equals id, leaves column 1 untouched, and
	 * returns the data source's update result.
	 */
	public long updateJob(long id, String data, int state) throws AppException {

		long update = 0;
		String[] columns = Constants.DatabaseTables.TABLE_AMAZON_WIDGET.columns();
		Map<String, String> values = new HashMap<String, String>();
		values.put(columns[2], data);
		values.put(columns[3], String.valueOf(state));
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("sId",
				new String[] { String.valueOf(id) });
		update = commonDataSource.update(values, params);
		return update;

	}

	public long deleteJob(long id) {
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("sId",
				new String[] { String.valueOf(id) });
		return commonDataSource.delete(params);
	}

	public Map<Long, Integer> getTasks() {
		return allInputs;
	}

	public int getRowCount() {
		return commonDataSource.getRowCount("Select * from "
				+ configurationTable.table());
	}

	public boolean containsKey(long id, String column, String value) {
		return commonDataSource.containsKey(id, column, value);
	}
	
	/**
	 * Builds a ShipperJob from the column 2 text of each row in state '0', in the order the data
	 * source returns the rows.
	 */
	public List<ShipperJob> getPendingCompletedJobs() {

		List<ShipperJob> jobs = new ArrayList<ShipperJob>();

		String[] columns = Constants.DatabaseTables.TABLE_AMAZON_WIDGET.columns();

		List<Object[]> orderConfig = commonDataSource.read("Select * from "
				+ configurationTable.table() + " where " + columns[3]
				+ " = '0'", null);

		for (Object[] order : orderConfig) {
			
			ShipperJob shipperOrder = new ShipperJob(
					(order)[2].toString());

			jobs.add(shipperOrder);
		}

		return jobs;
	}

	/**
	 * Returns null when no row has column 1 equal to oId.
	 */
	public ShipperJob getOrder(long oId) {
		String[] columns = Constants.DatabaseTables.TABLE_AMAZON_WIDGET.columns();

		List<Object[]> orders = commonDataSource.read("Select * from "
				+ configurationTable.table() + " where " + columns[1] + " = "
				+ oId, null);
		
		ShipperJob shipperOrder = null;

		// the last matching row wins
		for (Object[] order : orders) {
			shipperOrder = new ShipperJob(
					(order)[2].toString());
		}

		return shipperOrder;
	}

	public List<ShipperJob> getCompletedOrders() {

		List<ShipperJob> jobs = new ArrayList<ShipperJob>();

		String[] columns = Constants.DatabaseTables.TABLE_AMAZON_WIDGET.columns();

		List<Object[]> orderConfig = commonDataSource.read("Select * from "
				+ configurationTable.table() + " where " + columns[3]
				+ " = '1'", null);

		for (Object[] order : orderConfig) {
			
			ShipperJob shipperOrder = new ShipperJob(
					(order)[2].toString());

			jobs.add(shipperOrder);
		}

		return jobs;
	}


	/**
	 * Uses the same filter as getCompletedOrders but returns the column 1 ids, parsed as longs,
	 * instead of job objects.
	 */
	public List<Long> getCompletedJobs() {

		List<Long> jobs = new ArrayList<Long>();

		String[] columns = Constants.DatabaseTables.TABLE_AMAZON_WIDGET.columns();

		List<Object[]> orderConfig = commonDataSource.read("Select * from "
				+ configurationTable.table() + " where " + columns[3]
				+ " = '1'", null);

		for (Object[] order : orderConfig) {
			
			jobs.add(Long.parseLong(String.valueOf(order[1])));
		}
		return jobs;
	}

	/**
	 * True only when exactly one state '1' row has this id. No match gives false, and so do two
	 * matching rows.
	 */
	public boolean isCompletedJobs(long id) {
		String[] columns = Constants.DatabaseTables.TABLE_AMAZON_WIDGET.columns();
		List<Object[]> orderConfig = commonDataSource.read("Select * from "
				+ configurationTable.table() + " where " + columns[3]
				+ " = '1' AND " + columns[1] + "=" + id, null);
		if (orderConfig.size() == 1) {
			return true;
		}
		return false;
	}
	
}
