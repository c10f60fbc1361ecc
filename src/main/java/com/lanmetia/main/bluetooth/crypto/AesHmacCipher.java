/*
 * Encrypts and authenticates messages with two 16-byte keys. AES in counter mode turns a
 * SequencedData into a CipherMessage, and seal adds an HMAC-MD5 tag over it to form a
 * SecurePacket. The receiving side runs the reverse path: open checks the tag, then decrypt
 * recovers the data. Keys are copied on the way in and on the way out, so no caller holds the
 * internal arrays. The counter is only stored here for callers, and no crypto method reads it.
 */
package com.lanmetia.main.bluetooth.crypto;

import android.support.annotation.NonNull;

import java.nio.ByteBuffer;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Authenticated encryption using AES in counter mode and a message authentication code.
 */
public class AesHmacCipher {
  /**
   * One generator is shared by key and IV creation across all instances.
   */
  private static final SecureRandom random = new SecureRandom();

  @NonNull private final byte[] aesKey;
  @NonNull private final byte[] macKey;
  /**
   * Starts at -1 until setCounter or incrementCounter changes it; int arithmetic wraps past
   * Integer.MAX_VALUE.
   */
  private int counter = -1;

  /**
   * Both keys must be exactly 16 bytes or IllegalArgumentException is thrown; a null array fails
   * on its length with NullPointerException.
   */
  public AesHmacCipher(byte[] cipherKey, byte[] hmacKey) {
    if (cipherKey.length != 16) {
      throw new IllegalArgumentException("Invalid cipher key size: " + cipherKey.length);
    }
    if (hmacKey.length != 16) {
      throw new IllegalArgumentException("Invalid HMAC key size: " + hmacKey.length);
    }
    this.aesKey = Arrays.copyOf(cipherKey, cipherKey.length);
    this.macKey = Arrays.copyOf(hmacKey, hmacKey.length);
  }

  /**
   * Builds an instance with fresh random 128-bit cipher and MAC keys.
   */
  public static AesHmacCipher generate() {
    byte[] aesKey = new byte[16];
    byte[] hmacKey = new byte[16];
    random.nextBytes(aesKey);
    random.nextBytes(hmacKey);
    return new AesHmacCipher(aesKey, hmacKey);
  }

  public int getCounter() {
    return counter;
  }

  public void setCounter(int counter) {
    this.counter = counter;
  }

  @NonNull public byte[] getAesKey() {
    return Arrays.copyOf(aesKey, aesKey.length);
  }

  @NonNull public byte[] getMacKey() {
    return Arrays.copyOf(macKey, macKey.length);
  }

  /**
   * Packs 32 bytes, with the AES key in bytes 0-15 and the MAC key in bytes 16-31, matching the
   * two 16-byte arrays the constructor takes.
   */
  @NonNull public byte[] getKeyBytes() {
    return ByteBuffer.allocate(32).put(aesKey).put(macKey).array();
  }

  @NonNull
  public CipherMessage encrypt(final SequencedData message) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    // A fresh random 16-byte IV per call keeps counter-mode keystreams from repeating under the
    // same key.
    byte[] iv = new byte[16];
    random.nextBytes(iv);
    return encryptWithIv(message, iv);
  }

  @NonNull
  public CipherMessage encryptWithIv(final SequencedData message, byte[] iv) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    // The IV must be 16 bytes, the AES block size, or init rejects it. CTR with no padding makes
    // the ciphertext exactly as long as message.toBytes(), so a 4-byte sequence plus 2 data bytes
    // gives 6 bytes.
    IvParameterSpec ivSpec = new IvParameterSpec(iv);
    SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
    Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
    cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
    byte[] ciphertext = cipher.doFinal(message.toBytes());
    return new CipherMessage(iv, ciphertext);
  }

  @NonNull
  public SequencedData decrypt(final CipherMessage cipherMessage) throws InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
    IvParameterSpec ivSpec = new IvParameterSpec(cipherMessage.getIv());
    SecretKeySpec keySpec = new SecretKeySpec(aesKey, "AES");
    Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
    byte[] plaintext = cipher.doFinal(cipherMessage.getCiphertext());
    // The whole plaintext, sequence prefix included, becomes the data of the result, and its
    // sequence is four zero bytes, so the 6 bytes above come back as 6 data bytes. No tag is
    // checked here; that is left to open.
    return SequencedData.fromData(plaintext);
  }

  @NonNull
  public SecurePacket seal(final CipherMessage ciphertext) throws InvalidKeyException, NoSuchAlgorithmException {
    byte[] mac = computeMac(ciphertext);
    return new SecurePacket(ciphertext.getIv(), ciphertext.getCiphertext(), mac);
  }

  private byte[] computeMac(CipherMessage ciphertext) throws InvalidKeyException, NoSuchAlgorithmException {
    // HmacMD5 yields a 16-byte tag, the length SecurePacket.parse takes from the end of a packet.
    Mac hmac = Mac.getInstance("HmacMD5");
    SecretKeySpec keySpec = new SecretKeySpec(macKey, hmac.getAlgorithm());
    hmac.init(keySpec);
    return hmac.doFinal(ciphertext.getMacInput());
  }

  @NonNull
  public CipherMessage open(final SecurePacket securePacket) throws HmacException, InvalidKeyException, NoSuchAlgorithmException {
    CipherMessage ciphertext = securePacket.toCiphertext();
    byte[] computedMac = computeMac(ciphertext);
    // The tag is recomputed over the same MAC input seal used and compared byte for byte; any
    // mismatch, including a tag of another length, raises HmacException.
    if (!MessageDigest.isEqual(securePacket.getMac(), computedMac)) {
      throw new HmacException("Invalid HMAC");
    }
    return ciphertext;
  }

  public void incrementCounter() {
    counter++;
  }
}
