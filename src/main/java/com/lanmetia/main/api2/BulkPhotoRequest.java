package com.lanmetia.main.api2;

import com.google.common.base.Joiner;

import java.util.List;

public class BulkPhotoRequest extends ApiRequest {
	public BulkPhotoRequest(List photoIds, com.a.a.m.b_2 listener, com.a.a.m.a_2 errorListener) {
        // The IDs are joined with commas into one segment, so [1, 2, 3] gives
        // "photos/bulk/1,2,3/". A null element makes Joiner throw.
        super(true, 3, 2, String.format("photos/bulk/%s/", Joiner.on(',').join(photoIds)), listener, errorListener);
	}

	@Override
	protected com.a.a.m a(com.a.a.i response) {
		return com.a.a.m.a(response.a, f());
	}
}
