/*
 * Stands in for the clip, the wearable camera the app pairs with, under Robolectric. It is test
 * support built on Robolectric's Bluetooth shadows, not a rebuild of the device: it advertises
 * through the LE scanner shadow, accepts the GATT connection and bonding, offers the services
 * BLEService discovers and answers the app's reads, writes and JSON commands, plain or sealed in
 * the app's own bluetooth/crypto packets after the key exchange, keeping what is written.
 */
package clip;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.content.ComponentName;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;

import com.lanmetia.main.bluetooth.BLEService;
import com.lanmetia.main.bluetooth.GattUuids;
import com.lanmetia.main.bluetooth.crypto.AesHmacCipher;
import com.lanmetia.main.bluetooth.crypto.SecurePacket;
import com.lanmetia.main.bluetooth.crypto.SequencedData;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

public class Clip {
    public static final String ADDRESS = "02:00:00:C1:1B:01";
    /** The largest piece of a long response one read returns. */
    private static final int CHUNK = 180;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final BluetoothDevice device;
    private final List<BluetoothGattService> services = new ArrayList<>();
    private final Map<String, BluetoothGattCharacteristic> characteristics = new HashMap<>();
    /** Characteristic key (service/characteristic) to the property it shows. */
    private final Map<String, String> propertyOf = new HashMap<>();
    private final Map<String, Object> properties = new HashMap<>();
    private JSONObject actions;
    private JSONArray networks;
    /** The networks the clip's Wi-Fi scan sees, and the uploader's status answer. */
    private JSONArray visible;
    private JSONObject uploaderStatus;
    private AesHmacCipher cipher;
    private int sequenceNumber;
    private byte[] pending = new byte[0];

