/*
 * Runs one round trip of a small packet format and logs each stage. The constructor builds a
 * plaintext from a 4-byte little-endian sequence number followed by UTF-8 text. It encrypts that
 * with AES in CTR mode under a fresh random IV and appends an HMAC-MD5 over the IV and ciphertext.
 * It then splits the packet apart, recomputes the HMAC, decrypts, and reads the number and text
 * back. The static helpers each do one step and share no state.
 */
package com.lanmetia.main.activity.main;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Random;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * crypto code sample
 * <p/>
 * Packet structure:
 * <p/>
 * plaintext := <sequence number> <data>
 * <p/>
 * where the sequence number is always 4 bytes.
 * <p/>
 * packet := <iv> <ciphertext> <hmac>
 * <p/>
 * where iv is always 16 bytes, and the hmac is also 16 bytes.
 */
public class CryptoDemo {

    public CryptoDemo() {

        try {
            // longToBytes(20L) gives 0x14000000 and the text is 20 ASCII bytes, so the plaintext
            // is 24 bytes.
            byte[] plaintext = org.apache.commons.lang3.ArrayUtils.addAll(longToBytes(20L), "Yeah, I'm encrypting".getBytes("UTF-8"));
            timber.log.Timber.i("plaintext: 0x" + toHex(plaintext));
            // initialization vector for ciphertext
            byte[] iv = randomIv();
            timber.log.Timber.i("IV: 0x" + toHex(iv));
            // CTR with NoPadding keeps the length, so 24 plaintext bytes give 24 ciphertext bytes.
            byte[] encrypted = encrypt(iv, plaintext);
            timber.log.Timber.i("Encrypted: 0x" + toHex(encrypted));
            // The MAC covers the IV as well as the ciphertext, so a change to either one changes
            // the tag compared below.
            byte[] hmac = hmacMd5(org.apache.commons.lang3.ArrayUtils.addAll(iv, encrypted));
            timber.log.Timber.i("HMAC: 0x" + toHex(hmac));

            // Packet layout is iv, ciphertext, hmac: here 16 + 24 + 16 = 56 bytes, which the
            // extract helpers split by those fixed offsets.
            byte[] dataToSend = org.apache.commons.lang3.ArrayUtils.addAll(org.apache.commons.lang3.ArrayUtils.addAll(iv, encrypted), hmac);

            timber.log.Timber.i("Data to send: 0x" + toHex(dataToSend));

            byte[] responseIv = extractIv(dataToSend);
            timber.log.Timber.i("Response IV:  0x" + toHex(responseIv));
            byte[] responseEncrypted = extractCiphertext(dataToSend);
            timber.log.Timber.i("Response encrypted data:  0x" + toHex(responseEncrypted));
            byte[] responseHmac = extractHmac(dataToSend);
            timber.log.Timber.i("Response HMAC:  0x" + toHex(responseHmac));

            byte[] allOK = hmacMd5(org.apache.commons.lang3.ArrayUtils.addAll(responseIv, responseEncrypted));
            timber.log.Timber.i("HMAC all good: " + Arrays.equals(allOK, responseHmac));

            // The same key and IV give the same CTR keystream, so this restores the 24-byte
            // plaintext.
            byte[] decrypted = decrypt(iv, responseEncrypted);
            timber.log.Timber.i("Decrypted: 0x" + toHex(decrypted));
            timber.log.Timber.i("Decrypted: " + bytesToStringSkipHeader(decrypted));
            timber.log.Timber.i("Decrypted sequence number: " + readSequenceNumber(decrypted));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Generate a pseudorandom 16 byte IV for AES encryption.
     *
     * @return a random IV
     */
    public static byte[] randomIv() {
        byte[] result = new byte[16];
        // 16 bytes is the AES block size; IvParameterSpec for AES must be exactly that long or
        // cipher init throws.
        Random r = new SecureRandom();
        r.nextBytes(result);

        return result;
    }

    public static byte[] encrypt(byte[] iv, byte[] data) throws
            UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        IvParameterSpec ivParamSpec = new IvParameterSpec(iv);
        // The key string is 16 ASCII characters, so its UTF-8 bytes form a 16-byte AES-128 key.
        SecretKeySpec skeySpec = new SecretKeySpec("example key 1234".getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.ENCRYPT_MODE, skeySpec, ivParamSpec);

        return cipher.doFinal(data);
    }

    public static byte[] decrypt(byte[] iv, byte[] data) throws
            UnsupportedEncodingException, InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        IvParameterSpec ivParamSpec = new IvParameterSpec(iv);
        // Mirrors encrypt: CTR decryption XORs the same keystream, so key and IV must match the
        // ones used to encrypt.
        SecretKeySpec skeySpec = new SecretKeySpec("example key 1234".getBytes("UTF-8"), "AES");
        Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, skeySpec, ivParamSpec);

