package com.lanmetia.main.bluetooth.crypto;

import java.nio.ByteBuffer;
import java.util.Arrays;

/** Ciphertext packaged with an initialization vector and HMAC. */
public class SecurePacket {
  private final byte[] iv;
  private final byte[] ciphertext;
  private final byte[] mac;

  /** Creates a secure packet from raw bytes. Assumes IV and MAC are 16 bytes each. */
  public static SecurePacket parse(byte[] bytes) {
    // Layout is a 16-byte IV, then ciphertext, then a 16-byte MAC. A 32-byte input gives an empty
    // ciphertext, and a shorter one makes copyOfRange throw.
    byte[] iv = Arrays.copyOfRange(bytes, 0, 16);
    byte[] ciphertext = Arrays.copyOfRange(bytes, 16, bytes.length - 16);
    byte[] mac = Arrays.copyOfRange(bytes, bytes.length - 16, bytes.length);
    return new SecurePacket(iv, ciphertext, mac);
  }

  public SecurePacket(byte[] iv, byte[] ciphertext, byte[] mac) {
    this.iv = iv;
    this.ciphertext = ciphertext;
    this.mac = mac;
  }

  public CipherMessage toCiphertext() {
    return new CipherMessage(iv, ciphertext);
  }

  /**
   * Writes IV, ciphertext and MAC in the same order that parse reads them back.
   */
  public byte[] toBytes() {
    return ByteBuffer.allocate(iv.length + ciphertext.length + mac.length)
        .put(iv)
        .put(ciphertext)
        .put(mac)
        .array();
  }

  public byte[] getMac() {
    return mac;
  }
}
