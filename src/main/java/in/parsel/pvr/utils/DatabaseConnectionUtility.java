package in.parsel.pvr.utils;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import in.parsel.pvr.constants.Constants;

public class DatabaseConnectionUtility extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 12;

    // Database Name
    private static final String DATABASE_NAME = "parsel";

    // Table Name
    private static final String TABLE_SHIPPER_JOB = "shipper_job";

    // Column Name
    private static final String KEY_ID = "sId";
    private static final String KEY_JOB = "shipperjob";
    private Context context;

    public DatabaseConnectionUtility(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Create DataBase Table
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Creates one table per Constants.DatabaseTables constant, in declaration order. This runs
        // only when no database file exists yet, so a new table reaches existing installs only
        // after DATABASE_VERSION is raised.
        Constants.DatabaseTables tables[]=Constants.DatabaseTables.values();
        for(Constants.DatabaseTables table:tables)
        {
            db.execSQL(table.query());
        }
    }
    // Upgrading ....
    @Override
    public void onUpgrade(SQLiteDatabase db, int old_version, int new_version) {
        Log.w(DatabaseConnectionUtility.class.getName(),
                "Upgrading database from version " + old_version + " to "
                        + new_version);
        // Every version change deletes the whole database file, dropping all stored data; no
        // tables are migrated.
        boolean result = context.deleteDatabase(DATABASE_NAME);
        if (result == true) {
            Log.i(DatabaseConnectionUtility.class.getName(), "Database Deleted....");
        } else {
            Log.i(DatabaseConnectionUtility.class.getName(), "Database Not Deleted..");
        }

    }

}
