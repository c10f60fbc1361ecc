package com.lanmetia.main.database.squidb.mappers;

import android.support.annotation.NonNull;

import com.lanmetia.main.api.model.Comment;
import com.lanmetia.main.api.model.SharedItem;
import com.lanmetia.main.api.model.User;
import com.lanmetia.main.database.squidb.models.MomentModel;
import com.lanmetia.main.database.squidb.models.TimelineEntryModel;
import com.lanmetia.main.database.squidb.models.VideoModel;
import com.lanmetia.main.model.Moment;
import com.lanmetia.main.model.TimelineEntry;
import com.lanmetia.main.model.Video;
import com.yahoo.squidb.data.b_2;

public class TimelineEntryMapper extends BaseMapper {

    private final MomentMapper momentMapper;
    private final VideoMapper videoMapper;

    public TimelineEntryMapper(MomentMapper momentMapper, VideoMapper videoMapper) {
        this.momentMapper = momentMapper;
        this.videoMapper = videoMapper;
    }

    /**
     * All three models read from the same cursor row, each with its own property list. The cursor
     * must therefore carry the timeline, moment and video columns together. H() runs on every
     * model before any reads.
     */
    public TimelineEntry mapCursor(b_2 cursor, TimelineEntryModel entry, MomentModel entryMoment, VideoModel entryVideo) {
        entry.H();
        entryMoment.H();
        entryVideo.H();
        entry.a(cursor, TimelineEntryModel.PROPERTIES);
        entryMoment.a(cursor, MomentModel.PROPERTIES);
        entryVideo.a(cursor, VideoModel.PROPERTIES);
        return toTimelineEntry(entry, entryMoment, entryVideo);
    }

    public TimelineEntry toTimelineEntry(TimelineEntryModel entry, MomentModel entryMoment, VideoModel entryVideo) {
        TimelineEntry timelineEntry = null;
        // Only the entry itself is null-checked here. Unlike the other mappers, an entry with a
        // null id still produces a TimelineEntry.
        if (entry != null) {
            timelineEntry = new TimelineEntry();
            timelineEntry.setId(entry.getId());
            // startTime, endTime and lastModified come back as date-time objects via
            // parseDateTime. createdAt and updatedAt come back as Date via parseDate.
            timelineEntry.setStartTime(parseDateTime(entry.getStartTime()));
            timelineEntry.setEndTime(parseDateTime(entry.getEndTime()));
            timelineEntry.setType(entry.getType());
            timelineEntry.setCreatedAt(parseDate(entry.getCreatedAt()));
            timelineEntry.setUpdatedAt(parseDate(entry.getUpdatedAt()));
            timelineEntry.setTitle(entry.getTitle());
            timelineEntry.setDescription(entry.getDescription());
            timelineEntry.setLocation(entry.getLocation());
            timelineEntry.setTimezone(entry.getTimezone());
            timelineEntry.setThumbnailUrl(entry.getThumbnailUrl());
            timelineEntry.setCoverUrl(entry.getCoverUrl());
            timelineEntry.setPhotoCount(entry.getPhotoCount());
            // Comments, tags, viewers and links are JSON array columns. Each is decoded into its
            // own array type.
            timelineEntry.setComments(parseMedia(entry));
            timelineEntry.setOwnerId(entry.getOwnerId());
            timelineEntry.setTags(parseTagList(entry));
            timelineEntry.setVisibility(entry.getVisibility());
            timelineEntry.setLastModified(parseDateTime(entry.getLastModified()));
            timelineEntry.setShareUrl(entry.getShareUrl());
            timelineEntry.setStatus(entry.getStatus());
            timelineEntry.setSource(entry.getSource());
            timelineEntry.setLocalPath(entry.getLocalPath());
            timelineEntry.setVersion(entry.getVersion());
            timelineEntry.setViewers(parseViewers(entry));
            timelineEntry.setPriority(entry.getPriority());
            timelineEntry.setLinks(parseLinks(entry));
            timelineEntry.setUnseen(entry.isUnseen());

            // Moment and video are null when their rows have no id. The back-link to this entry is
            // set only when they exist.
            Moment moment = momentMapper.toMoment(entryMoment);
            timelineEntry.setMoment(moment);
            if (moment != null) {
                moment.setTimelineEntry(timelineEntry);
            }
            Video video = videoMapper.toVideo(entryVideo);
            timelineEntry.setVideo(video);
            if (video != null) {
                video.setTimelineEntry(timelineEntry);
            }
        }
        return timelineEntry;
    }

