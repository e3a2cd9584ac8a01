/*
 * Reacts to outgoing-call, phone-state and SMS broadcasts by looking up the number in the contacts
 * provider, reading the matching DataHelp record and sending commands to SpeechService. An
 * outgoing broadcast only records the dialled number, and the later OFFHOOK broadcast reads it
 * back, so the two must arrive in that order. The flags outGoing, laststate and Gphone are kept in
 * static fields and also in the "vfsprefs" preferences, so each new broadcast sees the previous
 * call state. Incoming texts are spoken through the same service.
 */
package com.evlevio.vfscaller;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evlevio.vfscaller.db.ContactInformation;
import com.evlevio.vfscaller.db.DataHelp;

public class IncomingCallReceiver extends BroadcastReceiver {
	/**
	 * Result of the last DataHelp lookup; it is static, so every receiver instance in the process
	 * shares it, and the RINGING branch reads it again after its try block.
	 */
	private static ContactInformation contactInfo = null;
	private static Intent starterIntent = null;
	private static  Integer repeatcount=1;
	private static String laststate="nothing";
	private static Boolean outGoing=false;
	/**
	 * Set as a side effect of getContactIdByPhoneNumber to the matched contact's name, or to
	 * "Unknown" when no name was found.
	 */
	private static String UnlistedN="Unknown";
	private static DataHelp dh=null;
	private static boolean ACTIVITY_FLAG=false;
	private boolean StartActivityFlag;
	/**
	 * Returns the display name of the first PhoneLookup match, or the number itself when there is
	 * no cursor, no row or an exception, so an unknown sender "5551234" comes back as "5551234".
	 */
	private String getContactName(Context context, String phoneNumber) 
	{
		String message=phoneNumber;
		 Cursor cursor=null;
			try
			{
		    ContentResolver cr = context.getContentResolver();
		    Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
		    Uri.encode(phoneNumber));
		    
		    String[] projection = new String[] { ContactsContract.PhoneLookup.DISPLAY_NAME };
		    cursor = cr.query(uri, projection, null, null, null);
		  
			    if (cursor != null)
			    {
			        if (cursor.moveToFirst()) 
			        {
			            int index = cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
			            message=cursor.getString(index);
			        }
			    }
			    
			}
			catch(Exception e)
			{
				if(cursor!=null)
					cursor.close();
			}
			if(cursor!=null)
				 cursor.close();
		    return message;
		}
    /**
     * Returns the _ID of the first PhoneLookup row and stores that row's name in UnlistedN. A
     * number with no match throws NullPointerException, which both call-state branches catch to
     * mean the number is not in the phone book.
     */
    private String  getContactIdByPhoneNumber(Context context, String phoneNumber) throws Exception 
    {
        String contact_id=null;
        String contact_name=null;
        String[] projection = new String[] {
            ContactsContract.PhoneLookup._ID,
            ContactsContract.PhoneLookup.DISPLAY_NAME
        };
        Uri baseUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
            Uri.encode(phoneNumber));
        Cursor c =context.getContentResolver().query(baseUri, projection, null, null, null);
        int columnIndex;
        if (c.moveToFirst())
        {
        	  columnIndex = c.getColumnIndex(ContactsContract.PhoneLookup._ID);
        	  contact_id= c.getString(columnIndex);
        	  columnIndex = c.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME);
        	  contact_name=c.getString(columnIndex);
        	  if (contact_id != null)
        	   Log.v("id: ", contact_id);
        	  else
        	   Log.v("id:", "null");
        	    
        }
        if (c != null)  c.close(); 
        	
        if (contact_name != null)
        	UnlistedN = contact_name;
        	else UnlistedN="Unknown";
        if (contact_id == null) throw new NullPointerException("Number not in phone book");
        return contact_id;
    }
	
	
    /**
     * Sends Command 3 to SpeechService with the text, repeat count and volume.
     */
    private void speakv(Context context, String speech, int repcount, int volume,boolean use_telephony, boolean force_stop)
    {
       Intent i = new Intent(context,SpeechService.class);
       i.putExtra("Command", 3);
       i.putExtra("TextToSpeak",speech);
       i.putExtra("RepeatCount", repcount);
       i.putExtra("volume", volume);
       context.startService(i);
    }
	
    /**
     * Sends Command 4 to SpeechService with no extras.
     */
    private void SendToServ(Context context)
    {
        Intent i = new Intent(context,SpeechService.class);
        i.putExtra("Command", 4);
        context.startService(i);
     }
	
	/**
	 * Sends Command 1 to SpeechService with the text, repeat count and volume.
	 */
	private void speak(Context context, String speech,  int repcount, int volume, boolean use_telephony, boolean force_stop)
	{
	   Intent i = new Intent(context,SpeechService.class);
	   i.putExtra("Command", 1);
	   i.putExtra("TextToSpeak",speech);
	   i.putExtra("RepeatCount", repcount);
	   i.putExtra("volume", volume);
	   context.startService(i);
	}
	
	/**
	 * Sends Command 2 to SpeechService with no extras.
	 */
	private void stopSpeech(Context context, boolean use_telephony)
	{
	   Intent i = new Intent(context,SpeechService.class);
	   i.putExtra("Command", 2);
	   context.startService(i);
	}

	/**
	 * Preferences are reread on every broadcast, so changes apply to the next call. "CIDRepeat"
	 * and "voiceVolume" are stored as strings, so the default "4" parses to volume 4, and a
	 * non-numeric value throws NumberFormatException out of this method.
	 */
	@Override
	public void onReceive(Context context, Intent intent) 
	{ 
		Bundle bundle = intent.getExtras(); 
		String action = intent.getAction();

		boolean VIDenabled= PreferenceManager.getDefaultSharedPreferences(context).getBoolean("EnableVi", true);
		boolean FSenabled= PreferenceManager.getDefaultSharedPreferences(context).getBoolean("EnableFS", true);
		boolean FSLenabled= PreferenceManager.getDefaultSharedPreferences(context).getBoolean("EnableFSIC",false);
		boolean FSDenabled= PreferenceManager.getDefaultSharedPreferences(context).getBoolean("EnableFSD", true);
		boolean SMSenabled= PreferenceManager.getDefaultSharedPreferences(context).getBoolean("EnableText", false);
		boolean SMSBodyenabled= PreferenceManager.getDefaultSharedPreferences(context).getBoolean("EnableTextBody", false);
		boolean DVenabled= PreferenceManager.getDefaultSharedPreferences(context).getBoolean("EnableDV", false);
		repeatcount=Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("CIDRepeat", "1"));
		Integer volume=Integer.parseInt(PreferenceManager.getDefaultSharedPreferences(context).getString("voiceVolume","4"));
		 // Only saves the dialled number and sets outGoing; commit writes synchronously, so the
		 // values are stored before OFFHOOK is handled.
		 if(action.equalsIgnoreCase(Intent.ACTION_NEW_OUTGOING_CALL))
	     {
	            String outphone = intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
	       
	            if(outphone!=null)
	            	Log.v("outgoing number", outphone);
	            Global.phoneNumber= intent.getStringExtra(Intent.EXTRA_PHONE_NUMBER);
		        SharedPreferences prefs = context.getSharedPreferences("vfsprefs", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = prefs.edit();
		        editor.putBoolean("outGoing",true);
		        editor.putString("Gphone", Global.phoneNumber);
		        editor.commit();
	     }
	          
	    else if (bundle != null  && intent.hasExtra(TelephonyManager.EXTRA_STATE) ) 
		{ 
			String state = bundle.getString(TelephonyManager.EXTRA_STATE); 
			Log.w("IR DEBUG State",state);
			Intent starterIntent;
			// OFFHOOK follows either an answered incoming call or a dialled outgoing one, and the
			// saved flags tell the two apart.
			if(state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK))
			{
				SharedPreferences prefs = context.getSharedPreferences("vfsprefs", Context.MODE_PRIVATE);
				outGoing=prefs.getBoolean("outGoing", false);
				laststate=prefs.getString("laststate", "empty");
				Global.phoneNumber=prefs.getString("Gphone", "empty");
				// Answering moves the state from RINGING to OFFHOOK, so a caller announcement that
				// is still playing is stopped.
				if(laststate.equals(TelephonyManager.EXTRA_STATE_RINGING)){
					stopSpeech(context, false);
				}
				// Only a call flagged by the outgoing broadcast, with "EnableFSD" on, goes on. The
				// flags are reset first so that a later OFFHOOK is not treated as outgoing again.
				if((outGoing==true) && (FSDenabled==true))
				{
					
					outGoing=false;
					laststate=state;
					
					SharedPreferences.Editor editor = context.getSharedPreferences("vfsprefs", Context.MODE_PRIVATE).edit();
			        editor.putBoolean("outGoing",false);
			        editor.putString("laststate",state);
			        editor.putString("Gphone","empty");
			        editor.commit();
				
					 Log.v("IR","dialing detected ");
					 String contactId=null;
					 try
					 {
						 
						 contactId=getContactIdByPhoneNumber(context,Global.phoneNumber);
					 }
					 catch (Exception e)
					 {
						 Log.v("IR","exception from getCOntactid outcall");
						 // Numbers not in the phone book get no screen, so nothing below runs for
						 // them.
						 return;
					 }
					 
					 
					 try{
						 dh=new DataHelp(context);
						 contactInfo = dh.selectNameImagePathByContactId(contactId);
		
						// Starts the service only for a record with an image path and a type
						// containing "pic". Only the number comes from the call; the name, path
						// and id extras are fixed strings.
						if(contactInfo != null && contactInfo.getImagePath()!=null && contactInfo.getmType().contains("pic"))
						{
							starterIntent = new Intent(context, SpeechService.class);
							starterIntent.putExtra("Command",4);
							
							starterIntent.putExtra("mtype","out");
						    starterIntent.putExtra("dmode", "por");
						 	starterIntent.putExtra("phoneNumber",Global.phoneNumber);
						    starterIntent.putExtra("displayName", "noname");
						    starterIntent.putExtra("imagePath", "nouri");
						    starterIntent.putExtra("contactId", "900");
						    context.startService(starterIntent);
						}
					}
					catch (Exception e)
					{
						e.printStackTrace();
						dh.dbClose();
					}
					if(dh!=null)dh.dbClose();
				 }
				 
			}
			else if(state.equals(TelephonyManager.EXTRA_STATE_RINGING)) 
		    { 
				outGoing=false;
				laststate=state;
				Global.phoneNumber = bundle.getString(TelephonyManager.EXTRA_INCOMING_NUMBER); 
				SharedPreferences prefs = context.getSharedPreferences("vfsprefs", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = prefs.edit();
		        editor.putBoolean("outGoing",false);
		        editor.putString("laststate",state);
		        if(Global.phoneNumber!=null)
		          editor.putString("Gphone", Global.phoneNumber);
		        else editor.putString("Gphone", "empty");
		      
		        editor.commit();
				if(Global.phoneNumber!=null)
				    Log.v("Incoming phoneNumber: ", Global.phoneNumber);
				// When no "defvideo" is stored, the default "" turns off both default-video starts
				// below.
				String uriVideo=prefs.getString("defvideo", "");
				String contactId=null;
				 try
				 {
					 contactId=getContactIdByPhoneNumber(context,Global.phoneNumber);
				 }
				 catch (Exception e)
				 {
					 // A number not in the phone book gets the default video when "EnableDV" is on
					 // and a path is stored, then the method returns without opening DataHelp.
					 Log.v("IR","exception from getCOntactid");
					 
					 if(DVenabled==true&&!uriVideo.equals(""))
			    	 {
						 starterIntent = new Intent(context, SpeechService.class);
							starterIntent.putExtra("Command",4);

					    	starterIntent.putExtra("mtype","vid");
					    	starterIntent.putExtra("dmode", "por");
					    	starterIntent.putExtra("phoneNumber",Global.phoneNumber);
					    	starterIntent.putExtra("displayName", "Unknown");
					    	starterIntent.putExtra("imagePath", uriVideo);
					    	starterIntent.putExtra("contactId", "800");
					    	Log.v("IR","about to start default video");
					    	context.startService(starterIntent);
				    		 
			    	 }
					 return;
				 }
				try{
					dh=new DataHelp(context);
					contactInfo = dh.selectNameImagePathByContactId(contactId);
					
					if(contactInfo != null && contactInfo.getImagePath()!=null)
					{
						laststate=state;
						
						String name=contactInfo.getDisplayName() ;
	
						if(name!= null)
							Log.v("name: ",name);
						
						String imagePath=contactInfo.getImagePath();
	
						if(imagePath!= null)
							Log.v("imagePath: ",imagePath);
		 
						String mtype=contactInfo.getmType();
						String dmode=contactInfo.getdMode();
						
						dh.dbClose();
							
						 starterIntent = new Intent(context, SpeechService.class);
						 starterIntent.putExtra("Command",4);

						StartActivityFlag=false;
						// A type containing "pic" needs "EnableFS", and one containing "vid" needs
						// "EnableVi". "pic" is checked first, so a type containing both is sent as
						// "pic". If neither matches, no intent is sent.
						if(mtype.contains("pic")&& FSenabled==true)
						{
						 	starterIntent.putExtra("mtype","pic");
					    	StartActivityFlag=true;
						}
						else if(mtype.contains("vid") && VIDenabled==true)
						{
							 starterIntent.putExtra("mtype","vid");
					    	StartActivityFlag=true;
						}
						
						
						if(StartActivityFlag==true)
				    	{
							// Any dmode containing "lan" is sent as "lan"; every other value, for
							// example "por", becomes "por".
							if(dmode.contains("lan")) 
							{
								starterIntent.putExtra("dmode", "lan");
								
							}
							else 
							{
								starterIntent.putExtra("dmode", "por");
								
							}
							starterIntent.putExtra("phoneNumber",Global.phoneNumber);
							 
							starterIntent.putExtra("displayName", contactInfo.getDisplayName() );
							starterIntent.putExtra("imagePath", contactInfo.getImagePath());
							starterIntent.putExtra("contactId", contactId);
							
							context.startService(starterIntent);
				    		
				    	}
					}

				}
				catch(Exception e) 
				{ 
					ACTIVITY_FLAG=false;
					e.printStackTrace(); 
					dh.dbClose();
				} 
				finally
				{
					dh.dbClose();
				}
				// Handles a contact that is in the phone book but has no record or no image path.
				// Unlike the unknown-number case, it passes the name UnlistedN got from the lookup
				// above and the real contact id.
				if((contactInfo == null || contactInfo.getImagePath()==null) &&DVenabled==true&&!uriVideo.equals(""))
		    	{
					 starterIntent = new Intent(context, SpeechService.class);
			    	 starterIntent.putExtra("Command",4);
			    	  starterIntent.putExtra("mtype","vid");
			    	  starterIntent.putExtra("dmode", "por");
			    	  starterIntent.putExtra("phoneNumber",Global.phoneNumber);
			    	  starterIntent.putExtra("displayName", UnlistedN);
			    	  starterIntent.putExtra("imagePath", uriVideo);
			    	  starterIntent.putExtra("contactId", contactId);
			    	  Log.v("IR","about to start default video");
			    	  context.startService(starterIntent);
		    	 }
		    } 
			else if(state.equals("IDLE") || state.equals(TelephonyManager.EXTRA_STATE_IDLE) || state.equals(TelephonyManager.EXTRA_STATE_OFFHOOK)) 
		    { 
				outGoing=false;
				laststate=state;
				
				SharedPreferences prefs = context.getSharedPreferences("vfsprefs", Context.MODE_PRIVATE);
		        SharedPreferences.Editor editor = prefs.edit();
		        editor.putBoolean("outGoing",false);
		        editor.putString("laststate",state);
		        editor.commit();
		    } 
			
		}
		else if(action.equalsIgnoreCase("android.provider.Telephony.SMS_RECEIVED") && SMSenabled==true)
		{
			outGoing=false;
			SharedPreferences.Editor editor = context.getSharedPreferences("vfsprefs", Context.MODE_PRIVATE).edit();
			editor.putBoolean("outGoing",false);
			editor.commit();
			Object[] pdus = (Object[]) bundle.get("pdus");
		    final SmsMessage[] messages = new SmsMessage[pdus.length];
		    for (int i = 0; i < pdus.length; i++) 
		    {
		        messages[i] = SmsMessage.createFromPdu((byte[]) pdus[i]);
		    }
		   
		    String NameString=getContactName(context,messages[0].getOriginatingAddress());
	   	 	
	   	 	// The announcement names the contact, or the raw sender address when none matches; the
	   	 	// body is appended only when "EnableTextBody" is on.
	   	 	String smsbody="New text message from  " + NameString+".                 ";
	   	 	if(SMSBodyenabled)smsbody+=messages[0].getMessageBody();
	   	 speak(context,smsbody ,1,volume,false,false);
		}
	} 
}
