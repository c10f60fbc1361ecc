/*
 * Gives fixed UUIDs for the GATT services and characteristics that the Bluetooth code looks up,
 * first under raw names and then under descriptive aliases, plus a table of status names.
 * BLEService checks the first three custom services after discovery, and reads
 * firmwareRevisionUuid from deviceInfoServiceUuid to start a session. Every field is public static
 * final and set when the class loads, so a malformed string passed to UUID.fromString fails class
 * initialization with ExceptionInInitializerError.
 */
package com.lanmetia.main.bluetooth;

import java.util.UUID;

/**
 * Only static members. The aliases further down point at the same UUID objects as the raw fields,
 * so == and equals both hold between an alias and its source.
 */
public class GattUuids {
    /**
     * These standard entries use the Bluetooth base UUID, 0000xxxx-0000-1000-8000-00805f9b34fb,
     * with the assigned 16-bit number in the xxxx position.
     */
    public static final UUID batteryServiceUuid = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    public static final UUID genericAccessServiceUuid = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");
    public static final UUID deviceInfoServiceUuid = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
    /**
     * The custom UUIDs share their last four groups and differ only in the first. Each service
     * ends in 0000, and the characteristic fields below repeat their service's first four hex
     * digits, for example 01010100 after 01010000.
     */
    public static final UUID narrativeServiceUuid = UUID.fromString("01010000-4e61-7272-6174-697665415049");
    public static final UUID narrativeSecondServiceUuid = UUID.fromString("01020000-4e61-7272-6174-697665415049");
    public static final UUID narrativeThirdServiceUuid = UUID.fromString("01030000-4e61-7272-6174-697665415049");

    /**
     * No alias below refers to the 0104 service or its three characteristics.
     */
    public static final UUID narrativeFourthServiceUuid = UUID.fromString("01040000-4e61-7272-6174-697665415049");
    public static final UUID narrativeFourthOneUuid = UUID.fromString("01040100-4e61-7272-6174-697665415049");
    public static final UUID narrativeFourthTwoUuid = UUID.fromString("01040200-4e61-7272-6174-697665415049");
    public static final UUID narrativeFourthThreeUuid = UUID.fromString("01040300-4e61-7272-6174-697665415049");

    /**
     * Standard characteristics in the same base form; BLEService reads firmwareRevisionUuid under
     * deviceInfoServiceUuid right after discovery.
     */
    public static final UUID batteryLevelUuid = UUID.fromString("00002a19-0000-1000-8000-00805f9b34fb");
    public static final UUID deviceNameUuid = UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
    public static final UUID serialNumberUuid = UUID.fromString("00002a25-0000-1000-8000-00805f9b34fb");
    public static final UUID firmwareRevisionUuid = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
    public static final UUID hardwareRevisionUuid = UUID.fromString("00002a27-0000-1000-8000-00805f9b34fb");
    /**
     * These raw names spell out the first group of each UUID, so a name and its string have to
     * change together.
     */
    public static final UUID narrativeUuid01010100 = UUID.fromString("01010100-4e61-7272-6174-697665415049");
    public static final UUID narrativeUuid01010200 = UUID.fromString("01010200-4e61-7272-6174-697665415049");
    public static final UUID narrativeUuid01010300 = UUID.fromString("01010300-4e61-7272-6174-697665415049");
    public static final UUID narrativeUuid01010400 = UUID.fromString("01010400-4e61-7272-6174-697665415049");
    public static final UUID narrativeUuid01010500 = UUID.fromString("01010500-4e61-7272-6174-697665415049");
    public static final UUID narrativeUuid01010600 = UUID.fromString("01010600-4e61-7272-6174-697665415049");
    public static final UUID narrativeUuid01010a00 = UUID.fromString("01010a00-4e61-7272-6174-697665415049");
    public static final UUID narrativeUuid01010b00 = UUID.fromString("01010b00-4e61-7272-6174-697665415049");

    /**
     * These two get three and two aliases respectively below.
     */
    public static final UUID narrativeUuid01010800 = UUID.fromString("01010800-4e61-7272-6174-697665415049");
    public static final UUID narrativeUuid01010900 = UUID.fromString("01010900-4e61-7272-6174-697665415049");

    /**
     * Characteristics sharing the 0102 prefix of narrativeSecondServiceUuid.
     */
    public static final UUID narrativeUuid01020100 = UUID.fromString("01020100-4e61-7272-6174-697665415049");
    public static final UUID narrativeUuid01020200 = UUID.fromString("01020200-4e61-7272-6174-697665415049");
    public static final UUID narrativeUuid01020300 = UUID.fromString("01020300-4e61-7272-6174-697665415049");
    public static final UUID narrativeUuid01020400 = UUID.fromString("01020400-4e61-7272-6174-697665415049");
    public static final UUID narrativeUuid01020500 = UUID.fromString("01020500-4e61-7272-6174-697665415049");
    public static final UUID narrativeUuid01020600 = UUID.fromString("01020600-4e61-7272-6174-697665415049");

