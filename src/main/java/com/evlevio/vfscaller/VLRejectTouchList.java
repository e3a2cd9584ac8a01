/*
 * Drives the drag-to-reject button on the landscape call screen, using drag state held by the
 * activity (status, action, image, btn2, layout, params). A press swaps btn2 for a grey copy of
 * its cached drawing. Moves track raw X and arm the reject in the band just before edgelimit.
 * Release restores btn2 and calls doCallControl(2) if the reject was armed.
 */
package com.evlevio.vfscaller;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class VLRejectTouchList implements View.OnTouchListener{
	VideoLanscapeActivity activity=null;
	public VLRejectTouchList(VideoLanscapeActivity videoLanscapeActivity) {
		this.activity=videoLanscapeActivity;
	}
	@Override
	public boolean onTouch(View v1, MotionEvent event) {
		// Each press clears action, so an armed state never carries over from an earlier drag.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        activity.action=0;
	        activity.status = activity.START_DRAGGING;
	        activity.image = new ImageView(activity);      
	        activity.image.setImageBitmap(activity.btn2.getDrawingCache());
	        PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
	        activity.image.setColorFilter(filter);
	        activity.btn2.setVisibility(View.INVISIBLE);
	        activity.layout.addView(activity.image, activity.params);
	        activity.image.setPadding(0, 0, (int) event.getRawX()-20, 0);
	    }
	    if (event.getAction() == MotionEvent.ACTION_UP) {
	        activity.status = activity.STOP_DRAGGING;
	        Log.i("Drag","Stopped Dragging");
	        activity.layout.removeView(activity.image);
	        activity.btn2.setVisibility(View.VISIBLE);
	        if(activity.action==1){
	        	activity.gestureListener.doCallControl(2);
	        }
	    }else if (event.getAction() == MotionEvent.ACTION_MOVE) {
	        if (activity.status == activity.START_DRAGGING) {
	            activity.btn2.setVisibility(View.INVISIBLE);
	            activity.image.setVisibility(View.VISIBLE);
	            System.out.println("Dragging");
	            activity.image.setPadding(10, 0, (int) event.getRawX(), 0);
	            // Example: a display 800 wide gives edgelimit 700 and actionlimit 690, so raw X
	            // from 691 to 700 tints the copy red and arms the reject.
	            if ((int) event.getRawX()>activity.actionlimit && (int) event.getRawX()<=activity.edgelimit) {
	            	PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
				    activity.image.setColorFilter(filter);
				    activity.action=1;
				}
	            // Past edgelimit, moves stop being handled, but action stays 1, so lifting the
	            // finger still rejects.
	            if ((int) event.getRawX()>activity.edgelimit) {
	            	activity.layout.removeView(activity.image);
	            	activity.status = activity.STOP_DRAGGING;
	            	activity.action=1;
				}
	            activity.image.invalidate();
	        }
	    }
	 
		// Returning false lets btn2's own touch handling run after this listener.
		return false;
	}
}
