// Stands in for LitePal's org.litepal.LitePal: holds the app's SQLite database and starts queries.
package org.litepal;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashSet;
import java.util.Set;

public class LitePal {

    private static Context context;

    private static SQLiteDatabase database;

    /** Tables already created in the open database. */
    public static final Set<String> TABLES = new HashSet<String>();

    public static void initialize(Context ctx) {
        context = ctx;
        database = null;
        TABLES.clear();
    }

    public static synchronized SQLiteDatabase getDatabase() {
        if (database == null) {
            database = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null);
            TABLES.clear();
        }
        return database;
    }

    /** conditions[0] is the where clause with ? placeholders, the rest are its values. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery(conditions);
    }
}
