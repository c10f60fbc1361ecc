/*
 * Round-trips a command between two ciphers that hold the same AES and MAC keys, one as the phone
 * and one as the clip. The sender encrypts a SequencedData and seals it with an HMAC into bytes;
 * the receiver parses, opens (checking the HMAC) and only then decrypts. A second test flips
 * single bits or changes the MAC key and expects the HMAC check to fail.
 */
package com.lanmetia.main.bluetooth.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.lanmetia.main.bluetooth.JsonCommand;

import org.junit.Test;

import java.util.Arrays;

public class AesHmacCipherTest {
    /**
     * JUnit makes a new test instance per method, so every test gets freshly generated keys.
     */
    private final AesHmacCipher phone = AesHmacCipher.generate();
    // The clip holds the same keys once EncryptionKeySetter has written them.
    private final AesHmacCipher clip = new AesHmacCipher(phone.getAesKey(), phone.getMacKey());

    private byte[] sendCommand(int sequenceNumber, String json) throws Exception {
        // Encrypting before sealing means the HMAC covers the IV and the ciphertext, which is why
        // flipping bytes in either fails the check.
        return phone.seal(phone.encrypt(new SequencedData(sequenceNumber, json))).toBytes();
    }

    @Test
    public void jsonCommandIsEncryptedSealedOpenedAndDecrypted() throws Exception {
        String json = new JsonCommand("GetProperty", "name", "freeSpace").toJsonString();
        byte[] packet = sendCommand(7, json);

        // 16-byte IV, 4-byte sequence number and the JSON (CTR keeps the length), 16-byte HMAC
        assertEquals(16 + 4 + json.length() + 16, packet.length);
        byte[] data = clip.decrypt(clip.open(SecurePacket.parse(packet))).getData();
        // The sequence number comes first in the plaintext as four little-endian bytes, so 7 reads
        // as 7, 0, 0, 0.
        assertArrayEquals(new byte[] {7, 0, 0, 0}, Arrays.copyOfRange(data, 0, 4));
        assertEquals(json, new String(data, 4, data.length - 4, "UTF-8"));

        // a fresh IV for every message
        assertFalse(Arrays.equals(packet, sendCommand(7, json)));
    }

    @Test
    public void tamperedPacketOrWrongKeyFailsTheHmac() throws Exception {
        byte[] packet = sendCommand(1, new JsonCommand("FactoryReset").toJsonString());
        // Index 0 lies in the IV, index 20 is the first JSON byte after the 16-byte IV and 4-byte
        // sequence number, and the last index lies in the HMAC; each single-bit flip must be
        // caught.
        for (int index : new int[] {0, 20, packet.length - 1}) {
            byte[] tampered = packet.clone();
            tampered[index] ^= 1;
            assertHmacFails(clip, tampered);
        }
        byte[] otherMacKey = phone.getMacKey();
        otherMacKey[0] ^= 1;
        // Same AES key but a MAC key differing by one bit must reject the untouched packet.
        assertHmacFails(new AesHmacCipher(phone.getAesKey(), otherMacKey), packet);
    }

    /**
     * Passes only if open throws HmacException; any other exception escapes and fails the test,
     * and no exception ends in an AssertionError.
     */
    private static void assertHmacFails(AesHmacCipher cipher, byte[] packet) throws Exception {
        try {
            cipher.open(SecurePacket.parse(packet));
        } catch (HmacException expected) {
            return;
        }
        throw new AssertionError("HMAC accepted a changed packet");
    }
}
