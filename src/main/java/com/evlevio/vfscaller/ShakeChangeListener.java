/*
 * Refuses to switch a preference on when the device has no accelerometer, and shows a short toast
 * in that case. Switching it off, or on with an accelerometer present, is always accepted.
 */
package com.evlevio.vfscaller;

import android.app.Activity;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.Preference;
import android.widget.Toast;

class ShakeChangeListener implements Preference.OnPreferenceChangeListener {
	SpeakCallerIDActivity activity;
	
	public ShakeChangeListener(SpeakCallerIDActivity a) {
		activity = a;
	}

	@Override
	public boolean onPreferenceChange(Preference pref, Object newval) {
		// newval is cast straight to Boolean, so the listener must sit on a boolean preference, or
		// this line throws ClassCastException.
		Boolean result = (Boolean) newval;
		Boolean acpresent = false;
		if (result == true) {
			SensorManager sensorManager = (SensorManager) activity
					.getApplicationContext().getSystemService(
							Activity.SENSOR_SERVICE);
			if (sensorManager != null
					&& sensorManager
							.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null)
				acpresent = true;

			if (!acpresent) {
				Toast.makeText(activity.getApplicationContext(),
						"Accelerometer not present !",
						Toast.LENGTH_SHORT).show();
			}

		}
		// Refuse enabling the option when no accelerometer is available
		if ((result == true) && (acpresent == false))
			return false;
		else
			return true;
	}

}
