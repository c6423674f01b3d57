/*
 * A compound view that inflates an icon layout into itself, hides it, and starts a LoadFeatureTask
 * from its constructor. showFeature loads the feature's icon URL into the image, reveals the view,
 * plays the fade animation and attaches a FeatureClickListener to the click area. showFeature
 * reads the feature field, so feature must be set before it runs.
 */
package com.ixnotro;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.ixnotro.images.ImageLoader;
import com.ixnotro.data.Feature;

import java.util.List;

public class FeatureIconView extends RelativeLayout{

	Context context;
	RelativeLayout clickArea = null;
	ImageView iconImage;
	Feature feature;
	List items;	
	
	ImageLoader imageLoader;
	
	Tracker tracker ; 
    View container;
    
	Animation fadeAnimation;

	public FeatureIconView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		
		// Initialize instance variables

		tracker = Tracker.getInstance(context);
		imageLoader =  new ImageLoader(context);
		
	    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflate its content
		container = (RelativeLayout) inflater.inflate(Layouts.feature_icon_view, this); //view by default will be hidden
		clickArea=(RelativeLayout)this.findViewById(Ids.icon_click_area);        
		iconImage = (ImageView) this.findViewById(Ids.icon_image);
		
        container.setVisibility(View.GONE);
     
		// Setup view attributes
		fadeAnimation = AnimationUtils.loadAnimation(context, Anims.icon_fade);	
     
        new LoadFeatureTask(this).execute();
      
	}
	
	private void showContainer(){	
		container.setVisibility(View.VISIBLE);   
	}
	
	private void showFeature(){
	imageLoader.displayImage(feature.getIconUrl(),iconImage);   
	container.setVisibility(View.VISIBLE);
	fadeAnimation.reset();
	// Fill-after keeps the fade's final frame once the animation ends instead of snapping the icon
	// back to its starting state.
	fadeAnimation.setFillAfter(true); 
    iconImage.startAnimation(fadeAnimation);
	
  	clickArea.setOnClickListener(new FeatureClickListener(this));
	}
}
