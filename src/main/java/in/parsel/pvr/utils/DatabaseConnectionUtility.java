package in.parsel.pvr.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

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
        // when no database file exists yet, and from onUpgrade after every table is dropped, so a
        // new table reaches existing installs only after DATABASE_VERSION is raised.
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
        // Every version change drops and recreates all tables, dropping all stored data; no
        // tables are migrated.
        boolean result = dropAllTables(db);
        if (result == true) {
            Log.i(DatabaseConnectionUtility.class.getName(), "Database Deleted....");
        } else {
            Log.i(DatabaseConnectionUtility.class.getName(), "Database Not Deleted..");
        }
        onCreate(db);
    }

    private boolean dropAllTables(SQLiteDatabase db) {
        List<String> names = new ArrayList<String>();
        Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name NOT LIKE 'sqlite_%' AND name <> 'android_metadata'", null);
        try {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            cursor.close();
        }
        for (String name : names) {
            db.execSQL("DROP TABLE IF EXISTS " + name);
        }
        return !names.isEmpty();
    }

}
