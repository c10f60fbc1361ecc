/*
 * Builds a de-duplicated list of WifiNetwork from a JSON array of scan entries. Each SSID is
 * passed through Base64Utils.decode. A network is marked secured when its wpa or wpa2 object lists
 * any keyMgmt entry.
 */
package com.lanmetia.main.bluetooth.model;

import android.text.TextUtils;

import com.lanmetia.main.session.Base64Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WifiNetworkList {
  private List networks;
  private String json;

  public WifiNetworkList(String json) {
    this.json = json;
    networks = new ArrayList();
    try {
      JSONArray jsonArray = new JSONArray(json);
      for (int i = 0; i < jsonArray.length(); i++) {
        JSONObject jsonObject = jsonArray.getJSONObject(i);
        String ssid = Base64Utils.decode(jsonObject.getString("ssid"));
        // Entries whose SSID comes back empty or null are skipped.
        if (!TextUtils.isEmpty(ssid)) {
          JSONObject wpa = jsonObject.optJSONObject("wpa");
          JSONObject wpa2 = jsonObject.optJSONObject("wpa2");
          boolean secured = wpa != null && wpa.has("keyMgmt") && wpa.getJSONArray("keyMgmt").length() > 0;
          if (wpa2 != null && wpa2.has("keyMgmt") && wpa2.getJSONArray("keyMgmt").length() > 0) {
            secured = true;
          }

          // A missing strength falls back to Integer.MIN_VALUE, the same value the one-argument
          // WifiNetwork constructor uses.
          int signalStrength = jsonObject.optInt("signalStrength", Integer.MIN_VALUE);

          WifiNetwork network = new WifiNetwork(ssid, secured, signalStrength);
          // contains relies on WifiNetwork.equals, so a later entry with the same SSID and
          // security is dropped even if its signal differs, and the first one seen is kept.
          if (!networks.contains(network)) {
            networks.add(network);
          }
        }
      }
    } catch (JSONException e) {
      // A parse error ends the loop, and networks added before it stay in the list.
      timber.log.Timber.e(e, "Failed to parse Wi-Fi networks. json %s", json);
    }
  }

  public List getNetworks() {
    return networks;
  }
}
