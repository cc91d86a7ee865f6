/*
 * Adds an integer points field to the common parameters; the inherited result stays "success".
 */
package com.alvonor.insiders;

public class InsidersParamsPoints extends InsidersParams {
	public int points;
	public InsidersParamsPoints() {
		super();
	}
	
	public InsidersParamsPoints(String key, String country, String email, String event, int points) {
		super(key, country, email, event);
		this.points = points;
	}
}
