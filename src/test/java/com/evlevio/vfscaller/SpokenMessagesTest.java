/*
 * Tests SpeechService commands and the SMS receiver that sends them, under PhoneTestRunner.
 * Command 1 synthesizes TextToSpeak into smsfull.wav and plays it once. Command 3 plays a file
 * RepeatCount times at volume fifths, starting each repeat with voicesum.wav unless the file is a
 * custom one. Command 2 stops everything. The service keeps its players in static fields mp and
 * mp2 and plays them on its own thread, so tests poll those fields with await() instead of reading
 * them once. Every test starts with the ringer on and ends with a stop command, which keeps a
 * playback thread from running into the next test.
 */
package com.evlevio.vfscaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.provider.ContactsContract;
import android.speech.tts.TextToSpeech;
import android.telephony.TelephonyManager;

import com.evlevio.vfscaller.stubs.ContactsStandIn;
import com.evlevio.vfscaller.stubs.PhoneTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

@RunWith(PhoneTestRunner.class)
public class SpokenMessagesTest {
	private AudioManager audio;
	/**
	 * Folder where the tests expect the service to write smsfull.wav and read voicesum.wav.
	 */
	private final File folder = new File(Environment.getExternalStorageDirectory(), "vfscaller");

	@Before
	public void ringerOn() {
		audio = (AudioManager) Calls.app().getSystemService(Context.AUDIO_SERVICE);
		// Commands are ignored at ring volume 0 (see commandsDoNothingWithTheRingerOff), so each
		// test starts at volume 5.
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
	}

	@After
	public void stopPlayback() {
		// The ringer is turned back on first, or the stop command would be ignored after a test
		// that silenced it.
		ringerOn();
		command(new Intent().putExtra("Command", 2));
	}

	private static SpeechService command(Intent intent) {
		// Each call builds a new service instance, runs onCreate and delivers the intent as start
		// id 1.
		return Robolectric.buildService(SpeechService.class, intent).create().startCommand(0, 1).get();
	}

	private static Intent play(String path, int repeat, int volume) {
		// Registers a 1000 ms duration and a 0 ms prepare delay for the path, so the shadow media
		// player can prepare it and play it to the end.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
		return new Intent().putExtra("Command", 3).putExtra("TextToSpeak", path)
				.putExtra("RepeatCount", repeat).putExtra("volume", volume);
	}

	/** A GSM SMS-DELIVER PDU from a three-digit number, saying "Call me". */
	private static byte[] pdu(String from) {
		// The sender's digits go in swapped pairs padded with F, so "123" is written as "21F3";
		// numbers with fewer than three digits throw in charAt(2).
		String hex = "00040381" + from.charAt(1) + from.charAt(0) + "F" + from.charAt(2)
				+ "00006221710100000007C3309B0D6A9701";
		// Each pair of hex characters becomes one byte, so the string length must be even.
		byte[] pdu = new byte[hex.length() / 2];
		for (int i = 0; i < pdu.length; i++) {
			pdu[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return pdu;
	}

	private static Intent smsFrom(String number) {
		Calls.broadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[] {pdu(number)}));
		// The service intent the receiver started, or null if it started none.
		return shadowOf(Calls.app()).getNextStartedService();
	}

	/**
	 * Waits for the playback thread to start the player, or lets the clock run until the player
	 * has played to its end.
	 */
	private static void await(boolean playing, Supplier<MediaPlayer> player) throws InterruptedException {
		// Up to 100 passes of 50 ms, about five seconds of waiting time; when waiting for a stop,
		// each pass also moves the main looper clock on by 1000 ms, enough to finish a registered
		// 1000 ms clip. The supplier is read on every pass because the playback thread replaces
		// the static players.
		for (int i = 0; i < 100; i++) {
			if (player.get() != null && player.get().isPlaying() == playing) {
				return;
			}
			if (!playing) {
				ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
			}
			Thread.sleep(50);
		}
		throw new AssertionError("player never " + (playing ? "started" : "stopped"));
	}

	@Test
	public void textMessageSendsCommandOneNamingTheSender() {
		// Contact 42, Ann, has number 555 and no photo; 777 has no contact, so the spoken text
		// uses the number itself.
		Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY).add(42, "Ann", "555", null);
		Calls.setting("EnableText", true);
		Intent command = smsFrom("555");
		assertEquals(1, command.getIntExtra("Command", 0));
		// The trailing spaces stay even when the body is left out, because EnableTextBody is still
		// off here.
		assertEquals("New text message from  Ann.                 ", command.getStringExtra("TextToSpeak"));

		Calls.setting("EnableTextBody", true);
		assertEquals("New text message from  777.                 Call me", smsFrom("777").getStringExtra("TextToSpeak"));

