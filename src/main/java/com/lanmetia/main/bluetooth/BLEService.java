/*
 * Keeps one GATT connection open to the device whose address PreferenceStore.getClipMac() returns,
 * and sends reads and writes to it through a BleTaskManager queue. onCreate calls connect. Once
 * the link is up it schedules service discovery, checks that three custom services exist and reads
 * the firmware revision from the device-info service. That value is parsed into pairingData, and
 * one second later the session is reported and the queue starts. A disconnect stops the queue and
 * reconnects unless the service is being destroyed. connectionState is shared with
 * addStateListener, which replays it to new listeners, while every broadcast to listeners is
 * posted to handler.
 */
package com.lanmetia.main.bluetooth;

import android.annotation.TargetApi;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.lanmetia.main.bluetooth.command.EncryptionKeySetter;
import com.lanmetia.main.bluetooth.command.TimerIntervalWriter;
import com.lanmetia.main.bluetooth.command.TripleTapConfigWriter;
import com.lanmetia.main.bluetooth.command.UploaderEnabledWriter;
import com.lanmetia.main.bluetooth.command.CameraVideoDurationWriter;
import com.lanmetia.main.bluetooth.command.VideoQualityWriter;
import com.lanmetia.main.bluetooth.command.WifiLocationWriter;
import com.lanmetia.main.bluetooth.command.WifiNetworkAdder;
import com.lanmetia.main.bluetooth.command.FirmwareRevisionReader;
import com.lanmetia.main.bluetooth.command.StorageSpaceReader;
import com.lanmetia.main.bluetooth.command.ConfiguredActionsReader;
import com.lanmetia.main.bluetooth.command.UploaderEnabledReader;
import com.lanmetia.main.bluetooth.command.VideoQualityReader;
import com.lanmetia.main.bluetooth.command.WifiStateReader;
import com.lanmetia.main.bluetooth.command.WifiLocationReader;
import com.lanmetia.main.bluetooth.command.SerialNumberTask;
import com.lanmetia.main.bluetooth.command.DeviceNameTask;
import com.lanmetia.main.bluetooth.command.IpAddressTask;
import com.lanmetia.main.bluetooth.command.ThumbnailRequest;
import com.lanmetia.main.bluetooth.command.UploaderStatusRequest;
import com.lanmetia.main.bluetooth.command.HardwareRevisionRequest;
import com.lanmetia.main.bluetooth.command.TimerIntervalRequest;
import com.lanmetia.main.bluetooth.command.RemoveNetworkRequest;
import com.lanmetia.main.bluetooth.command.ScanRequest;
import com.lanmetia.main.bluetooth.command.SelectNetworkRequest;
import com.lanmetia.main.bluetooth.command.SetAccessTokenRequest;
import com.lanmetia.main.bluetooth.command.SetAudioFeedbackRequest;
import com.lanmetia.main.bluetooth.command.SetAutomaticFirmwareUpgradeRequest;
import com.lanmetia.main.bluetooth.command.SetDeviceNameRequest;
import com.lanmetia.main.bluetooth.command.SetDoubleTapActionRequest;
import com.lanmetia.main.bluetooth.command.AutomaticUpgradeReader;
import com.lanmetia.main.bluetooth.command.CurrentTimeTask;
import com.lanmetia.main.bluetooth.command.DelayTask;
import com.lanmetia.main.bluetooth.command.FactoryResetTask;
import com.lanmetia.main.bluetooth.command.GattTask;
import com.lanmetia.main.bluetooth.command.NetworkListTask;
import com.lanmetia.main.bluetooth.command.PowerStatusTask;
import com.lanmetia.main.bluetooth.command.PropertiesTask;
import com.lanmetia.main.bluetooth.command.ReadAudioFeedbackEnabled;
import com.lanmetia.main.bluetooth.command.ServerUrlTask;
import com.lanmetia.main.bluetooth.command.WifiNetworkTask;
import com.lanmetia.main.bluetooth.crypto.AesHmacCipher;
import com.lanmetia.main.preferences.ClipPreferences;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.preferences.SemVer;

import java.util.LinkedList;

/**
 * A wrapper for the gatt object that manages the state of the connection.
 */
