/*
 * Keeps one shared accessor over the quantum widget table, whose rows hold a uID in column 0, a
 * long id in column 1, data text in column 2, a state in column 3, a date string in column 5, and
 * two numeric columns, 4 and 6, that both start at 0. The updateJob overloads move column 4 or
 * column 6. Most queries select rows by combinations of those two columns and today's date from
 * DateUtil. Most queries sort by sId, and their results come back in lists or LinkedHashMaps that
 * keep that order.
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

public class QuantumWidget {

	private static QuantumWidget quantumWidget;
	
	private CommonDataSource commonDataSource;
	private Constants.DatabaseTables configurationTable = Constants.DatabaseTables.TABLE_QUANTUM_WIDGET;
	/**
	 * Null until loadTasks runs. It maps column 0 text to column 2 text.
	 */
	private Map<String, String> allInputs;

	
	private QuantumWidget() {
		commonDataSource = new CommonDataSource(
				PVRApplication.getAppContext(), configurationTable) {
		};
	}

	
	public static QuantumWidget getInstance() {
		if (quantumWidget == null) {
			quantumWidget = new QuantumWidget();
		}
		return quantumWidget;
	}

	public void loadTasks() {
		List<Object[]> list = commonDataSource.read("Select * from "
				+ configurationTable.table() + " ORDER BY sId ASC", null);
		
		allInputs = new HashMap<String, String>();
		
		for (Object[] object : list) {

			// Rows arrive in ascending sId, so for a repeated column 0 key the row with the
			// highest sId is the one kept.
			allInputs.put((object)[0].toString(), (object)[2].toString());
		}
	}

	
	/**
	 * Columns 4 and 6 start at 0, so getPendingJobIds returns a new row until one of them changes.
	 * Column 5 gets today's date from DateUtil.getCurrentDate.
	 */
	public long addTask(String uID, long oId, String data, int state) throws AppException {

		long oid = 0;
		String[] columns = Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.columns();
		Map<String, String> values = new HashMap<String, String>();
		values.put(columns[0], uID);
		values.put(columns[1], String.valueOf(oId));
		values.put(columns[2], data);
		values.put(columns[3], String.valueOf(state));
		values.put(columns[4], String.valueOf(0));
		values.put(columns[5], DateUtil.getCurrentDate());
		values.put(columns[6], String.valueOf(0));
		oid = commonDataSource.insert(values);
		
		return oid;

	}
	
	/**
	 * Same as the other addTask except that the caller supplies the column 5 date, which decides
	 * whether the today-filtered queries see the row.
	 */
	public long addTask(String uID, long oId, String data, int state, String date) throws AppException {

		long oid = 0;
		String[] columns = Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.columns();
		Map<String, String> values = new HashMap<String, String>();
		values.put(columns[0], uID);
		values.put(columns[1], String.valueOf(oId));
		values.put(columns[2], data);
		values.put(columns[3], String.valueOf(state));
		values.put(columns[4], String.valueOf(0));
		values.put(columns[5], date);
		values.put(columns[6], String.valueOf(0));
		oid = commonDataSource.insert(values);
		
		return oid;

	}
	
	/**
	 * Sums column 3 over all rows, and the cast requires each value to be an Integer.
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
	 * Writes data to column 2 and the given state to column 4, not column 3, for rows whose sId
	 * equals id. Changing column 4 is what moves a row between the column 4 = '0' and column 4 !=
	 * '0' queries.
	 */
	public long updateJob(long id, String data, int state) throws AppException {

		long update = 0;
		String[] columns = Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.columns();
		Map<String, String> values = new HashMap<String, String>();
		values.put(columns[2], data);
		values.put(columns[4], String.valueOf(state));
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("sId",
				new String[] { String.valueOf(id) });
		update = commonDataSource.update(values, params);
		
		return update;

	}
	
	/**
	 * Sets only column 6 for rows with this sId. Once it is non-zero, the queries that demand
	 * column 6 = '0' stop returning the row.
	 */
	public long updateJob(long id, int state) throws AppException {

		long update = 0;
		String[] columns = Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.columns();
		Map<String, String> values = new HashMap<String, String>();
		values.put(columns[6], String.valueOf(state));
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("sId",
				new String[] { String.valueOf(id) });
		update = commonDataSource.update(values, params);
		return update;

	}

	/**
	 * Makes the same column 6 change but matches on uId, so every row sharing that uID is updated.
	 */
	public long updateJob(String uID, int state) throws AppException {
		long update = 0;
		String[] columns = Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.columns();
		Map<String, String> values = new HashMap<String, String>();
		values.put(columns[6], String.valueOf(state));
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("uId",
				new String[] { String.valueOf(uID) });
		update = commonDataSource.update(values, params);
		return update;
	}

	/**
	 * Returns the column 1 ids of rows whose columns 4 and 6 are both '0', from any date, in
	 * ascending sId.
	 */
	public List<Long> getPendingJobIds() {
		List<Long> jobIds = new ArrayList<Long>();
		String[] columns = Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.columns();

		List<Object[]> orderConfig = commonDataSource.read("Select * from "
				+ configurationTable.table() + " where " + columns[4]
				+ " = '0'"
				+ "AND " + columns[6]
				+ "= '0' "
				+  "ORDER BY sId ASC", null);

		for (Object[] order : orderConfig) {
			jobIds.add(Long.parseLong((order)[1].toString()));
		}
		return jobIds;
	}

	/**
	 * Keyed by column 0. A repeated key keeps its first position in the LinkedHashMap but takes
	 * the value from the later row.
	 */
	public LinkedHashMap<String, String> getCompletedJobs() {
		LinkedHashMap<String, String> jobs = new LinkedHashMap<String, String>();

		String[] columns = Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.columns();

		// Selects today's rows whose column 4 is no longer 0 and whose column 6 is still 0.
		List<Object[]> orderConfig = commonDataSource.read("Select * from "
				+ configurationTable.table() + " where " + columns[4]
				+ " != '0'"
				+ "AND " + columns[5]
				+ "= '"+ DateUtil.getCurrentDate() +"'"
				+ "AND " + columns[6]
				+ "= '0' "
				+  "ORDER BY sId ASC", null);

		for (Object[] order : orderConfig) {
			jobs.put((order)[0].toString(), (order)[2].toString());
		}
		return jobs;
	}
	
	/**
	 * Same selection as getCompletedJobs without the date filter, so rows from earlier days are
	 * included.
	 */
	public LinkedHashMap<String, String> getShipperJobs() {
		LinkedHashMap<String, String> jobs = new LinkedHashMap<String, String>();

		String[] columns = Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.columns();

		List<Object[]> orderConfig = commonDataSource.read("Select * from "
				+ configurationTable.table() + " where " + columns[4]
				+ " != '0'"
				+ "AND " + columns[6]
				+ "= '0' "
				+  "ORDER BY sId ASC", null);

		for (Object[] order : orderConfig) {
			jobs.put((order)[0].toString(), (order)[2].toString());
		}
		return jobs;
	}
	
	/**
	 * Selects every row with a non-zero column 4, whatever its date or column 6, newest sId first.
	 * For a repeated key, the value left is the one from the lowest-sId row.
	 */
	public LinkedHashMap<String, String> getPreviousCompletedJobs() {
		LinkedHashMap<String, String> jobs = new LinkedHashMap<String, String>();

		String[] columns = Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.columns();

		List<Object[]> orderConfig = commonDataSource.read("Select * from "
				+ configurationTable.table() + " where " + columns[4]
				+ " != '0' "
				+  "ORDER BY sId DESC", null);

		for (Object[] order : orderConfig) {
			jobs.put((order)[0].toString(), (order)[2].toString());
		}
		return jobs;
	}
	

	/**
	 * Deserializes column 2 of each of today's rows whose column 4 equals jid into a ShipperJob.
	 * For example, jid 3 returns today's rows with column 4 = '3'.
	 */
	public List<ShipperJob> getJobs(int jid) {

		List<ShipperJob> jobs = new ArrayList<ShipperJob>();

		String[] columns = Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.columns();

		List<Object[]> orderConfig = commonDataSource.read("Select * from "
				+ configurationTable.table() + " where " + columns[4]
				+ " = '"+ jid +"'"
				+ "AND " + columns[5]
				+ "= '"+ DateUtil.getCurrentDate() +"' "
				+  "ORDER BY sId ASC", null);

		for (Object[] order : orderConfig) {
			ShipperJob shipperJob = ModelUtil.deserialize((order)[2].toString(), ShipperJob.class);

			jobs.add(shipperJob);
		}
		return jobs;
	}

	/**
	 * Same as getJobs but also requires column 6 = '0'.
	 */
	public List<ShipperJob> getNotPushedJobs(int jid) {

		List<ShipperJob> jobs = new ArrayList<ShipperJob>();

		String[] columns = Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.columns();

		List<Object[]> orderConfig = commonDataSource.read("Select * from "
				+ configurationTable.table() + " where " + columns[4]
				+ " = '"+ jid +"'"
				+ "AND " + columns[5]
				+ "= '"+ DateUtil.getCurrentDate() +"'"
				+  "AND " + columns[6]
				+ "= '0' "
				+  "ORDER BY sId ASC", null);

		for (Object[] order : orderConfig) {
			ShipperJob shipperJob = ModelUtil.deserialize((order)[2].toString(), ShipperJob.class);

			jobs.add(shipperJob);
		}
		return jobs;
	}
	
	/**
	 * Selects rows dated other than today whose column 4 matches <= '0', keyed by the column 1 id
	 * parsed as a long. Rows with the same id collapse into one entry holding the last value in
	 * sId order.
	 */
	public LinkedHashMap<Long, String> getOldJobs() {
		LinkedHashMap<Long, String> jobs = new LinkedHashMap<Long, String>();

		String[] columns = Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.columns();

		List<Object[]> orderConfig = commonDataSource.read("Select * from "
				+ configurationTable.table() + " where " + columns[5]
				+ "!= '"+ DateUtil.getCurrentDate() +"'"
				+ "AND " + columns[4]
				+ "<= '0' "
				+  "ORDER BY sId ASC", null);

		for (Object[] order : orderConfig) {
			jobs.put(Long.parseLong((order)[1].toString()), (order)[2].toString());
		}
		return jobs;
	}
	
	/**
	 * Finds rows from other days whose column 6 is '1' and column 4 is not '0', then calls
	 * deletJob once per row with that row's column 1 value.
	 */
	public void clearPreviousDayJobs() {
		LinkedHashMap<Long, String> jobs = new LinkedHashMap<Long, String>();

		String[] columns = Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.columns();

		List<Object[]> orderConfig = commonDataSource.read("Select * from "
				+ configurationTable.table() + " where " + columns[5]
				+ "!= '"+ DateUtil.getCurrentDate() +"'"
				+ "AND " + columns[6]
				+ "= '1'"
				+ "AND " + columns[4]
				+ "!= '0' "
				+  "ORDER BY sId ASC", null);

		for (Object[] order : orderConfig) {
			deletJob(Long.parseLong((order)[1].toString()));
		}
	}
	
	/**
	 * Selects today's rows with column 4 = '1', whatever their column 6.
	 */
	public LinkedHashMap<String, String> getCompletedAndPushedJobs() {
		LinkedHashMap<String, String> jobs = new LinkedHashMap<String, String>();

		String[] columns = Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.columns();

		List<Object[]> orderConfig = commonDataSource.read("Select * from "
				+ configurationTable.table() + " where " + columns[4]
				+ " = '1'"
				+ "AND " + columns[5]
				+ "= '"+ DateUtil.getCurrentDate() +"' "
				+  "ORDER BY sId ASC", null);

		for (Object[] order : orderConfig) {
			jobs.put((order)[0].toString(), (order)[2].toString());
		}
		return jobs;
	}

	/**
	 * Selects today's rows with column 4 = '3', whatever their column 6.
	 */
	public LinkedHashMap<String, String> getTurnedAwayAndPushedJobs() {
		LinkedHashMap<String, String> jobs = new LinkedHashMap<String, String>();

		String[] columns = Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.columns();

		List<Object[]> orderConfig = commonDataSource.read("Select * from "
				+ configurationTable.table() + " where " + columns[4]
				+ " = '3'"
				+ "AND " + columns[5]
				+ "= '"+ DateUtil.getCurrentDate() +"' "
				+  "ORDER BY sId ASC", null);

		for (Object[] order : orderConfig) {
			jobs.put((order)[0].toString(), (order)[2].toString());
		}
		return jobs;
	}

	/**
	 * Same as getTurnedAwayAndPushedJobs but limited to rows whose column 6 is still '0'.
	 */
	public LinkedHashMap<String, String> getTurnedAwayJobs() {
		LinkedHashMap<String, String> jobs = new LinkedHashMap<String, String>();

		String[] columns = Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.columns();

		List<Object[]> orderConfig = commonDataSource.read("Select * from "
				+ configurationTable.table() + " where " + columns[4]
				+ " = '3'"
				+ "AND " + columns[5]
				+ "= '"+ DateUtil.getCurrentDate() +"'"
				+ "AND " + columns[6]
				+ "= '0' "
				+  "ORDER BY sId ASC", null);

		for (Object[] order : orderConfig) {
			jobs.put((order)[0].toString(), (order)[2].toString());
		}
		return jobs;
	}
	
	/**
	 * Every match has column 1 equal to jId, so the map holds at most one entry. That entry
	 * carries the column 2 text of the highest-sId match with column 6 at 0, and the map is empty
	 * when no row matches.
	 */
	public LinkedHashMap<Long, String> getPendingJob(long jId) {
		LinkedHashMap<Long, String> jobs = new LinkedHashMap<Long, String>();

		String[] columns = Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.columns();

		List<Object[]> orderConfig = commonDataSource.read("Select * from "
				+ configurationTable.table() + " where " + columns[1]
				+ " = '"+ jId +"'"
				+ "AND " + columns[6]
				+ "= '0' "
				+  "ORDER BY sId ASC", null);

		for (Object[] order : orderConfig) {
			jobs.put(Long.parseLong((order)[1].toString()), (order)[2].toString());
		}
		return jobs;
	}
	
	/**
	 * Filters on column 1 but picks by sId. For jid 5 it returns the lowest-sId row whose column 1
	 * compares greater than '5', and LIMIT 1 keeps the result to a single entry. Returns an empty
	 * map when no row qualifies.
	 */
	public LinkedHashMap<Long, String> getNextJob(long jid) {

		LinkedHashMap<Long, String> job = new LinkedHashMap<Long, String>();
		
		String[] columns = Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.columns();

		List<Object[]> orderConfig = commonDataSource.read("Select * from "
				+ configurationTable.table() + " where " + columns[1] + " > '"+ jid +"' ORDER BY sId LIMIT 1", null);

		for (Object[] order : orderConfig) {
			job.put(Long.parseLong((order)[1].toString()), (order)[2].toString());
		}
		return job;
	}
	
	/**
	 * Mirrors getNextJob: returns the highest-sId row whose column 1 compares below jid, or an
	 * empty map.
	 */
	public LinkedHashMap<Long, String> getPreviousJob(long jid) {
		LinkedHashMap<Long, String> job = new LinkedHashMap<Long, String>();
		
		String[] columns = Constants.DatabaseTables.TABLE_QUANTUM_WIDGET.columns();

		List<Object[]> orderConfig = commonDataSource.read("Select * from "
				+ configurationTable.table() + " where " + columns[1] + " < '"+ jid +"' ORDER BY sId DESC LIMIT 1", null);

		for (Object[] order : orderConfig) {
			job.put(Long.parseLong((order)[1].toString()), (order)[2].toString());
		}
		return job;
	}

	/**
	 * Removes rows whose sId equals id and returns the data source's delete result.
	 */
	public long deletJob(long id) {
		Map<String, String[]> params = new HashMap<String, String[]>();
		params.put("sId",
				new String[] { String.valueOf(id) });
		return commonDataSource.delete(params);
	}

	/**
	 * Passes the application context to the data source's deleteTable.
	 */
	public void clearTable() {
		commonDataSource.deleteTable(PVRApplication.getAppContext());
	}

	/**
	 * Null until loadTasks has run at least once.
	 */
	public Map<String, String> getTasks() {
		return allInputs;
	}

	public int getRowCount() {
		return commonDataSource.getRowCount("Select * from "
				+ configurationTable.table());
	}

	/**
	 * Passes its arguments unchanged to the data source's containsKey.
	 */
	public boolean containsKey(long id, String column, String value) {
		return commonDataSource.containsKey(id, column, value);
	}
}
