/*
 * Lets the settings screen open the caller list: a click on the preference builds an explicit
 * intent to FScontactsActivity, with the settings activity as its context, and starts it.
 */
package com.evlevio.vfscaller;

import android.content.Intent;
import android.preference.Preference;

/**
 * Click handler that opens FScontactsActivity. Returning true marks the click as handled.
 */
class CallerListClickListener implements Preference.OnPreferenceClickListener {
    SpeakCallerIDActivity settings;

    public CallerListClickListener(SpeakCallerIDActivity speakCallerIDActivity) {
        this.settings = speakCallerIDActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(this.settings, FScontactsActivity.class);
        this.settings.startActivity(intent);
        return true;
    }
}
