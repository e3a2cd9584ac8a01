/*
 * Tests the full-screen incoming-call screens, the upright VideoPortraitActivity and the turned
 * VideoLanscapeActivity, under PhoneTestRunner. ringing() chains the Calls helpers: it stores an
 * entry for 555 with a video and a display mode, rings that number, runs the service and builds
 * the screen of the wanted class. The tests check the caller text, the video URI and the music
 * volume, as well as the fallback to a default video and whether the contact photo is shown. They
 * also cover how the video view reacts to completion and errors, and the keyguard locks of the
 * service and the screen. Taps, swipes and call keys are checked through the answered and ended
 * counters of phone, which each step raises.
 */
package com.evlevio.vfscaller;

import static com.evlevio.vfscaller.Calls.phone;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlevio.vfscaller.stubs.ContactsStandIn;
import com.evlevio.vfscaller.stubs.PhoneTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(PhoneTestRunner.class)
public class VideoScreensTest {

	/**
	 * Mode "por" leads to the upright screen and "lan" to the turned one.
	 */
	private static <T extends Activity> T ringing(Class<T> type, String mode) throws Exception {
		Calls.ann("/sdcard/ann.mp4", "vid", mode);
		Calls.ring("555");
		Calls.serve();
		return Calls.screen(type);
	}

	private static String caller(Activity screen) {
		// The caller line is the name and the number separated by a newline, such as "Ann\n555".
		return ((TextView) screen.findViewById(R.id.txv_phno)).getText().toString();
	}

	private static VCIVideoView video(Activity screen) {
		return (VCIVideoView) screen.findViewById(R.id.videoView);
	}

	private static String playing(Activity screen) {
		return shadowOf(video(screen)).getVideoURIString();
	}

	private static void defaultVideo() {
		Calls.setting("EnableDV", true);
		// commit() writes at once, so the stored default video is there when the next ring is
		// handled.
		Calls.app().getSharedPreferences("vfsprefs", 0).edit().putString("defvideo", "/sdcard/default.mp4").commit();
	}

	@Test
	public void portraitVideoCallerGetsHisVideoAtFourFifthsOfTheVolume() throws Exception {
		VideoPortraitActivity screen = ringing(VideoPortraitActivity.class, "por");
		assertEquals("Ann\n555", caller(screen));
		assertEquals("file:///sdcard/ann.mp4", playing(screen));
		AudioManager audio = (AudioManager) screen.getSystemService(Context.AUDIO_SERVICE);
		// The screen sets STREAM_MUSIC to max / 5 * 4, with integer division first.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 5 * 4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void landscapeVideoCallerGetsTheTurnedScreen() throws Exception {
		VideoLanscapeActivity screen = ringing(VideoLanscapeActivity.class, "lan");
		assertEquals("Ann\n555", caller(screen));
		assertEquals("file:///sdcard/ann.mp4", playing(screen));
	}

	@Test
	public void noVideoScreenWithEnableViOff() throws Exception {
		Calls.ann("/sdcard/ann.mp4", "vid", "por");
		Calls.setting("EnableVi", false);
		Calls.ring("555");
		// With EnableVi off, no video screen follows the ring and serve() yields null.
		assertNull(Calls.serve());
	}

	@Test
	public void unknownNumberGetsTheDefaultVideoOnlyWhenOneIsStored() throws Exception {
		Calls.ann("/sdcard/ann.mp4", "vid", "por");
		Calls.setting("EnableDV", true);
		Calls.ring("999");
		// EnableDV alone is not enough: with no defvideo stored, the unknown number 999 gets no
		// screen.
		assertNull(Calls.serve());

		defaultVideo();
		Calls.ring("999");
		Calls.serve();
		VideoPortraitActivity screen = Calls.screen(VideoPortraitActivity.class);
		assertEquals("Unknown\n999", caller(screen));
		// An unknown caller is shown as "Unknown" and carries contactId "800" in the screen's
		// intent.
		assertEquals("800", screen.getIntent().getStringExtra("contactId"));
		assertEquals("file:///sdcard/default.mp4", playing(screen));
	}

