/*
 * Wraps one int that cannot change after construction.
 */
package com.lanmetia.main.bluetooth.model;

public class IntHolder {
  private final int value;

  public IntHolder(int value) {
    this.value = value;
  }

  public int getValue() {
    return value;
  }
}
