/*
 * Holds one IV and ciphertext pair and builds the byte sequence the HMAC is computed over. The
 * constructor keeps the caller's arrays, and the getters hand the same arrays back, not copies.
 */
package com.lanmetia.main.bluetooth.crypto;

import java.nio.ByteBuffer;

/** IV and ciphertext of one message, before the HMAC is added or after it is checked. */
public class CipherMessage {
  private final byte[] iv;
  private final byte[] ciphertext;

  public CipherMessage(byte[] iv, byte[] ciphertext) {
    this.iv = iv;
    this.ciphertext = ciphertext;
  }

  public byte[] getIv() {
    return iv;
  }

  public byte[] getCiphertext() {
    return ciphertext;
  }

  /** The HMAC covers the IV followed by the ciphertext. */
  public byte[] getMacInput() {
    // The buffer is sized to exactly both lengths, so array() returns no spare bytes: a 16-byte IV
    // and a 32-byte ciphertext give 48 bytes, with the IV at offsets 0 to 15.
    return ByteBuffer.allocate(iv.length + ciphertext.length).put(iv).put(ciphertext).array();
  }
}
