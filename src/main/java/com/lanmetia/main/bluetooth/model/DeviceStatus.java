/*
 * Holds a device status code with optional battery and upload details. When those details were
 * never set, it answers 0, false or an empty string.
 */
package com.lanmetia.main.bluetooth.model;

import android.support.annotation.NonNull;

public class DeviceStatus {
  private int status = 0;
  private BatteryStatus battery;
  private UploadProgress eventStatus;

  public int getStatus() {
    return this.status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public int getBatteryLevel() {
    return battery != null ? battery.getPercent() : 0;
  }

  public boolean isCharging() {
    return battery != null && battery.isCharging();
  }

  public void setBattery(BatteryStatus battery) {
    this.battery = battery;
  }

  @NonNull
  public String getErrorMessage() {
    // Returns the upload progress state text, not its error field; an unset progress or a null
    // state gives an empty string.
    return eventStatus != null && eventStatus.getState() != null ? eventStatus.getState() : "";
  }

  public void setEventStatus(UploadProgress eventStatus) {
    this.eventStatus = eventStatus;
  }
}
