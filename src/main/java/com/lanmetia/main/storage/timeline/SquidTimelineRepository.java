/*
 * Keeps timeline entries in NarrativeDatabase as squidb models: one TimelineEntryModel row per
 * entry, MomentModel and VideoModel rows sharing its uuid, and PhotoModel rows keyed by the moment
 * uuid. Every entry read starts from the static timelineQuery, and each cursor row becomes a
 * TimelineEntry through TimelineEntryMapper. save, saveAll and update map an entry into three
 * models and make their database calls between database.l() and database.m(), with database.o() in
 * a finally block; photoSaveCallback then handles a moment's photos. RepositoryProvider wraps one
 * instance in EventPublishingTimelineRepository.
 */
package com.lanmetia.main.storage.timeline;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.database.squidb.NarrativeDatabase;
import com.lanmetia.main.database.squidb.mappers.BaseMapper;
import com.lanmetia.main.database.squidb.mappers.MomentMapper;
import com.lanmetia.main.database.squidb.mappers.PhotoMapper;
import com.lanmetia.main.database.squidb.mappers.TimelineEntryMapper;
import com.lanmetia.main.database.squidb.mappers.VideoMapper;
import com.lanmetia.main.database.squidb.models.MomentModel;
import com.lanmetia.main.database.squidb.models.PhotoModel;
import com.lanmetia.main.database.squidb.models.TimelineEntryModel;
import com.lanmetia.main.database.squidb.models.VideoModel;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.sharing.EventVisitorAdapter;
import com.lanmetia.main.sharing.ItemVisitor;
import com.lanmetia.main.storage.queries.LatestUpdatedQuery;
import com.lanmetia.main.storage.queries.MomentSummaryQuery;
import com.lanmetia.main.storage.queries.PhotosForMomentQuery;
import com.lanmetia.main.storage.queries.TimelineDirectionQuery;
import com.lanmetia.main.storage.queries.UuidQuery;
import com.lanmetia.main.storage.queries.WithinIntervalQuery;
import com.yahoo.squidb.a.i;
import com.yahoo.squidb.a.n;
import com.yahoo.squidb.a.p;

import java.util.ArrayList;
import java.util.List;

public class SquidTimelineRepository implements TimelineRepository {
    /**
     * Built once in the static block and shared by every entry read; methods extend it by calling
     * a(...) and using the returned query.
     */
    private static final p timelineQuery;
    private static final p photosQuery;
    private final NarrativeDatabase database;
    private final TimelineEntryMapper timelineEntryMapper;
    private final PhotoMapper photoMapper;
    // Replaces the stored photos of a saved moment with the moment's current photos.
    private final ItemVisitor photoSaveCallback = new EventVisitorAdapter() {
        // Runs from within saveEntry's or updateEntry's own l()/m()/o() bracket, so the brackets
        // nest. The call matching PhotoModel rows by the moment's uuid must come before the loop
        // for the replacement to hold only the current photos. One PhotoModel is refilled by
        // applyToModel for each photo, and an empty photo list leaves only that first call.
        @Override
        public void visitMoment(@NonNull Moment moment) {
            SquidTimelineRepository.this.database.l();

            try {
                SquidTimelineRepository.this.database.a(PhotoModel.class, PhotoModel.MOMENT_UUID.a((Object) moment.getId()));
                List<Photo> photos = moment.getPhotos();
                PhotoModel photoModel = new PhotoModel();

                for (Photo photo : photos) {
                    SquidTimelineRepository.this.photoMapper.applyToModel(photo, photoModel);
                    SquidTimelineRepository.this.database.a(photoModel);
                }

                SquidTimelineRepository.this.database.m();
            } finally {
                SquidTimelineRepository.this.database.o();
            }

        }
    };

    public SquidTimelineRepository(NarrativeDatabase database) {
        this.database = database;
        this.timelineEntryMapper = new TimelineEntryMapper(new MomentMapper(), new VideoMapper());
        this.photoMapper = new PhotoMapper();
    }

    /**
     * No filter is applied, so every stored entry comes back, ordered by START_TIMESTAMP according
     * to query.direction.
     */
    @Override
    public List<TimelineEntry> getTimelineEntries(TimelineDirectionQuery query) {
        p querySorted = applyOrder(timelineQuery, query.direction, TimelineEntryModel.START_TIMESTAMP);
        com.yahoo.squidb.data.b_2 cursor = this.database.a(TimelineEntryModel.class, querySorted);
        return this.readTimelineEntries(cursor);
    }

    // Direction 1 sorts ascending by the field, direction 2 descending.
    private static p applyOrder(p query, int direction, i field) {
        // Example: before() passes 1 and gets field.h() added; any value other than 1 or 2 returns
        // the query with no order added, leaving row order to the database.
        if(direction == 1) {
            query = query.a(new n[]{field.h()});
        } else if(direction == 2) {
            query = query.a(new n[]{field.i()});
        }

        return query;
    }

