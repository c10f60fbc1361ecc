package com.lanmetia.main.bluetooth.exception;

import com.lanmetia.main.bluetooth.BLEService;

public class BleStatusException extends InterruptedException {

  private int status;

  /**
   * step indexes BLEService.FAILURE_NAMES, so it must be a valid index or construction throws. It
   * is also kept as the status.
   */
  public BleStatusException(int step) {
    // Call constructor of parent Exception
    super(String.format("BLEException with status: %s", BLEService.FAILURE_NAMES[step]));
    this.status = step;
  }

  public int getStatus() {
    return status;
  }

}
