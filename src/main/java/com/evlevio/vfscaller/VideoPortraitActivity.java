/*
 * Shows a full-screen portrait incoming-call screen that plays a caller video and overlays the
 * caller's name, number and, optionally, photo. onCreate ends the process if the call has already
 * gone idle. Otherwise it fills a static ContactInformation from the intent extras, disables the
 * keyguard, binds the video view and wires the answer and reject controls. Call keys, horizontal
 * flings and the draggable answer button all lead to MyGestureDetector.doCallControl, which gets
 * the hidden ITelephony interface by reflection to answer, end or silence the call. The keyguard
 * lock taken in onCreate is re-enabled in onDestroy.
 */
package com.evlevio.vfscaller;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.GestureDetector;
import android.view.GestureDetector.SimpleOnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.android.internal.telephony.ITelephony;
import com.evlevio.vfscaller.db.ContactInformation;

import java.lang.reflect.Method;

/**
 * The activity is its own OnTouchListener, so the drag-to-answer button in answer mode 1 is
 * handled by onTouch below.
 */
public class VideoPortraitActivity extends Activity implements OnTouchListener {
    FrameLayout layout;
    ImageView image;
    FrameLayout.LayoutParams params;
    int imagewidth;
    int rightpadding;
    FrameLayout.LayoutParams params2;
    /**
     * Holds START_DRAGGING or STOP_DRAGGING; onTouch moves the ghost image only while it is
     * START_DRAGGING.
     */
    int status;
    private static TextView txv_phno = null;

    static private Button btn_reject = null;
    private static Button btn_speaker = null;
    private static ToggleButton btn_speakerIN = null;

    private static Button btn_hide = null;
    private Button btn;
    Button btn2;

    private static boolean FSLandenabled = false;
    private static boolean FSICenabled = false;
    private static boolean dragEnable = false;

    private static float dragratio = 0;

    static TelephonyManager telephonyManager = null;

    /**
     * Value 1 selects the draggable button pair and any other value selects the accept/decline
     * views; onCreate assigns 2 just before testing it, so the accept/decline path is the one
     * taken.
     */
    private static Integer AnsMode = 1;
    // True if user wants to enable SP
    boolean SPenabled;

    /**
     * Static, so one instance is shared by every activity instance; each onCreate overwrites its
     * fields from the new intent.
     */
    private static ContactInformation contactInfo = null;

    private static float displayScreenHeight = 0;
    private static float displayScreenWidth = 0;

    private static float selectedImageHeight = 0;
    private static float selectedImageWidth = 0;
    private ImageView iv_callerImage = null;

    private static float scaleFactor = 1;

    private static Bitmap selectedImage = null;

    String tag = "IncomingActivity";

    GestureDetector gestureDetector;
    MyGestureDetector gestureListener;

    /**
     * edgelimit is set to 100 px above the screen bottom and actionlimit to 10 px above that; on
     * an 800 px screen they are 700 and 690, so a drag with raw Y 691 to 700 arms the answer.
     */
    float edgelimit;
    float actionlimit;
    static final int START_DRAGGING = 0;
    static final int STOP_DRAGGING = 1;
    /**
     * Set to 1 once a drag reaches the answer zone and reset to 0 on every ACTION_DOWN; ACTION_UP
     * answers only when it is 1.
     */
    Integer action = 0;

    public void onResume(Bundle savedState) {

    }

    /**
     * Stays null when the screen was not locked at creation, in which case LockKeyguard has
     * nothing to re-enable.
     */
    KeyguardManager.KeyguardLock mKeyguardLock;

    /**
     * Runs once per instance because of the null check, and disables the keyguard only while input
     * is restricted, so the call screen shows over a locked device.
     */
    private void UnlockKeyguard() {
        if (mKeyguardLock == null) {
            KeyguardManager mKeyguardManager = (KeyguardManager) this.getSystemService(Context.KEYGUARD_SERVICE);
            if (mKeyguardManager.inKeyguardRestrictedInputMode()) {
                mKeyguardLock = mKeyguardManager.newKeyguardLock("VideoFSCallerIntent.class");
                mKeyguardLock.disableKeyguard();
            } else {
                mKeyguardLock = null;
            }
        }
    }

