/*
 * Downloads a photo or video in the background, saves it to a public pictures or movies folder,
 * and hands the file Uri, or null on any failure, to onShared on the main thread. A visitor fills
 * a PendingShare whose fileName field carries the download URL and whose mimeType field carries a
 * timestamp-based base name. Only when the directory, URL and base name are all set does the task
 * run a blocking download of up to 30 seconds and write the bytes to disk. Subclasses supply
 * onShared.
 */
package com.lanmetia.main.share;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.webkit.MimeTypeMap;

import com.android.volley.toolbox.RequestFuture;
import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.core.types.Category;
import com.lanmetia.main.w.favoritemedia.MediaVisitor;
import com.lanmetia.main.model.Photo;
import com.lanmetia.main.model.Video;
import com.lanmetia.main.render.DefaultRenderUrlSelector;
import com.lanmetia.main.render.NoRenderUrlException;
import com.lanmetia.main.render.RenderUrlSelector;
import com.lanmetia.main.session.DateFormatter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.joda.time.LocalDateTime;
import timber.log.Timber;

public abstract class MediaShareTask extends AsyncTask<Category, Void, Uri> {

    RequestFactory fetcher = new RequestFactory();

    @Override
    protected Uri doInBackground(Category... params) {
        // This runs on the worker thread, which the blocking future.get in saveToFile requires.
        return createShareUri(params);
    }

    public abstract void onShared(Uri uri);

    @Override
    public void onPostExecute(Uri uri) {
        // Runs on the main thread after doInBackground; a null uri means a failed download, a
        // failed write or missing share data.
        onShared(uri);
    }

    protected Uri createShareUri(Category... params) {
        // Executing with zero or several categories throws here, on the worker thread.
        if (params.length != 1) {
            throw new IllegalArgumentException("Task requires exactly one parameter");
        }

        final Category media = params[0];
        // The visitor below cannot assign local variables, so it writes its results into this
        // holder instead.
        final PendingShare pendingShare = new PendingShare();
        final String dirName = NarrativeApplication.getInstance().getString(R.string.dir_name_narrative_shared);

        media.accept(new MediaVisitor() {

            @Override
            public void visitPhoto(Photo photo) {
                final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirName + "/");
                // The mkdirs result is ignored; if the folder cannot be made, the failure shows up
                // later as an IOException when the file is written.
                dir.mkdirs();

                // Photos are shared from their thumbnail URL.
                final String url = photo.getThumbUrl();

                final String mime = DateFormatter.formatFileTimestamp(photo.getTakenAt());

                pendingShare.setDirectory(dir);
                pendingShare.setFileName(url);
                pendingShare.setMimeType(mime);
            }

            @Override
            public void visitVideo(Video video) {
                final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES), dirName + "/");
                dir.mkdirs();

                final RenderUrlSelector renderUrlSelector = new DefaultRenderUrlSelector();
                String url = null;
                try {
                    url = renderUrlSelector.selectRenderUrl(video);
                } catch (NoRenderUrlException ex) {
                    // When no render URL exists, url stays null, so the check after the visit
                    // returns null without attempting a download.
                    logError(ex, "Failed to share. Renders are missing for video %s", video.getId());
                }

                // The entry's start timestamp is converted to local time before it is turned into
                // the base file name.
                final LocalDateTime takenAt = video.getEntry().getStartTimestamp().toLocalDateTime();
                final String mime = DateFormatter.formatFileName(takenAt);


                pendingShare.setDirectory(dir);
                pendingShare.setFileName(url);
                pendingShare.setMimeType(mime);
            }
        });

        // All three values must be non-null before anything is downloaded; otherwise the share
        // yields null.
        return pendingShare.getDirectory() != null
                && pendingShare.getFileName() != null
                && pendingShare.getMimeType() != null
                ? saveToFile(pendingShare)
                : null;

    }

    private Uri saveToFile(PendingShare pendingShare) {
        final File downloadDir = pendingShare.getDirectory();

        final String url = pendingShare.getFileName();
        final String mime = pendingShare.getMimeType();

        RequestFuture future = RequestFuture.newFuture();
        // The same future acts as both the success and the error listener, and the request is
        // tagged with this task.
        fetcher.getBytes(url, future, future).setTag(this);

        byte[] imageData;
        try {
            // Waits at most 30 seconds; an interrupt, an error response or a timeout is logged and
            // yields null.
            imageData = (byte[]) future.get(30, TimeUnit.SECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException ex) {
            reportFailure(ex);
            return null;
        }

        try {
            // The name is the base name, a dot and the extension MimeTypeMap reads from the URL,
            // so a base name T with a URL ending in "clip.mp4" gives "T.mp4".
            final File file = new File(downloadDir, mime + "." + MimeTypeMap.getFileExtensionFromUrl(url));
            // If a file with that name already exists, it is not recreated; the FileOutputStream
            // below truncates it and overwrites its contents.
            if (!file.exists()) {
                file.createNewFile();
            }

            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                fos.write(imageData);
                fos.flush();
            } finally {
                if (fos != null) {
                    fos.close();
                }
            }

            // Returns a file-scheme Uri pointing at the saved copy.
            return Uri.fromFile(file);
        } catch (IOException ex) {
            reportFailure(ex);
        }

        return null;
    }

    private void reportFailure(Throwable throwable) {
        logError(throwable, "Failed to share favorite");
    }

    private void logError(Throwable throwable, String message, Object... args) {
        // Timber formats the message with args, as in the video error that names the video id.
        Timber.e(throwable, message, args);
    }

    /**
     * Mutable holder filled by the visitor. Its field names do not match its contents: fileName
     * holds the download URL and mimeType holds the base file name.
     */
    private class PendingShare {

        private File directory;
        private String fileName;
        private String mimeType;

        public PendingShare() {
        }

        public void setDirectory(File directory) {
            this.directory = directory;
        }

        public void setFileName(String fileName) {
            this.fileName = fileName;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }

        public File getDirectory() {
            return directory;
        }

        public String getFileName() {
            return fileName;
        }

        public String getMimeType() {
            return mimeType;
        }
    }
}
