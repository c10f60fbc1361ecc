/*
 * Displays the live status and settings of the paired clip and lets the user change them through a
 * bound Bluetooth service. onStart binds the service. Its state events move clipState through
 * statuses 2, 3, 4 and 0 and redraw the status header. When a session loads, one of two fetch
 * sequences fills the settings cells, and a handler-driven poll keeps battery, storage and upload
 * data current until a disconnect or onStop cancels it. Each Bluetooth read or write answers
 * through a BleCallback, and error code 2 from any of them forgets the clip and sends the user
 * back to activation. A pendingRequests counter drives the progress indicator: fetches raise it,
 * and their show methods or failure handlers lower it.
 */
package com.lanmetia.main.activity.myclip;

import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewAnimator;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.lanmetia.main.R;
import com.lanmetia.main.activity.clip_activation.ActivateClipActivity;
import com.lanmetia.main.activity.clip_wifi.ClipWiFiActivity;
import com.lanmetia.main.activity.hardware_guide.HardwareGuideActivity;
import com.lanmetia.main.activity.myclip.view.BasicCell;
import com.lanmetia.main.activity.myclip.view.ClipPagerAdapter;
import com.lanmetia.main.activity.myclip.view.ClipPhotoView;
import com.lanmetia.main.activity.myclip.view.ExpandableCell;
import com.lanmetia.main.activity.myclip.view.OptionCell;
import com.lanmetia.main.activity.myclip.view.SwitchCell;
import com.lanmetia.main.analytics.AnalyticsTracker;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.DeviceInfo;
import com.lanmetia.main.api.model.FirmwareUpdate;
import com.lanmetia.main.api2.GetCameraBySerialRequest;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.bluetooth.BLEService;
import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.BluetoothUtils;
import com.lanmetia.main.bluetooth.FeatureGate;
import com.lanmetia.main.bluetooth.model.BatteryStatus;
import com.lanmetia.main.bluetooth.model.DeviceStatus;
import com.lanmetia.main.bluetooth.model.IntHolder;
import com.lanmetia.main.bluetooth.model.LabelHolder;
import com.lanmetia.main.bluetooth.model.NameHolder;
import com.lanmetia.main.bluetooth.model.OptionalText;
import com.lanmetia.main.bluetooth.model.ProductColor;
import com.lanmetia.main.bluetooth.model.StorageInfo;
import com.lanmetia.main.bluetooth.model.UploadProgress;
import com.lanmetia.main.bluetooth.model.UploadProgressParser;
import com.lanmetia.main.bluetooth.model.WifiNetworkList;
import com.lanmetia.main.bluetooth.button.DoubleTapAction;
import com.lanmetia.main.bluetooth.button.TapActions;
import com.lanmetia.main.bluetooth.button.TripleTapAction;
import com.lanmetia.main.dialog.ConfirmDialogFragment;
import com.lanmetia.main.dialog.FirmwareUpdateDialog;
import com.lanmetia.main.dialog.TextInputDialog;
import com.lanmetia.main.dialog.camera.IntervalDialog;
import com.lanmetia.main.dialog.camera.ResetClipDialog;
import com.lanmetia.main.dialog.camera.ResolutionDialog;
import com.lanmetia.main.dialog.camera.VideoLengthDialog;
import com.lanmetia.main.tapdialog.DoubleTapDialog;
import com.lanmetia.main.tapdialog.TripleTapDialog;
import com.lanmetia.main.glide.CircleCropTransformation;
import com.lanmetia.main.preferences.AppSettings;
import com.lanmetia.main.preferences.ClipPreferences;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.preferences.SemVer;
import com.lanmetia.main.session.DialogHelper;
import com.lanmetia.main.snackbar.SnackbarPresenter;
import com.lanmetia.main.format.DurationFormat;
import com.lanmetia.main.format.StorageFormat;
import com.lanmetia.main.format.TapActionFormat;
import com.lanmetia.main.format.TimeLeftFormat;
import com.lanmetia.main.format.VideoQualities;
import com.lanmetia.main.view.LedBarClipTwoView;
import timber.log.Timber;

import java.util.List;
import java.util.Locale;

import org.joda.time.DateTime;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the service connection, the Bluetooth state listener and the result target for every
 * settings dialog it opens. Each dialog's choice therefore comes back into one of the
 * onSelected-style methods, onReset, onPositive/onNegative or onTextInputResult below, which send
 * the value to the device.
 */
