/*
 * Sets up process-wide services at app start and keeps a static handle to the single application
 * object, assigned in the constructor so it exists before onCreate runs. onCreate plants debug
 * logging, initialises libraries and the default event bus, optionally wipes stored data, installs
 * leak watching and opens the database. A lifecycle callback then counts live activities so that
 * unseen targets are marked seen once the last one goes away.
 */
package com.lanmetia.main;

import a.a.a.a.c_2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.lanmetia.main.database.DatabaseUtils;
import com.lanmetia.main.database.squidb.NarrativeDatabase;
import com.lanmetia.main.preferences.PreferenceStore;
import com.lanmetia.main.session.ActivityLifecycleCallbacksAdapter;
import com.lanmetia.main.storage.RepositoryProvider;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import timber.log.Timber;

public class NarrativeApplication extends Application {
	
	private static NarrativeApplication instance;
	
	public static NarrativeApplication getInstance() {
		return instance;
	}
	
	/**
	 * Reads the leak watcher stored by onCreate through the application context; it is null before
	 * onCreate, and the cast fails if the context belongs to another application class.
	 */
	public static RefWatcher getRequestManager(final Context context) {
		final NarrativeApplication application = (NarrativeApplication) context.getApplicationContext();
		return application.requestManager;
	}
	
	private RefWatcher requestManager;
	private NarrativeDatabase database;
	private int activeActivityCount = 0;
	
	public NarrativeApplication() {
		instance = this;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Timber.plant(new Timber.DebugTree());
		c_2.a(this, new com.c.a.a_2());
		com.c.a.a_2.e().c.a("Build Git SHA", "a42a25ffb1ee82e1b60d31b35878c8f04f538c62");
		net.danlew.android.joda.JodaTimeAndroid.init(this);
		// Must run before anything calls EventBus.getDefault(), because installing a default bus
		// after one exists throws.
		org.greenrobot.eventbus.EventBus.builder().logNoSubscriberMessages(false).sendNoSubscriberEvent(false).installDefaultEventBus();
		
		// The flag is reset right after the wipe, so the data is cleared on one start only.
		if (PreferenceStore.isClearDbOnStart()) {
			RepositoryProvider.clearAll();
			PreferenceStore.setClearDbOnStart(false);
		}
		
		requestManager = LeakCanary.install(this);
		database = NarrativeDatabase.getInstance();
		registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacksAdapter() {
			@Override
			public void onActivityCreated(final Activity activity, final Bundle state) {
				// Counts activities created minus destroyed. When the last live activity is
				// destroyed, other than for a configuration change, every target is marked seen.
				activeActivityCount += 1;
			}
			
			@Override
			public void onActivityDestroyed(final Activity activity) {
				activeActivityCount -= 1;
				// Skipping configuration changes stops a rotation, which destroys and recreates
				// the activity, from marking targets seen.
				if (activeActivityCount == 0 && !activity.isChangingConfigurations()) {
					Timber.d("No more active activities. Clear unseen targets.");
					DatabaseUtils.markAllSeen();
				}
			}
		});
	}
}
