/*
 * Robolectric tests that drive the settings activity the way a user does, through its preference
 * list, its options menu and the results it gets back, and then check the notification, toasts,
 * started intents and stored preferences. Each test gets a freshly set-up activity from open().
 * click() turns a preference key into the list row that shows it and clicks that row. It then
 * idles the main looper so that work posted by the click has run before the test asserts.
 */
package com.evlevio.vfscaller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.preference.CheckBoxPreference;
import android.widget.ListAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
	private SpeakCallerIDActivity settings;

	@Before
	public void open() {
		// setup() takes the activity through creation to resumed and visible, so its preference
		// screen, list view and opening notification already exist when a test starts.
		settings = Robolectric.buildActivity(SpeakCallerIDActivity.class).setup().get();
	}

	/** Clicks the preference's row in the screen's list, as a finger does. */
	private void click(String key) {
		// The root adapter holds the rows in screen order, and performItemClick needs a list
		// position rather than a key, so the position is found by comparing each row to the
		// preference by identity; an unknown key clicks nothing and does not fail here.
		ListAdapter rows = settings.getPreferenceScreen().getRootAdapter();
		for (int i = 0; i < rows.getCount(); i++) {
			if (rows.getItem(i) == settings.findPreference(key)) {
				settings.getListView().performItemClick(null, i, i);
			}
		}
		// Runs what the click posted to the main looper, such as preference change handling,
		// before the caller checks the result.
		ShadowLooper.idleMainLooper();
	}

	private boolean checked(String key) {
		// Throws ClassCastException if the key belongs to a preference that is not a checkbox.
		return ((CheckBoxPreference) settings.findPreference(key)).isChecked();
	}

	@Test
	public void opensWithOngoingNotificationThatHideStatusNotifyCancels() {
		NotificationManager nm = (NotificationManager) settings.getSystemService(Context.NOTIFICATION_SERVICE);
		// The activity posts its status notification under id 1 when it opens.
		Notification shown = shadowOf(nm).getNotification(1);
		assertEquals("Video FS caller Enabled", shadowOf(shown).getContentTitle());
		// FLAG_ONGOING_EVENT is set, so the notification stays in the status bar until the app
		// cancels it.
		assertNotEquals(0, shown.flags & Notification.FLAG_ONGOING_EVENT);

		// Checking HideStatusNotify cancels notification 1, and unchecking it posts the
		// notification again.
		click("HideStatusNotify");
		assertTrue(checked("HideStatusNotify"));
		assertNull(shadowOf(nm).getNotification(1));

		click("HideStatusNotify");
		assertTrue(shadowOf(nm).getNotification(1) != null);
	}

	@Test
	public void fsContactsOpensTheCallerList() {
		click("FsContacts");
		assertEquals(FScontactsActivity.class.getName(),
				shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void chosenDefaultVideoIsStoredAndEnablesDefaultVideo() {
		// With no default video stored, the activity refuses to check EnableDV and explains why in
		// a toast.
		click("EnableDV");
		assertFalse(checked("EnableDV"));
		assertEquals("Please select default video first", ShadowToast.getTextOfLatestToast());

		click("ChooseDV");
		Intent pick = shadowOf(settings).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("video/*", pick.getType());
		// -1 is Activity.RESULT_OK; the activity stores the path of the returned file URI under
		// defvideo in the vfsprefs preferences.
		shadowOf(settings).receiveResult(pick, -1, new Intent().setData(Uri.fromFile(new File("/sdcard/default.mp4"))));
		assertEquals("/sdcard/default.mp4", settings.getSharedPreferences("vfsprefs", 0).getString("defvideo", ""));
		assertTrue(ShadowToast.showedToast("default video selected"));

		click("EnableDV");
		assertTrue(checked("EnableDV"));
	}

	@Test
	public void answerModeShowsInItsSummary() {
		click("AnsMode");
		// Choosing item 1 in the answer mode dialog sets the summary to the dragging mode; idling
		// lets the change reach the summary.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowLooper.idleMainLooper();
		assertEquals("Answer Full Screen calls by : draging", settings.findPreference("AnsMode").getSummary());
	}

	@Test
	public void shakeNeedsAnAccelerometer() {
		// Robolectric's SensorManager starts with no accelerometer, so the first click is refused
		// with a toast.
		click("EnableShake");
		assertFalse(checked("EnableShake"));
		assertEquals("Accelerometer not present !", ShadowToast.getTextOfLatestToast());

		// The accelerometer is added to the application context's SensorManager, and the next
		// click then finds it and lets the box be checked.
		SensorManager sensors = (SensorManager) settings.getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		click("EnableShake");
		assertTrue(checked("EnableShake"));
	}

	@Test
	public void menuOpensInstructionsAboutAndFeedback() {
		shadowOf(settings).clickMenuItem(R.id.instr);
		// The instructions and about items each open an alert dialog whose message is the matching
		// string resource.
		assertEquals(settings.getString(R.string.instr_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		shadowOf(settings).clickMenuItem(R.id.about);
		assertEquals(settings.getString(R.string.about_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		shadowOf(settings).clickMenuItem(R.id.feedback);
		Intent chooser = shadowOf(settings).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// Feedback wraps an ACTION_SEND mail intent in a chooser, so the mail intent is read from
		// the chooser's EXTRA_INTENT.
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("Video FS ID Feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
