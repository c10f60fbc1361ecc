/*
 * Stand-in for the app's backend: the in-memory state of the local server (BackendServer) and its
 * JSON shapes, as the app's request classes (com.lanmetia.main.api2) and models parse them.
 */
package backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Builds an in-memory store from a seed JSON object (firmware, users, moments and videos) and
 * keeps every later change in plain maps and lists that callers change directly. Seeded entries
 * get times derived from their UTC "start": created is one hour later, and comments and photos
 * follow a minute apart. Photos are indexed both on their moment and in the global photos map,
 * under ids such as "<entry>-p1". Mutating helpers stamp times through now(), which never returns
 * the same value twice, and log Activity and Notification records that the JSON builders turn into
 * API shapes with URLs under base. Serializing a moment also changes it: entryJson first drops
 * cover photos that are not on the moment and then tops the list up to three from its photos.
 */
class BackendStore {

    static class User {
        String uuid, email, password, fullName, gender, country, colour;
        int birthYear, tosVersion;
        boolean subscriptionActive;
        byte[] avatar;
        int avatarUploads;
    }

    static class Photo {
        String uuid, colour;
        Entry moment;
        long takenAt;
        double qualityScore;
        final Map<String, Long> favoritedBy = new LinkedHashMap<String, Long>();
        final List<Face> faces = new ArrayList<Face>();
    }

    static class Face {
        String uuid;
        User tagger, tagged;
        double x, y;
        long created;
        Photo photo;
    }

    static class Comment {
        String uuid, text;
        User user;
        long created, updated;
        int reports;
    }

    /** A moment (type "moment", with photos) or a video (type "video"). */
    static class Entry {
        String uuid, type, caption = "", visibility = "private", city = "", country = "", street = "", colour;
        User owner;
        long created, updated, start, end, sharedTime;
        int reports;
        final List<String> likes = new ArrayList<String>();
        final List<Comment> comments = new ArrayList<Comment>();
        final Map<String, Long> favoritedBy = new LinkedHashMap<String, Long>();
        final List<Photo> photos = new ArrayList<Photo>();
        final List<String> coverPhotos = new ArrayList<String>();
    }

    static class Activity {
        String actor, target, model, action;
        long timestamp;
    }

    static class Notification {
        String uuid, recipient, type, text, action;
        User sender;
        Entry target;
        long timestamp;
        boolean seen;
    }

    static class Camera {
        String uuid, serial, owner, hardwareRevision;
    }

    final Map<String, User> users = new LinkedHashMap<String, User>();
    final Map<String, String> tokens = new LinkedHashMap<String, String>();
    final Map<String, Entry> entries = new LinkedHashMap<String, Entry>();
    final Map<String, Photo> photos = new LinkedHashMap<String, Photo>();
    final Map<String, String> devices = new LinkedHashMap<String, String>();
    final List<Camera> cameras = new ArrayList<Camera>();
    final List<Activity> activities = new ArrayList<Activity>();
    final List<Notification> notifications = new ArrayList<Notification>();
    JSONObject firmware;
    String base;
    private long lastTime;

    BackendStore(JSONObject seed, String base) throws JSONException, ParseException {
        this.base = base;
        firmware = seed.getJSONObject("firmware");
        JSONArray jUsers = seed.getJSONArray("users");
        for (int i = 0; i < jUsers.length(); i++) {
            JSONObject j = jUsers.getJSONObject(i);
            User user = new User();
            user.uuid = j.getString("uuid");
            user.email = j.getString("email");
            user.password = j.getString("password");
            user.fullName = j.getString("full_name");
            user.birthYear = j.optInt("birth_year");
            user.gender = j.optString("gender");
            user.country = j.optString("country");
            user.colour = j.optString("colour", "#888888");
            user.tosVersion = j.optInt("tos_version_accepted", 1);
            users.put(user.uuid, user);
        }
        seedEntries(seed.getJSONArray("moments"), "moment");
        seedEntries(seed.getJSONArray("videos"), "video");
    }

