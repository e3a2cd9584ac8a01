package com.evlevio.vfscaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.evlevio.vfscaller.db.ContactInformation;
import com.evlevio.vfscaller.db.DataHelp;
import com.evlevio.vfscaller.stubs.ContactsStandIn;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallerListTest {
	private ActivityController<FScontactsActivity> controller;
	private FScontactsActivity list;

	/** The phone's media store, as the gallery answers: a content Uri whose _data holds the file. */
	public static class MediaStoreData extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// MatrixCursor needs one value per projected column, so this answers only a one-column
			// query; media("bob.jpg") yields "/sdcard/bob.jpg".
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {"/sdcard/" + uri.getLastPathSegment()});
			return cursor;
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
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Before
	public void open() {
		// Three contacts with ids 42 to 44; the add and edit tests pick them by id through a
		// contacts Uri.
		ContactsStandIn contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		contacts.add(42, "Ann", "555", null);
		contacts.add(43, "Bob", "666", null);
		contacts.add(44, "David Laporte", "777", null);
		Robolectric.setupContentProvider(MediaStoreData.class, "media");
		// Running AsyncTask work on the calling thread makes ContactLoadTask finish, and open the
		// gallery, inside the contact answer, so the next answer finds the gallery request.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		controller = Robolectric.buildActivity(FScontactsActivity.class).setup();
		list = controller.get();
	}

	private void press(int button) {
		list.findViewById(button).performClick();
	}

	private void chooseInDialog(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		// Idling the main looper runs whatever the dialog click posted before the test goes on.
		ShadowLooper.idleMainLooper();
	}

	/**
	 * Answers the activity's latest request with the given Uri in the order Android uses: the list
	 * is stopped and its state saved while the picker is open, and it is restarted before the
	 * result arrives. Returns that request.
	 */
	private Intent answer(Uri uri) {
		Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
		// Any state the activity needs for the result must survive this stop and restart, as it
		// must with a real picker; -1 below is Activity.RESULT_OK.
		controller.pause().stop().saveInstanceState(new Bundle()).restart();
		shadowOf(list).receiveResult(request, -1, new Intent().setData(uri));
		controller.resume();
		ShadowLooper.idleMainLooper();
		return request;
	}

	private static Uri media(String file) {
		return Uri.parse("content://media/external/file/" + file);
	}

	/** Adds a caller the way a user does: type, contact, then the file picked in the gallery. */
	private Intent add(int type, long contactId, Uri picked) {
		press(R.id.btn_add);
		chooseInDialog(type);
		answer(Uri.parse("content://com.android.contacts/contacts/" + contactId));
		// The gallery request is returned so tests can check which media type it asked for.
		return answer(picked);
	}

	private List<String> rows() {
		ListView view = list.getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			rows.add((String) view.getItemAtPosition(i));
		}
		return rows;
	}

	/** Each stored entry as "id name number file type mode", sorted by name. */
	private String entries() {
		DataHelp dh = new DataHelp(list);
		List<String> entries = new ArrayList<String>();
		for (Object item : dh.selectAll()) {
			ContactInformation entry = (ContactInformation) item;
			entries.add(entry.getContactId() + " " + entry.getDisplayName() + " " + entry.getPhoneNumber() + " "
					+ entry.getImagePath() + " " + entry.getmType() + " " + entry.getdMode());
		}
		dh.dbClose();
		return entries.toString();
	}

	@Test
	public void addsPictureAndVideoCallersFromContactAndGallery() {
		// Dialog item 1 makes a picture entry and item 0 a video entry, as the requested types
		// show.
		assertEquals("image/*", add(1, 43, media("bob.jpg")).getType());
		Intent gallery = add(0, 42, media("ann.mp4"));
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("video/*", gallery.getType());
		// Ann sorts before Bob although she was added second, and both entries get the portrait
		// mode.
		assertEquals("[42 Ann 555 /sdcard/ann.mp4 vid por, 43 Bob 666 /sdcard/bob.jpg pic por]", entries());
		assertEquals("[Ann (vid por)\n555, Bob (pic por)\n666]", rows().toString());
		assertEquals(View.INVISIBLE, list.findViewById(R.id.default_txt_view).getVisibility());

		add(1, 42, media("ann.jpg"));
		// Adding contact 42 again is refused with a toast, even with a different file and type.
		assertEquals("Contact already exists", ShadowToast.getTextOfLatestToast());
		assertEquals(2, rows().size());
	}

	private void edit(int item) {
		// Edits always act on row 0.
		list.getListView().setItemChecked(0, true);
		press(R.id.btn_edit);
		chooseInDialog(item);
	}

	@Test
	public void editsTheCheckedCallersPictureAndDisplayMode() {
		add(1, 42, media("ann.jpg"));
		// Edit item 0 picks the file again through the gallery and keeps the type and the mode.
		edit(0);
		assertEquals("image/*", answer(media("new.jpg")).getType());
		assertEquals("[42 Ann 555 /sdcard/new.jpg pic por]", entries());

		// Edit item 1 switches the display mode without a picker, here from por to lan.
		edit(1);
		assertEquals("[42 Ann 555 /sdcard/new.jpg pic lan]", entries());
		assertEquals("[Ann (pic lan)\n555]", rows().toString());
	}

	@Test
	public void editReadsTypeAndModeFromTheLabelNotTheName() {
		// The name Laporte contains "por", so the mode has to come from the row's label; two
		// switches must bring it back to por.
		add(1, 44, media("david.jpg"));
		edit(0);
		assertEquals("image/*", answer(media("new.jpg")).getType());
		edit(1);
		edit(1);
		assertEquals("[44 David Laporte 777 /sdcard/new.jpg pic por]", entries());
	}

	@Test
	public void deletesTheCheckedCallers() {
		add(0, 42, media("ann.mp4"));
		// A file Uri, not a media Uri, still stores the path /sdcard/bob.jpg.
		add(1, 43, Uri.fromFile(new File("/sdcard/bob.jpg")));
		// Row 0 is Ann, so she is the one deleted.
		list.getListView().setItemChecked(0, true);
		press(R.id.btn_del);
		assertEquals("[Bob (pic por)\n666]", rows().toString());
		assertEquals("[43 Bob 666 /sdcard/bob.jpg pic por]", entries());
	}

	@Test
	public void emptyListShowsItsHintAndRefusesEditAndDelete() {
		assertEquals(View.VISIBLE, list.findViewById(R.id.default_txt_view).getVisibility());
		press(R.id.btn_edit);
		assertTrue(ShadowToast.showedToast("Add contact first"));
		// Resetting drops the first toast, so the next check sees only the toast that delete
		// shows.
		ShadowToast.reset();
		press(R.id.btn_del);
		assertEquals("Add contact first", ShadowToast.getTextOfLatestToast());
	}
}
