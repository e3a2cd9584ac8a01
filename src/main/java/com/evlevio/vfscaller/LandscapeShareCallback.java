/*
 * A Task that, when executed, shows a short "already in the share" toast and finishes the
 * landscape video activity it holds.
 */
package com.evlevio.vfscaller;

import android.widget.Toast;

public final class LandscapeShareCallback implements Task {


VideoLanscapeActivity activity;
	
	  public LandscapeShareCallback(VideoLanscapeActivity activity)
	  {
	    this.activity = activity;
	  }

  

  @Override
  public final void execute()
  {
	  Toast.makeText(activity, "this video is already in the share", Toast.LENGTH_SHORT).show();
	    activity.finish();						
  }

}
