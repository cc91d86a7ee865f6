/*
 * Parses a server reply into its action and result strings, and reports success when result equals
 * "success", ignoring case.
 */
package com.alvonor.insiders;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public class InsidersActionResult {
	public final static String RESULT_SUCCESS = "success";

	public final static String RESULT_FAIL = "fail";

	public final static String ACTION_AUTHENTICATE = "authenticate";
	public final static String ACTION_SAVE_RESULT = "save_result";

	public String action;

	public String result;

	/**
	 * A reply without a result field leaves result null, which gives false.
	 */
	public boolean isSuccess() {
		return RESULT_SUCCESS.equalsIgnoreCase(result);
	}

	/**
	 * Returns null for null input or for malformed JSON; the syntax error is only printed.
	 */
	public static InsidersActionResult fromJsonString(String jsonString) {
		InsidersActionResult ir = null;
		if (jsonString != null) {
			Gson gson = new Gson();
			
			try {
				ir = gson.fromJson(jsonString, InsidersActionResult.class);
			} catch (JsonSyntaxException e) {
				e.printStackTrace();
			}
		}

		return ir;
	}
}
