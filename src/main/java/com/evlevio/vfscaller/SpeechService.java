/*
 * Speaks caller and message announcements and opens the caller display screens, driven by the
 * integer "Command" extra of each start intent. Command 4 polls the foreground task until the
 * phone's in-call screen shows, then starts a caller screen with the intent's extras. Command 1
 * creates a TextToSpeech engine, synthesizes TextToSpeak to a wav file and plays it. Command 3
 * plays an existing wav path after voicesum.wav. The final branch releases the engine, players and
 * playback thread and stops the service. A WavePlayback thread does the playing and shares the
 * static players, repeatCount and SMSaction with the service.
 */
package com.evlevio.vfscaller;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.speech.tts.TextToSpeech;
import android.util.Log;

import java.io.File;
import java.util.HashMap;
import java.util.List;

public class SpeechService extends Service implements TextToSpeech.OnUtteranceCompletedListener {

	
	static final int SPEECH_SERVICE_START_SPEAK = 1;
	static final int SPEECH_SERVICE_STOP_SPEAK = 2;

	/**
	 * Holds the text to synthesize for command 1, but a wav file path for command 3.
	 */
	private String textToSpeak;
	/**
	 * Number of passes of the WavePlayback loop; SMS playback forces it to 1 unless the file path
	 * contains "Cus".
	 */
	private int repeatCount;
	/**
	 * Music volume in fifths of the stream maximum; 0 leaves the volume as it is.
	 */
	private Integer volume;
	private TextToSpeech tts;
	private static boolean speaking = false;
	/**
	 * Set to 1 when writeInput requests a synthesis and never reset, so it stays 1 afterwards.
	 */
	private static int flag = 0;
	/**
	 * Utterance id that tags the file synthesis, so the completion callback can recognize it.
	 */
	private static final String ID_SAVE_FILE = "savefileaswav";
	private static final int MESSAGE_SAVED = 1;
	private static final int MESSAGE_CANCELED = 2;
	
	KeyguardManager.KeyguardLock mKeyguardLock;

	/**
	 * The wav that mp plays; writeInput sets it for command 1, and command 3 sets it from
	 * TextToSpeak.
	 */
	File outfile;
	File outfilesum;
	/**
	 * Sampled at each onStartCommand; a ring volume of 0 skips all three command branches below.
	 */
	public Integer previousVolumeMusic;
	public Integer previousVolumeRing;
	/**
	 * Static so that a later stop command can interrupt a thread started by an earlier command.
	 */
	private static Thread playbackThread;

	private AudioManager audioManager;


	/**
	 * True from command 1 until the next stop branch. It is checked before synthesizing and before
	 * playing the saved file, so a stop that arrives during engine start or synthesis prevents
	 * playback.
	 */
	private static boolean OKrun = false;
	/**
	 * True for command 1 and for "Cus" files, false for command 3; it decides whether the summary
	 * clip plays and whether repeatCount is forced to 1.
	 */
	private static boolean SMSaction = false;

	
	private static final int SHAKE_THRESHOLD = 800;

