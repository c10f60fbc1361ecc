/*
 * Converts between a VideoModel row and a Video, covering the five render URLs from 240p to 1080p
 * and a thumbnail list stored as a JSON array.
 */
package com.lanmetia.main.database.squidb.mappers;

import android.support.annotation.NonNull;

import com.lanmetia.main.database.squidb.models.VideoModel;
import com.lanmetia.main.model.Thumbnail;
import com.lanmetia.main.model.Video;

public class VideoMapper extends BaseMapper {

    public VideoMapper() {
    }

    /**
     * Returns null for a null model or a null id, which TimelineEntryMapper treats as the entry
     * having no video.
     */
    public Video toVideo(VideoModel entry) {
        Video video = null;
        if (entry != null && entry.getId() != null) {
            video = new Video();
            video.setUuid(entry.getVideoUuid());
            video.setRender240pUrl(entry.getRenderUrl240p());
            video.setRender360pUrl(entry.getRenderUrl360p());
            video.setRender480pUrl(entry.getRenderUrl480p());
            video.setRender720pUrl(entry.getRenderUrl720p());
            video.setRender1080pUrl(entry.getRenderUrl1080p());
            video.setThumbnails(parseChapters(entry));
        }
        return video;
    }

    private static Thumbnail[] parseChapters(VideoModel entry) {
        // A null column gives a null thumbnail array.
        return GSON.fromJson(entry.getThumbnailsJson(), Thumbnail[].class);
    }


    /**
     * Writes the same fields that toVideo reads and returns the model passed in.
     */
    public VideoModel applyToModel(@NonNull Video video, VideoModel model) {
        model.H();
        model.setVideoUuid(video.getId());
        model.setRenderUrl240p(video.getRender240pUrl());
        model.setRenderUrl360p(video.getRender360pUrl());
        model.setRenderUrl480p(video.getRender480pUrl());
        model.setRenderUrl720p(video.getRender720pUrl());
        model.setRenderUrl1080p(video.getRender1080pUrl());
        model.setThumbnailsJson(serializeChapters(video));
        return model;
    }

    private static String serializeChapters(Video video) {
        return GSON.toJson(video.getThumbnails());
    }
}
