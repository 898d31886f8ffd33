/*
 * Bridges the SDK's event and purchase plugin interfaces to the Facebook SDK through a facade.
 * initialize checks the app id and display name from the config, rejecting empty or placeholder
 * values, then sets up the facade, its logging behaviours and the event mapping. onActivityCreated
 * must run afterwards so the facade gets a logger. Until the facade reports one, trackEvent and
 * trackPurchase log a warning and drop their input. trackEvent passes each event through the
 * configured mapping, renames standard names to Facebook names and sends the payload as strings.
 */
package com.qualetra.sdk.facebookplugin;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.qualetra.sdk.FlareSDKPlugin;
import com.qualetra.sdk.FlareSDKUtil;
import com.qualetra.sdk.IFlareSDKEventPlugin;
import com.qualetra.sdk.IFlareSDKOptionalPlugin;
import com.qualetra.sdk.IFlareSDKPurchasePlugin;
import com.qualetra.sdk.eventmapping.FlareSDKEventMap;
import com.qualetra.sdk.eventmapping.FlareSDKMappedEvent;
import com.qualetra.sdk.eventmapping.UnmappedEventException;
import com.qualetra.sdk.util.Logger;
import com.qualetra.sdk.util.LoggerInstance;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Map;

public class FacebookPlugin extends FlareSDKPlugin
		implements IFlareSDKEventPlugin, IFlareSDKPurchasePlugin, IFlareSDKOptionalPlugin {

	private static final String LOG_TAG = "FacebookPlugin";

	/**
	 * Config key whose value is a list of logging behaviour names, read only when the debugLog
	 * flag is set.
	 */
	private static final String LOGGING_BEHAVIOR = "loggingBehavior";
	private static final String LOGGING_BEHAVIOR_ENABLED = "debugLog";

	// This is how values look that have not been filled in
	private static final String PLACEHOLDER_APP_ID = "$facebookAppId";
	private static final String PLACEHOLDER_DISPLAY_NAME = "$facebookDisplayName";

	private static final LoggerInstance LOG = new LoggerInstance(LOG_TAG);

	private FacebookSdkFacade facebookSdkFacade;
	private String facebookAppId;
	/**
	 * Built from the "events" config map in initialize; trackEvent uses it to decide which events
	 * are forwarded, and under what name and payload.
	 */
	private FlareSDKEventMap eventMapping;
	/**
	 * Set from the optional suppressLifecycleEvents flag; when true, onActivityCreated skips
	 * activateApp but still creates the logger.
	 */
	private boolean suppressLifecycleEvents;

	public FacebookPlugin(Application application) {
		super(application);
		facebookSdkFacade = new FacebookSdkFacade();
	}

	@Override
	public boolean initialize(Map<String, Object> config) {
		facebookAppId = (String) config.get("facebookAppId");
		String displayName = (String) config.get("displayName");

		// Both values are required; returning false here skips all facade setup below.
		if (facebookAppId == null || "".equals(facebookAppId) || displayName == null || "".equals(displayName)) {
			LOG.warn("facebookAppId or displayName missing, aborting.");
			return false;
		}
		
		// A value that still equals its placeholder is rejected even though it is non-empty, and
		// either one alone is enough to abort.
		if (PLACEHOLDER_APP_ID.equals(facebookAppId) || PLACEHOLDER_DISPLAY_NAME.equals(displayName)) {
			LOG.warn("Not initializing FacebookPlugin, config values \"facebookAppId\" " + 
					"or \"displayName\" missing in flaresdk.json!");
			return false;
		}

		suppressLifecycleEvents = FlareSDKUtil.isOptionalConfigFlagSet(config, "suppressLifecycleEvents");

		facebookSdkFacade.setApplicationId(facebookAppId);
		facebookSdkFacade.setApplicationName(displayName);
		facebookSdkFacade.sdkInitialize(application.getApplicationContext());
		setFBLoggingBehaviors(config);
		eventMapping = new FlareSDKEventMap((Map) config.get("events"));

		return true;
	}

	private void setFBLoggingBehaviors(Map<String, Object> config) {
		boolean isDebugEnabled = FlareSDKUtil.isOptionalConfigFlagSet(config, LOGGING_BEHAVIOR_ENABLED);

		facebookSdkFacade.setIsDebugEnabled(isDebugEnabled);
		facebookSdkFacade.clearLoggingBehaviors();

		if (isDebugEnabled) {
			ArrayList<String> logBehaviors = (ArrayList<String>) config.get(LOGGING_BEHAVIOR);
			for (int i = 0; logBehaviors != null && i < logBehaviors.size(); i++) {
				// Each entry is added on its own, so an unparsable name is logged and skipped
				// while the other entries are still applied.
				try {
					facebookSdkFacade.addLoggingBehavior(logBehaviors.get(i));
				} catch (Exception e) {
					Logger.error(LOG_TAG, "The provided config value("+ logBehaviors.get(i) +") " +
							"for Facebook logging behavior could not be parsed.");
				}
			}
		}
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		if (!suppressLifecycleEvents) {
			facebookSdkFacade.activateApp(application, facebookAppId);
		}
		// Runs on every activity creation, whatever the suppress flag says, because both tracking
		// methods need the facade to report a logger.
		facebookSdkFacade.newLogger(application, facebookAppId);
	}

	@Override
	public void trackEvent(String eventName, Map<String, Object> eventData) {
		if (!facebookSdkFacade.hasAppEventsLogger()) {
			LOG.warn("eventsLogger not initialized, skipping event");
			return;
		}

		FlareSDKMappedEvent mappedEvent;
		try {
			// The mapping may replace both the name and the payload. An event with no mapping
			// entry is dropped with a warning rather than sent under its raw name.
			mappedEvent = eventMapping.getMappedEvent(eventName, eventData);
			eventName = mappedEvent.getName();
			eventData = mappedEvent.getPayload();
		} catch (UnmappedEventException e) {
			LOG.warn(String.format("Event %s is not mapped in configuration", eventName));
			return;
		}

		// Translate standard event names to Facebook event names; other names pass through unchanged
		switch (eventName) {
			// For example, a mapped name of FBSDKAppEventNameRated is sent as fb_mobile_rate,
			// while a custom name reaches the default branch.
			case "FBSDKAppEventNameViewedContent":
				eventName = "fb_mobile_content_view";
				break;
			case "FBSDKAppEventNameCompletedTutorial":
				eventName = "fb_mobile_tutorial_completion";
				break;
			case "FBSDKAppEventNameAddedPaymentInfo":
				eventName = "fb_mobile_add_payment_info";
				break;
			case "FBSDKAppEventNameAddedToCart":
				eventName = "fb_mobile_add_to_cart";
				break;
			case "FBSDKAppEventNameRated":
				eventName = "fb_mobile_rate";
				break;
			case "FBSDKAppEventNameUnlockedAchievement":
				eventName = "fb_mobile_achievement_unlocked";
				break;
			case "FBSDKAppEventNameSearched":
				eventName = "fb_mobile_search";
				break;
			case "FBSDKAppEventNameAddedToWishlist":
				eventName = "fb_mobile_add_to_wishlist";
				break;
			case "FBSDKAppEventNameSpentCredits":
				eventName = "fb_mobile_spent_credits";
				break;
			case "FBSDKAppEventNameInitiatedCheckout":
				eventName = "fb_mobile_initiated_checkout";
				break;
			case "FBSDKAppEventNameAchievedLevel":
				eventName = "fb_mobile_level_achieved";
				break;
			case "FBSDKAppEventNameCompletedRegistration":
				eventName = "fb_mobile_complete_registration";
				break;
			default:
				break;
		}

		Bundle source = new Bundle();

		// Copy the mapped payload into the bundle as string values
		if (eventData != null) {
			for (Map.Entry<String, Object> pair : eventData.entrySet()) {
				// String.valueOf turns every value into text, so an Integer 3 is sent as "3" and a
				// null value as the string "null"; a null payload gives an empty bundle.
				source.putString(pair.getKey(), String.valueOf(pair.getValue()));
			}
		}
		facebookSdkFacade.logEvent(eventName, source);
	}

	@Override
	public void trackPurchase(double price, String currencyCode, String purchaseId, int quantity) {
		if (!facebookSdkFacade.hasAppEventsLogger()) {
			LOG.warn("eventsLogger not initialized, skipping purchase");
			return;
		}

		Bundle source = new Bundle();
		source.putInt("fb_num_items", quantity);
		source.putString("fb_content_id", purchaseId);

		try {
			// BigDecimal.valueOf goes through the double's shortest decimal string, so a price of
			// 0.99 becomes exactly 0.99 rather than its binary expansion. A code that is not a
			// valid ISO 4217 currency makes Currency.getInstance throw, and the purchase is logged
			// as an error and not sent.
			facebookSdkFacade.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currencyCode), source);
		} catch (IllegalArgumentException e) {
			LOG.error(String.format("Error while parsing currency code %s", currencyCode), e);
		}
	}

}
