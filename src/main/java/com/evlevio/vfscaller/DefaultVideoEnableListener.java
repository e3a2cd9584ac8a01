/*
 * Guards the EnableDV checkbox: turning it on is accepted only when the private "vfsprefs" store
 * already holds a non-empty "defvideo" path, which SpeakCallerIDActivity saves after a video pick.
 */
package com.evlevio.vfscaller;

import android.content.Context;
import android.preference.Preference;
import android.widget.Toast;

class DefaultVideoEnableListener implements Preference.OnPreferenceChangeListener {
    SpeakCallerIDActivity settings;

    public DefaultVideoEnableListener(SpeakCallerIDActivity speakCallerIDActivity) {
        this.settings = speakCallerIDActivity;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        Boolean enable = (Boolean) newValue;
        Boolean def = false;
        // The default "" means no video has been chosen yet. Example: checking the box with
        // nothing saved shows the toast and returns false, so the box stays unchecked.
        String uriVideo = this.settings.getSharedPreferences("vfsprefs", Context.MODE_PRIVATE).getString("defvideo", "");
        if (enable.booleanValue()) {
            if (!uriVideo.equals("")) {
                def = true;
            }
            if (!def.booleanValue()) {
                Toast.makeText(this.settings.getApplicationContext(), "Please select default video first", Toast.LENGTH_SHORT).show();
            }
        }
        // Enabling is refused until a default video has been chosen; disabling is always allowed
        Boolean oktoenb;
        if (enable.booleanValue() && !def.booleanValue()) {
            oktoenb = false;
        } else {
            oktoenb = true;
        }
        return oktoenb.booleanValue();
    }
}