    private void seedEntries(JSONArray list, String type) throws JSONException, ParseException {
        SimpleDateFormat local = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        local.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int i = 0; i < list.length(); i++) {
            JSONObject j = list.getJSONObject(i);
            Entry entry = new Entry();
            entry.uuid = j.getString("uuid");
            entry.type = type;
            entry.owner = users.get(j.getString("owner"));
            entry.start = local.parse(j.getString("start")).getTime();
            entry.created = entry.start + 3600000L;
            entry.updated = entry.created;
            entry.caption = j.optString("caption");
            entry.visibility = j.optString("visibility", "private");
            if ("public".equals(entry.visibility)) {
                entry.sharedTime = entry.created;
            }
            entry.city = j.optString("city");
            entry.country = j.optString("country");
            entry.street = j.optString("street");
            entry.colour = j.optString("colour", "#444444");
            JSONArray likes = j.optJSONArray("likes");
            for (int k = 0; likes != null && k < likes.length(); k++) {
                entry.likes.add(likes.getString(k));
            }
            JSONArray comments = j.optJSONArray("comments");
            for (int k = 0; comments != null && k < comments.length(); k++) {
                Comment comment = new Comment();
                comment.uuid = newId("c");
                comment.user = users.get(comments.getJSONObject(k).getString("user"));
                comment.text = comments.getJSONObject(k).getString("text");
                comment.created = entry.created + 60000L * (k + 1);
                comment.updated = comment.created;
                entry.comments.add(comment);
            }
            JSONArray colours = j.optJSONArray("photos");
            for (int k = 0; colours != null && k < colours.length(); k++) {
                Photo photo = new Photo();
                photo.uuid = entry.uuid + "-p" + (k + 1);
                photo.colour = colours.getString(k);
                photo.moment = entry;
                photo.takenAt = entry.start + 60000L * k;
                photo.qualityScore = 0.5 + 0.1 * (k % 5);
                entry.photos.add(photo);
                photos.put(photo.uuid, photo);
            }
            entry.end = "moment".equals(type) && !entry.photos.isEmpty()
                    ? entry.photos.get(entry.photos.size() - 1).takenAt : entry.start + 30000L;
            entries.put(entry.uuid, entry);
        }
    }

    // ---- time and ids ----

    /** The current time in ms, strictly increasing, so every change gets its own "updated". */
    synchronized long now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return lastTime;
    }

    static String newId(String prefix) {
        return prefix + "-" + UUID.randomUUID().toString();
    }

    static String formatDate(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'000'Z", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(time));
    }

    /** Parses the query dates the app sends: ISO with a zone ("...123Z") or without one (UTC). */
    static long parseQueryDate(String value) {
        String[] patterns = {"yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm:ss.SSS", "yyyy-MM-dd'T'HH:mm:ss"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setTimeZone(TimeZone.getTimeZone("UTC"));
            format.setLenient(false);
            try {
                return format.parse(value.trim().replace(' ', '+')).getTime();
            } catch (ParseException e) {
                // next pattern
            }
        }
        throw new IllegalArgumentException("Bad date: " + value);
    }

    // ---- lookups ----

    User userByEmail(String email) {
        for (User user : users.values()) {
            if (user.email.equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    Entry entry(String type, String uuid) {
        Entry entry = entries.get(uuid);
        return entry != null && (type == null || type.equals(entry.type + "s")) ? entry : null;
    }

    /** The viewer may see their own entries and public ones. */
    static boolean visible(Entry entry, User viewer) {
        return entry.owner == viewer || "public".equals(entry.visibility);
    }

    /** Whether the user is tagged on a photo of the entry. */
    static boolean tagged(Entry entry, User user) {
        for (Photo photo : entry.photos) {
            for (Face face : photo.faces) {
                if (face.tagged == user) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Entries newest first (by start time). */
    List<Entry> sorted(List<Entry> list) {
        Collections.sort(list, new Comparator<Entry>() {
            @Override
            public int compare(Entry a, Entry b) {
                return a.start == b.start ? a.uuid.compareTo(b.uuid) : (a.start > b.start ? -1 : 1);
            }
        });
        return list;
    }

    String issueToken(User user) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, user.uuid);
        return token;
    }

    void touch(Entry entry) {
        entry.updated = now();
    }

    void record(User actor, Entry target, String action) {
        Activity activity = new Activity();
        activity.actor = actor.uuid;
        activity.target = target.uuid;
        activity.model = target.type;
        activity.action = action;
        activity.timestamp = now();
        activities.add(activity);
    }

    /** Tells the owner of an entry what someone else did to it. */
    void notify(User sender, Entry target, String type, String verb, String path) {
        if (sender == target.owner) {
            return;
        }
        Notification notification = new Notification();
        notification.uuid = newId("n");
        notification.recipient = target.owner.uuid;
        notification.type = type;
        notification.text = sender.fullName + " " + verb + " your " + target.type + ".";
        notification.action = path;
        notification.sender = sender;
        notification.target = target;
        notification.timestamp = now();
        notifications.add(notification);
    }

    void coverPhotosDefault(Entry moment) {
        List<String> kept = new ArrayList<String>();
        for (String id : moment.coverPhotos) {
            Photo photo = photos.get(id);
            if (photo != null && photo.moment == moment) {
                kept.add(id);
            }
        }
        moment.coverPhotos.clear();
        moment.coverPhotos.addAll(kept);
        for (int i = 0; i < moment.photos.size() && moment.coverPhotos.size() < 3; i++) {
            if (!moment.coverPhotos.contains(moment.photos.get(i).uuid)) {
                moment.coverPhotos.add(moment.photos.get(i).uuid);
            }
        }
    }

    void refreshTimes(Entry moment) {
        if (!moment.photos.isEmpty()) {
            moment.start = moment.photos.get(0).takenAt;
            moment.end = moment.photos.get(moment.photos.size() - 1).takenAt;
        }
        coverPhotosDefault(moment);
        touch(moment);
    }

    void deleteEntry(User actor, Entry entry) {
        entries.remove(entry.uuid);
        for (Photo photo : entry.photos) {
            photos.remove(photo.uuid);
        }
        record(actor, entry, "deleted");
    }

    // ---- JSON ----

    String avatarUrl(User user) {
        return base + "media/avatars/" + user.uuid + ".png?upload=" + user.avatarUploads;
    }

    JSONObject userJson(User user, boolean self) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uuid", user.uuid);
        json.put("full_name", user.fullName);
        json.put("avatar", new JSONObject().put("src", avatarUrl(user)));
        json.put("country", user.country);
        json.put("full_country", new Locale("", user.country == null ? "" : user.country).getDisplayCountry(Locale.US));
        json.put("groups", new JSONArray().put("public"));
        if (self) {
            json.put("email", user.email);
            json.put("birth_year", user.birthYear);
            json.put("gender", user.gender);
            json.put("facebook_connect", false);
            json.put("is_confirmed", true);
            json.put("tos_version_accepted", user.tosVersion);
            json.put("subscription_active", user.subscriptionActive);
            int moments = 0;
            int photoCount = 0;
            for (Entry entry : entries.values()) {
                if (entry.owner == user && "moment".equals(entry.type)) {
                    moments++;
                    photoCount += entry.photos.size();
                }
            }
            json.put("statistics", new JSONObject().put("moment_count", moments).put("photo_count", photoCount));
        }
        return json;
    }

    private JSONArray usersJson(List<String> uuids) throws JSONException {
        JSONArray array = new JSONArray();
        for (String uuid : uuids) {
            User user = users.get(uuid);
            if (user != null) {
                array.put(userJson(user, false));
            }
        }
        return array;
    }

    String photoUrl(Photo photo, String render) {
        return base + "media/photos/" + photo.uuid + "/" + render + ".png";
    }

    private static JSONObject render(String url, int width, int height) throws JSONException {
        return new JSONObject().put("url", url).put("size", new JSONObject().put("width", width).put("height", height));
    }

    JSONObject photoJson(Photo photo, User viewer) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", "photo");
        json.put("uuid", photo.uuid);
        json.put("moment_uuid", photo.moment.uuid);
        json.put("taken_at_local", formatDate(photo.takenAt));
        JSONObject renders = new JSONObject();
        renders.put("g1_smartphone", render(photoUrl(photo, "g1_smartphone"), BackendMedia.SMARTPHONE_WIDTH, BackendMedia.SMARTPHONE_HEIGHT));
        renders.put("g1_thumb_square", render(photoUrl(photo, "g1_thumb_square"), BackendMedia.THUMB_SIZE, BackendMedia.THUMB_SIZE));
        renders.put("g1_hd", render(photoUrl(photo, "g1_hd"), BackendMedia.HD_WIDTH, BackendMedia.HD_HEIGHT));
        json.put("renders", renders);
        boolean favorite = viewer != null && photo.favoritedBy.containsKey(viewer.uuid);
        // the app shows and toggles a photo's favorite star from its "trim" flag (Photo.isTrimmed)
        json.put("trim", favorite);
        json.put("favorite", favorite);
        if (favorite) {
            json.put("favorited_time", formatDate(photo.favoritedBy.get(viewer.uuid)));
        }
        json.put("quality_score", photo.qualityScore);
        JSONArray faces = new JSONArray();
        for (Face face : photo.faces) {
            faces.put(faceJson(face));
        }
        json.put("faces", faces);
        return json;
    }

    JSONObject faceJson(Face face) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uuid", face.uuid);
        json.put("created", formatDate(face.created));
        json.put("tagger", userJson(face.tagger, false));
        json.put("tagged", userJson(face.tagged, false));
        json.put("face_center", new JSONArray().put(face.x).put(face.y));
        json.put("label_center", new JSONArray().put(face.x).put(face.y + 40));
        json.put("url", base + "api/v2/photos/" + face.photo.uuid + "/faces/" + face.uuid + "/");
        return json;
    }

    JSONObject commentJson(Entry entry, Comment comment) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uuid", comment.uuid);
        json.put("url", base + "api/v2/" + entry.type + "s/" + entry.uuid + "/comments/" + comment.uuid + "/");
        json.put("text", comment.text);
        json.put("created", formatDate(comment.created));
        json.put("updated", formatDate(comment.updated));
        json.put("user", userJson(comment.user, false));
        return json;
    }

    /** A timeline entry; with full, a moment carries all its photos too. */
    JSONObject entryJson(Entry entry, User viewer, boolean full) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", entry.type);
        json.put("uuid", entry.uuid);
        json.put("created", formatDate(entry.created));
        json.put("updated", formatDate(entry.updated));
        json.put("start_timestamp_local", formatDate(entry.start));
        json.put("end_timestamp_local", formatDate(entry.end));
        json.put("user", userJson(entry.owner, false));
        json.put("address", new JSONObject().put("city", entry.city).put("country", entry.country).put("street", entry.street));
        json.put("short_url", base + "s/" + entry.uuid);
        json.put("caption", entry.caption);
        json.put("visibility", entry.visibility);
        boolean favorite = viewer != null && entry.favoritedBy.containsKey(viewer.uuid);
        json.put("favorite", favorite);
        if (favorite) {
            json.put("favorited_time", formatDate(entry.favoritedBy.get(viewer.uuid)));
        }
        // likers and latest comments newest first, as TimelineEntry.addLiker/addLatestComment keep them
        List<String> likers = new ArrayList<String>(entry.likes);
        Collections.reverse(likers);
        json.put("likes", new JSONObject().put("count", entry.likes.size()).put("users", usersJson(likers)));
        JSONArray latest = new JSONArray();
        for (int i = entry.comments.size() - 1; i >= Math.max(0, entry.comments.size() - 3); i--) {
            latest.put(commentJson(entry, entry.comments.get(i)));
        }
        json.put("comments", new JSONObject().put("count", entry.comments.size()).put("latest", latest));
        List<String> tagged = new ArrayList<String>();
        for (Photo photo : entry.photos) {
            for (Face face : photo.faces) {
                if (!tagged.contains(face.tagged.uuid)) {
                    tagged.add(face.tagged.uuid);
                }
            }
        }
        json.put("tagged_users", new JSONObject().put("count", tagged.size()).put("users", usersJson(tagged)));
        JSONArray groups = new JSONArray();
        if ("public".equals(entry.visibility)) {
            groups.put(new JSONObject().put("name", "public").put("shared_time", formatDate(entry.sharedTime)));
        }
        json.put("shared_to", new JSONObject().put("groups", new JSONObject().put("count", groups.length()).put("results", groups)));
        if ("moment".equals(entry.type)) {
            coverPhotosDefault(entry);
            JSONArray covers = new JSONArray();
            for (String id : entry.coverPhotos) {
                Photo photo = photos.get(id);
                covers.put(new JSONObject().put("uuid", id).put("renders",
                        new JSONObject().put("g1_smartphone", render(photoUrl(photo, "g1_smartphone"), BackendMedia.SMARTPHONE_WIDTH, BackendMedia.SMARTPHONE_HEIGHT))));
            }
            json.put("cover_photos", covers);
            if (full) {
                JSONArray list = new JSONArray();
                for (Photo photo : entry.photos) {
                    list.put(photoJson(photo, viewer));
                }
                json.put("photos", list);
            }
        } else {
            JSONObject renders = new JSONObject();
            String[] names = {"g1_240p", "g1_360p", "g1_480p", "g1_720p"};
            for (String name : names) {
                renders.put(name, new JSONObject().put("url", base + "media/videos/" + entry.uuid + "/" + name + ".mp4"));
            }
            json.put("renders", renders);
            json.put("video_thumbs", new JSONArray().put(new JSONObject().put("renders", new JSONObject().put("g1_hd",
                    render(base + "media/videos/" + entry.uuid + "/thumb.png", BackendMedia.HD_WIDTH, BackendMedia.HD_HEIGHT)))));
        }
        return json;
    }

    JSONObject activityJson(Activity activity) throws JSONException {
        return new JSONObject().put("actor_uuid", activity.actor).put("target_uuid", activity.target)
                .put("target_model", activity.model).put("action", activity.action).put("timestamp", formatDate(activity.timestamp));
    }

    JSONObject notificationJson(Notification notification) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("uuid", notification.uuid);
        json.put("timestamp", formatDate(notification.timestamp));
        json.put("seen", notification.seen);
        json.put("type", notification.type);
        json.put("text", notification.text);
        json.put("action", notification.action);
        json.put("sender", new JSONObject().put("image_url", avatarUrl(notification.sender)).put("type", "circle")
                .put("action", "/users/" + notification.sender.uuid));
        Entry target = notification.target;
        String image = "moment".equals(target.type) && !target.photos.isEmpty()
                ? photoUrl(target.photos.get(0), "g1_thumb_square") : base + "media/videos/" + target.uuid + "/thumb.png";
        json.put("target", new JSONObject().put("image_url", image).put("type", "square").put("action", notification.action));
        json.put("entities", new JSONObject().put("user_tags", new JSONArray().put(new JSONObject()
                .put("name", notification.sender.fullName).put("action", "/users/" + notification.sender.uuid)
                .put("start", 0).put("end", notification.sender.fullName.length()))));
        return json;
    }
}
