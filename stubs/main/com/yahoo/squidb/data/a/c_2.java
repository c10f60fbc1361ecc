// Stand-in for SquiDB's SQLiteDatabaseWrapper: the type of the open database handed to the upgrade hook.
package com.yahoo.squidb.data.a;

import android.database.sqlite.SQLiteDatabase;

public class c_2 {
    /**
     * The database is not kept here, whereas SquiDB's wrapper passes its calls on to the database
     * it wraps.
     */
    public c_2(SQLiteDatabase database) {
    }
}
