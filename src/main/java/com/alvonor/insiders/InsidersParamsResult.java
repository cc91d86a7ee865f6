package com.alvonor.insiders;

/**
 * Parameters for a save_result action, carrying a result string in the result field they inherit.
 */
public class InsidersParamsResult extends InsidersParams {
	public InsidersParamsResult() {
		super();
	}
	
	public InsidersParamsResult(String key, String country, String email, String event, String result) {
		super(key, country, email, event);
		this.result = result;
	}
}
