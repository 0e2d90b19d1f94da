/*
 * Shows the bitmap returned by MyApp.getInstance().getPubBit() in a ZoomImageView; any exception
 * while finding the view or setting the bitmap is caught and ignored, and the screen stays open.
 */
package com.galrotro.happy_freight_good.activity_good_order;

import android.app.Activity;
import android.os.Bundle;

import com.galrotro.happy_freight_good.R;
import com.galrotro.happy_freight_good.activity_main.MyApp;
import com.galrotro.happy_freight_good.view.ZoomImageView;

public class ZoomImageActivity extends Activity{
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.activity_zoom_image);  
	    try{
		    ZoomImageView zoom_image_view=(ZoomImageView) findViewById(R.id.zoom_image_view);
		    zoom_image_view.setImageBitmap(MyApp.getInstance().getPubBit());
	    }catch(Exception e){
	    	
	    }
	}

}
