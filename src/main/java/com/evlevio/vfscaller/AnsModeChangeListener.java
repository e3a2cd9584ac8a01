/*
 * Keeps the AnsMode preference's summary in step with its value: "1" shows answering by dragging,
 * any other value answering by touch, and returning true lets the new value be saved.
 */
package com.evlevio.vfscaller;

import android.preference.Preference;

class AnsModeChangeListener implements Preference.OnPreferenceChangeListener {
    SpeakCallerIDActivity settings;

    public AnsModeChangeListener(SpeakCallerIDActivity speakCallerIDActivity) {
        this.settings = speakCallerIDActivity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Preference prefFirst = this.settings.findPreference("AnsMode");
        String ansMode = newValue.toString();
        prefFirst.setSummary(ansMode.equals("1") ? "Answer Full Screen calls by : draging" : "Answer Full Screen calls by : touch");
        return true;
    }
}
