package com.evlevio.vfscaller;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.android.internal.telephony.ITelephony;
import com.evlevio.vfscaller.db.ContactInformation;

import java.lang.reflect.Method;

/**
 *This is incoming call screen. This class creates displays the controls required during calls. 
 */ 

public class IncomingActivity extends Activity implements View.OnTouchListener{
	// Commands to start and stop Dragging
	static final int START_DRAGGING=0;
	static final int STOP_DRAGGING=1;


	KeyguardManager.KeyguardLock mKeyguardLock;
	GestureDetector gestureDetector;
	MyGestureDetector gestureListener;
	// Image view in Incoming Screen
	private ImageView iv_callerImage = null;
	private static TextView txv_phno=null;
	private static boolean dragEnable=false;
	private static Integer AnsMode=1;
	private static ToggleButton btn_speakerIN=null;
	// Phone Controls
	private static Button btn_reject=null;
	private static Button btn_speaker=null;
	
	private static Button btn_hide=null;
	static TelephonyManager tel=null;
	private static ContactInformation contactInfo = null;
	private static float displayScreenHeight = 0;
	private static float displayScreenWidth = 0;
	String tag= "IncomingActivity";
	//Accept Call Control image
	static View accept=null;
	//Decline Call Control image
	static View decline=null;
	private static float selectedImageHeight = 0, selectedImageWidth = 0;
	// landscape display mode flag
	private static boolean FSLandenabled=false;
	// EnableFSIC preference: keep this screen with call controls after answering
	private static boolean FSICenabled=false;
	private static float scaleFactor =1.0f;
	private static Bitmap selectedImage = null;
	private static float dragratio;
	float edgelimit,actionlimit;
	FrameLayout layout;
	private Button btn;
	Button btn2;
	int rightpadding;
	FrameLayout.LayoutParams params,params2;
	ImageView image;
	int imagewidth;
	Integer action=0;
	int status;



	/**
	 * Only a view whose id is literally 1 toggles the speakerphone; any other id does nothing.
	 */
	public void doRequestHandler(View v) {
		
		/* Toggle the loud speaker */
		switch(v.getId()) {
			case 1:
				AudioManager amanager=(AudioManager)getSystemService(AUDIO_SERVICE);
				if (amanager.isSpeakerphoneOn()) {
					amanager.setSpeakerphoneOn(false);
					Toast.makeText(IncomingActivity.this, "Loud Speaker Off", Toast.LENGTH_LONG).show();

					}
			else {
					amanager.setSpeakerphoneOn(true);
					Toast.makeText(IncomingActivity.this, "Loud Speaker On", Toast.LENGTH_LONG).show();

					}
			break;
		}
	}

	public  void doRequestHandlerOutgoing(View v) {
			Class c;
			ITelephony telephonyService;
			try {
				// getITelephony is non-public, so it is reached by reflection. This runs for every
				// button, so a failure here closes the screen even for speaker or hide.
				c = Class.forName(tel.getClass().getName());
				Method m = c.getDeclaredMethod("getITelephony");
				m.setAccessible(true);
				telephonyService = (ITelephony) m.invoke(tel);
	
	
				switch(v.getId()) {
				case R.id.btn_speaker_outgoing:
					AudioManager amanager=(AudioManager)getSystemService(AUDIO_SERVICE);
	
					if (amanager.isSpeakerphoneOn()) {
						amanager.setSpeakerphoneOn(false);
						btn_speaker.setBackgroundResource(R.drawable.speaker_off);
	
						}
				else {
						amanager.setSpeakerphoneOn(true);
						btn_speaker.setBackgroundResource(R.drawable.speaker);
						}
				break;
	
				case R.id.btn_reject_outgoing:
					boolean isOver;
					isOver=telephonyService.endCall();
					// The screen closes and the process exits whether or not endCall reports
					// success.
					if(!isOver) {
						Log.v("endCall", "error");
						IncomingActivity.this.finish();
						System.exit(0);
					}
					else {
						Log.v("endCall", "ok");
						IncomingActivity.this.finish();
						System.exit(0);
					}
					break;
		
				case R.id.btn_hide_outgoing:
					IncomingActivity.this.finish();
					System.exit(0);
					break;
		
		}
		
		} catch (Exception e) {
				e.printStackTrace();
				Log.e("TAG", "FATAL ERROR: could not connect to telephony subsystem");
				Log.e("TAG", "Exception object: "+e);
				// Any exception, including a reflection failure, finishes the activity and exits
				// the process.
				IncomingActivity.this.finish();
				System.exit(0);
		} 
	}
	/**
	 * Unlock the phone when call comes.
	 */
	private void UnlockKeyguard() {
		// The lock is taken only while the keyguard is showing; a null mKeyguardLock leaves
		// LockKeyguard nothing to re-enable.
		if (mKeyguardLock == null)
		  {
		      KeyguardManager kgm = (KeyguardManager)getSystemService(Context.KEYGUARD_SERVICE);

		      if( kgm.inKeyguardRestrictedInputMode() )
		      {
		          mKeyguardLock = kgm.newKeyguardLock("VideoFSCallerIntent.class");
		          mKeyguardLock.disableKeyguard();
		      }
		      else
		          mKeyguardLock = null;
		  }			
		}
	
