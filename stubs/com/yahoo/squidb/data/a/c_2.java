// Stand-in for SquiDB's SQLiteDatabaseWrapper: the open database handed to the upgrade hook.
package com.yahoo.squidb.data.a;

import android.database.sqlite.SQLiteDatabase;

public class c_2 {
    private final SQLiteDatabase database;

    public c_2(SQLiteDatabase database) {
        this.database = database;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }
}
