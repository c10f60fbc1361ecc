/*
 * Converts a timeline entry row, together with its moment and video rows, into a TimelineEntry
 * graph and back again. mapCursor fills three caller-supplied models from one cursor row and hands
 * them to toTimelineEntry. That method delegates the moment and video to MomentMapper and
 * VideoMapper and links each one back to the entry. applyToModel goes the other way and returns
 * the three filled models in a Result, with null for a moment or video the entry lacks. Dates
 * travel as ISO text and list fields as JSON arrays, using BaseMapper's helpers.
 */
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

    /**
     * Used in both directions for the moment part, as videoMapper is for the video part.
     */
    private final MomentMapper momentMapper;
    private final VideoMapper videoMapper;

    public TimelineEntryMapper(MomentMapper momentMapper, VideoMapper videoMapper) {
        this.momentMapper = momentMapper;
        this.videoMapper = videoMapper;
    }

    /**
     * Each of the three models gets H() and then a() with the same cursor and its own PROPERTIES
     * list, before all three go to toTimelineEntry.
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
        // Unlike the other mappers, only a null model gives null here; a model with a null id
        // still produces an entry.
        if (entry != null) {
            timelineEntry = new TimelineEntry();
            timelineEntry.setUuid(entry.getUuid());
            // startTimestamp, endTimestamp and favoritedTime come back as date-time objects via
            // parseDateTime. created and updated come back as Date via parseDate.
            timelineEntry.setStartTimestamp(parseDateTime(entry.getStartTimestamp()));
            timelineEntry.setEndTimestamp(parseDateTime(entry.getEndTimestamp()));
            timelineEntry.setType(entry.getType());
            timelineEntry.setCreated(parseDate(entry.getCreated()));
            timelineEntry.setUpdated(parseDate(entry.getUpdated()));
            timelineEntry.setCaption(entry.getCaption());
            timelineEntry.setCountry(entry.getCountry());
            timelineEntry.setCity(entry.getCity());
            timelineEntry.setStreet(entry.getStreet());
            timelineEntry.setShortUrl(entry.getShortUrl());
            timelineEntry.setAvatarUrl(entry.getOwnerAvatar());
            timelineEntry.setCommentCount(entry.getCommentCount());
            // Comments, tagged users, likers and share groups each come from a JSON column; a null
            // column leaves that array null.
            timelineEntry.setLatestComments(parseMedia(entry));
            timelineEntry.setOwnerUuid(entry.getOwnerUuid());
            timelineEntry.setTaggedUsers(parseTagList(entry));
            timelineEntry.setVisibility(entry.getVisibility());
            timelineEntry.setFavoritedTime(parseDateTime(entry.getFavoritedTime()));
            timelineEntry.setOwnerName(entry.getOwnerName());
            timelineEntry.setLikerCount(entry.getLikerCount());
            timelineEntry.setFavorite(entry.getFavorite());
            timelineEntry.setOwnerCountry(entry.getOwnerCountryName());
            timelineEntry.setTaggedCount(entry.getTaggedUserCount());
            timelineEntry.setLikers(parseViewers(entry));
            timelineEntry.setSharedGroupCount(entry.getShareGroupCount());
            timelineEntry.setSharedGroups(parseLinks(entry));
            // The stored unseen flag becomes the highlighted flag, and applyToModel writes it back
            // to unseen.
            timelineEntry.setHighlighted(entry.getUnseen());

            // Null when the moment model has a null id, so the entry then has no moment.
            Moment moment = momentMapper.toMoment(entryMoment);
            timelineEntry.setMomentEntry(moment);
            if (moment != null) {
                // Back-link, so code that holds the moment can reach its entry.
                moment.setTimelineEntry(timelineEntry);
            }
            // Same pattern for the video: a null id means no video; otherwise the video points
            // back to the entry.
            Video video = videoMapper.toVideo(entryVideo);
            timelineEntry.setVideoEntry(video);
            if (video != null) {
                video.setEntry(timelineEntry);
            }
        }
        return timelineEntry;
    }

    private static Comment[] parseMedia(TimelineEntryModel entry) {
        return GSON.fromJson(entry.getCommentsJson(), Comment[].class);
    }

    private static User[] parseTagList(TimelineEntryModel entry) {
        return GSON.fromJson(entry.getTaggedUsersJson(), User[].class);
    }

    private static User[] parseViewers(TimelineEntryModel entry) {
        return GSON.fromJson(entry.getLikersJson(), User[].class);
    }

    private static SharedItem[] parseLinks(TimelineEntryModel entry) {
        return GSON.fromJson(entry.getShareGroupsJson(), SharedItem[].class);
    }

    /**
     * Fills the given entry model and, only when the entry has a moment or a video, the matching
     * model. The Result holds null for any part the entry lacks, and the model passed in for that
     * part is left as it was.
     */
    public Result applyToModel(@NonNull TimelineEntry entry, TimelineEntryModel model, MomentModel momentModel, VideoModel videoModel) {
        model.H();
        model.setUuid(entry.getId());
        // Start, end and favorited times are printed from date-time objects, and created and
        // updated from Date, each as ISO text with an offset; null stays null.
        model.setStartTimestamp(formatDateTime(entry.getStartTimestamp()));
        model.setEndTimestamp(formatDateTime(entry.getEndTimestamp()));
        model.setType(entry.getType());
        model.setCreated(formatDate(entry.getCreated()));
        model.setUpdated(formatDate(entry.getUpdated()));
        model.setCaption(entry.getCaption());
        model.setCountry(entry.getCountry());
        model.setCity(entry.getCity());
        model.setStreet(entry.getStreet());
        model.setShortUrl(entry.getShortUrl());
        model.setOwnerAvatar(entry.getAvatarUrl());
        model.setCommentCount(entry.getCommentCount());
        model.setCommentsJson(serializeMedia(entry));
        model.setOwnerUuid(entry.getOwnerUuid());
        model.setTaggedUsersJson(serializeTags(entry));
        model.setVisibility(entry.getVisibility());
        model.setFavoritedTime(formatDateTime(entry.getFavoritedTime()));
        model.setOwnerName(entry.getOwnerName());
        model.setLikerCount(entry.getLikerCount());
        model.setFavorite(entry.isFavorite());
        model.setOwnerCountryName(entry.getOwnerCountry());
        model.setTaggedUserCount(entry.getTaggedCount());
        model.setLikersJson(serializeViewers(entry));
        model.setShareGroupCount(entry.getSharedGroupCount());
        model.setShareGroupsJson(serializeLinks(entry));
        model.setUnseen(entry.isHighlighted());

        Moment modelMoment = entry.getMomentEntry();
        // When a moment exists, this is momentModel itself after filling.
        MomentModel updatedMoment = modelMoment == null ? null : momentMapper.applyToModel(modelMoment, momentModel);

        Video modelVideo = entry.getVideoEntry();
        VideoModel updatedVideo = modelVideo == null ? null : videoMapper.applyToModel(modelVideo, videoModel);

        // Result.entry is always the model that was passed in.
        return new Result(model, updatedMoment, updatedVideo);
    }

    private static String serializeMedia(TimelineEntry entry) {
        return GSON.toJson(entry.getLatestComments());
    }

    private static String serializeTags(TimelineEntry entry) {
        return GSON.toJson(entry.getTaggedUsers());
    }

    private static String serializeViewers(TimelineEntry entry) {
        return GSON.toJson(entry.getLikers());
    }

    private static String serializeLinks(TimelineEntry entry) {
        return GSON.toJson(entry.getSharedGroups());
    }

    /** Update result */
    public static final class Result {
        /**
         * The filled timeline entry model; applyToModel never leaves it null.
         */
        public final TimelineEntryModel entry;
        /**
         * Null when the entry had no moment.
         */
        public final MomentModel moment;
        /**
         * Null when the entry had no video.
         */
        public final VideoModel video;

        public Result(TimelineEntryModel entry, MomentModel moment, VideoModel video) {
            this.entry = entry;
            this.moment = moment;
            this.video = video;
        }
    }

}