	@Test
	public void contactWithoutEntryGetsTheDefaultVideoWithHisName() throws Exception {
		ContactsStandIn contacts = Calls.ann("/sdcard/ann.mp4", "vid", "por");
		// Bob is a contact without an entry of his own, so he gets the default video and his
		// contact name.
		contacts.add(43, "Bob", "666", null);
		defaultVideo();
		Calls.ring("666");
		Calls.serve();
		VideoPortraitActivity screen = Calls.screen(VideoPortraitActivity.class);
		assertEquals("Bob\n666", caller(screen));
		assertEquals("file:///sdcard/default.mp4", playing(screen));
	}

	@Test
	public void contactPhotoShowsOnlyWithEnableSPAndAPhoto() throws Exception {
		// The bytes of an 8 by 8 picture file are used as Ann's contact photo.
		byte[] photo = Files.readAllBytes(Paths.get(Calls.picture(8, 8)));
		Calls.ann("/sdcard/ann.mp4", "vid", "por", photo);
		Calls.ring("555");
		Calls.serve();
		VideoPortraitActivity screen = Calls.screen(VideoPortraitActivity.class);
		assertEquals(View.VISIBLE, screen.findViewById(R.id.llContactInfo).getVisibility());
		assertNotNull(((ImageView) screen.findViewById(R.id.ivPhoto)).getDrawable());

		Calls.setting("EnableSP", false);
		// Rebuilding the screen reads EnableSP again; with it off, the upright screen hides its
		// contact info and the turned screen hides its photo frame.
		screen = Robolectric.buildActivity(VideoPortraitActivity.class, screen.getIntent()).setup().get();
		assertEquals(View.GONE, screen.findViewById(R.id.llContactInfo).getVisibility());

		VideoLanscapeActivity turned = Robolectric.buildActivity(VideoLanscapeActivity.class, screen.getIntent()).setup().get();
		assertEquals(View.GONE, turned.findViewById(R.id.flPhoto).getVisibility());
	}

	@Test
	public void videoLoopsOnCompletionAndStopsOnAnErrorItDoesNotSpare() throws Exception {
		VCIVideoView view = video(ringing(VideoPortraitActivity.class, "por"));
		// The registered 5000 ms duration lets the player prepare; the view's prepared listener
		// starts it, and the completion listener starts it again, so the video loops.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("/sdcard/ann.mp4"), new ShadowMediaPlayer.MediaInfo(5000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource("/sdcard/ann.mp4");
		player.prepare();
		shadowOf(view).getOnPreparedListener().onPrepared(player);
		assertTrue(player.isPlaying());
		shadowOf(player).setState(ShadowMediaPlayer.State.PLAYBACK_COMPLETED);
		shadowOf(view).getOnCompletionListener().onCompletion(player);
		assertTrue(player.isPlaying());

		// The view is started so that each error check begins with a playing view.
		view.start();
		MediaPlayer.OnErrorListener errors = shadowOf(view).getOnErrorListener();
		// The view keeps playing after the unknown error with an IO extra and after what = -38,
		// and stops after error 100.
		errors.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
		assertTrue(view.isPlaying());
		errors.onError(player, -38, 0);
		assertTrue(view.isPlaying());
		errors.onError(player, 100, 0);
		assertFalse(view.isPlaying());
	}

