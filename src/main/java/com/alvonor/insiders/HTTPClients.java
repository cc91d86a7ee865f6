package com.alvonor.insiders;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.HttpClients;

/**
 * One client for every Insiders request, so the cookies of the login post reach the posts that
 * follow it.
 */
public class HTTPClients {

	private static HttpClient defaultHttpClient;

	public static synchronized HttpClient getDefaultHttpClient() {
		if (defaultHttpClient == null) {
			defaultHttpClient = HttpClients.createDefault();
		}
		return defaultHttpClient;
	}
}
