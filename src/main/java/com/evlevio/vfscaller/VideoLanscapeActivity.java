/*
 * Shows a landscape call screen over the lock screen and turns touches, flings and hardware keys
 * into answer, reject or silence requests. onCreate leaves at once when the phone is idle.
 * Otherwise it fills a shared ContactInformation from the launching intent, plays the caller
 * video, shows the photo and wires either accept/decline views or two drag buttons. Gestures, keys
 * and the drag listeners reach telephony through MyGestureDetector.doCallControl, which gets the
 * hidden ITelephony interface by reflection on the static TelephonyManager. The drag listeners
 * share this activity's status, action, image and limit fields.
 */
package com.evlevio.vfscaller;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.internal.telephony.ITelephony;
import com.evlevio.vfscaller.db.ContactInformation;

import java.lang.reflect.Method;

/**
 * Serves itself as the touch listener for the drag-to-answer button btn; btn2 gets its own
 * VLRejectTouchList.
 */
public class VideoLanscapeActivity extends Activity implements View.OnTouchListener {
	private Button btn;
	private int widthPix, heightPix;
	private float density;
	private static boolean FSLandenabled, FSICenabled;
	/**
	 * Set only when UnlockKeyguard disabled a keyguard that was restricting input; LockKeyguard
	 * re-enables through it.
	 */
	KeyguardManager.KeyguardLock mKeyguardLock;
	private ImageView iv_callerImage = null;
	String tag = "IncomingActivity";
	private static TextView txv_phno = null;
	private static boolean dragEnable = false;
	/**
	 * 1 selects the two drag buttons and any other value the accept/decline views; onCreate
	 * assigns it just before testing it.
	 */
	private static Integer AnsMode = 1;
	private static ToggleButton btn_speakerIN = null;
	private static Button btn_reject = null, btn_hide = null;
	private static Button btn_speaker = null;
	/**
	 * Assigned in onCreate and read by doRequestHandlerOutgoing and doCallControl, so neither can
	 * reach telephony before onCreate has run.
	 */
	static TelephonyManager telephonyManager = null;

