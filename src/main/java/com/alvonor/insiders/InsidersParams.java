/*
 * Holds the key, country, email and event values that are serialized as an action's parameters.
 */
package com.alvonor.insiders;

public class InsidersParams {
	String key;
	String country;
	String email;
	String event;
	/**
	 * Defaults to "success", so actions built with this base class send that value.
	 */
	String result = InsidersActionResult.RESULT_SUCCESS;
	public InsidersParams(){}
	public InsidersParams(String key, String country, String email, String event) {
		this.key = key;
		this.country = country;
		this.email = email;
		this.event = event;
	}
}
