/*
 * Follows a ringing call from the phone-state broadcast to the full-screen picture screen and what
 * the user does there. Calls.ann stores Ann's picture entry, ring broadcasts the state, serve runs
 * the command the receiver sent to SpeechService, and screen starts the activity that command
 * opened. The shadow phone's answered and ended counters and the laststate preference show the
 * effect of touches, swipes, keys and in-call buttons.
 */
package com.evlevio.vfscaller;

import static com.evlevio.vfscaller.Calls.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Process;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevio.vfscaller.stubs.PhoneTestRunner;
import com.evlevio.vfscaller.stubs.ShadowPhoneService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

@RunWith(PhoneTestRunner.class)
public class IncomingPictureTest {

	/**
	 * A 40 by 20 picture tells portrait from landscape: portrait keeps it 40 wide, and landscape
	 * turns it to 20 by 40.
	 */
	private static IncomingActivity ringing(String mode) throws Exception {
		Calls.ann(Calls.picture(40, 20), "pic", mode);
		Calls.ring("555");
		Calls.serve();
		return Calls.screen(IncomingActivity.class);
	}

	private static String laststate() {
		return Calls.app().getSharedPreferences("vfsprefs", Context.MODE_PRIVATE).getString("laststate", "");
	}

	/**
	 * The view's drawable is the decoded file's bitmap, so its size shows whether the picture was
	 * turned.
	 */
	private static Bitmap picture(IncomingActivity screen) {
		return ((BitmapDrawable) ((ImageView) screen.findViewById(R.id.iv_callerImage)).getDrawable()).getBitmap();
	}

	@Test
	public void ringingCallerWithPictureEntryGetsThePictureScreen() throws Exception {
		IncomingActivity screen = ringing("por");
		assertEquals("Ann\n555", ((TextView) screen.findViewById(R.id.txv_phno)).getText().toString());
		assertEquals(40, picture(screen).getWidth());
		assertEquals(20, picture(screen).getHeight());
	}

	@Test
	public void landscapeEntryTurnsThePicture() throws Exception {
		IncomingActivity screen = ringing("lan");
		assertEquals(20, picture(screen).getWidth());
		assertEquals(40, picture(screen).getHeight());
	}

	@Test
	public void noScreenWithEnableFSOff() throws Exception {
		Calls.ann(Calls.picture(40, 20), "pic", "por");
		Calls.setting("EnableFS", false);
		Calls.ring("555");
		// With EnableFS off the receiver starts no service command, so serve returns null.
		assertNull(Calls.serve());
	}

	@Test
	public void touchingAcceptAnswersAndDeclineEndsTheCall() throws Exception {
		IncomingActivity screen = ringing("por");
		Calls.touch(screen.findViewById(R.id.iv_accept));
		assertEquals(1, phone.answered);
		// laststate follows the call: OFFHOOK after answering, IDLE after declining.
		assertEquals("OFFHOOK", laststate());
		Calls.touch(screen.findViewById(R.id.iv_decline));
		assertEquals(1, phone.ended);
		assertEquals("IDLE", laststate());
	}

	@Test
	public void swipeRightAnswersAndLeftEnds() throws Exception {
		IncomingActivity screen = ringing("por");
		// A swipe from x 40 to x 280 answers the call; the reverse swipe ends it.
		Calls.swipe(screen, 40, 200, 280, 200);
		assertEquals(1, phone.answered);
		Calls.swipe(screen, 280, 200, 40, 200);
		assertEquals(1, phone.ended);
	}

	@Test
	public void callKeyAnswersAndEndCallKeyEnds() throws Exception {
		IncomingActivity screen = ringing("por");
		Calls.key(screen, KeyEvent.KEYCODE_CALL);
		assertEquals(1, phone.answered);
		Calls.key(screen, KeyEvent.KEYCODE_ENDCALL);
		assertEquals(1, phone.ended);
	}

	@Test
	public void withEnableFSICTheScreenStaysWithInCallControls() throws Exception {
		// EnableFSIC keeps the screen after answering and swaps the accept control for the
		// speaker, reject and hide controls.
		Calls.setting("EnableFSIC", true);
		IncomingActivity screen = ringing("por");
		Calls.touch(screen.findViewById(R.id.iv_accept));
		assertEquals(View.INVISIBLE, screen.findViewById(R.id.iv_accept).getVisibility());
		View speaker = screen.findViewById(R.id.btn_speaker_outgoing);
		assertEquals(View.VISIBLE, speaker.getVisibility());

		Calls.speakerToggles(speaker);

		// Reject and hide both call System.exit, which asksToExit catches so the test can go on.
		assertTrue(Calls.asksToExit(() -> screen.findViewById(R.id.btn_reject_outgoing).performClick()));
		assertEquals(1, phone.ended);
		assertTrue(Calls.asksToExit(() -> screen.findViewById(R.id.btn_hide_outgoing).performClick()));
		assertTrue(screen.isFinishing());
	}

	@Test
	public void lockedPhoneLocksAgainWhenTheScreenCloses() throws Exception {
		Calls.lockScreen();
		// The screen is locked before the call rings, so the rebuilt activity disables the
		// keyguard lock while it is shown and enables it again on destroy.
		ActivityController<IncomingActivity> screen = Robolectric.buildActivity(IncomingActivity.class, ringing("por").getIntent()).setup();
		assertFalse(shadowOf(screen.get().mKeyguardLock).isEnabled());
		screen.destroy();
		assertTrue(shadowOf(screen.get().mKeyguardLock).isEnabled());
	}

	@Test
	public void phoneGoingIdleEndsTheProcess() throws Exception {
		ringing("por");
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		// Only the line's state changes here, with no broadcast, and that alone ends the process.
		ShadowPhoneService.Phone.line().setCallState(TelephonyManager.CALL_STATE_IDLE);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}
}
