/*
 * Keeps a JSON string and parses it into a new UploadProgress on each toUploadProgress call.
 */
package com.lanmetia.main.bluetooth.model;

public class UploadProgressParser {
  private String json;

  public UploadProgressParser(String json) {
    this.json = json;
  }

  public UploadProgress toUploadProgress() {
    return new UploadProgress(json);
  }
}
