/*
 * Download fragment whose request also shows a system notification that stays after completion and
 * lists the file in the system Downloads UI.
 */
package com.lanmetia.main.download;

import android.app.DownloadManager;
import android.net.Uri;
import android.support.annotation.NonNull;

import com.lanmetia.main.model.Video;
import com.lanmetia.main.render.NoRenderUrlException;

public class VisibleDownloadFragment extends DownloadFragment {

  public static VisibleDownloadFragment newInstance(Video video) throws NoRenderUrlException {
    // withArguments returns the instance it was given, so this cast holds.
    return (VisibleDownloadFragment) withArguments(new VisibleDownloadFragment(), video);
  }

  @NonNull @Override protected DownloadManager.Request createRequest(Uri uri) {
    DownloadManager.Request request = super.createRequest(uri);
    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
    request.setVisibleInDownloadsUi(true);
    return request;
  }
}
