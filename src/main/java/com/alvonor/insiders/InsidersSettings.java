/*
 * Constants for the community API: the host and path that form request URIs, the default key,
 * country and event put in requests, and feature flags.
 */
package com.alvonor.insiders;

public class InsidersSettings {

	public static final String PRESELECTED_COUNTRY = "co";
	
	public static final boolean showCommunitySelector = false;

	public static final String PRESELECTED_CARRIER = "Other";

	public static final String HOST_DEBUG = "uat.staging.example";

	public final static String HOST = "www.community.example";

	public static final String M5API =  "http://www.studio.example/client/hiddenobjects/API/";

	public static final String PATH = "/api/games/";
	public static final String DEFAULT_KEY="INSIDERS_KEY_PLACEHOLDER";
	public static final String DEFAULT_COUNTRY = "co";
	public static final String DEFAULT_EVENT = "game";
	public static final boolean checkInsidersCountry = false;

}
