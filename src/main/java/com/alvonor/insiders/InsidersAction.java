/*
 * Builds the JSON request bodies sent to the community API. Each factory pairs an action name with
 * a parameter object carrying the key from InsidersUtils, a country, the user identifier and the
 * default event. toJsonString serializes the pair with Gson.
 */
package com.alvonor.insiders;

import com.google.gson.Gson;

public class InsidersAction {
	public final static String ACTION_AUTHENTICATION = "authentication";

	public final static String ACTION_SAVE_RESULT = "save_result";

	String action;

	InsidersParams parameters;

	public InsidersAction(String action) {
		this.action = action;
	}

	public InsidersAction(String action, InsidersParams parameters) {
		this.action = action;
		this.parameters = parameters;
	}

	public String toJsonString() {
		Gson gson = new Gson();

		// Gson writes the fields action and parameters; a null parameters, as left by the
		// one-argument constructor, is omitted from the output.
		String json = gson.toJson(this, InsidersAction.class);

		return json;
	}

	/**
	 * The username goes into the parameters' email field, and country is mapped by
	 * getInsidersCountryName.
	 */
	public static InsidersAction getInsidersActionAuth(String username, String country) {
		return new InsidersAction(ACTION_AUTHENTICATION, new InsidersParams(
						InsidersUtils.getInsidersKey(),
						InsidersUtils.getInsidersCountryName(country),
						username, InsidersSettings.DEFAULT_EVENT));
	}

	public static InsidersAction getInsidersActionResult(String user, String result) {
		return new InsidersAction(ACTION_SAVE_RESULT, new InsidersParamsResult(InsidersUtils.getInsidersKey(),
						InsidersSettings.DEFAULT_COUNTRY, user,
						InsidersSettings.DEFAULT_EVENT, result));
	}

	public static InsidersAction getInsidersActionPoints(String username, int points) {
		return new InsidersAction(ACTION_SAVE_RESULT, new InsidersParamsPoints(InsidersUtils.getInsidersKey(),
						InsidersSettings.DEFAULT_COUNTRY, username,
						InsidersSettings.DEFAULT_EVENT, points));
	}

	/**
	 * Sends save_result with the result field left at its default "success".
	 */
	public static InsidersAction getInsidersActionParams(String username, String country) {
		return new InsidersAction(ACTION_SAVE_RESULT, new InsidersParams(InsidersUtils.getInsidersKey(),
						InsidersUtils.getInsidersCountryName(country),
						username, InsidersSettings.DEFAULT_EVENT));
	}
}
