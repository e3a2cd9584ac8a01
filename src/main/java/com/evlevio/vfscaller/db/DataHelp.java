/*
 * Stores caller entries in one SQLite table with at most one row per contact id. The constructor
 * opens the database through OpenHelper and compiles the insert statement once for every later
 * insert. Every other method uses that same handle, so dbClose must come last. Deletes and updates
 * match rows by phone number, the single lookup matches by contact id, and selectAll returns every
 * row sorted by name.
 */
package com.evlevio.vfscaller.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class DataHelp {

	private static final String DATABASE_NAME = "vfscaller_db.db";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "caller_info";

	private Context context;

	private SQLiteDatabase db;

	private SQLiteStatement insertStmt;
	private static final String INSERT = "insert into " + TABLE_NAME + 
								"(contact_id,phone_number,name,image_path,mtype,dmode) values (?,?,?,?,?,?)";

	public DataHelp(Context context) {
		this.context = context;
		OpenHelper openHelper = new OpenHelper(this.context);
		// Creates the table through onCreate on first use, or recreates it through onUpgrade when
		// DATABASE_VERSION rises.
		this.db = openHelper.getWritableDatabase();
		this.insertStmt = this.db.compileStatement(INSERT);
	}

	public void dbClose(){
		if(db.isOpen()){db.close();}
	}
	
	public long insert(ContactInformation cll) throws Exception{
		
		// Bind indexes 1 to 6 follow the column order in INSERT. Every string field must be set,
		// since each is trimmed before binding.
		this.insertStmt.bindLong(1, cll.getContactId());
		this.insertStmt.bindString(2, cll.getPhoneNumber().trim());
		this.insertStmt.bindString(3, cll.getDisplayName().trim());
		this.insertStmt.bindString(4, cll.getImagePath().trim());
		this.insertStmt.bindString(5, cll.getmType().trim());
		this.insertStmt.bindString(6, cll.getdMode().trim());
			
		Log.v("db insert",cll.getPhoneNumber().trim()+cll.getDisplayName().trim()+
							cll.getImagePath().trim()+cll.getmType().trim()+cll.getdMode().trim());
		// Returns the new row's id, not a count; because contact_id is UNIQUE, inserting the same
		// contact twice fails.
		long rowCount=insertStmt.executeInsert();
			
		return rowCount;
	}
	
	public int delete(String phoneNumber)
	{
		String WHERE = "phone_number=?";
		// Removes every row with that number and returns how many went.
		int rows = db.delete(TABLE_NAME, WHERE, new String[] { String.valueOf(phoneNumber) });
		return rows;
	}
	
	public int delete(String[] phoneNumber)
	{
		// Runs one DELETE per number; execSQL gives no count, so the returned 1 says nothing about
		// rows removed.
		for(int i=0;i<phoneNumber.length;i++){
			db.execSQL("DELETE FROM "+TABLE_NAME+" WHERE phone_number = ?",
					new Object[] { String.valueOf(phoneNumber[i]) });
		}
		return 1;
	}
	
	
	public int deleteAll()
	{
		// A null where clause matches all rows; the result is how many were deleted.
		int rows = db.delete(TABLE_NAME, null, null);
		return rows;
	}
	
	public int edit(ContactInformation cll)
	{
			// Changes only image_path, on every row sharing the phone number.
			db.execSQL("UPDATE "+TABLE_NAME+" SET image_path = ?"
						+" WHERE phone_number = ?",
						new Object[] { String.valueOf(cll.getImagePath()), String.valueOf(cll.getPhoneNumber()) }
					);
		
		
		return 1;
	}
	
	public int editdmode(ContactInformation cll)
	{
			// Changes only dmode, on every row sharing the phone number.
			db.execSQL("UPDATE "+TABLE_NAME+" SET dmode = ?"
						+" WHERE phone_number = ?",
						new Object[] { String.valueOf(cll.getdMode()), String.valueOf(cll.getPhoneNumber()) }
					);
		
		
		return 1;
	}
	
	public List selectAll() {
		List<ContactInformation> list = new ArrayList<ContactInformation>();
		// The projection order fixes the indexes 0 to 5 read in the loop.
		Cursor cursor = db.query(TABLE_NAME, new String[] { "name", "phone_number", "image_path","contact_id","mtype","dmode" }, 
									null, null, null,null, "name asc");
		if (cursor.moveToFirst()) {
			do {
				ContactInformation cll=new ContactInformation();
				cll.setDisplayName(cursor.getString(0));
				cll.setPhoneNumber(cursor.getString(1));
				cll.setImagePath(cursor.getString(2));
				cll.setContactId(cursor.getLong(3));
				cll.setmType(cursor.getString(4));
				cll.setdMode(cursor.getString(5));
				
				list.add(cll);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return list;
	}

	public ContactInformation selectNameImagePathByContactId(String id)throws Exception {
		ContactInformation cll=new ContactInformation();
		
		String name=null, imagePath=null, mType=null, dMode=null;
		Log.v("selectNameImagePathByContactId",id);
		
		// A non-numeric id makes Long.parseLong throw, which leaves through the throws clause;
		// contact_id is UNIQUE, so at most one row matches.
		Cursor cursor = db.query(TABLE_NAME, new String[] { "name", "image_path","mtype","dmode" }, 
										"contact_id = "+Long.parseLong(id), null, null,null,"name asc");
		
		if (cursor.moveToFirst()) {
			cll.setDisplayName(name=cursor.getString(0));
			cll.setImagePath(imagePath=cursor.getString(1));
			cll.setmType(mType=cursor.getString(2));
			cll.setdMode(dMode=cursor.getString(3));
		}
		// An empty result still yields an empty ContactInformation; null only if the cursor is unusable
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}else{cll=null;}
		
		Log.v("selectNameImagePathByContactId",name+imagePath+mType+dMode);
		return cll;
	}

	class OpenHelper extends SQLiteOpenHelper {
		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {

			// id aliases SQLite's rowid; contact_id is UNIQUE, which enforces one row per contact.
			db.execSQL("CREATE TABLE " + TABLE_NAME + 
					   "( id INTEGER PRIMARY KEY, contact_id LONG UNIQUE, phone_number TEXT, name TEXT, image_path TEXT, mtype TEXT,dmode TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("Example", "Upgrading database, this will drop tables and recreate.");
			// Every stored entry is lost on upgrade.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
