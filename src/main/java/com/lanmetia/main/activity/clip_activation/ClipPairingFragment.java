/*
 * Drives pairing of one Bluetooth clip, chosen by MAC address. It binds to BLEService and follows
 * the service's connection and session callbacks, then runs an asynchronous chain. The chain may
 * install fresh encryption keys, reads the serial number, registers the clip and pushes an upload
 * token when an account is in use, and stores the clip settings. A receiver registered between
 * onResume and onPause confirms system pairing requests for this clip. A circular progress bar
 * advances at fixed steps as each callback arrives, and any failed step is reported to the host
 * activity. The paired flag is set only when the chain completes, and it decides in onDestroy
 * whether stored clip data and the system bond are kept or wiped.
 */
package com.lanmetia.main.activity.clip_activation;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.lanmetia.main.R;
import com.lanmetia.main.api.RequestFactory;
import com.lanmetia.main.api.model.AccessToken;
import com.lanmetia.main.bluetooth.BLEService;
import com.lanmetia.main.bluetooth.BleCallback;
import com.lanmetia.main.bluetooth.BluetoothUtils;
import com.lanmetia.main.bluetooth.crypto.AesHmacCipher;
import com.lanmetia.main.base.BaseFragment;
import com.lanmetia.main.preferences.ClipPreferences;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.preferences.SemVer;
import com.lanmetia.main.ui.LogoutView;
import timber.log.Timber;

public class ClipPairingFragment extends BaseFragment implements ServiceConnection, BLEService.StateListener {

    /**
     * Firmware for which isOlderThan(1.2.0) holds has default double-tap and video-duration
     * settings written to it in finishPairing.
     */
    private static final SemVer DEFAULT_SETTINGS_VERSION = new SemVer(1, 2, 0);
    /**
     * Threshold checked in onSessionLoaded: firmware that isNewerThan 1.5.0 takes the key-exchange
     * path before the common serial and registration steps.
     */
    private static final SemVer NARRATIVE_PAIRING_VERSION = new SemVer(1, 5, 0);

    private LogoutView listener;
    /**
     * Set in onActivityCreated and cleared in onDetach, so BLE or network callbacks that arrive
     * after detach reach notifyPairingFailed and are dropped there.
     */
    @Nullable
    private PairingFailureListener errorListener;
    protected BluetoothAdapter bluetoothAdapter;
    private int clipColor;
    private RequestFactory clipApi;
    private BLEService bleService;
    private ImageView clipImage;
    private ImageView outerCircle;
    private ImageView innerCircle;
    private TextView titleText;
    private TextView subtitleText;
    private ImageView successImage;
    private CircularProgressBar progressBar;
    /**
     * Read from the arguments in onCreate. It selects the remote device, is stored as the clip
     * MAC, is matched against pairing requests, and is passed to removeBond on failure.
     */
    private String macAddress;
    /**
     * Becomes true only in showPairingSuccess. While it is false, updateNextStep and onDestroy
     * treat the pairing as unfinished.
     */
    private boolean paired;

