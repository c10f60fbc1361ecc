/*
 * Wraps one non-null name string that is fixed at construction.
 */
package com.lanmetia.main.bluetooth.model;

import android.support.annotation.NonNull;

public class NameHolder {
  @NonNull private final String value;

  public NameHolder(@NonNull String value) {
    this.value = value;
  }

  @NonNull public String getValue() {
    return value;
  }
}
