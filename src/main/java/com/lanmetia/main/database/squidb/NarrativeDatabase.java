/*
 * Single shared database object for the app, built lazily from the application instance. It
 * declares the "narrative.db" name, version 2 and five model tables, and declares no k entries.
 * Whenever the version-change hook runs, or a migration fails, it calls k() with no per-version
 * steps. It can also report the size of its file on disk.
 */
package com.lanmetia.main.database.squidb;

import android.content.Context;

import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.database.squidb.models.GcmDataMessageModel;
import com.lanmetia.main.database.squidb.models.MomentModel;
import com.lanmetia.main.database.squidb.models.PhotoModel;
import com.lanmetia.main.database.squidb.models.TimelineEntryModel;
import com.lanmetia.main.database.squidb.models.VideoModel;
import com.yahoo.squidb.a.k;
import com.yahoo.squidb.a.w;
import com.yahoo.squidb.data.c_2;

import java.io.File;

/**
 * Narrative database.
 */
public class NarrativeDatabase extends c_2 {

    private static NarrativeDatabase instance;

    /**
     * synchronized so that concurrent first calls build only one instance.
     */
    public static synchronized NarrativeDatabase getInstance() {
        if (instance == null) instance = new NarrativeDatabase(NarrativeApplication.getInstance());
        return instance;
    }

    private NarrativeDatabase(Context context) {
        super(context);
    }

    @Override
    public String b() {
        return "narrative.db";
    }

    @Override
    protected int c() {
        return 2;
    }

    @Override
    protected w[] d() {
        return new w[] {
                TimelineEntryModel.TABLE,
                MomentModel.TABLE,
                VideoModel.TABLE,
                PhotoModel.TABLE,
                GcmDataMessageModel.TABLE
        };
    }

    @Override
    protected k[] e() {
        return new k[0];
    }

    @Override
    protected boolean a(com.yahoo.squidb.data.a.c_2 db, int oldVersion, int newVersion) {
        // Ignores oldVersion and newVersion: every version pair takes the same path and reports
        // true.
        k();
        return true;
    }

    @Override
    protected void a(c_2.a_2 db) {
        // Logs the failure through Timber at error level before calling k().
        timber.log.Timber.e(db, "Recreating database due to migration failure");
        k();
    }

    /**
     * Gets the total on disk size of the database.
     *
     * @return Database size in bytes
     */
    public long getDatabaseSize() {
        // File.length returns 0 when no file exists at the path that h() returns.
        File databaseFile = new File(h());
        return databaseFile.length();
    }
}
