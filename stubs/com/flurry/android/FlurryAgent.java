// Stand-in for the Flurry analytics agent: nothing is sent anywhere. Each call writes what it got
// to the Android log under the tag "FlurryAgent". Session start and end run through FlurryRunnable.
package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public final class FlurryAgent {

	private static final String LOG_TAG = "FlurryAgent";
	private static final FlurryAgent agent = new FlurryAgent();

	// set once the agent is set up
	boolean initialized = false;
	private String apiKey = null;

	public static void onStartSession(Context context, String key) {
		agent.apiKey = key;
		new FlurryRunnable(agent, context, true).run();
	}

	public static void onEndSession(Context context) {
		new FlurryRunnable(agent, context, false).run();
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		Log.i(LOG_TAG, "event " + eventId + " " + parameters);
	}

	public static void onError(String errorId, String message, String errorClass) {
		Log.i(LOG_TAG, "error " + errorId + " " + message + " " + errorClass);
	}

	public static void onPageView() {
		Log.i(LOG_TAG, "page view");
	}

	// set the agent up, once
	static void initialize(FlurryAgent agent, Context context) {
		agent.initialized = true;
		Log.i(LOG_TAG, "set up for " + context.getPackageName());
	}

	// start or end the session
	static void startOrEndSession(FlurryAgent agent, Context context, boolean start) {
		Log.i(LOG_TAG, (start ? "session start " : "session end ") + agent.apiKey);
	}
}