	/**
	 * Static players: mp plays outfile and mp2 plays the summary clip; the stop branch and
	 * onDestroy release both.
	 */
	public static MediaPlayer mp ;
	public static MediaPlayer mp2 ;

	
	/**
	 * Bound to the thread that creates the service, so onTtsInit and the saved-file handling run
	 * there and not on the TTS callback threads.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_SAVED:

				// Once the wav is written the engine is no longer needed, because playback uses
				// MediaPlayer, so it is stopped and shut down here.
				tts.speak("", TextToSpeech.QUEUE_FLUSH, new HashMap<String, String>());
				if (tts != null) {
		           	tts.stop();
		           	tts.shutdown();
		        }
				if (OKrun ==true) {
					playbackThread = new Thread(new WavePlayback());
					playbackThread.start();
				}
					
				
				break;
			case MESSAGE_CANCELED:

			}
		}
	};

	
	
	@Override
	public IBinder onBind(Intent intent) {
		// Only started with intents, never bound.
		return null;
	}

	@Override
	public void onCreate() {
		// Must exist before onStartCommand, which reads stream volumes first.
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
			
	}

	@Override
	public void onDestroy() {

		if (tts != null) {
			tts.stop();
			tts.shutdown();
		}
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
		if (mp2 != null) {
			mp2.stop();
			mp2.release();
			mp2 = null;
		}
		// Re-enables the keyguard only if UnlockKeyguard disabled it.
		if (mKeyguardLock != null) {
			mKeyguardLock.reenableKeyguard();
		}
		super.onDestroy();

	}


	
	
	/**
	 * Synthesizes textToSpeak, not input, into a wav named after the trimmed input; for example
	 * "smsfull" gives <external storage>/vfscaller/smsfull.wav. Blank input returns 0 with no
	 * synthesis. An old file of the same name is deleted first. The completion listener posts
	 * MESSAGE_SAVED, carrying the media metadata, to the handler.
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	private int writeInput(String input) {
		input = input.trim();
		if (input.length() <= 0) {
			return 0;
		}

		File outdir = new File(Environment.getExternalStorageDirectory().getPath() + "/vfscaller");
		outfile = new File(Environment.getExternalStorageDirectory().getPath() + "/vfscaller/"+input+".wav");

		Log.v("Speech appl", "outfile= "+outfile);
		if(outfile.exists()){
			outfile.delete();
			Log.v("Speech appl", "outfile deleted");
		}
			
		if (outdir.exists() || outdir.mkdirs()) {
			
			final HashMap<String, String> params = new HashMap<String, String>();
			final ContentValues values = new ContentValues(3);
			values.put(MediaStore.MediaColumns.DISPLAY_NAME, input);
			values.put(MediaStore.MediaColumns.TITLE, input);
			values.put(MediaStore.Audio.Media.IS_ALARM, false);
			values.put(MediaStore.Audio.Media.IS_RINGTONE, false);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
			values.put(MediaStore.Audio.Media.IS_MUSIC, false);
			values.put(MediaStore.MediaColumns.MIME_TYPE,"audio/wav");
			values.put(MediaStore.MediaColumns.DATA,outfile.getAbsolutePath());
			params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, ID_SAVE_FILE);
			flag = 1;
			tts.setOnUtteranceCompletedListener(new TextToSpeech.OnUtteranceCompletedListener() {
				@Override
				public void onUtteranceCompleted(String utteranceId) {
					if (utteranceId.equals(ID_SAVE_FILE)) {
						handler.obtainMessage(MESSAGE_SAVED, values).sendToTarget();
					}
				}
			});
			tts.synthesizeToFile(textToSpeak, params, outfile.getAbsolutePath());
		}
		return flag;
	}
	

	
	/**
	 * Runs on the handler's thread, posted by the init listener in onStartCommand. On success it
	 * opens the engine's data-check activity, which needs FLAG_ACTIVITY_NEW_TASK when started from
	 * a service, and a missing activity is only logged.
	 */
	public void onTtsInit(int status) {
	
        if (status == TextToSpeech.SUCCESS) {

        	try {
				Intent checkIntent = new Intent();
				checkIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
				startActivity(checkIntent);
			} catch (ActivityNotFoundException e) {
				e.printStackTrace();
			}

            Log.e("onINit", "OK initialize TextToSpeech."); 
            Log.v("speak appl", "onInit count="+ Integer.toString(repeatCount));
            
            // A stop command may have cleared OKrun while the engine was starting.
            if (OKrun ==true) {
            	String filename = "smsfull";
            	if (writeInput(filename) == 0)
            		Log.e("onINit", "Could not create voice file");
            } else {
            	Log.e("onINit", "NOTok to run"); 
            
            	
            }
            
        	
        } else {
            Log.e("onINit", "Could not initialize TextToSpeech.");    
        }
       
    }
	
	/**
	 * Takes a keyguard lock only when none is held and the keyguard is showing, so the landscape
	 * video can show above it; onDestroy re-enables it.
	 */
	@SuppressWarnings("deprecation")
	private void UnlockKeyguard() {
		if (mKeyguardLock == null) {
			KeyguardManager keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
			if (keyguardManager.inKeyguardRestrictedInputMode()) {
				mKeyguardLock = keyguardManager
						.newKeyguardLock("VideoFSCallerIntent.class");
				mKeyguardLock.disableKeyguard();
			} else {
				mKeyguardLock = null;
			}
		}
	}

	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		// Stays -1 when the intent is null, as on a sticky restart, so that case falls to the
		// final branch.
		int i = -1;