		Calls.setting("EnableText", false);
		// With EnableText off, the receiver starts no service at all.
		assertNull(smsFrom("555"));
	}

	@Test
	public void commandOneSpeaksIntoSmsfullAndPlaysItOnce() throws Exception {
		command(new Intent().putExtra("Command", 1).putExtra("TextToSpeak", "New text message from  Ann."));
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		// The synthesis result is set before onInit is called, so the synthesizeToFile call that
		// onInit makes reports success.
		shadowOf(tts).simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
		shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
		ShadowLooper.idleMainLooper();
		File spoken = new File(folder, "smsfull.wav");
		assertEquals(spoken.getAbsolutePath(), shadowOf(tts).getLastSynthesizeToFile().getAbsolutePath());
		assertEquals("New text message from  Ann.", shadowOf(tts).getLastSynthesizeToFileText());

		// After a further idle the engine has been shut down and the playback thread plays
		// smsfull.wav through mp, with no summary player.
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(tts).isShutdown());
		await(true, () -> SpeechService.mp);
		assertEquals(DataSource.toDataSource(spoken.getAbsolutePath()), shadowOf(SpeechService.mp).getDataSource());
		assertNull(SpeechService.mp2);
	}

	@Test
	public void commandThreePlaysTheSummaryThenTheFileRepeatCountTimes() throws Exception {
		// Only registers voicesum.wav's duration; the returned intent is not used.
		play(new File(folder, "voicesum.wav").getAbsolutePath(), 1, 0);
		command(play("/sdcard/caller.wav", 2, 3));
		// Volume 3 of 5 sets STREAM_MUSIC to max / 5 * 3, with integer division first; for
		// example, a maximum of 15 gives 9.
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC) / 5 * 3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		// Order of one repeat: the summary on mp2 while mp is idle, then the caller file on mp.
		// After a pause, the summary starts again for the second of the two repeats, which the
		// six-second sleep waits out.
		await(true, () -> SpeechService.mp2);
		assertFalse(SpeechService.mp.isPlaying());
		await(false, () -> SpeechService.mp2);
		await(true, () -> SpeechService.mp);
		await(false, () -> SpeechService.mp);
		Thread.sleep(6000);
		await(true, () -> SpeechService.mp2);
	}

	@Test
	public void stopDuringTheSummaryEndsThePlayback() throws Exception {
		play(new File(folder, "voicesum.wav").getAbsolutePath(), 1, 0);
		SpeechService service = command(play("/sdcard/caller.wav", 2, 0));
		await(true, () -> SpeechService.mp2);
		// The stop is sent to the running instance as start id 2; half a second later no thread's
		// stack may hold a frame of the WavePlayback class.
		service.onStartCommand(new Intent().putExtra("Command", 2), 0, 2);
		Thread.sleep(500);
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
			for (StackTraceElement frame : stack) {
				assertFalse(frame.getClassName().endsWith("$WavePlayback"));
			}
		}
	}

	@Test
	public void customFilePlaysWithoutTheSummary() throws Exception {
		// Cus1.wav is played straight on mp, and mp2 is never created for the summary.
		command(play("/sdcard/Cus1.wav", 1, 4));
		await(true, () -> SpeechService.mp);
		assertNull(SpeechService.mp2);
	}

	@Test
	public void answeringARingingCallStopsEverything() throws Exception {
		Calls.ring("555");
		// The ring starts services of its own; clearing them makes the next started service the
		// one that going off-hook sends.
		shadowOf(Calls.app()).clearStartedServices();
		SpeechService service = command(new Intent().putExtra("Command", 1).putExtra("TextToSpeak", "x"));
		TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
		play(new File(folder, "voicesum.wav").getAbsolutePath(), 1, 0);
		// The same instance receives command 3 as start id 2, so text-to-speech and both players
		// are live when the call is answered.
		service.onStartCommand(play("/sdcard/caller.wav", 1, 4), 0, 2);
		await(true, () -> SpeechService.mp2);
		MediaPlayer summary = SpeechService.mp2;
		MediaPlayer player = SpeechService.mp;

		// Going off-hook makes the app start the service with command 2; delivered as start id 3,
		// it stops and shuts down text-to-speech, releases both players to END, clears mp and
		// stops the service.
		Calls.phoneState(TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.EXTRA_STATE_OFFHOOK, null);
		Intent stop = shadowOf(Calls.app()).getNextStartedService();
		assertEquals(2, stop.getIntExtra("Command", 0));
		service.onStartCommand(stop, 0, 3);
		assertTrue(shadowOf(tts).isStopped());
		assertTrue(shadowOf(tts).isShutdown());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(summary).getState());
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
		assertNull(SpeechService.mp);
		assertTrue(shadowOf(service).isStoppedBySelf());
	}

	@Test
	public void commandsDoNothingWithTheRingerOff() {
		// At ring volume 0, command 1 creates no text-to-speech, command 3 creates no player, and
		// command 2 does not stop the service.
		audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		command(new Intent().putExtra("Command", 1).putExtra("TextToSpeak", "x"));
		assertNull(ShadowTextToSpeech.getLastTextToSpeechInstance());
		command(play("/sdcard/Cus1.wav", 1, 4));
		assertNull(SpeechService.mp);
		assertFalse(shadowOf(command(new Intent().putExtra("Command", 2))).isStoppedBySelf());
	}
}