	private void LockKeyguard() { 
		 if( mKeyguardLock != null )       
		      mKeyguardLock.reenableKeyguard();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LockKeyguard();
	}

	public void onResume(Bundle icicle) {

	}
	


	
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		int value = event.getKeyCode();
		// The call key answers, the end-call key ends the call, and back kills the process.
		// Returning false lets the system handle the key as well.
		if (value == KeyEvent.KEYCODE_CALL)
		{
			gestureListener.doCallControl(1);
		}
		else if (value == KeyEvent.KEYCODE_ENDCALL)
		{
			gestureListener.doCallControl(2);

		}
		else if (value == KeyEvent.KEYCODE_BACK)
		{
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		return false;
	}
	



	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}

	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);

		/* Remove the title bar from the activity. */
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.caller_form);
		SharedPreferences Prefs = PreferenceManager.getDefaultSharedPreferences(this);
		FSICenabled=Prefs.getBoolean("EnableFSIC",false);
		tel=(TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		String state_str = Integer.toString(tel.getCallState());

		Log.v("IA Call State", state_str);

		// If not OFFHOOK or RINGING 
		int callstate=tel.getCallState();
		// With no ringing or active call the screen has nothing to control, so the process is
		// killed before any view setup.
		if(callstate==TelephonyManager.CALL_STATE_IDLE)
		{
			android.os.Process.killProcess(android.os.Process.myPid());
			return;
		}
		CallListener cl = new CallListener();
		tel.listen(cl, PhoneStateListener.LISTEN_CALL_STATE);
		/* Receive Image Path, Phone Number etc information from Intent for which calls
		 * are intercepted.
		 */
		if (contactInfo == null) {
			 // contactInfo is static and created only once; each launch overwrites its fields.
			 contactInfo =new ContactInformation();
		}
		 Bundle extras = getIntent().getExtras();
		 
		 // contactId must be a decimal string; a missing or non-numeric value throws here, outside
		 // any try block.
		 Long contactId= Long.parseLong(extras.getString("contactId"));
		 contactInfo.setContactId(contactId);
		 
		 String displayName=extras.getString("displayName");
		 contactInfo.setDisplayName(displayName);
		 
		 String imagePath=extras.getString("imagePath");
		 contactInfo.setImagePath(imagePath);
		 
		 String phoneNumber=extras.getString("phoneNumber");
		 contactInfo.setPhoneNumber(phoneNumber);
		 
		 // A mode string containing "lan" later selects landscape image loading.
		 String dispmode=extras.getString("displmode");
		 contactInfo.setdMode(dispmode);
		 
		// Store the incoming phone number.
		 Global.phoneNumber = phoneNumber;
		
		txv_phno = (TextView) findViewById(R.id.txv_phno);
		btn_speakerIN = (ToggleButton) findViewById(R.id.btn_speaker);

		iv_callerImage = (ImageView) findViewById(R.id.iv_callerImage);

		btn_speaker = (Button) findViewById(R.id.btn_speaker_outgoing);
		btn_reject = (Button) findViewById(R.id.btn_reject_outgoing);
		btn_hide = (Button) findViewById(R.id.btn_hide_outgoing);

		// Hide hide, speaker and reject button before call accepted. 
		btn_hide.setVisibility(View.INVISIBLE);
		btn_reject.setVisibility(View.INVISIBLE);
		btn_speaker.setVisibility(View.INVISIBLE);
		UnlockKeyguard();
		
		txv_phno.setBackgroundColor(Color.argb(50, 255, 250, 205));
		String phone =contactInfo.getPhoneNumber();
		String contact=contactInfo.getDisplayName();
		txv_phno.append(contact);
		txv_phno.append("\n");// To place phone number in second line.
		txv_phno.append(phone);

		/* Read the screen size and set the drag limits. */
		try {
			IncomingActivity.selectedImage = null;

			Display display = getWindowManager().getDefaultDisplay();
			IncomingActivity.displayScreenHeight= display.getHeight();
			IncomingActivity.displayScreenWidth= display.getWidth();

			// With a screen height of 800, edgelimit is 700 and actionlimit is 690. A drag into
			// (690, 700] arms answering, and one past 700 ends the drag armed.
			edgelimit=displayScreenHeight-100;
			actionlimit=edgelimit-10;
			
		} catch (Exception exception) {
			exception.printStackTrace();
		}
		
		try {
			ImageView iv = iv_callerImage;
			iv.setAdjustViewBounds(true);
			iv.setMaxHeight((int)IncomingActivity.displayScreenHeight);
			iv.setMaxWidth((int)IncomingActivity.displayScreenWidth);
			 // An exception here, such as a null mode, is caught below and leaves the gesture
			 // detector and answer controls unset.
			 if(contactInfo.getdMode().contains("lan")) {
				FSLandenabled=true;
			 }
			 else {
				FSLandenabled=false;
			 }
			 SDImageLoader imageLoader = new SDImageLoader();
			 imageLoader.load(contactInfo.getImagePath(), iv, FSLandenabled);
		     gestureListener = new MyGestureDetector(this);
		     gestureDetector = new GestureDetector(gestureListener);
		    
			
			AnsMode=2;

			// AnsMode 1 uses draggable buttons; any other value shows accept and decline images
			// that act on touch.
			if(AnsMode!=1)
			{
				accept=findViewById(R.id.iv_accept);
				accept.setVisibility(View.VISIBLE);
				
				accept.setOnTouchListener(new AnswerTouchList(this));
				decline=findViewById(R.id.iv_decline);
				decline.setVisibility(View.VISIBLE);
				decline.setOnTouchListener(new DeclineTouchList(this));
			} else {
				//Drag enabled
			 layout=(FrameLayout)findViewById(R.id.LinearLayout01);
			 btn=(Button)findViewById(R.id.btn);
				 btn2=(Button)findViewById(R.id.btn2);
				 // onTouch copies this drawing cache into the dragged image.
				 btn.setDrawingCacheEnabled(true);
				btn2.setDrawingCacheEnabled(true);
			 btn.setVisibility(View.VISIBLE);
			 btn2.setVisibility(View.VISIBLE);
			 btn.setOnTouchListener(this);
			 btn2.setOnTouchListener(new RejectTouchList(this));
			 params=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			 params2=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
			 params.setMargins(20, 10, 20, 10);
			 params2.setMargins(20, 10, 20, 10);
			 
			 params.gravity=Gravity.RIGHT;
             params2.gravity=Gravity.LEFT;
             
			}      
		  } 
		catch (Exception e) {
		  e.printStackTrace();
		  
		}
		
	
	}
	
	/**
	 * Drag-to-answer for btn. DOWN replaces the button with a gray copy under the finger, MOVE
	 * follows the raw Y, and UP restores the button and answers if the drag passed actionlimit.
	 * STOP_DRAGGING blocks further MOVE handling until the next DOWN.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		
		if(event.getAction()==MotionEvent.ACTION_DOWN)
		{
		 action=0;
		status=START_DRAGGING;
		image=new ImageView(this);
		image.setImageBitmap(btn.getDrawingCache());
		ColorFilter gray = new PorterDuffColorFilter(Color.GRAY,
                PorterDuff.Mode.MULTIPLY);
		image.setColorFilter(gray);
		btn.setVisibility(View.INVISIBLE);
		layout.addView(image,params2);
		// Top padding positions the copy, starting 20 px above the touch's raw Y.
		image.setPadding(0, (int)event.getRawY()-20, 0, 0);
		}
		if(event.getAction() == MotionEvent.ACTION_UP)
		{
			status=STOP_DRAGGING;
			Log.i("Drag", "Stopped Dragging");
			layout.removeView(image);
			btn.setVisibility(View.VISIBLE);
			if(action==1) {
				Log.v("Y coord","perfrom action");
				MyGestureDetector detector=new MyGestureDetector(this);
				detector.doCallControl(1);
			}
		}
		else if((event.getAction() == MotionEvent.ACTION_MOVE) && (status==START_DRAGGING))
		{
			btn.setVisibility(View.INVISIBLE);
			
			image.setVisibility(View.VISIBLE);
			System.out.println("Dragging");
			image.setPadding(0, (int)event.getRawY(), 0,0);
			
			if(((int)event.getRawY()>actionlimit) && ((int)event.getRawY()<=edgelimit)) {
				ColorFilter green = new PorterDuffColorFilter(Color.GREEN,
	                    PorterDuff.Mode.MULTIPLY);
				image.setColorFilter(green);
				action=1;
			}
			// Past edgelimit the copy is removed and the drag stops with answering armed; the UP
			// event then answers.
			if((int)event.getRawY()>edgelimit) {
				layout.removeView(image);
				status=STOP_DRAGGING;
				action=1;
			}
			image.invalidate();
		}
		
		// Returning false keeps the button's own touch handling in place.
		return false;
	}
	
	
	class MyGestureDetector extends GestureDetector.SimpleOnGestureListener{
		IncomingActivity activity=null;
		MyGestureDetector(IncomingActivity activity) {
			this.activity=activity;
		}
		
		/**
		 * Action 2 ends the call, 3 silences the ringer, and any other value answers. Ending and
		 * answering without EnableFSIC kill the process, and any exception also exits.
		 */
		public void doCallControl(int action){
			Class c;
			ITelephony telephonyService;
	       	try {
	    		c = Class.forName(tel.getClass().getName());
	    		Method m = c.getDeclaredMethod("getITelephony");
	    		m.setAccessible(true);
	    		telephonyService = (ITelephony) m.invoke(tel);
	        
	        
	    		switch(action) {
	       	
	        case 3:
	        	telephonyService.silenceRinger();
	        	    	break;
	        	    	
	    	case 2:
	    		telephonyService.endCall();
	    		SharedPreferences prefs1=getSharedPreferences("vfsprefs", MODE_PRIVATE);
	    		SharedPreferences.Editor editor1=prefs1.edit();
	    		editor1.putBoolean("outGoing", false);
		    	editor1.putString("laststate","IDLE");
		    	// commit() writes synchronously, so the state is saved before the process is
		    	// killed on the next line.
		    	editor1.commit();
		    	android.os.Process.killProcess(android.os.Process.myPid());
	            break; 
	            
	        default:
	        	// Fall back to a headset button press if answering fails.
	            try {
	            	telephonyService.answerRingingCall();
	        	}catch(Exception e) {
	        		
	        		Intent buttonDown = new Intent(Intent.ACTION_MEDIA_BUTTON);
	                // A headset hook press and release. The permission limits which receivers get
	                // the broadcast.
	                KeyEvent downEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
	                buttonDown.putExtra(Intent.EXTRA_KEY_EVENT, downEvent);
	                sendOrderedBroadcast(buttonDown, "android.permission.CALL_PRIVILEGED");
	                Intent buttonUp = new Intent(Intent.ACTION_MEDIA_BUTTON);
	                KeyEvent upEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
	                buttonUp.putExtra(Intent.EXTRA_KEY_EVENT, upEvent);
	                sendOrderedBroadcast(buttonUp, "android.permission.CALL_PRIVILEGED");
	                Log.v("IA","answered via headset");
	        	}    		
	            // Without EnableFSIC the app records OFFHOOK and exits after answering. With it,
	            // the screen stays and swaps the answer controls for in-call ones.
	            if(FSICenabled==false) {
            		SharedPreferences prefs=getSharedPreferences("vfsprefs", MODE_PRIVATE);
            		SharedPreferences.Editor editor=prefs.edit();
            		editor.putBoolean("outGoing", false);
	            	editor.putString("laststate","OFFHOOK");
	            	editor.commit();
	            	android.os.Process.killProcess(android.os.Process.myPid());
	            }
	            else {
		        	btn_hide.setVisibility(View.VISIBLE);
		    		btn_reject.setVisibility(View.VISIBLE);
		    		btn_speaker.setVisibility(View.VISIBLE);
		    		txv_phno.setVisibility(View.INVISIBLE);
		    		btn_speakerIN.setVisibility(View.INVISIBLE);
		    		if(AnsMode!=1) {
		    		accept.setVisibility(View.INVISIBLE);
		    		decline.setVisibility(View.INVISIBLE);
		    		}
		    		else{
		    			activity.btn.setVisibility(View.INVISIBLE);
		    			activity.btn2.setVisibility(View.INVISIBLE);
		    		}
		    	}
	            
	            
	    }
	
	}catch (Exception e) {
		e.printStackTrace();
		Log.e("TAG", "FATAL ERROR: could not connect to telephony subsystem");
		Log.e("TAG", "Exception object: "+e);
		System.exit(0);
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(0);
		
	        }
	}
			

	@Override
	  public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) { 

	   boolean result = true;
	   // Flings that drift over 250 px vertically are ignored. A leftward swipe over 100 px at
	   // over 100 px/s ends the call and a rightward one answers; x from 300 to 150 ends it.
	   if( Math.abs(e1.getY() - e2.getY()) > 250){ 
	    return false;
	   } else if(e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 100) {
		   		doCallControl(2);
	    } else if(e2.getX() - e1.getX() > 100 && Math.abs(velocityX)> 100) {
	    		
	    		doCallControl(1);
	    } else {
	        	result=false;
	    }
	   return result;
	  } 

		@Override
		  public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
				    float distanceY) {
				   // onScroll, onSingleTapUp and onDown report the event as handled without acting
				   // on it.
				   return true;
				  }

	  @Override
	  public void onLongPress(MotionEvent e) {

	  }

	  @Override
	  public void onShowPress(MotionEvent e) { 
	  }

	  @Override
	  public boolean onSingleTapUp(MotionEvent e) {
	   
	   return true;
	  }
	  @Override
	  public boolean onDown(MotionEvent e) { 
	   return true;
	  }
			}





	}
