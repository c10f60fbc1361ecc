/*
 * Describes a Wi-Fi network by its SSID, a security flag and a signal strength, where
 * Integer.MIN_VALUE marks an unknown strength.
 */
package com.lanmetia.main.bluetooth.model;

import java.io.Serializable;

public class WifiNetwork implements Serializable {
  public final String ssid;
  public final boolean secured;
  public final int signalStrength;

  public WifiNetwork(String ssid) {
    this.ssid = ssid;
    this.secured = false;
    this.signalStrength = Integer.MIN_VALUE;
  }

  public WifiNetwork(String ssid, boolean secured, int signalStrength) {
    this.ssid = ssid;
    this.secured = secured;
    this.signalStrength = signalStrength;
  }

  @Override public String toString() {
    return ssid;
  }

  /**
   * Signal strength is ignored, so the same SSID and security seen with different strengths count
   * as one network, and hashCode agrees with this.
   */
  @Override public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    WifiNetwork that = (WifiNetwork) o;

    if (secured != that.secured) return false;
    return ssid != null ? ssid.equals(that.ssid) : that.ssid == null;

  }

  @Override public int hashCode() {
    int result = ssid != null ? ssid.hashCode() : 0;
    result = 31 * result + (secured ? 1 : 0);
    return result;
  }
}
