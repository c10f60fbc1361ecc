// Stand-in for SquiDB's SquidDatabase: opens the app's SQLite database through SQLiteOpenHelper, creates the
// tables of its models, runs the upgrade hook (which may recreate the database), and reads and writes model
// rows through the statement builders of com.yahoo.squidb.a.
package com.yahoo.squidb.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.yahoo.squidb.a.e_2;
import com.yahoo.squidb.a.f;
import com.yahoo.squidb.a.h;
import com.yahoo.squidb.a.k;
import com.yahoo.squidb.a.o;
import com.yahoo.squidb.a.p;
import com.yahoo.squidb.a.w;
import com.yahoo.squidb.a.x;
import com.yahoo.squidb.a.y;

public abstract class c_2 {
    private final Context context;
    private SQLiteOpenHelper helper;
    private SQLiteDatabase database;
    private boolean migrating;

    public c_2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // This opens the database at once, so creation or upgrade runs inside the constructor,
        // whereas SquiDB's SquidDatabase opens it lazily on first use.
        db();
    }

    /** File name of the database. */
    public abstract String b();

    /** Schema version. */
    protected abstract int c();

    /** Tables of the models stored. */
    protected abstract w[] d();

    protected k[] e() {
        return new k[0];
    }

    /** Upgrade hook; false fails the migration. */
    protected abstract boolean a(com.yahoo.squidb.data.a.c_2 db, int oldVersion, int newVersion);

    /** Called when an upgrade fails; k() may be called here. */
    protected void a(a_2 failure) {
        throw failure;
    }

    public String h() {
        return context.getDatabasePath(b()).getPath();
    }

    /** Deletes the database file and its tables; they are created again on next use. */
    public final synchronized void k() {
        if (migrating) {
            throw new RecreateDuringMigration();
        }
        close();
        context.deleteDatabase(b());
    }

    private void close() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
        database = null;
    }

    private synchronized SQLiteDatabase db() {
        if (database == null || !database.isOpen()) {
            helper = new Helper();
            try {
                database = helper.getWritableDatabase();
            } catch (RecreateDuringMigration recreate) {
                close();
                context.deleteDatabase(b());
                return db();
            } catch (a_2 failure) {
                close();
                a(failure);
                return db();
            }
        }
        return database;
    }

    public void l() {
        db().beginTransaction();
    }

    public void m() {
        db().setTransactionSuccessful();
    }

    public void o() {
        db().endTransaction();
    }

    private w table(Class<? extends AbstractModel> modelClass) {
        for (w table : d()) {
            if (table.modelClass() == modelClass) {
                return table;
            }
        }
        throw new IllegalArgumentException("No table for " + modelClass);
    }

    private int execute(x statement) {
        e_2 compiled = statement.compile();
        SQLiteStatement sql = db().compileStatement(compiled.a);
        try {
            for (int index = 0; index < compiled.b.length; index++) {
                Object arg = compiled.b[index];
                if (arg == null) {
                    sql.bindNull(index + 1);
                } else if (arg instanceof Boolean) {
                    sql.bindLong(index + 1, (Boolean) arg ? 1 : 0);
                } else if (arg instanceof Double || arg instanceof Float) {
                    sql.bindDouble(index + 1, ((Number) arg).doubleValue());
                } else if (arg instanceof Number) {
                    sql.bindLong(index + 1, ((Number) arg).longValue());
                } else {
                    sql.bindString(index + 1, String.valueOf(arg));
                }
            }
            return sql.executeUpdateDelete();
        } finally {
            sql.close();
        }
    }

    /** Deletes the rows the criterion matches. */
    public int a(Class<? extends TableModel> modelClass, f where) {
        return execute(h.a(table(modelClass)).a(where));
    }

    public int c(Class<? extends TableModel> modelClass) {
        return db().delete(table(modelClass).e(), null, null);
    }

    /** Inserts a model without id, or updates the row of its id; true when a row was written. */
    public boolean a(TableModel model) {
        w table = table(model.getClass());
        Long id = model.getId();
        if (id != null) {
            if (model.setValues.size() > 0 && db().update(table.e(), model.setValues, model.a().e() + " = ?", new String[] {String.valueOf(id)}) == 0) {
                return false;
            }
        } else {
            ContentValues row = new ContentValues(model.b());
            row.putAll(model.setValues);
            long newId = db().insert(table.e(), null, row);
            if (newId == -1) {
                return false;
            }
            model.b(newId);
        }
        // No data-changed notifiers are told of writes here, whereas SquiDB's SquidDatabase
        // notifies the ones registered with it after inserts, updates and deletes.
        model.markSaved();
        return true;
    }

    /** Sets the template's set values on every row the criterion matches. */
    public int a(f where, TableModel template) {
        w table = table(template.getClass());
        y update = y.a(table).a(where);
        for (o property : table.properties()) {
            if (template.setValues.containsKey(property.e())) {
                update.a(property, template.setValues.get(property.e()));
            }
        }
        return execute(update);
    }

    public int a(y update) {
        return execute(update);
    }

    public <T extends AbstractModel> b_2<T> a(Class<T> modelClass, p query) {
        e_2 compiled = query.compile();
        String[] args = new String[compiled.b.length];
        for (int index = 0; index < args.length; index++) {
            Object arg = compiled.b[index];
            // Every argument goes in as text here, booleans as 1 or 0, whereas SquiDB binds each
            // query argument by its own type.
            args[index] = arg instanceof Boolean ? ((Boolean) arg ? "1" : "0") : String.valueOf(arg);
        }
        return new b_2<T>(db().rawQuery(compiled.a, args));
    }

    /** The first row the criterion matches, read into a new model; null when none does. */
    public <T extends AbstractModel> T a(Class<T> modelClass, f where, o... properties) {
        w table = table(modelClass);
        b_2<T> cursor = a(modelClass, p.a(properties).a(table).a(where).a(1));
        try {
            if (!cursor.moveToFirst()) {
                return null;
            }
            T model = modelClass.newInstance();
            model.a(cursor, properties);
            return model;
        } catch (InstantiationException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        } finally {
            cursor.close();
        }
    }

    /** Thrown when the upgrade hook fails or returns false. */
    public static class a_2 extends RuntimeException {
        public a_2(String message, Throwable cause) {
            super(message, cause);
        }
    }

    private static class RecreateDuringMigration extends RuntimeException {
    }

    private class Helper extends SQLiteOpenHelper {
        Helper() {
            super(context, b(), null, c());
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Only tables and indexes are created here, whereas SquiDB's SquidDatabase also
            // creates views and virtual tables and then calls onTablesCreated.
            for (w table : d()) {
                db.execSQL(table.createTableSql());
            }
            for (k index : e()) {
                StringBuilder sql = new StringBuilder(index.c() ? "CREATE UNIQUE INDEX IF NOT EXISTS " : "CREATE INDEX IF NOT EXISTS ");
                sql.append(index.a()).append(" ON ").append(index.b().e()).append(" (");
                for (int column = 0; column < index.d().length; column++) {
                    sql.append(column > 0 ? ", " : "").append(index.d()[column].e());
                }
                db.execSQL(sql.append(")").toString());
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            boolean upgraded;
            migrating = true;
            try {
                upgraded = a(new com.yahoo.squidb.data.a.c_2(db), oldVersion, newVersion);
            } catch (RecreateDuringMigration recreate) {
                throw recreate;
            } catch (RuntimeException e) {
                throw new a_2("Upgrade from " + oldVersion + " to " + newVersion + " failed", e);
            } finally {
                migrating = false;
            }
            if (!upgraded) {
                throw new a_2("Upgrade from " + oldVersion + " to " + newVersion + " returned false", null);
            }
        }
    }
}
