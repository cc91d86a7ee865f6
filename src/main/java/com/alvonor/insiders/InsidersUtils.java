/*
 * Sends game actions to the community API over HTTPS and keeps a few settings in
 * SharedPreferences. Each public post method builds an InsidersAction, serializes it to JSON and
 * hands it to asyncPostParams. Its background task first posts a fixed access code with
 * postLoginData, then posts the JSON as the form field game_api with postParams. The response
 * body, or null on failure, returns on the main thread and goes to the listener. The login step
 * stores its response headers in the static headers field when the status is 200.
 */
package com.alvonor.insiders;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.alvonor.MotoApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;

public class InsidersUtils {

	private static final String PREFS_LOGGED_IN = "loggedin";

	public static final String TAG = "InsidersUtils";

	/**
	 * Written only by postLoginData on a 200 response; any other status leaves the previous value.
	 */
	static Header[] headers = null;

	private static final String PREFS_M5API = "m5API";

	/**
	 * Exceptions raised inside the try are printed and swallowed, so a failing login post does not
	 * stop the postParams call that follows it in the same background task.
	 */
	private static void postLoginData() throws ClientProtocolException, IOException {
		HttpClient httpclient = HTTPClients.getDefaultHttpClient();
		HttpPost httppost = new HttpPost(getDefaultURI());
		Log.d("test", "httppost " + httppost.getURI().toString());
		try {

			// Add your data

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			nameValuePairs.add(new BasicNameValuePair("access_code", "ACCESS_CODE_PLACEHOLDER"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httppost.setHeader("Cookie", "allowed_in=1");
			httppost.setHeader("Accept", "*/*");

			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);

			final int statusCode = response.getStatusLine().getStatusCode();
			Log.d("test", "statusCode " + statusCode);
			if (statusCode == HttpStatus.SC_OK) {
				headers = response.getAllHeaders();
				for (Header h : headers){
					Log.d("test", "header " + h.getName());
				}					
				Log.d("test", "SC_OK");
			} else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
				Log.d("test", "SC_UNAUTHORIZED");
			}else{
				Log.d("test", "IF BOTH CASES not found e.g (unknown host and etc.)");
			}
			// The body is read whatever the status code, and it is only logged.
			String loginResult = inputStreamToString(response.getEntity().getContent()).toString();
			Log.d("test", "" + loginResult);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}		
	}

	public static URI getDefaultURI() {
		return getURI(getHost(), InsidersSettings.PATH);
	}

