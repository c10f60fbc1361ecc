package com.lanmetia.main.database.squidb.mappers;

import android.support.annotation.NonNull;

import com.lanmetia.main.database.squidb.models.VideoModel;
import com.lanmetia.main.model.Thumbnail;
import com.lanmetia.main.model.Video;

public class VideoMapper extends BaseMapper {

    public VideoMapper() {
    }

    public Video toVideo(VideoModel entry) {
        Video video = null;
        // Null for a missing row or a null id, for example when the timeline entry has no video.
        if (entry != null && entry.getId() != null) {
            video = new Video();
            video.setId(entry.getId());
            video.setUrl(entry.getUrl());
            video.setThumbnailUrl(entry.getThumbnailUrl());
            video.setTitle(entry.getTitle());
            video.setFormat(entry.getFormat());
            video.setStatus(entry.getStatus());
            video.setThumbnails(parseChapters(entry));
        }
        return video;
    }

    private static Thumbnail[] parseChapters(VideoModel entry) {
        // Thumbnails are stored as a JSON array string and decoded as Thumbnail[].
        return GSON.a(entry.getThumbnails(), Thumbnail[].class);
    }


    public VideoModel applyToModel(@NonNull Video video, VideoModel model) {
        model.H();
        model.setId(video.getId());
        model.setUrl(video.getUrl());
        model.setThumbnailUrl(video.getThumbnailUrl());
        model.setTitle(video.getTitle());
        model.setFormat(video.getFormat());
        model.setStatus(video.getStatus());
        model.setThumbnails(serializeChapters(video));
        // Returns the model it was given, so TimelineEntryMapper can put it in its Result.
        return model;
    }

    private static String serializeChapters(Video video) {
        return GSON.a(video.getThumbnails());
    }
}
