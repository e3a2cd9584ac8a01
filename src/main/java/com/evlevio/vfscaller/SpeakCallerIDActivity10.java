package com.evlevio.vfscaller;

import android.content.Intent;
import android.preference.Preference;

/**
 * Click handler that opens FScontactsActivity. Returning true marks the click as handled.
 */
class SpeakCallerIDActivity10 implements Preference.OnPreferenceClickListener {
    SpeakCallerIDActivity settings;

    public SpeakCallerIDActivity10(SpeakCallerIDActivity speakCallerIDActivity) {
        this.settings = speakCallerIDActivity;
    }

    @Override // android.preference.Preference.OnPreferenceClickListener
    public boolean onPreferenceClick(Preference preference) {
        Intent intent = new Intent(this.settings, FScontactsActivity.class);
        this.settings.startActivity(intent);
        return true;
    }
}
