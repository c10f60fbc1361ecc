/*
 * Signals that a packet's HMAC did not match the recomputed one.
 */
package com.lanmetia.main.bluetooth.crypto;

public class HmacException extends Exception {
  public HmacException(String message) {
    super(message);
  }
}
