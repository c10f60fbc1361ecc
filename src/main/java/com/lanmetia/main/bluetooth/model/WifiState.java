/*
 * Maps a Wi-Fi state string to a code: 0 for interface_disabled, 3 for completed, 2 for
 * in-progress connection states, and 1 for anything else.
 */
package com.lanmetia.main.bluetooth.model;

import android.support.annotation.NonNull;

public class WifiState {
  private final int state;

  public WifiState(@NonNull String stateString) {
    this.state = parseState(stateString);
  }

  public int getState() {
    return this.state;
  }

  private static int parseState(String stateString) {
    switch (stateString) {
      case "interface_disabled":
        return 0;
      case "completed":
        return 3;
      case "authenticating":
      case "associating":
      case "associated":
      case "4way_handshake":
      case "group_handshake":
      case "scanning":
        return 2;
      default:
        return 1;
    }
  }
}
