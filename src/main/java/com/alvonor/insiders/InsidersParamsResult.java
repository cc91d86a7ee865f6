package com.alvonor.insiders;

/**
 * Parameters for a save_result action, carrying a result string.
 */
public class InsidersParamsResult extends InsidersParams {
	public String result;
	public InsidersParamsResult() {
		super();
	}
	
	public InsidersParamsResult(String key, String country, String email, String event, String result) {
		super(key, country, email, event);
		this.result = result;
	}
}
