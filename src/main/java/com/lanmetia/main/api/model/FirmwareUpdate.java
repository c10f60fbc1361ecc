/*
 * Describes an available firmware build, parsed by fromJson from required keys: the URL, the full
 * version string, the channel, the release notes and three integers combined into a SemVer.
 */
package com.lanmetia.main.api.model;

import com.lanmetia.main.preferences.SemVer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Model for FirmwareUpdate instances, with "url", "full_version", "channel",
 * "release_notes" and the "major_version", "minor_version" and "patch_version" numbers.
 */
public class FirmwareUpdate {

    private String url;
    private String channel;
    private String fullVersion;
    private SemVer version;
    private String releaseNotes;

    /**
     * The version string and the numeric parts are read separately and not compared with each
     * other; any missing key throws JSONException before an object is returned.
     */
    public static FirmwareUpdate fromJson(JSONObject object) throws JSONException {
        FirmwareUpdate firmwareUpdate = new FirmwareUpdate();

        firmwareUpdate.setUrl(object.getString("url"));
        firmwareUpdate.setFullVersion(object.getString("full_version"));
        firmwareUpdate.setChannel(object.getString("channel"));
        firmwareUpdate.setReleaseNotes(object.getString("release_notes"));

        int major = object.getInt("major_version");
        int minor = object.getInt("minor_version");
        int patch = object.getInt("patch_version");
        // The three integers become one SemVer in major, minor, patch order, so major 2, minor 5
        // and patch 1 give SemVer(2, 5, 1).
        firmwareUpdate.setVersion(new SemVer(major, minor, patch));

        return firmwareUpdate;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setFullVersion(String fullVersion) {
        this.fullVersion = fullVersion;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public SemVer getVersion() {
        return version;
    }

    public void setVersion(SemVer version) {
        this.version = version;
    }

    public String getReleaseNotes() {
        return releaseNotes;
    }

    public void setReleaseNotes(String releaseNotes) {
        this.releaseNotes = releaseNotes;
    }
}
