package com.evlevio.vfscaller;

import android.view.MotionEvent;
import android.view.View;

class AnswerTouchList implements View.OnTouchListener {

	 IncomingActivity activity = null;

	public AnswerTouchList(IncomingActivity activity) {
		this.activity = activity;
	}

	/**
	 * Answers on every touch event the view delivers, not only on a completed tap.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		 
		activity.gestureListener.doCallControl(1);
		return false;
		}

}