	// photo related
	private static ContactInformation contactInfo = null;
	private static float displayScreenHeight = 0f;
	private static float displayScreenWidth = 0f;
	private static float selectedImageHeight = 0f;
	private static float selectedImageWidth = 0f;
	private static float scaleFactor = 1f;
	private static Bitmap selectedImage = null;
	private static float dragratio;
	/**
	 * START_DRAGGING and STOP_DRAGGING are the two values of status, checked by every drag
	 * listener before handling a move.
	 */
	static final int START_DRAGGING = 0;
	static final int STOP_DRAGGING = 1;
	static View accept = null;
	static View decline = null;
	Button btn2;
	FrameLayout.LayoutParams params,params2;
	FrameLayout layout;
    ImageView image;
    int status, imagewidth;
    /**
     * Becomes 1 once a drag enters the arming band or passes edgelimit; a release acts only when
     * it is 1.
     */
    Integer action = 0;
    /**
     * edgelimit is display width minus 100 and actionlimit 10 less; raw positions in (actionlimit,
     * edgelimit] arm an action and beyond edgelimit stop the drag.
     */
    float edgelimit, actionlimit;
    boolean SPenabled;
    GestureDetector gestureDetector;
    MyGestureDetector gestureListener;
    int rightpadding;
	/**
	 * Works only while mKeyguardLock is null, and takes a lock only if the keyguard is currently
	 * restricting input, so repeated calls never disable it twice.
	 */
	private void UnlockKeyguard() {
		if (mKeyguardLock == null) {
			KeyguardManager mKeyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
			if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
				mKeyguardLock = mKeyguardManager.newKeyguardLock("VideoFSCallerIntent.class");
				mKeyguardLock.disableKeyguard();
			} else
				mKeyguardLock = null;
		}
	}

	/**
	 * Re-enables only a keyguard that UnlockKeyguard disabled; otherwise does nothing.
	 */
	private void LockKeyguard() {
		if (mKeyguardLock != null)
			mKeyguardLock.reenableKeyguard();
	}

	/**
	 * A view with id 1 toggles speakerphone and shows a toast naming the new state; any other id
	 * does nothing.
	 */
	public void doRequestHandler(View v) {
		switch (v.getId()) {
		case 1:
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (audioManager.isSpeakerphoneOn()) {
				audioManager.setSpeakerphoneOn(false);
				Toast.makeText(this, "Loud Speaker Off", Toast.LENGTH_LONG)
						.show();
			} else {
				audioManager.setSpeakerphoneOn(true);
				Toast.makeText(this, "Loud Speaker On", Toast.LENGTH_LONG)
						.show();
			}
			break;
		}
	}

	/**
	 * Handles the outgoing-call buttons by view id. Speaker toggles speakerphone and swaps the
	 * button background, reject ends the call, and hide just closes. ITelephony is fetched before
	 * the switch, so a failure to get it closes the activity and exits the process even for the
	 * speaker button.
	 */
	public void doRequestHandlerOutgoing(View view) {
		try {

			// ---get the getITelephony() method
			Class<?> telephonyClass = Class.forName(telephonyManager.getClass()
					.getName());
			// getITelephony is not public on TelephonyManager, so it is found by declared name on
			// the manager's runtime class and made accessible before invoking.
			Method methodGetITelephony = telephonyClass.getDeclaredMethod(
					"getITelephony", (Class[]) null);
			methodGetITelephony.setAccessible(true);
			ITelephony phone = (ITelephony) methodGetITelephony.invoke(
					telephonyManager, (Object[]) null);

			switch (view.getId()) {
			case R.id.btn_speaker_outgoing:
				AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				if (audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(false);
					view.setBackgroundResource(R.drawable.speaker_off);
				} else {
					audioManager.setSpeakerphoneOn(true);
					view.setBackgroundResource(R.drawable.speaker);
				}
				break;
			case R.id.btn_reject_outgoing:
				// Both outcomes close the screen and exit the process; only the toast text
				// differs.
				if (phone.endCall() == true) {
					Toast.makeText(this, "Rejected", Toast.LENGTH_LONG).show();
					finish();
					System.exit(0);
					break;
				} else {
					Toast.makeText(this, "Not Rejected", Toast.LENGTH_LONG)
							.show();
					finish();
					System.exit(0);
				}
				break;
			case R.id.btn_hide_outgoing:
				finish();
				System.exit(0);
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("TAG",
					"FATAL ERROR: could not connect to telephony subsystem");
			Log.e("TAG", "Exception object: " + e);
			finish();
			System.exit(0);
		}
	}

	/**
	 * Taking a Bundle makes this an overload, not an override of Activity.onResume(), so the
	 * lifecycle never calls it.
	 */
	public void onResume(Bundle savedInstanceState) {
	}

	/**
	 * Starts the caller video for contactInfo, so contactInfo must be filled first, as onCreate
	 * does before calling this.
	 */
	protected final void bindCallerInfo(VCIVideoView videoView) {
		videoView.playCallerVideo(contactInfo, new LandscapeShareCallback(this));
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		int action = event.getKeyCode();
		switch (action) {
		case KeyEvent.KEYCODE_CALL:
			gestureListener.doCallControl(1);
			break;

		case KeyEvent.KEYCODE_ENDCALL:
			gestureListener.doCallControl(2);
			break;
		case KeyEvent.KEYCODE_BACK:
			finish();
			break;
		}

		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// These window flags let the screen appear and wake over the lock screen, stay on, ignore
		// cheek touches and hide the status bar.
		getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_IGNORE_CHEEK_PRESSES);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.video_lanscape);
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		heightPix = metrics.heightPixels;
		widthPix = metrics.widthPixels;
		density = metrics.density;
		FSICenabled = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("EnableFSIC", false);
		SPenabled = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("EnableSP", true);
		telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		 int state = telephonyManager.getCallState();
		 String stateString = Integer.toString(state);
		 if(stateString!=null)
		 {
		 Log.v("IA Call State", stateString);
		 }
		if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
			// No active call: kill the process
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		else{
		
		// From here CallListener receives every call-state change for this process.
		CallListener callListener = new CallListener();
		telephonyManager.listen(callListener, PhoneStateListener.LISTEN_CALL_STATE);

		// get data from bundle
		if (contactInfo == null)
			contactInfo = new ContactInformation();
		// The intent must carry contactId as a string of digits; a missing extra or non-numeric
		// text throws here, outside the try below, and aborts onCreate.
		Long contactId = Long.parseLong((getIntent().getExtras()
				.getString("contactId")));
		contactInfo.setContactId(contactId);
		String displayName = getIntent().getExtras().getString("displayName");
		contactInfo.setDisplayName(displayName);
		String imagePath = getIntent().getExtras().getString("imagePath");
		contactInfo.setImagePath(imagePath);
		String phoneNumber = getIntent().getExtras().getString("phoneNumber");
		contactInfo.setPhoneNumber(phoneNumber);
		Global.phoneNumber = phoneNumber;
		txv_phno = (TextView) findViewById(R.id.txv_phno);
		
		Display display = getWindowManager().getDefaultDisplay();
	
		displayScreenHeight = display.getHeight();
		displayScreenWidth = display.getWidth();
		// Example: a display 800 wide gives edgelimit 700 and actionlimit 690, the thresholds the
		// drag listeners compare raw X against.
		edgelimit= displayScreenWidth-(100);
		actionlimit=edgelimit-10;
		// Alpha 50 of 255 keeps the name and number panel mostly see-through over the video.
		txv_phno.setBackgroundColor(Color.argb(50, 255, 250, 205));
		txv_phno.append(contactInfo.getDisplayName());
		txv_phno.append("\n");
		txv_phno.append(contactInfo.getPhoneNumber());

		try {

			VCIVideoView videoView = (VCIVideoView) findViewById(R.id.videoView);
			bindCallerInfo(videoView);
			LinearLayout llc = (LinearLayout) findViewById(R.id.llContactInfo);
			// The contact panel is sized heightPix wide and widthPix tall, pinned to the top of
			// the frame.
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
					(heightPix), (widthPix), Gravity.TOP);
			boolean addBottomPadding = false;
			if (addBottomPadding) {
				llc.setPadding(0, 0, 0, (int) (10 * density));
			}
			llc.setLayoutParams(lp);

			FrameLayout flPhoto = (FrameLayout) findViewById(R.id.flPhoto);

			ImageView iv = (ImageView) findViewById(R.id.ivPhoto);
		
			Bitmap bitmap = null;
			// The photo is loaded only when the EnableSP preference is on (default true); with no
			// bitmap both the photo frame and the image are hidden.
			if (SPenabled) {
				bitmap = ContactPhoto.loadContactPhoto(this,
						contactInfo.getContactId());
			}

			if (bitmap != null) {

				iv.setImageBitmap(bitmap);

			} else {
				flPhoto.setVisibility(View.GONE);
				iv.setVisibility(View.GONE);
			}

			FrameLayout fl = (FrameLayout) findViewById(R.id.flMain);
			fl.setBackgroundColor(Color.rgb(192, 192, 192));
			
			// This must be set before the touch listeners below, since VLDeclineTouchList and
			// VLRejectTouchList call doCallControl through it.
			gestureListener = new MyGestureDetector(this);
			gestureDetector = new GestureDetector(gestureListener);
			// Taken at flipMain, so that the whole gesture comes in the turned coordinates.
			findViewById(R.id.flipMain).setOnTouchListener(new View.OnTouchListener() {
				public boolean onTouch(View v, MotionEvent event) {
					return gestureDetector.onTouchEvent(event);
				}
			});
		
			AnsMode = 2;
			// The drag-button branch below is the only place that sets layout, btn, btn2, params
			// and params2, which the drag listeners dereference.
			if (AnsMode != 1) {
				LinearLayout ll2 = (LinearLayout) findViewById(R.id.llButtons);
				// The button bar is 20 pixels taller than widthPix, and 15 * density converts 15
				// dp of bottom padding into pixels.
				FrameLayout.LayoutParams ll2fl = new FrameLayout.LayoutParams((heightPix), (widthPix+20), Gravity.TOP);
				ll2.setLayoutParams(ll2fl);
				ll2.setPadding(0, 0, 0, (int) (15 * density));
									
				ll2.setVisibility(View.VISIBLE);
				accept = findViewById(R.id.iv_accept);
				accept.setVisibility(View.VISIBLE);
				accept.setOnTouchListener(new VLAnswerTouchList(this));
				decline = findViewById(R.id.iv_decline);
				decline.setVisibility(View.VISIBLE);
				decline.setOnTouchListener(new VLDeclineTouchList(this));
				
			} else {
				
				layout = (FrameLayout) findViewById(R.id.LinearLayout01);
				FrameLayout.LayoutParams ll2fl = new FrameLayout.LayoutParams((heightPix), (widthPix+10), Gravity.TOP);
				layout.setLayoutParams(ll2fl);
				btn = (Button) findViewById(R.id.btn);
				btn2 = (Button) findViewById(R.id.btn2);
				// The drawing cache must be on so the touch listeners can copy each button's
				// rendered bitmap into the dragged ImageView.
				btn.setDrawingCacheEnabled(true);
				btn2.setDrawingCacheEnabled(true);
				btn.setVisibility(View.VISIBLE);
				btn2.setVisibility(View.VISIBLE);
				btn.setOnTouchListener(this);
				btn2.setOnTouchListener(new VLRejectTouchList(this));
			     // params puts the reject copy at the top and params2 the answer copy at the
			     // bottom, both with 20 px side and 10 px top and bottom margins.
			     params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				params2=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
				params.setMargins(20, 10, 20, 10);
				params2.setMargins(20, 10, 20, 10);
				params2.gravity=Gravity.BOTTOM;
				params.gravity=Gravity.TOP;				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		}
		
	}

	/**
	 * Drag-to-answer for btn, built like VLRejectTouchList but with the copy added at the bottom
	 * through params2, a green tint when armed, and an answer on release.
	 */
	@Override
	public boolean onTouch(View v1, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
	        action=0;
	        status = START_DRAGGING;
	        image = new ImageView(this);      
	        image.setImageBitmap(btn.getDrawingCache());
	        
	        PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
	        image.setColorFilter(filter);
	        btn.setVisibility(View.INVISIBLE);
	        layout.addView(image, params2);
	        image.setPadding(0, (int) event.getRawX()-20, 0, 0);
	    }
	    if (event.getAction() == MotionEvent.ACTION_UP) {
	        status = STOP_DRAGGING;
	        Log.i("Drag","UP Stopped Dragging");
	        layout.removeView(image);
	        btn.setVisibility(View.VISIBLE);
	        // doCallControl(1) takes the default branch, which answers the call and closes the
	        // activity.
	        if(action==1){
	        	Log.v("Y coord", "perfrom action");
	        	// A new detector on the same activity behaves like gestureListener.
	        	MyGestureDetector mgd= new MyGestureDetector(this);
	        	mgd.doCallControl(1);
	        	Log.v(tag, "answer drag");
	        }
	    }else if (event.getAction() == MotionEvent.ACTION_MOVE) {
	        if (status == START_DRAGGING) {
	            btn.setVisibility(View.INVISIBLE);
	            image.setVisibility(View.VISIBLE);
	            System.out.println("Dragging");
	            image.setPadding(0, (int) event.getRawX() , 0, 0);
	            // Raw X in (actionlimit, edgelimit], for example 691 to 700 on a display 800 wide,
	            // turns the copy green and arms the answer.
	            if ((int) event.getRawX()>actionlimit && (int) event.getRawX()<=edgelimit) {
				    PorterDuffColorFilter filter = new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
				    image.setColorFilter(filter);
				    action=1;
				}
	            // Past edgelimit the copy is dropped and later moves are ignored, but action stays
	            // 1, so the release still answers.
	            if ((int) event.getRawX()>edgelimit) {
	            	layout.removeView(image);
	            	status = STOP_DRAGGING;
	            	action=1;
				}
	            image.invalidate();
	        }
	    }
	 
		// Returning false lets btn's own touch handling run as well.
		return false;
	}
	/**
	 * Maps horizontal flings to call actions and holds doCallControl, which onKeyUp and the
	 * landscape touch listeners use. activity is the screen it closes after answering or
	 * rejecting.
	 */
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener {
		VideoLanscapeActivity activity=null;
		MyGestureDetector(VideoLanscapeActivity videoLanscapeActivity) {
			this.activity=videoLanscapeActivity;
		}

		/**
		 * 2 ends the call and closes the activity, 3 silences the ringer and keeps the screen up,
		 * and any other code, 1 included, answers and closes. A failure to get ITelephony, end the
		 * call or silence the ringer exits the process.
		 */
		public void doCallControl(int action) {
			try {
				// ---get the getITelephony() method
				Class<?> telephonyClass = Class.forName(telephonyManager.getClass()
						.getName());
				Method methodGetITelephony = telephonyClass.getDeclaredMethod(
						"getITelephony", (Class[]) null);
				methodGetITelephony.setAccessible(true);

				// ---get a ITelephony object---
				ITelephony phone = (ITelephony) methodGetITelephony.invoke(
						telephonyManager, (Object[]) null);
				switch (action) {
				// Though listed first, default still matches only codes other than 2 and 3.
				default:
					try {
						phone.answerRingingCall();
					} catch (Exception e1) {
						// Fall back to simulating a headset button press and release
						Intent buttonDown = new Intent(
								Intent.ACTION_MEDIA_BUTTON);
						buttonDown
								.putExtra(
										Intent.EXTRA_KEY_EVENT,
										new KeyEvent(
												KeyEvent.ACTION_DOWN,
												KeyEvent.KEYCODE_HEADSETHOOK));
						// Sent as ordered broadcasts reaching only receivers that hold
						// CALL_PRIVILEGED, down before up, so a receiver sees a complete
						// headset-button press.
						sendOrderedBroadcast(buttonDown,
								"android.permission.CALL_PRIVILEGED");

						Intent buttonUp = new Intent(
								Intent.ACTION_MEDIA_BUTTON);
						buttonUp.putExtra(
								Intent.EXTRA_KEY_EVENT,
								new KeyEvent(KeyEvent.ACTION_UP,
										KeyEvent.KEYCODE_HEADSETHOOK));
						sendOrderedBroadcast(buttonUp,
								"android.permission.CALL_PRIVILEGED");
						Log.v("IA", "answered via headset");
					}
					// The screen closes after answering, whether the direct call or the headset
					// fallback was used.
					activity.finish();
					break;
				case 2:
					phone.endCall();
					activity.finish();

					break;
				case 3:
					phone.silenceRinger();
					break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("TAG",
						"FATAL ERROR: could not connect to telephony subsystem");
				Log.e("TAG", "Exception object: " + e);
				System.exit(0);
				android.os.Process.killProcess(android.os.Process.myPid());
				System.exit(0);
			}
		}

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			// Example: a swipe from x 400 to 250, drifting 30 px vertically at velocityX -900,
			// rejects, and the same swipe from 250 to 400 answers. More than 250 px of vertical
			// travel, or 100 px or less horizontally, is ignored.
			float sensitivity = 250;
			if ((Math.abs(e1.getY() - e2.getY())) > sensitivity) {
				return false;
			} else {
				if ((e1.getX() - e2.getX()) > 100
						&& Math.abs(velocityX) > 100) {
					doCallControl(2);
					return true;
				} else if ((e2.getX() - e1.getX()) > 100
						&& Math.abs(velocityX) > 100) {
					doCallControl(1);
					return true;
				} else {
					return false;
				}

			}
		}

		@Override
		public void onLongPress(MotionEvent e) {
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// Scrolls are reported handled but change nothing.
			return true;

		}

		@Override
		public void onShowPress(MotionEvent e) {
		}

		@Override
		public boolean onSingleTapUp(MotionEvent e) {
			return true;
		}
	}

}
