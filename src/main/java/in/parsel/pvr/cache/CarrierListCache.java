/*
 * Keeps one shared accessor over the carrier list table, where each row holds an id in column 0,
 * carrier text in column 1 and an order value in column 2. addTask inserts rows. loadTasks
 * snapshots column 1 into a list of User objects for getTasks, while getAllCarriers reads the
 * table afresh in order-column sequence. clearTable hands the table to the data source's
 * deleteTable.
 */
package in.parsel.pvr.cache;

import in.parsel.pvr.constants.Constants;
import in.parsel.pvr.core.PVRApplication;
import in.parsel.pvr.dao.CommonDataSource;
import in.parsel.pvr.model.User;
import in.parsel.pvr.model.UserPassword;
import in.parsel.pvr.vault.AppException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CarrierListCache {

	private static CarrierListCache carrierListCache;
	private CommonDataSource commonDataSource;
	private Constants.DatabaseTables configurationTable = Constants.DatabaseTables.TABLE_CARRIER_LIST;
	/**
	 * Null until loadTasks runs. Each load builds a new list.
	 */
	private List<User> allJobs;

	private CarrierListCache() {
		commonDataSource = new CommonDataSource(
				PVRApplication.getAppContext(), configurationTable) {
		};
	}

	public static CarrierListCache getInstance() {
		if (carrierListCache == null) {
			carrierListCache = new CarrierListCache();
		}
		return carrierListCache;
	}

	public void loadTasks() {

		List<Object[]> list = commonDataSource.read("Select * from "
				+ configurationTable.table(), null);
		allJobs = new ArrayList<User>();

		for (Object[] object : list) {

			User allCarriers = new User(
					(object)[1].toString());

			allJobs.add(allCarriers);
		}

	}

	/**
	 * Stores id, carrier text and order in columns 0, 1 and 2. The order value later decides the
	 * sequence getAllCarriers returns.
	 */
	public long addTask(String allCarriers, long id, int order) throws AppException {

		long oid = 0;
		String[] columns = Constants.DatabaseTables.TABLE_CARRIER_LIST.columns();
		Map<String, String> values = new HashMap<String, String>();
		values.put(columns[0], String.valueOf(id));
		values.put(columns[1], allCarriers);
		values.put(columns[2], String.valueOf(order));
		oid = commonDataSource.insert(values);

		return oid;
	}

	public List<User> getTasks() {
		return allJobs;
	}

	public int getRowCount() {
		return commonDataSource.getRowCount("Select * from "
				+ configurationTable.table());
	}
	
	public List<UserPassword> getAllCarriers() {

		List<UserPassword> jobs = new ArrayList<UserPassword>();

		// The backticks quote the column name order, which is also an SQL keyword.
		List<Object[]> orderConfig = commonDataSource.read("Select * from "
				+ configurationTable.table() + " ORDER BY `order` ASC", null);
		
		for (Object[] order : orderConfig) {

			// Each UserPassword is built only from the column 1 text.
			UserPassword userPassword = new UserPassword(
					(order)[1].toString());

			jobs.add(userPassword);
		}
		return jobs;
	}
	
	public void clearTable() {
		commonDataSource.deleteTable(PVRApplication.getAppContext());
	}
}
