package in.parsel.pvr.constants;

import android.os.Build;

/**
 * Device details sent with the login headers, and the cache tables with their columns.
 */
public class Constants {

    public static class Device {
        public static final String DEVICE = Build.BRAND;
        public static final String MODEL = Build.MODEL;
        public static final String DEVICE_INFO = Build.VERSION.RELEASE;
    }

    /**
     * The cache classes read rows by column position, so each table keeps its columns in this
     * order. The carrier list's "order" column is a keyword in SQL, so its name is quoted.
     */
    public enum DatabaseTables {
        TABLE_AMAZON_WIDGET("amazon_widget", new String[]{"id", "sId", "data", "state"},
                new String[]{"INTEGER PRIMARY KEY AUTOINCREMENT", "INTEGER", "TEXT", "INTEGER"}),
        TABLE_AMAZON_V2_WIDGET("amazon_v2_widget", new String[]{"uId", "sId", "data", "status", "date", "pushed"},
                new String[]{"TEXT", "INTEGER", "TEXT", "INTEGER", "TEXT", "INTEGER"}),
        TABLE_QUANTUM_WIDGET("quantum_widget", new String[]{"uId", "sId", "data", "state", "status", "date", "pushed"},
                new String[]{"TEXT", "INTEGER", "TEXT", "INTEGER", "INTEGER", "TEXT", "INTEGER"}),
        TABLE_TOUCH_WIDGET("touch_widget", new String[]{"uId", "sId", "requested", "type", "status", "updated"},
                new String[]{"TEXT", "INTEGER", "INTEGER", "TEXT", "INTEGER", "INTEGER"}),
        TABLE_DRIVER_LOG("driver_log", new String[]{"id", "log", "time", "state"},
                new String[]{"INTEGER", "TEXT", "TEXT", "INTEGER"}),
        TABLE_CARRIER_LIST("carrier_list", new String[]{"id", "carrier", "`order`"},
                new String[]{"INTEGER", "TEXT", "INTEGER"});

        private final String table;
        private final String[] columns;
        private final String[] types;

        DatabaseTables(String table, String[] columns, String[] types) {
            this.table = table;
            this.columns = columns;
            this.types = types;
        }

        public String table() {
            return table;
        }

        public String[] columns() {
            return columns.clone();
        }

        /**
         * The statement that creates this table.
         */
        public String query() {
            StringBuilder query = new StringBuilder("CREATE TABLE " + table + " (");
            for (int i = 0; i < columns.length; i++) {
                query.append(i > 0 ? ", " : "").append(columns[i]).append(" ").append(types[i]);
            }
            return query.append(")").toString();
        }
    }
}
