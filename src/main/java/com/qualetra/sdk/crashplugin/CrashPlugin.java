/*
 * Reports crashes and usage metrics to HockeyApp. initialize requires an appId in the config,
 * restores the last user id from the plugin's cache storage, applies an optional HockeyApp log
 * level and registers metrics. setPlatformUser keeps the user id current in memory and cache. Each
 * activity resume registers the crash manager with a listener that auto-uploads crashes and
 * reports the user id plus a UTC timestamp as the contact.
 */
package com.qualetra.sdk.crashplugin;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.qualetra.sdk.FlareSDKPlugin;
import com.qualetra.sdk.time.CalendarProvider;
import com.qualetra.sdk.util.Logger;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import net.hockeyapp.android.CrashManager;
import net.hockeyapp.android.CrashManagerListener;
import net.hockeyapp.android.metrics.MetricsManager;
import net.hockeyapp.android.utils.HockeyLog;

/**
 * Crash collection via HockeyApp.
 * 
 */
public class CrashPlugin extends FlareSDKPlugin {

	private static final String USER_ID_KEY = "crashUserId";
	private static final String LOG_LEVEL_CONFIG_KEY = "hockeyLogLevel";
	private static final String LOG_TAG = "CrashPlugin";

	/**
	 * The trailing Z in the pattern is a quoted literal, not a zone offset, so the formatter's
	 * zone has to be UTC for the text to be correct.
	 */
	private final DateFormat df = new SimpleDateFormat(
			"yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);

	private String appId, userId;

	public CrashPlugin(Application application) {
		super(application);
	}

	@Override
	public boolean initialize(Map<String, Object> pluginConfig) {
		if ((pluginConfig == null) || (application == null)) {
			return false;
		}

		// This forces the formatter to UTC to match the literal Z. getContact relies on it, so
		// initialize must run before any crash report is built.
		df.setTimeZone(TimeZone.getTimeZone("UTC"));

		appId = (String) pluginConfig.get("appId");
		if (appId == null || appId.isEmpty()) {
			Logger.warn(LOG_TAG, "appId is missing, aborting.");
			return false;
		}
		Logger.info(LOG_TAG, "Using appId: " + appId);
		// Restoring the cached id lets crash reports carry the last known user even before
		// setPlatformUser runs in this session.
		userId = storage.getCacheObjectForKey(USER_ID_KEY, String.class);

		setHockeyLogLevel(pluginConfig);

		MetricsManager.register(application, appId);

		return true;
	}

	private void setHockeyLogLevel(Map<String, Object> pluginConfig) {
		// The key is optional; when it is absent, HockeyLog keeps its current level.
		String hockeyLogLevel = (String) pluginConfig.get(LOG_LEVEL_CONFIG_KEY);
		if (hockeyLogLevel != null) {
			HockeyLog.setLogLevel(getLogLevelFromConfig(hockeyLogLevel));
		}
	}

	/**
	 * Matching is exact and case-sensitive: only "verbose", "debug" and "warning" are recognised.
	 * Any other string, such as "Warning", "info" or "error", falls to Log.ERROR.
	 */
	private int getLogLevelFromConfig(String hockeyLogLevel) {
		int logLevelVal;
		switch (hockeyLogLevel) {
			case "verbose":
				logLevelVal = Log.VERBOSE;
				break;
			case "debug":
				logLevelVal = Log.DEBUG;
				break;
			case "warning":
				logLevelVal = Log.WARN;
				break;
			default:
				logLevelVal = Log.ERROR;
		}
		return logLevelVal;
	}

	@Override
	public void setPlatformUser(String userId) {
		// Re-setting the same id skips the cache write. Any different value, null included,
		// replaces the field and is written to storage.
		if (this.userId != null && this.userId.equals(userId)) {
			return;
		}
		this.userId = userId;
		storage.setCacheObjectForKey(USER_ID_KEY, this.userId);
	}

	/**
	 * The listener reads df and userId when a report is built, so a user id changed later through
	 * setPlatformUser is picked up without registering again.
	 */
	private final CrashManagerListener crashManagerListener = new CrashManagerListener() {
		@Override
		public boolean shouldAutoUploadCrashes() {
			return true;
		}

		@Override
		public String getContact() {
			// The contact field carries the UTC time at which HockeyApp asks for it, formatted
			// with df.
			return df.format(CalendarProvider.now());
		}

		@Override
		public String getUserID() {
			return userId;
		}
	};

	@Override
	public void onActivityResumed(Activity activity) {
		// Registration is repeated on every resume, using the appId read in initialize.
		CrashManager.register(application, appId, crashManagerListener);
	}
}
