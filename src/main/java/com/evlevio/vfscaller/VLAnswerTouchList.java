/*
 * The landscape twin of the portrait answer listener: any touch requests call-control action 1,
 * logs it, and returns false, leaving the event unconsumed.
 */
package com.evlevio.vfscaller;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

class VLAnswerTouchList implements View.OnTouchListener {
	VideoLanscapeActivity activity = null;
	
	public  VLAnswerTouchList(VideoLanscapeActivity a) {
		activity = a;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.gestureListener.doCallControl(1);
		Log.v(activity.tag, "touch to answer");
		
			return false;
	}        
}
