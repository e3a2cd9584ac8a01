/*
 * Tests DataHelp, the database of caller entries that maps a contact id to a file path, a media
 * type and a display mode. Each test starts with two rows, contact 7 (Ann, 555, video, "por") and
 * contact 8 (Bob, 666, picture, "lan"), and closes the database afterwards. Lookups go by contact
 * id, while edit, editdmode and delete find rows by phone number.
 */
package com.evlevio.vfscaller.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DataHelpTest {
	private DataHelp dh;

	/**
	 * Fills all six fields of an entry so that a test can write it in one call.
	 */
	public static ContactInformation entry(long id, String name, String phone, String path, String type, String mode) {
		ContactInformation c = new ContactInformation();
		c.setContactId(id);
		c.setDisplayName(name);
		c.setPhoneNumber(phone);
		c.setImagePath(path);
		c.setmType(type);
		c.setdMode(mode);
		return c;
	}

	@Before
	public void open() throws Exception {
		// The row counts below assume that the database holds only the two rows inserted here.
		dh = new DataHelp(RuntimeEnvironment.getApplication());
		dh.insert(entry(7, "Ann", "555", "/sdcard/ann.mp4", "vid", "por"));
		dh.insert(entry(8, "Bob", "666", "/sdcard/bob.jpg", "pic", "lan"));
	}

	@After
	public void close() {
		dh.dbClose();
	}

	@Test
	public void insertedEntryIsFoundByContactId() throws Exception {
		ContactInformation found = dh.selectNameImagePathByContactId("7");
		assertEquals("Ann", found.getDisplayName());
		assertEquals("/sdcard/ann.mp4", found.getImagePath());
		assertEquals("vid", found.getmType());
		assertEquals("por", found.getdMode());
		// An unknown contact id gives back an entry with a null path, not null.
		assertNull(dh.selectNameImagePathByContactId("9").getImagePath());
	}

	@Test
	public void secondInsertOfSameContactThrows() {
		try {
			// contact_id is unique, so inserting contact 7 again throws and the table keeps its
			// two rows.
			dh.insert(entry(7, "Ann", "777", "/sdcard/other.mp4", "vid", "por"));
			fail("contact_id is unique");
		} catch (Exception expected) {
		}
		assertEquals(2, dh.selectAll().size());
	}

	@Test
	public void editAndEditdmodeChangeTheRowOfThatNumber() throws Exception {
		ContactInformation change = new ContactInformation();
		change.setPhoneNumber("555");
		change.setImagePath("/sdcard/new.mp4");
		change.setdMode("lan");
		// The change names only a phone number, a path and a mode; edit rewrites the path and
		// editdmode the mode of the row for 555, and Bob's row stays as it was.
		dh.edit(change);
		dh.editdmode(change);
		ContactInformation ann = dh.selectNameImagePathByContactId("7");
		assertEquals("/sdcard/new.mp4", ann.getImagePath());
		assertEquals("lan", ann.getdMode());
		assertEquals("/sdcard/bob.jpg", dh.selectNameImagePathByContactId("8").getImagePath());
	}

	@Test
	public void deleteRemovesTheRowsOfThoseNumbers() {
		// delete takes an array of phone numbers and removes their rows.
		dh.delete(new String[] {"555"});
		List<?> rest = dh.selectAll();
		assertEquals(1, rest.size());
		assertEquals("Bob", ((ContactInformation) rest.get(0)).getDisplayName());
	}
}
