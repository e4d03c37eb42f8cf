package dorvoro.trivial.jdt.canciondehieloyfuego;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class GotApplication extends Application {

	// The analytics property the screen views are sent to.
	private static final String PROPERTY_ID = "YOUR_ANALYTICS_PROPERTY_ID";

	public enum TrackerName {
		APP_TRACKER
	}

	private final HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	/**
	 * Each tracker is made once, on first use, and kept for the life of the application.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			mTrackers.put(trackerId, GoogleAnalytics.getInstance(this)
					.newTracker(PROPERTY_ID));
		}
		return mTrackers.get(trackerId);
	}
}
