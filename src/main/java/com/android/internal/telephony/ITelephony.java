package com.android.internal.telephony;

/**
 * The app's copy of the phone's hidden telephony interface, with the three calls the caller
 * screens make through TelephonyManager's hidden getITelephony(). On a phone the system's copy
 * is the one loaded.
 */
public interface ITelephony {

	boolean endCall();

	void answerRingingCall();

	void silenceRinger();

}
