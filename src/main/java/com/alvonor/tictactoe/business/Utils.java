/*
 * Static helpers for loading text, handling countries and showing the terms. Text comes from
 * assets or over HTTP, and country maps are built from the locales installed on the device. The
 * device country comes from the SIM, the network or the default locale. The player's stored
 * country is mapped to language codes and texts through resource arrays read in parallel with
 * country_filter.
 */
package com.alvonor.tictactoe.business;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.URLUtil;
import android.widget.TextView;

import com.alvonor.hiddenobject.R;
import com.alvonor.tictactoe.model.Player;
import com.alvonor.tictactoe.model.Players;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

public class Utils
{	
	/**
	 * Reads the asset byte by byte and decodes it with the platform default charset. On a read
	 * error it returns whatever was read so far; since the buffer is never null, the result is
	 * never null, at worst empty.
	 */
	public static String readAssetString(Context context,String filename)
	{
		AssetManager am = context.getAssets();
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();		
		
		try 
		{
			InputStream is = am.open(filename);			
			int value = is.read();			
			while ((value) != -1) 
			{
				outputStream.write(value);
				value = is.read();
			}
			is.close();
		
		} catch (IOException e) 
		{
			e.printStackTrace();		
		}
		
		return outputStream!=null?outputStream.toString():null;
	}
	
