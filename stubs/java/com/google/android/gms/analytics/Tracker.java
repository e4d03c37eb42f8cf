/*
 * Stand-in for a Google Analytics tracker: it keeps the screen name and every hit it is sent,
 * each hit stamped with the screen name of its moment, and sends nothing anywhere.
 */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private String screenName;
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	public void enableAdvertisingIdCollection(boolean enabled) {
	}

	public void setScreenName(String screenName) {
		this.screenName = screenName;
	}

	public void send(Map<String, String> hit) {
		Map<String, String> sent = new HashMap<String, String>(hit);
		sent.put("screenName", screenName);
		hits.add(sent);
	}

	public List<Map<String, String>> getHits() {
		return hits;
	}
}
