/*
 * Parses an upload progress report from JSON. State and error come from the top level, while
 * counts, byte sizes and speed come from the eventStatus object. From these it derives a whole
 * percent and a remaining time, which is remaining bytes divided by speed. If parsing fails, the
 * unparsed fields keep their defaults.
 */
package com.lanmetia.main.bluetooth.model;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadProgress {
  private String state;
  private String error;
  private int total;
  private int current;
  private int failed;
  private long totalSize;
  private long uploadedSize;
  private double speed;
  private int percent;
  private int remainingTime;

  public UploadProgress(String json) {
    parseJson(json);
  }

  private void parseJson(String json) {
    try {
      JSONObject rootObj = new JSONObject(json);
      // A missing key throws JSONException and stops parsing there. eventStatus is read first, so
      // without it even state stays null.
      JSONObject eventStatusObj = rootObj.getJSONObject("eventStatus");
      state = rootObj.getString("state");
      error = rootObj.getString("error");
      total = eventStatusObj.getInt("total");
      current = eventStatusObj.getInt("current");
      failed = eventStatusObj.getInt("failed");
      totalSize = eventStatusObj.getLong("totalSize");
      uploadedSize = eventStatusObj.getLong("uploadedSize");
      speed = eventStatusObj.getDouble("speed");
      // With 512 of 2048 bytes uploaded this gives 25. A zero totalSize makes the float result NaN
      // or infinity, which casts to 0 or Integer.MAX_VALUE.
      percent = (int) (((float)uploadedSize / (float)totalSize) * 100);
      // With 1536 bytes left at speed 512 this gives 3. A zero speed gives infinity, or NaN when
      // nothing remains, which casts to Integer.MAX_VALUE or 0.
      remainingTime = (int) ((totalSize - uploadedSize) / speed);
    } catch (JSONException e) {
      // An empty object "{}" fails silently; other parse failures are logged.
      if (!json.equals("{}")) {
        timber.log.Timber.e(e, "Bad JSON Failed to parse: %s", json);
      }
    }
  }

  public String getState() {
    return state;
  }

  public String getError() {
    return error;
  }

  public int getTotal() {
    return total;
  }

  public int getCurrent() {
    return current;
  }

  public int getFailed() {
    return failed;
  }

  public long getTotalSize() {
    return totalSize;
  }

  public long getUploadedSize() {
    return uploadedSize;
  }

  public double getSpeedKb() {
    return speed / 1024;
  }

  public int getPercent() {
    return this.percent;
  }

  public int getRemainingTime() {
    return this.remainingTime;
  }
}
