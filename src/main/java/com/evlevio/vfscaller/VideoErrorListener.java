/*
 * Handles MediaPlayer errors for a VCIVideoView. It logs the callback and stops the view unless
 * the what/extra pair matches one of two tolerated pairs. It always returns true, and under
 * MediaPlayer's contract that also keeps the player from calling its completion listener, which
 * here would restart playback.
 */
package com.evlevio.vfscaller;

import android.media.MediaPlayer;
import android.util.Log;

final class VideoErrorListener implements MediaPlayer.OnErrorListener {

    private VCIVideoView videoView;

    public VideoErrorListener(VCIVideoView videoView) {
        this.videoView = videoView;
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, final int extra) {
    	Log.d("VCIVIDEO", "in onError");
        final String msg = "VCIVideoView: MediaPlayer.setOnErrorListener, what: " + what + " extra: " + extra;
       
        // every error except these two code pairs stops playback
        if ((what != 1 || extra != -1004) && (what != -38 || extra != 0)) {
	        videoView.stopIfPlaying();
        }
        return true; // true means error was handled
    }
}
