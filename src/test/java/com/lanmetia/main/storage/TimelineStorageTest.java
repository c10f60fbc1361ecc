/*
 * Runs the app's start with a custom Application subclass. That subclass saves a timeline row and
 * sets the clear-on-start flag before the real start runs. The test then checks that the start
 * wiped the row and reset the flag. It goes on to exercise TimelineRepository: saving entries with
 * photos and a video, reading them in both directions and within an interval, updating, marking
 * seen and purging. Every step works on the same store, so each assertion depends on the ones
 * before it.
 */
package com.lanmetia.main.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.database.DatabaseUtils;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.storage.queries.PhotosForMomentQuery;
import com.lanmetia.main.storage.queries.TimelineDirectionQuery;
import com.lanmetia.main.storage.queries.UuidQuery;
import com.lanmetia.main.storage.queries.WithinIntervalQuery;
import com.lanmetia.main.storage.timeline.TimelineRepository;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.Interval;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * One Robolectric test: the app's start can run only once per JVM (it installs the default EventBus), so the
 * clear-on-start check and the repository round trip share one application.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TimelineStorageTest.ClearOnStartApplication.class)
public class TimelineStorageTest {

    /** Stores an entry and sets the clear flag before the app's own start runs. */
    public static class ClearOnStartApplication extends NarrativeApplication {
        @Override
        public void onCreate() {
            // Saved before super.onCreate(), so the row already exists when the start checks the
            // flag.
            RepositoryProvider.getSquidTimelineRepository().save(Moment.create("stored-before-start"));
            PreferenceStore.setClearDbOnStart(true);
            super.onCreate();
        }
    }

    private static DateTime day(int dayOfMonth) {
        // Every entry starts at 10:00 UTC on its own day of one month, so the time order follows
        // the day number.
        return new DateTime(2016, 3, dayOfMonth, 10, 0, DateTimeZone.UTC);
    }

    /**
     * Fills the timestamps (one hour long, updated at its start), an owner and a single liker, so
     * each field can be checked after a read.
     */
    private static TimelineEntry entry(TimelineEntry entry, int dayOfMonth) {
        entry.setStartTimestamp(day(dayOfMonth));
        entry.setEndTimestamp(day(dayOfMonth).plusHours(1));
        entry.setUpdated(new Date(day(dayOfMonth).getMillis()));
        entry.setOwnerUuid("owner");
        entry.setLikers(new User[] {new User("liker", "Liker", null)});
        entry.setLikerCount(1);
        return entry;
    }

    private static Photo photo(String uuid, String momentUuid) {
        Photo photo = new Photo();
        photo.setUuid(uuid);
        photo.setMomentUuid(momentUuid);
        photo.setUrl("https://photos.test/" + uuid);
        return photo;
    }

    private static List<String> uuids(List<TimelineEntry> entries) {
        List<String> uuids = new ArrayList<>();
        for (TimelineEntry entry : entries) {
            uuids.add(entry.getId());
        }
        return uuids;
    }

    @Test
    public void startClearsTheStoreThenTimelineIsSavedReadUpdatedAndPurged() {
        TimelineRepository repository = RepositoryProvider.getTimelineRepository();
        // The row saved before the start is gone and the flag reads false. This shows the start
        // both cleared the store and reset the flag.
        assertNull(repository.getTimelineEntryByUuid(new UuidQuery("stored-before-start")));
        assertFalse(PreferenceStore.isClearDbOnStart());

        TimelineEntry first = entry(Moment.create("moment-1"), 1);
        // These photos are stored under moment-1 and read back through PhotosForMomentQuery.
        first.getMomentEntry().setPhotos(Arrays.asList(photo("p1", "moment-1"), photo("p2", "moment-1")));
        TimelineEntry video = entry(Video.createVideoEntry("video-2"), 2);
        video.getVideoEntry().setRender720pUrl("https://videos.test/720");
        TimelineEntry third = entry(Moment.create("moment-3"), 3);
        repository.saveAll(Arrays.asList(first, video, third));

        // after() returns entries newest first, while before() returns them oldest first.
        List<TimelineEntry> newestFirst = repository.getTimelineEntries(TimelineDirectionQuery.after());
        assertEquals(Arrays.asList("moment-3", "video-2", "moment-1"), uuids(newestFirst));
        assertEquals(Arrays.asList("moment-1", "video-2", "moment-3"), uuids(repository.getTimelineEntries(TimelineDirectionQuery.before())));
        TimelineEntry readVideo = newestFirst.get(1);
        // A video entry reads back with no moment part, and its video points back to the same
        // TimelineEntry instance.
        assertNull(readVideo.getMomentEntry());
        assertSame(readVideo, readVideo.getVideoEntry().getEntry());
        assertEquals("https://videos.test/720", readVideo.getVideoEntry().getRender720pUrl());
        assertEquals(day(2).getMillis(), readVideo.getStartTimestamp().getMillis());
        assertEquals("liker", ((User) readVideo.getLikers().get(0)).getUuid());
        assertNull(newestFirst.get(0).getVideoEntry());
        // A moment with no photos gives an empty list, not null.
        assertEquals(0, repository.getMoment(new PhotosForMomentQuery("moment-3", true)).getPhotos().size());
        List<Photo> photos = repository.getMoment(new PhotosForMomentQuery("moment-1", true)).getPhotos();
        assertEquals(2, photos.size());
        // The photos come back in the order they were saved.
        assertEquals("https://photos.test/p2", photos.get(1).getUrl());

        // the days of the second and third entries
        Interval days = new Interval(day(2).withTimeAtStartOfDay(), day(3).plusDays(1).withTimeAtStartOfDay());
        // The interval runs from the start of day 2 to the start of day 4. It takes both 10:00
        // entries on days 2 and 3, leaves out day 1, and lists them oldest first.
        assertEquals(Arrays.asList("video-2", "moment-3"), uuids(repository.getTimelineEntriesInInterval(new WithinIntervalQuery(days))));

        // update() rewrites the stored rows of the entry's uuid and tells whether there were any
        first.setCaption("edited");
        first.getMomentEntry().setPhotos(Arrays.asList(photo("p3", "moment-1")));
        // Storing p3 replaces moment-1's photos. The later read finds 1 photo, not 3.
        assertTrue(repository.update(first));
        // An entry that was never saved has no rows to rewrite, so update returns false.
        assertFalse(repository.update(Moment.create("not-stored")));
        assertEquals("edited", repository.getTimelineEntryByUuid(new UuidQuery("moment-1")).getCaption());
        assertEquals(1, repository.getMoment(new PhotosForMomentQuery("moment-1", true)).getPhotos().size());

        // unseen entries stay highlighted until the app marks every entry seen
        third.setHighlighted(true);
        // Saving again overwrites the stored highlight flag.
        repository.save(third);
        assertTrue(repository.getTimelineEntryByUuid(new UuidQuery("moment-3")).isHighlighted());
        DatabaseUtils.markAllSeen();
        assertFalse(repository.getTimelineEntryByUuid(new UuidQuery("moment-3")).isHighlighted());

        // Purging removes the video. The two moments stay and keep their order.
        repository.purge(video);
        assertNull(repository.getTimelineEntryByUuid(new UuidQuery("video-2")));
        assertEquals(Arrays.asList("moment-1", "moment-3"), uuids(repository.getTimelineEntries(TimelineDirectionQuery.before())));
    }
}
