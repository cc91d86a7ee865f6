/*
 * Keeps a queue of request URLs in a static list, mirrored line by line in the app-private file
 * saved.txt, and replays them over the network. getInstance loads the saved file on its first
 * call, and addToQueue appends one URL and rewrites the file. sendData (on a background task) and
 * sendDataSync (on the calling thread) snapshot and clear the queue, request each URL, put failed
 * ones back and then rewrite the file. Access to the list is synchronized on the list object
 * itself.
 */
package com.alvonor.tictactoe.business;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserDataSender
{	
	private static final String TAG = "UserDataSender";
	private static final String FILENAME = "saved.txt";
	
	static UserDataSender instance=null;
	
	public static List<String> RETRANSMISSIONS = new ArrayList<String>();
	
	
	
	public static UserDataSender getInstance(Context context) 
	{   
		Context appContext =  context.getApplicationContext();
		
        if (instance == null)
        {
        	instance = new UserDataSender();        	
        	// Only the first call creates the instance and loads the file. A load failure is
        	// printed and leaves the queue empty or partly filled.
        	RETRANSMISSIONS = new ArrayList<String>();
        	        	       	           
			try
			{	
				instance.loadRetransmissions(appContext);											
			}
			catch (Exception e) 
			{				
				e.printStackTrace();			
			}	            
        }           

        return instance;
    }
	
	
	/**
	 * If saved.txt does not exist, the queue is left as it is; otherwise the file's lines replace
	 * the queue's contents. Any failure is rethrown as a plain Exception with a fixed message,
	 * dropping the original cause.
	 */
	public void loadRetransmissions(Context context) throws Exception 
	{
		try
		{
			if(Arrays.asList(context.fileList()).contains(FILENAME))
			{				
				FileInputStream fi = context.openFileInput(FILENAME);
				BufferedReader br = new BufferedReader(new InputStreamReader(fi));
				String line;
				
				synchronized (RETRANSMISSIONS) 
				{
					RETRANSMISSIONS.clear();
					while ((line = br.readLine())!=null)
					{
						RETRANSMISSIONS.add(line);
					}
				}
				Log.d(TAG, "Loaded "+RETRANSMISSIONS.size());
				br.close();
			}			
		}
		catch (Exception e) 
		{
			throw new Exception("Cannot load saved data!");
		}
	}
	
	public void saveRetransmissions(Context context) throws Exception 
	{		
		try
		{
			synchronized (RETRANSMISSIONS) 
			{
				// An empty queue deletes the file rather than writing an empty one, so a later
				// load finds no file and keeps the queue unchanged.
				if(RETRANSMISSIONS.size()==0)
				{
					context.deleteFile(FILENAME);				
				}
				else
				{				
					FileOutputStream fo = context.openFileOutput(FILENAME, Context.MODE_PRIVATE);
					BufferedWriter bw = new BufferedWriter(new OutputStreamWriter(fo));
					
					try
					{
						for(String retr:RETRANSMISSIONS)
						{
							bw.write(retr);
							bw.newLine();
						}
					}
					finally
					{
						bw.close();
					}
				}	
			}
		}
		catch (Exception e) 
		{
			throw new Exception("Cannot save retransmission data!");
		}
	}
	
	/**
	 * The URL is written to disk at once. If saving fails, one equal entry is removed again, so
	 * the queue does not keep a URL whose save failed.
	 */
	public void addToQueue(String url, Context context)
	{
		synchronized (RETRANSMISSIONS) 
		{			
			RETRANSMISSIONS.add(url);
			
			try
			{
				saveRetransmissions(context);
			}
			catch (Exception e) 
			{
				RETRANSMISSIONS.remove(url);				
			}						
		}

	}
	
	public void sendData(final Context context)
	{
		AsyncTask<String, Integer, Boolean> at = new AsyncTask<String, Integer, Boolean> () 
		{			
			@Override
			protected Boolean doInBackground(String... params) 
			{
				boolean allOk = true;
				for (int i = 0; i < params.length; i++) 
				{
					try 
					{						
						Log.d(TAG,"Trying: "+params[i]+" ok");
						URL u = new URL(params[i]);
	                    URLConnection conn = u.openConnection();
	                    conn.setConnectTimeout(3000);
	                    conn.setReadTimeout(5000);
	                    // Opening and closing the response stream is the whole request; the body
	                    // is never read. Any exception other than an unknown host marks only this
	                    // URL as failed.
	                    conn.getInputStream().close();
	                    Log.d(TAG,"OK: "+params[i]);
	                }
	                catch (UnknownHostException e)
	                {
	                	Log.d(TAG,"FAILED: "+params[i]+" - "+e.getMessage());
	                	// no connection: keep this and all remaining requests
	                	synchronized (RETRANSMISSIONS) 
	                	{
	    					// For a queue [a, b, c] where b's host cannot be resolved, a is sent,
	    					// b and c are queued again, and the task ends with false without
	    					// reporting progress for b.
	    					for(int j=i;j<params.length;j++)
	    					{
	    						RETRANSMISSIONS.add(params[j]);
	    					}	    					
	    				}
	                	return false;	                   
	                }
	                catch (Exception e)
	                {
	                	Log.d(TAG,"FAILED: "+params[i]+" - "+e.getMessage());
	                	allOk = false;
	                    // for others save and try next time...
	                	synchronized (RETRANSMISSIONS) 
	                	{	                									
	                		RETRANSMISSIONS.add(params[i]);              					
	    				}	                	
	                }		               
	                publishProgress(i);	              
	            }
				
				return allOk;
			}
			
			@Override
			protected void onProgressUpdate(Integer... progress) 
			{

	        }
			
			@Override
	        protected void onPostExecute(Boolean result)
	        {	        	
	        	try
	        	{
	        		// Runs after doInBackground finishes, so the file is rewritten once with every
	        		// requeued URL plus any added meanwhile. A save failure is only printed.
	        		saveRetransmissions(context);
	        	}
				catch (Exception e) 
				{
					e.printStackTrace();
				}
	        }	
		};
		
		// The lock is held across execute and clear so the task cannot requeue a failed URL before
		// the list is cleared, which would erase that URL.
		synchronized (RETRANSMISSIONS) 
		{
			at.execute(RETRANSMISSIONS.toArray(new String[0]));
			RETRANSMISSIONS.clear();
		}	
	}
	
	public void sendDataSync(final Context context)
	{				
		String [] params=null;
		
		synchronized (RETRANSMISSIONS) 
		{
			// The snapshot and clear happen under the lock, so URLs added by addToQueue during
			// sending stay in the list and are saved together with the failures.
			params = RETRANSMISSIONS.toArray(new String[0]);
			RETRANSMISSIONS.clear();
		}	
		
		for (int i = 0; i < params.length; i++) 
		{
			try 
			{						
				Log.d(TAG,"Trying: "+params[i]+" ok");
				URL u = new URL(params[i]);
                URLConnection conn = u.openConnection();
                conn.setConnectTimeout(3000);
                conn.setReadTimeout(5000);
                conn.getInputStream().close();
                Log.d(TAG,"OK: "+params[i]);
            }
            catch (UnknownHostException e)
            {
            	Log.d(TAG,"FAILED: "+params[i]+" - "+e.getMessage());
            	// no connection: keep this and all remaining requests
            	synchronized (RETRANSMISSIONS) 
            	{
					for(int j=i;j<params.length;j++)
					{
						RETRANSMISSIONS.add(params[j]);
					}	    					
				}
            	// Breaking instead of returning still lets the save below run.
            	break;
            }
            catch (Exception e)
            {
            	Log.d(TAG,"FAILED: "+params[i]+" - "+e.getMessage());
                // for others save and try next time...
            	synchronized (RETRANSMISSIONS) 
            	{	                									
            		RETRANSMISSIONS.add(params[i]);              					
				}	                	
            }
        } 
		
		try
    	{
    		saveRetransmissions(context);
    	}
		catch (Exception e) 
		{
			e.printStackTrace();
		}		
	}
}
