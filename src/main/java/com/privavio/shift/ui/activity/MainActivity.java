/*
 * Runs the live view screen for the device handed over through LauncherActivity.hnDevice. The
 * stream is drawn in mplay, and buttons take photos, start and stop recordings, and toggle voice,
 * VR mode and a lock overlay. Two AI modes are also offered. In an AI mode, runnableAi feeds the
 * latest frame to aiThread each second, an AI broadcast starts a three second countdown, and the
 * countdown then either takes one photo or posts runnableAiRecord. Device messages arrive in
 * HNListener and become recording changes or dialogs. The flags isRecoding, isAiRecoding,
 * isPhotoAIFRlag, isVideoAIFlag and isRecordingDeley are shared by clicks, runnables and
 * callbacks, and they keep the modes apart.
 */
package com.privavio.shift.ui.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privavio.hnmjpeg.Listener.HNMjpegListener;
import com.privavio.hnmjpeg.device.HnDevice;
import com.privavio.hnmjpeg.opengl2.imgvideo.HsnImgVideoView;
import com.privavio.shift.R;
import com.privavio.shift.data.AppData;
import com.privavio.shift.udp.CarProtocol;
import com.privavio.shift.ui.view.DarwView;
import com.privavio.shift.utils.AiThread;
import com.privavio.shift.utils.SharedPreferencesUtil;
import com.privavio.shift.utils.UIUtils;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Serves as the click listener for every view wired in InitView and as the DarwView.Listener,
 * whose two callbacks do nothing here.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, DarwView.Listener {

    TextView mtitle;
    TextView connectext;
    RelativeLayout mMainRelayout;
    /**
     * mCountTimeTask is rebuilt for each recording by timercountTask; mSendTimer is only ever
     * cancelled, from onDestroy.
     */
    public Timer mSendTimer, mCountTimeTask;
    public HnDevice hnDevice;
    Handler mHandler = new Handler();
    private SensorManager mSensorManager;
    /**
     * Set by getWindDisplay on every focus change, and static, so it holds the last computed
     * value.
     */
    public static float scale = 1.0f;
    private HsnImgVideoView mplay;
    Sensor mOrientation;

    ImageButton mBackbtn;
    ImageButton mPictruebtn;
    ImageButton mVoidebtn;
    ImageButton mPictrueorvoidebtn;
    ImageButton mVRbtn;
    ImageButton mvrbtn;
    ImageButton mrevbtn;
    private TextView mRecordFlag;
    private TextView mCountdown;
    private TextView mShowTime;
    private TextView voice;

    private ImageView iv_photo;
    ImageButton picture3_btn;
    ImageButton video3_btn;
    private TextView tv_tracking;
    Handler mHandler2 = new Handler();
    /**
     * One Toast kept by showToastShort, so new messages replace the shown text instead of queuing.
     */
    private Toast mToastShort;
    boolean isstart = false;
    boolean isnohead = true;
    /**
     * True while a manual recording runs, whether started by voide_btn or by device message 3. It
     * blocks both AI buttons and is separate from isAiRecoding.
     */
    private boolean isRecoding = false;
    private Handler handler = new Handler();
    CarProtocol mCarprotocol = new CarProtocol();
    boolean misfrist = true;
    /**
     * Toggled by recbtn, and it decides whether command 1 or command 0 is sent.
     */
    boolean isrec = false;

    private HNListener hnListener = new HNListener();
    private boolean isPhotoAIFRlag = false;
    private boolean isVideoAIFlag = false;
    private ImageView iv_lock;//遥控器锁按钮

    private RelativeLayout rl_lock;
    private boolean isLock = false;//遥控器锁状态标识
    /**
     * Stop requests are ignored while this is false. It turns true 2 s after a manual start or 3 s
     * after an AI start, so a quick second press cannot stop a recording that has just begun.
     */
    boolean isRecordingDeley = false;//录像延时

    /**
     * Only the two actions registered in onCreate reach this receiver. The photo action does
     * nothing. The video action starts the countdown once (while deleyAiNum is still 3): in photo
     * mode, and in video mode when AI recording is not running yet.
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action) {
                case "com.privavio.shift.ai.photo":
                    break;
                case "com.privavio.shift.ai.video":
                    if (isPhotoAIFRlag && deleyAiNum == 3) {
                        handler.post(runnableDeleyAiPhotoVideo);
                    } else if (isVideoAIFlag) {
                        if (!isAiRecoding && deleyAiNum == 3) {
                            handler.post(runnableDeleyAiPhotoVideo);
                        }
                    }
                    break;
            }
        }
    };
    /**
     * Runs from 3 down to 0. The countdown shows 3, 2 and 1 a second apart and acts on the fourth
     * run, about three seconds after the first post.
     */
    int deleyAiNum = 3;
    /**
     * Counts down from deleyAiNum once a second, showing 3, 2, 1 in tv_tracking, then acts when it
     * reaches 0. The count is reset to 3 by the picture3_btn and video3_btn handlers and by an AI
     * recording the device fails to start, not here.
     */
    Runnable runnableDeleyAiPhotoVideo = new Runnable() {
        @Override
        public void run() {
            // After an AI photo the count stays at 0, so the receiver ignores further broadcasts
            // until picture3_btn sets it back to 3.
            if (deleyAiNum == 0) {
                if (isPhotoAIFRlag) {
                    hnDevice.talkPhoto(true);
                    hnDevice.hnTcpSend(4);
                    showToastShort(getResources().getString(R.string.takephoto));
                    UIUtils.shootSound(MainActivity.this);
                    // One photo ends AI photo mode: the flag, the frame feed and aiThread are all
                    // stopped and the icon is reset, so another shot needs another press of
                    // picture3_btn.
                    isPhotoAIFRlag = false;
                    aiThread.stopRunning();
                    handler.removeCallbacks(runnableAi);
                    picture3_btn.setBackgroundResource(R.mipmap.shift_photo_3);
                    tv_tracking.setVisibility(View.GONE);
                } else if (isVideoAIFlag) {
                    // The count stays 0 while recording, so later broadcasts cannot restart the
                    // countdown. A failed start resets it to 3 inside runnableAiRecord.
                    handler.post(runnableAiRecord);
                }

            } else {
                // Digits are drawn at size 150, against the 80 used for the Tracking label.
                tv_tracking.setTextSize(150);
                tv_tracking.setText("" + deleyAiNum);
                UIUtils.shootSound(MainActivity.this, 0);
                deleyAiNum--;
                // Reposts itself; only the removeCallbacks calls in the button handlers and
                // onDestroy cancel a countdown in progress.
                handler.postDelayed(runnableDeleyAiPhotoVideo, 1000);
                Log.d("ccc", "runnableDeleyAiPhotoVideo Deley");
            }
        }
    };
    boolean isAiRecoding = false;
    /**
     * Toggles AI recording: the first run starts it, the next run stops it. Each state lasts until
     * the next post, whether that comes from the 5 minute timeout, the broadcast or video3_btn. A
     * start the device fails leaves the state off, back to tracking.
     */
    Runnable runnableAiRecord = new Runnable() {
        @Override
        public void run() {
            Log.d("ccc", "run: runnableAiRecord");
            if (!isAiRecoding) {
                //开始录像
                isAiRecoding = true;
                // Cleared before the start, so a stop request that arrives before the 3 s post
                // below is ignored.
                isRecordingDeley = false;
                boolean isok = hnDevice.startStopRecording(true);
                if (isok) {
                    // The timeout works by re-running this same runnable, which then finds
                    // isAiRecoding true and takes the stop branch.
                    handler.postDelayed(runnableAiRecord, 300000);      //录像5分钟后自动停止
                    UIUtils.startAlarm(MainActivity.this);
                    showRecordingUI();
                    timercountTask();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isRecordingDeley = true;
                        }
                    }, 3000);
                    // Command 5 follows a successful start and command 6 follows a stop, in both
                    // the AI and the manual recording paths.
                    hnDevice.hnTcpSend(5);
                    tv_tracking.setVisibility(View.GONE);
                } else {
                    // On a failed start the state rolls back and the count returns to 3, so the
                    // next AI video broadcast can run the countdown again.
                    isAiRecoding = false;
                    deleyAiNum = 3;
                }
            } else {
                //停止录像
                if (isRecordingDeley) {
                    // Removes the pending timeout so it cannot stop a later recording early.
                    handler.removeCallbacks(runnableAiRecord);
                    hnDevice.startStopRecording(false);
                    HideRecordingUI();
                    clanccounttimerTask();
                    isAiRecoding = false;
                    isRecordingDeley = false;
                    hnDevice.hnTcpSend(6);
                    // Stopping an AI recording also leaves AI video mode: the button is reset, and
                    // the frame feed and aiThread are halted.
                    isVideoAIFlag = false;
                    video3_btn.setBackgroundResource(R.mipmap.shift_video_3);
                    handler.removeCallbacks(runnableAi);
                    aiThread.stopRunning();
                }

            }
        }
    };
    /**
     * Copies the stream's latest bitmap into aiThread once a second and reposts itself until
     * removed. It is posted only together with aiThread.start().
     */
    Runnable runnableAi = new Runnable() {
        @Override
        public void run() {
            aiThread.bitmap = hnDevice.hnSocketMjpegUDP.bitmap;
            handler.postDelayed(runnableAi, 1000);
        }
    };
    private AiThread aiThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the screen on while this window is shown, so the live view does not dim.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_main);
        // InitView has to run first, because setListener below takes mplay.
        InitView();
        // Takes the device object that LauncherActivity holds in a static field, so that field
        // must be set before this activity is created.
        hnDevice = LauncherActivity.hnDevice;
        TextView mainDisplay = findViewById(R.id.tv_display);
        hnDevice.setBufferNum(0);
        hnDevice.setListener(hnListener, mplay);
        hnDevice.setSaveMediaPath(AppData.Path_Photo_Video_Save);
        hnDevice.setSurfaceBg(getResources(), R.mipmap.aibg);
        // Calls the listener directly, which sends commands 8, 10 and 19 to the device.
        hnListener.createHNTCPSusscced(0);
        hnDevice.setIsTalkPhotoSize(6);
        // The classifier is initialised once here; the thread itself starts only when an AI mode
        // is switched on.
        aiThread = new AiThread(this);
        aiThread.initClassifier();

        IntentFilter intentFilter = new IntentFilter("com.privavio.shift.ai.photo");
        intentFilter.addAction("com.privavio.shift.ai.video");
        // Registered once here and unregistered in onDestroy.
        registerReceiver(broadcastReceiver, intentFilter);
    }

    private void InitView() {
        mtitle = findViewById(R.id.title);
        mplay = findViewById(R.id.mplay);
        connectext = findViewById(R.id.connecttext);
        mrevbtn = findViewById(R.id.recbtn);
        mMainRelayout = findViewById(R.id.mainlayout);
        connectext = findViewById(R.id.connecttext);
        mBackbtn = findViewById(R.id.back_btn);
        mPictruebtn = findViewById(R.id.picture_btn);
        mVoidebtn = findViewById(R.id.voide_btn);
        mPictrueorvoidebtn = findViewById(R.id.voidepictrue_btn);
        mVRbtn = findViewById(R.id.vr_btn);
        mvrbtn = findViewById(R.id.vr_btn1);
        mRecordFlag = findViewById(R.id.record_flag);
        mCountdown = findViewById(R.id.countdown);
        mShowTime = findViewById(R.id.show_datetime);
        mShowTime.setVisibility(View.INVISIBLE);
        voice = findViewById(R.id.voice);
        iv_photo = findViewById(R.id.iv_photo);
        picture3_btn = findViewById(R.id.picture3_btn);
        video3_btn = findViewById(R.id.video3_btn);
        tv_tracking = findViewById(R.id.tv_tracking);
        iv_lock = findViewById(R.id.iv_lock);
        rl_lock = findViewById(R.id.rl_lock);

        mBackbtn.setOnClickListener(this);
        mPictruebtn.setOnClickListener(this);
        mVoidebtn.setOnClickListener(this);
        mPictrueorvoidebtn.setOnClickListener(this);
        mVRbtn.setOnClickListener(this);
        mvrbtn.setOnClickListener(this);
        mrevbtn.setOnClickListener(this);
        voice.setOnClickListener(this);
        picture3_btn.setOnClickListener(this);
        video3_btn.setOnClickListener(this);
        iv_lock.setOnClickListener(this);
        // rl_lock has a listener but no case in onClick, so taps on the visible overlay are
        // consumed and reach nothing beneath it.
        rl_lock.setOnClickListener(this);

        // Loads the saved SP_SAVE_DINGGAO setting into LauncherActivity's static field, with true
        // as the default when nothing is stored.
        LauncherActivity.isDinggao = (boolean) SharedPreferencesUtil.getData("SP_SAVE_DINGGAO", true);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            case R.id.iv_lock:
                // Each press flips isLock, swaps the lock icon and shows or hides the rl_lock
                // overlay to match.
                if (isLock) {
                    isLock = false;
                    iv_lock.setBackgroundResource(R.mipmap.shift_lock_n);
                    rl_lock.setVisibility(View.GONE);
                } else {
                    isLock = true;
                    iv_lock.setBackgroundResource(R.mipmap.shift_lock_f);
                    rl_lock.setVisibility(View.VISIBLE);
                }

                break;
            case R.id.picture3_btn:
                // Both AI buttons do nothing during a manual recording, and each refuses to start
                // while the other AI mode is on.
                if (isRecoding) {
                    return;
                }
                if (isVideoAIFlag) {
                    showToastShort(getString(R.string.videoaiexists));
                    return;
                }
                // Switching off also removes a countdown in progress, so no photo is taken after
                // the press.
                if (isPhotoAIFRlag) {
                    isPhotoAIFRlag = false;
                    aiThread.stopRunning();
                    handler.removeCallbacks(runnableAi);
                    handler.removeCallbacks(runnableDeleyAiPhotoVideo);
                    picture3_btn.setBackgroundResource(R.mipmap.shift_photo_3);
                    tv_tracking.setVisibility(View.GONE);
                } else {
                    // Switching on resets the count to 3, so the next AI photo broadcast can start
                    // the countdown.
                    isPhotoAIFRlag = true;
                    tv_tracking.setTextSize(80);
                    deleyAiNum = 3;
                    picture3_btn.setBackgroundResource(R.mipmap.shift_photo_3_n);
                    tv_tracking.setText("Tracking");
                    tv_tracking.setVisibility(View.VISIBLE);
                    // The thread and the frame feed are started only when aiThread reports
                    // mIsStart as false.
                    if (!aiThread.mIsStart) {
                        aiThread.start();
                        handler.post(runnableAi);
                    }
                }
                break;
            case R.id.picture_btn:
                // Manual photos are blocked while either AI mode is on. The single | evaluates
                // both flags but gives the same result as ||.
                if (isPhotoAIFRlag | isVideoAIFlag) {
                    return;
                }
                // Sends the same talkPhoto call and command 4 that the AI photo path uses.
                hnDevice.talkPhoto(true);
                hnDevice.hnTcpSend(4);
                showToastShort(getResources().getString(R.string.takephoto));
                UIUtils.shootSound(MainActivity.this);
                break;
            case R.id.recbtn:
                isrec = !isrec;
                if (isrec) {
                    hnDevice.hnTcpSend(1);
                } else {
                    hnDevice.hnTcpSend(0);
                }
                break;
            case R.id.video3_btn:
                if (isRecoding) {
                    return;
                }
                if (isPhotoAIFRlag) {
                    showToastShort(getString(R.string.photoaiexists));
                    return;
                }
                // With AI video on, a press either asks runnableAiRecord to stop an AI recording,
                // which also clears the mode, or, if no AI recording is running, leaves the mode
                // and cancels any countdown.
                if (isVideoAIFlag) {
                    tv_tracking.setVisibility(View.GONE);
                    // A post during the first 3 s of a recording does nothing, because
                    // runnableAiRecord ignores stops until isRecordingDeley is true.
                    if (isAiRecoding) {
                        handler.post(runnableAiRecord);
                    } else {
                        isVideoAIFlag = false;
                        video3_btn.setBackgroundResource(R.mipmap.shift_video_3);
                        handler.removeCallbacks(runnableAi);
                        handler.removeCallbacks(runnableDeleyAiPhotoVideo);
                        aiThread.stopRunning();
                    }
                } else {
                    isVideoAIFlag = true;
                    deleyAiNum = 3;
                    tv_tracking.setTextSize(80);
                    video3_btn.setBackgroundResource(R.mipmap.shift_video_3_n);
                    tv_tracking.setText("Tracking");
                    tv_tracking.setVisibility(View.VISIBLE);
                    if (!aiThread.mIsStart) {
                        aiThread.start();
                        handler.post(runnableAi);
                    }
                }
                break;
            case R.id.voice:
                // The voice state lives on the device's UDP stream object. Turning it on sends 19
                // and turning it off sends 20, and connection setup already sends 19.
                if (hnDevice.hnSocketMjpegUDP.isVoice) {
                    hnDevice.hnSocketMjpegUDP.isVoice = false;
                    hnDevice.hnTcpSend(20);
                    voice.setBackgroundResource(R.mipmap.voice_off);
                } else {
                    hnDevice.hnSocketMjpegUDP.isVoice = true;
                    hnDevice.hnTcpSend(19);
                    voice.setBackgroundResource(R.mipmap.voice_on);
                }

                break;
            case R.id.voide_btn:
                if (isPhotoAIFRlag | isVideoAIFlag) {
                    return;
                }
                // Follows the same start and stop pattern as runnableAiRecord, but with a 2 s
                // guard, no automatic stop and the button icon as the state indicator.
                if (!isRecoding) {
                    isRecoding = true;
                    isRecordingDeley = false;
                    boolean isok = hnDevice.startStopRecording(true);
                    if (isok) {
                        mVoidebtn.setBackgroundResource(R.mipmap.shift_video_n);
                        UIUtils.startAlarm(MainActivity.this);
                        showRecordingUI();
                        timercountTask();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isRecordingDeley = true;
                            }
                        }, 2000);
                        hnDevice.hnTcpSend(5);
                    } else {
                        // A failed start leaves isRecoding false, so the next press tries again.
                        isRecoding = false;
                    }
                } else {
                    // A stop pressed within 2 s of the start is ignored.
                    if (isRecordingDeley) {
                        hnDevice.startStopRecording(false);
                        mVoidebtn.setBackgroundResource(R.mipmap.shift_video);
                        HideRecordingUI();
                        clanccounttimerTask();
                        isRecoding = false;
                        isRecordingDeley = false;
                        hnDevice.hnTcpSend(6);
                    }

                }
                break;
            case R.id.voidepictrue_btn:
                //voide pictruer
                Intent intentphotolist = new Intent(MainActivity.this, PhotoVideoChooseActivity.class);
                startActivity(intentphotolist);
                break;
            case R.id.vr_btn:
                //vr
                mMainRelayout.setVisibility(View.GONE);
                // VR mode hides the whole control layout and leaves only vr_btn1, brought to the
                // front so it can be tapped. The vr_btn1 case undoes each of these steps.
                hnDevice.setIsVR(true);
                mvrbtn.setVisibility(View.VISIBLE);
                mvrbtn.bringToFront();
                iv_photo.setScaleY(0.8f);

                break;
            case R.id.vr_btn1:
                hnDevice.setIsVR(false);
                mvrbtn.setVisibility(View.GONE);
                mMainRelayout.setVisibility(View.VISIBLE);
                mMainRelayout.bringToFront();
                iv_photo.setScaleY(1.0f);
                break;
        }
    }

    public void clancsendtimerTask() {
        if (mSendTimer != null) {
            mSendTimer.cancel();
        }
    }

    /**
     * Cancels any running count timer first so only one ticks. The Timer thread cannot touch
     * views, so each tick, first after 1 s and then every 1 s, posts to mHandler2, which
     * increments recordTimeCount and shows it through formatTime.
     */
    public void timercountTask() {
        clanccounttimerTask();
        mCountTimeTask = new Timer();
        mCountTimeTask.schedule(new TimerTask() {
            @Override
            public void run() {
                mHandler2.post(new Runnable() {
                    @Override
                    public void run() {
                        recordTimeCount++;
                        mCountdown.setText("" + formatTime(recordTimeCount));
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * Seconds of the current recording. It is static, so every instance shares it, and
     * showRecordingUI and HideRecordingUI reset it to 0.
     */
    private static int recordTimeCount = 0;

    /**
     * A cancelled Timer cannot be scheduled again, which is why timercountTask builds a new one
     * each time.
     */
    public void clanccounttimerTask() {
        if (mCountTimeTask != null) {
            mCountTimeTask.cancel();
        }
    }

    @Override
    protected void onResume() {
        hnDevice.Resume();
        super.onResume();
        // Looks up the default TYPE_ORIENTATION sensor on each resume and stores it in
        // mOrientation.
        mSensorManager = (SensorManager) getApplicationContext().getSystemService(Context.SENSOR_SERVICE);
        mOrientation = mSensorManager
                .getDefaultSensor(Sensor.TYPE_ORIENTATION);
    }


    @Override
    protected void onPause() {
        hnDevice.Pause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Log.d("ccc", "release:onDestroy ");
        // Timers and handler posts go first so no queued runnable reaches the device afterwards.
        // Then aiThread stops, any AI recording still running is stopped, and command 11 is sent
        // before the receiver registered in onCreate is removed.
        clancsendtimerTask();
        clanccounttimerTask();
        handler.removeCallbacks(runnableAi);
        handler.removeCallbacks(runnableDeleyAiPhotoVideo);
        handler.removeCallbacks(runnableAiRecord);
        aiThread.stopRunning();
        if (isAiRecoding) {
            hnDevice.startStopRecording(false);
        }
        hnDevice.hnTcpSend(11);
        super.onDestroy();

        unregisterReceiver(broadcastReceiver);
    }

    @Override
    public void onSelected(double angle) {

    }

    @Override
    public void onmyStop() {

    }

    public void getWindDisplay() {
        DisplayMetrics metrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // The value read is densityDpi, not a height: 240 gives a scale of 0.8, while 320 or 480
        // give 1.0.
        int screenheight = metrics.densityDpi;
        if (screenheight < 300) {
            scale = 0.8f;
        } else if (screenheight < 500 && screenheight >= 300) {
            scale = 1.0f;
        } else {
            scale = 1.0f;
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Runs on every focus change, gained or lost, so the scale and the hidden system bars are
        // applied again each time.
        getWindDisplay();
        if (misfrist) {
            misfrist = false;
        }
        hideBottomUIMenu();
    }

    private class HNListener implements HNMjpegListener {

        @Override
        public void takePhotoSuccssed(Bitmap bitmap) {


        }

        @Override
        public void videoDecodeSuccssed() {
            Log.d("TAG", "videoDecodeSuccssed: ");

        }

        /**
         * UI work for each message type is posted to handler so it runs on the main thread. Type 3
         * alone calls the device before posting.
         */
        @Override
        public void revDataHNSocketTCP(final int type) {
            // Types 1, 0x10 and 0x11 open dialogs 5, 6 and 7. Type 5 posts an empty runnable, and
            // types 3 and 4 start and stop a manual recording.
            if (type == 0x1) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNormalDialog(5);
                    }
                });

            } else if (type == 5) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            } else if (type == 0x3) {
                // isRecoding is set before the start call, so a repeated type 3 does nothing. The
                // timer UI is shown only when the start succeeds, and neither isRecordingDeley nor
                // the button icon is touched here.
                if (!isRecoding) {
                    isRecoding = true;
                    final boolean isok = hnDevice.startStopRecording(true);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isok) {
                                UIUtils.startAlarm(MainActivity.this);
                                showRecordingUI();
                                timercountTask();
                            }
                        }
                    });

                }
            } else if (type == 0x4) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Stops without checking isRecordingDeley, unlike voide_btn.
                        if (isRecoding) {
                            hnDevice.startStopRecording(false);
                            HideRecordingUI();
                            clanccounttimerTask();
                            isRecoding = false;
                        }
                    }
                });
            } else if (type == 0x10) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNormalDialog(6);
                    }
                });
            } else if (type == 0x11) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showNormalDialog(7);
                    }
                });
            }
        }

        @Override
        public void revDataHNSocketUDP(byte[] bytes, int lenght) {

        }

        @Override
        public void createHNTCPSusscced(int st) {
            // Sends 8, 10 and 19 in that order; the status passed in is only logged.
            Log.d("HNTCP", "createHNTCPSusscced ret: " + st);
            hnDevice.hnTcpSend(8);
            hnDevice.hnTcpSend(10);
            hnDevice.hnTcpSend(19);
        }

        @Override
        public void decodeYuvSusscced(byte[] buf, int width, int height) {

        }
    }

    public void showToastShort(String msg) {
        if (mToastShort != null) {

            mToastShort.setText(msg);
        } else {
            mToastShort = Toast.makeText(this, msg,
                    Toast.LENGTH_SHORT);
        }
        mToastShort.show();
    }

    private void showRecordingUI() {
        // Zeroes the shared counter before timercountTask starts ticking, so the first value shown
        // is 00:01.
        recordTimeCount = 0;
        mShowTime.setVisibility(View.VISIBLE);
        mCountdown.setVisibility(View.VISIBLE);
        startFlick(mRecordFlag);
    }

    private void HideRecordingUI() {
        recordTimeCount = 0;
        mShowTime.setVisibility(View.INVISIBLE);
        // Puts the text back to 00:00 before hiding it, so the next recording does not briefly
        // show the old time.
        mCountdown.setText("00:00");
        mCountdown.setVisibility(View.GONE);
        stopFlick(mRecordFlag);
    }

    private void startFlick(View view) {
        if (null == view) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        // Fades from 1 to 0 over 500 ms and back again, repeating forever, so the flag blinks once
        // a second until stopFlick clears the animation.
        Animation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(alphaAnimation);
    }

    private void stopFlick(View view) {
        if (null == view) {
            return;
        }
        view.setVisibility(View.INVISIBLE);
        view.clearAnimation();
    }

    private String formatTime(int second) {
        String timeStr;
        int hour;
        int minute;
        int second1;
        // Hours appear only above 3600: 3725 gives 01:02:05 and 125 gives 02:05, while exactly
        // 3600 falls through and gives 60:00.
        if (second > 3600) {
            hour = second / 3600;
            minute = (second % 3600) / 60;
            second1 = (second % 3600) % 60;
            timeStr = String.format("%02d:%02d:%02d", hour, minute, second1);
        } else {
            minute = second / 60;
            second1 = second % 60;
            timeStr = String.format("%02d:%02d", minute, second1);
        }
        return timeStr;
    }

    protected void hideBottomUIMenu() {
        // API 12 to 18 only hides the navigation bar and goes fullscreen. API 19 and up also adds
        // sticky immersive mode, the stable fullscreen layout flags and a translucent navigation
        // bar.
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            //隐藏状态栏和导航栏
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            View decorView = getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    //显示正常的对话框
    private void showNormalDialog(final int flag) {
        AlertDialog.Builder normalDialog =
                new AlertDialog.Builder(this);
        // Flags 5, 6 and 7 pick the message; any other flag shows a dialog with no message.
        if (flag == 5) {
            normalDialog.setMessage(getString(R.string.zhanyong));
        } else if (flag == 6) {
            normalDialog.setMessage(getString(R.string.sdcarderror));
        } else if (flag == 7) {
            normalDialog.setMessage(getString(R.string.sdcardfull));
        }

        // Both buttons behave the same. Flag 5 calls finishAffinity, then restartPackage, and ends
        // the process with System.exit(0), while flags 6 and 7 only dismiss the dialog.
        normalDialog.setPositiveButton(getString(R.string.ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (flag == 5) {
                            finishAffinity();
                            ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                            mActivityManager.restartPackage(getPackageName());

                            System.exit(0);
                        } else if (flag == 6 | flag == 7) {
                            dialog.dismiss();
                        }
                    }
                });
        normalDialog.setNegativeButton(getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (flag == 5) {
                            finishAffinity();
                            ActivityManager mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                            mActivityManager.restartPackage(getPackageName());

                            System.exit(0);
                        } else if (flag == 6 | flag == 7) {
                            dialog.dismiss();
                        }
                    }
                });
        normalDialog.show();
    }
}
