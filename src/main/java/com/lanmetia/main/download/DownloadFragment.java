/*
 * Downloads one video through the system DownloadManager and reports success or failure to the
 * host activity. withArguments stores the video id, the chosen render URL and the title in the
 * fragment arguments, and onCreate reads them back. On a first creation onCreate enqueues a
 * request built by createRequest; after recreation it restores the saved download id and
 * completion flag and does not enqueue again. A receiver registered in onCreate and unregistered
 * in onDestroy waits for that id to complete, then checkDownloadStatus queries the manager and
 * dispatchStatus calls the listener. The host context must implement DownloadListener, because
 * onAttach casts it.
 */
package com.lanmetia.main.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.webkit.MimeTypeMap;

import com.lanmetia.main.R;
import com.lanmetia.main.format.VideoFormat;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.render.DefaultRenderUrlSelector;
import com.lanmetia.main.render.NoRenderUrlException;
import com.lanmetia.main.render.RenderUrlSelector;

import timber.log.Timber;

public class DownloadFragment extends Fragment {

  /**
   * Shared by every instance; it decides which of the video's URLs is downloaded.
   */
  private static final RenderUrlSelector uriResolver = new DefaultRenderUrlSelector();

  /**
   * Id returned by enqueue; it is saved across recreation so the same download keeps being
   * tracked.
   */
  private long downloadId;
  private DownloadManager downloadManager;
  private DownloadCompleteReceiver completeReceiver;
  private DownloadListener listener;
  private String videoUri;
  private String videoUuid;
  private String downloadTitle;
  /**
   * Set by the receiver when the broadcast for downloadId arrives, and saved so that a completion
   * seen before recreation is checked again in onActivityCreated.
   */
  private boolean downloadComplete;

  /**
   * Subclass factories pass a fresh instance here; a NoRenderUrlException from the selector goes
   * to the caller.
   */
  protected static DownloadFragment withArguments(DownloadFragment fragment, Video video)
      throws NoRenderUrlException {
    Bundle args = new Bundle();
    // The bundle is attached before it is filled; the puts below still reach the fragment because
    // it holds this same Bundle object.
    fragment.setArguments(args);

    args.putString("video_uuid", video.getId());
    args.putString("video_uri", uriResolver.selectRenderUrl(video));
    args.putString("download_title", VideoFormat.videoTitle(video.getEntry()));

    return fragment;
  }

  @Override public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putLong("download_id", downloadId);
    outState.putBoolean("download_complete", downloadComplete);
  }

  @Override public void onAttach(Context context) {
    super.onAttach(context);
    // Throws ClassCastException if the host does not implement DownloadListener.
    listener = (DownloadListener) context;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    downloadManager = (DownloadManager) getActivity().getSystemService(Context.DOWNLOAD_SERVICE);
    completeReceiver = new DownloadCompleteReceiver();
    // The broadcast fires for every download in the system, so onReceive filters by id.
    getActivity().registerReceiver(completeReceiver,
        new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

    videoUri = getArguments().getString("video_uri");
    Uri uri = Uri.parse(videoUri);
    videoUuid = getArguments().getString("video_uuid");
    downloadTitle = getArguments().getString("download_title");

    // Only a first creation enqueues, so a rotation does not start a second download of the same
    // file.
    if (savedInstanceState == null) {
      DownloadManager.Request request = createRequest(uri);
      downloadId = downloadManager.enqueue(request);
    } else {
      downloadId = savedInstanceState.getLong("download_id");
      downloadComplete = savedInstanceState.getBoolean("download_complete");
    }
  }

  @Override public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The listener was attached again in onAttach, so a result that arrived before recreation is
    // reported to the new host.
    if (downloadComplete) {
      checkDownloadStatus();
    }
  }

  /**
   * Saves into the public Movies directory under the app's folder, named by uuid plus the URL's
   * extension; for example a URL ending "clip.mp4" and uuid "abc" give "<folder>/abc.mp4" with
   * type "video/mp4".
   */
  @NonNull protected DownloadManager.Request createRequest(Uri uri) {
    DownloadManager.Request request = new DownloadManager.Request(uri);

    // Get the extension of the download
    String extension = MimeTypeMap.getFileExtensionFromUrl(videoUri);

    // Add the extension to the file name so android knows what the file type is.
    request.setDestinationInExternalPublicDir(Environment.DIRECTORY_MOVIES,
        getString(R.string.dir_name_narrative_saved) + "/" + videoUuid + "." + extension);

    request.setMimeType(MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension));

    request.setTitle(downloadTitle);

    return request;
  }

  @Override public void onDestroy() {
    super.onDestroy();

    // Pairs with the registration in onCreate; clearing listener drops the reference to the old
    // host.
    getActivity().unregisterReceiver(completeReceiver);
    completeReceiver = null;
    listener = null;
  }

  /**
   * If the cursor is empty, for example after the download was removed, nothing is reported; the
   * cursor is closed in every case.
   */
  private void checkDownloadStatus() {
    Cursor dcur = downloadManager.query(new DownloadManager.Query().setFilterById(downloadId));

    try {
      if (dcur.moveToFirst()) {
        int i = dcur.getColumnIndexOrThrow(DownloadManager.COLUMN_STATUS);
        dispatchStatus(dcur.getInt(i));
      }
    } finally {
      dcur.close();
    }
  }

  /**
   * Only successful and failed statuses reach the listener, so pending, running and paused
   * downloads produce no callback. Success is reported only when both the local Uri and the MIME
   * type are known.
   */
  private void dispatchStatus(int status) {
    Timber.d("Dispatching download complete based on Download Manager status=%d", status);

    switch (status) {
      case DownloadManager.STATUS_SUCCESSFUL: {
        Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
        String type = downloadManager.getMimeTypeForDownloadedFile(downloadId);

        if (uri != null && type != null) {
          listener.onDownloadComplete(getTag(), uri, type);
        }
        break;
      }

      case DownloadManager.STATUS_FAILED: {
        listener.onDownloadFailed(getTag());
        break;
      }
    }
  }

  public void cancelDownload() {
    // Asks the manager to cancel and remove this download.
    downloadManager.remove(downloadId);
  }

  private class DownloadCompleteReceiver extends BroadcastReceiver {

    @Override public void onReceive(Context context, Intent intent) {
      // Broadcasts for other downloads carry other ids and are ignored.
      long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
      if (DownloadFragment.this.downloadId == downloadId) {
        downloadComplete = true;
        checkDownloadStatus();
      }
    }
  }

  public interface DownloadListener {
    void onDownloadComplete(@Nullable String tag, @NonNull Uri localUri, @NonNull String mimeType);
    void onDownloadFailed(@Nullable String tag);
  }
}
