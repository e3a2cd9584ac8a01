package com.evlevio.vfscaller;

import android.view.MotionEvent;
import android.view.View;

class DeclineTouchList implements View.OnTouchListener {

	 IncomingActivity activity = null;

	public DeclineTouchList(IncomingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Ends the call on the first touch event; doCallControl(2) then kills the process.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		 
		activity.gestureListener.doCallControl(2);
		return true;
		}

}
