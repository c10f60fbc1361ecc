package com.lanmetia.main.bluetooth.exception;

import com.lanmetia.main.bluetooth.BLEService;

public class BleStatusException extends InterruptedException {

  private int status;

  /**
   * status indexes BLEService.FAILURE_NAMES, so it must be a valid index or construction throws.
   */
  public BleStatusException(int status) {
    // Call constructor of parent Exception
    super(String.format("BLEException with status: %s", BLEService.FAILURE_NAMES[status]));
    this.status = status;
  }

  public int getStatus() {
    return status;
  }

}
