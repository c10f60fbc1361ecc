/*
 * Holds one video: its uuid, up to five render URLs keyed by resolution, a thumbnail list and a
 * back-link to its TimelineEntry. The JSON constructor stamps the given entry with type "video",
 * links to it, and reads each render's url, leaving null where a render is absent. fromJson and
 * createVideoEntry pair a Video with a TimelineEntry; convert and accept pass the video to an
 * ItemVisitor or MediaVisitor.
 */
package com.lanmetia.main.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.base.Converter;
import com.lanmetia.main.core.types.Category;
import com.lanmetia.main.w.favoritemedia.MediaVisitor;
import com.lanmetia.main.sharing.ItemVisitor;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Video implements Category, Converter, Serializable {
    @NonNull
    private final List thumbnails = new ArrayList<>();
    private String uuid;
    private String render240pUrl;
    private String render360pUrl;
    private String render480pUrl;
    private String render720pUrl;
    private String render1080pUrl;
    private TimelineEntry entry;

    public Video() {
        // no-op
    }

    public Video(String uuid) {
        this.uuid = uuid;
    }

    /**
     * The entry must be non-null. Its type is set to "video" whatever the JSON said, so its
     * getEntry resolves to the video entry, but this constructor does not call setVideoEntry on
     * it; callers such as fromJson must do that.
     */
    public Video(JSONObject videoJson, TimelineEntry entry) throws JSONException {
        entry.setType("video");
        setEntry(entry);
        uuid = videoJson.getString("uuid");

        JSONObject rendersJson = videoJson.getJSONObject("renders");
        render240pUrl = extractRenderUrl(rendersJson, "g1_240p");
        render360pUrl = extractRenderUrl(rendersJson, "g1_360p");
        render480pUrl = extractRenderUrl(rendersJson, "g1_480p");
        render720pUrl = extractRenderUrl(rendersJson, "g1_720p");
        render1080pUrl = extractRenderUrl(rendersJson, "g1_1080p");

        // Only the first "video_thumbs" element is used; a missing or empty array leaves
        // thumbnails empty.
        final JSONArray videoThumbsJson = videoJson.optJSONArray("video_thumbs");
        {
            if (videoThumbsJson != null && videoThumbsJson.length() > 0) {
                // The immutable singleton list is copied into the owned list, so thumbnails can
                // still be changed later.
                setThumbnails(Collections.singletonList(Thumbnail.fromJson(videoThumbsJson.getJSONObject(0))));
            }
        }
    }

    @Override
    public String getId() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getRender240pUrl() {
        return render240pUrl;
    }

    public void setRender240pUrl(String render240pUrl) {
        this.render240pUrl = render240pUrl;
    }

    public String getRender360pUrl() {
        return render360pUrl;
    }

    public void setRender360pUrl(String render360pUrl) {
        this.render360pUrl = render360pUrl;
    }

    public String getRender480pUrl() {
        return render480pUrl;
    }

    public void setRender480pUrl(String render480pUrl) {
        this.render480pUrl = render480pUrl;
    }

    public String getRender720pUrl() {
        return render720pUrl;
    }

    public void setRender720pUrl(String render720pUrl) {
        this.render720pUrl = render720pUrl;
    }

    public String getRender1080pUrl() {
        return render1080pUrl;
    }

    public void setRender1080pUrl(String render1080pUrl) {
        this.render1080pUrl = render1080pUrl;
    }

    public TimelineEntry getEntry() {
        return entry;
    }

    public void setEntry(TimelineEntry entry) {
        this.entry = entry;
    }

    @NonNull
    public List getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(@Nullable List thumbnails) {
        this.thumbnails.clear();
        if (thumbnails != null) {
            this.thumbnails.addAll(thumbnails);
        }
    }

    public void setThumbnails(@Nullable Thumbnail[] thumbnails) {
        setThumbnails(null == thumbnails ? null : Arrays.asList(thumbnails));
    }

    /**
     * Creates a stub entry and video sharing one uuid, with type "video" so the entry's getEntry
     * returns the video. The video's own back-link to the entry is not set here, so its getEntry
     * returns null.
     */
    public static TimelineEntry createVideoEntry(String uuid) {
        final TimelineEntry entry = new TimelineEntry(uuid);
        entry.setVideoEntry(new Video(uuid));
        entry.setType("video");
        return entry;
    }

    @Nullable
    private static String extractRenderUrl(@NonNull JSONObject json, @NonNull String key) {
        final JSONObject value = json.optJSONObject(key);
        return value != null ? value.optString("url") : null;
    }

    /**
     * The TimelineEntry is parsed from the same JSON with "video" as the fallback type; the
     * constructor links video to entry, and the next line links entry back to video, so each
     * reaches the other.
     */
    public static Video fromJson(JSONObject object) throws JSONException {
        final Video video = new Video(object, new TimelineEntry(object, "video"));
        video.getEntry().setVideoEntry(video);
        return video;
    }

    @Override
    public ItemVisitor convert(@NonNull ItemVisitor visitor) {
        visitor.visitVideo(this);
        return visitor;
    }

    @Override
    public MediaVisitor accept(MediaVisitor converter) {
        converter.visitVideo(this);
        return converter;
    }

    @Override
    public java.lang.String toString() {
        return "Video{" + "uuid='" + uuid + '\'' + ", renderUrl240p='" + render240pUrl + '\'' + ", renderUrl360p='" + render360pUrl + '\'' + ", renderUrl480p='"
            + render480pUrl + '\'' + ", renderUrl720p='" + render720pUrl + '\'' + ", renderUrl1080p='" + render1080pUrl + '\'' + ", thumbnails.size="
            + thumbnails.size() + '}';
    }
}
