/*
 * Callback for an asynchronous request: onResult gets the response body, and onError signals that
 * no body was obtained.
 */
package com.alvonor.insiders;

public interface InsidersActionListener {

	public void onResult(String result);
	
	public void onError();
	
}
