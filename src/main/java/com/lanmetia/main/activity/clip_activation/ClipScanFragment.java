/*
 * Runs a Bluetooth LE search for clips and shows the ones found as a tappable list. Subclasses
 * supply the actual scan through startScan and stopScan, and report each result to onClipFound.
 * Results whose advertised UUIDs include the clip service are kept in a map keyed by device
 * address, and each new or changed entry rebuilds the list on the UI thread. After the first such
 * entry, a Handler task stops and restarts the scan every 5 seconds until onPause cancels it.
 * Scanning starts in onResume only while the adapter is enabled; otherwise the fragment back stack
 * is popped.
 */
package com.lanmetia.main.activity.clip_activation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.ParcelUuid;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanmetia.main.R;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.ConnectivityReceiver;
import com.lanmetia.main.base.BaseActivity;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.bluetooth.BluetoothStateReceiver;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.ui.LogoutView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import timber.log.Timber;

public abstract class ClipScanFragment extends BaseFragment implements BluetoothStateReceiver.StateListener, ConnectivityReceiver.ConnectivityListener
{
    protected BluetoothAdapter bluetoothAdapter;

    protected LinearLayout clipListView;

    // Periodically restarts the BLE scan
    private Runnable restartTask = new Runnable()
    {
        @Override
        public void run()
        {
            // restartScan cancels any pending run of this task, so rescheduling right after it
            // leaves exactly one restart queued.
            restartScan();
            scheduleRestart();
        }
    };
    /**
     * Maps a device address string to the last DiscoveredClip seen for it. onClipFound hands the
     * list refresh to the UI thread, so puts and reads can happen on different threads.
     */
    private ConcurrentHashMap foundClips;
    private ClipSelectListener clipSelectListener;
    private BluetoothStateReceiver bleScanner;
    private ConnectivityReceiver permissionHelper;
    /**
     * Created without a Looper argument in onCreate, so it is bound to the main thread and
     * restartTask runs there.
     */
    private Handler handler;
    private LogoutView host;

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The hosting context must implement both ClipSelectListener and LogoutView, or these
        // casts throw ClassCastException.
        this.clipSelectListener = (ClipSelectListener) context;
        this.host = (LogoutView) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        handler = new Handler();
        foundClips = new ConcurrentHashMap();

        bleScanner = new BluetoothStateReceiver(getActivity(), this);
        permissionHelper = new ConnectivityReceiver(getActivity(), this);

        // Keeps the screen on for the fragment's whole life; onDestroy clears the flag.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Both receivers are registered here and unregistered in onPause, so they stay active only
        // while the fragment is resumed.
        bleScanner.register();
        permissionHelper.register();

        this.host.showFailure();

        ((BaseActivity)getActivity()).getSupportActionBar().setTitle(R.string.activate_clip_2);
        AnalyticsTracker.trackOnboardingActivationSearchingDevice();

        ensureBluetoothScan();
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Cancels the pending restart before unregistering, so restartTask cannot start scanning
        // again while paused.
        stopScanning();