    /**
     * The three models are created once and refilled for every row, so mapCursor must produce
     * entries that do not depend on them afterward. The cursor is always closed, even when mapping
     * throws, and an empty cursor gives an empty list.
     */
    @NonNull
    private List<TimelineEntry> readTimelineEntries(com.yahoo.squidb.data.b_2 cursor) {
        List<TimelineEntry> timelineEntries = new ArrayList<>(cursor.getCount());
        TimelineEntryModel timelineEntryModel = new TimelineEntryModel();
        MomentModel momentModel = new MomentModel();
        VideoModel videoModel = new VideoModel();

        try {
            while(cursor.moveToNext()) {
                timelineEntries.add(this.timelineEntryMapper.mapCursor(cursor, timelineEntryModel, momentModel, videoModel));
            }
        } finally {
            cursor.close();
        }

        return timelineEntries;
    }

    @Override
    public List<TimelineEntry> getTimelineEntriesInInterval(WithinIntervalQuery query) {
        // Both bounds are printed to strings with BaseMapper.UTC_DATE_TIME_FORMATTER, and the
        // criterion built on START_TIMESTAMP receives that text form. Example:
        // WithinIntervalQuery.forDay for any day of a 30-day month gives bounds at day 1
        // 00:00:00.000 and day 30 23:59:59.999. Unlike getTimelineEntries, no ordering is added.
        String startDateTime = BaseMapper.UTC_DATE_TIME_FORMATTER.print(query.interval.getStart());
        String endDateTime = BaseMapper.UTC_DATE_TIME_FORMATTER.print(query.interval.getEnd());
        com.yahoo.squidb.data.b_2 cursor = this.database.a(TimelineEntryModel.class, timelineQuery.a(TimelineEntryModel.START_TIMESTAMP.a((Object) startDateTime, (Object) endDateTime)));
        return this.readTimelineEntries(cursor);
    }

    @Override
    public void saveAll(List<TimelineEntry> timelineEntries) {
        // The three models are shared across all entries and refilled by saveEntry each time; each
        // saveEntry opens its own l()/m()/o() bracket inside this outer one, and the outer m() is
        // reached only if every entry was handled without an exception.
        TimelineEntryModel timelineEntryModel = new TimelineEntryModel();
        MomentModel momentModel = new MomentModel();
        VideoModel videoModel = new VideoModel();
        this.database.l();

        try {
            for (TimelineEntry timelineEntry : timelineEntries) {
                this.saveEntry(timelineEntry, timelineEntryModel, momentModel, videoModel);
            }

            this.database.m();
        } finally {
            this.database.o();
        }

    }

    @Override
    @Nullable
    public Moment getMoment(PhotosForMomentQuery query) {
        // The query is used as a plain UuidQuery to find the entry; moment stays null when no
        // entry matches or getMomentEntry returns null.
        Moment moment = null;
        TimelineEntry timelineEntry = this.getTimelineEntryByUuid(query);
        if(timelineEntry != null) {
            moment = timelineEntry.getMomentEntry();
        }

        // Photos are read only when withPhotos is set and a moment was found; they are matched on
        // the query's uuid and handed to setPhotos.
        if(query.withPhotos && moment != null) {
            com.yahoo.squidb.data.b_2 cursor = this.database.a(PhotoModel.class, photosQuery.a(PhotoModel.MOMENT_UUID.a((Object) query.uuid)));
            Photo[] photos = this.readPhotos(cursor);
            moment.setPhotos(photos);
        }

        return moment;
    }

    private Photo[] readPhotos(com.yahoo.squidb.data.b_2 cursor) {
        Photo[] photos = new Photo[cursor.getCount()];
        PhotoModel photoModel = new PhotoModel();
        int i = 0;

        try {
            while(cursor.moveToNext()) {
                photos[i] = this.photoMapper.mapCursor(cursor, photoModel);
                ++i;
            }
        } finally {
            cursor.close();
        }

        return photos;
    }

    @Override
    public Video getMomentSummary(MomentSummaryQuery query) {
        // Null when no entry has the uuid, otherwise whatever getVideoEntry returns; the entry is
        // mapped in full even though only its video part is returned.
        Video video = null;
        TimelineEntry timelineEntry = this.getTimelineEntryByUuid(query);
        if(timelineEntry != null) {
            video = timelineEntry.getVideoEntry();
        }

        return video;
    }

    @Override
    @Nullable
    public TimelineEntry getTimelineEntryByUuid(UuidQuery query) {
        return this.findFirst(timelineQuery.a(TimelineEntryModel.UUID.a((Object) query.uuid)));
    }

