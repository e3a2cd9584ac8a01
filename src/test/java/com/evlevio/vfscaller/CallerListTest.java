package com.evlevio.vfscaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallerListTest {
	private FScontactsActivity list;

	@Before
	public void open() {
		ContactsStandIn contacts = Robolectric.setupContentProvider(ContactsStandIn.class, ContactsContract.AUTHORITY);
		contacts.add(42, "Ann", "555", null);
		contacts.add(43, "Bob", "666", null);
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		list = Robolectric.buildActivity(FScontactsActivity.class).setup().get();
	}

	private void press(int button) {
		list.findViewById(button).performClick();
	}

	private void chooseInDialog(int item) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
		ShadowLooper.idleMainLooper();
	}

	/** Answers the activity's latest request with the given Uri and returns that request. */
	private Intent answer(Uri uri) {
		Intent request = shadowOf(list).getNextStartedActivityForResult().intent;
		shadowOf(list).receiveResult(request, -1, new Intent().setData(uri));
		ShadowLooper.idleMainLooper();
		return request;
	}

	/** Adds a caller the way a user does: type, contact, then the picked file. */
	private Intent add(int type, long contactId, String file) {
		press(R.id.btn_add);
		chooseInDialog(type);
		answer(Uri.parse("content://com.android.contacts/contacts/" + contactId));
		return answer(Uri.fromFile(new File(file)));
	}

	private List<String> rows() {
		ListView view = list.getListView();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			rows.add((String) view.getItemAtPosition(i));
		}
		return rows;
	}

	private ContactInformation stored(String contactId) throws Exception {
		DataHelp dh = new DataHelp(list);
		try {
			return dh.selectNameImagePathByContactId(contactId);
		} finally {
			dh.dbClose();
		}
	}

	@Test
	public void addsAVideoCallerFromContactAndGallery() throws Exception {
		Intent gallery = add(0, 42, "/sdcard/ann.mp4");
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		assertEquals("video/*", gallery.getType());
		assertEquals("/sdcard/ann.mp4", stored("42").getImagePath());
		assertEquals("vid", stored("42").getmType());
		assertEquals("[Ann (vid por)\n555]", rows().toString());
		assertEquals(View.INVISIBLE, list.findViewById(R.id.default_txt_view).getVisibility());

		add(1, 42, "/sdcard/ann.jpg");
		assertEquals("Contact already exists", ShadowToast.getTextOfLatestToast());
		assertEquals(1, rows().size());
	}

	@Test
	public void editsTheCheckedCallersVideoAndDisplayMode() throws Exception {
		add(0, 42, "/sdcard/ann.mp4");
		list.getListView().setItemChecked(0, true);
		press(R.id.btn_edit);
		chooseInDialog(0);
		answer(Uri.fromFile(new File("/sdcard/new.mp4")));
		assertEquals("/sdcard/new.mp4", stored("42").getImagePath());

		list.getListView().setItemChecked(0, true);
		press(R.id.btn_edit);
		chooseInDialog(1);
		assertEquals("lan", stored("42").getdMode());
		assertEquals("[Ann (vid lan)\n555]", rows().toString());
	}

	@Test
	public void deletesTheCheckedCallers() throws Exception {
		add(0, 42, "/sdcard/ann.mp4");
		add(1, 43, "/sdcard/bob.jpg");
		list.getListView().setItemChecked(0, true);
		press(R.id.btn_del);
		assertEquals("[Bob (pic por)\n666]", rows().toString());
		assertEquals(null, stored("42").getImagePath());
	}

	@Test
	public void emptyListShowsItsHintAndRefusesEditAndDelete() {
		assertEquals(View.VISIBLE, list.findViewById(R.id.default_txt_view).getVisibility());
		press(R.id.btn_edit);
		assertTrue(ShadowToast.showedToast("Add contact first"));
		ShadowToast.reset();
		press(R.id.btn_del);
		assertEquals("Add contact first", ShadowToast.getTextOfLatestToast());
	}
}
