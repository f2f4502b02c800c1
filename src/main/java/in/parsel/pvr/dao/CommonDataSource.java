/*
 * Wraps one SQLite table, chosen by a Constants.DatabaseTables value, with generic read, insert,
 * update, delete and count calls over a DatabaseConnectionUtility helper. Each call gets a
 * database from the helper, runs one statement, and read, insert, update, delete and deleteTable
 * close that database before returning. read turns every cursor row into an Object[] of boxed cell
 * values through getValueAtIndex. update and delete turn a column-to-values map into an inline
 * WHERE clause through constructWhereClause.
 */
package in.parsel.pvr.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import in.parsel.pvr.constants.Constants;
import in.parsel.pvr.utils.DatabaseConnectionUtility;
import in.parsel.pvr.vault.AppException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CommonDataSource {

    /**
     * Supplies the table name for insert, update, delete and deleteTable, and the column list for
     * insert; containsKey takes its own table name instead.
     */
    private final Constants.DatabaseTables TABLE;

    private DatabaseConnectionUtility dbHelper;

    public CommonDataSource(Context context, Constants.DatabaseTables table) {
        dbHelper = new DatabaseConnectionUtility(context);
        TABLE = table;
    }

    /**
     * Runs raw SQL with ? placeholders bound from args and returns one Object[] per row in cursor
     * order. Each cell's Java type is chosen per cell, so one column can yield different types
     * across rows.
     */
    public List<Object[]> read(String sql, String[] args){
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(sql, args);
        int columnCount;

        // On an empty result isAfterLast is already true here, so the loop is skipped and an empty
        // list comes back.
        cursor.moveToFirst();
        List<Object[]> rows = new ArrayList<>();
        while (!cursor.isAfterLast()){
            columnCount = cursor.getColumnCount();
            Object[] row = new Object[columnCount];
            for(int i = 0; i < columnCount; i++){
                row[i] = getValueAtIndex(cursor, i);
            }
            rows.add(row);
            cursor.moveToNext();
        }
        // make sure to close the cursor
        cursor.close();
        database.close();
        return rows;
    }

    /**
     * The cast to SQLiteCursor needs a cursor from SQLiteDatabase.rawQuery, as read passes. A NULL
     * cell matches none of the four type checks, so it comes back as null.
     */
    private Object getValueAtIndex(Cursor cursor, int index){
        Object value = null;
        // Gets the CursorWindow object from the cursor.
        final SQLiteCursor sqLiteCursor = (SQLiteCursor) cursor;
        final CursorWindow window = sqLiteCursor.getWindow();
        int pos = cursor.getPosition();

        // Integer cells arrive as Integer objects when they fit in an int, and as Long otherwise.
        if (window.isLong(pos, index)) {
            long longValue = cursor.getLong(index);
            // The value survives the int round trip only if it fits: 42 becomes Integer 42, but
            // 3000000000 casts to -1294967296, fails the test and stays a Long.
            if (longValue == (int) longValue) {
                value = Integer.valueOf((int) longValue);
            } else {
                value = Long.valueOf(longValue);
            }
        } else if (window.isFloat(pos, index)) {
            // REAL cells come back as Double.
            value = cursor.getDouble(index);
        } else if (window.isString(pos, index)) {
            value = cursor.getString(index);
        } else if (window.isBlob(pos, index)) {
            value = cursor.getBlob(index);
        }
        return value;
    }

    /**
     * Throws AppException for a null or empty map. Only the columns listed by TABLE.columns() are
     * copied: extra keys are ignored and listed columns missing from the map are put as null.
     * Returns the new row id, or -1 if SQLite rejects the row.
     */
    public long insert(Map<String, String> values) throws AppException {
        if(values == null || values.size() == 0){
            throw  new AppException(new in.parsel.pvr.vault.Error("PAC.0.0.4", "Inserting Empty Values in ")+TABLE.table());
        }
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues insertValues = new ContentValues();
        for (String column : TABLE.columns()) {
            insertValues.put(column, values.get(column));
        }
        long insertId = database.insert(TABLE.table(), null, insertValues);
        database.close();
        return insertId;
    }

    // Return number of updated rows
    public long update(Map<String, String> values, Map<String, String[]> condition) throws AppException {
        if(values == null || values.size() == 0){
            throw  new AppException(new in.parsel.pvr.vault.Error("PAC.0.0.4", "Inserting Empty Values in ")+TABLE.table());
        }
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        ContentValues insertValues = new ContentValues();
        for (String column : values.keySet()) {
            insertValues.put(column, values.get(column));
        }

        // whereArgs is null because constructWhereClause inlines the values as quoted literals.
        long updatedRowCount = database.update(TABLE.table(), insertValues, constructWhereClause(condition), null);
        database.close();
        return updatedRowCount;
    }

    // Return number of deleted rows
    public int delete(Map<String, String[]> condition) {
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        int deletedRowCount = database.delete(TABLE.table(), constructWhereClause(condition), null);
        database.close();
        return deletedRowCount;
    }

    /**
     * Removes all rows but keeps the table. A SQLiteException is printed and swallowed, so the
     * caller can't tell whether the delete ran.
     */
    public void deleteTable(Context context) {
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        try {
            database.execSQL("DELETE FROM " + TABLE.table());
        } catch (SQLiteException e) {
            e.printStackTrace();
        }
        database.close();
    }
    /**
     * Joins entries with " and ": {status: [a, b], id: [7]} becomes "status in ( 'a', 'b' ) and id
     * = '7'", in the map's iteration order. Every value is quoted as text. Each array needs at
     * least one element, since a one-element or empty array takes the equality branch and reads
     * values[0].
     */
    private String constructWhereClause(Map<String, String[]> condition){
        String whereClause = null;
        if(condition != null && !condition.isEmpty()){
            StringBuffer whereClauseBuffer = new StringBuffer();
            for(Map.Entry<String, String[]> eachCondition : condition.entrySet()){
                String key = eachCondition.getKey();
                String[] values = eachCondition.getValue();
                if(whereClauseBuffer.length() > 0){
                    whereClauseBuffer.append(" and ");
                }
                // single quotes inside values are doubled so they stay literals
                if(values.length > 1){
                    whereClauseBuffer.append(key+" in ( ");
                    for(int i = 0; i < values.length; i++){
                        if(i > 0){
                            whereClauseBuffer.append(", ");
                        }
                        whereClauseBuffer.append("'");
                        // A value such as O'Neil becomes 'O''Neil', and a null element becomes the
                        // text 'null'.
                        whereClauseBuffer.append(String.valueOf(values[i]).replace("'", "''"));
                        whereClauseBuffer.append("'");
                    }
                    whereClauseBuffer.append(" )");
                } else {
                    whereClauseBuffer.append(key+" = ");
                    whereClauseBuffer.append("'");
                    whereClauseBuffer.append(String.valueOf(values[0]).replace("'", "''"));
                    whereClauseBuffer.append("'");
                }

            }
            whereClause = whereClauseBuffer.toString();
        }
        return whereClause;
    }

    /**
     * Returns the number of rows the query yields; the query has no bound arguments.
     */
    public int getRowCount(String query){
        int count = 0;
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        Cursor cursor = database.rawQuery(query, null);
        count = cursor.getCount();
        cursor.close();
        return count;
    }

    /**
     * The numeric key is inlined, so keyname "id" and key 5 count rows matching "id = 5".
     */
    public boolean containsKey(long key, String table, String keyname){
        SQLiteDatabase database = dbHelper.getReadableDatabase();
        long numRows = DatabaseUtils.queryNumEntries(database, table, keyname + " = " + key);
        return (numRows > 0);
    }

    /**
     * The key is bound as an argument, so quotes in it need no escaping.
     */
    public boolean containsKey(String key, String table, String keyname){

        SQLiteDatabase database = dbHelper.getReadableDatabase();
        long numRows = DatabaseUtils.queryNumEntries(database, table, keyname + " = ?", new String[]{key});
        return (numRows > 0);
    }
    /**
     * Drops every table listed in sqlite_master, not just TABLE. The names are read and the cursor
     * closed before any DROP runs.
     */
    public void deleteall()
    {
        Cursor c = dbHelper.getWritableDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);

        List<String> tables = new ArrayList<>();
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();

        for (String table : tables) {
            String dropQuery = "DROP TABLE IF EXISTS " + table;
            dbHelper.getWritableDatabase().execSQL(dropQuery);
        }
    }


}