	@Test
	public void entryWithoutAFileEndsTheScreenThroughTheShareCallback() throws Exception {
		VideoPortraitActivity screen = ringing(VideoPortraitActivity.class, "por");
		// Without imagePath in its intent, the rebuilt screen shows the share toast and finishes.
		screen.getIntent().removeExtra("imagePath");
		screen = Robolectric.buildActivity(VideoPortraitActivity.class, screen.getIntent()).setup().get();
		assertEquals("this video is already in the share", ShadowToast.getTextOfLatestToast());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void lockedPhoneLocksAgainWhenTheServiceAndTheVideoScreenEnd() throws Exception {
		// The phone starts locked, and the entry's "lan" mode makes the service unlock for the
		// turned screen.
		Calls.lockScreen();
		Calls.ann("/sdcard/ann.mp4", "vid", "lan");
		Calls.ring("555");
		SpeechService service = Calls.serve();
		// The service unlocks for the turned screen; the upright screen takes its own lock.
		ActivityController<VideoPortraitActivity> screen = Robolectric.buildActivity(VideoPortraitActivity.class,
				shadowOf(Calls.app()).getNextStartedActivity()).setup();
		// While the service and the upright screen run, both their keyguard locks are disabled.
		assertFalse(shadowOf(service.mKeyguardLock).isEnabled());
		assertFalse(shadowOf(screen.get().mKeyguardLock).isEnabled());
		// The screen is destroyed before the service, and each re-enables its own lock when it
		// ends.
		screen.destroy();
		service.onDestroy();
		assertTrue(shadowOf(screen.get().mKeyguardLock).isEnabled());
		assertTrue(shadowOf(service.mKeyguardLock).isEnabled());
	}

	/**
	 * Taps the middle of a control where the screen shows it. On the turned screen FlipLayout
	 * draws the point (x, y) of its content at (y, display height - x).
	 */
	private static void tapAsShown(Activity screen, int id) {
		View control = screen.findViewById(id);
		int[] at = new int[2];
		control.getLocationInWindow(at);
		// Centre of the control in window coordinates.
		float x = at[0] + control.getWidth() / 2f;
		float y = at[1] + control.getHeight() / 2f;
		View flip = screen.findViewById(R.id.flipMain);
		// When the layout has flipMain, the centre is mapped to where the turned screen shows it;
		// for example, with flipMain at (0, 0) and a display height of 800, a centre of (100, 300)
		// is tapped at (300, 700). Otherwise the centre is tapped as it is.
		if (flip != null) {
			int[] origin = new int[2];
			flip.getLocationInWindow(origin);
			float turnedX = x - origin[0];
			x = origin[0] + y - origin[1];
			y = origin[1] + screen.getResources().getDisplayMetrics().heightPixels - turnedX;
		}
		// A down event followed by an up event at the same point makes one tap.
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** Touch, swipe and the call keys on a ringing screen: each answers or ends the call. */
	private static void answerAndEnd(Activity screen, float[] answerSwipe, float[] endSwipe) {
		tapAsShown(screen, R.id.iv_accept);
		// Accept answers the call once and finishes the screen.
		assertEquals(1, phone.answered);
		assertTrue(screen.isFinishing());
		// Decline ends the call on every touch event: the tap's down and its up.
		tapAsShown(screen, R.id.iv_decline);
		// The decline tap's down and up events each end the call, so ended reaches 2.
		assertEquals(2, phone.ended);
		Calls.swipe(screen, answerSwipe[0], answerSwipe[1], answerSwipe[2], answerSwipe[3]);
		Calls.swipe(screen, endSwipe[0], endSwipe[1], endSwipe[2], endSwipe[3]);
		Calls.key(screen, KeyEvent.KEYCODE_CALL);
		Calls.key(screen, KeyEvent.KEYCODE_ENDCALL);
		// The answer swipe and the call key bring answered to 3, and the end swipe and the
		// end-call key bring ended to 4.
		assertEquals(3, phone.answered);
		assertEquals(4, phone.ended);
	}

	@Test
	public void portraitControlsAnswerOrEndTheCallAndBackCloses() throws Exception {
		VideoPortraitActivity screen = ringing(VideoPortraitActivity.class, "por");
		// On the upright screen, a swipe from x = 40 to x = 280 at y = 200 answers, and the
		// reverse swipe ends the call.
		answerAndEnd(screen, new float[] {40, 200, 280, 200}, new float[] {280, 200, 40, 200});

		screen = Robolectric.buildActivity(VideoPortraitActivity.class, screen.getIntent()).setup().get();
		// Back closes a rebuilt screen without answering or ending, so both counters stay as they
		// were.
		Calls.key(screen, KeyEvent.KEYCODE_BACK);
		assertTrue(screen.isFinishing());
		assertEquals(3, phone.answered);
		assertEquals(4, phone.ended);
	}

	@Test
	public void landscapeControlsAnswerOrEndTheCallOnTheTurnedScreen() throws Exception {
		VideoLanscapeActivity screen = ringing(VideoLanscapeActivity.class, "lan");
		DisplayMetrics display = screen.getResources().getDisplayMetrics();
		View content = screen.findViewById(R.id.flMain);
		// The content of the turned screen is laid out at the full display width and height.
		assertEquals(display.widthPixels + "x" + display.heightPixels, content.getWidth() + "x" + content.getHeight());
		// FlipLayout turns the content: an upward swipe on the glass is rightward on the screen.
		answerAndEnd(screen, new float[] {100, 400, 100, 150}, new float[] {100, 150, 100, 400});
	}
}
