/*
 * Passes location requests to whatever subscribes to the EVENT_GET_LOCATION event; the no-argument
 * overload does nothing.
 */
package com.alritra.gamesdk.util;

import com.alritra.gamesdk.api.SDKCallBack;
import com.alritra.gamesdk.event.EventBus;

public class AlriTraLocation {

	public static void getLocation() {

	};

	public static void getLocation(SDKCallBack.Base1 callback) {
		EventBus.publish("EVENT_GET_LOCATION", callback);
	}
}
