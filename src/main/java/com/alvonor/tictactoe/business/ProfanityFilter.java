/*
 * Loads a word list from the asset badwords.txt, one entry per line, into one lazily created
 * shared instance. It then checks whether a given word equals any entry, ignoring case under
 * English rules. Only the first getInstance call does the load and needs the Context. If the asset
 * cannot be read, the list stays empty or partial, and words missing from it are reported as not
 * bad.
 */
package com.alvonor.tictactoe.business;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

public class ProfanityFilter
{		
	private static ProfanityFilter instance=null;
	ArrayList<String> profanityArray=null;
	
	
	public static ProfanityFilter getInstance(Context context)
	{					
		if(instance==null)
		{			
			instance = new ProfanityFilter();
			instance.initProfanityArray(context);
		}	
		return instance;
	}
	
	private void initProfanityArray(Context context)
	{
		if(profanityArray==null)
			profanityArray = readProfanityStrings(context,"badwords.txt");		
	}
	
	private ArrayList<String> readProfanityStrings(Context context,String filename)
	{		
		AssetManager am = context.getAssets();
		ArrayList<String> array = new ArrayList<String>();
		
		try 
		{
			InputStream is = am.open(filename);				
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			String line;		
			while ((line = br.readLine()) != null) 
			{ 
				array.add(line); 
			}
		    is.close();
		
		} catch (IOException e) 
		{
			e.printStackTrace();		
		}
		
		return array;
	}
	
	public boolean isBadWord(String word)
	{	
		Locale locale = new Locale("en");
		boolean isBad=false;
		if(profanityArray!=null && word!=null)
		{						
			String s = word.toLowerCase(locale);
						
			// Only whole-string equality counts, so "abc" is not flagged by an entry "ab". The
			// loop stops at the first match.
			for(int i=0;!isBad && i<profanityArray.size();i++)
			{
				try
				{
					isBad = s.equals(profanityArray.get(i).toLowerCase(locale));
				}
				catch(NullPointerException npe){}
			}												
		}
		
		return isBad;
	}
}
