/*
 * Any touch on the view requests call-control action 1 through the portrait activity's gesture
 * listener, and returning false leaves the event unconsumed.
 */
package com.evlevio.vfscaller;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class VAnswerTouchList implements View.OnTouchListener {
	VideoPortraitActivity activity = null;
	
	public  VAnswerTouchList(VideoPortraitActivity a) {
		activity = a;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.gestureListener.doCallControl(1);
		Log.v(activity.tag, "touch to answer");
		return false;
	}        
}