	public static URI getURI(String url, String path) {
		URI uriObj = null;
		try {
			// When parsing leaves the host empty, set host and path directly by reflection.
			uriObj = new URI("https", url, path, null, null);
			// When the authority does not parse to a host, the private host and path fields are
			// written by reflection so the URI still carries them.
			if (uriObj.getHost() == null) {
				Field field = URI.class.getDeclaredField("host");
				field.setAccessible(true);
				field.set(uriObj, url);

				field = URI.class.getDeclaredField("path");
				field.setAccessible(true);
				field.set(uriObj, path);
			}
		} catch (URISyntaxException e) {
			e.printStackTrace();
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return uriObj;
	}

	/**
	 * readLine strips line terminators, so a multi-line body comes back joined without newlines.
	 */
	private static StringBuilder inputStreamToString(InputStream is) throws IOException {
		String line = "";
		StringBuilder total = new StringBuilder();

		// Wrap a BufferedReader around the InputStream
		BufferedReader rd = new BufferedReader(new InputStreamReader(is));

		// Read response until the end
		while ((line = rd.readLine()) != null) {
			total.append(line);
		}

		// Return full string
		return total;
	}

	/**
	 * Returns the response body for any status code, including 401, so a non-null value does not
	 * mean success; null comes back only when a protocol or I/O error was caught.
	 */
	private static String postParams(String jsonString) throws Exception {

		Log.d("testAuth", "postParams: " + jsonString);
		
		String finalres = null;
		HttpClient httpclient = HTTPClients.getDefaultHttpClient();
		HttpPost httppost = new HttpPost(getDefaultURI());
		try {

			// Add your data

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			// The whole JSON travels in the single form field game_api, URL-encoded by
			// UrlEncodedFormEntity.
			nameValuePairs.add(new BasicNameValuePair("game_api", jsonString));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			httppost.setHeader("Content-type", "application/x-www-form-urlencoded");
			httppost.setHeader("Accept", "*/*");
			// Execute HTTP Post Request
			HttpResponse response = httpclient.execute(httppost);

			final int statusCode = response.getStatusLine().getStatusCode();
			Log.d("testAuth", "statusCode " + statusCode);
			if (statusCode == HttpStatus.SC_OK) {
				Log.d("testAuth", "SC_OK");
			} else if (statusCode == HttpStatus.SC_UNAUTHORIZED) {
				Log.d("testAuth", "SC_UNAUTHORIZED");
			}else{
				Log.d("testAuth", "IF BOTH CASES not found e.g (unknown host and etc.)");
			}
			finalres = inputStreamToString(response.getEntity().getContent()).toString();
			Log.d("testAuth", "" + finalres);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return finalres;
	}


	private static void asyncPostParams(final String jsonString, final InsidersActionListener listener) {
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String result = null;
				try {
					postLoginData();
					result = postParams(jsonString);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				return result;
			}

			@Override
			protected void onPostExecute(String result) {
				if (listener != null) {
					if (result == null) {
						listener.onError();
					} else {
						listener.onResult(result);
					}
				}
			}
		};
		Log.d(TAG, "asyncPostParams " + jsonString);
		task.execute();
	}



	public static void checkLoginAuthentication(String username, String country, 
			InsidersActionListener listener) {
		InsidersAction action = InsidersAction.getInsidersActionAuth(username, country);
		asyncPostParams(action.toJsonString(), listener);
	}

	public static void postPoints(String username, int points, 
			InsidersActionListener listener) {
		InsidersAction action = InsidersAction.getInsidersActionPoints(username, points);
		asyncPostParams(action.toJsonString(), listener);
	}
	
	/**
	 * Public overload, separate from the private postParams(String): it builds a save_result
	 * action from username and country and posts it asynchronously.
	 */
	public static void postParams(String username, String country, InsidersActionListener listener){
		InsidersAction action = InsidersAction.getInsidersActionParams(username, country);
		asyncPostParams(action.toJsonString(), listener);
	}

	/**
	 * Returns false for every input; country is not read.
	 */
	public static boolean isInsidersCountry(String country) {
		return false;
	}

	/**
	 * Null, or any value other than "br" in any case, gives PRESELECTED_COUNTRY, "co"; "BR" gives
	 * "brazil".
	 */
	public static String getInsidersCountryName(String country) {
		if (country == null) {
			return InsidersSettings.PRESELECTED_COUNTRY;
		} else if ("br".equals(country.toLowerCase())) {
			return "brazil";
		}
		return InsidersSettings.PRESELECTED_COUNTRY;
	}

	public static String getHost() {
		return InsidersSettings.HOST;
	}

	private static SharedPreferences getPrefs() {
		return MotoApplication.getInstance().getSharedPreferences(
						"tictactoe.preferences",
						Context.MODE_MULTI_PROCESS);
	}

	private static SharedPreferences.Editor getEditor() {
		SharedPreferences sp = getPrefs();
		return sp.edit();
	}

	public static void setLoggedIn(boolean value) {
		// commit writes synchronously, and its boolean result is ignored.
		getEditor().putBoolean(PREFS_LOGGED_IN, value).commit();
	}

	public static boolean getLoggedIn() {
		// Defaults to false when nothing has been stored.
		return getPrefs().getBoolean(PREFS_LOGGED_IN, false);
	}
	
	public static void setM5API(String country) {
		String value = "http://studio.example/client/api/" + country + "/API/";
		getEditor().putString(PREFS_M5API, value).commit();
	}
	
	public static String getM5API() {
		return InsidersSettings.M5API;
	}
	
	private static final String PREFS_INSIDERS_KEY = "insiders_key";
	
	public static void setInsidersKey(String value) {
		getEditor().putString(PREFS_INSIDERS_KEY, value).commit();
	}
	
	public static String getInsidersKey() {
		return InsidersSettings.DEFAULT_KEY;
	}
}
