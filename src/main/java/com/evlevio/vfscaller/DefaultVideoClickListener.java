/*
 * Opens a content picker for any video when the ChooseDV preference is clicked; request code 2
 * routes the result to SpeakCallerIDActivity.onActivityResult, which saves the picked path as
 * "defvideo".
 */
package com.evlevio.vfscaller;

import android.content.Intent;
import android.preference.Preference;

class DefaultVideoClickListener implements Preference.OnPreferenceClickListener {
    SpeakCallerIDActivity settings;

    public DefaultVideoClickListener(SpeakCallerIDActivity speakCallerIDActivity) {
        this.settings = speakCallerIDActivity;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        Intent photoPickerIntent = new Intent(Intent.ACTION_GET_CONTENT);
        photoPickerIntent.setType("video/*");
        this.settings.startActivityForResult(photoPickerIntent, 2);
        return true;
    }
}
