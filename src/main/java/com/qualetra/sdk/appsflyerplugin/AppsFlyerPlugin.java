/*
 * Connects the SDK plugin lifecycle to AppsFlyer tracking through AppsFlyerLibFacade. initialize
 * reads the dev key, debug flag and event mapping from config. The first onActivityCreated then
 * starts the library with waitForCustomerUserId(true), and setPlatformUser later supplies the
 * customer id. Until a non-empty id has been set, trackEvent and trackPurchase drop their input
 * without logging. Named events are translated through the configured event map before sending,
 * while purchases use fixed AppsFlyer keys; the plugin is also the conversion listener, logging
 * results and sending a re-engagement event on app-open attribution.
 */
package com.qualetra.sdk.appsflyerplugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.appsflyer.AppsFlyerConversionListener;
import com.qualetra.sdk.FlareSDKPlugin;
import com.qualetra.sdk.FlareSDKUtil;
import com.qualetra.sdk.IFlareSDKEventPlugin;
import com.qualetra.sdk.IFlareSDKOptionalPlugin;
import com.qualetra.sdk.IFlareSDKPurchasePlugin;
import com.qualetra.sdk.eventmapping.FlareSDKEventMap;
import com.qualetra.sdk.eventmapping.FlareSDKMappedEvent;
import com.qualetra.sdk.eventmapping.UnmappedEventException;
import com.qualetra.sdk.util.LoggerInstance;

import java.util.HashMap;
import java.util.Map;

/**
 * AppsFlyer support.
 * <p/>
 */
public class AppsFlyerPlugin extends FlareSDKPlugin implements
		IFlareSDKEventPlugin, IFlareSDKPurchasePlugin,
		IFlareSDKOptionalPlugin, AppsFlyerConversionListener {

	public static final String LOG_TAG = "AppsFlyerPlugin";

	private static final LoggerInstance LOG = new LoggerInstance(LOG_TAG);
	private static final String LOGGING_BEHAVIOR_ENABLED = "debugLog";

	/**
	 * Stored in initialize and only read later in onActivityCreated, so initialize has to run
	 * before the first activity is created.
	 */
	private String devKey;
	/**
	 * Set once a non-empty platform user id has been passed on; it gates event and purchase
	 * tracking, and any later setPlatformUser call is ignored whatever id it carries.
	 */
	private boolean userInitialized;
	/**
	 * Lets only the first onActivityCreated initialize the library and send deep link data; later
	 * activities skip both.
	 */
	private boolean appsFlyerInitialized;
	/**
	 * Built from the config's "events" entry; it stays null if initialize returned false.
	 */
	private FlareSDKEventMap eventMapping;
	private final AppsFlyerLibFacade appsFlyerLibFacade = new AppsFlyerLibFacade();

	public AppsFlyerPlugin(Application application) {
		super(application);
	}

	@Override
	public boolean initialize(Map<String, Object> pluginConfig) {
		devKey = (String) pluginConfig.get("devKey");
		// Both null and "" are rejected; returning false here also leaves the debug log setting
		// and event map untouched.
		if (devKey == null || "".equals(devKey)) {
			LOG.warn("devKey missing, aborting.");
			return false;
		}
		boolean loggingEnabled = FlareSDKUtil.isOptionalConfigFlagSet(
				pluginConfig, LOGGING_BEHAVIOR_ENABLED);
		setLogSetting(loggingEnabled);

		// The "events" value is cast without a check, so a config value that is not a map throws
		// ClassCastException here.
		eventMapping = new FlareSDKEventMap((Map<String, Object>) pluginConfig
				.get("events"));
		return true;
	}

	private void setLogSetting(boolean loggingEnabled) {
		appsFlyerLibFacade.setDebugLog(loggingEnabled);
	}

	@Override
	public void setPlatformUser(String platformUserId) {
		// This check comes before the id check, so once a user is set even an empty id only
		// produces the info log.
		if (userInitialized) {
			LOG.info("Skip setPlatformUser, user already initialized.");
			return;
		}
		if (platformUserId == null || platformUserId.isEmpty()) {
			LOG.warn("platformUserId is empty or null, aborting.");
			return;
		}
		LOG.info("Set customer user id and start tracking.");
		appsFlyerLibFacade.setCustomerIdAndTrack(platformUserId,
				application.getApplicationContext());
		// The flag is set before af_login is sent; that event goes straight to the library with no
		// payload and bypasses the event map.
		userInitialized = true;
		appsFlyerLibFacade.trackEvent(application, "af_login", null);
	}

	@Override
	public void trackEvent(final String eventName,
			final Map<String, Object> parameters) {
		if (!userInitialized)
			return;

		try {
			// The map supplies both the AppsFlyer event name and its payload; a name absent from
			// the config throws, and the event is logged and dropped.
			FlareSDKMappedEvent event = eventMapping.getMappedEvent(eventName,
					parameters);
			appsFlyerLibFacade.trackEvent(application, event.getName(),
					event.getPayload());
		} catch (UnmappedEventException e) {
			LOG.warn(String.format(
					"Event %s is not mapped in configuration.", eventName));
		}
	}

	@Override
	public void trackPurchase(double price, String currency, String productId,
			int quantity) {
		if (!userInitialized)
			return;

		// Purchases bypass the event map and always use these fixed AppsFlyer keys. productId is
		// sent as the content id.
		Map<String, Object> sendParams = new HashMap<String, Object>();
		sendParams.put("af_revenue", price);
		sendParams.put("af_content_id", productId);
		sendParams.put("af_currency", currency);
		sendParams.put("af_quantity", quantity);

		// Example: trackPurchase(0.99, "USD", "gems_100", 2) sends af_purchase with af_revenue
		// 0.99, af_content_id "gems_100", af_currency "USD" and af_quantity 2.
		appsFlyerLibFacade.trackEvent(application,
				"af_purchase", sendParams);
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstance) {
		if (appsFlyerInitialized) {
			LOG.info("Skip initializeAppsFlyer, already initialized.");
			return;
		}
		LOG.info("Initialize AppsFlyer");
		// Called before init so the setting is in place when the library starts;
		// setCustomerIdAndTrack in setPlatformUser supplies the id later.
		appsFlyerLibFacade.waitForCustomerUserId(true);
		appsFlyerLibFacade.init(devKey, this, application);
		// Deep link data is taken from the first activity created, since later calls return early.
		appsFlyerLibFacade.sendDeepLinkData(activity);
		appsFlyerInitialized = true;
	}

	@Override
	public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
		LOG.debug(String.format("onInstallConversionDataLoaded: %s",
				conversionData.toString()));
	}

	@Override
	public void onInstallConversionFailure(String errorMessage) {
		LOG.warn(String.format("onInstallConversionFailure: %s", errorMessage));
	}

	@Override
	public void onAppOpenAttribution(Map<String, String> conversionData) {
		LOG.debug(String.format("onAppOpenAttribution: %s",
				conversionData.toString()));
		// Unlike trackEvent, this re-engagement event is sent whether or not a platform user has
		// been set.
		appsFlyerLibFacade.trackEvent(application, "af_re_engage", null);
	}

	@Override
	public void onAttributionFailure(String errorMessage) {
		LOG.warn(String.format("onAttributionFailure: %s", errorMessage));
	}
}
