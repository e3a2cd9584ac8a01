package com.evlevio.vfscaller;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.VideoView;

import com.evlevio.vfscaller.db.ContactInformation;

import java.io.File;

/**
 * Routes completion, error and prepared events to the Video*Listener classes, built with this
 * view. callerinfo and callback are set by playCallerVideo.
 */
public class VCIVideoView extends VideoView {
	private String TAG = "VCIVIDEO";
	/**
	 * Public and built here, but this view does not attach it; callers must install it.
	 */
	public MediaPlayer.OnSeekCompleteListener seekCompleteListener ;
	private MediaPlayer.OnCompletionListener completionListener;
	private MediaPlayer.OnErrorListener errorListener;
	private MediaPlayer.OnPreparedListener preparedListener;
	public ContactInformation callerinfo;
	public Task callback;

	/**
	 * All three constructors build the same listeners, so the view works whether it is inflated
	 * from XML or created in code.
	 */
	public VCIVideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

	completionListener = new VideoCompletionListener(this);
	errorListener = new VideoErrorListener(this);
	preparedListener = new VideoPreparedListener(this);
	seekCompleteListener = new VideoSeekCompleteListener(this);
	
}
	
	public VCIVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		completionListener = new VideoCompletionListener(this);
		errorListener = new VideoErrorListener(this);
		preparedListener = new VideoPreparedListener(this);
		seekCompleteListener = new VideoSeekCompleteListener(this);

	}

	public VCIVideoView(Context context) {
		super(context);
		completionListener = new VideoCompletionListener(this);
		errorListener = new VideoErrorListener(this);
		preparedListener = new VideoPreparedListener(this);
		seekCompleteListener = new VideoSeekCompleteListener(this);

	}
	
	/**
	 * The videoView argument is not used; this rewinds only the given player to 0 ms.
	 */
	public static void seekToStart(VCIVideoView videoView, MediaPlayer mediaPlayer) {
		mediaPlayer.seekTo(0);
	}

	/**
	 * Does nothing when the view is not playing.
	 */
	public final void stopIfPlaying() {
        if (isPlaying()) {
            Log.d(TAG,"in a. before pause");
            pause();        
            stopPlayback();
        }

    }

	/**
	 * The listeners are attached before setVideoURI, which starts preparation, so the prepared and
	 * error events reach them.
	 */
	public final void playCallerVideo(ContactInformation cinf, Task ca) {

		callerinfo = cinf;
		callback = ca;
		setKeepScreenOn(true);
		setOnCompletionListener(completionListener);
		setOnPreparedListener(preparedListener);
		setOnErrorListener(errorListener);
		// A null image path makes new File throw, which also ends in the catch and the callback.
		try {
				File videoFile = new File(cinf.getImagePath());
				Uri videoUri = Uri.parse("file://"
						+ videoFile.getAbsolutePath());
				Log.d(TAG,"before setvideo");
				setVideoURI(videoUri);
			
		} catch (Exception e) {
			ca.execute();
		}
	}
}