    private static Comment[] parseMedia(TimelineEntryModel entry) {
        return GSON.a(entry.getComments(), Comment[].class);
    }

    private static User[] parseTagList(TimelineEntryModel entry) {
        return GSON.a(entry.getTags(), User[].class);
    }

    private static User[] parseViewers(TimelineEntryModel entry) {
        return GSON.a(entry.getViewers(), User[].class);
    }

    private static SharedItem[] parseLinks(TimelineEntryModel entry) {
        return GSON.a(entry.getLinks(), SharedItem[].class);
    }

    /**
     * Writes all three models in place. A moment or video model is filled only when the entry has
     * one; otherwise the Result holds null for it, and the passed model stays untouched by its
     * mapper.
     */
    public Result applyToModel(@NonNull TimelineEntry entry, TimelineEntryModel model, MomentModel momentModel, VideoModel videoModel) {
        model.H();
        model.setId(entry.getId());
        // Mirrors toTimelineEntry: date-time fields use formatDateTime, and Date fields use
        // formatDate.
        model.setStartTime(formatDateTime(entry.getStartTime()));
        model.setEndTime(formatDateTime(entry.getEndTime()));
        model.setType(entry.getType());
        model.setCreatedAt(formatDate(entry.getCreatedAt()));
        model.setUpdatedAt(formatDate(entry.getUpdatedAt()));
        model.setTitle(entry.getTitle());
        model.setDescription(entry.getDescription());
        model.setLocation(entry.getLocation());
        model.setTimezone(entry.getTimezone());
        model.setThumbnailUrl(entry.getThumbnailUrl());
        model.setCoverUrl(entry.getCoverUrl());
        model.setPhotoCount(entry.getPhotoCount());
        model.setComments(serializeMedia(entry));
        model.setOwnerId(entry.getOwnerId());
        model.setTags(serializeTags(entry));
        model.setVisibility(entry.getVisibility());
        model.setLastModified(formatDateTime(entry.getLastModified()));
        model.setShareUrl(entry.getShareUrl());
        model.setStatus(entry.getStatus());
        model.setSource(entry.getSource());
        model.setVersion(entry.getVersion());
        model.setViewers(serializeViewers(entry));
        model.setPriority(entry.getPriority());
        model.setLinks(serializeLinks(entry));
        model.setUnseen(entry.isUnseen());

        Moment modelMoment = entry.getMoment();
        MomentModel updatedMoment = modelMoment == null ? null : momentMapper.applyToModel(modelMoment, momentModel);

        Video modelVideo = entry.getVideo();
        VideoModel updatedVideo = modelVideo == null ? null : videoMapper.applyToModel(modelVideo, videoModel);

        return new Result(model, updatedMoment, updatedVideo);
    }

    private static String serializeMedia(TimelineEntry entry) {
        return GSON.a(entry.getComments());
    }

    private static String serializeTags(TimelineEntry entry) {
        return GSON.a(entry.getTags());
    }

    private static String serializeViewers(TimelineEntry entry) {
        return GSON.a(entry.getViewers());
    }

    private static String serializeLinks(TimelineEntry entry) {
        return GSON.a(entry.getLinks());
    }

    /** Update result */
    public static final class Result {
        public final TimelineEntryModel entry;
        public final MomentModel moment;
        public final VideoModel video;

        public Result(TimelineEntryModel entry, MomentModel moment, VideoModel video) {
            this.entry = entry;
            this.moment = moment;
            this.video = video;
        }
    }

}
