/*
 * Static helpers that read the platform contacts provider through the caller's ContentResolver.
 * One resolves a picked contact URI to a numeric id, another loads that contact's photo as a
 * Bitmap, and another lists its phone numbers. None of them keeps any state between calls.
 */
package com.evlevio.vfscaller;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;

import java.io.InputStream;
import java.util.ArrayList;

public final class ContactPhoto {
	
	/**
	 * Returns the parsed _ID of the first row only when its HAS_PHONE_NUMBER value parses above
	 * zero. Otherwise it returns -1, for example when the flag is "0" or the cursor is empty. A
	 * non-numeric flag or id throws NumberFormatException out of the method.
	 */
	public static int findContactIdWithPhone(Context context, Uri contactURI) {
		int contactId = -1;
		ContentResolver cr = context.getContentResolver();
		String[] projection = new String[] { ContactsContract.Contacts._ID,
			ContactsContract.Contacts.HAS_PHONE_NUMBER };
		Cursor cursor = cr.query(contactURI, projection, null, null, null);
		if (cursor.moveToFirst()) {
			int idColumn = cursor.getColumnIndex(ContactsContract.Contacts._ID);
			String contactId1 = cursor.getString(idColumn);
			int phoneColumnIndex = cursor.getColumnIndexOrThrow(ContactsContract.Contacts.HAS_PHONE_NUMBER);
			int hasPhone = Integer.parseInt(cursor.getString(phoneColumnIndex));
			if (hasPhone>0){
				contactId = Integer.parseInt(contactId1);
			}
		}
			
		if (cursor != null) {
			 cursor.close();
		}
		return contactId;
	 }
	
	public static Bitmap loadContactPhoto(Context context, long contactId)
	{
	 // The photo stream is opened against the contact's own URI, built by appending the id to
	 // Contacts.CONTENT_URI.
	 Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
	 Bitmap bitmap = null;
	 InputStream inputStream = ContactsContract.Contacts.openContactPhotoInputStream(context.getContentResolver(), contactUri);
	 // A contact with no photo gives a null stream, so the method returns null. A stream that
	 // cannot be decoded also leaves bitmap null.
	 if (inputStream != null)
	 {
	 bitmap = BitmapFactory.decodeStream(inputStream);
	 // decode the bitmap object
	 try
	 {
	 // Errors while closing the stream are swallowed, so a decoded bitmap is still returned.
	 inputStream.close();
	 }
	 catch (Exception e)
	 {
	 }
	 }
	 return bitmap;
	 }
	
	/**
	 * Collects the NUMBER of every phone data row whose CONTACT_ID equals conId, in cursor order.
	 * If there are no rows the list is empty, because moveToFirst leaves the cursor after the last
	 * row.
	 */
	public static ArrayList getPhoneNumbers(Context context, int conId)
	{
		ArrayList al = new ArrayList();
		Uri queryUri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
		String[] projection = new String[] {
		ContactsContract.CommonDataKinds.Phone.NUMBER};
		// The id is concatenated straight into the selection, so no selection arguments are
		// needed.
		String selection = ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + String.valueOf(conId);
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr.query(queryUri, projection, selection, null, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()){
			String pNumber = cursor.getString(0);
			al.add(pNumber);
			cursor.moveToNext();
		}
		if (cursor != null) {
			cursor.close();
		}
		return al;
	}

	
	}
