/*
 * Follows an outgoing call to the caller's picture screen. dial broadcasts the new number and then
 * the off-hook state, serve runs the SpeechService command that results, and screen starts
 * OutgoingActivity. The tests check that the screen opens only once, the cases that open no
 * screen, and the speaker, hang-up and hide buttons.
 */
package com.evlevio.vfscaller;

import static com.evlevio.vfscaller.Calls.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevio.vfscaller.db.DataHelp;
import com.evlevio.vfscaller.db.DataHelpTest;
import com.evlevio.vfscaller.stubs.ContactsStandIn;
import com.evlevio.vfscaller.stubs.PhoneTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(PhoneTestRunner.class)
public class OutgoingTest {

	/**
	 * The number arrives with the outgoing-call broadcast; the state broadcast that follows
	 * carries no number.
	 */
	private static void dial(String number) {
		Calls.broadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number));
		Calls.phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
	}

	private static OutgoingActivity dialling() throws Exception {
		Calls.ann(Calls.picture(40, 20), "pic", "por");
		dial("555");
		Calls.serve();
		return Calls.screen(OutgoingActivity.class);
	}

	@Test
	public void diallingAPictureCallerOpensHisScreenOnce() throws Exception {
		OutgoingActivity screen = dialling();
		assertEquals("Ann\n555", ((TextView) screen.findViewById(R.id.txv_phno_outgoing)).getText().toString());
		ImageView picture = (ImageView) screen.findViewById(R.id.iv_callerImage_outgoing);
		assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());

		// A second off-hook broadcast during the same call starts no new command.
		Calls.phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		assertNull(Calls.serve());
	}

	@Test
	public void noScreenForVideoEntryUnknownNumberOrEnableFSDOff() throws Exception {
		ContactsStandIn contacts = Calls.ann(Calls.picture(40, 20), "pic", "por");
		contacts.add(43, "Bob", "666", null);
		DataHelp dh = new DataHelp(Calls.app());
		dh.insert(DataHelpTest.entry(43, "Bob", "666", "/sdcard/bob.mp4", "vid", "por"));
		dh.dbClose();
		// Bob has a video entry, which gets no outgoing screen; 999 has no entry at all.
		dial("666");
		assertNull(Calls.serve());
		dial("999");
		assertNull(Calls.serve());
		// Dialling numbers that open no screen does not end the process.
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// With EnableFSD off, even Ann's picture entry opens no screen.
		Calls.setting("EnableFSD", false);
		dial("555");
		assertNull(Calls.serve());
	}

	@Test
	public void speakerHangUpAndHide() throws Exception {
		OutgoingActivity screen = dialling();
		View speaker = screen.findViewById(R.id.btn_speaker_outgoing);
		Calls.speakerToggles(speaker);

		// Hanging up ends the call, shows a "Rejected" toast and asks for System.exit.
		assertTrue(Calls.asksToExit(() -> screen.findViewById(R.id.btn_reject_outgoing).performClick()));
		assertEquals(1, phone.ended);
		assertEquals("Rejected", ShadowToast.getTextOfLatestToast());
		assertTrue(Calls.asksToExit(() -> screen.findViewById(R.id.btn_hide_outgoing).performClick()));
		assertTrue(screen.isFinishing());
	}
}
