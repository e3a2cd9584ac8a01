/*
 * List screen of saved caller entries read from DataHelp, shown as checkable rows with the text
 * "name (type mode)\nphone". Adding starts from a dialog that sets the media type, then opens the
 * contact picker, and hands the result to ContactLoadTask. A later PICK_IMAGE result inserts or
 * edits the entry, depending on purpose. Edit and delete read the checked rows and parse the phone
 * back out of the row text. The round trips between activities share static fields, which are also
 * saved and restored with instance state. onStart rebuilds the list after every change.
 */
package com.evlevio.vfscaller;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.evlevio.vfscaller.db.ContactAccessor;
import com.evlevio.vfscaller.db.ContactInformation;
import com.evlevio.vfscaller.db.DataHelp;

import java.util.ArrayList;
import java.util.List;

public class FScontactsActivity extends ListActivity {
    /**
     * Request codes that onActivityResult uses to tell a contact-picker result from a gallery
     * result.
     */
    private static final int PICK_CONTACT_REQUEST = 1;  
    private static final int PICK_IMAGE = 2;  
    private static Long sID;
    private static String sNAME; 
    private static String sPHONE; 
    /**
     * Contact waiting for insertion. When it is null at insert time, it is rebuilt from sID, sNAME
     * and sPHONE.
     */
    static ContactInformation contactInfo = null;    
    private static String imagePath=null;
    /**
     * Selects the branch taken on a PICK_IMAGE result: "insert" adds an entry, "edit" updates the
     * selected one, and any other value does nothing.
     */
    private static String purpose = "nothing";
    private static String selectedphone = "nophone";
    private static int flag_PICK_CONTACT = 0;
    private static int flag_PICK_IMAGE = 0;
    private static DataHelp dh = null;
    private String [] lv_arr = null;
    private ListView mainListView= null;
    /**
     * -1 means nothing is checked or the list is empty, 0 means a row was selected for edit, and 1
     * means the database edit reported success.
     */
    private static int isEdited = -1;
    private static ContactInformation contactInfoEdit = new ContactInformation();
    /**
     * mtype is "vid" or "pic" and dmode is "por" or "lan". Both are written into each row label by
     * onStart.
     */
    String mtype="notype";
    private static TextView default_txt_view = null;
    static String dmode="por";
    public final ContactAccessor mContactAccessor = new ContactAccessor();
    
    
	/**
	 * Returns 0 when the list is empty, 1 once any delete succeeds, and -1 when no checked row was
	 * deleted.
	 */
	private int deleteCallerInfo () {
        final ArrayList<String> itemsN= new ArrayList<String>();
        ListAdapter listadp=mainListView.getAdapter();
        final int listsize=listadp.getCount();
        if (listsize!=0){
        		int deleted = -1;
	        	for(int i=0;i<=listsize;i++){
	        		if(mainListView.isItemChecked(i)){
	        			String phone = (String) mainListView.getItemAtPosition(i);
	    				// Keeps the text after the newline, which is the phone number. For example
	    				// "Ann (pic por)\n555" becomes "555".
	    				int x = phone.indexOf("\n")+1;
	    				int y = phone.length();
	    				phone = phone.substring(x,y);
	        			itemsN.add(phone);
	        			// itemsN keeps growing, so each delete call is passed every phone checked
	        			// so far in this loop.
	        			String []parr=itemsN.toArray(new String[0]);
	        			dh = new DataHelp(this);
	        			try {
	        				try {
	        					dh.delete(parr);
	        					textToast("Contact deleted successfully");
	        					dh.dbClose();
	        				} 
	        				catch (Exception e) {
	        					e.printStackTrace();		
	        					dh.dbClose();
	        					// On failure the loop moves to the next row without setting
	        					// deleted. The finally block still closes the helper.
	        					continue;
	        				}
	        				deleted = 1;
	        			} finally {
	        				dh.dbClose();
	        			}
	        		}
	            }
	        	return deleted;
   		 }
           else{
   			textToast("Add contact first");
   			return 0;
        }
	}

