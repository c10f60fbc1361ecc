package com.lanmetia.main.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

import com.lanmetia.main.NarrativeApplication;

/**
 * Uses the default SharedPreferences, not the ClipPreferences file, so ClipPreferences.clear
 * leaves these values.
 */
public class AppSettings
{
    private static Context appContext = NarrativeApplication.getInstance();

    public static void setApiEndpoint( String value )
    {
        PreferenceManager.getDefaultSharedPreferences( appContext ).edit().putString( "api_endpoint", value ).apply();
    }

    public static String getApiEndpoint()
    {
        // Used as the endpoint until setApiEndpoint stores another.
        return PreferenceManager.getDefaultSharedPreferences( appContext ).getString( "api_endpoint", "https://app.example/" );
    }

    public static void setDeveloperMode( boolean value )
    {
        PreferenceManager.getDefaultSharedPreferences( appContext ).edit().putBoolean( "developer_mode", value ).apply();
    }

    public static boolean isDeveloperMode()
    {
        // Developer mode is off until explicitly enabled.
        return PreferenceManager.getDefaultSharedPreferences( appContext ).getBoolean( "developer_mode", false );
    }
}
