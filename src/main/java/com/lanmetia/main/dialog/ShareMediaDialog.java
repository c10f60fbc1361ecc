/*
 * Lists the apps that can receive one or more media files, with a preview of the files as a
 * non-selectable header, and starts the chosen app with a send intent. The file list and an
 * analytics origin come in through the arguments. onCreate reads them and works out the common
 * MIME type. onCreateView builds the intent, queries matching activities and lists them. Tapping
 * an app records an analytics event, points the intent at that activity, starts it and dismisses.
 * wasShared and the dismiss listener let the caller find out afterwards whether anything was sent.
 */
package com.lanmetia.main.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.lanmetia.main.R;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.session.ShareHelper;
import com.lanmetia.main.thumbnails.share.ShareTargetAdapter;
import com.lanmetia.main.thumbnails.share.ThumbnailAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ShareMediaDialog extends DialogFragment {

    public interface DismissListener {
        void onDismissed();
    }

    /**
     * Holds the file Uris exactly as read from the arguments, and is put straight into the intent
     * extras.
     */
    private ArrayList fileList;
    private String analyticsOrigin;
    private String mimeType;
    /**
     * Turns true just before a target app is started; wasShared returns it.
     */
    private boolean shared = false;
    /**
     * Set through setOnDismissListener rather than the arguments, so it exists only on the
     * instance it was set on.
     */
    private DismissListener listener;

    public static ShareMediaDialog newInstance(Uri file, String analyticsOrigin) {
        // A single file is wrapped in a one-element list, so both factories produce the same
        // arguments.
        return newInstanceForList(new ArrayList(Collections.singletonList(file)), analyticsOrigin);
    }

    public static ShareMediaDialog newInstanceForList(ArrayList file, String analyticsOrigin) {
        Bundle args = new Bundle();
        args.putParcelableArrayList("file_list", file);
        args.putString("analytics_event_origin", analyticsOrigin);

        ShareMediaDialog dialog = new ShareMediaDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        fileList = getArguments().getParcelableArrayList("file_list");
        analyticsOrigin = getArguments().getString("analytics_event_origin");
        mimeType = ShareHelper.getCommonMimeType(fileList);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_media_dialog, container, false);
        ListView list = (ListView) view.findViewById(R.id.share_items);
        // The header is added as non-selectable and takes list position 0, which shifts every app
        // entry down by one.
        list.addHeaderView(createHeader(inflater), null, false);

        Intent intent;
        // More than one file needs ACTION_SEND_MULTIPLE with a list extra; otherwise ACTION_SEND
        // carries the first Uri.
        if (fileList.size() > 1) {
            intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
            intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, fileList);
        } else {
            intent = new Intent(Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, (Parcelable) fileList.get(0));
        }

        intent.setType(mimeType);

        String shareTitle = ShareHelper.getSharingMessage(mimeType, fileList.size());

        TextView title = (TextView) view.findViewById(R.id.title);
        title.setText(shareTitle);

        // Only activities that accept this action and MIME type are listed; the flags value 0 adds
        // no match options.
        List<ResolveInfo> apps = getActivity().getPackageManager().queryIntentActivities(intent, 0);
        final ShareTargetAdapter adapter = new ShareTargetAdapter(getActivity(), apps);
        list.setAdapter(adapter);

        // Copied to a final local so the anonymous listener can use it; every click re-targets
        // this same intent object.
        final Intent finalIntent = intent;
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // One is subtracted for the header row; for example, list position 1 is adapter
                // index 0, the first app.
                ResolveInfo info = (ResolveInfo) adapter.getItem(position - 1);

                finalIntent.setClassName(info.activityInfo.packageName, info.activityInfo.name);

                String mediaKind = ShareHelper.getMediaKind(mimeType);
                // The app's visible label, lowercased, is sent to analytics as the provider name.
                String provider = info.loadLabel(getActivity().getPackageManager()).toString().toLowerCase();

                // track the share
                AnalyticsTracker.trackShareWithCount(mediaKind, analyticsOrigin, provider, fileList.size());

                String message = ShareHelper.getShareText(info.activityInfo.packageName);

                // Extra text is attached only when ShareHelper returns a message for that package.
                if (message != null) {
                    finalIntent.putExtra(Intent.EXTRA_TEXT, message);
                }

                shared = true;
                getActivity().startActivity(finalIntent);
                dismiss();
            }
        });

        return view;
    }

    private View createHeader(LayoutInflater inflater) {
        return fileList.size() > 1 ? createMultipleHeader(inflater) : createSingleHeader(inflater);
    }

    private View createSingleHeader(LayoutInflater inflater) {
        View header = inflater.inflate(R.layout.share_list_header_single, null, false);
        ImageView imageView = (ImageView) header.findViewById(R.id.image);

        // Loads the single file from its local path, cropped to fill the preview.
        Glide.with(getContext())
                .load("file://" + ((Uri) fileList.get(0)).getPath())
                .centerCrop()
                .into(imageView);

        return header;
    }

    private View createMultipleHeader(LayoutInflater inflater) {
        View header = inflater.inflate(R.layout.share_list_header_multiple, null, false);
        RecyclerView thumbs = (RecyclerView) header.findViewById(R.id.share_thumbs);
        thumbs.setAdapter(new ThumbnailAdapter(getActivity(), fileList));
        thumbs.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));

        return header;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the window title, since the layout supplies its own title view.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    public boolean wasShared() {
        return shared;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The listener runs before the fragment's own dismiss handling.
        if(listener != null) {
            listener.onDismissed();
        }
        super.onDismiss(dialog);
    }

    public void setOnDismissListener(DismissListener listener) {
        this.listener = listener;
    }
}