	/**
	 * Returns -1 when the list is empty or nothing is checked, and 0 otherwise. The options dialog
	 * opens only when exactly one row is checked.
	 */
	private int editCallerInfo() {
		final CharSequence[] items1 = {"change image or video","change to landscape","abort"}; 
        isEdited = -1;

		 final ArrayList<String> itemsE= new ArrayList<String>();
         ListAdapter listadp=mainListView.getAdapter();
         final int listsize=listadp.getCount();
         if (listsize!=0){
        	 for(int i=0;i<listsize;i++){
 	        		if(mainListView.isItemChecked(i)){
 	        			
 	        			isEdited=0;
 	        			String phone = (String) mainListView.getItemAtPosition(i);
 	        			// Type and mode are read from the "(type mode)" label that onStart writes
 	        			// into each row after the name.
 	        			String label = phone.substring(phone.lastIndexOf(" (", phone.indexOf("\n")), phone.indexOf("\n"));
 	        			// A label " (vid lan)" gives mtype "vid" and dmode "lan". Any label
 	        			// without "vid" counts as a picture, and any label without "por" counts as
 	        			// landscape.
 	        			mtype = label.contains("vid") ? "vid" : "pic";
 	        			dmode = label.contains("por") ? "por" : "lan";
 	        			
 	    				int x = phone.indexOf("\n")+1;
 	    				int y = phone.length();
 	    				phone = phone.substring(x,y);
 	        			itemsE.add(phone);
 	            }
 	        	 }
        	 if (isEdited == 0 && itemsE.size() > 1 ){
        		 textToast("Select only one contact");
        		 return isEdited;
        	 }
        	if (isEdited == 0){
        		final String []parr=itemsE.toArray(new String[0]);
        		selectedphone = parr[0];
        		purpose = "edit";
        		// The first two menu entries are relabelled to match the row's current type and
        		// mode.
        		if (mtype.contains("vid")){
            		items1[0] = "change video";
            	} else {
            		items1[0] = "change picture";
            	}
        		if (dmode.contains("por")){
        			items1[1] = "change to landscape";
            	} else {
            		items1[1] = "change to portait";
            	}
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("edit contact");
				builder.setIcon(R.drawable.icon);
				builder.setItems(items1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
						// Item 0 opens the gallery filtered by mtype, and its result reaches
						// onActivityResult with purpose "edit". Item 2 (abort) matches neither
						// branch and does nothing.
						if (item == 0){
							openImageGallery(mtype);
						} else if (item == 1){
							 contactInfoEdit.setPhoneNumber(selectedphone);
							 // Toggles the stored mode: "por" becomes "lan", and anything else
							 // becomes "por".
							 if (dmode.contains("por")){
					        		contactInfoEdit.setdMode("lan");
					           } else {
					            	contactInfoEdit.setdMode("por");
					           }
					        dh = new DataHelp(FScontactsActivity.this);  
					        try{
					        	// Only a return value of 1 counts as success. An exception leaves
					        	// isEdited at 0, so two failure toasts are shown.
					        	isEdited = dh.editdmode(contactInfoEdit);
					        } catch (Exception e) {
					        	textToast("Contact is not saved");
					        }
					        if (isEdited==1){
					        	textToast("Contact image updated successfully");
					        	dmode = contactInfoEdit.getdMode();
					        } else {
					        	textToast("Contact is not saved");
					        }
					        if (dh!=null){
					        	dh.dbClose();
					        }
					        onStart();
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
        	}
        	 return isEdited;
        	 
        		
         }
          else{
        		textToast("Add contact first");
        		isEdited = -1;
                return isEdited;
           } 
              
	}
	
	 /**
	  * Copies every character not equal to c into a buffer of the original length, then trims it
	  * to the count kept. For example removeChar("a-b-c", '-') keeps 3 of 5 characters and returns
	  * "abc".
	  */
	 public static String removeChar(String s, char c) {
        StringBuffer r = new StringBuffer ( s.length() );
        r.setLength ( s.length() );
        int current = 0;
        for (int i = 0; i < s.length(); i ++) {
           char cur = s.charAt(i);
           if (cur != c) r.setCharAt(current++, cur);
        }
        r.setLength ( current );
        return r.toString();
    }
	
	/**
	 * Returns the result of selectAll, or null if DataHelp throws. The database is closed in
	 * finally either way.
	 */
	private List <ContactInformation> getCallerList( ) {
		List<ContactInformation> callerList = null;
        DataHelp dh = null;
        
		try {
            dh = new DataHelp(this);
            callerList = dh.selectAll();
            return callerList;
        } catch(Exception e) {      	
        }
		finally {
			if (dh!=null)
				dh.dbClose();
		}
		return null;
	}
	
	private void loadContactInfo(Uri contactUri){
		// The picked contact URI is loaded asynchronously by ContactLoadTask, not in this method.
		new ContactLoadTask(FScontactsActivity.this).execute(contactUri);
	}
	
	public void addpurpose(String purp) {
		purpose=purp;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)  
	{  
	    super.onActivityResult(requestCode, resultCode, data);  
	    
	    Log.v("OnActResl", "started");
	  // PICK_CONTACT_REQUEST passes the picked URI on for loading. PICK_IMAGE resolves the chosen
	  // file's path and then inserts or edits according to purpose.
	  switch (requestCode){  
	  case PICK_CONTACT_REQUEST:  
		  if (resultCode == RESULT_OK) {
			  Uri contactUri = data.getData();
			  loadContactInfo(contactUri);
		  }  
		  break;  
	  case PICK_IMAGE:
		  if (resultCode != RESULT_OK) {
			  break;
		  }
		  Log.v("OnActResl", "case2");
		  String[] filePathColumn = { MediaStore.MediaColumns.DATA };  
		  if (data != null){  
			  Log.v("OnActResl", "case3");
			  Uri selectedImaOVidUri = data.getData();  
			  @SuppressWarnings("deprecation")
			Cursor cursor = getContentResolver().query(selectedImaOVidUri,          
			    filePathColumn, null, null, null);
			  
			  // If the provider gives no cursor or an empty one, the path component of the
			  // returned URI is used as the file path.
			  if (cursor == null || cursor.isAfterLast()){
				  Log.v("OnActResl", "case4");
    			  imagePath = data.getData().getPath();
			  } else {
				  cursor.moveToFirst();
				  String column = filePathColumn[0];  
				  if(cursor!=null&&cursor.getCount()>0){                  
					  int columnIndex = cursor.getColumnIndex(column);  
					  imagePath = cursor.getString(columnIndex);   
					  cursor.close();
				  } else {
					  textToast("Error 2. please select a photo or video using Gallery");
					  break;
				  }
			  }  
			  if (imagePath != null){
				  Log.v("OnActResl path", imagePath);  
				  if (cursor!=null){  
					  cursor.close();  

				  } else { 
					  textToast("Error 1. please send feedback to developer");
				  }
			  }
			  else {  
				  textToast("could not get path to image");  
				  break;  
			  } 
		  }  
		  else {  
			  textToast("Error 1. please select a photo or video using Gallery");
			  break;  
		  }  
		  if (purpose == null){
			  textToast("Error 2. please send feedback to developer");
			  break;
		  }
		  // If no contact is pending, for example after the activity was recreated, it is rebuilt
		  // from the statics restored in onRestoreInstanceState. If one exists, only its type and
		  // mode are refreshed.
		  if (purpose.equals("insert")) {	
		    	if (contactInfo == null) { 
            		contactInfo = new ContactInformation();
					contactInfo.setContactId(sID);  
					contactInfo.setDisplayName(sNAME);  
					contactInfo.setPhoneNumber(sPHONE);
					contactInfo.setmType(mtype);
					contactInfo.setdMode(dmode);
		    	} else {
					contactInfo.setmType(mtype);
					contactInfo.setdMode(dmode);
				} 
		    	if (contactInfo == null) { 
					textToast("Error 3. please send feedback to developer");
					break;
				} else if (contactInfo.getPhoneNumber() == null) {
					textToast("contact has no phone number");
					break;
				}
		       
	    		flag_PICK_IMAGE = 1;
	    		flag_PICK_CONTACT = 0;
				contactInfo.setImagePath(imagePath);
		    	dh = new DataHelp(this);  
		    	
		    	try {
		    		// Any insert exception is reported to the user as a duplicate contact.
		    		dh.insert(contactInfo);	   
		    		textToast("Contact saved successfully");
		        	dh.dbClose();
		       	} 
		        catch (Exception e) {
		       		textToast("Contact already exists");
		       		dh.dbClose();
		       		break;
		       	}			
		    			    
		        // onStart is called directly to reload the list so the new row shows up.
		        onStart();
		    	break;	   
		    } 
	      else if(purpose.equals("edit")){
	    		// The row to update is identified by selectedphone, which editCallerInfo set.
	    		contactInfoEdit.setImagePath(imagePath);
	    		contactInfoEdit.setPhoneNumber(selectedphone);
    			Log.v("edit filePath: ", imagePath);
    			flag_PICK_IMAGE = 1;
	    		flag_PICK_CONTACT = 0; 
		    	flag_PICK_IMAGE = 0;
		    	dh = new DataHelp(this);  	    	
		    	try { 
		    		isEdited = dh.edit(contactInfoEdit);
		    	}  catch (Exception e) {
		    		textToast("Contact is not saved");  
		    	}
		    	
		    	if (isEdited==1){
		    		textToast("Contact image updated successfully");
		    	} else {
		    		textToast("Contact is not saved");
		    	}
	    		dh.dbClose();
		    } 
		    break;  
	  } 	    
   }

	@Override
	public void onCreate(Bundle savedInstanceState) { 
		Toast.makeText(this, "Released by example_user",Toast.LENGTH_LONG).show();	 
		super.onCreate(savedInstanceState); 			 
		// mainListView and default_txt_view must be bound here, because onStart, which runs after
		// onCreate, uses both.
		setContentView(R.layout.caller_list);
		mainListView = getListView();
	    default_txt_view = (TextView)  findViewById(R.id.default_txt_view);
	} 
	
	/**
	 * Click handler shared by the add, edit and delete buttons, dispatched on the view id.
	 */
	public void doRequestHandlerMain(View btnClicked)  
	{  
        final CharSequence[] items = {"add video contact","add pic contact","abort"}; 
	    switch (btnClicked.getId()){      	
	    case R.id.btn_add:
	    	// New contacts always start in portrait mode. Only the edit dialog switches it.
	    	dmode="por";
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("choose type of contact");
			builder.setIcon(R.drawable.icon);
			builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
		        Intent i = null;
				if (item == 0){
			    	mtype ="vid";
			    } else if (item == 1){
			    	mtype ="pic";
			    } else {
			    	// Abort returns before the contact picker is launched, so mtype stays
			    	// unchanged.
			    	return;
			    }
				i = mContactAccessor.getPickContactIntent();
		        startActivityForResult(i, PICK_CONTACT_REQUEST);  
			}
			});
			AlertDialog alert = builder.create();
			alert.show();
	    break; 
	    case R.id.btn_edit: 
	    	int eb = editCallerInfo();
	    	// -1 from edit or delete means no row was checked or the list was empty.
	    	if (eb==-1){
	    		textToast("   Select contact first  ");
	    	}
	    	onStart();	    	
	    break; 
	    case R.id.btn_del: 
	    	int db = deleteCallerInfo();
	    	if (db==-1){
	    		textToast("   Select contact first  ");
	    	}
	    	onStart();	    	
	    break; 
	    }
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		 boolean successchk = false;
		 ArrayList <ContactInformation> callerList = (ArrayList<ContactInformation>) getCallerList();
		 mainListView.setCacheColorHint(0);		
		
