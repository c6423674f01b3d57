/*
 * A compound view that inflates a feature layout with icon, title and subtitle views into itself,
 * hides it, and starts a LoadFeatureViewTask from its constructor. The public show method makes it
 * visible again.
 */
package com.ixnotro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnotro.images.ImageLoader;
import com.ixnotro.data.Feature;

public class FeatureView extends RelativeLayout {

	Context context;
	RelativeLayout clickArea = null;
	ImageView iconImage;
	TextView  titleView;
	TextView  subtitleView;
	
	Feature feature;
	
	ImageLoader imageLoader;
	
	private View rootView;
	
	Tracker tracker ; 
	
	
	public FeatureView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		
		// Initialize instance variables

		tracker = Tracker.getInstance(context);
		imageLoader =  new ImageLoader(context);
		
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflate its content
		rootView = (RelativeLayout) inflater.inflate(Layouts.feature_view, this);
		
		clickArea=(RelativeLayout)this.findViewById(Ids.feature_click_area);        
		titleView = (TextView) rootView.findViewById(Ids.feature_text);
        iconImage = (ImageView) this.findViewById(Ids.feature_icon);
        titleView = (TextView) rootView.findViewById(Ids.feature_title);
        subtitleView = (TextView) rootView.findViewById(Ids.feature_subtitle);


        //------- First time hide content 
        rootView.setVisibility(View.GONE);
     
        // The task starts while the view is still GONE, and nothing in the constructor shows it,
        // so it stays hidden until show is called.
        new LoadFeatureViewTask(this).execute();
       
	}
	
	public final void show(){	
		rootView.setVisibility(View.VISIBLE);      
	}
	

	
}
