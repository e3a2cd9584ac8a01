/*
 * Runs the settings screen: onCreate loads the preference layout, attaches listeners to six
 * preferences and shows or hides the ongoing status-bar notification to match the saved
 * HideStatusNotify value. onActivityResult handles the text-to-speech voice data check and the
 * video pick started by DefaultVideoClickListener. It stores the picked path as "defvideo" in the
 * private "vfsprefs" store that DefaultVideoEnableListener reads. The options menu opens the
 * instructions or about dialog, sized in onPrepareDialog, or a feedback chooser. The static
 * notification manager lets the static HideNotification cancel the notification without an
 * instance.
 */
package com.evlevio.vfscaller;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

public class SpeakCallerIDActivity extends PreferenceActivity implements Preference.OnPreferenceChangeListener {
    private static final int ABOUT_DIALOG = 3;
    private static final int INSTR_DIALOG = 4;
    private static final int MY_DATA_CHECK_CODE = 2105;
    private static final int NOTIFICATION_ID = 1;
    /**
     * Set only by DisplayNotification; until then it is null and HideNotification does nothing.
     */
    static NotificationManager notificationManager;
    /**
     * Static, so it keeps the last picked path across instances of this activity and across calls
     * to onActivityResult.
     */
    private static String videopath = null;

    /**
     * Reports whether packageName is installed: getPackageInfo throws NameNotFoundException for an
     * unknown package, and that maps to false.
     */
    private boolean isAppInstalled(String packageName) {
        PackageManager pm = getPackageManager();
        try {
            pm.getPackageInfo(packageName, 1);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * NOTIFICATION_ID must match the cancel in HideNotification. FLAG_ONGOING_EVENT makes it an
     * ongoing notification that cannot be swiped away.
     */
    private void DisplayNotification() {
        // Stores the manager in the shared static field, which is what makes later
        // HideNotification calls take effect.
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(this, SpeakCallerIDActivity.class);
        // Tapping the notification reopens this settings screen.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        Notification notification = new Notification(R.drawable.icon, "", 0);
        notification.setLatestEventInfo(this, "Video FS caller Enabled", "Select to change settings", pendingIntent);
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    /**
     * Static so HideNotifyChangeListener can call it without an instance of this activity.
     */
    static void HideNotification() {
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
    }

    /**
     * Builds the repeat summary text: "33", compared ignoring case, reads as continuous, and any
     * other value is shown as a count, so "3" gives "Repeat Voice Notification : 3 times".
     */
    static String getSummary(String rpt) {
        String repeat;
        if (rpt.equalsIgnoreCase("33")) {
            repeat = "Repeat Voice Notification : Continuous";
        } else {
            repeat = "Repeat Voice Notification : " + rpt + " times";
        }
        return repeat;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MY_DATA_CHECK_CODE) {
            // Any result of the voice data check but a pass launches the TTS data installer.
            if (resultCode != TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) {
                Toast.makeText(getApplicationContext(), "Voice Data Not Installed ! Trying to install . .", Toast.LENGTH_SHORT).show();
                Intent installTTSIntent = new Intent();
                installTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                startActivity(installTTSIntent);
            }
        } else if (requestCode == 2 && resultCode == RESULT_OK) {
            Log.v("OnActResl", "case2");
            String[] filePathColumn = {MediaStore.MediaColumns.DATA};
            if (data != null) {
                Log.v("OnActResl", "case3");
                Uri uri = data.getData();
                // Asks the content resolver for the MediaStore DATA column, which holds a file
                // path for the picked Uri.
                Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                // With no cursor or no rows, the path component of the Uri itself is used instead.
                if (cursor == null || cursor.isAfterLast()) {
                    Log.v("OnActResl", "case4");
                    videopath = data.getData().getPath();
                } else {
                    cursor.moveToFirst();
                    if (cursor != null && cursor.getCount() > 0) {
                        // Reads the path from the first row.
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        videopath = cursor.getString(columnIndex);
                        cursor.close();
                    } else {
                        textToast("Error 2. please select a photo or video using Gallery");
                        return;
                    }
                }
                if (videopath == null) {
                    textToast("could not get path to image");
                } else {
                    // DefaultVideoEnableListener reads "defvideo" from here to decide whether
                    // enabling is allowed.
                    SharedPreferences pref = getSharedPreferences("vfsprefs", MODE_PRIVATE);
                    SharedPreferences.Editor editor = pref.edit();
                    editor.putString("defvideo", videopath);
                    editor.commit();
                    textToast("default video selected");
                    Log.v("OnActResl path", videopath);
                    // The path is saved before this check, so in the Uri fallback with a null
                    // cursor the error toast appears after the save; otherwise the cursor is
                    // closed here.
                    if (cursor == null) {
                        textToast("Error 1. please send feedback to developer");
                        return;
                    } else {
                        cursor.close();
                        return;
                    }
                }
            } else {
                textToast("Error 1. please select a photo or video using Gallery");
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads the preference hierarchy. Each key passed to findPreference below must be defined
        // there, because a missing key yields null and the listener call would then throw.
        addPreferencesFromResource(R.layout.settings);
        findPreference("FsContacts").setOnPreferenceClickListener(new CallerListClickListener(this));
        findPreference("ChooseDV").setOnPreferenceClickListener(new DefaultVideoClickListener(this));
        findPreference("EnableDV").setOnPreferenceChangeListener(new DefaultVideoEnableListener(this));
        findPreference("HideStatusNotify").setOnPreferenceChangeListener(new HideNotifyChangeListener(this));
        findPreference("AnsMode").setOnPreferenceChangeListener(new AnsModeChangeListener(this));
        findPreference("EnableShake").setOnPreferenceChangeListener(new ShakeChangeListener(this));
        // The arguments are ignored: this shows or hides the ongoing notification from the saved
        // HideStatusNotify value, so the status bar matches the setting on each create.
        onPreferenceChange(null, false);
        // Warns, in a long toast near the bottom, when the separate trial package is still
        // installed.
        if (isAppInstalled("com.evlevio.vfscallertrial")) {
            Context context = getApplicationContext();
            Toast toast = Toast.makeText(context, "Please remember to uninstal Video FS caller ID trial", 1);
            toast.setGravity(81, 0, 80);
            toast.show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Unknown items return false so default menu handling still runs.
        switch (item.getItemId()) {
            case R.id.instr:
                // showDialog creates each dialog once through onCreateDialog and reuses it on
                // later calls.
                showDialog(INSTR_DIALOG);
                return true;
            case R.id.about:
                showDialog(ABOUT_DIALOG);
                return true;
            case R.id.feedback:
                // Sends feedback through whatever app the user picks in the chooser, with the
                // recipient and subject prefilled.
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("application/octet-stream");
                String[] recipient = {"feedback@mail.example"};
                sendIntent.putExtra(Intent.EXTRA_EMAIL, recipient);
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Video FS ID Feedback");
                Intent chooser = Intent.createChooser(sendIntent, "Send feedback");
                startActivity(chooser);
                return true;
            default:
                return false;
        }
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Uses the stored HideStatusNotify value, default false, rather than newValue, so a false
        // value means the notification is shown.
        boolean bstatus = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("HideStatusNotify", false);
        return onStatusBarPreferenceChanged(preference, newValue, bstatus);
    }

    /**
     * A true bstatus hides the notification and a false one displays it; the return value always
     * accepts the change.
     */
    public boolean onStatusBarPreferenceChanged(Preference preference, Object newValue, boolean bstatus) {
        if (!bstatus) {
            DisplayNotification();
        } else {
            HideNotification();
        }
        return true;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        AlertDialog.Builder builder;
        switch (id) {
            // Both dialogs share the padded empty layout and differ only in the message.
            case INSTR_DIALOG:
            case ABOUT_DIALOG:
                LinearLayout l = new LinearLayout(this);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                l.setPadding(10, 10, 10, 70);
                // A no-op listener: the OK button only dismisses the dialog.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id2) {
                    }
                };
                if (id == ABOUT_DIALOG) {
                    builder = new AlertDialog.Builder(this).setMessage(R.string.about_message).setPositiveButton(android.R.string.ok, listener).setView(l);
                } else {
                    builder = new AlertDialog.Builder(this).setMessage(R.string.instr_message).setPositiveButton(android.R.string.ok, listener).setView(l);
                }
                return builder.create();
            default:
                return null;
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        switch (id) {
            case INSTR_DIALOG:
            case ABOUT_DIALOG:
                // The width fills the screen and the height is fixed at 400 px. This is reapplied
                // each time showDialog reuses the dialog.
                WindowManager.LayoutParams attrs = dialog.getWindow().getAttributes();
                attrs.width = ViewGroup.LayoutParams.MATCH_PARENT;
                attrs.height = 400;
                dialog.getWindow().setAttributes(attrs);
                return;
            default:
                return;
        }
    }

    /**
     * Shows s as a long toast centered at the bottom, raised 80 px.
     */
    public void textToast(String s) {
        Context context = getApplicationContext();
        Toast toast = Toast.makeText(context, s, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 80);
        toast.show();
    }
}
