/*
 * Reacts to the HideStatusNotify checkbox: checking it cancels the ongoing status-bar
 * notification, while unchecking it passes false as bstatus so onStatusBarPreferenceChanged
 * displays the notification again; returning true always accepts the change.
 */
package com.evlevio.vfscaller;

import android.preference.Preference;

class HideNotifyChangeListener implements Preference.OnPreferenceChangeListener {
    SpeakCallerIDActivity settings;

    public HideNotifyChangeListener(SpeakCallerIDActivity speakCallerIDActivity) {
        this.settings = speakCallerIDActivity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (((Boolean) newValue).booleanValue()) {
            SpeakCallerIDActivity.HideNotification();
        } else {
            this.settings.onStatusBarPreferenceChanged(null, false, ((Boolean) newValue).booleanValue());
        }
        return true;
    }
}