		Log.v("Speak app", "onStartCOmmand");
		previousVolumeMusic = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		previousVolumeRing = audioManager.getStreamVolume(AudioManager.STREAM_RING);

	
		if (intent != null)
			i = intent.getIntExtra("Command", 0);
		Log.v("Speak app", "onStartCOmmand i=" + Integer.toString(i));
		
		
		if (i == 4) {
			// Wait for the in-call screen to come to the foreground
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			// Up to 8 polls 300 ms apart, at most about 2.4 s of waiting; an empty task list ends
			// the wait at once.
			int maxPolls = 8;
			boolean found = false;
			int k = 0;
			for (k=0; k<maxPolls;k++) {
				List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1); 
			    if (tasks != null && tasks.size() > 0 ) {
			    	ActivityManager.RunningTaskInfo foregroundTaskInfo = tasks.get(0); 
			      if (foregroundTaskInfo.topActivity.getPackageName().equals("com.android.phone") && foregroundTaskInfo.topActivity.getClassName().startsWith("com.android.phone")
			    		  && foregroundTaskInfo.topActivity.getClassName().endsWith("InCallScreen")) {
					  found = true;
					  break;
			      	}
			    } else {
			    	break;
			    }
				SystemClock.sleep(300);
			}
			// If the in-call screen never showed, this returns before any launch and before the
			// branches below.
			if (found==true)
				Log.v("service", "dialer found k=" + Integer.toString(k));
			else
				return START_STICKY;
			
			
			Context context = getApplicationContext();
			Intent showIntent ;
			String mtyp = intent.getStringExtra("mtype");
			String dispmd = intent.getStringExtra("dmode");
			// "pic" is checked first, then "out", so only the video case changes the music volume.
			if (mtyp.contains("pic")) {
				showIntent = new Intent(context, IncomingActivity.class);
			} else if (mtyp.contains("out")) {
				showIntent = new Intent(context,OutgoingActivity.class);
			} else {
				// With ring volume on, music goes to 4/5 of its maximum using integer division:
				// max 15 gives 15/5*4 = 12, and max 7 gives 1*4 = 4. With ring at 0 the video
				// plays muted.
				if (previousVolumeRing != 0) {
					int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					int newvolf = ((max/5) * (4));
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,newvolf, 0);
				}
				else {
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
				}
				if (dispmd.contains("lan")) {
					UnlockKeyguard();
					showIntent = new Intent(context, VideoLanscapeActivity.class);
				}
				else
					showIntent = new Intent(context, VideoPortraitActivity.class);
			}
			showIntent.putExtra("displmode",dispmd);
			showIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String phoneNumber = intent.getStringExtra("phoneNumber");
			showIntent.putExtra("phoneNumber", phoneNumber);
			String displayName = intent.getStringExtra("displayName");
			showIntent.putExtra("displayName", displayName);
			String filepath = intent.getStringExtra("imagePath");
			showIntent.putExtra("imagePath", filepath);
			String contactId = intent.getStringExtra("contactId");
			showIntent.putExtra("contactId", contactId);
			context.startActivity(showIntent);
		}



		// Command 4 also reaches this chain, and with a nonzero ring volume it falls into the
		// final branch, which stops the service after the screen has launched.
		if ((i == 3) &&  (previousVolumeRing != 0)) {
			 repeatCount = intent.getIntExtra("RepeatCount", 1);
			 SMSaction = false;
			 textToSpeak = intent.getStringExtra("TextToSpeak");
			 volume = intent.getIntExtra("volume", 4);					
			
			 Log.v("Speak app", "onStartCOmmand to play:"+textToSpeak);
			 Log.v("Speach appl ", "Music " + Integer.toString(previousVolumeMusic) + "Ring " +  Integer.toString(previousVolumeRing));
			 
			 if (volume != 0) {
				 int max = audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					// For example, max 15 with volume 4 gives 3*4 = 12, and volume 5 gives the
					// full 15.
					int newvolf = ((max / 5) * (volume));
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
							newvolf, 0);
					Log.v("Speach serv", "volume change to " + newvolf);
			 }
			 
			 
			 String voiceFolder = Environment.getExternalStorageDirectory().getPath() + "/vfscaller";
			 // Command 3 plays the given file directly, with no synthesis.
			 outfile = new File(textToSpeak);
			 outfilesum = new File(voiceFolder+"/voicesum.wav");

			 	playbackThread = new Thread(new WavePlayback());
				playbackThread.start();
			
		} else if ((i == 1)  &&  (previousVolumeRing != 0)) {
			OKrun = true;
			SMSaction = true;
			textToSpeak = intent.getStringExtra("TextToSpeak");
			Log.v("Speak app", "onStartCOmmand to play:"+textToSpeak);
			repeatCount = intent.getIntExtra("RepeatCount", 1);
			volume = intent.getIntExtra("volume", 4);	
			Log.v("Speach appl ", "Music " + Integer.toString(previousVolumeMusic) + "Ring " +  Integer.toString(previousVolumeRing));
			 
			 if (volume != 0) {
				 int max = audioManager
							.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
				int newvolf = ((max / 5) * (volume));
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						newvolf, 0);
				Log.v("Speach serv", "volume change to " + newvolf);
			 }
			
			// The init callback only posts to the handler, so onTtsInit runs on the handler's
			// thread.
			TextToSpeech.OnInitListener initListener = new TextToSpeech.OnInitListener() {
	            public void onInit(final int status) {
	                handler.post(new Runnable() {
	                    public void run() {
	                        onTtsInit(status);
	                    }
	                });

	            }

	        };
	        // Shuts down any previous engine so that only one is alive.
	        if (tts != null) tts.shutdown();
	        tts = new TextToSpeech(this, initListener);

		} else if (previousVolumeRing != 0) {
			// Clearing OKrun here also stops a pending synthesis from starting playback in the
			// handler.
			OKrun = false;
			// close tts
			if (tts != null) {
				
				tts.stop();
				tts.shutdown();
				
			}
			if (mp != null) {
				mp.stop();
				mp.release();
				mp = null;
			}
			if (mp2 != null) {
				mp2.stop();
				mp2.release();
				mp2 = null;
			}
			if (playbackThread != null) {
				if (playbackThread.isAlive()) {
					Log.v("Speech appl", "thread still alive");
					// Interrupting ends the current sleep and with it the repeat loop, so
					// playback stops.
					playbackThread.interrupt();
				} else
					Log.v("Speech appl", "thread is dead");
			}

			// Triggers onDestroy, which releases the players again and re-enables the keyguard.
			stopSelf();
		}

		// Asks the system to restart the service, possibly with a null intent.
		return START_STICKY;
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		if (utteranceId.compareTo("end of speech ID") == 0) {
			// Called when the end of a UtteranceId has been reached.
			// Setting speaking flag to false;
			speaking = false;
		}
	}

	
	/**
	 * Plays outfile repeatedly, optionally after the summary clip, on its own thread and not the
	 * main thread.
	 */
	public class WavePlayback implements Runnable, MediaPlayer.OnCompletionListener {

		Float gain = 1.0f;

		public void run() {
			Boolean summary = false;
			Boolean custom = false;
			// The players are static, so those left by an earlier thread are released before new
			// ones are made.
			if (mp != null) mp.release();
			if (mp2 != null) mp2.release();
			mp = new MediaPlayer();
			mp2 = null;
			Log.d("Voice appl", "Entered Play thread:");
			
			if(outfile.getAbsolutePath().contains("Cus")) {
				SMSaction = true;
				custom = true;
				
			}
			// Non-SMS playback puts the summary first. If that clip fails to load or prepare,
			// summary becomes false and only the main clip plays.
			if (SMSaction == false) {
				summary = true;
				mp2 = new MediaPlayer();
				try {
					mp2.setDataSource(outfilesum.getAbsolutePath());
				} catch (Exception e) {
					Log.d("voice app1", "IO Exception:" + e);
					summary = false;
				}
				try {
					mp2.prepare();
				} catch (Exception e) {
					summary = false;
					Log.d("voice app1", "IO Exception: prepare" + e);
				}
			}
			
			// If the main file cannot be loaded or prepared, the thread ends without playing
			// anything.
			try {
				mp.setDataSource(outfile.getAbsolutePath());
			} catch (Exception e) {
				Log.d("voice app", "IO Exception:" + e);return;
			}
			try {
				mp.prepare();
			} catch (Exception e) {
				Log.d("voice app", "IO Exception: prepare" + e);return;
			}

			
			try {
				int m;

				// For example, command 3 with repeatCount 3 plays summary, then main, then waits 7
				// s, three times over.
				if (SMSaction == true && custom == false)
					repeatCount = 1;
				m = 0;
				while(m < repeatCount) {
				// The summary is played to its end by polling every 300 ms before the main clip
				// starts; an interrupt here leaves the loop.
				if (mp2 != null && summary == true ) {
					try {
						mp2.setVolume(gain,gain);
						mp2.setLooping(false);
						if (!mp2.isPlaying()) {
							mp2.start();
							while (mp2.isPlaying())
								Thread.sleep(300);
						}
					} catch (InterruptedException error) {
						break;
					} catch (Exception error) {
					}
				}
				

				if (mp != null) {
					try {
						mp.setVolume(gain,gain);
						mp.setLooping(false);
						// The main clip is not waited on; the fixed sleep below spaces the
						// repeats, and a clip still playing is not restarted.
						if (!mp.isPlaying())
							mp.start();
					} catch (Exception error) {
						break;
					}
				}

					// An interrupt during this sleep throws InterruptedException, which the outer
					// catch takes, ending run.
					Thread.sleep(7000);
					
				m++;
				}

			} catch (Exception e) {
				
			}

	
			Log.d("Thread", "Exiting ...");
		}

		@Override
		public void onCompletion(MediaPlayer mediaplayer) {
			Log.d("Voice app", "onCompletion called");

		}

	}
}
