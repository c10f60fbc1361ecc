package com.lanmetia.main.api2;

public class PhotoFaceRequest extends ApiRequest {
	public PhotoFaceRequest(String photoId, String faceId, com.a.a.m.b_2 listener, com.a.a.m.a_2 errorListener) {
        // The IDs are inserted as-is, so "p1" and "f2" give "photos/p1/faces/f2/".
        super(true, 3, 2, String.format("photos/%s/faces/%s/", photoId, faceId), listener, errorListener);
	}

	@Override
	protected com.a.a.m a(com.a.a.i response) {
		return com.a.a.m.a(response.a, f());
	}
}