    /**
     * Switches the adapter on and makes the clip advertise: the next LE scan finds it.
     */
    public static Clip install() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        Clip clip = new Clip(adapter.getRemoteDevice(ADDRESS));
        ShadowBluetoothLeScanner scanner = Shadow.extract(adapter.getBluetoothLeScanner());
        // The scanner gets one scan result, with a fixed record and a fixed RSSI of -50. With a
        // real device, Android reports each advertisement again and again, and the signal strength
        // varies.
        scanner.addScanResult(new ScanResult(clip.device, ScanRecord.parseFromBytes(advertisement()), -50,
                SystemClock.elapsedRealtimeNanos()));
        return clip;
    }

    /**
     * Does what the host does when the app binds BLEService: creates it and hands out its binder.
     * BLEService connects at once, so the clip's address must be stored first.
     */
    public static BLEService hostBleService() {
        Application app = RuntimeEnvironment.getApplication();
        BLEService service = Robolectric.setupService(BLEService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BLEService.class),
                service.onBind(null));
        return service;
    }

    private Clip(BluetoothDevice device) {
        this.device = device;
        BluetoothGattService s = service(GattUuids.DEVICE_INFO_SERVICE_UUID);
        characteristic(s, GattUuids.serialNumberUuid, "serialNumber");
        characteristic(s, GattUuids.firmwareRevisionUuid, "firmwareRevision");
        characteristic(s, GattUuids.hardwareRevisionUuid, "hardwareRevision");
        characteristic(service(GattUuids.genericAccessServiceUuid), GattUuids.deviceNameUuid, "deviceName");
        characteristic(service(GattUuids.batteryServiceUuid), GattUuids.batteryLevelUuid, "batteryStateOfCharge");
        s = service(GattUuids.CLIP_SERVICE_UUID);
        characteristic(s, GattUuids.timerIntervalUuid, "timerActionInterval");
        characteristic(s, GattUuids.videoQualityUuid, "videoQuality");
        characteristic(s, GattUuids.cameraVideoDurationUuid, "cameraActionVideoDuration");
        characteristic(s, GattUuids.audioFeedbackUuid, "audioFeedbackEnabled");
        characteristic(s, GattUuids.connectedToPowerUuid, "connectedToPower");
        characteristic(s, GattUuids.currentTimeUuid, "currentTime");
        characteristic(s, GattUuids.freeSpaceUuid, "freeSpace");
        characteristic(s, GattUuids.totalSpaceUuid, "totalSpace");
        characteristic(s, GattUuids.commandUuid, null);
        characteristic(s, GattUuids.responseUuid, null);
        s = service(GattUuids.narrativeSecondServiceUuid);
        characteristic(s, GattUuids.wifiStateUuid, "wifiState");
        characteristic(s, GattUuids.ipAddressesUuid, "ipAddresses");
        characteristic(s, GattUuids.wifiNetworkUuid, "wifiNetwork");
        characteristic(s, GattUuids.addNetworkUuid, null);
        characteristic(s, GattUuids.narrativeSecondRequestUuid, null);
        characteristic(s, GattUuids.narrativeSecondResponseUuid, null);
        // the app writes a new name here when it is not paired
        characteristic(s, GattUuids.deviceNameUuid, "deviceName");
        s = service(GattUuids.narrativeThirdServiceUuid);
        characteristic(s, GattUuids.accessTokenUuid, "accessToken");
        characteristic(s, GattUuids.backendServerUuid, "backendServer");
        characteristic(s, GattUuids.uploaderEnabledUuid, "uploaderEnabled");
        characteristic(s, GattUuids.automaticFirmwareUpgradeUuid, "automaticFirmwareUpgrade");
        characteristic(s, GattUuids.uploaderStatusRequestUuid, null);
        characteristic(s, GattUuids.uploaderStatusResponseUuid, null);
        s = service(GattUuids.narrativeFourthServiceUuid);
        characteristic(s, GattUuids.narrativeFourthOneUuid, null);
        characteristic(s, GattUuids.narrativeFourthTwoUuid, null);
        characteristic(s, GattUuids.narrativeFourthThreeUuid, null);
        factoryReset();

        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName((String) properties.get("deviceName"));
        // This only makes createBond return true. Android bonds a real device asynchronously and
        // reports the progress through ACTION_BOND_STATE_CHANGED broadcasts, which this clip never
        // sends.
        shadow.setCreatedBond(true);
        shadow.setGattConnectionInterceptor(new ShadowBluetoothDevice.BluetoothGattConnectionInterceptor() {
            @Override public void onNewGattConnection(BluetoothGatt gatt) {
                accept(gatt);
            }
        });
    }

    /**
     * Advertises once to each scan started with BluetoothAdapter.startLeScan (API 18 to 20), whose
     * callbacks Robolectric's adapter shadow only records.
     */
    public void advertiseToLeScans() {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -50, advertisement());
        }
    }

    public Object getProperty(String name) {
        return properties.get(name);
    }

    /** Changes a property as the clip itself would, its characteristic included. */
    public void setProperty(String name, Object value) {
        properties.put(name, value);
        refresh();
    }

    private void factoryReset() {
        properties.put("deviceName", "Clip");
        properties.put("serialNumber", "C1000001");
        properties.put("firmwareRevision", "1.6.0");
        properties.put("hardwareRevision", "2");
        properties.put("batteryStateOfCharge", (byte) 80);
        properties.put("connectedToPower", false);
        properties.put("freeSpace", 6000000000L);
        properties.put("totalSpace", 8000000000L);
        properties.put("timerActionInterval", 30);
        properties.put("videoQuality", "1080p30");
        properties.put("cameraActionVideoDuration", 10);
        properties.put("audioFeedbackEnabled", true);
        properties.put("currentTime", (int) (System.currentTimeMillis() / 1000));
        properties.put("wifiState", "disconnected");
        properties.put("ipAddresses", "");
        properties.put("wifiNetwork", "");
        properties.put("wifiLocationEnabled", false);
        properties.put("accessToken", "");
        properties.put("backendServer", "https://api.example.com/");
        properties.put("uploaderEnabled", true);
        properties.put("automaticFirmwareUpgrade", true);
        actions = new JSONObject();
        try {
            actions.put("onDoubleTap", "TakePicture").put("onTripleTap", "None");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        networks = new JSONArray();
        try {
            visible = new JSONArray().put(new JSONObject().put("ssid", Base64.encodeToString("Home".getBytes(UTF_8), Base64.NO_WRAP))
                    .put("signalStrength", -40).put("wpa2", new JSONObject().put("keyMgmt", new JSONArray().put("WPA-PSK"))));
            uploaderStatus = new JSONObject("{\"state\":\"idle\",\"error\":\"\",\"eventStatus\":{\"total\":0,\"current\":0,"
                    + "\"failed\":0,\"totalSize\":0,\"uploadedSize\":0,\"speed\":0}}");
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        cipher = null;
        sequenceNumber = 0;
        pending = new byte[0];
        for (BluetoothGattCharacteristic c : characteristics.values()) {
            c.setValue(new byte[0]);
        }
        value(GattUuids.narrativeFourthServiceUuid, GattUuids.narrativeFourthOneUuid).setValue(header(0));
        refresh();
    }

    private BluetoothGattService service(UUID uuid) {
        BluetoothGattService service = new BluetoothGattService(uuid, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        services.add(service);
        return service;
    }

    private void characteristic(BluetoothGattService service, UUID uuid, String property) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(uuid,
                BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE);
        service.addCharacteristic(c);
        characteristics.put(key(service.getUuid(), uuid), c);
        if (property != null) {
            propertyOf.put(key(service.getUuid(), uuid), property);
        }
    }

    private static String key(UUID service, UUID characteristic) {
        return service + "/" + characteristic;
    }

    private BluetoothGattCharacteristic value(UUID service, UUID characteristic) {
        return characteristics.get(key(service, characteristic));
    }

    /** Every property characteristic shows the property's current value. */
    private void refresh() {
        for (Map.Entry<String, String> e : propertyOf.entrySet()) {
            characteristics.get(e.getKey()).setValue(encode(properties.get(e.getValue())));
        }
    }

    /**
     * A new GATT client: the clip answers through a callback put in front of the app's, offers its
     * services for discovery and connects a moment later, as a device in range would.
     */
    private void accept(final BluetoothGatt gatt) {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        final BluetoothGattCallback app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] v, int status) {
                app.onCharacteristicRead(g, c, v, status);
            }

            @Override public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                app.onCharacteristicRead(g, c, status);
            }

            // The clip handles the write synchronously, before the app's onCharacteristicWrite
            // runs, and stores any answer as the value of the characteristic object passed in.
            // With real Android, the remote device's answer reaches the app only through a later
            // read or a notification.
            @Override public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                written(c);
                app.onCharacteristicWrite(g, c, status);
            }
        });
        for (BluetoothGattService service : services) {
            shadow.addDiscoverableService(service);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override public void run() {
                gatt.connect();
            }
        });
    }

    private void written(BluetoothGattCharacteristic c) {
        UUID service = c.getService().getUuid();
        UUID uuid = c.getUuid();
        byte[] value = c.getValue();
        String property = propertyOf.get(key(service, uuid));
        if (property != null) {
            properties.put(property, decode(properties.get(property), value));
            refresh();
        } else if (uuid.equals(GattUuids.commandUuid) || uuid.equals(GattUuids.addNetworkUuid)) {
            byte[] response = plainCommand(value);
            pending = response == null ? new byte[0] : response;
            // read whole from the response, or in pieces: length here, offsets written to the response
            value(GattUuids.CLIP_SERVICE_UUID, GattUuids.responseUuid).setValue(pending);
            c.setValue(uint32(pending.length));
        } else if (uuid.equals(GattUuids.narrativeSecondRequestUuid) || uuid.equals(GattUuids.uploaderStatusRequestUuid)) {
            byte[] response = plainCommand(value);
            pending = response == null ? new byte[0] : response;
            c.setValue(uint32(pending.length));
        } else if (uuid.equals(GattUuids.narrativeSecondResponseUuid) || uuid.equals(GattUuids.uploaderStatusResponseUuid)
                || uuid.equals(GattUuids.narrativeFourthTwoUuid) || uuid.equals(GattUuids.responseUuid)) {
            int offset = Math.min(ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN).getInt(), pending.length);
            c.setValue(Arrays.copyOfRange(pending, offset, Math.min(pending.length, offset + CHUNK)));
        } else if (uuid.equals(GattUuids.narrativeFourthThreeUuid)) {
            // key exchange: the AES key then the MAC key, 16 bytes each
            cipher = new AesHmacCipher(Arrays.copyOfRange(value, 0, 16), Arrays.copyOfRange(value, 16, 32));
            c.setValue(new byte[]{0});
        } else if (uuid.equals(GattUuids.narrativeFourthOneUuid)) {
            c.setValue(header(secureCommand(value)));
        }
    }

    private byte[] plainCommand(byte[] value) {
        try {
            return command(new JSONObject(new String(value, UTF_8)));
        } catch (JSONException | RuntimeException e) {
            return null;
        }
    }

    /**
     * Opens a sealed command, checks its sequence number and seals the answer for the response
     * characteristic. Returns the status the header reports (GattUuids.STATUS_NAMES).
     */
    private int secureCommand(byte[] packet) {
        pending = new byte[0];
        if (cipher == null) {
            return 1;
        }
        byte[] plain;
        try {
            plain = cipher.decrypt(cipher.open(SecurePacket.parse(packet))).getData();
        } catch (Exception e) {
            return 5;
        }
        if (plain.length < 4 || ByteBuffer.wrap(plain, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() != sequenceNumber) {
            return 9;
        }
        sequenceNumber++;
        AesHmacCipher sealing = cipher;
        byte[] response;
        try {
            response = command(new JSONObject(new String(plain, 4, plain.length - 4, UTF_8)));
        } catch (JSONException e) {
            return 6;
        } catch (IllegalArgumentException e) {
            return 8;
        }
        if (response == null) {
            return 7;
        }
        try {
            pending = sealing.seal(sealing.encrypt(new SequencedData(new byte[0], response))).toBytes();
        } catch (Exception e) {
            return 4;
        }
        value(GattUuids.narrativeFourthServiceUuid, GattUuids.narrativeFourthTwoUuid).setValue(pending);
        return 0;
    }

    /** Status, next sequence number and length of the pending response, UINT32 each. */
    private byte[] header(int status) {
        return ByteBuffer.allocate(12).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(status).putInt(sequenceNumber).putInt(pending.length).array();
    }

    /**
     * Runs one JSON command and returns its answer (empty when it has none), or null for a command
     * the clip does not know.
     */
    private byte[] command(JSONObject json) throws JSONException {
        JSONObject parameters = json.optJSONObject("parameters");
        if (parameters == null) {
            parameters = new JSONObject();
        }
        String name = json.getString("command");
        switch (name) {
            case "GetProperty":
                return encode(property(parameters.getString("name")));
            case "SetProperty":
                String property = parameters.getString("name");
                properties.put(property, convert(property(property), parameters.get("value")));
                refresh();
                break;
            case "GetProperties":
                return new JSONObject(properties).put("configuredActions", actions).toString().getBytes(UTF_8);
            case "GetConfiguredActions":
                return actions.toString().getBytes(UTF_8);
            case "ConfigureActions":
                for (Iterator<String> keys = parameters.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    actions.put(key, parameters.getString(key));
                }
                break;
            case "GetWifiLocationEnabled":
                return encode(properties.get("wifiLocationEnabled"));
            case "SetWifiLocationEnabled":
                properties.put("wifiLocationEnabled", parameters.getBoolean("enabled"));
                break;
            case "Networks":
                return networks.toString().getBytes(UTF_8);
            case "Scan":
                break;
            case "BSSs":
                return visible.toString().getBytes(UTF_8);
            case "AddNetwork":
                removeNetwork(parameters.getString("ssid"));
                JSONObject network = new JSONObject().put("ssid", parameters.getString("ssid"));
                if (parameters.has("psk")) {
                    network.put("wpa2", new JSONObject().put("keyMgmt", new JSONArray().put("WPA-PSK")));
                }
                networks.put(network);
                break;
            case "SelectNetwork":
                properties.put("wifiNetwork", parameters.getString("ssid"));
                properties.put("wifiState", "completed");
                properties.put("ipAddresses", "10.0.0.2");
                refresh();
                break;
            case "RemoveNetwork":
                String ssid = parameters.getString("ssid");
                removeNetwork(ssid);
                if (ssid.equals(properties.get("wifiNetwork"))) {
                    properties.put("wifiNetwork", "");
                    properties.put("wifiState", "disconnected");
                    properties.put("ipAddresses", "");
                    refresh();
                }
                break;
            case "Thumbnail":
                // no photo taken yet
                break;
            case "GetUploaderStatus":
                return uploaderStatus.toString().getBytes(UTF_8);
            case "FactoryReset":
                factoryReset();
                break;
            default:
                return null;
        }
        return new byte[0];
    }

    private Object property(String name) {
        if (!properties.containsKey(name)) {
            throw new IllegalArgumentException("No property " + name);
        }
        return properties.get(name);
    }

    private void removeNetwork(String ssid) throws JSONException {
        JSONArray kept = new JSONArray();
        for (int i = 0; i < networks.length(); i++) {
            if (!ssid.equals(networks.getJSONObject(i).getString("ssid"))) {
                kept.put(networks.getJSONObject(i));
            }
        }
        networks = kept;
    }

    /** Flags, the clip service as a complete 128-bit list, and device information service data: colour 1, ready. */
    private static byte[] advertisement() {
        UUID clip = GattUuids.CLIP_SERVICE_UUID;
        short deviceInfo = (short) (GattUuids.DEVICE_INFO_SERVICE_UUID.getMostSignificantBits() >>> 32);
        return ByteBuffer.allocate(27).order(ByteOrder.LITTLE_ENDIAN)
                .put((byte) 2).put((byte) 0x01).put((byte) 0x06)
                .put((byte) 17).put((byte) 0x07).putLong(clip.getLeastSignificantBits()).putLong(clip.getMostSignificantBits())
                .put((byte) 5).put((byte) 0x16).putShort(deviceInfo).put((byte) 1).put((byte) 1)
                .array();
    }

    private static byte[] uint32(int value) {
        return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(value).array();
    }

    private static byte[] encode(Object value) {
        if (value instanceof Boolean) {
            return new byte[]{(byte) ((Boolean) value ? 1 : 0)};
        } else if (value instanceof Byte) {
            return new byte[]{(Byte) value};
        } else if (value instanceof Integer) {
            return uint32((Integer) value);
        } else if (value instanceof Long) {
            return ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putLong((Long) value).array();
        }
        return String.valueOf(value).getBytes(UTF_8);
    }

    /** A written characteristic value, read in the type the property already has. */
    private static Object decode(Object old, byte[] value) {
        ByteBuffer buffer = ByteBuffer.wrap(value).order(ByteOrder.LITTLE_ENDIAN);
        if (old instanceof Boolean) {
            return value[0] != 0;
        } else if (old instanceof Byte) {
            return value[0];
        } else if (old instanceof Integer) {
            return buffer.getInt();
        } else if (old instanceof Long) {
            return buffer.getLong();
        }
        return new String(value, UTF_8);
    }

    /** A SetProperty value, in the type the property already has. */
    private static Object convert(Object old, Object value) {
        if (old instanceof Boolean) {
            return value instanceof Boolean ? value : ((Number) value).intValue() != 0;
        } else if (old instanceof Byte) {
            return ((Number) value).byteValue();
        } else if (old instanceof Integer) {
            return ((Number) value).intValue();
        } else if (old instanceof Long) {
            return ((Number) value).longValue();
        }
        return String.valueOf(value);
    }
}