public class MyClipFragment extends BaseFragment implements ServiceConnection, BLEService.StateListener, ResetClipDialog.ResetClipListener,
        DoubleTapDialog.Listener, TripleTapDialog.Listener, IntervalDialog.IntervalListener, VideoLengthDialog.LengthListener,
        ResolutionDialog.ResolutionListener, ConfirmDialogFragment.ConfirmListener, TextInputDialog.TextInputListener {

    /**
     * Backend client used here only for the firmware lookup by serial number. It is created in
     * onCreate, so it outlives view recreation, and its GetCameraBySerialRequest calls are
     * cancelled in onDestroyView.
     */
    private RequestFactory requestManager;
    /**
     * Non-null only between onServiceConnected and either unbindBle or onServiceDisconnected. Most
     * fetch methods test it and issue nothing while it is null.
     */
    private BLEService bleService;
    /**
     * Indefinite snackbar offering a Bluetooth restart. It is kept in a field so onConnected can
     * dismiss it once the link comes up.
     */
    private Snackbar restartSnackbar;
    /**
     * Shows or hides the secondary snackbar while the Bluetooth adapter is off. It is created with
     * the view and set to null in onDestroyView.
     */
    private SnackbarPresenter keepAwake;
    /**
     * Connection status plus the latest battery and upload data. The statuses set here are 2 on
     * connecting, 3 on connected, 4 on session loaded and 0 on disconnect; updateClipStatus turns
     * each into header text and an animator page.
     */
    private DeviceStatus clipState;
    private ClipViews clipViews;
    /**
     * Count of fetches still waiting for an answer. beginRequest raises it, endRequest lowers it,
     * and updateProgressVisibility shows the bar while it is above zero.
     */
    private int pendingRequests;
    /**
     * Rebuilt with a single placeholder page each time onResume runs setupPhotoPager.
     */
    private ClipPagerAdapter photoPagerAdapter;

    /**
     * Milliseconds between background refresh ticks. It is 15000 by default and drops to 5000
     * while fetchStatusJson sees the uploader in any state other than IdleNoEvents; each tick
     * reads the current value when it reschedules itself.
     */
    int refreshDelay = 15*1000;
    /**
     * Carries only the background refresh runnables. cancelBackgroundRefresh can therefore clear
     * it completely without touching the snackbar and Bluetooth-restart delays posted on handler.
     */
    Handler refreshHandler = new Handler();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = new RequestFactory();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_clip, container, false);
        // The presenter gets the inflated view so its snackbar has a view to attach to.
        keepAwake = new SnackbarPresenter(getActivity(), view);
        return view;
    }

    /**
     * Starts the pager with one empty placeholder page. fetchThumbnail later fills that page with
     * the latest photo and inserts a new placeholder at index 0 for each non-empty thumbnail.
     * Older photos therefore sit to the left, and swiping onto an unloaded page triggers
     * onPageSelected to load it.
     */
    public void setupPhotoPager(){
        photoPagerAdapter = new ClipPagerAdapter(getActivity());
        clipViews.photoPager.setAdapter(photoPagerAdapter);
        ClipPhotoView placeHolder = new ClipPhotoView(getContext());
        photoPagerAdapter.addPage(placeHolder);
        photoPagerAdapter.notifyDataSetChanged();
        clipViews.photoPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // load status 0: page not loaded yet
                if (photoPagerAdapter.getPage(position).getLoadStatus() == 0){
                    // The page to the right always holds the next newer photo, so the wanted photo
                    // is one sequence number lower. For example, if the page at position 1 has
                    // sequence 40, selecting position 0 requests sequence 39 into position 0.
                    int sequenceNumber = photoPagerAdapter.getPage(position + 1).getSequenceNumber();
                    fetchThumbnail(sequenceNumber - 1, position, false);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // ClipViews must exist before any click listener or cell update below runs, because all
        // view access goes through it.
        clipViews = new ClipViews(view);
        clipViews.factoryResetCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogFragment dialog = ResetClipDialog.newInstance(MyClipFragment.this);
                showDialog(dialog, "clip_factory_reset");
            }
        });
        clipViews.hardwareGuideCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HardwareGuideActivity.start(getActivity(), 2, "my clip view");
            }
        });
        clipViews.forgetClipCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsTracker.trackForgetClip();

                // Unbinding first removes this fragment's pending commands and state listener, so
                // no Bluetooth callback runs after the stored clip data is cleared and the
                // activity finishes.
                unbindBle();
                forgetClip();

                getActivity().finish();
            }
        });

        clipViews.deviceNameView.setText(ClipPreferences.getName());
        // Only account users get the circle-cropped avatar. Otherwise the avatar and progress bar
        // are hidden, and because updateProgressVisibility only touches the bar for account users,
        // it stays hidden.
        if (PreferenceStore.isUsingAccount()){
            Glide.with(this).load(PreferenceStore.getAvatarUrl())
                    .placeholder(R.drawable.avatar_background)
                    .transform(new CircleCropTransformation(getActivity()))
                    .into(clipViews.userAvatar);
        } else {
            clipViews.userAvatar.setVisibility(View.GONE);
            clipViews.progressBar.setVisibility(View.GONE);
        }
        // The counter and clipState are reset with each new view. Until a session loads, the
        // status is whatever DeviceStatus starts with, and disableCells keeps every setting cell
        // non-interactive.
        resetPendingRequests();
        // Paints the LED bar with the color code saved on the last connection, before any
        // Bluetooth read can answer.
        applyClipColor(new ProductColor(ClipPreferences.getColor()));
        clipState = new DeviceStatus();

        disableCells();
    }

    /**
     * Calls setInteractable(false) on thirteen cells; as each value arrives, its show method turns
     * the cell back on. refreshStatus and onDisconnected call this too, and automaticUpdateCell is
     * not among these cells.
     */
    public void disableCells(){
        clipViews.photoIntervalCell.setInteractable(false);
        clipViews.videoResolutionCell.setInteractable(false);
        clipViews.doubleTapCell.setInteractable(false);
        clipViews.tripleTapCell.setInteractable(false);
        clipViews.audioFeedbackCell.setInteractable(false);
        clipViews.wifiLocationCell.setInteractable(false);
        clipViews.wifiUploaderCell.setInteractable(false);
        clipViews.wifiCell.setInteractable(false);
        clipViews.deviceNameCell.setInteractable(false);
        clipViews.idCell.setInteractable(false);
        clipViews.clipSoftwareCell.setInteractable(false);
        clipViews.factoryResetCell.setInteractable(false);
        clipViews.latestPhotoCell.setInteractable(false);
    }

    private void forgetClip() {
        // The MAC address must be read before the preferences are cleared and the stored MAC is
        // set to null, or removeBond would get no address.
        String mac = PreferenceStore.getClipMac();
        ClipPreferences.clear();
        PreferenceStore.setClipMac(null);
        BluetoothUtils.removeBond(mac);
    }

    private void showDialog(@NonNull DialogFragment dialog, String tag) {
        // All dialogs go through the fragment manager under a tag, so each one is tracked by that
        // tag while it is shown.
        dialog.show(getFragmentManager(), tag);
    }

    private void resetPendingRequests() {
        pendingRequests = 0;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Binding in onStart pairs with unbindBle in onStop, so the service connection lives only
        // while the fragment is visible.
        bindBleService();
    }

    @Override
    public void onPause() {
        super.onPause();
        clipViews.latestPhotoCell.collapse(1);
    }

    private void bindBleService() {
        BLEService.bind(getActivity(), this);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // The cast relies on the binder being BLEService.LocalBinder, which hands back the service
        // object itself.
        bleService = ((BLEService.LocalBinder) service).getService();
        bleService.addStateListener(this);
        // Redraws the header from the current clipState and disables the cells. Real data fetching
        // waits for onSessionLoaded.
        refreshStatus();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        bleService = null;
        onBleDisconnected();
    }

    private void refreshStatus() {
        updateClipStatus();
        disableCells();
    }

    /**
     * Maps the status to header text and an animator page. Statuses 1 and 2 show the searching
     * text on page 1, 3 shows the fetching text on page 1, and 4 shows battery text on page 0 and
     * enables factory reset. Any other value, such as 0 after a disconnect, shows the
     * could-not-connect text on page 2.
     */
    private void updateClipStatus() {
        switch (clipState.getStatus()) {
            case 1:
            case 2:
                clipViews.deviceStatusView.setText(R.string.searching_for_clip);
                showStatusPage(1);
                break;
            case 3:
                clipViews.deviceStatusView.setText(R.string.fetching_clip_data);
                showStatusPage(1);
                break;
            case 4:
                clipViews.deviceStatusView.setText(getBatteryStatusText());
                showStatusPage(0);
                clipViews.factoryResetCell.setInteractable(true);
                break;
            default:
                clipViews.deviceStatusView.setText(R.string.could_not_connect_to_clip);
                showStatusPage(2);
                break;
        }
        // Status changes can start or stop the progress bar, since statuses 1 to 3 keep it
        // visible.
        updateProgressVisibility();
    }

    private void showStatusPage(int index) {
        // Skips the call when the requested child is already displayed, so repeated updates with
        // an unchanged status leave the animator as it is.
        if (index != clipViews.statusAnimator.getDisplayedChild()) {
            clipViews.statusAnimator.setDisplayedChild(index);
        }
    }

    /**
     * Upload state takes priority over battery text. Otherwise a charging clip below 100 shows the
     * charging text, one at 100 shows the fully-charged text, and a clip not on power gets an
     * empty string. For example, charging at 87 gives clip_charging.
     */
    private String getBatteryStatusText() {
        // check if file uploading then don't show battery status text
        if(clipState.getErrorMessage().equalsIgnoreCase("UploadingFiles")){
            return getString(R.string.clip_is_uploading);
        } else {
            return clipState.isCharging()
                    ? (clipState.getBatteryLevel() < 100)
                    ? getString(R.string.clip_charging)
                    : getString(R.string.clip_fully_charged)
                    : "";
        }
    }

    private void onBleDisconnected() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume replaces the adapter with a fresh one holding one placeholder, so the
        // thumbnails loaded earlier are no longer shown.
        setupPhotoPager();
        // If Bluetooth is already off on resume, the snackbar is shown here, because onAdapterOff
        // only fires on a later state change.
        if (!BluetoothUtils.isBluetoothEnabled()) {
            keepAwake.showSecondarySnackbar();
        }
        AnalyticsTracker.trackOpenedMyClip();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops the pending 12-second snackbar task and any delayed Bluetooth re-enable on
        // handler; unbindBle then clears refreshHandler.
        handler.removeCallbacksAndMessages(null);
        unbindBle();
    }

    /**
     * Cancels the refresh first, so no tick runs against a service being released. It then drops
     * the commands whose owner is this fragment and detaches the listener. Because the work is
     * guarded by the null check and ends by nulling the field, a second call, such as forgetting
     * the clip and then onStop, does nothing.
     */
    private void unbindBle() {
        cancelBackgroundRefresh();
        if (bleService != null) {
            bleService.removeCommandsFor(this);
            bleService.removeStateListener(this);
            getActivity().unbindService(this);
            bleService = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        keepAwake = null;
        // Cancels only the firmware lookup sent by requestLatestFirmware, so its response cannot
        // reach this fragment's views after they are destroyed.
        requestManager.cancelMatching(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request instanceof GetCameraBySerialRequest;
            }
        });
    }

    private void fetchClipColor() {
        // The counter is raised even when bleService is null; in that case no callback follows to
        // lower it.
        beginRequest();
        if (bleService != null) {
            bleService.readHardwareRevision(new BleCallback<LabelHolder>() {
                @Override
                public void onValue(LabelHolder value) {
                    // The hardware revision label is mapped to a color, saved to preferences so
                    // the next onViewCreated can paint it at once, and applied to the LED bar.
                    ProductColor color = ProductColor.fromName(value.getValue());
                    ClipPreferences.setColor(color.getCode());
                    applyClipColor(color);
                    endRequest();
                }

                @Override
                public void onStatus(int errorCode) {
                    endRequest();
                    if (errorCode == 2) {
                        handleDecryptionFailure();
                    }
                }
            }).setOwner(this);
        }
    }

    private void applyClipColor(@NonNull ProductColor color) {
        // Code 0 means the label matched no known color, so the bar falls back to code 1, which
        // the log line names as black.
        if (color.getCode() != 0) {
            clipViews.ledBarView.setClipColor(color.getCode());
        } else {
            Timber.d("Unknown clip color. Defaulting to black.");
            clipViews.ledBarView.setClipColor(1);
        }
    }

    private void fetchDeviceName() {
        beginRequest();
        if (bleService != null) {
            bleService.readDeviceName(new BleCallback<String>() {
                @Override
                public void onValue(String value) {
                    // showDeviceName calls endRequest, so a successful read is balanced there
                    // rather than in this callback.
                    showDeviceName(value);
                }

                @Override
                public void onStatus(int errorCode) {
                    endRequest();
                    Timber.e("Failed to get device name");
                    if (errorCode == 2) {
                        handleDecryptionFailure();
                    }
                }
            }).setOwner(this);
        }
    }

    public void showDeviceName(final String name) {
        // Saves and displays the name, then wires the cell to an editing dialog. The dialog's
        // default value is the name captured by this call.
        saveDeviceName(name);
        clipViews.deviceNameCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dialog id 1 is the requestCode that onTextInputResult checks before sending the
                // new name to the device.
                new TextInputDialog.Builder()
                        .setId(1)
                        .setTitle("Clip Name")
                        .setYesLabel("Update")
                        .setNoLabel("Cancel")
                        .setDefaultValue(name)
                        .setHint("Device name")
                        .setTargetFragment(MyClipFragment.this,0)
                    .showIn(getFragmentManager(), null);
            }
        });
        clipViews.deviceNameCell.setInteractable(true);
        endRequest();
    }

    private void saveDeviceName(String name) {
        String saved = ClipPreferences.getName();
        // Only a changed name is written to preferences and to the header view; the cell value is
        // set either way.
        if (!saved.equals(name)) {
            ClipPreferences.setName(name);
            clipViews.deviceNameView.setText(name);
        }
        clipViews.deviceNameCell.setValue(name);
    }

    private void refreshBattery() {
        fetchBattery(true, null);
    }

    /**
     * With showProgress true, the read counts toward the progress bar, which refreshBattery uses.
     * The background poll passes false plus a callback, so the read stays invisible and the
     * callback can reschedule the next tick. The callback gets the value or the error code after
     * this fragment has handled it.
     */
    private void fetchBattery(final boolean showProgress, final BleCallback callback) {
        if (showProgress) {
            beginRequest();
        }
        if (bleService != null) {
            bleService.readPowerStatus(new BleCallback<BatteryStatus>() {
                @Override
                public void onValue(BatteryStatus value) {
                    updateBattery(value);
                    if (showProgress)endRequest();
                    if (callback !=null) {
                        callback.onValue(value);
                    }
                }

                @Override
                public void onStatus(int errorCode) {
                    if (showProgress) {
                        endRequest();
                    }
                    if (errorCode == 2) {
                        handleDecryptionFailure();
                    }
                    if (callback !=null) {
                        callback.onStatus(errorCode);
                    }

                }
            }).setOwner(this);
        }
    }

    /**
     * Storing the battery in clipState first lets updateClipStatus recompute the header, such as
     * the charging versus fully charged text, from the new reading.
     */
    private void updateBattery(BatteryStatus battery) {
        clipState.setBattery(battery);
        updateClipStatus();

        int level = battery.getPercent();
        boolean charging = battery.isCharging();
        clipViews.batteryValueView.setText(battery.getPercent() + "%");

        // Picks the icon by percent unless the clip is charging. For example, 30 percent not
        // charging fails the under-10 and at-most-25 tests and passes at-most-50, giving
        // ic_battery_50; 9 percent gives ic_battery_0_10.
        int icon = charging ? R.drawable.ic_battery_charging
                : (level < 10)
                ? R.drawable.ic_battery_0_10
                : (level <= 25)
                ? R.drawable.ic_battery_25
                : (level <= 50)
                ? R.drawable.ic_battery_50
                : (level <= 75)
                ? R.drawable.ic_battery_75
                : R.drawable.ic_battery_100;
        clipViews.batteryValueView.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        /* while charging and not yet full, show one LED less and mark the bar as charging */
        if (charging && level!=100 && battery.getLevel() !=0){
            // For example, charging at 80 percent with getLevel() 4 lights 3 LEDs. At 100 percent,
            // or with getLevel() 0, the level is used as is, so the count never goes to -1.
            clipViews.ledBarView.setBatteryLevelLedsCount(battery.getLevel()-1);
        } else {
            clipViews.ledBarView.setBatteryLevelLedsCount(battery.getLevel());
        }
        clipViews.ledBarView.setCharging(charging && level !=100);

        // WiFi settings are only offered while the clip is on power. Each charging reading reads
        // the current network again, and the first-time setup check runs only while sync is not
        // paused.
        if(charging) {
            fetchWifiSsid();


            // checkWifiSetup sets the paused flag itself, so after one check this branch is
            // skipped until something else clears the flag; this fragment never clears it.
            if (!PreferenceStore.isSyncPaused()){
                checkWifiSetup();
            }

        } else {
            // Off power, the cell becomes interactive only to explain, through a toast, why WiFi
            // setup is unavailable.
            clipViews.wifiCell.setValue("Connect to power");
            clipViews.wifiCell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getContext(),
                            "Setting up WiFi requires that your Clip 2 is connected to power", Toast.LENGTH_SHORT)
                            .show();
                }
            });

            clipViews.wifiCell.setInteractable(true);
        }
    }

    private void refreshStorage() {
        fetchStorage(true,null);
    }

    /**
     * Follows the same showProgress and callback contract as fetchBattery; the uploader-status
     * path and the background poll call it with false.
     */
    final void fetchStorage(final boolean showProgress, final BleCallback callback) {
        if (showProgress) {
            beginRequest();
        }
        if (bleService != null) {
            bleService.readStorageSpace(new BleCallback<StorageInfo>() {
                @Override
                public void onValue(StorageInfo value) {
                    updateStorage(value);
                    if (showProgress)endRequest();
                    if (callback !=null) {
                        callback.onValue(value);
                    }
                }

                @Override
                public void onStatus(int errorCode) {
                    if (showProgress)endRequest();
                    if (errorCode == 2) {
                        handleDecryptionFailure();
                    }
                    if (callback !=null) {
                        callback.onStatus(errorCode);
                    }
                }
            }).setOwner(this);
        }
    }

    private void updateStorage(StorageInfo storage) {
        // The callback can arrive after the fragment is detached. StorageFormat needs a Context,
        // so without one the text is left unchanged.
        if (getContext() != null) {
            clipViews.storageLeftView.setText(StorageFormat.formatStorage(getContext(), storage));
        }
    }

    private void fetchPhotoInterval() {
        beginRequest();
        if (bleService != null) {
            bleService.readTimerInterval(new BleCallback<Integer>() {
                @Override
                public void onValue(Integer value) {
                    showPhotoInterval(value);
                }

                @Override
                public void onStatus(int errorCode) {
                    endRequest();
                    if (errorCode == 2) {
                        handleDecryptionFailure();
                    }
                }
            }).setOwner(this);
        }
    }

    public void showPhotoInterval(int seconds) {
        // The read value goes through DurationFormat.formatSeconds, while a value the user picks
        // is shown with formatSecondsLong in onIntervalSelected.
        clipViews.photoIntervalCell.setValue(DurationFormat.formatSeconds(new IntHolder(seconds)));
        clipViews.photoIntervalCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntervalDialog dialog = IntervalDialog.newInstance(MyClipFragment.this);
                showDialog(dialog, "photo_interval");
            }
        });
        clipViews.photoIntervalCell.setInteractable(true);
        endRequest();
    }

    private void fetchTapActions() {
        if (bleService != null){
            bleService.readConfiguredActions(new BleCallback<TapActions>() {
                @Override
                public void onValue(TapActions value) {
                    showTapActions(value);
                }

                @Override
                public void onStatus(int errorCode) {
                    endRequest();
                    if (errorCode == 2) {
                        handleDecryptionFailure();
                    }
                }
            }).setOwner(this);
        }
    }

    public void showTapActions(TapActions tapActions) {
        // The flag is fixed when the actions are shown and captured by the click listener below,
        // so a later session with another version only takes effect on the next call.
        final boolean hasTripleTapFeature = deviceFeatures.lacksVersion130();
        endRequest();
        DoubleTapAction doubleTapAction = tapActions.getDoubleTap();
        TripleTapAction tripleTapAction = tapActions.getTripleTap();

        clipViews.doubleTapCell.setValue(TapActionFormat.describeTapActionSetting(doubleTapAction));
        clipViews.tripleTapCell.setValue(TapActionFormat.describeTapActionSetting(tripleTapAction));


        clipViews.doubleTapCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DoubleTapDialog dialog = DoubleTapDialog.newInstance(MyClipFragment.this);
                showDialog(dialog, "double_tap");
            }
        });

        // When the flag is false, the cell is marked non-interactive but kept enabled, so its
        // click listener can still show the firmware-version toast.
        if (hasTripleTapFeature) {
            clipViews.tripleTapCell.setInteractable(true);
        } else {
            clipViews.tripleTapCell.setInteractable(false);
            clipViews.tripleTapCell.setEnabled(true);
        }
        clipViews.tripleTapCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (hasTripleTapFeature){
                    TripleTapDialog dialog = TripleTapDialog.newInstance(MyClipFragment.this);
                    showDialog(dialog, "triple_tap");
                } else {
                    Toast.makeText(getActivity(),
                            "Requires clip firmware version 1.3.0 or higher", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });
        clipViews.doubleTapCell.setInteractable(true);
    }

    public void fetchVideoQuality() {
        beginRequest();
        if (bleService != null) {
            bleService.readVideoQuality(new BleCallback<OptionalText>() {
                @Override
                public void onValue(OptionalText value) {
                    showVideoQuality(value);
                }

                @Override
                public void onStatus(int errorCode) {
                    endRequest();
                    if (errorCode == 2) {
                        handleDecryptionFailure();
                    }
                }
            }).setOwner(this);
        }
    }

    private void showVideoQuality(final OptionalText value) {
        // The raw quality text is shown through VideoQualities.labelFor; the same mapping labels a
        // new choice in onResolutionSelected.
        clipViews.videoResolutionCell.setValue(VideoQualities.labelFor(value));
        clipViews.videoResolutionCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog gets the version stored by onSessionLoaded, so it can fit its choices
                // to the connected clip.
                ResolutionDialog dialog = ResolutionDialog.newInstance(MyClipFragment.this, deviceFeatures.getClipVersion());
                showDialog(dialog, "video_resolution");
            }
        });
        clipViews.videoResolutionCell.setInteractable(true);
        endRequest();
    }

    private void fetchAudioFeedback() {
        beginRequest();
        if (bleService != null) {
            bleService.readAudioFeedbackEnabled(new BleCallback<Boolean>() {
                @Override
                public void onValue(Boolean value) {
                    showAudioFeedback(value);
                }

                @Override
                public void onStatus(int errorCode) {
                    endRequest();
                    if (errorCode == 2) {
                        handleDecryptionFailure();
                    }
                }
            }).setOwner(this);
        }
    }
    
    /**
     * Called both from the single read and from parseProperties. It resets the click listener each
     * time, so repeated calls leave only one handler on the cell.
     */
    private void showAudioFeedback(Boolean enabled) {
        clipViews.audioFeedbackCell.setChecked(enabled);
        clipViews.audioFeedbackCell.setEnabled(true);
        clipViews.audioFeedbackCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SwitchCell cell = (SwitchCell)v;
                // The switch flips before the write is sent. A failed write flips it back with a
                // toast, so the switch ends where the device setting is. The analytics event on
                // success records the state already shown.
                cell.setChecked(!cell.isChecked());
                bleService.setAudioFeedback(cell.isChecked(),new BleCallback<Void>() {
                    @Override
                    public void onValue(Void value) {
                        Timber.i("Successfully changed audio feedback state");
                        AnalyticsTracker.trackAudioFeedback(cell.isChecked());
                    }

                    @Override
                    public void onStatus(int errorCode) {
                        Toast.makeText(getContext(),
                                "Failed to change audio feedback setting", Toast.LENGTH_SHORT)
                                .show();
                        cell.setChecked(!cell.isChecked());
                    }
                });
            }
        });
        clipViews.audioFeedbackCell.setInteractable(true);
        endRequest();
    }

    private void fetchWifiSsid() {
        beginRequest();
        if (bleService != null){
            bleService.readWifiNetwork(new BleCallback<String>() {
                @Override
                public void onValue(String value) {
                    // A null or empty SSID means the clip has no network, and the cell says so
                    // instead of going blank.
                    if (!TextUtils.isEmpty(value)){
                        clipViews.wifiCell.setValue(value);
                    } else {
                        clipViews.wifiCell.setValue("Not Connected");
                    }

                    clipViews.wifiCell.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = ClipWiFiActivity.createIntent(getActivity());
                            // Request code 1 is the one onActivityResult checks to copy the chosen
                            // SSID into the cell.
                            startActivityForResult(intent, 1);
                        }
                    });

                    clipViews.wifiCell.setInteractable(true);
                    endRequest();
                }

                @Override
                public void onStatus(int errorCode) {
                    endRequest();
                    if (errorCode == 2) {
                        handleDecryptionFailure();
                    }
                }
            }).setOwner(this);
        }
    }

    private void checkWifiSetup(){
        // The flag is set before the read is sent, so the next charging reading's updateBattery
        // does not start a second check while this one is pending.
        PreferenceStore.setSyncPaused(true);
        if (bleService != null) {
            bleService.readNetworkList(new BleCallback<WifiNetworkList>() {
                @Override
                public void onValue(WifiNetworkList wifiList) {
                    // The prompt appears only when the clip knows no networks, the activity is
                    // still live, and the last prompt was more than a day ago. Saving the time
                    // right after showing it limits the dialog to about once a day.
                    if (isListEmptyAndActive(wifiList.getNetworks())) {
                        DialogHelper.showWifiSetupDialog(getActivity(), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startActivity(ClipWiFiActivity.createIntent(getActivity()));
                            }
                        });
                        ClipPreferences.setWifiLastSeen(new DateTime());
                    }
                }

                @Override
                public void onStatus(int errorCode) {
                    if (errorCode == 2) {
                        handleDecryptionFailure();
                    }
                }
            }).setOwner(this);
        }
    }

    /**
     * Refresh tick for paired clips. One properties read updates the battery and, when on power,
     * checks the uploader to choose the next delay. The callback is told success once the JSON
     * parses, and a read error is passed through to it.
     */
    private void  fetchStatusJson(final BleCallback callback){
        bleService.readProperties(new BleCallback<String>() {
            @Override
            public void onValue(String value) {
                try {
                    JSONObject status = new JSONObject(value);
                    // The JSON must carry batteryStateOfCharge and connectedToPower. Either one
                    // missing throws JSONException and skips the rest of this handler.
                    updateBattery(new BatteryStatus(status.getInt("batteryStateOfCharge"), status.getBoolean("connectedToPower")));

                    // On power, the uploader decides the pace. IdleNoEvents keeps the 15-second
                    // delay without a storage read; any other state sets 5 seconds and reads
                    // storage, since uploads change free space. Off power, the delay goes back to
                    // 15 seconds.
                    if(status.getBoolean("connectedToPower")) {
                        fetchUploaderStatus(false, new BleCallback<UploadProgressParser>() {
                            @Override
                            public void onValue(UploadProgressParser parser) {
                                if ( parser != null) {
                                    if(parser.toUploadProgress().getState().equals("IdleNoEvents")) {
                                        Timber.d("uploader in idle, long refreshtime and no storage fetch");
                                        refreshDelay = 15*1000;
                                    } else {
                                        refreshDelay = 5*1000;
                                        Timber.d("uploader status %s, fetching storage and setting short update interval", parser.toUploadProgress().getState() );
                                        fetchStorage(false, null);
                                    }
                                }
                            }

                            @Override
                            public void onStatus(int errorCode) {
                                Timber.w("failed to get uploaderState with status %d", errorCode);
                                if (errorCode == 2) {
                                    handleDecryptionFailure();
                                }
                            }
                        });

                    } else {
                        refreshDelay = 15*1000;
                    }
                    // This runs right after the uploader read is issued, not when it answers, so a
                    // delay set by a later answer applies from the following reschedule.
                    callback.onValue(1);
                } catch (JSONException e) {
                    Timber.w("failed to update changing properties from json %s", value);
                }
            }

            @Override
            public void onStatus(int errorCode) {
                if (errorCode == 2) {
                    handleDecryptionFailure();
                }
                callback.onStatus(errorCode);
            }
        }).setOwner(this);
    }




    /**
     * A single read that returns the settings as one JSON string. parseProperties fans it out to
     * the same show methods the individual reads use.
     */
    private void fetchProperties(){
        beginRequest();
        bleService.readProperties(new BleCallback<String>() {
            @Override
            public void onValue(String value) {
                parseProperties(value);
                endRequest();
            }

            @Override
            public void onStatus(int errorCode) {
                Timber.w("failed to get properties with status %s", BLEService.FAILURE_NAMES[errorCode]);
                if (errorCode == 2) {
                    handleDecryptionFailure();
                }
            }
        }).setOwner(this);
    }


    /**
     * Keys are read in order, and each getter throws JSONException if its key is missing. A
     * missing key therefore stops the parse there: settings already shown stay, and later ones are
     * not applied. The developer-mode keys are only required in developer mode.
     */
    public void parseProperties(String json){
        try {
            JSONObject properties = new JSONObject(json);
            updateBattery(new BatteryStatus(properties.getInt("batteryStateOfCharge"), properties.getBoolean("connectedToPower")));
            showWifiLocation(properties.getBoolean("wifiLocationEnabled"));
            showUploaderActive(properties.getBoolean("uploaderEnabled"));
            // Tap actions come as a nested object and are parsed from its string form together
            // with the separate cameraActionVideoDuration value.
            showTapActions(TapActions.parse(properties.getJSONObject("configuredActions").toString(), properties.getInt("cameraActionVideoDuration")));
            showAudioFeedback(properties.getBoolean("audioFeedbackEnabled"));
            showPhotoInterval(properties.getInt("timerActionInterval"));
            showVideoQuality(new OptionalText(properties.getString("videoQuality")));
            showDeviceName(properties.getString("deviceName"));
            showSerialNumber(properties.getString("serialNumber"));
            showFirmwareVersion(new NameHolder(properties.getString("firmwareRevision")));
            if (AppSettings.isDeveloperMode()) {
                showAutoUpdate(properties.getBoolean("automaticFirmwareUpgrade"));
                showIpAddress(properties.getString("ipAddresses"));
                showBackendServer(properties.getString("backendServer"));
                showDeviceTime(properties.getInt("currentTime"));
            }
        } catch (JSONException e) {
            Timber.w("failed to create json object from string %s", json);
        }
    }

    /**
     * The activity checks come first, so no dialog is built for a missing or finishing activity.
     * The date test needs a stored last-seen time more than one day in the past.
     */
    private boolean isListEmptyAndActive(List list) {
        return getActivity() !=null && !getActivity().isFinishing() && list.isEmpty() && ClipPreferences.getWifiLastSeen().plusDays(1).isBeforeNow();
    }



    private void fetchSerialNumber() {
        beginRequest();
        if (bleService != null) {
            bleService.readSerialNumber(new BleCallback<String>() {
                @Override
                public void onValue(String value) {
                    showSerialNumber(value);
                }

                @Override
                public void onStatus(int errorCode) {
                    endRequest();
                    Timber.w("failed to get device id with status %s", BLEService.FAILURE_NAMES[errorCode]);
                    if (errorCode == 2) {
                        handleDecryptionFailure();
                    }
                }
            }).setOwner(this);
        }
    }


    private void showSerialNumber(final String value) {
        clipViews.idCell.setValue(value);
        // copy serial number into shared prefs if it's not there
        saveSerialNumber(value);
        endRequest();
        clipViews.idCell.setInteractable(true);
    }

    /**
     * Only the first serial seen is kept. requestLatestFirmware later sends that stored value to
     * the backend.
     */
    private void saveSerialNumber(String serial) {
        if (ClipPreferences.getSerialNumber().isEmpty()) {
            ClipPreferences.setSerialNumber(serial);
        }
    }

    private void fetchFirmwareVersion() {
        beginRequest();
        if (bleService != null) {
            bleService.readFirmwareRevision(new BleCallback<NameHolder>() {
                @Override
                public void onValue(NameHolder value) {
                    showFirmwareVersion(value);
                }

                @Override
                public void onStatus(int errorCode) {
                    endRequest();
                    Timber.w("failed to get firmware version with status %s", BLEService.FAILURE_NAMES[errorCode]);
                    if (errorCode == 2) {
                        handleDecryptionFailure();
                    }
                }
            }).setOwner(this);
        }
    }

    /**
     * The raw revision string is shown even if it fails to parse. In that case the version
     * bookkeeping is skipped, but the cell is still enabled and the request counted as done.
     */
    private void showFirmwareVersion(NameHolder version) {
        clipViews.clipSoftwareCell.setValue(version.getValue());

        try {
            final SemVer current  = SemVer.parse(version.getValue());
            final SemVer oldVersion = ClipPreferences.getFirmwareVersion();
            ClipPreferences.setFirmwareVersion(current);
            // An all-zero stored version means no earlier version was recorded. The current one is
            // marked as already seen, and no update lookup is made on this first connection.
            if (oldVersion.equals(SemVer.ZERO)) {
                ClipPreferences.setSeenFwDialogVersion(current);
            } else {
                // For example, a stored 1.3.0 with a clip now reporting 1.4.0 is newer, so the
                // backend is asked for firmware details. An equal or older version does nothing.
                checkFirmwareUpdate(oldVersion, current);
            }
        } catch (IllegalArgumentException e) {
            Timber.e(e, "Failed to get device software version");
        }
        clipViews.clipSoftwareCell.setInteractable(true);
        endRequest();
    }

    private void checkFirmwareUpdate(SemVer oldVersion, SemVer current) {
        boolean update = current.isNewerThan(oldVersion);
        if (update) {
            requestLatestFirmware(current);
        }
    }

    private void requestLatestFirmware(final SemVer version) {
        // The backend lookup runs over Volley by serial number. Its result opens the firmware
        // dialog, and a failure is only logged.
        requestManager.getCameraBySerial(ClipPreferences.getSerialNumber(), new Response.Listener<DeviceInfo>() {
            @Override
            public void onResponse(DeviceInfo response) {
                showFirmwareUpdate(version, response.getFirmware());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Timber.e(error, "Failed to get latest firmware info");
            }
        });
    }

    private void showFirmwareUpdate(SemVer clipVersion, FirmwareUpdate update) {
        // Shown with no tag, so each call adds a new dialog instance.
        FirmwareUpdateDialog.newInstance(clipVersion, update).show(getFragmentManager(), null);
    }

    public void fetchAutoUpdate() {
        beginRequest();
        if (bleService != null) {
            bleService.readAutomaticUpgrade(new BleCallback<Boolean>() {
                @Override
                public void onValue(Boolean value) {
                    showAutoUpdate(value);
                }

                @Override
                public void onStatus(int errorCode) {
                    endRequest();
                    Timber.w("failed to get automatic fw upgrade state with status %s", BLEService.FAILURE_NAMES[errorCode]);
                    if (errorCode == 2) {
                        handleDecryptionFailure();
                    }
                }
            }).setOwner(this);
        }
    }

    /**
     * The developer-only switch is made clickable and enabled here, and it uses the same
     * optimistic flip-and-revert pattern as the other switches. It is not in disableCells, so it
     * keeps these settings after a disconnect.
     */
    public void showAutoUpdate(boolean value) {
        clipViews.automaticUpdateCell.setChecked(value);
        endRequest();
        clipViews.automaticUpdateCell.setClickable(true);
        clipViews.automaticUpdateCell.setEnabled(true);
        clipViews.automaticUpdateCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SwitchCell cell = (SwitchCell)v;
                cell.setChecked(!cell.isChecked());
                bleService.setAutomaticFirmwareUpgrade(cell.isChecked(),new BleCallback<Void>() {
                    @Override
                    public void onValue(Void value) {
                        Timber.i("Successfully changed auto update state");
                    }

                    @Override
                    public void onStatus(int errorCode) {
                        Toast.makeText(getContext(),
                                "Failed to change auto update setting", Toast.LENGTH_SHORT)
                                .show();
                        cell.setChecked(!cell.isChecked());
                        Timber.w("failed to get properties with status %s", BLEService.FAILURE_NAMES[errorCode]);
                    }
                }).setOwner(MyClipFragment.this);

            }
        });
    }

    public void fetchUploaderActive() {
        beginRequest();
        if (bleService != null) {
            bleService.readUploaderEnabled(new BleCallback<Boolean>() {
                @Override
                public void onValue(Boolean value) {
                    showUploaderActive(value);
                }

                @Override
                public void onStatus(int errorCode) {
                    endRequest();
                    Timber.w("failed to get uploader active state with status %s", BLEService.FAILURE_NAMES[errorCode]);
                    if (errorCode == 2) {
                        handleDecryptionFailure();
                    }
                }
            }).setOwner(this);
        }
    }

    /**
     * Uses the same optimistic toggle as the other switches: the switch flips on tap, and a failed
     * write flips it back with a toast.
     */
    public void showUploaderActive(boolean value) {
        clipViews.wifiUploaderCell.setChecked(value);
        endRequest();
        clipViews.wifiUploaderCell.setEnabled(true);
        clipViews.wifiUploaderCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SwitchCell cell = (SwitchCell)v;
                cell.setChecked(!cell.isChecked());
                bleService.setUploaderEnabled(cell.isChecked(),new BleCallback<Void>() {
                    @Override
                    public void onValue(Void value) {
                        Timber.i("Successfully changed uploader state");
                    }

                    @Override
                    public void onStatus(int errorCode) {
                        Toast.makeText(getContext(),
                                "Failed to change uploader setting", Toast.LENGTH_SHORT)
                                .show();
                        cell.setChecked(!cell.isChecked());
                    }
                }).setOwner(MyClipFragment.this);
            }
        });
        clipViews.wifiUploaderCell.setInteractable(true);
    }

    public void fetchIpAddress() {
        beginRequest();
        if (bleService != null) {
            bleService.readIpAddresses(new BleCallback<String>() {
                @Override
                public void onValue(String value) {
                    showIpAddress(value);
                }

                @Override
                public void onStatus(int errorCode) {
                    endRequest();
                    Timber.w("failed to get ip address with status %s", BLEService.FAILURE_NAMES[errorCode]);
                    if (errorCode == 2) {
                        handleDecryptionFailure();
                    }
                }
            }).setOwner(this);
        }
    }

    public void showIpAddress(String value) {
        clipViews.ipAddressView.setText(value);
        endRequest();
    }

    public void fetchBackendServer() {
        beginRequest();
        if (bleService != null) {
            bleService.readServerUrl(new BleCallback<String>() {
                @Override
                public void onValue(String value) {
                    showBackendServer(value);
                }

                @Override
                public void onStatus(int errorCode) {
                    endRequest();
                    Timber.w("failed to get backend server with status %s", BLEService.FAILURE_NAMES[errorCode]);
                    if (errorCode == 2) {
                        handleDecryptionFailure();
                    }
                }
            }).setOwner(this);
        }
    }

    public void showBackendServer(String value) {
        clipViews.backendServerView.setText(value);
        endRequest();
    }

    /**
     * Reads that both connection paths share: storage, LED color, the newest thumbnail and
     * uploader status. Each one is independent, so a failure in one does not stop the others.
     */
    public void fetchCoreStatus() {
        refreshStorage();
        fetchClipColor();
        // Integer.MAX_VALUE asks for the newest photo into page 0, with loadLatest true. Older
        // photos are later requested by concrete sequence numbers from onPageSelected.
        fetchThumbnail(Integer.MAX_VALUE, 0, true);
        refreshUploaderStatus();
    }

    private void refreshUploaderStatus() {
        fetchUploaderStatus(true, null);
    }

    /**
     * Follows the same showProgress and callback contract as fetchBattery. fetchStatusJson passes
     * false and uses the callback to choose the refresh delay.
     */
    public void fetchUploaderStatus(final boolean showProgress, final BleCallback callback) {
        if (showProgress) {
            beginRequest();
        }
        if (bleService != null) {
            bleService.readUploaderStatus(new BleCallback<UploadProgressParser>() {
                @Override
                public void onValue(UploadProgressParser value) {
                    updateUploadStatus(value);
                    if (showProgress) {
                        endRequest();
                    }
                    if (callback != null) {
                        callback.onValue(value);
                    }
                }

                @Override
                public void onStatus(int errorCode) {
                    if (showProgress) {
                        endRequest();
                    }
                    Timber.w("failed to get uploader status with status %s", BLEService.FAILURE_NAMES[errorCode]);
                    if (errorCode == 2) {
                        handleDecryptionFailure();
                    }
                    if (callback != null) {
                        callback.onStatus(errorCode);
                    }
                }
            }).setOwner(this);
        }
    }

    /**
     * The event status goes into clipState first, so the header can switch to the uploading text.
     * The rest fills the user-facing upload row and three developer rows from the same progress
     * object.
     */
    private void updateUploadStatus(UploadProgressParser parser) {
        clipState.setEventStatus(parser.toUploadProgress());
        updateClipStatus();
        UploadProgress progress = parser.toUploadProgress();
        String state = progress.getState();
        clipViews.uploadStatusDescriptionView.setVisibility(View.GONE);
        // A null state is treated as no upload session. The description row asks for power, which
        // is the only case where that row is made visible.
        if (state == null) {
            clipViews.uploadStatusNameView.setText(R.string.no_ongoing_upload);
            clipViews.uploadStatusDescriptionView.setText(R.string.connect_to_power_to_upload);
            clipViews.uploadStatusDescriptionView.setVisibility(View.VISIBLE);
            clipViews.uploadStatusValueView.setText(null);
        } else if (state.equalsIgnoreCase("UploadingFiles")) {
            clipViews.uploadStatusNameView.setText(String.format(Locale.ENGLISH, "Uploading (%d%%)", progress.getPercent()));
            // Zero speed shows "-" instead of a time estimate. For example, at 42 percent and 12.5
            // KB/s the rows read "Uploading (42%)" and "12.50 KB/s, " followed by the formatted
            // remaining time.
            CharSequence timeLeft = progress.getSpeedKb() == 0.0 ? "-" : TimeLeftFormat.formatTimeLeft(progress.getRemainingTime());
            clipViews.uploadStatusValueView.setText(String.format(Locale.ENGLISH, "%.2f KB/s, %s", progress.getSpeedKb(), timeLeft));
        } else {
            clipViews.uploadStatusNameView.setText(R.string.no_ongoing_upload);
            clipViews.uploadStatusValueView.setText(null);
        }
        // The developer rows are filled for every state, including null, which prints as "null".
        // Locale.ENGLISH in the other formats keeps the decimal point and digits the same on all
        // devices.
        clipViews.uploaderStateView.setText(String.format("%s, last error: %s", state, progress.getError()));
        clipViews.uploaderProgressView.setText(String.format(Locale.ENGLISH, "%d uploaded of %d, %d failed",
                progress.getCurrent(), progress.getTotal(), progress.getFailed()));
        clipViews.uploaderSpeedView.setText(String.format(Locale.ENGLISH, "%.2f KB/s, %s of %s uploaded", progress.getSpeedKb(),
                Formatter.formatShortFileSize(getContext(), progress.getUploadedSize()),
                Formatter.formatShortFileSize(getContext(), progress.getTotalSize())));
    }

    public void fetchDeviceTime() {
        beginRequest();
        if (bleService != null) {
            bleService.sendCurrentTime(new BleCallback<Integer>() {
                @Override
                public void onValue(Integer value) {
                    showDeviceTime(value);
                }

                @Override
                public void onStatus(int errorCode) {
                    endRequest();
                    Timber.w("failed to get device time with status %s", BLEService.FAILURE_NAMES[errorCode]);
                    if (errorCode == 2) {
                        handleDecryptionFailure();
                    }
                }
            }).setOwner(this);
        }
    }

    public void showDeviceTime(int value) {
        // The clip reports seconds, and DateTime needs milliseconds. Multiplying by 1000L makes
        // the product a long, since a seconds count near 1.6 billion times 1000 would overflow
        // int's 2,147,483,647.
        clipViews.timeOnClipView.setText(new DateTime(value*1000L).toString());
        endRequest();
    }

    public void fetchWifiLocation() {
        beginRequest();
        if (bleService != null) {
            // True here means the setting is read. The other branch leaves the cell enabled but
            // non-interactive, so a tap only shows the firmware-version toast.
            if (deviceFeatures.lacksVersion136()) {
                bleService.readWifiLocation(new BleCallback<Boolean>() {
                    @Override
                    public void onValue(Boolean value) {
                        showWifiLocation(value);
                    }

                    @Override
                    public void onStatus(int errorCode) {
                        endRequest();
                        Timber.w("failed to get wifi location enabled with status %s", BLEService.FAILURE_NAMES[errorCode]);
                        if (errorCode == 2) {
                            handleDecryptionFailure();
                        }
                    }
                }).setOwner(this);
            } else {
                // older firmware does not support this setting, so the request is not sent
                clipViews.wifiLocationCell.setInteractable(false);
                clipViews.wifiLocationCell.setEnabled(true);
                clipViews.wifiLocationCell.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getActivity(),
                                "Requires clip firmware version 1.3.6 or higher", Toast.LENGTH_SHORT)
                                .show();

                    }
                });

            }
        }
    }

    public void showWifiLocation(boolean value) {
        clipViews.wifiLocationCell.setChecked(value);
        clipViews.wifiLocationCell.setEnabled(true);
        clipViews.wifiLocationCell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final SwitchCell cell = (SwitchCell)v;
                cell.setChecked(!cell.isChecked());
                bleService.setWifiLocation(cell.isChecked(), new BleCallback<Void>() {
                    @Override
                    public void onValue(Void value) {
                        Timber.i("Successfully changed wifi location state");
                    }

                    @Override
                    public void onStatus(int errorCode) {
                        Toast.makeText(getContext(),
                                "Failed to change wifi location setting", Toast.LENGTH_SHORT)
                                .show();
                        cell.setChecked(!cell.isChecked());
                    }
                });
            }
        });
        clipViews.wifiLocationCell.setInteractable(true);
        endRequest();
    }

    /**
     * Loads the thumbnail with sequence i into the pager page at index, after marking that page as
     * loading. loadLatest is passed through to the page. On the false branch of the version check,
     * the expandable cell only toasts and nothing is requested.
     */
    public void fetchThumbnail(int i, final int index, final boolean loadLatest) {
        if (!deviceFeatures.lacksVersion154()) {
            clipViews.latestPhotoCell.setNotExpandableClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Toast.makeText(getContext(), "Requiers clip firmware 1.5.4 or later", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            // load status 1: page is loading
            photoPagerAdapter.getPage(index).setLoadStatus(1);
            // Unlike the other reads, this one does not check bleService for null.
            bleService.requestThumbnail(i, new BleCallback<byte[]>() {
                @Override
                public void onValue(byte[] value) {
                    photoPagerAdapter.getPage(index).loadPhoto(value, loadLatest);
                    clipViews.latestPhotoCell.setInteractable(true);
                    // A non-empty result means there may be older photos, so a new placeholder
                    // goes to the left. An empty array adds none, which ends the leftward chain.
                    // The page is filled before the insert, so index still points at the page that
                    // was requested.
                    if (value.length != 0) {
                        ClipPhotoView prevPlaceHolder = new ClipPhotoView(getContext());
                        photoPagerAdapter.addPageAt(prevPlaceHolder, 0);
                    }
                    photoPagerAdapter.notifyDataSetChanged();
                    clipViews.latestPhotoCell.setInteractable(true);
                    Timber.i("Thumbnail fetched");
                }

                @Override
                public void onStatus(int errorCode) {
                    // On failure, tapping the cell explains the failure instead of expanding it.
                    clipViews.latestPhotoCell.setNotExpandableClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Toast.makeText(getContext(), R.string.failed_loading_clip_photo, Toast.LENGTH_SHORT).show();
                        }
                    });
                    Timber.w("failed to get thumbnail with status %s", BLEService.FAILURE_NAMES[errorCode]);
                    if (errorCode == 2) {
                        handleDecryptionFailure();
                    }
                }
            }).setOwner(this);
        }
    }

    /**
     * Makes the decryption handling run only once per fragment instance. Several reads can fail
     * with code 2 at the same time, and each would otherwise repeat the toast, forget the clip and
     * start the activation activity again.
     */
    private boolean firstDecryptionAttempt = true;

    /**
     * Treats error code 2 as the clip being bound to another phone. It forgets the clip, including
     * its bond, opens activation and closes this screen.
     */
    private void handleDecryptionFailure() {
        Timber.e("on decryption failed!");
        if (firstDecryptionAttempt) {
            firstDecryptionAttempt = false;
            Timber.d("first time decryption failed");
            Toast.makeText(getActivity(), "Your clip is attached to another phone. Re-pair to attach it to this phone", Toast.LENGTH_LONG).show();
            forgetClip();
            startActivity(ActivateClipActivity.createIntent(getActivity()));
            getActivity().finish();
        }
    }

    /**
     * beginRequest and endRequest are the only writers of the counter besides the reset. Each
     * refreshes the bar at once, so it reflects the count without a separate poll.
     */
    private void beginRequest() {
        pendingRequests++;
        updateProgressVisibility();
    }

    private void endRequest() {
        pendingRequests--;
        updateProgressVisibility();
    }

    /**
     * The bar stays visible while the clip is in statuses 1 to 3, whatever the count. With status
     * 4 or 0, it shows only while the counter is positive. Non-account users never get it back,
     * because onViewCreated hid it.
     */
    private void updateProgressVisibility() {
        boolean clipConnected;
        switch (clipState.getStatus()) {
            case 1:
            case 2:
            case 3:
                clipConnected = true;
                break;
            default:
                clipConnected = false;
                break;
        }
        if (PreferenceStore.isUsingAccount()){
            clipViews.progressBar.setVisibility(clipConnected || pendingRequests > 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // -1 is Activity.RESULT_OK. The SSID chosen in the WiFi screen replaces the cell value,
        // and a cancelled screen or missing data leaves the cell as it was.
        if (1 == requestCode && -1 == resultCode && data != null) {
            String ssid = data.getStringExtra("key_ssid");
            clipViews.wifiCell.setValue(ssid);
        }
    }

    // Bluetooth Connection Events
    @Override
    public void onConnecting() {
        // The restart hint appears only if the connection is still pending after 12 seconds.
        // onConnected removes this post and dismisses the snackbar if it is already up.
        if (!connectionEstablished) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showRestartSnackbar();
                }
            }, 12000);
        }
        // Status 2 selects the searching text and counts as pending for the progress bar.
        clipState.setStatus(2);
        updateClipStatus();
    }

    private void showRestartSnackbar() {
        restartSnackbar = Snackbar.make(getView(), "Not connecting? Try restarting Bluetooth", Snackbar.LENGTH_INDEFINITE);
        restartSnackbar.setAction("Restart", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRestartDialog();
            }
        }).show();
    }

    /**
     * The dialog id R.id.dialog_restart_bluetooth is what onPositive matches before restarting.
     * The null argument means no extra data bundle comes back.
     */
    private void showRestartDialog() {
        ConfirmDialogFragment.newInstance(
                "Restart Bluetooth?",
                "This will temporarily disconnect any connected bluetooth devices.",
                "Restart",
                "Cancel", R.id.dialog_restart_bluetooth, null, this).show(getFragmentManager(), null);
    }

    @Override
    public void onPositive(int id, Bundle data) {
        if (id == R.id.dialog_restart_bluetooth) {
            restartBluetooth();
        }
    }

    @Override
    public void onNegative(int id, Bundle data) {
        // nothing to do here
    }

    /**
     * Turns the adapter off and, 1.5 seconds later, on again. restartingBluetooth is true during
     * that window, so onAdapterOff does not show the adapter-off snackbar for the restart itself.
     * If disabling fails, the flag stays false and a toast reports it.
     */
    private void restartBluetooth() {
        if (BluetoothUtils.disableBluetooth()) {
            restartingBluetooth = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // A failed re-enable is reported, but the flag is still cleared, so a later
                    // adapter-off event shows the snackbar as usual.
                    if (!BluetoothUtils.enableBluetooth()) {
                        Toast.makeText(getContext(), "Could not enable Bluetooth", Toast.LENGTH_SHORT).show();
                    }
                    restartingBluetooth = false;
                }
            }, 1500);
        } else {
            Toast.makeText(getContext(), "Could not restart Bluetooth", Toast.LENGTH_SHORT).show();
            restartingBluetooth = false;
        }
    }

    /**
     * True only during the delay between disabling and re-enabling Bluetooth in restartBluetooth.
     */
    private boolean restartingBluetooth = false;
    /**
     * Read by onConnecting to decide whether to schedule the restart hint.
     */
    private boolean connectionEstablished = false;

    /**
     * Carries the 12-second restart hint and the 1.5-second Bluetooth re-enable; refresh polling
     * runs on refreshHandler.
     */
    private Handler handler = new Handler();
    /**
     * Holds the clip firmware version set in onSessionLoaded. Feature checks for triple tap, WiFi
     * location, thumbnails and the resolution dialog read it, so they are only meaningful after a
     * session has loaded.
     */
    private FeatureGate deviceFeatures = new FeatureGate();

    @Override
    public void onConnected() {
        Timber.w("on connection ready");
        if (restartSnackbar != null) {
            restartSnackbar.dismiss();
        }
        // Clears every pending task on handler, including the 12-second restart hint posted by
        // onConnecting.
        handler.removeCallbacksAndMessages(null);

        // Status 3 shows the fetching text while the session loads.
        clipState.setStatus(3);
        updateClipStatus();
    }

    @Override
    public void onSessionLoaded(SemVer sessionVersion) {
        Timber.w("on Connection Ready");
        // The version must be stored before either fetch sequence runs, because several show and
        // fetch methods consult deviceFeatures.
        deviceFeatures.setClipVersion(sessionVersion);

        clipState.setStatus(4);
        updateClipStatus();

        // A paired clip gets the single properties read plus the core reads. Otherwise each
        // setting is read separately, with the developer extras only in developer mode.
        if (ClipPreferences.isPaired()) {
            startEncryptedFetches();
        } else {
            startPlainFetches();
        }

        // Polling starts only after the first fetches are issued, and onDisconnected, onStop and
        // unbindBle cancel it through cancelBackgroundRefresh.
        scheduleBackgroundRefresh();
    }

    public void startEncryptedFetches(){
        fetchProperties();
        fetchCoreStatus();
    }

    public void startPlainFetches(){
        refreshBattery();
        fetchWifiLocation();
        fetchUploaderActive();
        fetchTapActions();
        fetchAudioFeedback();
        fetchPhotoInterval();
        fetchVideoQuality();
        fetchDeviceName();
        fetchSerialNumber();
        fetchFirmwareVersion();


        if (AppSettings.isDeveloperMode()) {
            fetchAutoUpdate();
            fetchIpAddress();
            fetchBackendServer();
            fetchDeviceTime();
        }
        fetchCoreStatus();
    }



    /**
     * Each runnable reposts itself only after its read answers, success or failure, so reads never
     * pile up behind a slow link. The paired path polls one status JSON; the unpaired path runs
     * separate battery, storage and uploader loops. All of them start after one refreshDelay.
     */
    public void scheduleBackgroundRefresh(){
        if (ClipPreferences.isPaired()) {
            Timber.d("using encrypted background refresh");
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchStatusJson(new BleCallback<Integer>() {
                        @Override
                        public void onValue(Integer value) {
                            Timber.d("on success scheadual pool, %d",refreshDelay);
                            scheduleNext();
                        }

                        @Override
                        public void onStatus(int errorCode) {
                            Timber.d("on fail scheadual pool");
                            scheduleNext();
                        }
                    });

                }
                // Reposts this same runnable with the current refreshDelay, so a delay changed by
                // fetchStatusJson takes effect from the next post.
                public void scheduleNext() {refreshHandler.postDelayed(this, refreshDelay);}
            }, refreshDelay);

        } else {
            Timber.d("using non encrypted background refresh");
            // Battery loop for unpaired clips. The read is invisible to the progress bar, and its
            // only use of the callback is to reschedule.
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchBattery(false, new BleCallback<BatteryStatus>() {
                        @Override
                        public void onValue(BatteryStatus value) {
                            scheduleNext();
                        }

                        @Override
                        public void onStatus(int errorCode) {
                            scheduleNext();
                        }
                    });

                }
                final void scheduleNext() {refreshHandler.postDelayed(this, refreshDelay);}
            }, refreshDelay);

            // Storage loop, posted at the same delay as the battery loop and rescheduled
            // independently of it.
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchStorage(false, new BleCallback<StorageInfo>() {
                        @Override
                        public void onValue(StorageInfo value) {
                            scheduleNext();
                        }

                        @Override
                        public void onStatus(int errorCode) {
                            scheduleNext();
                        }
                    });
                }
                final void scheduleNext() {refreshHandler.postDelayed(this, refreshDelay);}
            }, refreshDelay);

            // Uploader loop. updateUploadStatus still runs on each answer, but refreshDelay is not
            // changed here, so the unpaired loops stay at the current delay.
            refreshHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fetchUploaderStatus(false, new BleCallback<UploadProgressParser>() {
                        @Override
                        public void onValue(UploadProgressParser value) {
                            scheduleNext();
                        }

                        @Override
                        public void onStatus(int errorCode) {
                            scheduleNext();

                        }
                    });
                }
                final void scheduleNext() {refreshHandler.postDelayed(this, refreshDelay);}
            }, refreshDelay);

        }


    }

    /**
     * Removes every queued refresh runnable. A read already in flight can still answer and repost
     * its loop.
     */
    public void cancelBackgroundRefresh() {refreshHandler.removeCallbacksAndMessages(null);}

    @Override
    public void onDisconnected() {

        cancelBackgroundRefresh();
        // The loss toast appears only if a session had fully loaded (status 4), not for a
        // connection attempt that never got that far.
        if (clipState.getStatus() == 4) {
            Toast.makeText(getActivity(), "Bluetooth connection lost", Toast.LENGTH_SHORT).show();
        }

        // Status 0 falls to the default branch of updateClipStatus, which shows the
        // could-not-connect page.
        clipState.setStatus(0);
        updateClipStatus();
        disableCells();
    }

    @Override
    public void onInterrupted() {
        // The pairing is gone, so the clip is forgotten and the user goes through activation
        // again, the same way as a first decryption failure.
        Toast.makeText(getActivity(), "Pairing information with Clip 2 has been lost, you will need to pair with it again", Toast.LENGTH_LONG).show();
        forgetClip();
        startActivity(ActivateClipActivity.createIntent(getActivity()));
        getActivity().finish();
    }

    @Override
    public void onAdapterOff() {
        // Skips the snackbar during restartBluetooth's own off-then-on cycle.
        if (!restartingBluetooth) {
            keepAwake.showSecondarySnackbar();
        }
    }

    @Override
    public void onAdapterOn() {
        keepAwake.dismissSecondarySnackbar();
    }

    @Override
    public void onIntervalSelected(final int seconds) {
        Timber.d("onPhotoIntervalSelect(%d)", seconds);
        // The cell updates before the write is confirmed, and a failed write is not reverted in
        // the cell.
        clipViews.photoIntervalCell.setValue(DurationFormat.formatSecondsLong(seconds));
        AnalyticsTracker.trackChangedTimerInterval(seconds + "s");

        // Analytics records the choice as seconds followed by "s", for example "30s", before the
        // device has confirmed it.
        bleService.setTimerInterval(seconds,new BleCallback<Void>() {
            @Override
            public void onValue(Void value) {
                Toast.makeText(getActivity(),
                        "Successfully set interval to " + seconds,
                        Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onStatus(int errorCode) {
                endRequest();
            }
        }).setOwner(this);
    }

    @Override
    public void onResolutionSelected(final OptionalText resolution) {
        // The chosen label is shown at once and reused in the success toast.
        Timber.d("onResolutionSelected(%s)", resolution.getText());
        final String label = VideoQualities.labelFor(resolution);
        clipViews.videoResolutionCell.setValue(label);
        bleService.setVideoQuality(resolution.getText(), new BleCallback<Void>() {
            @Override
            public void onValue(Void value) {
                Toast.makeText(getActivity(),
                        String.format("Successfully changed video resolution to %s", label),
                        Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onStatus(int errorCode) {
                endRequest();
            }
        }).setOwner(this);
    }

    @Override
    public void onDoubleTapSelected(final int action) {
        // Actions 0 to 2 are sent directly. Action 3 needs a recording length first, so it opens
        // the length dialog with parent 0, and onLengthSelected sends it. Any other value is
        // ignored.
        switch (action) {
            case 0:
            case 1:
            case 2:
                clipViews.doubleTapCell.setValue(TapActionFormat.describeTapAction(action));
                setDoubleTapAction(action);
                AnalyticsTracker.trackChangedDoubleTap(TapActionFormat.tapActionLabel(action));
                break;
            case 3:
                // The tag "recording_length" is shared with the triple-tap path; the parent
                // argument 0 or 1 tells onLengthSelected which tap is being set.
                showDialog(VideoLengthDialog.newInstance(this, 0), "recording_length");
                break;
            default:
                break;
        }
    }

    @Override
    public void onTripleTapSelected(final int action) {
        // Mirrors onDoubleTapSelected. Action 3 opens the length dialog with parent 1 instead of
        // sending the action.
        switch (action) {
            case 0:
            case 1:
            case 2:
                clipViews.tripleTapCell.setValue(TapActionFormat.describeTapAction(action));
                setTripleTapAction(action);
                AnalyticsTracker.trackChangedTripleTap(TapActionFormat.tapActionLabel(action));
                break;
            case 3:
                showDialog(VideoLengthDialog.newInstance(this, 1), "recording_length");
                break;
            default:
                break;
        }
    }

    /**
     * Sends only the action number. For a video action, the duration is sent separately through
     * setVideoDuration.
     */
    private void setDoubleTapAction(final int action) {
        bleService.setDoubleTapAction(action,new BleCallback<Void>() {
            @Override
            public void onValue(Void value) {
                Toast.makeText(getContext(),
                        String.format("Double Tap action set to %s",
                                TapActionFormat.describeTapAction(action)),
                        Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onStatus(int errorCode) {
                Toast.makeText(getContext(),
                        "Failed to set action on double tap", Toast.LENGTH_SHORT)
                        .show();
            }
        }).setOwner(this);
    }

    /**
     * The write is sent with no owner set, so removeCommandsFor in unbindBle is not given this
     * command.
     */
    private void setTripleTapAction(final int action) {
        bleService.setTripleTapAction(action,new BleCallback<Void>() {
            @Override
            public void onValue(Void value) {
                Toast.makeText(getContext(),
                        String.format("Triple Tap action set to %s",
                                TapActionFormat.describeTapAction(action)),
                        Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onStatus(int errorCode) {
                Toast.makeText(getContext(),
                        "Failed to set action on triple tap", Toast.LENGTH_SHORT)
                        .show();
            }
        });
    }

    @Override
    public void onLengthSelected(int parent, final int seconds) {
        // parent 0: double tap, 1: triple tap; action 3 records a video
        if (parent == 0) {
            // The label is built from a video action with the chosen seconds, so the cell text
            // includes the new length.
            CharSequence label = TapActionFormat.describeTapActionSetting(new DoubleTapAction(3, seconds));

            // The duration is one device setting shared by both taps. If the other cell's text
            // contains "video", it is relabelled with the new length too. For example, setting
            // double tap to 10 seconds also relabels a triple tap showing a video action.
            if (clipViews.tripleTapCell.getValue().toString().contains("video")){
                clipViews.tripleTapCell.setValue(label);
            }
            clipViews.doubleTapCell.setValue(label);
            AnalyticsTracker.trackChangedDoubleTapWithLength(TapActionFormat.tapActionLabel(3), seconds);
            setDoubleTapAction(3);
        } else if (parent == 1) {
            CharSequence label = TapActionFormat.describeTapActionSetting(new TripleTapAction(3, seconds));

            if (clipViews.doubleTapCell.getValue().toString().contains("video")){
                clipViews.doubleTapCell.setValue(label);
            }
            clipViews.tripleTapCell.setValue(label);
            AnalyticsTracker.trackChangedTripleTapWithLength(TapActionFormat.tapActionLabel(3), seconds);
            setTripleTapAction(3);
        }
        // Sent for either parent, after the action write. A parent other than 0 or 1 still sends
        // the duration.
        setVideoDuration(seconds);
    }

    private void setVideoDuration(final int seconds) {
        bleService.setVideoDuration(seconds,new BleCallback<Void>() {
            @Override
            public void onValue(Void value) {
                Toast.makeText(getContext(),
                        String.format("Set video capture duration to %d seconds", seconds),
                        Toast.LENGTH_SHORT)
                        .show();
            }

            @Override
            public void onStatus(int errorCode) {
                Toast.makeText(getContext(), "Failed to set video duration", Toast.LENGTH_SHORT).show();
            }
        }).setOwner(this);
    }

    @Override
    public void onReset() {
        // On confirmed reset, the stored clip data and bond are dropped and the screen closes. A
        // failed reset only shows a toast and keeps the clip.
        bleService.sendFactoryReset(new BleCallback<Void>() {
            @Override
            public void onValue(Void value) {
                AnalyticsTracker.trackFactoryReset();

                Toast.makeText(getActivity(), "Your Clip is now being reset to factory settings", Toast.LENGTH_SHORT)
                        .show();
                forgetClip();
                getActivity().finish();
            }

            @Override
            public void onStatus(int errorCode) {
                Toast.makeText(getActivity(), "Failed to factory reset Clip 2", Toast.LENGTH_SHORT).show();
            }
        }).setOwner(this);
    }

    @Override
    public void onTextInputResult(int requestCode, final String value, @Nullable Bundle extras) {
        // Only the naming dialog opened from showDeviceName uses id 1. The name is saved locally
        // only after the device accepts it, so a failed write leaves the old name everywhere.
        if (requestCode == 1) {
            bleService.setDeviceName(value, new BleCallback<Void>() {
                @Override
                public void onValue(Void value2) {
                    // saveDeviceName writes preferences and the header only on change; the next
                    // two lines set both views unconditionally.
                    saveDeviceName(value);
                    clipViews.deviceNameCell.setValue(value);
                    clipViews.deviceNameView.setText(value);
                    Toast.makeText(getActivity(), "Clip name has been updated", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onStatus(int errorCode) {
                    Toast.makeText(getActivity(), "Failed to update Clip name", Toast.LENGTH_SHORT).show();
                }
            }).setOwner(this);
        }
    }

    /**
     * Holds every view the fragment touches, looked up once per onViewCreated. It is static, so it
     * keeps no reference to the fragment itself.
     */
    private static class ClipViews {

        LedBarClipTwoView ledBarView;
        TextView storageLeftView;
        ViewAnimator statusAnimator;
        ImageView userAvatar;
        TextView deviceNameView;
        TextView deviceStatusView;
        View progressBar;
        TextView batteryValueView;
        ViewGroup uploadStatusItem;
        TextView uploadStatusNameView;
        TextView uploadStatusValueView;
        TextView uploadStatusDescriptionView;
        ExpandableCell latestPhotoCell;
        ViewPager photoPager;

        OptionCell photoIntervalCell;
        OptionCell videoResolutionCell;
        OptionCell doubleTapCell;
        OptionCell tripleTapCell;
        SwitchCell audioFeedbackCell;
        SwitchCell wifiLocationCell;
        OptionCell wifiCell;
        OptionCell deviceNameCell;
        OptionCell idCell;
        OptionCell clipSoftwareCell;
        BasicCell factoryResetCell;
        BasicCell hardwareGuideCell;
        BasicCell forgetClipCell;
        View debugItem;
        SwitchCell automaticUpdateCell;
        SwitchCell wifiUploaderCell;
        ViewGroup ipAddressItem;
        TextView ipAddressView;
        ViewGroup backendServerItem;
        TextView backendServerView;

        ViewGroup uploaderStateItem;
        TextView uploaderStateView;
        ViewGroup uploaderProgressItem;
        TextView uploaderProgressView;
        ViewGroup uploaderSpeedItem;
        TextView uploaderSpeedView;

        ViewGroup timeOnClipItem;
        TextView timeOnClipView;

        ClipViews(View view) {
            ledBarView = (LedBarClipTwoView) view.findViewById(R.id.led_bar_clip_two_view);
            storageLeftView = (TextView) view.findViewById(R.id.storage_left_view);
            statusAnimator = (ViewAnimator) view.findViewById(R.id.clip_status_view_animator);
            userAvatar = (ImageView) view.findViewById(R.id.user_avatar);
            deviceNameView = (TextView) view.findViewById(R.id.device_name);
            deviceStatusView = (TextView) view.findViewById(R.id.device_status);
            progressBar = view.findViewById(R.id.progress_bar);
            batteryValueView = (TextView) view.findViewById(R.id.battery_left_value);
            uploadStatusItem = (ViewGroup) view.findViewById(R.id.upload_status_item);
            // Both upload-status fields are looked up inside the upload-status row, so their ids
            // only need to be unique within that row.
            uploadStatusNameView = (TextView) uploadStatusItem.findViewById(R.id.upload_status_name);
            uploadStatusValueView = (TextView) uploadStatusItem.findViewById(R.id.upload_status_value);
            uploadStatusDescriptionView = (TextView) view.findViewById(R.id.upload_status_description);
            latestPhotoCell = (ExpandableCell) view.findViewById(R.id.latest_photo_cell_expander);
            photoPager = (ViewPager) view.findViewById(R.id.clip_photo_slider);
            photoIntervalCell = (OptionCell) view.findViewById(R.id.photo_interval_cell);
            videoResolutionCell = (OptionCell) view.findViewById(R.id.video_resolution_cell);
            doubleTapCell = (OptionCell) view.findViewById(R.id.double_tap_action_cell);
            tripleTapCell = (OptionCell) view.findViewById(R.id.triple_tap_action_cell);
            audioFeedbackCell = (SwitchCell) view.findViewById(R.id.audio_feedback_cell);
            wifiLocationCell = (SwitchCell) view.findViewById(R.id.wifi_location_cell);
            wifiCell = (OptionCell) view.findViewById(R.id.wifi_cell);
            deviceNameCell = (OptionCell) view.findViewById(R.id.device_name_cell);
            idCell = (OptionCell) view.findViewById(R.id.id_cell);
            clipSoftwareCell = (OptionCell) view.findViewById(R.id.clip_software_cell);
            factoryResetCell = (BasicCell) view.findViewById(R.id.factory_reset_cell);
            hardwareGuideCell = (BasicCell) view.findViewById(R.id.hardware_guide_cell);
            forgetClipCell = (BasicCell) view.findViewById(R.id.forget_clip_cell);
            debugItem = view.findViewById(R.id.debug_item);
            // The debug block is made visible only in developer mode; otherwise it keeps the
            // visibility set in the layout.
            if (AppSettings.isDeveloperMode()) {
                debugItem.setVisibility(View.VISIBLE);
            }
            automaticUpdateCell = (SwitchCell) view.findViewById(R.id.automatic_firmware_upgrade_cell);
            wifiUploaderCell = (SwitchCell) view.findViewById(R.id.wifi_uploader_enabled_cell);
            ipAddressItem = (ViewGroup) view.findViewById(R.id.ip_address_item);
            // The developer rows below follow the same pattern: a container looked up in the view,
            // then its value text looked up inside that container.
            ipAddressView = (TextView) ipAddressItem.findViewById(R.id.ip_address_value);
            backendServerItem = (ViewGroup) view.findViewById(R.id.backend_server_item);
            backendServerView = (TextView) backendServerItem.findViewById(R.id.backend_server_value);

            uploaderStateItem = (ViewGroup) view.findViewById(R.id.uploader_state_item);
            uploaderStateView = (TextView) uploaderStateItem.findViewById(R.id.uploader_state_value);

            uploaderProgressItem = (ViewGroup) view.findViewById(R.id.uploader_progress_item);
            uploaderProgressView = (TextView) uploaderProgressItem.findViewById(R.id.uploader_progress_value);

            uploaderSpeedItem = (ViewGroup) view.findViewById(R.id.uploader_speed_item);
            uploaderSpeedView = (TextView) uploaderSpeedItem.findViewById(R.id.uploader_speed_value);

            timeOnClipItem = (ViewGroup) view.findViewById(R.id.time_on_clip_item);
            timeOnClipView = (TextView) timeOnClipItem.findViewById(R.id.time_on_clip_value);
        }
    }
}
