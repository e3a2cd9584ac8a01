/*
 * Logs every call-state change with the incoming number and ends the app's own process once the
 * phone returns to idle. Ringing and off-hook are only logged.
 */
package com.evlevio.vfscaller;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class CallListener extends PhoneStateListener {

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		
		switch(state){
	    case TelephonyManager.CALL_STATE_IDLE:
	        Log.i("incomActi", "MyPhoneStateListener->onCallStateChanged() -> CALL_STATE_IDLE " + incomingNumber);
	        
	        // the call is over: end the whole process
	        android.os.Process.killProcess(android.os.Process.myPid()); 
	        break;
	    case TelephonyManager.CALL_STATE_OFFHOOK:
	        Log.i("incomActi", "MyPhoneStateListener->onCallStateChanged() -> CALL_STATE_OFFHOOK " + incomingNumber);
	        break;

	    case TelephonyManager.CALL_STATE_RINGING:
	        Log.i("incomActi", "MyPhoneStateListener->onCallStateChanged() -> CALL_STATE_RINGING " + incomingNumber);
	        break;

	    // Any state other than the three known constants is logged as its raw integer, with no
	    // other effect.
	    default:
	        Log.i("incomActi", "MyPhoneStateListener->onCallStateChanged() -> default -> " + Integer.toString(state));

	}

	}

}