	public static String readUrlString(String urlPath)
	{
		String json = null;
		
		try
		{			
			// guessUrl supplies a scheme when one is missing, so a bare host such as example.com
			// becomes an http URL. Null is returned for a malformed URL or any I/O failure.
			String s = URLUtil.guessUrl(urlPath);
			Log.v("readUrlString", ""+s);
			URL url = new URL(s);
			HttpURLConnection feedUrl = (HttpURLConnection)url.openConnection();
			InputStream in = feedUrl.getInputStream();		
			json = convertStreamToString(in);					
		}
		catch(MalformedURLException e)
		{
			Log.v("ERROR", "MALFORMED URL EXCEPTION");		
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		
		return json;
	}
	
	/**
	 * Each line is followed by a newline, so CRLF input comes back with LF only and the last line
	 * always ends in a newline. The stream is closed in every case, and a read error returns the
	 * lines gathered so far.
	 */
	private static String convertStreamToString(InputStream is) throws UnsupportedEncodingException 
	{
	    BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
	    StringBuilder sb = new StringBuilder();
 
	    String line = null;
	    try
	    {
	    	while((line = reader.readLine()) != null) 
	    	{
	    		sb.append(line + "\n");
	    	}
	    }
	    catch(IOException e) 
	    {
	         e.printStackTrace();
	    } 
	    finally 
	    {                
	    	try 
	    	{
	    		is.close();
	    	} 
	    	catch(IOException e) 
	    	{
	    		e.printStackTrace();
	    	}                
	    }
 
	    return sb.toString();
	}
	 
	/**
	 * Inverts a code-to-name map. If two codes share one display name, only one of them survives,
	 * and which one depends on HashMap iteration order.
	 */
	public static HashMap<String, String> getCoutryNameToCodeMap(HashMap<String, String> countryNamesMap)
	{
		HashMap<String, String> map = new HashMap<String, String>();
		Set<String> keys = countryNamesMap.keySet();
		
		for(String key:keys)
		{
			String value = countryNamesMap.get(key);
			map.put(value, key);
		}
		
		return map;
	}
	 
	public static HashMap<String, String> getCountryCodeToNamesMap(String[] filter) 
	{
		HashMap<String, String> codeNames = new HashMap<String, String>();
		Locale mLocale = Locale.getDefault();
		String country=null,countryName=null;
		
		Locale []locales= Locale.getAvailableLocales();
		for(Locale locale:locales)
		{
			country = locale.getCountry();
			countryName = locale.getDisplayCountry(mLocale);
			
			// The length check drops locales without a country (empty code) and three-character
			// region codes, keeping two-letter codes like DE.
			if(country!=null && country.length()==2 && countryName!=null)
			{
				if(filter!=null)
				{
					// Filter entries are matched against the lowercased code, so the filter must
					// hold lowercase codes like de while the map keys stay uppercase like DE. A
					// null filter keeps every country.
					if(arrayContainsString(filter,country.toLowerCase(Locale.ENGLISH)))
						codeNames.put(country,countryName);
				}
				else
				{
					codeNames.put(country,countryName);
				}
			}			
		}
		
		return codeNames;
	}
	
	private static boolean arrayContainsString(String[] array, String value)
	{
		boolean found=false;		
		
		if(array!=null)
		{
			for(int i=0;!found && i<array.length;i++)
				found = value.equals(array[i]);
		}
	
		return found;
	}
	
	public static String getDefaultCountry(Context context)
	{
		TelephonyManager teleMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String countryCode=null;
		
		if(teleMgr!=null)
		{
			// The SIM country is tried first, then the network country, and the result is
			// uppercased, e.g. fr becomes FR. Without either, the default locale's country is
			// used, which may be an empty string.
			String countryISOCode = teleMgr.getSimCountryIso();
			
			if(countryISOCode!=null && countryISOCode.length()>0)
				countryCode = countryISOCode.toUpperCase(Locale.ENGLISH);
			else
			{
				countryISOCode = teleMgr.getNetworkCountryIso();
				
				if(countryISOCode!=null && countryISOCode.length()>0)
					countryCode = countryISOCode.toUpperCase(Locale.ENGLISH);
			}
		}
		
		if(countryCode==null)
			countryCode = Locale.getDefault().getCountry();
		
		return countryCode;
	}
	
	public static void showTermsDialog(final Context context)
	{								
		final Dialog dialog1 = new Dialog(context);
		
		// AsyncTask runs onPreExecute on the UI thread before doInBackground, so tv is set before
		// onPostExecute uses it. The dialog and its progress bar are visible while the asset is
		// read.
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>(){
			 TextView tv;
			 
			 @Override
			 protected void onPreExecute() 
			 {
				 dialog1.requestWindowFeature(Window.FEATURE_NO_TITLE);
					
					dialog1.setContentView(R.layout.dialog_terms);
					View button = dialog1.findViewById(R.id.buttonPlay);
					
					if(button!=null)
						button.setOnClickListener(new android.view.View.OnClickListener() {
					
							@Override
							public void onClick(View v) {
								dialog1.dismiss();
					
							}
						});
					
					
					tv = (TextView)dialog1.findViewById(R.id.textView1);			 
					dialog1.show();			
					Window window = dialog1.getWindow();
					window.setBackgroundDrawable(new ColorDrawable(0));
			 }
			 
			 @Override
			 protected String doInBackground(Void... params) 
			 {
				try 
				 {
					Thread.sleep(200);
				 } catch (InterruptedException e) 
				 {				
					e.printStackTrace();
				 }	
							 
				return readAssetString(context, context.getString(R.string.terms_filename));					 
			 }			 
				 
			 @Override
			 protected void onPostExecute(String result) 
			 {				 	 
				// readAssetString never returns null, so a failed read shows empty or partial
				// text. The progress bar is then hidden and the scroll view shown.
				if(result!=null)tv.setText(result);				
				tv.postInvalidate();
				
				dialog1.findViewById(R.id.progressBar1).setVisibility(View.GONE);
				dialog1.findViewById(R.id.scrollView1).setVisibility(View.VISIBLE);
			 }				 			 
			};
			task.execute();
	}
	
	public static void showTermsWebPage(Context context)
	{
		Intent i = new Intent(Intent.ACTION_VIEW);
		String url = context.getString(R.string.sidebar_terms_link);
		// Without a stored player country the URL ends in en. Otherwise the value from
		// getTermsLangValue is appended, which is itself en when the country is not in
		// country_filter.
		String country = getPlayerCountryCode(context);
		
		if(country!=null)
			url+=getTermsLangValue(context, country);
		else
			url+="en";
		
		i.setData(Uri.parse(url));
		context.startActivity(i);
	}
	
	public static String getTermsLangValue(Context context,String selectedLang)
	{
		String []filterArr=context.getResources().getStringArray(R.array.country_filter);		
		String []langArr=context.getResources().getStringArray(R.array.terms_links_lang_values);
		String result="en";
		
		if(selectedLang!=null)
		{
			String lang = selectedLang.toLowerCase(Locale.ENGLISH);
			
			// The two arrays are read in parallel: a match at index i gives langArr[i], the last
			// match wins, and no match keeps en. For DE, lang is de, and if country_filter holds
			// de at index 2 the result is langArr[2].
			for(int i=0;i<filterArr.length;i++)
			{
				if(lang.equals(filterArr[i]))
					result = langArr[i];
			}		
		}
		
		return result;
	}
	
	public static String getQuestionLangValue(Context context)
	{
		String country = getPlayerCountryCode(context);
		String result = "en";
		
		if(country!=null)
			result = getQuestionLangValue(context, country);
		
		return result;
	}
	
	public static String getQuestionLangValue(Context context,String selectedLang)
	{
		String []filterArr=context.getResources().getStringArray(R.array.country_filter);		
		String []langArr=context.getResources().getStringArray(R.array.questions_links_lang_values);
		String result="en";
		
		if(selectedLang!=null)
		{
			String lang = selectedLang.toLowerCase(Locale.ENGLISH);
			
			for(int i=0;i<filterArr.length;i++)
			{
				if(lang.equals(filterArr[i]))
					result = langArr[i];
			}		
		}
		
		return result;
	}
	
	public static String getSplashTextForCountry(Context context,String selectedCountry)
	{
		String []filterArr=context.getResources().getStringArray(R.array.country_filter);		
		String []textsArr=context.getResources().getStringArray(R.array.splash_country_texts);
		// Same parallel lookup as getTermsLangValue, but an unknown or null country gives an empty
		// string.
		String result="";
		
		if(selectedCountry!=null)
		{
			String lang = selectedCountry.toLowerCase(Locale.ENGLISH);
			
			for(int i=0;i<filterArr.length;i++)
			{
				if(lang.equals(filterArr[i]))
					result = textsArr[i];
			}		
		}
		
		return result;
	}
	
	public static String getPlayerCountryCode(Context context)
	{		
		String country_code = null;
		// Players.loadSavedPlayers runs on every call before player1 is read. A missing player1
		// yields null, which the callers above turn into en.
		Players.loadSavedPlayers(context);			
		
		Player player = Players.player1;
		if(player!=null)
			country_code = player.country_name;
		
		return country_code;
	}
}
