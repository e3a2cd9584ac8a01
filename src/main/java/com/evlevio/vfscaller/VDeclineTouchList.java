/*
 * Any touch on the view requests call-control action 2 through the portrait activity's gesture
 * listener, and returning true consumes it.
 */
package com.evlevio.vfscaller;

import android.view.MotionEvent;
import android.view.View;

class VDeclineTouchList implements View.OnTouchListener {
	VideoPortraitActivity activity = null;
	
	public  VDeclineTouchList(VideoPortraitActivity a) {
		activity = a;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.gestureListener.doCallControl(2);
		return true;
	}        
}