        return cipher.doFinal(data);
    }

    /**
     * authenticate encrypted packets using HMAC.
     */
    public static byte[] hmacMd5(byte[] encryptedData) throws
            UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        // Uses a key separate from the AES key; HmacMD5 output is 16 bytes, the fixed length
        // extractHmac relies on. Callers pass IV and ciphertext joined.
        Mac mac = Mac.getInstance("HmacMD5");
        SecretKeySpec secretKey = new SecretKeySpec("example key 4567".getBytes("UTF-8"),
                mac.getAlgorithm());
        mac.init(secretKey);

        return mac.doFinal(encryptedData);
    }

    public static String bytesToStringSkipHeader(byte[] bytes) {
        // Drops the 4-byte sequence number; an array shorter than 4 bytes makes copyOfRange throw.
        byte[] result = Arrays.copyOfRange(bytes, 4, bytes.length);

        return new String(result, Charset.forName("UTF-8"));
    }

    /**
     * Seek to the beginning of the packet and read the sequence number.
     *
     * @param data decrypted packet data.
     * @return sequence number. Since this is a 4 byte value that is intended to be unsigned, we
     * return it as a long (8 byte value) for easier usability.
     */
    public static long readSequenceNumber(byte[] data) {
        // bytesToInt goes negative when the top byte is 0x80 or more; masking into a long restores
        // the unsigned value, e.g. 0xffffffff reads as 4294967295, not -1.
        return (bytesToInt(data[0], data[1], data[2], data[3]) & 0x00000000ffffffffL);
    }

    public static byte[] extractIv(byte[] bytes) {
        return Arrays.copyOfRange(bytes, 0, 16);
    }

    public static byte[] extractCiphertext(byte[] bytes) {
        // Bytes between the IV and the trailing HMAC; a packet under 32 bytes gives a negative
        // range and copyOfRange throws.
        return Arrays.copyOfRange(bytes, 16, bytes.length - 16);
    }

    public static byte[] extractHmac(byte[] bytes) {
        return Arrays.copyOfRange(bytes, bytes.length - 16, bytes.length);
    }

    /**
     * convert long to 4 bytes.
     *
     * @param l original long data
     * @return little-endian, unsigned byte[4] result
     */
    public static byte[] longToBytes(long l) {
        // Only the low 32 bits survive: 20 gives {0x14, 0, 0, 0}, and 0x100000005 gives {5, 0, 0,
        // 0}.
        byte b1 = (byte) (l & 0xff);
        byte b2 = (byte) (l >> 8 & 0xff);
        byte b3 = (byte) (l >> 16 & 0xff);
        byte b4 = (byte) (l >> 24 & 0xff);

        return new byte[]{b1, b2, b3, b4};
    }

    public static int bytesToInt(byte b1, byte b2, byte b3, byte b4) {
        // Little-endian inverse of longToBytes: {0x14, 0, 0, 0} gives 20. The shifted parts never
        // overlap, so + acts as bitwise or.
        return unsignedByte(b1) + (unsignedByte(b2) << 8) + (unsignedByte(b3) << 16) +
                (unsignedByte(b4) << 24);
    }

    public static int unsignedByte(byte b) {
        return ((int) b) & 0x000000ff;
    }

    /**
     * convert byte array to hex string
     */
    public static String toHex(byte[] bytes) {
        int bl = bytes.length;
        StringBuilder builder = new StringBuilder(bl * 2);
        for (byte b : bytes) {
            // Masked to 0..255 so each byte prints as exactly two hex digits, e.g. -1 as ff and 5
            // as 05.
            builder.append(String.format("%02x", (b & 0x000000ff)));
        }

        return builder.toString();
    }
}