    private void LockKeyguard() {
        if (mKeyguardLock != null) {
            mKeyguardLock.reenableKeyguard();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Re-enabling here keeps the device from being left unlocked after the call screen closes.
        LockKeyguard();
    }

    /**
     * Needs contactInfo filled first; onCreate sets its fields from the intent before calling
     * this.
     */
    protected final void bindCallerInfo(VCIVideoView videoView) {
        videoView.playCallerVideo(contactInfo, new PortraitShareCallback(this));
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // CALL answers (mode 1), ENDCALL ends the call (mode 2), and BACK closes the screen
        // without touching the call; returning false leaves the event unconsumed.
        int code = event.getKeyCode();

        if (code == KeyEvent.KEYCODE_CALL) {
            gestureListener.doCallControl(1);
        } else if (code == KeyEvent.KEYCODE_ENDCALL) {
            gestureListener.doCallControl(2);
        } else if (code == KeyEvent.KEYCODE_BACK) {
            this.finish();
        }

        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Sends touches on the activity to the gesture detector, so a fling anywhere can answer or
        // reject.
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Turn off the window's title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requestWindowFeature and the window flags are set before setContentView, as window
        // features must be requested before content is added.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
        );

        // The screen's layout is chosen here.
        setContentView(R.layout.video_port);

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The "EnableSP" preference defaults to true; it decides whether the contact photo is
        // loaded.
        SPenabled = preferences.getBoolean("EnableSP", true);

        telephonyManager =
                (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);

        int callState = telephonyManager.getCallState();

        String CallState = Integer.toString(callState);

        if (CallState != null) {
            Log.v("IA Call State", CallState);
        }

        // Exit if incoming call was cancelled during loading
        if (telephonyManager.getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            // killProcess ends the whole app process, not only this activity, so none of the setup
            // below runs.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            // Call has still not disconnected. Proceed as normal

            CallListener phoneListener = new CallListener();

            // Registers for call-state changes so the listener is told when the ringing call
            // changes state while this screen is open.
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE);

            if (contactInfo == null) {
                contactInfo = new ContactInformation();
            }

            // The contactId extra must be a numeric string; Long.parseLong throws on null or other
            // text, and this is outside the try below, so onCreate would fail.
            contactInfo.setContactId(
                    Long.parseLong(
                            getIntent().getExtras().getString("contactId")));

            contactInfo.setDisplayName(getIntent().getExtras().getString("displayName"));

            contactInfo.setImagePath(getIntent().getExtras().getString("imagePath"));

            String phoneNumberExtra = getIntent().getExtras().getString("phoneNumber");
            contactInfo.setPhoneNumber(phoneNumberExtra);

            // Copied into a shared static so other classes can read the current caller's number.
            Global.phoneNumber = phoneNumberExtra;

            txv_phno = (TextView) findViewById(R.id.txv_phno);

            // Important to enable smart dragging
            Display dp = getWindowManager().getDefaultDisplay();
            displayScreenHeight = dp.getHeight();
            displayScreenWidth = dp.getWidth();

            edgelimit = displayScreenHeight - 100;
            actionlimit = edgelimit - 10;

            UnlockKeyguard();

            // Alpha 50 of 255 gives a faint translucent tint, so the video stays visible behind
            // the text.
            txv_phno.setBackgroundColor(Color.argb(50, 255, 250, 205));
            String phoneNumber = contactInfo.getPhoneNumber();
            String displayName = contactInfo.getDisplayName();

            // append adds to whatever text the view already holds, giving the name and the number
            // on two lines.
            txv_phno.append(displayName);
            txv_phno.append("\n");
            txv_phno.append(phoneNumber);

            // Any exception while setting up the views is only printed; the screen keeps whatever
            // parts were set up before the failure.
            try {

                VCIVideoView videoView = (VCIVideoView) this.findViewById(R.id.videoView);

                bindCallerInfo(videoView);

                LinearLayout llContactInfo = (LinearLayout) findViewById(R.id.llContactInfo);
                FrameLayout flPhoto = (FrameLayout) findViewById(R.id.flPhoto);

                ImageView ivPhoto = (ImageView) findViewById(R.id.ivPhoto);
                Bitmap face = null;

                // Do not retrive photo for unknown number or
                // Show Photo if only allowed
                if (SPenabled && !contactInfo.getDisplayName().equals("Unknown")) {
                    // The photo is skipped when the preference is off or the name is exactly
                    // "Unknown" (a case-sensitive match); a null display name would throw and be
                    // caught below.
                    face =
                            ContactPhoto.loadContactPhoto(this, contactInfo.getContactId());
                }

                if (face != null) {
                    ivPhoto.setImageBitmap(face);
                } else {
                    // Without a photo the whole contact-info block is hidden, not just the image
                    // view.
                    llContactInfo.setVisibility(View.GONE);
                }

                this.gestureListener = new MyGestureDetector(this);
                this.gestureDetector = new GestureDetector(gestureListener);

                AnsMode = 2;

                if (AnsMode == 1) {
                    layout = (FrameLayout) findViewById(R.id.LinearLayout01);
                    btn = (Button) findViewById(R.id.btn);
                    btn2 = (Button) findViewById(R.id.btn2);

                    // Drawing caches are enabled so onTouch can copy the button's rendered bitmap
                    // into the ghost image it drags.
                    btn.setDrawingCacheEnabled(true);
                    btn2.setDrawingCacheEnabled(true);

                    btn.setVisibility(View.VISIBLE);
                    btn2.setVisibility(View.VISIBLE);

                    btn.setOnTouchListener(this);
                    btn2.setOnTouchListener(new VRejectTouchList(this));

                    params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    params2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    // onTouch adds the ghost image with params2, which places it at the left edge
                    // with these margins.
                    params.setMargins(20, 10, 20, 10);
                    params2.setMargins(20, 10, 20, 10);

                    params.gravity = Gravity.RIGHT;
                    params2.gravity = Gravity.LEFT;

                } else {
                    accept = findViewById(R.id.iv_accept);
                    accept.setVisibility(View.VISIBLE);
                    accept.setOnTouchListener(new VAnswerTouchList(this));
                    decline = findViewById(R.id.iv_decline);
                    decline.setVisibility(View.VISIBLE);

                    decline.setOnTouchListener(new VDeclineTouchList(this));
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    static View accept = null;
    static View decline = null;

    @Override
    public boolean onTouch(View paramView, MotionEvent me) {
        // On press, a grey-tinted copy of the button replaces it, with its top padding set 20 px
        // above the touch point.
        if (me.getAction() == MotionEvent.ACTION_DOWN) {
            action = 0;
            status = START_DRAGGING;

            image = new ImageView(this);
            image.setImageBitmap(btn.getDrawingCache());

            ColorFilter colorFilter = new PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.MULTIPLY);
            image.setColorFilter(colorFilter);

            btn.setVisibility(View.INVISIBLE);
            layout.addView(image, params2);
            image.setPadding(0, (int) me.getRawY() - 20, 0, 0);

        }

        // On release the ghost is removed and the button restored; the call is answered only if
        // the drag reached the answer zone.
        if (me.getAction() == MotionEvent.ACTION_UP) {
            status = STOP_DRAGGING;
            Log.i("Drag", "Stopped Dragging");

            layout.removeView(image);
            btn.setVisibility(View.VISIBLE);

            if (action == 1) {
                Log.v("Y coord", "perfrom action");
                // A fresh listener works the same as gestureListener because doCallControl uses
                // the static telephonyManager and finishes the activity it is given.
                MyGestureDetector mgd = new MyGestureDetector(this);
                mgd.doCallControl(1);
                Log.v(tag, "answer drag");
            }

        } else if (me.getAction() == MotionEvent.ACTION_MOVE &&
                status == START_DRAGGING) {
            btn.setVisibility(View.INVISIBLE);
            image.setVisibility(View.VISIBLE);

            System.out.println("Dragging");

            // Top padding equal to the raw Y makes the ghost follow the finger vertically.
            image.setPadding(0, (int) me.getRawY(), 0, 0);

            if ((int) me.getRawY() > actionlimit &&
                    (int) me.getRawY() <= edgelimit) {
                ColorFilter colorFilter = new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.MULTIPLY);
                image.setColorFilter(colorFilter);

                action = 1;
            }

            // Past edgelimit the ghost is removed and dragging stops; action stays 1, so ACTION_UP
            // still answers, and later MOVE events are ignored.
            if ((int) me.getRawY() > edgelimit) {
                layout.removeView(image);
                status = STOP_DRAGGING;
                action = 1;
            }

            image.invalidate();
        }

        // Returning false lets the button's own touch handling run as well.
        return false;
    }

    class MyGestureDetector extends SimpleOnGestureListener {
        VideoPortraitActivity activity = null;

        MyGestureDetector(VideoPortraitActivity activity) {
            this.activity = activity;
        }

        /**
         * Mode 2 ends the call, mode 3 silences the ringer, and any other value, including 1,
         * answers.
         */
        public void doCallControl(int mode) {
            try {
                // Get the getITelephony() method
                Class<?> classTelephony =
                        Class
                                .forName(telephonyManager.getClass()
                                        .getName());
                // The method is looked up on the runtime class of telephonyManager;
                // getDeclaredMethod finds only methods declared on that exact class.
                Method methodGetITelephony =
                        classTelephony.getDeclaredMethod("getITelephony",
                                new Class[0]);

                // Ignore that the method is supposed to be private
                methodGetITelephony.setAccessible(true);

                // Invoke getITelephony() to get the ITelephony interface
                ITelephony telephonyService =
                        (ITelephony) methodGetITelephony.invoke(telephonyManager,
                                new Object[0]);

                switch (mode) {
                    default: // Answer
                        try {
                            // If answering through ITelephony throws, a headset-hook press and
                            // release are sent as two ordered MEDIA_BUTTON broadcasts, limited to
                            // receivers holding CALL_PRIVILEGED.
                            telephonyService.answerRingingCall();
                        } catch (Exception ex) {
                            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                            KeyEvent keyEvent = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK);
                            intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                            sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");

                            intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
                            keyEvent = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_HEADSETHOOK);
                            intent.putExtra(Intent.EXTRA_KEY_EVENT, keyEvent);
                            sendOrderedBroadcast(intent, "android.permission.CALL_PRIVILEGED");
                            Log.v("IA", "answered via headset");
                        }

                        // The screen closes after either way of answering.
                        activity.finish();

                        break;
                    case 2:
                        telephonyService.endCall();
                        activity.finish();
                        break;

                    // Silencing leaves the screen open so the user can still answer or reject.
                    case 3:
                        // Note that this silences only the current call
                        telephonyService.silenceRinger();
                        break;
                }

            } catch (Exception ex) {
                // Many things can go wrong with reflection calls
                ex.printStackTrace();
                // Any failure in the reflection or the telephony call is logged, and then the
                // process is terminated.
                Log.e("TAG", "FATAL ERROR: could not connect to telephony subsystem");
                Log.e("TAG", "Exception object: " + ex);
                System.exit(0);

                // For now just kill this process
                android.os.Process.killProcess(android.os.Process.myPid());

                System.exit(0);
            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // The last two conditions deal with single direction fling
            if (Math.abs(e1.getY() - e2.getY()) > 250) {
                return false;
            }

            // Example: down at x 400 and up at x 250 with velocityX -900 gives 150 px leftward
            // travel and speed 900, both over 100, so the call is ended; the mirrored rightward
            // fling answers.
            if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 100) {
                doCallControl(2);
                return true;
            } else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 100) {
                doCallControl(1);
                return true;
            }
            return false;
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            return true;
        }


        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {

        }

        @Override
        public void onShowPress(MotionEvent e) {
        }

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true on down makes GestureDetector keep tracking the gesture, which
            // onFling needs in order to be called.
            return true;
        }

    }
}
