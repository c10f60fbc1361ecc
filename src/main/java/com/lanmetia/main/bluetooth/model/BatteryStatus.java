package com.lanmetia.main.bluetooth.model;

/**
 * Represents the state of charge of the device battery.
 */
public class BatteryStatus {

  /**
   * The current charge percentage of the device battery.
   */
  private final int percent;
  /**
   * True if the device is currently being charged, false otherwise.
   */
  private final boolean charging;

  public BatteryStatus(int percent, boolean charging) {
    this.percent = percent;
    this.charging = charging;
  }

  public int getPercent() {
    return percent;
  }

  public boolean isCharging() {
    return charging;
  }

  /**
   * Maps percent to 0-4 bars: 76 and up gives 4, 51-75 gives 3, 26-50 gives 2, 1-25 gives 1, and 0
   * or below gives 0.
   */
  public int getLevel() {
    if (percent > 75) return 4;
    if (percent > 50) return 3;
    if (percent > 25) return 2;
    if (percent > 0) return 1;
    return 0;
  }
}
