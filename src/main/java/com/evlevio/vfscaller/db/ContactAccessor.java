/*
 * Builds the intent that opens the contact picker and, from a contact URI, reads that contact's id
 * and display name and then its phone number into a ContactInformation. The id from the first
 * query feeds the second, so the two queries must run in that order.
 */
package com.evlevio.vfscaller.db;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactAccessor {
	
	/**
	 * Picks a contact.
	 */
	public Intent getPickContactIntent() {
		
		// ACTION_PICK on the contacts table asks the user to choose one contact, whose URI is the
		// kind loadContact queries.
		return new Intent(Intent.ACTION_PICK ,
						ContactsContract.Contacts.CONTENT_URI);
	}

	/**
	 * Reads the contact's id, name and phone number.
	 */
	public ContactInformation loadContact(ContentResolver contextResolver, 
							Uri contactData) {
		
        ContactInformation cll = new ContactInformation();
        // Stays -1 if the contact row is missing, so the phone query below then matches no
        // phone.
        long id=-1; 
        // The projection order fixes the column indexes 0 and 1 read below.
        Cursor cursor = contextResolver.query(contactData, 
        		new String[] {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME}, 
        		null, null, null);         
                
        if (cursor.moveToFirst()) {
        	id=cursor.getLong(0);
        	cll.setContactId(id);
	    	String contactName = cursor.getString(1);
	    	cll.setDisplayName(contactName);
	    }    
	    cursor.close();
	    
	       
	    Uri uri =ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
	    String[] cursorItem= {ContactsContract.CommonDataKinds.Phone.NUMBER};
	    // Sorting by IS_SUPER_PRIMARY descending puts the contact's default number first, so
	    // reading only the first row picks it when one is set, else whichever number comes first.
	    cursor = contextResolver.query(uri, cursorItem, 
	    		ContactsContract.CommonDataKinds.Phone.CONTACT_ID+"="+id, null, ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY+" DESC");
	    if (cursor.moveToFirst()) {
	    	String phoneNumber = cursor.getString(0);	    
	   		cll.setPhoneNumber(phoneNumber);
        }
	    	
	  	cursor.close();
	  	// If no phone row matched, phoneNumber stays null; if the contact row was missing,
	  	// contactId keeps its default of 0.
	  	return cll;
	}
}
