/*
 * Resumes MediaPlayer playback each time a seek finishes, so playback continues after seeking. It
 * logs the callback first.
 */
package com.evlevio.vfscaller;

import android.media.MediaPlayer;
import android.util.Log;

final class VideoSeekCompleteListener implements MediaPlayer.OnSeekCompleteListener {

    public VideoSeekCompleteListener(VCIVideoView videoView) {
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
    	Log.d("VCIVIDEO", "in onSeekCOmplete");
        	mp.start();
    }
}