@TargetApi(18) public class BLEService extends Service {
    /**
     * Filled by the static initializer below with three names at indexes 0 to 2; any other index
     * throws ArrayIndexOutOfBoundsException.
     */
    public static final String[] FAILURE_NAMES = new String[3];
    /**
     * The same binder is returned for every bind; its getService hands back this instance itself,
     * so clients call the public methods directly.
     */
    private final IBinder binder = new BLEService.LocalBinder();
    /**
     * Raw list of StateListener objects; the notify methods cast it to LinkedList<StateListener>
     * when iterating. Duplicates are kept, so a listener added twice is called twice per event.
     */
    private LinkedList stateListeners;
    /**
     * Created in onCreate with the no-argument constructor, so it runs on the thread that called
     * onCreate. Every listener broadcast and the delayed discovery and session steps go through
     * it, and onDestroy clears all of them at once.
     */
    private Handler handler;
    // Utilities
    private BluetoothManager bluetoothManager;
    /**
     * Taken from the system BluetoothManager in onCreate; connect turns deviceAddress into a
     * remote device through it.
     */
    private BluetoothAdapter bluetoothAdapter;
    // gatt things
    private BluetoothGatt gatt;
    /**
     * Receives every public request as a GattTask. It is started with the current gatt only after
     * the pairing read finishes, stopped on disconnect or adapter shutdown, and reset in
     * onDestroy.
     */
    private BleTaskManager commandQueue;
    // Connection management
    private String deviceAddress;
    // Pairing progress
    private SemVer pairingData;
    /**
     * Last state set by a notify method, read by addStateListener and by the delayed session step;
     * before the first notifyConnecting it holds the int default 0, which equals STATE_CONNECTING.
     */
    private int connectionState;
    /**
     * These are constant variables (final with constant initializers), which is what lets the
     * switch in addStateListener use them as case labels.
     */
    private final int STATE_CONNECTING = 0;
    private final int STATE_CONNECTED = 1;
    private final int STATE_READY = 2;
    private final int STATE_DISCONNECTED = 3;
    private final int STATE_INTERRUPTED = 4;
    /**
     * Every override calls super first, then moves the connection along: link up leads to
     * discovery, discovery to the pairing read, the pairing read to starting the queue, and later
     * reads and writes go to the queue.
     */
    GattLogCallback gattCallback = new GattLogCallback() {
        @Override public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            super.onConnectionStateChange(gatt, status, newState);
            // Only the fully connected and fully disconnected states are handled; other values of
            // newState and the status argument are ignored.
            switch (newState) {
                case BluetoothGatt.STATE_CONNECTED:
                    notifyConnected();
                    // Discovery is not started here but posted with a delay; see
                    // scheduleServiceDiscovery.
                    scheduleServiceDiscovery();
                    timber.log.Timber.d("Connected to %s", deviceAddress);
                    break;
                case BluetoothGatt.STATE_DISCONNECTED:
                    // The queue is stopped before listeners hear of the disconnect and before
                    // reconnect replaces gatt.
                    commandQueue.stop();

                    notifyDisconnected();
                    timber.log.Timber.d("Disconnected from %s", deviceAddress);
                    // onDestroy sets shuttingDown before closeGatt, so a disconnect reported after
                    // that does not open a new connection.
                    if (!shuttingDown) {
                        reconnect();
                    } else {
                        timber.log.Timber.d("BLEService dying, not reconnecting.");
                    }
                    break;
            }
        }

        @Override public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            super.onServicesDiscovered(gatt, status);
            // All three custom services must be present; if any is missing the connection is torn
            // down and rebuilt by reconnect, and neither the firmware read nor setConfig runs.
            if (!(gatt.getService(GattUuids.narrativeServiceUuid) != null &&
                   gatt.getService(GattUuids.narrativeSecondServiceUuid) != null &&
                   gatt.getService(GattUuids.narrativeThirdServiceUuid) != null)) {
                timber.log.Timber.d("failed to read characteristics");
                reconnect();
                return;
            }

            // The read is posted to handler rather than issued here; gatt inside the runnable is
            // this callback's argument, not the field. Its result comes back to
            // onCharacteristicRead while pairingData is still null.
            handler.post(new Runnable() {
                @Override public void run() {
                    gatt.readCharacteristic(gatt.getService(GattUuids.deviceInfoServiceUuid)
                        .getCharacteristic(GattUuids.firmwareRevisionUuid));
                }
            });

