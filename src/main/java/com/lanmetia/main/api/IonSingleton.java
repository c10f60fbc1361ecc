/*
 * Holds one process-wide Volley RequestQueue: getInstance lazily builds the single instance from
 * the application context, and the constructor stores that context before getIon creates the queue
 * on an OkHttpUrlFactory stack.
 */
package com.lanmetia.main.api;

import android.content.Context;

import com.android.volley.toolbox.Volley;
import com.android.volley.RequestQueue;

public class IonSingleton
{
    private static Context appContext;
    private static IonSingleton instance;

    public static synchronized IonSingleton getInstance(Context context)
    {
        if (instance == null)
        {
            instance = new IonSingleton(context.getApplicationContext());
        }

        return instance;
    }

    private RequestQueue ion;

    private IonSingleton(Context context)
    {
        // Must come before getIon, which reads appContext.
        appContext = context;
        ion = getIon();
    }

    public RequestQueue getIon()
    {
        if (ion == null)
        {
            ion = Volley.newRequestQueue(appContext, new OkHttpUrlFactory());
        }

        return ion;
    }
}