    /**
     * Characteristics sharing the 0103 prefix of narrativeThirdServiceUuid.
     */
    public static final UUID narrativeUuid01030100 = UUID.fromString("01030100-4e61-7272-6174-697665415049");
    public static final UUID narrativeUuid01030200 = UUID.fromString("01030200-4e61-7272-6174-697665415049");
    public static final UUID narrativeUuid01030300 = UUID.fromString("01030300-4e61-7272-6174-697665415049");
    public static final UUID narrativeUuid01030400 = UUID.fromString("01030400-4e61-7272-6174-697665415049");
    public static final UUID narrativeUuid01030500 = UUID.fromString("01030500-4e61-7272-6174-697665415049");
    public static final UUID narrativeUuid01030600 = UUID.fromString("01030600-4e61-7272-6174-697665415049");

    /**
     * Names by meaning for the services and characteristics above; each characteristic belongs
     * to the service its callers pass with it.
     */
    public static final UUID CLIP_SERVICE_UUID = narrativeServiceUuid;
    /**
     * Java accepts these aliases only after the fields they copy; moving one above its source is
     * an illegal forward reference and will not compile.
     */
    public static final UUID DEVICE_INFO_SERVICE_UUID = deviceInfoServiceUuid;

    /**
     * Each alias shares its object with its raw field, so a characteristic looked up by either
     * name is the same one.
     */
    public static final UUID timerIntervalUuid = narrativeUuid01010100;
    public static final UUID videoQualityUuid = narrativeUuid01010200;
    public static final UUID cameraVideoDurationUuid = narrativeUuid01010300;
    public static final UUID audioFeedbackUuid = narrativeUuid01010400;
    public static final UUID connectedToPowerUuid = narrativeUuid01010500;
    public static final UUID currentTimeUuid = narrativeUuid01010600;
    /**
     * Three names share 01010800, so code comparing a characteristic's UUID against any of them
     * gets the same answer.
     */
    public static final UUID narrativeServiceRequestUuid = narrativeUuid01010800;
    public static final UUID commandUuid = narrativeUuid01010800;
    public static final UUID factoryResetUuid = narrativeUuid01010800;
    /**
     * Two names share 01010900.
     */
    public static final UUID narrativeServiceResponseUuid = narrativeUuid01010900;
    public static final UUID responseUuid = narrativeUuid01010900;
    public static final UUID freeSpaceUuid = narrativeUuid01010a00;
    public static final UUID totalSpaceUuid = narrativeUuid01010b00;

    /**
     * Aliases for characteristics with the 0102 prefix.
     */
    public static final UUID wifiStateUuid = narrativeUuid01020100;
    public static final UUID ipAddressesUuid = narrativeUuid01020200;
    public static final UUID wifiNetworkUuid = narrativeUuid01020300;
    public static final UUID addNetworkUuid = narrativeUuid01020400;
    /**
     * Two pairs follow: the first two names share 01020500 and the last two share 01020600.
     */
    public static final UUID narrativeSecondRequestUuid = narrativeUuid01020500;
    public static final UUID narrativeNetworkCountUuid = narrativeUuid01020500;
    public static final UUID narrativeSecondResponseUuid = narrativeUuid01020600;
    public static final UUID narrativeNetworkDataUuid = narrativeUuid01020600;

    /**
     * Aliases for characteristics with the 0103 prefix.
     */
    public static final UUID accessTokenUuid = narrativeUuid01030100;
    public static final UUID backendServerUuid = narrativeUuid01030200;
    public static final UUID uploaderEnabledUuid = narrativeUuid01030300;
    /**
     * Two names for 01030400.
     */
    public static final UUID automaticUpgradeUuid = narrativeUuid01030400;
    public static final UUID automaticFirmwareUpgradeUuid = narrativeUuid01030400;
    public static final UUID uploaderStatusRequestUuid = narrativeUuid01030500;
    public static final UUID uploaderStatusResponseUuid = narrativeUuid01030600;

    /**
     * Ten slots filled by the static block below at indexes 0 to 9; any other index throws
     * ArrayIndexOutOfBoundsException.
     */
    public static final String[] STATUS_NAMES = new String[10];

    static {
        // Index 0 holds the OK name, and indexes 1 to 9 hold the error names in the order shown.
        STATUS_NAMES[0] = "ENCRYPTED_STATUS_OK";
        STATUS_NAMES[1] = "ENCRYPTED_STATUS_ENCRYPTION_KEY_NOT_SET";
        STATUS_NAMES[2] = "ENCRYPTED_STATUS_INVALID_ENCRYPTION_KEY";
        STATUS_NAMES[3] = "ENCRYPTED_STATUS_NOT_PAIRABLE";
        STATUS_NAMES[4] = "ENCRYPTED_STATUS_INTERNAL_ERROR";
        STATUS_NAMES[5] = "ENCRYPTED_STATUS_DECRYPTION_FAILED";
        STATUS_NAMES[6] = "ENCRYPTED_STATUS_INVALID_JSON";
        STATUS_NAMES[7] = "ENCRYPTED_STATUS_UNKNOWN_COMMAND";
        STATUS_NAMES[8] = "ENCRYPTED_STATUS_COMMAND_FAILED";
        STATUS_NAMES[9] = "ENCRYPTED_STATUS_INCORRECT_SEQUENCE_NUMBER";
    }
}
