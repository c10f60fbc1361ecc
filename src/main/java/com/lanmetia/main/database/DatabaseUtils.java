package com.lanmetia.main.database;

import com.lanmetia.main.database.squidb.NarrativeDatabase;
import com.lanmetia.main.database.squidb.models.TimelineEntryModel;
import com.yahoo.squidb.a.y;

/**
 * Utilities for working with the Narrative database.
 */
public class DatabaseUtils {

    /**
     * Marks all unseen timeline entries as seen.
     */
    public static void markAllSeen() {
        // Uses the shared singleton. The one chained call names the timeline table, false for
        // UNSEEN and a term built from UNSEEN with true.
        final NarrativeDatabase db = NarrativeDatabase.getInstance();
        db.a(y.a(TimelineEntryModel.TABLE)
                .a(TimelineEntryModel.UNSEEN, false)
                .a(TimelineEntryModel.UNSEEN.a(true)));
    }

}
