/*
 * Wraps one string that may be null and is fixed once constructed.
 */
package com.lanmetia.main.bluetooth.model;

import android.support.annotation.Nullable;

public class OptionalText {
  @Nullable private final String text;

  public OptionalText(@Nullable String text) {
    this.text = text;
  }

  @Nullable
  public String getText() {
    return text;
  }
}
