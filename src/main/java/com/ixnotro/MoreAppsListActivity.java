/*
 * Each onResume clears the adapter, turns on the progress bar and status text, and starts a
 * LoadAppsTask, so returning to the activity reloads the list. hideLoading is public so code
 * outside the class can turn the indicators off. Clicks look up the tapped app in apps by row
 * position.
 */
package com.ixnotro;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ixnotro.data.ApiUrls;
import com.ixnotro.data.AppsResponse;
import com.ixnotro.data.Feature;

import java.util.ArrayList;

/**
 *  MoreAppsListActivity shows the available applications in a list view.
 *  On click of a particular application it opens the app's store page, or the fallback store URL if that fails.
 * 
 */

public class MoreAppsListActivity extends ListActivity{
	AppsAdapter adapter ; 
	/**
	 * Holds Feature objects indexed by list row, so its order must match the adapter's rows.
	 */
	ArrayList apps;
	Tracker tracker ; 
	private TextView statusText;
	private ProgressBar progressBar; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		    // Be sure to call the super class.
	  
		 setContentView(Layouts.more_apps_list);
		 progressBar = (ProgressBar)this.findViewById(Ids.loading_progress);
		 // Both indicators start hidden; onResume shows them before the first load.
		 progressBar.setVisibility(ProgressBar.GONE);	
		 statusText=(TextView)this.findViewById(Ids.loading_text);
		 statusText.setVisibility(View.GONE);
		 apps = new ArrayList();
		 
		 adapter = new AppsAdapter(MoreAppsListActivity.this,this);
		 setListAdapter(adapter);
		 
		 // Runs once per creation, unlike the load, which repeats on every resume.
		 AppsResponse.reset();
		 tracker   =   Tracker.getInstance(this.getApplicationContext());
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		// Emptying the adapter first means each load starts from a blank list rather than adding
		// to the rows already shown.
		adapter.clear();
		showLoading();
		new LoadAppsTask(MoreAppsListActivity.this).execute();
		
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// The row position indexes apps directly, so a position past the end of apps throws.
		Feature app = (Feature)apps.get(position);
		tracker.trackClick(app.getId());
		// If launching the store page fails, for example when no activity handles the link and
		// startActivity throws, the catch opens the store home URL instead.
		try {
			  Intent intent = new Intent(Intent.ACTION_VIEW, 
	   	     Uri.parse(ApiUrls.getStoreUrlPrefix()+app.getPackageName()));
		       startActivity(intent); 
			}
			catch(Exception e)
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, 
		   	     Uri.parse(ApiUrls.getStoreHomeUrl()));
		         startActivity(intent); 
			}
	}	
	
		
	private void loadApps(){
		showLoading();
		new LoadAppsTask(MoreAppsListActivity.this).execute();
		
	}
	
	private void showLoading(){
		progressBar.setVisibility(ProgressBar.VISIBLE); 
		statusText.setVisibility(View.VISIBLE);
		statusText.setText("loading...");
	}
	
	public final void hideLoading(){
		// INVISIBLE, unlike the GONE used at creation, keeps the indicators' space in the layout.
		progressBar.setVisibility(ProgressBar.INVISIBLE);
		statusText.setVisibility(View.INVISIBLE);
		statusText.setText("");
	}
}