        bleScanner.unregister();
        permissionHelper.unregister();
    }

    @Override
    public void onDestroy()
    {
        bleScanner.clear();
        permissionHelper.clear();

        // If the activity is already detached, the keep-screen-on flag is not cleared here.
        if(getActivity() != null)
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View view = inflater.inflate(R.layout.fragment_scanning, container, false);
        clipListView = (LinearLayout) view.findViewById(R.id.clip_list);

        return view;
    }

    private void ensureBluetoothScan()
    {
        if(bluetoothAdapter.isEnabled())
        {
            startScan();
        }
        else
        {
            // This runs on every periodic restart too. If Bluetooth is turned off mid-search, the
            // screen is left at the next restart instead of scanning.
            getFragmentManager().popBackStack();
        }
    }

    protected abstract void startScan();
    protected abstract void stopScan();

    private void stopScanning()
    {
        cancelRestart();

        // stopScan is skipped while the adapter is off, but any pending restart has already been
        // cancelled.
        if(bluetoothAdapter.isEnabled())
        {
            stopScan();
        }
    }

    private void restartScan()
    {
        Timber.d("Restarting BLE Scan");

        stopScanning();
        ensureBluetoothScan();
    }

    protected void onClipFound(final BluetoothDevice device, @Nullable List<ParcelUuid> uuids, Map<ParcelUuid, byte[]> serviceData)
    {
        // Results that arrive after the fragment is detached are dropped.
        if (getActivity() == null) return;

        if (hasClipService(uuids))
        {
            final DiscoveredClip clip = DiscoveredClip.fromScanResult(device, serviceData);
            // Example: clip A is seen first, so it is stored and the list refreshes. A repeat with
            // an equal DiscoveredClip is only logged. A changed state replaces the stored entry
            // and refreshes the list again.
            if(isNewClipState(clip))
            {
                foundClips.put(device.getAddress(), clip);

                // Each new or changed clip pushes the next restart 5 seconds out.
                scheduleRestart();
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        refreshClipList();
                    }
                });

                // This is true after any put that leaves one entry. Example: A is stored, size is
                // 1, and the event is tracked. If A then changes state, size is still 1, so it is
                // tracked again.
                if (foundClips.size() == 1) {
                    AnalyticsTracker.trackOnboardingActivationDeviceFound();
                }

                Timber.d("Found a new/updated clip: %s", device);
            }
            else
            {
                Timber.d("Clip has same state as last time seen: %s", device);
            }
        } else {
            Timber.d("Scan found a unknown BLE device: %s", device);
        }
    }

    private boolean isNewClipState(DiscoveredClip clip)
    {
        String key = clip.getDevice().getAddress();
        return !clip.equals(foundClips.get(key));
    }

    private void refreshClipList()
    {
        clipListView.removeAllViews();

        // Takes a snapshot of the map values and orders them by DiscoveredClip's natural ordering;
        // the whole list is rebuilt each time.
        ArrayList<DiscoveredClip> clips = new ArrayList<>(foundClips.values());
        Collections.sort(clips);

        for (final DiscoveredClip clip : clips)
        {
            addClipItem(clip);
        }
    }

    private void addClipItem(final DiscoveredClip clip) {
        View clipItem = LayoutInflater.from(getContext()).inflate(R.layout.cliplist_item, clipListView, false);

        ((TextView) clipItem.findViewById(R.id.clip_name)).setText(clip.getDevice().getName());
        final ImageView iconImageView = (ImageView) clipItem.findViewById(R.id.clip_icon);
        TextView pairableLabel = (TextView) clipItem.findViewById(R.id.clip_not_pairable);

        // Type code 1 uses the black icon, 2 white and 3 red. Any other code, or no type, falls
        // back to black.
        if(clip.getClipType() != null)
        {
            switch(clip.getClipType().getCode())
            {
                case 1:
                    iconImageView.setImageResource(R.drawable.small_clip_black);
                    break;
                case 2:
                    iconImageView.setImageResource(R.drawable.small_clip_white);
                    break;
                case 3:
                    iconImageView.setImageResource(R.drawable.small_clip_red);
                    break;
                default:
                    iconImageView.setImageResource(R.drawable.small_clip_black);
                    break;
            }
        }
        else
        {
            iconImageView.setImageResource(R.drawable.small_clip_black);
        }

        // Only ready clips get a click handler. The others show the not-pairable label at half
        // opacity and ignore taps.
        if(clip.isReady())
        {
            clipItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clipSelectListener.onClipSelected(clip);
                }
            });
        }
        else
        {
            pairableLabel.setVisibility(View.VISIBLE);
            clipItem.setAlpha(0.5f);
        }

        clipListView.addView(clipItem);
    }

    private boolean hasClipService(@Nullable List<ParcelUuid> uuids) {
        // A result with no UUID list is treated as not a clip.
        if(uuids == null)
            return false;

        return uuids.contains(new ParcelUuid(GattUuids.CLIP_SERVICE_UUID));
    }

    public interface ClipSelectListener
    {
        void onClipSelected(DiscoveredClip clip);
    }

    private void scheduleRestart()
    {
        // Cancelling first keeps a single pending restartTask, so repeated finds only move its
        // deadline.
        cancelRestart();
        handler.postDelayed(restartTask, 5000l /* 5 seconds*/);
    }

    private void cancelRestart()
    {
        handler.removeCallbacks(restartTask);
    }

    @Override
    public void onConnected()
    {

    }

    @Override
    public void onDisconnected()
    {

    }

    @Override
    public void onTurningOn()
    {

    }

    @Override
    public void onOn()
    {

    }

    @Override
    public void onTurningOff()
    {

    }

    @Override
    public void onOff()
    {

    }
}
