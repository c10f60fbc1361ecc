/*
 * Turns the raw UUID bytes of an advertising record into a java.util.UUID. A full 16-byte value is
 * reversed from little-endian order into the two 64-bit halves. A 2- or 4-byte short form is
 * assembled into a number and shifted into the top 32 bits of the base UUID. Any other length is
 * rejected.
 */
package com.lanmetia.main.bluetooth;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.UUID;

/**
 * UUIDs as an advertising record carries them: 2, 4 or 16 bytes, least significant byte first.
 * Short ones are placed in the Bluetooth base UUID, as GattUuids describes.
 */
public class BleUuids {
    private static final UUID BASE_UUID = UUID.fromString("00000000-0000-1000-8000-00805f9b34fb");

    public static UUID toUuid(byte[] uuidBytes) {
        if (uuidBytes.length == 16) {
            // With little-endian order, getLong(0) reads bytes 0 to 7 with byte 7 as its highest
            // byte, so the first eight bytes form the low half and bytes 8 to 15 the high half;
            // together this reverses all 16 bytes.
            ByteBuffer buffer = ByteBuffer.wrap(uuidBytes).order(ByteOrder.LITTLE_ENDIAN);
            long leastSignificantBits = buffer.getLong(0);
            long mostSignificantBits = buffer.getLong(8);
            return new UUID(mostSignificantBits, leastSignificantBits);
        }
        if (uuidBytes.length != 2 && uuidBytes.length != 4) {
            throw new IllegalArgumentException("Invalid UUID length: " + uuidBytes.length);
        }
        long shortUuid = 0;
        // Walks from the last byte to the first, so the last byte ends up most significant: bytes
        // {0x34, 0x12} give 0x1234. The & 0xFF keeps a byte such as 0x80 from sign-extending to
        // -128 and setting every higher bit.
        for (int i = uuidBytes.length - 1; i >= 0; i--) {
            shortUuid = (shortUuid << 8) | (uuidBytes[i] & 0xFF);
        }
        // The short value lands in bits 32 to 63 of the high half, which are zero in the base, so
        // {0x34, 0x12} becomes 00001234-0000-1000-8000-00805f9b34fb; a 4-byte form fills all 32 of
        // those bits.
        return new UUID(BASE_UUID.getMostSignificantBits() | (shortUuid << 32),
                BASE_UUID.getLeastSignificantBits());
    }
}
