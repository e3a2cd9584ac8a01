package com.evlevio.vfscaller.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the phone's contacts database (ContactsContract.AUTHORITY). It serves, from the
 * contacts a test adds, the queries the app makes: phone_lookup/NUMBER (_id, display_name), a
 * contact's own row contacts/ID (_id, display_name, has_phone_number), its numbers data/phones
 * with the contact id in the selection (data1), and its photo contacts/ID/photo (data15).
 */
public class ContactsStandIn extends ContentProvider {

	private final List<Object[]> contacts = new ArrayList<Object[]>();

	/** number and photo may be null: a contact without a phone number or without a photo. */
	public void add(long id, String name, String number, byte[] photo) {
		contacts.add(new Object[] {id, name, number, photo});
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		List<String> path = uri.getPathSegments();
		MatrixCursor cursor = new MatrixCursor(projection);
		for (Object[] contact : contacts) {
			boolean match;
			if (path.get(0).equals("phone_lookup")) {
				match = path.get(1).equals(contact[2]);
			} else if (path.get(0).equals("data")) {
				match = contact[2] != null && selection.replaceAll("\\D", "").equals(contact[0].toString());
			} else {
				match = path.get(1).equals(contact[0].toString()) && (path.size() == 2 || contact[3] != null);
			}
			if (match) {
				MatrixCursor.RowBuilder row = cursor.newRow();
				for (String column : projection) {
					row.add(value(contact, column));
				}
			}
		}
		return cursor;
	}

	private static Object value(Object[] contact, String column) {
		switch (column) {
		case "_id":
			return contact[0];
		case "display_name":
			return contact[1];
		case "has_phone_number":
			return contact[2] == null ? 0 : 1;
		case "data1":
			return contact[2];
		case "data15":
			return contact[3];
		default:
			return null;
		}
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
