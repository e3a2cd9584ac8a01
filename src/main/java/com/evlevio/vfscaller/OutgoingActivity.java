/*
 * Shows a full-screen picture of the contact being dialled during an outgoing call, with the name,
 * the number, and buttons for speaker, hang-up and hide. onCreate checks that a call is in
 * progress, resolves the number from the launch intent or Global.phoneNumber to a contact id,
 * reads its DataHelp record and hands the image path to SDImageLoader. With no call, a number not
 * in the phone book, or a record without an image path, it kills its own process. The screen
 * finishes itself when it pauses or stops, or when the end-call key is released.
 */
package com.evlevio.vfscaller;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.telephony.ITelephony;
import com.evlevio.vfscaller.db.ContactInformation;
import com.evlevio.vfscaller.db.DataHelp;

import java.lang.reflect.Method;

public class OutgoingActivity extends Activity {
		private static ContactInformation contactInfo = null;
		private static TextView txv_phno=null;
		private static Button btn_speaker=null;
		private static Button btn_reject=null;
		
		private static TelephonyManager telephonyManager=null;
		private static DataHelp dh = null;
		private static float displayScreenHeight = 0;
		private static float displayScreenWidth = 0;
		private static float selectedImageHeight = 0;
		private static float selectedImageWidth = 0;
		private static int resizedImageHeight = 0;
		private static int resizedImageWidth = 0;
		private static float scaleFactor = 1;
		private static Bitmap selectedImage = null;
		private static boolean FSLandenabled;
		private ImageView iv_callerImage = null;
	
	   /**
	    * Returns the _ID of the first PhoneLookup row and throws NullPointerException when none
	    * matches; unlike the receiver's version, it reads no name.
	    */
	   private  String getContactIdByPhoneNumber(Context context, String phoneNumber) throws Exception 
	    {
	        String contactId=null;
	        String[] projection = new String[] {
	            ContactsContract.PhoneLookup._ID
	                 
	        };
	        Uri baseUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
	            Uri.encode(phoneNumber));
	        Cursor c =context.getContentResolver().query(baseUri, projection, null, null, null);
	        
