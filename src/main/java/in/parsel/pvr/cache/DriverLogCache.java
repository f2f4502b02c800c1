/*
 * Keeps one shared accessor over the driver log table. addOnlineLog serializes an OnlineLog into a
 * new row along with a timestamp and state. loadOnlineLogs rebuilds an in-memory list from column
 * 1 of every row for getOnlineLogs, and deleteLog passes no condition to the data source's delete.
 */
package in.parsel.pvr.cache;

import in.parsel.pvr.constants.Constants;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.dao.CommonDataSource;
import in.parsel.pvr.model.OnlineLog;
import in.parsel.pvr.utils.DateUtil;
import in.parsel.pvr.utils.ModelUtil;
import in.parsel.pvr.vault.AppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DriverLogCache {

	private static DriverLogCache driverLogCache;
	private CommonDataSource commonDataSource;
	private Constants.DatabaseTables configurationTable = Constants.DatabaseTables.TABLE_DRIVER_LOG;
	/**
	 * Null until loadOnlineLogs runs. Each load builds a new list.
	 */
	private List<OnlineLog> onlineLogs;
	
	private DriverLogCache() {
		commonDataSource = new CommonDataSource(PVRApplication.getAppContext(),
				configurationTable) {
		};
	}
	
	public static DriverLogCache getInstance() {
		if (driverLogCache == null) {
			driverLogCache = new DriverLogCache();
		}
		return driverLogCache;
	}

	public void loadOnlineLogs() {
		
		List<Object[]> list = commonDataSource.read("Select * from "
				+ configurationTable.table(), null);
		
		onlineLogs = new ArrayList<OnlineLog>();
		
		for (Object[] object : list) {

			// Each OnlineLog is built directly from the column 1 string.
			OnlineLog log = new OnlineLog((object)[1].toString());
			onlineLogs.add(log);
		}
	}
	
	/**
	 * Column 1 gets ModelUtil's serialized text of log, column 2 gets the current date and time
	 * from DateUtil, and column 3 gets the state. Returns the insert result.
	 */
	public long addOnlineLog(OnlineLog log, long id, int state) throws AppException {

		long oid = 0;
		String[] columns = Constants.DatabaseTables.TABLE_DRIVER_LOG.columns();
		Map<String, String> values = new HashMap<String, String>();
		values.put(columns[0], String.valueOf(id));
		values.put(columns[1], ModelUtil.serialize(log));
		values.put(columns[2], DateUtil.getCurrentDateWithTime());
		values.put(columns[3], String.valueOf(state));
		oid = commonDataSource.insert(values);
		
		return oid;

	}
	
	// a null condition removes every row
	public long deleteLog() {
		return commonDataSource.delete(null);
	}

	public List<OnlineLog> getOnlineLogs() {
		return onlineLogs;
	}

	public int getRowCount() {
		return commonDataSource.getRowCount("Select * from "
				+ configurationTable.table());
	}
}
