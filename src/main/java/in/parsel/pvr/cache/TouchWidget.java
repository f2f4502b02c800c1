/*
 * Keeps a table of touch-widget job rows and reads and writes it through one CommonDataSource
 * bound to TABLE_TOUCH_WIDGET. Rows are added with a status column, then read back filtered by
 * status value ('0', '1', '3', '4') or by job id, updated by sId, and deleted by uId. loadTasks
 * caches one uId-to-column-2 map that getTasks later returns. The one shared instance is created
 * lazily and needs PVRApplication.onCreate to have stored the application context first.
 */
package in.parsel.pvr.cache;

import in.parsel.pvr.constants.Constants;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.dao.CommonDataSource;
import in.parsel.pvr.vault.AppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TouchWidget {
	
	/**
	 * Set on the first getInstance call and reused afterwards.
	 */
	private static TouchWidget touchWidget;
	
	private CommonDataSource commonDataSource;
	
	private Constants.DatabaseTables configurationTable = Constants.DatabaseTables.TABLE_TOUCH_WIDGET;
	
	private Map<String, String> allInputs;
	
	private TouchWidget() {
		// The empty anonymous subclass binds the data source to this table; getAppContext is null
		// if called before the application has started.
		this.commonDataSource = new CommonDataSource(PVRApplication.getAppContext(), configurationTable) {
		};
	}

	public static TouchWidget getInstance() {
		if (touchWidget == null) {
			touchWidget = new TouchWidget();
		}
		return touchWidget;
	}

	/**
	 * Each call replaces the cache: rows are read in sId order into a HashMap, so the order is
	 * lost, and a repeated uId keeps the value from its highest sId.
	 */
	public void loadTasks() {
		String query = "Select * from " + configurationTable.table()
				+ " ORDER BY sId ASC";
		List<Object[]> result = commonDataSource.read(query, null);
		allInputs = new HashMap<String, String>();
		for (Object[] row : result) {
			allInputs.put(row[0].toString(), row[2].toString());
		}
	}

	/**
	 * The column indexes must match the positions the readers use: 0 uId, 1 job id, 3 type, 4
	 * status, 5 the count that getPendingJob reads.
	 */
	public long addTask(String uId, long jobId, String type, int status, int requested) throws AppException {
		String columns[] = Constants.DatabaseTables.TABLE_TOUCH_WIDGET.columns();
		Map<String, String> content = new HashMap<String, String>();
		content.put(columns[0], uId);
		content.put(columns[1], String.valueOf(jobId));
		content.put(columns[2], String.valueOf(requested));
		content.put(columns[3], type);
		content.put(columns[4], String.valueOf(status));
		content.put(columns[5], String.valueOf(requested));
		return commonDataSource.insert(content);
	}

	/**
	 * Sums column 2 over every row, so rows holding 3 and 5 give 8 and an empty table gives 0; the
	 * cast needs the read to return column 2 as an Integer.
	 */
	public int getPacketCount() {
		String query = "Select * from " + configurationTable.table();
		int packetCount = 0;
		List<Object[]> result = commonDataSource.read(query, null);
		for (Object[] row : result) {
			packetCount += (int)row[2];
		}
		return packetCount;
	}

	/**
	 * Matches on sId, not on the job id column, and changes only the type and column 5.
	 */
	public long updateJob(long jobId, String type, int updated) throws AppException {
		String columns[] = Constants.DatabaseTables.TABLE_TOUCH_WIDGET.columns();
		Map<String, String> content = new HashMap<String, String>();
		content.put(columns[3], type);
		content.put(columns[5], String.valueOf(updated));
		Map<String, String[]> whereClause = new HashMap<String, String[]>();
		String selection = "sId";
		String[] args = {String.valueOf(jobId)};
		whereClause.put(selection, args);
		return commonDataSource.update(content, whereClause);
	}

	/**
	 * Collects job ids of status '0' rows in ascending sId order; a job stored in several rows
	 * appears once per row.
	 */
	public List<Long> getPendingJobIds() {
		List<Long> jobIds = new ArrayList<Long>();
		String columns[] = Constants.DatabaseTables.TABLE_TOUCH_WIDGET.columns();
		String query = "Select * from " + configurationTable.table()+" where "+columns[4]+" = '0'"
				+ " ORDER BY sId ASC";
		List<Object[]> result = commonDataSource.read(query, null);
		for (Object[] row : result) {
			long jobId = Long.parseLong(row[1].toString());
			jobIds.add(jobId);
		}
		return jobIds;
	}

	/**
	 * Selects rows with status '1', the status every caller of addTask stores. The LinkedHashMap
	 * keeps the type-sorted order; a repeated uId keeps its last value but its first position.
	 */
	public LinkedHashMap<String, String> getCompletedJobs() {
		LinkedHashMap<String, String> allJobs = new LinkedHashMap<String, String>();
		String columns[] = Constants.DatabaseTables.TABLE_TOUCH_WIDGET.columns();

		String query = "Select * from " + configurationTable.table() + " where " + columns[4] + " = ?"
				+ " ORDER BY type ASC";

		// The status value is bound as a query argument rather than written into the SQL.
		List<Object[]> result = commonDataSource.read(query, new String[]{"1"});
		for (Object[] row : result) {
			String uId = row[0].toString();
			String type = row[3].toString();
			allJobs.put(uId, type);
		}
		return allJobs;		
	}

	/**
	 * Maps uId to type for status '3' rows; the HashMap drops the sId order, and a repeated uId
	 * keeps its last row.
	 */
	public Map<String, String> getTurnedAwayJobs() {
		Map<String, String> incompleteJobs = new HashMap<String, String>();

		String columns[] = Constants.DatabaseTables.TABLE_TOUCH_WIDGET.columns();

		String query = "Select * from " + configurationTable.table() +" where "+columns[4]+" = '3'"
				+ " ORDER BY sId ASC";
		List<Object[]> result = commonDataSource.read(query, null);
		for (Object[] row : result) {
			String uId = row[0].toString();
			String type = row[3].toString();
			incompleteJobs.put(uId, type);
		}
		
		return incompleteJobs;
	}

	/**
	 * Same as getTurnedAwayJobs but for status '4' rows.
	 */
	public Map<String, String> getOngoingJobs() {
		Map<String, String> incompleteJobs = new HashMap<String, String>();

		String columns[] = Constants.DatabaseTables.TABLE_TOUCH_WIDGET.columns();

		String query = "Select * from " + configurationTable.table() +" where "+columns[4]+" = '4'"
				+ " ORDER BY sId ASC";
		List<Object[]> result = commonDataSource.read(query, null);
		for (Object[] row : result) {
			String uId = row[0].toString();
			String type = row[3].toString();
			incompleteJobs.put(uId, type);
		}
		
		return incompleteJobs;		
	}

	/**
	 * Every row is keyed by the same parsed job id, so the map holds at most one entry, taken from
	 * the highest sId: rows for job 7 with counts 2 then 5 give {7=5}. No match gives an empty
	 * map.
	 */
	public Map<Long, Integer> getPendingJob(long jobId) {
		Map<Long, Integer> incompleteJob = new HashMap<Long, Integer>();

		String columns[] = Constants.DatabaseTables.TABLE_TOUCH_WIDGET.columns();

		String query = "Select * from " + configurationTable.table() + " where " + columns[1] + " = '"
				+ jobId + "'"
				+ " ORDER BY sId ASC";
		
		List<Object[]> result = commonDataSource.read(query, null);
		for (Object[] row : result) {
			long uId = Long.parseLong(row[1].toString());
			int updated = Integer.parseInt(row[5].toString());
			incompleteJob.put(uId, updated);
		}
		
		return incompleteJob;
	}
		
	public long deleteJob(String uId) {
		Map<String, String[]> whereClause = new HashMap<String, String[]>();
		String selection = "uId";
		String[] args = {uId};
		whereClause.put(selection, args);
		return commonDataSource.delete(whereClause);
	}

	public void clearTable() {
		commonDataSource.deleteTable(PVRApplication.getAppContext());
	}

	/**
	 * Returns null until loadTasks has run.
	 */
	public Map<String, String> getTasks() {
		return this.allInputs;
	}

	public int getRowCount() {
		String query = "Select * from " + configurationTable.table();
		return commonDataSource.getRowCount(query);
	}
	
}
