package com.evlevio.vfscaller.stubs;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Stand-in for the phone, part 2: TelephonyManager's hidden getITelephony() hands out the phone
 * service below. It answers a ringing call (call state off-hook), ends the call (idle) and
 * silences the ringer, on the app's TelephonyManager, and counts each request for a test to
 * read.
 */
@Implements(TelephonyManager.class)
public class ShadowPhoneService extends ShadowTelephonyManager {

	public static final Phone phone = new Phone();

	@Implementation
	protected static ITelephony getITelephony() {
		return phone;
	}

	public static class Phone implements ITelephony {
		public int answered;
		public int ended;
		public int silenced;

		/** Forgets the requests of an earlier test. */
		public void reset() {
			answered = ended = silenced = 0;
		}

		/** The phone's one line: the TelephonyManager that every context of the app shares. */
		public static ShadowTelephonyManager line() {
			return Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE));
		}

		@Override
		public boolean endCall() {
			ended++;
			line().setCallState(TelephonyManager.CALL_STATE_IDLE);
			return true;
		}

		@Override
		public void answerRingingCall() {
			answered++;
			line().setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
		}

		@Override
		public void silenceRinger() {
			silenced++;
		}
	}
}
