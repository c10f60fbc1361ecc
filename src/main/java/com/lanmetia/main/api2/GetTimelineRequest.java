/*
 * Builds URIs for the home, public and per-user timelines and fetches one page with an
 * authenticated GET, turning the JSON into a FeedPage. Each URI starts from the version-2 base
 * with the shared query parameters and then adds its own path. parseTimeline also stamps the page
 * with the server's Date header when one is present.
 */
package com.lanmetia.main.api2;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.lanmetia.main.api.model.FeedPage;
import com.lanmetia.main.session.DateFormatter;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GetTimelineRequest extends ApiRequest {
	@Override
	protected Object parseResponse(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
		return parseTimeline(response, headers);
	}

	private static Uri.Builder buildTimelineBuilder(@Nullable String cursor, @Nullable org.joda.time.DateTime updatedSince, @Nullable Integer limit) {
		Uri.Builder uriBuilder = baseUriBuilder();
		// Uri.Builder keeps the path and the query apart, so adding the query first still places
		// it after the path segments appended later.
		appendTimelineParams(uriBuilder, cursor, updatedSince, limit);
		return uriBuilder;
	}

	public static Uri buildTimelineUri(@Nullable String cursor, @Nullable org.joda.time.DateTime updatedSince, @Nullable Integer limit) {
		Uri.Builder uriBuilder = buildTimelineBuilder(cursor, updatedSince, limit);
		// For example, cursor "c1", no date and limit 50 give
		// .../api/v2/timeline/?cover_photos=3&cursor=c1&limit=50.
		uriBuilder.appendPath("timeline").appendPath("");

		return uriBuilder.build();
	}

	public static Uri buildPublicTimelineUri(@Nullable String cursor, @Nullable Integer limit) {
		// The public and user timelines never pass updatedSince, so only the home timeline can
		// carry updated__gte.
		Uri.Builder uriBuilder = buildTimelineBuilder(cursor, null, limit);
		uriBuilder.appendPath("groups").appendPath("public").appendPath("timeline").appendPath("");

		return uriBuilder.build();
	}

	public static Uri buildUserTimelineUri(@Nullable String cursor, @NonNull String userId, @Nullable Integer limit) {
		Uri.Builder uriBuilder = buildTimelineBuilder(cursor, null, limit);
		uriBuilder.appendPath("users").appendPath(userId).appendPath("timeline").appendPath("");

		return uriBuilder.build();
	}

	private static void appendTimelineParams(Uri.Builder uriBuilder, @Nullable String cursor, @Nullable org.joda.time.DateTime updatedSince, @Nullable Integer limit) {
		uriBuilder.appendQueryParameter("cover_photos", String.valueOf(3));
		// Null and empty cursors are both skipped.
		if (!TextUtils.isEmpty(cursor)) {
			uriBuilder.appendQueryParameter("cursor", cursor);
		}
		if (null != updatedSince) {
			uriBuilder.appendQueryParameter("updated__gte", DateFormatter.formatIsoTime(updatedSince));
		}
		if (null != limit) {
			uriBuilder.appendQueryParameter("limit", limit.toString());
		}
	}

	public GetTimelineRequest(@NonNull Uri uri, @NonNull com.android.volley.Response.Listener listener, @Nullable com.android.volley.Response.ErrorListener errorListener) {
        super(true, Method.GET, uri, listener, errorListener);
	}

	protected FeedPage parseTimeline(@NonNull final JSONObject response, @Nullable final Map<String, String> headers) throws JSONException {
		FeedPage feedPage = new FeedPage(response);

		// If the headers map or its Date entry is missing, the response date stays unset.
		if (null != headers && headers.containsKey("Date")) {
			feedPage.setResponseDate(DateFormatter.parseDateTime(headers.get("Date")));
		}

		return feedPage;
	}
}
