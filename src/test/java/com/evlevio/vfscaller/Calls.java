package com.evlevio.vfscaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.evlevio.vfscaller.db.DataHelp;
import com.evlevio.vfscaller.db.DataHelpTest;
import com.evlevio.vfscaller.stubs.ContactsStandIn;
import com.evlevio.vfscaller.stubs.ShadowPhoneService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.security.Permission;
import java.util.Collections;

import javax.imageio.ImageIO;

/**
 * What the caller-screen tests share: a contact with its entry, the phone's line with the in-call
 * screen on top, and the way Android starts the receiver, the service and the screen.
 */
final class Calls {
	static final ShadowPhoneService.Phone phone = ShadowPhoneService.phone;

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	static ContactsStandIn ann(String path, String type, String mode) throws Exception {
		return ann(path, type, mode, null);
	}

	/**
	 * Ann, 555, contact 42 with the given photo, and her entry of the given type and mode for the
	 * given file; the ringer is on and the phone's in-call screen on top.
	 */
	static ContactsStandIn ann(String path, String type, String mode, byte[] photo) throws Exception {
		ContactsStandIn contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		contacts.add(42, "Ann", "555", photo);
		DataHelp dh = new DataHelp(app());
		dh.insert(DataHelpTest.entry(42, "Ann", "555", path, type, mode));
		dh.dbClose();
		phone.reset();
		((AudioManager) app().getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
		top.topActivity = new ComponentName("com.android.phone", "com.android.phone.InCallScreen");
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
		return contacts;
	}

	/** A picture file width by height pixels. */
	static String picture(int width, int height) throws Exception {
		File file = File.createTempFile("caller", ".png");
		ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
		return file.getPath();
	}

	/** The phone's screen is locked, as when a call comes in a pocket. */
	static void lockScreen() {
		shadowOf((KeyguardManager) app().getSystemService(Context.KEYGUARD_SERVICE)).setinRestrictedInputMode(true);
	}

	static void setting(String key, boolean on) {
		android.preference.PreferenceManager.getDefaultSharedPreferences(app()).edit().putBoolean(key, on).commit();
	}

	/** Sets the line's state and broadcasts it as the phone does. */
	static void phoneState(int state, String extraState, String number) {
		ShadowPhoneService.Phone.line().setCallState(state);
		broadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
				.putExtra(TelephonyManager.EXTRA_STATE, extraState)
				.putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, number));
	}

	static void ring(String number) {
		phoneState(TelephonyManager.CALL_STATE_RINGING, TelephonyManager.EXTRA_STATE_RINGING, number);
	}

	static void broadcast(Intent intent) {
		app().sendBroadcast(intent);
		ShadowLooper.idleMainLooper();
	}

	/** Runs the command the receiver sent to SpeechService; null when it sent none. */
	static SpeechService serve() {
		Intent command = shadowOf(app()).getNextStartedService();
		return command == null ? null
				: Robolectric.buildService(SpeechService.class, command).create().startCommand(0, 1).get();
	}

	/** Starts the screen SpeechService opened, as Android does. */
	static <T extends Activity> T screen(Class<T> type) {
		Intent shown = shadowOf(app()).getNextStartedActivity();
		assertEquals(type.getName(), shown.getComponent().getClassName());
		return Robolectric.buildActivity(type, shown).setup().get();
	}

	static void touch(View view) {
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	/** A quick swipe on the screen from one point to another. */
	static void swipe(Activity screen, float fromX, float fromY, float toX, float toY) {
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, (fromY + toY) / 2, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, toX, toY, 0));
	}

	static void key(Activity screen, int keyCode) {
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
	}

	/** The in-call speaker button switches the speakerphone and its picture. */
	static void speakerToggles(View speaker) {
		AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
		speaker.performClick();
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals(R.drawable.speaker, shadowOf(speaker.getBackground()).getCreatedFromResId());
		speaker.performClick();
		assertFalse(audio.isSpeakerphoneOn());
		assertEquals(R.drawable.speaker_off, shadowOf(speaker.getBackground()).getCreatedFromResId());
	}

	/** Runs the action and tells whether it asked to end the process with System.exit. */
	static boolean asksToExit(Runnable action) {
		final boolean[] asked = {false};
		SecurityManager previous = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkExit(int status) {
				asked[0] = true;
				throw new SecurityException("System.exit");
			}
		});
		try {
			action.run();
		} catch (RuntimeException e) {
			if (!asked[0]) {
				throw e;
			}
		} finally {
			System.setSecurityManager(previous);
		}
		return asked[0];
	}
}
