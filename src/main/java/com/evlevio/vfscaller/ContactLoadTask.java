/*
 * Loads a contact's information from a URI on a background thread, then on the UI thread stores it
 * in the activity's static contactInfo, records the "insert" purpose and opens the image gallery
 * for the activity's mtype.
 */
package com.evlevio.vfscaller;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.AsyncTask;

import com.evlevio.vfscaller.db.ContactAccessor;
import com.evlevio.vfscaller.db.ContactInformation;

class ContactLoadTask extends AsyncTask<Uri, Void,ContactInformation>{
	FScontactsActivity activity;
	
	
	
	public ContactLoadTask(FScontactsActivity a) {
		activity = a;
	}
    protected  ContactInformation doInBackground(Uri... ip) {
           	
           // Only the first URI given to execute is used.
           return activity.mContactAccessor.loadContact(activity.getContentResolver(), ip[0]);
   	   }
   	protected void onPostExecute(ContactInformation res) {
   		FScontactsActivity.contactInfo = res;
   		activity.addpurpose("insert");
   		activity.openImageGallery(activity.mtype);
   	}        
}