    @Nullable
    private TimelineEntry findFirst(p producer) {
        TimelineEntry result = null;
        // Only the first cursor row is mapped, with fresh models on each call; an empty cursor
        // returns null, and the cursor is closed either way.
        p queryFirst = producer.d().a(1);
        com.yahoo.squidb.data.b_2 cursor = this.database.a(TimelineEntryModel.class, queryFirst);

        try {
            if(cursor.moveToFirst()) {
                result = this.timelineEntryMapper.mapCursor(cursor, new TimelineEntryModel(), new MomentModel(), new VideoModel());
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    @Override
    public TimelineEntry getLatestUpdatedTimelineEntry(LatestUpdatedQuery query) {
        // UPDATED.i() is the same ordering call that applyOrder uses for direction 2; the
        // LatestUpdatedQuery argument carries no data.
        return this.findFirst(timelineQuery.a(new n[]{TimelineEntryModel.UPDATED.i()}));
    }

    @Override
    public TimelineEntry getFirstTimelineEntry(TimelineDirectionQuery query) {
        // Returns the entry that would head getTimelineEntries for the same direction, or null
        // when no entry is stored.
        return this.findFirst(applyOrder(timelineQuery, query.direction, TimelineEntryModel.START_TIMESTAMP));
    }

    @Override
    public void save(@NonNull TimelineEntry timelineEntry) {
        this.saveEntry(timelineEntry, new TimelineEntryModel(), new MomentModel(), new VideoModel());
    }

    @Override
    public boolean update(@NonNull TimelineEntry timelineEntry) {
        // Rewrites the stored rows for this entry's uuid. Returns true
        // only if an entry row matched.
        return this.updateEntry(timelineEntry, new TimelineEntryModel(), new MomentModel(), new VideoModel());
    }

    private void saveEntry(@NonNull TimelineEntry timelineEntry, TimelineEntryModel timelineEntryModel, MomentModel momentModel, VideoModel videoModel) {
        // Mapping runs before l(), so a mapping exception happens before any database call. Inside
        // the bracket the entry model goes first, then the moment and video models only when the
        // mapper produced them, then convert hands the entry to photoSaveCallback, whose only
        // override is visitMoment.
        TimelineEntryMapper.Result result = this.timelineEntryMapper.applyToModel(timelineEntry, timelineEntryModel, momentModel, videoModel);
        this.database.l();

        try {
            this.database.a(result.entry);
            if(result.moment != null) {
                this.database.a(result.moment);
            }

            if(result.video != null) {
                this.database.a(result.video);
            }

            timelineEntry.convert(this.photoSaveCallback);
            this.database.m();
        } finally {
            this.database.o();
        }

    }

    private boolean updateEntry(@NonNull TimelineEntry timelineEntry, TimelineEntryModel timelineEntryModel, MomentModel momentModel, VideoModel videoModel) {
        // Each table is matched by the entry's uuid, but only the count from the entry table sets
        // the result: an entry whose uuid is not stored gives 0 and so false, yet the moment and
        // video calls and the photo callback still run.
        TimelineEntryMapper.Result result = this.timelineEntryMapper.applyToModel(timelineEntry, timelineEntryModel, momentModel, videoModel);
        this.database.l();
        int numberUpdated;

        try {
            numberUpdated = this.database.a(TimelineEntryModel.UUID.a((Object) timelineEntry.getId()), result.entry);
            if(result.moment != null) {
                this.database.a(MomentModel.MOMENT_UUID.a((Object) timelineEntry.getId()), result.moment);
            }

            if(result.video != null) {
                this.database.a(VideoModel.VIDEO_UUID.a((Object) timelineEntry.getId()), result.video);
            }

            timelineEntry.convert(this.photoSaveCallback);
            this.database.m();
        } finally {
            this.database.o();
        }

        return numberUpdated != 0;
    }

    @Override
    public void purge(TimelineEntry entry) {
        // All four calls use the entry's uuid, photo rows through their MOMENT_UUID column, and
        // share one l()/m()/o() bracket.
        String uuid = entry.getId();
        this.database.l();

        try {
            this.database.a(TimelineEntryModel.class, TimelineEntryModel.UUID.a((Object) uuid));
            this.database.a(MomentModel.class, MomentModel.MOMENT_UUID.a((Object) uuid));
            this.database.a(VideoModel.class, VideoModel.VIDEO_UUID.a((Object) uuid));
            this.database.a(PhotoModel.class, PhotoModel.MOMENT_UUID.a((Object) uuid));
            this.database.m();
        } finally {
            this.database.o();
        }

    }

    @Override
    public void clear() {
        // Passes the entry, moment and video model classes to database.c with no l()/m()/o()
        // bracket; PhotoModel is not included here, unlike in purge.
        this.database.c(TimelineEntryModel.class);
        this.database.c(MomentModel.class);
        this.database.c(VideoModel.class);
    }

    static {
        // The entry table is extended with the moment and video tables, each tied by a criterion
        // from TimelineEntryModel.UUID to MOMENT_UUID or VIDEO_UUID; photosQuery covers only
        // PhotoModel.TABLE.
        timelineQuery = p.a(new i[0]).a(TimelineEntryModel.TABLE).a(MomentModel.TABLE, TimelineEntryModel.UUID.a(MomentModel.MOMENT_UUID)).a(VideoModel.TABLE, TimelineEntryModel.UUID.a(VideoModel.VIDEO_UUID)).e();
        photosQuery = p.a(new i[0]).a(PhotoModel.TABLE).e();
    }
}
