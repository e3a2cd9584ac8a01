/*
 * Ends the call on any touch of its view: every motion event becomes doCallControl(2) on the
 * landscape activity's gesture listener, and the event is consumed.
 */
package com.evlevio.vfscaller;

import android.view.MotionEvent;
import android.view.View;

class VLDeclineTouchList implements View.OnTouchListener {
	VideoLanscapeActivity activity = null;

	public VLDeclineTouchList(VideoLanscapeActivity activity) {
		this.activity=activity;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		activity.gestureListener.doCallControl(2);
		return true;
	}
}
