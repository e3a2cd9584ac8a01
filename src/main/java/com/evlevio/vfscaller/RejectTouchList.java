/*
 * Lets the user reject a call on IncomingActivity by dragging a copy of btn2 downward. A press
 * builds a gray copy from btn2's drawing cache, hides btn2 and adds the copy to the activity's
 * layout. Moves slide the copy by its top padding and arm the reject once the raw Y passes
 * actionlimit. Release restores btn2 and, if the reject is armed, calls
 * gestureListener.doCallControl(2). All drag state lives in fields of the shared IncomingActivity.
 */
package com.evlevio.vfscaller;

import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

class RejectTouchList implements View.OnTouchListener {
    IncomingActivity activity = null;

    public RejectTouchList(IncomingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // action is the armed flag: each new press resets it to 0, a drag past actionlimit
            // sets it to 1, and ACTION_UP rejects only when it is 1.
            this.activity.action = 0;
            this.activity.status = IncomingActivity.START_DRAGGING;
            this.activity.image = new ImageView(this.activity);
            this.activity.image.setImageBitmap(this.activity.btn2.getDrawingCache());
            ColorFilter filter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            this.activity.image.setColorFilter(filter);
            this.activity.btn2.setVisibility(View.INVISIBLE);
            this.activity.layout.addView(this.activity.image, this.activity.params);
            this.activity.image.setPadding(10, ((int) event.getRawY()) - 20, 0, 0);
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            this.activity.status = IncomingActivity.STOP_DRAGGING;
            Log.i("Drag", "Stopped Dragging");
            this.activity.layout.removeView(this.activity.image);
            this.activity.btn2.setVisibility(View.VISIBLE);
            if (this.activity.action == 1) {
                this.activity.gestureListener.doCallControl(2);
            }
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && this.activity.status == IncomingActivity.START_DRAGGING) {
            this.activity.btn2.setVisibility(View.INVISIBLE);
            this.activity.image.setVisibility(View.VISIBLE);
            System.out.println("Dragging");
            this.activity.image.setPadding(10, (int) event.getRawY(), 0, 0);
            // Example: with actionlimit 300 and edgelimit 700, a raw Y of 500 tints the copy red
            // and arms the reject. Moving back to 200 afterwards does not disarm it, since only
            // ACTION_DOWN resets action.
            if (((int) event.getRawY()) > this.activity.actionlimit && ((int) event.getRawY()) <= this.activity.edgelimit) {
                ColorFilter filter2 = new PorterDuffColorFilter(Color.RED, PorterDuff.Mode.MULTIPLY);
                this.activity.image.setColorFilter(filter2);
                this.activity.action = 1;
            }
            // Past edgelimit the copy is removed and STOP_DRAGGING stops further move handling. The
            // reject stays armed until ACTION_UP.
            if (((int) event.getRawY()) > this.activity.edgelimit) {
                this.activity.layout.removeView(this.activity.image);
                this.activity.status = IncomingActivity.STOP_DRAGGING;
                this.activity.action = 1;
            }
            this.activity.image.invalidate();
        }
        // Returning false leaves each event unconsumed, so the view's own touch handling still
        // runs.
        return false;
    }
}
