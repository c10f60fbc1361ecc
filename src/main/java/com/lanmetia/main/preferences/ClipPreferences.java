/*
 * Stores settings for a paired clip device in a private SharedPreferences file: serial number,
 * color, name, firmware versions, Wi-Fi last-seen time, Base64-encoded cipher and HMAC keys, and a
 * paired flag. Each setter opens its own editor and applies one change, while clear removes every
 * one of these keys in a single apply. Firmware versions pass through SemVer and times through
 * DateFormatter.
 */
package com.lanmetia.main.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.support.annotation.Nullable;
import android.util.Base64;

import com.lanmetia.main.NarrativeApplication;
import com.lanmetia.main.R;
import com.lanmetia.main.session.DateFormatter;

public class ClipPreferences
{
    public static final String DEFAULT_NAME;

    /**
     * Runs once when the class loads, so a later change to the full name does not change
     * DEFAULT_NAME. appContext is still null here, because static initializers run in textual
     * order, so this block must not use it.
     */
    static
    {
        DEFAULT_NAME = NarrativeApplication.getInstance().getString( R.string.users_clip, PreferenceStore.getFullName() );
    }

    private static Context appContext = NarrativeApplication.getInstance();

    private static SharedPreferences prefs()
    {
        return appContext.getSharedPreferences( "ClipDataManager.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE );
    }

    /**
     * Each call returns a new editor; edits on one editor are not visible until it is applied.
     */
    private static SharedPreferences.Editor editor()
    {
        return prefs().edit();
    }

    public static void clear()
    {
        // One editor gathers all nine removals so a single apply writes them together.
        SharedPreferences.Editor editor = editor();

        editor.remove( "clip_serial_number" );
        editor.remove( "clip_color" );
        editor.remove( "clip_name" );
        editor.remove( "clip_firmware_version" );
        editor.remove( "seen_fw_dialog_version" );
        editor.remove( "setup_clip_wifi_last_seen" );
        editor.remove( "clip_cipher_key" );
        editor.remove( "clip_hmac_key" );
        editor.remove( "narrative_paired" );

        editor.apply();
    }

    public static String getSerialNumber()
    {
        return prefs().getString( "clip_serial_number", "" );
    }

    public static void setSerialNumber( String serialNumber )
    {
        editor().putString( "clip_serial_number", serialNumber ).apply();
    }

    public static void setColor( int color )
    {
        editor().putInt( "clip_color", color ).apply();
    }

    public static int getColor()
    {
        // With no stored color, Color.TRANSPARENT, whose value is 0, is returned.
        return prefs().getInt( "clip_color", Color.TRANSPARENT );
    }

    public static String getName()
    {
        // An unset name reads as DEFAULT_NAME, built once at class load.
        return prefs().getString( "clip_name", DEFAULT_NAME );
    }

    public static void setName( String pilotCameraName )
    {
        editor().putString( "clip_name", pilotCameraName ).apply();
    }

    public static void setFirmwareVersion( SemVer semVer )
    {
        setFirmwareVersionString( semVer.toString() );
    }

    public static void setFirmwareVersionString( String firmwareVersion )
    {
        editor().putString( "clip_firmware_version", firmwareVersion ).apply();
    }

    @Nullable
    public static SemVer getFirmwareVersion()
    {
        // With nothing stored, "0.0.0" is parsed and a version equal to SemVer.ZERO comes back; a
        // stored string with no three-number group makes parse throw IllegalArgumentException.
        return SemVer.parse( prefs().getString( "clip_firmware_version", SemVer.ZERO.toString() ) );
    }

    @Nullable
    public static String getSeenFwDialogVersionString()
    {
        return prefs().getString( "seen_fw_dialog_version", SemVer.ZERO.toString() );
    }

    public static void setSeenFwDialogVersion( SemVer semVer )
    {
        setSeenFwDialogVersionString( semVer.toString() );
    }

    public static void setSeenFwDialogVersionString( String pilotCameraFirmwareVersion )
    {
        editor().putString( "seen_fw_dialog_version", pilotCameraFirmwareVersion ).apply();
    }

    public static void setWifiLastSeen( org.joda.time.DateTime wifiLastSeen )
    {
        editor().putString( "setup_clip_wifi_last_seen", DateFormatter.formatIsoTime( wifiLastSeen ) ).apply();
    }

    public static org.joda.time.DateTime getWifiLastSeen()
    {
        // An empty string means no time was ever saved; in that case a fixed early date-time in
        // the default time zone is returned instead of parsing.
        String timestamp = prefs().getString( "setup_clip_wifi_last_seen", "" );
        org.joda.time.DateTime lastSeen = new org.joda.time.DateTime( 2000, 1, 1, 0, 0 );

        if( !timestamp.equals( "" ) ) {
            lastSeen = DateFormatter.parseLocalDateTime( timestamp );
        }

        return lastSeen;
    }

    public static void setCipherKey( byte[] key )
    {
        // Base64.DEFAULT output may contain line breaks; the getter decodes with the same flag,
        // which restores the original bytes.
        editor().putString( "clip_cipher_key", Base64.encodeToString( key, Base64.DEFAULT ) ).apply();
    }

    public static byte[] getCipherKey()
    {
        return Base64.decode( prefs().getString( "clip_cipher_key", "" ), Base64.DEFAULT );
    }

    public static byte[] getHmacKey()
    {
        return Base64.decode( prefs().getString( "clip_hmac_key", "" ), Base64.DEFAULT );
    }

    public static void setHmacKey( byte[] key )
    {
        // Stored the same way as the cipher key and read back by getHmacKey with the same flag.
        editor().putString( "clip_hmac_key", Base64.encodeToString( key, Base64.DEFAULT ) ).apply();
    }

    public static void setPaired( boolean value )
    {
        editor().putBoolean( "narrative_paired", value ).apply();
    }

    public static boolean isPaired()
    {
        // Defaults to false, so a store emptied by clear reads as unpaired.
        return prefs().getBoolean( "narrative_paired", false );
    }
}
