/*
 * Once the MediaPlayer is prepared, it attaches the view's seek-complete listener, keeps the
 * screen on while the video plays, and starts playback.
 */
package com.evlevio.vfscaller;

import android.media.MediaPlayer;
import android.util.Log;

final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    private VCIVideoView videoView;

    public VideoPreparedListener(VCIVideoView videoView) {
    	
        this.videoView = videoView;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
    	Log.d("VCIVIDEO", "in onPrepared");
    	mp.setOnSeekCompleteListener(videoView.seekCompleteListener);
    	mp.setScreenOnWhilePlaying(true);
    	mp.start();
        }
}
