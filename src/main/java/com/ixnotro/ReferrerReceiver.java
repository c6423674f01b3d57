/*
 * Handles the install referrer broadcast by splitting the referrer into name=value pairs, calling
 * Tracker.saveReferral when both sdkkey and a numeric app_id are present, and storing the raw
 * referrer, key and app id in default shared preferences.
 */
package com.ixnotro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.Map;

public class ReferrerReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
	  // Any exception while reading the extras ends handling early.
	  try {		
		Bundle extras = intent.getExtras();
		if (extras != null)
		if (extras.containsKey(null)) {
		  }
	   }
	  catch (Exception e)
	   {
	    return;
	   }
	if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
			String referralString = intent.getStringExtra("referrer");			
			if(referralString==null || referralString.length()==0){
				 Log.e("Install Referrer","No Referrer found");
				 return;
			 }			
			// For example "sdkkey=abc&app_id=12" yields sdkkey=abc and app_id=12; a part like "x",
			// "a=" or "a=b=c" does not split into exactly two pieces and is skipped.
			String[] parts = referralString.split("&");
			Map<String, String> referrers = new HashMap<String, String>();
			
			for( String part : parts) {
				String[] nameValue = (part.split("="));
				if (nameValue.length!=2) continue;
				referrers.put(nameValue[0], nameValue[1]);
			}
			String sdkKey = referrers.get("sdkkey");
			
			// -1 marks a missing or non-numeric app_id; Integer.valueOf on null also throws
			// NumberFormatException, so an absent key leaves -1 too.
			int app_id = -1;
			try{
				app_id = Integer.valueOf(referrers.get("app_id"));
			}			
			catch (NumberFormatException nfex){}
			
			if((sdkKey!=null) && (app_id!=-1))
				Tracker.saveReferral(app_id,sdkKey);						
		
		
			SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
			Editor preferenceEditor = sharedPreferences.edit();
			
			preferenceEditor.putString("Referrer", referralString);
			preferenceEditor.putString("sdkKey", sdkKey);
			// Stores the parsed and raw values together, such as "12 # 12", or "-1 # null" when
			// app_id is absent.
			preferenceEditor.putString("app_id", app_id+" # "+referrers.get("app_id"));
			// commit writes synchronously and returns whether the write succeeded.
			preferenceEditor.commit();
		 }	
			
	 }
	 
	
	/**
	 * Parses the argument as a URI and returns the query text between the first "referrer=" and
	 * any next one; a URI syntax error returns null, while a missing query or marker throws.
	 */
	private static String extractReferrer(String referralString) {
		String referrer = null;
		try {
		URI uri = new URI(referralString);
		final String query = uri.getQuery();
		final String[] split = query.split("referrer=");
		referrer = split[1];
		} catch (URISyntaxException e) {
		   //extraction failed, return null
		}
		return referrer;
	 }
}