    /**
     * Registered for bond-state and pairing-request broadcasts only while the fragment is resumed.
     * Bond-state changes are only logged; pairing requests go to onPairingRequest.
     */
    private BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                Timber.i("Received BluetoothDevice.ACTION_BOND_STATE_CHANGED");
            }

            if (BluetoothDevice.ACTION_PAIRING_REQUEST.equals(action)) {
                onPairingRequest(context, intent);
            }
        }
    };

    /**
     * The fragment must be created here, because onCreate reads the "mac" and "color" keys from
     * the arguments and would throw on a null bundle.
     */
    public static ClipPairingFragment newInstance(String mac, int color) {
        ClipPairingFragment fragment = new ClipPairingFragment();
        Bundle args = new Bundle();

        args.putInt("color", color);
        args.putString("mac", mac);

        fragment.setArguments(args);

        return fragment;
    }

    /**
     * The host context must implement LogoutView, otherwise this cast throws ClassCastException on
     * attach.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (LogoutView) context;
    }


    @Override
    public void onDetach() {
        super.onDetach();

        errorListener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // newInstance is what puts these keys into the arguments.
        Bundle args = getArguments();
        macAddress = args.getString("mac");
        clipColor = args.getInt("color");

        clipApi = new RequestFactory();

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        paired = false;
    }

    /**
     * The host activity must also implement PairingFailureListener, or this cast throws.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        errorListener = (PairingFailureListener) getActivity();
    }

    private void registerBondReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_PAIRING_REQUEST);

        getContext().registerReceiver(bondReceiver, filter);
    }

    private void unregisterBondReceiver() {
        getContext().unregisterReceiver(bondReceiver);
    }

    /**
     * Each resume registers the receiver, asks the device to bind again, and refreshes the
     * activity's next-step state from the paired flag.
     */
    @Override
    public void onResume() {
        super.onResume();

        registerBondReceiver();
        connectToDevice();
        updateNextStep();
    }

    private void updateNextStep() {
        // Update the "next" step on the activity depending on whether we have paired
        if(paired) {
            listener.showLoading();
        }
        else {
            listener.showSuccess();
        }

    }

    /**
     * getRemoteDevice builds a device handle from the stored MAC. The address is then saved as the
     * clip MAC before BLEService is bound, and onServiceConnected receives the binding.
     */
    private void connectToDevice() {
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(macAddress);
        bindBleService(device);
    }

    private void bindBleService(BluetoothDevice device) {

        // The MAC is persisted before pairing succeeds; onDestroy resets it to null if paired is
        // still false.
        PreferenceStore.setClipMac(device.getAddress());
        BLEService.bind(getActivity(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pairing, container, false);

        clipImage = (ImageView) view.findViewById(R.id.clip_image);
        outerCircle = (ImageView) view.findViewById(R.id.circle);
        innerCircle = (ImageView) view.findViewById(R.id.circle_two);
        titleText = (TextView) view.findViewById(R.id.title);
        subtitleText = (TextView) view.findViewById(R.id.subtitle);
        successImage = (ImageView) view.findViewById(R.id.pair_success);
        progressBar = (CircularProgressBar) view.findViewById(R.id.progress);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        int clipDrawable = R.drawable.img_clip_black;

        // Colour code 2 selects the white image and 3 the red one; any other value keeps the black
        // default.
        switch (clipColor) {
            case 2:
                clipDrawable = R.drawable.img_clip_white;
                break;
            case 3:
                clipDrawable = R.drawable.img_clip_red;
                break;
        }

        clipImage.setImageResource(clipDrawable);

        animateCircles();
    }

    /**
     * Runs one pulse and restarts itself. Both rings are reset to scale 0 and full opacity, then
     * grow to scale 1 while fading out.
     */
    public void animateCircles() {

        ViewCompat.setScaleX(outerCircle, 0f);
        ViewCompat.setScaleY(outerCircle, 0f);
        ViewCompat.setAlpha(outerCircle, 1.0f);

        ViewCompat.setScaleX(innerCircle, 0f);
        ViewCompat.setScaleY(innerCircle, 0f);
        ViewCompat.setAlpha(innerCircle, 1.0f);

        // The outer ring starts at 500 ms and runs 1000 ms, ending at 1500 ms. Its end action
        // restarts the whole pulse for both rings.
        outerCircle.animate()
                .setInterpolator(new DecelerateInterpolator())
                .setStartDelay(500)
                .setDuration(1000)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .alpha(0.0f)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        animateCircles();
                    }
                })
                .start();
        // The inner ring starts at 300 ms and runs 1200 ms, so it also ends at 1500 ms and stays
        // in step with the outer ring's restart.
        innerCircle.animate()
                .setInterpolator(new DecelerateInterpolator())
                .setStartDelay(300)
                .setDuration(1200)
                .scaleX(1.0f)
                .scaleY(1.0f)
                .alpha(0.0f)
                .start();
    }

    /**
     * Reached only from finishPairing. It records success, fades in the check image, sets texts
     * for account or phone mode, turns both rings green and refreshes the next step.
     */
    public void showPairingSuccess() {

        paired = true;

        // Opacity is set to 0 before the view becomes visible, so the image fades in instead of
        // flashing at full opacity.
        ViewCompat.setAlpha(successImage, 0.0f);
        successImage.setVisibility(View.VISIBLE);
        successImage.animate().alpha(1.0f).start();

        titleText.setText(R.string.pairing_successful);

        if (PreferenceStore.isUsingAccount()) {
            subtitleText.setText(R.string.clip_connected_to_account);
        } else {
            subtitleText.setText(R.string.clip_connected_to_phone);
        }

        outerCircle.setImageResource(R.drawable.green_ring);
        innerCircle.setImageResource(R.drawable.green_ring);

        updateNextStep();
    }

    @Override
    public void onPause() {
        super.onPause();

        unregisterBondReceiver();
    }

    /**
     * Listener removal and unbinding happen only if onServiceConnected ran, since bleService is
     * null until then.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        // removeCommandsFor receives the same activity that each pairing command was tagged with
        // through setOwner.
        if(null != bleService) {
            bleService.removeCommandsFor(getActivity());
            bleService.removeStateListener(this);

            getActivity().unbindService(this);
        }

        // In case of pairing failure, clear the stored clip settings and bond
        if (!paired) {
            ClipPreferences.clear();
            PreferenceStore.setClipMac(null);
            BluetoothUtils.removeBond(macAddress);
        }
    }

    /**
     * The binder is cast to BLEService.LocalBinder, which requires the service to run in this
     * process. The fragment then subscribes to state callbacks until onDestroy removes it.
     */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        BLEService.LocalBinder binder = (BLEService.LocalBinder) service;
        bleService = binder.getService();
        bleService.addStateListener(this);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }

    /**
     * Progress is animated over 1500 ms to 30 when connecting and to 40 when connected; later
     * steps continue from 50.
     */
    @Override
    public void onConnecting() {
        progressBar.setProgressWithAnimation(30.0f, 1500);
    }

    @Override
    public void onConnected() {
        progressBar.setProgressWithAnimation(40.0f, 1500);
    }

    private void onPairingRequest(Context context, Intent intent) {
        final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

        // Only the clip chosen for this screen is confirmed; other devices are left to the system.
        if (macAddress.equals(device.getAddress())) {
            device.setPairingConfirmation(true);
            Timber.d("Confirmed bond programmatically due to pairing request broadcast");
        }
    }

    @Override
    public void onDisconnected() {
    }

    /**
     * The session callback is the entry point of the pairing chain. Progress goes to 50, then the
     * firmware version picks the path.
     */
    @Override
    public void onSessionLoaded(final SemVer firmwareVersion) {
        progressBar.setProgressWithAnimation(50.0f, 1500);

        if(firmwareVersion.isNewerThan(NARRATIVE_PAIRING_VERSION)) {
            Timber.d("performing narrative pairing.");
            startNarrativePairing(firmwareVersion);
        }
        else {
            Timber.d("performing old pairing.");
            startLegacyPairing(firmwareVersion, false);
        }
    }

    /**
     * Generates new AES and HMAC keys and stores them locally before they are sent. The cipher is
     * installed on the service, and the keys are written to the clip.
     */
    private void startNarrativePairing(final SemVer version) {

        AesHmacCipher cipher = AesHmacCipher.generate();
        ClipPreferences.setCipherKey(cipher.getAesKey());
        ClipPreferences.setHmacKey(cipher.getMacKey());

        progressBar.setProgressWithAnimation(60.0f, 1500);

        bleService.setConfig(cipher);
        // Only when the key write succeeds does the common flow continue, with narrative set to
        // true. A failure status ends pairing through notifyPairingFailed.
        bleService.setEncryptionKeys(new BleCallback<Integer>() {
            @Override
            public void onValue(Integer value) {
                startLegacyPairing(version, true);
            }

            @Override
            public void onStatus(int status) {
                Timber.e("encryption key setter failed with status: %d", status);
                notifyPairingFailed();
            }
        }).setOwner(getActivity());
    }

    /**
     * Shared tail of both paths. It reads the serial number, and in account mode it registers the
     * clip with the server and fetches an access token. The token is written to the clip before
     * finishPairing runs. Every failed step calls notifyPairingFailed, and later steps do not run.
     */
    private void startLegacyPairing(final SemVer version, final boolean narrative) {

        progressBar.setProgressWithAnimation(60.0f, 1500);

        bleService.readSerialNumber(new BleCallback<String>() {
            @Override
            public void onValue(final String serialNumber) {
                progressBar.setProgressWithAnimation(70.0f, 1500);

                // Without an account, progress jumps from 70 straight to 100, and the clip's
                // uploader is switched off after the settings are saved.
                if (PreferenceStore.isUsingAccount()) {

                    // The server registration uses the serial read from the clip and the firmware
                    // version as text.
                    clipApi.registerCamera(serialNumber, version.toString(), new Response.Listener<Integer>() {
                        @Override
                        public void onResponse(Integer response) {
                            // After registration succeeds, a new access token is requested from
                            // the server.
                            progressBar.setProgressWithAnimation(80.0f, 1500);

                            // get upload token
                            clipApi.requestAccessToken(new Response.Listener<AccessToken>() {
                                @Override
                                public void onResponse(final AccessToken response) {
                                    progressBar.setProgressWithAnimation(90.0f, 1500);

                                    // The token string from the server response is written to the
                                    // clip. Pairing finishes only after the clip acknowledges it.
                                    bleService.setAccessToken(response.getAccessToken(), new BleCallback<Void>() {
                                        @Override
                                        public void onValue(Void value) {
                                            finishPairing(serialNumber, version, narrative);
                                        }

                                        @Override
                                        public void onStatus(int status) {
                                            Timber.e("Failed to set Clip access token");
                                            notifyPairingFailed();
                                        }
                                    }).setOwner(getActivity());
                                }
                            }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    Timber.e(error, "Failed to get uploader token");
                                    notifyPairingFailed();
                                }
                            });
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Timber.e(error, "Failed to claim clip");
                            notifyPairingFailed();
                        }
                    });

                } else {
                    finishPairing(serialNumber, version, narrative);
                    deactivateUploader();
                }
            }

            @Override
            public void onStatus(int status) {
                Timber.e("Failed to fetch device ID");
                notifyPairingFailed();
            }
        }).setOwner(getActivity());
    }

    /**
     * Saves settings and the clip name, then shows success, which sets paired. After that,
     * failures in the optional steps below only log and no longer affect cleanup in onDestroy.
     */
    private void finishPairing(String serialNumber, SemVer version, boolean narrative) {
        progressBar.setProgressWithAnimation(100.0f, 1500);
        saveClipSettings(serialNumber, clipColor, version.toString(), narrative);

        applyClipName();
        showPairingSuccess();

        // For example, firmware 1.1.0 is older than 1.2.0 and gets the default settings written;
        // 1.2.0 or later keeps its own settings.
        if (version.isOlderThan(DEFAULT_SETTINGS_VERSION)) {
            applyDefaultSettings();
        }

        // The tip notification is scheduled only while its shown flag in PreferenceStore is unset.
        if (!PreferenceStore.isMyClipViewTipNotificationShown()) {
            MyClipViewTipNotificationReceiver.scheduleTipNotification(getActivity());
        }
    }

    /**
     * The fourth parameter receives the narrative flag from finishPairing, so setPaired stores
     * whether the key-exchange path ran.
     */
    private void saveClipSettings(String deviceId, int color, String firmware, boolean isPaired) {
        ClipPreferences.setSerialNumber(deviceId);
        ClipPreferences.setColor(color);
        ClipPreferences.setFirmwareVersionString(firmware);
        ClipPreferences.setPaired(isPaired);
    }

    /**
     * The two writes are chained: the video duration is set only after the double-tap action is
     * accepted. Failures are only logged and do not fail pairing.
     */
    private void applyDefaultSettings() {

        bleService.setDoubleTapAction(3, new BleCallback<Void>() {
            @Override
            public void onValue(Void value) {
                Timber.i("Successfully set default double tap to video");

                bleService.setVideoDuration(10, new BleCallback<Void>() {
                    @Override
                    public void onValue(Void value) {
                        Timber.i("Successfully set default video duration");
                    }

                    @Override
                    public void onStatus(int status) {
                        Timber.i("Failed to set default video duration");
                    }
                });
            }

            @Override
            public void onStatus(int status) {
                Timber.i("Failed to set default doubletap setting to video");
            }
        });
    }

    /**
     * If the clip reports the literal factory name, DEFAULT_NAME is written to the clip and saved
     * locally only after the write succeeds. Any other name is saved locally as read. Read or
     * write failures are only logged.
     */
    private void applyClipName() {
        bleService.readDeviceName(new BleCallback<String>() {
            @Override
            public void onValue(String value) {
                if (value.equals("Narrative Clip 2")) {
                    bleService.setDeviceName(ClipPreferences.DEFAULT_NAME, new BleCallback<Void>() {
                        @Override
                        public void onValue(Void value) {
                            Timber.i("Successully set default Clip name");
                            ClipPreferences.setName(ClipPreferences.DEFAULT_NAME);
                            Timber.i("Successfully stored clip name locally");
                        }

                        @Override
                        public void onStatus(int status) {
                            Timber.i("Failed to set default Clip name");
                        }
                    });
                } else {
                    Timber.i("Successfully stored clip name locally");
                    ClipPreferences.setName(value);
                }
            }

            @Override
            public void onStatus(int status) {
                Timber.i("Failed to get clip name");
            }
        });
    }

    /**
     * Used only in the no-account path; the outcome is only logged.
     */
    private void deactivateUploader() {
        bleService.setUploaderEnabled(false, new BleCallback<Void>() {
            @Override
            public void onValue(Void value) {
                Timber.d("successfully deactivated uploader");
            }

            @Override
            public void onStatus(int status) {
                Timber.d("failed to deactivate uploader");
            }
        });
    }

    /**
     * Shared failure exit for all pairing steps and adapter events. It does nothing once
     * errorListener has been cleared in onDetach.
     */
    private void notifyPairingFailed() {
        if (null != errorListener) {
            errorListener.onPairingFailed();
        }
    }

    /**
     * An interrupted BLE session or the adapter turning off counts as a pairing failure.
     * Adapter-on, disconnect and service-disconnect events are ignored.
     */
    @Override
    public void onInterrupted() {
        notifyPairingFailed();
    }

    @Override
    public void onAdapterOff() {
        notifyPairingFailed();
    }

    @Override
    public void onAdapterOn() {
    }

    /**
     * Implemented by the host activity, which is cast to this type in onActivityCreated.
     */
    public interface PairingFailureListener {
        void onPairingFailed();
    }
}
