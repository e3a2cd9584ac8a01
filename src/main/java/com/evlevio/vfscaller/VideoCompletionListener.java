/*
 * Restarts the MediaPlayer from its completion callback, so the video loops after each finish
 * instead of stopping.
 */
package com.evlevio.vfscaller;

import android.media.MediaPlayer;
import android.util.Log;

final class VideoCompletionListener implements MediaPlayer.OnCompletionListener {

    private VCIVideoView videoView;

    public VideoCompletionListener(VCIVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
    	Log.d("VCIVIDEO", "in onCompletion");
        mp.start();
        
    }
}