	        if (c.moveToFirst())
	        {
	        	  int columnIndex = c.getColumnIndex(ContactsContract.PhoneLookup._ID);
	        	  contactId= c.getString(columnIndex);
	        }
	        c.close();
	        if (contactId == null) {
	            throw new NullPointerException("Number not in phone book");
	        }
	        return contactId;
	    }
	
	/**
	 * Click handler switched on view id. getITelephony is fetched by reflection before the switch,
	 * so if that fails, even the speaker and hide buttons land in the catch, which logs and exits
	 * the process.
	 */
	public void doRequestHandlerOutgoing(View v)
	  {
	  try {
		          // Get the getITelephony() method
		         Class<?> telephonyClass = Class.forName(telephonyManager.getClass().getName());
		         Method method = telephonyClass.getDeclaredMethod("getITelephony");
		         method.setAccessible(true);

		         // Get the internal ITelephony object
		         ITelephony telephonyService = (ITelephony) method.invoke(telephonyManager);
		        
		         switch (v.getId()) {
		         
				case R.id.btn_speaker_outgoing:
					// Toggles the speakerphone and swaps the button drawable to match the new
					// state.
					AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					boolean isSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
				    if(isSpeakerPhoneOn){
				   	 audioManager.setSpeakerphoneOn(false);
				   	btn_speaker.setBackgroundResource(R.drawable.speaker_off);
				   	 break;
				    }
				    else if(!isSpeakerPhoneOn){
				   	 audioManager.setSpeakerphoneOn(true);
				   	 btn_speaker.setBackgroundResource(R.drawable.speaker);
				   	break;
				    }
					break;
				case R.id.btn_reject_outgoing:
					// endCall's result only picks the toast text; the activity finishes and the
					// process exits either way.
					if(telephonyService.endCall())
						Toast.makeText(this, "Rejected", Toast.LENGTH_LONG).show();
					else
						Toast.makeText(this, "Not Rejected", Toast.LENGTH_LONG).show();
					
					finish();
					 System.exit(0);
				    break;
				case R.id.btn_hide_outgoing:
					finish();
					System.exit(0);
					break;
				default:
					break;
		    	}
		       
		         

		       } catch (Exception e) {
		         e.printStackTrace();
		         Log.e("TAG", "FATAL ERROR: could not connect to telephony subsystem");
		         Log.e("TAG", "Exception object: " + e);
		         finish();
		         System.exit(0); 
		       }
	   
	        
	  }
	 
	 
	 /**
	  * onPause, onStop and onDestroy all call finish, so the screen does not stay behind once it
	  * leaves the foreground.
	  */
	 @Override
	 public void onDestroy()
	 {
	     super.onDestroy();
	     finish();
	 }
	 @Override
	 public void onPause()
	 {
	     super.onPause();
	     finish();
	     
	 }
	 @Override
	    public void onStop()
	    {
	        super.onStop();
	        finish();
	    }
	 @Override
	    public void onRestart()
	    {
	        super.onRestart();
	        
	    }
	 /**
	  * Releasing the end-call key exits; returning false for every key leaves key handling to the
	  * system.
	  */
	 @Override
	    public boolean onKeyUp(int keyCode, KeyEvent event) {
	        if (event.getKeyCode() == KeyEvent.KEYCODE_ENDCALL) {
	            finish();
	            System.exit(0);
	        }
	    return false;
	    }
	 
	 
 	@Override
	 public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // doRequestHandlerOutgoing reflects on this static field, so it must be set here before
        // any button is pressed.
        telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

				// With no call in progress, the process is killed instead of showing a screen.
				if(telephonyManager.getCallState()==TelephonyManager.CALL_STATE_IDLE)
				{
					Log.v("Outgoing","callstate is 0");
					android.os.Process.killProcess(android.os.Process.myPid());
				}
				else
				{
						Bundle extras = getIntent().getExtras();
						String contactId=null;
					    if (extras != null) 
					    {
					    	// A number in the launching intent replaces Global.phoneNumber;
					    	// without extras, the last stored value is used.
					    	Global.phoneNumber= extras.getString("phoneNumber");
					    }
					    String phoneNumber=Global.phoneNumber;
					 
					    
					    try
					    {
					    	contactId=getContactIdByPhoneNumber(this,phoneNumber);
					    } 
					    catch (Exception e) {
					         android.os.Process.killProcess(android.os.Process.myPid());
					    }
					   
				
						// Android requires requestWindowFeature to be called before
						// setContentView.
						requestWindowFeature(Window.FEATURE_NO_TITLE);
				        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				                        WindowManager.LayoutParams.FLAG_FULLSCREEN);   
					
							
							
							dh = new DataHelp(this);
							 try
							  {
							     contactInfo = dh.selectNameImagePathByContactId(contactId);
							   } 
							    catch (Exception e)
							    {
							    	Log.v("Outgoing","selectnameimagepath excep ");
							    	
							    }
								
							    if(dh!=null)
							    	dh.dbClose();
							  
							
							    if(contactInfo!= null)
								{
							    	if(contactInfo.getImagePath()!= null)
									{
										 setContentView(R.layout.caller_form_outgoing);
										 txv_phno = (TextView) findViewById(R.id.txv_phno_outgoing);
										 btn_speaker=(Button) findViewById(R.id.btn_speaker_outgoing);
										 btn_reject=(Button) findViewById(R.id.btn_reject_outgoing); 
										 iv_callerImage = (ImageView) findViewById(R.id.iv_callerImage_outgoing);
									
										// Draws a translucent background (alpha 50 of 255) behind
										// the text, then shows the name, a newline and the number.
										txv_phno.setBackgroundColor(Color.argb(50, 255, 250, 205));
										 txv_phno.append(contactInfo.getDisplayName()+"");
										 txv_phno.append("\n");
										 txv_phno.append(Global.phoneNumber);
									   	 selectedImage=null;
									   	
										 
											 // Caps the image view at the display's size and lets
											 // it adjust its bounds to the bitmap, so the picture
											 // keeps its aspect ratio.
											 Display display = getWindowManager().getDefaultDisplay(); 
										   	 displayScreenHeight=display.getHeight();
										   	 displayScreenWidth =display.getWidth();

													iv_callerImage.setAdjustViewBounds(true);
													iv_callerImage.setMaxHeight((int) displayScreenHeight);
													iv_callerImage.setMaxWidth((int)displayScreenWidth);
												if(contactInfo.getdMode().contains("lan")) 
													FSLandenabled= true;
												  else 
													FSLandenabled= false;
												SDImageLoader imageLoader=new SDImageLoader();
												 imageLoader.load(contactInfo.getImagePath(), iv_callerImage,FSLandenabled );
												 
								         }
									
							else
							 {	
								// A stored record without an image path also ends the process.
								android.os.Process.killProcess(android.os.Process.myPid());
							 }
						}
				}
					 
							
							
		
						
					}
		        
 }