		 // The array is sized to the stored entry count, so a list with no entries produces an
		 // empty adapter and shows the default text.
		 lv_arr = new String[callerList.size()];
		 int i=0;
	        
		 for (ContactInformation contactInfo : callerList) {
			 lv_arr[i] = contactInfo.getDisplayName();
			 String modeT = contactInfo.getmType();
			 String dmodeT = contactInfo.getdMode();
			 StringBuilder sb = new StringBuilder(String.valueOf(lv_arr[i]));
             // The same StringBuilder is appended twice, so the final row is "name (type
             // mode)\nphone", for example "Ann (vid por)\n555". Edit and delete parse this exact
             // format.
             lv_arr[i] = sb.append(" (" + modeT + " " + dmodeT + ")\n").toString();
             lv_arr[i] = sb.append(contactInfo.getPhoneNumber()).toString();
			 successchk = true;
			 i++;
		 }
		 
		
		
		 if (successchk){
			
			 default_txt_view.setEnabled(false);
			 default_txt_view.setVisibility(View.INVISIBLE);
		 } else {
			 default_txt_view.setEnabled(true);
			 default_txt_view.setVisibility(View.VISIBLE);
		 }
		 ArrayAdapter<?> listadp;
		 listadp = new ArrayAdapter<Object>(this, R.layout.my_simple_selectable_list_item, lv_arr);       
		 mainListView.setAdapter(listadp);
		 mainListView.setItemsCanFocus(false);
		 // Multiple choice lets several rows be checked at once. Delete handles them all, but edit
		 // refuses more than one.
		 mainListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	}	

	protected void openImageGallery(String filetype) { 
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        if (filetype.contains("p")){
        	intent.setType("image/*");
        } else {
        	intent.setType("video/*");
        }
	    startActivityForResult( intent, PICK_IMAGE);  
    }
	
	public void textToast (String tr) {
  		Toast toast1= Toast.makeText(getApplicationContext(), tr, Toast.LENGTH_LONG);
  		// Long toast centred horizontally near the bottom, raised 80 pixels from the edge.
  		toast1.setGravity(Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL, 0, 80);
  		toast1.show();
  	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// The keys match onSaveInstanceState. This keeps a pending add or edit working when its
		// result arrives after the activity is recreated. getLong returns 0 when "ID" was never
		// saved.
		if (savedInstanceState != null) {
			purpose = savedInstanceState.getString("PURP");
			selectedphone = savedInstanceState.getString("SELPHONE");
			mtype = savedInstanceState.getString("MTYPE");
			dmode = savedInstanceState.getString("DMODE");
			sID = savedInstanceState.getLong("ID");
			sNAME = savedInstanceState.getString("NAME");
			sPHONE = savedInstanceState.getString("PHONE");
		
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		outState.putString("PURP",purpose);
		outState.putString("SELPHONE",selectedphone);
		outState.putString("MTYPE",mtype);
		outState.putString("DMODE",dmode);
		
		// Contact fields are saved only while a contact is pending, and name and phone only when
		// they are non-null.
		if (contactInfo != null) {
	    	outState.putLong("ID",contactInfo.getContactId());  
			if (contactInfo.getDisplayName() != null)
				outState.putString("NAME",contactInfo.getDisplayName());  
			if (contactInfo.getPhoneNumber() != null)
				outState.putString("PHONE",contactInfo.getPhoneNumber()); 
		} 
	}
}