            // The cipher reaches the queue here, before commandQueue.start, which runs only at
            // least one second after the firmware read returns.
            if (ClipPreferences.isPaired()) {
                timber.log.Timber.d("narrative paired");
                setConfig(new AesHmacCipher(ClipPreferences.getCipherKey(), ClipPreferences.getHmacKey()));
            } else {
                timber.log.Timber.d("not narrative paired");
            }
        }

        @Override public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicRead(gatt, characteristic, status);
            // connect clears pairingData, so the first read after each connect is taken as the
            // firmware revision read started in onServicesDiscovered; every later read goes to the
            // queue instead.
            if (pairingData == null) {
                pairingData = SemVer.parse(characteristic.getStringValue(0));

                // Waits 1000 ms after parsing before the session is reported and the queue starts.
                int arbitraryDelay = 1000;
                handler.postDelayed(new Runnable() {
                    @Override public void run() {
                        // Inside this runnable gatt is the callback's argument. If reconnect has
                        // replaced the field, or the state has left STATE_CONNECTED during the
                        // wait (a disconnect sets STATE_DISCONNECTED), the step is dropped.
                        if (gatt != BLEService.this.gatt || connectionState != STATE_CONNECTED) {
                            return;
                        }
                        // notifyPairingLoaded moves connectionState to STATE_READY before the
                        // queue starts, so a listener added from here on gets onSessionLoaded with
                        // the parsed version.
                        notifyPairingLoaded(pairingData);
                        commandQueue.start(gatt);
                    }
                }, arbitraryDelay);
            } else {
                // Later reads carry task results; the queue gets the characteristic and the GATT
                // status.
                commandQueue.deliverCharacteristic(characteristic, status);
            }
        }

        @Override public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            super.onCharacteristicWrite(gatt, characteristic, status);
            // Writes never touch pairingData; each one goes straight to the queue with its status.
            commandQueue.deliverCharacteristic(characteristic, status);
        }
    };

    static {
        // Entries for FAILURE_NAMES, set once when the class loads.
        FAILURE_NAMES[0] = "INTERRUPTED";
        FAILURE_NAMES[1] = "DISCONNECTED";
        FAILURE_NAMES[2] = "DECRYPTION_FAILED";
    }

    /**
     * Registered on the application context in onCreate and unregistered in onDestroy; it passes
     * adapter state changes and bond changes to the two handlers below.
     */
    private BroadcastReceiver bondReceiver = new BroadcastReceiver() {
        @Override public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(action)) {
                onAdapterStateChanged(intent);
            }

            if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                onBondStateChanged(intent);
            }
        }
    };
    /**
     * False until onDestroy; read only by the disconnect branch of gattCallback.
     */
    private boolean shuttingDown;

    /**
     * All set-up happens in onCreate; the system constructs the service before attaching its
     * context, so getSystemService cannot be used here.
     */
    public BLEService() {
    }

    /**
     * The service is created when it is first bound, and kept as long as a connection is bound
     */
    public static void bind(Context context, ServiceConnection connection) {
        // BIND_AUTO_CREATE makes the system create the service if needed, which runs onCreate and
        // so starts connecting to the stored device.
        context.bindService(new Intent(context, BLEService.class), connection, BIND_AUTO_CREATE);
    }

    /**
     * Order matters: handler, stateListeners and commandQueue must exist before connect, since
     * connect posts a notification and the gatt callbacks use the queue. deviceAddress is read
     * just before connecting and not again while the service lives.
     */
    @Override public void onCreate() {
        super.onCreate();
        handler = new Handler();

        stateListeners = new LinkedList();

        bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();

        commandQueue = new BleTaskManager();

        registerBondReceiver();

        deviceAddress = PreferenceStore.getClipMac();
        connect();
    }

    /**
     * The filter (named intent) covers bond changes and adapter state changes; registering on the
     * application context means unregisterBondReceiver has to use that same context, which it
     * does.
     */
    private void registerBondReceiver() {
        IntentFilter intent = new IntentFilter();
        intent.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intent.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        getApplicationContext().registerReceiver(bondReceiver, intent);
    }

    private void unregisterBondReceiver() {
        getApplicationContext().unregisterReceiver(bondReceiver);
    }

    /**
     * Clears pairingData so the next first read counts as the pairing read, and sets the state to
     * connecting. connectGatt with autoConnect false starts a direct connection and returns a new
     * gatt that replaces the field, so any old gatt has to be closed first. reconnect does that
     * itself, and the adapter STATE_ON path relies on the close done at STATE_TURNING_OFF.
     */
    private void connect() {
        pairingData = null;

        notifyConnecting();

        gatt = bluetoothAdapter.getRemoteDevice(deviceAddress).connectGatt(this, false, gattCallback);
    }

    /**
     * Disconnects from the BLE device and releases the resources used by the gatt object.
     */
    private void closeGatt() {
        // gatt is null only before the first connect; after closing, the field keeps the closed
        // object until connect replaces it.
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
        }
    }

    /**
     * Closing first releases the old gatt before connect assigns a new one to the same field.
     */
    private void reconnect() {
        closeGatt();
        connect();
    }

    /**
     * Listeners are cleared and handler callbacks removed (a null token removes all), so no
     * pending discovery, session step or broadcast runs after destruction. shuttingDown is set
     * before closeGatt so a late disconnect does not reconnect.
     */
    @Override public void onDestroy() {
        super.onDestroy();
        clearStateListeners();

        unregisterBondReceiver();

        handler.removeCallbacksAndMessages(null);
        commandQueue.reset();


        shuttingDown = true;
        closeGatt();
    }

    /**
     * Every client gets the same LocalBinder.
     */
    @Nullable @Override public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Enqueues a DelayTask with value 500 and no callback, then runs discoverServices on the
     * handler 1000 ms later.
     */
    private void scheduleServiceDiscovery() {
        delay(500, null);
        handler.postDelayed(new Runnable() {
            @Override public void run() {
                // The field gatt is read when the runnable runs, so discovery uses whichever
                // connection is current at that moment.
                gatt.discoverServices();
            }
        }, 1000);
    }

    /**
     * Each method below only wraps its arguments and callback in one task, enqueues it and returns
     * that task. It is named after what that task reads or writes.
     */
    public GattTask setEncryptionKeys(final BleCallback callback) {
        return commandQueue.enqueue(new EncryptionKeySetter(callback));
    }

    public GattTask readProperties(final BleCallback callback) {
        return commandQueue.enqueue(new PropertiesTask(callback));
    }

    public GattTask readFirmwareRevision(final BleCallback callback) {
        return commandQueue.enqueue(new FirmwareRevisionReader(callback));
    }

    public GattTask readPowerStatus(final BleCallback callback) {
        return commandQueue.enqueue(new PowerStatusTask(callback));
    }

    public GattTask scanNetworks(final BleCallback callback) {
        return commandQueue.enqueue(new ScanRequest(callback));
    }

    public GattTask readNetworkList(final BleCallback callback) {
        return commandQueue.enqueue(new NetworkListTask(callback));
    }

    public GattTask readStorageSpace(final BleCallback callback) {
        return commandQueue.enqueue(new StorageSpaceReader(callback));
    }

    public GattTask readTimerInterval(final BleCallback callback) {
        return commandQueue.enqueue(new TimerIntervalRequest(callback));
    }

    public GattTask setTimerInterval(final int value, final BleCallback callback) {
        return commandQueue.enqueue(new TimerIntervalWriter(value, callback));
    }

    public GattTask readConfiguredActions(final BleCallback callback) {
        return commandQueue.enqueue(new ConfiguredActionsReader(callback));
    }

    public GattTask readAudioFeedbackEnabled(final BleCallback callback) {
        return commandQueue.enqueue(new ReadAudioFeedbackEnabled(callback));
    }

    public GattTask readVideoQuality(final BleCallback callback) {
        return commandQueue.enqueue(new VideoQualityReader(callback));
    }

    public GattTask setVideoQuality(final String value, final BleCallback callback) {
        return commandQueue.enqueue(new VideoQualityWriter(value, callback));
    }

    public GattTask readWifiState(final BleCallback callback) {
        return commandQueue.enqueue(new WifiStateReader(callback));
    }

    public GattTask readIpAddresses(final BleCallback callback) {
        return commandQueue.enqueue(new IpAddressTask(callback));
    }

    public GattTask readWifiNetwork(final BleCallback callback) {
        return commandQueue.enqueue(new WifiNetworkTask(callback));
    }

    public GattTask readUploaderEnabled(final BleCallback callback) {
        return commandQueue.enqueue(new UploaderEnabledReader(callback));
    }

    public GattTask readAutomaticUpgrade(final BleCallback callback) {
        return commandQueue.enqueue(new AutomaticUpgradeReader(callback));
    }

    public GattTask readServerUrl(final BleCallback callback) {
        return commandQueue.enqueue(new ServerUrlTask(callback));
    }

    public GattTask readSerialNumber(final BleCallback callback) {
        return commandQueue.enqueue(new SerialNumberTask(callback));
    }

    public GattTask readDeviceName(final BleCallback callback) {
        return commandQueue.enqueue(new DeviceNameTask(callback));
    }

    public GattTask readUploaderStatus(final BleCallback callback) {
        return commandQueue.enqueue(new UploaderStatusRequest(callback));
    }

    public GattTask setAudioFeedback(final boolean value, final BleCallback callback) {
        return commandQueue.enqueue(new SetAudioFeedbackRequest(value, callback));
    }

    public GattTask setAutomaticFirmwareUpgrade(final boolean value, final BleCallback callback) {
        return commandQueue.enqueue(new SetAutomaticFirmwareUpgradeRequest(value, callback));
    }

    public GattTask setDoubleTapAction(final int value, final BleCallback callback) {
        return commandQueue.enqueue(new SetDoubleTapActionRequest(value, callback));
    }

    public GattTask setTripleTapAction(final int value, final BleCallback callback) {
        return commandQueue.enqueue(new TripleTapConfigWriter(value, callback));
    }

    public GattTask requestThumbnail(final int value, final BleCallback callback) {
        return commandQueue.enqueue(new ThumbnailRequest(value, callback));
    }

    public GattTask setVideoDuration(final int value, final BleCallback callback) {
        return commandQueue.enqueue(new CameraVideoDurationWriter(value, callback));
    }

    public GattTask setDeviceName(final String value, final BleCallback callback) {
        return commandQueue.enqueue(new SetDeviceNameRequest(value, callback));
    }

    public GattTask setAccessToken(final String value, final BleCallback callback) {
        return commandQueue.enqueue(new SetAccessTokenRequest(value, callback));
    }

    public GattTask setUploaderEnabled(final boolean value, final BleCallback callback) {
        return commandQueue.enqueue(new UploaderEnabledWriter(value, callback));
    }

    public GattTask addWifiNetwork(final String value1, final String value2, final boolean value3, final BleCallback callback) {
        return commandQueue.enqueue(new WifiNetworkAdder(value1, value2, value3, callback));
    }

    public GattTask selectNetwork(final String value, final BleCallback callback) {
        return commandQueue.enqueue(new SelectNetworkRequest(value, callback));
    }

    public GattTask removeNetwork(final String value, final BleCallback callback) {
        return commandQueue.enqueue(new RemoveNetworkRequest(value, callback));
    }

    public GattTask sendFactoryReset(final BleCallback callback) {
        return commandQueue.enqueue(new FactoryResetTask(callback));
    }

    public GattTask sendCurrentTime(final BleCallback callback) {
        return commandQueue.enqueue(new CurrentTimeTask(callback));
    }

    public GattTask readWifiLocation(final BleCallback callback) {
        return commandQueue.enqueue(new WifiLocationReader(callback));
    }

    public GattTask setWifiLocation(boolean value, BleCallback callback) {
        return commandQueue.enqueue(new WifiLocationWriter(value, callback));
    }

    /**
     * Passes cancelMatching a matcher that accepts a task only when its tag is the very same
     * object as tag, compared with == rather than equals. Two distinct String objects with equal
     * text do not match, a null tag matches tasks whose getTag returns null, and null entries are
     * skipped.
     */
    public void removeCommandsFor(final Object tag) {
        commandQueue.cancelMatching(new BleTaskManager.TaskMatcher() {
            @Override public boolean matches(GattTask command) {
                return command != null && command.getTag() == tag;
            }
        });
    }

    /**
     * Also used by scheduleServiceDiscovery; writeValue goes to DelayTask unchanged.
     */
    public GattTask delay(int writeValue, BleCallback callback) {
        return commandQueue.enqueue(new DelayTask(writeValue, callback));
    }

    public GattTask readHardwareRevision(BleCallback callback) {
        return commandQueue.enqueue(new HardwareRevisionRequest(callback));
    }

    /**
     * onServicesDiscovered calls this with keys from ClipPreferences when the device is paired;
     * callers may also call it directly.
     */
    public void setConfig(AesHmacCipher config) {
        commandQueue.setConfig(config);
    }

    /**
     * A missing extra yields BluetoothAdapter.ERROR, which matches no case; STATE_OFF and
     * STATE_TURNING_ON are ignored too. On STATE_ON, onAdapterOn is posted before connect posts
     * onConnecting, so listeners see them in that order.
     */
    private void onAdapterStateChanged(Intent intent) {
        int adapterState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        switch (adapterState) {
            case BluetoothAdapter.STATE_ON:
                notifyAdapterOn();
                connect();
                break;
            // Stops the queue and reports disconnected before closing, the same order as a link
            // disconnect, but without reconnecting.
            case BluetoothAdapter.STATE_TURNING_OFF:
                notifyAdapterOff();
                commandQueue.stop();
                notifyDisconnected();

                // Close the gatt while the adapter is turning off; a new one is connected when the adapter is turned back on.
                closeGatt();
                break;
        }
    }

    /**
     * Only logs. A missing state extra shows as -1, and the address is compared ignoring case.
     */
    private void onBondStateChanged(Intent intent) {
        BluetoothDevice bluetoothDevice = (BluetoothDevice) intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        int bondState = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, -1);
        int previousBondState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, -1);
        if (bluetoothDevice.getAddress().equalsIgnoreCase(deviceAddress)) {
            timber.log.Timber.d("Bond state change (went from %d to %d)", previousBondState, bondState);
        }
    }

    /**
     * Gives the caller notification when parts of the service are ready to be used. Caller must call removeStateListener
     */
    public void addStateListener(@NonNull StateListener listener) {
        // After adding, the current connectionState is replayed at once on the caller's thread
        // rather than posted; for example, adding while STATE_READY calls
        // onSessionLoaded(pairingData) before this method returns. Every later event arrives
        // through the handler.
        stateListeners.add(listener);
        switch (connectionState) {
            case STATE_CONNECTING:
                listener.onConnecting();
                break;
            case STATE_CONNECTED:
                listener.onConnected();
                break;
            case STATE_READY:
                listener.onSessionLoaded(pairingData);
                break;
            case STATE_DISCONNECTED:
                listener.onDisconnected();
                break;
            case STATE_INTERRUPTED:
                listener.onInterrupted();
                break;
        }
    }

    /**
     * LinkedList.remove drops only the first equal entry, so a listener added twice must be
     * removed twice.
     */
    public void removeStateListener(@NonNull StateListener listener) {
        stateListeners.remove(listener);
    }

    /**
     * Called only from onDestroy.
     */
    private void clearStateListeners() {
        stateListeners.clear();
    }

    /**
     * Each notify method sets connectionState at once but calls listeners later on the handler,
     * iterating the list as it stands when the runnable runs.
     */
    private void notifyConnecting() {
        connectionState = STATE_CONNECTING;
        handler.post(new Runnable() {
            @Override public void run() {
                for (StateListener listener : (LinkedList<StateListener>) stateListeners) {
                    listener.onConnecting();
                }
            }
        });
    }

    private void notifyConnected() {
        connectionState = STATE_CONNECTED;
        handler.post(new Runnable() {
            @Override public void run() {
                for (StateListener listener : (LinkedList<StateListener>) stateListeners) {
                    listener.onConnected();
                }
            }
        });
    }

    /**
     * The version is captured as a parameter, so the broadcast carries it even if connect clears
     * pairingData before the runnable runs.
     */
    private void notifyPairingLoaded(final SemVer pairing) {
        connectionState = STATE_READY;
        handler.post(new Runnable() {
            @Override public void run() {
                for (StateListener listener : (LinkedList<StateListener>) stateListeners) {
                    listener.onSessionLoaded(pairing);
                }
            }
        });
    }

    private void notifyDisconnected() {
        connectionState = STATE_DISCONNECTED;
        handler.post(new Runnable() {
            @Override public void run() {
                for (StateListener listener : (LinkedList<StateListener>) stateListeners) {
                    listener.onDisconnected();
                }
            }
        });
    }

    /**
     * Adapter on/off broadcasts do not change connectionState, so they are never replayed to new
     * listeners.
     */
    private void notifyAdapterOff() {
        handler.post(new Runnable() {
            @Override public void run() {
                for (StateListener listener : (LinkedList<StateListener>) stateListeners) {
                    listener.onAdapterOff();
                }
            }
        });
    }

    private void notifyAdapterOn() {
        handler.post(new Runnable() {
            @Override public void run() {
                for (StateListener listener : (LinkedList<StateListener>) stateListeners) {
                    listener.onAdapterOn();
                }
            }
        });
    }

    /**
     * Implementations receive each call from a runnable on the handler, except the single replay
     * made inside addStateListener on the caller's thread.
     */
    public interface StateListener {
        void onSessionLoaded(SemVer pairingData);

        void onConnecting();

        void onConnected();

        void onDisconnected();

        void onInterrupted();

        void onAdapterOff();

        void onAdapterOn();
    }

    /**
     * Returns the service object itself, so it works only for clients in the same process.
     */
    public class LocalBinder extends Binder {
        public BLEService getService() {
            return BLEService.this;
        }
    }
}
