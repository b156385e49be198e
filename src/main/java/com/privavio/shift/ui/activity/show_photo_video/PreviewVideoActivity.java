/*
 * Plays one saved recording, named by the "pathName" intent extra and read from
 * AppData.Path_Photo_Video_Save, in an IjkSurfaceview set up through PlayUtils, and titles the
 * screen with the capture time taken from that name. A Handler reposts updataTime each second
 * while the player runs, moving the seek bar and time labels; the play button, onPause and
 * onResume start or stop that loop together with the player, and isVideo tracks which state it is
 * in. Seek bar drags are held until the touch ends and then applied with seekTo. Delete removes
 * the file and its entry from ShowVideoActivity's static adapter, and share sends a file URI
 * through the system chooser.
 */
package com.privavio.shift.ui.activity.show_photo_video;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privavio.shift.R;
import com.privavio.shift.data.AppData;
import com.privavio.shift.ui.activity.BaseActivity;
import com.privavio.shift.ui.activity.PhotoVideoChooseActivity;
import com.privavio.shift.ui.videoplay.IjkSurfaceview;
import com.privavio.shift.ui.videoplay.PlayUtils;
import com.privavio.shift.ui.view.MyVideoView;
import com.privavio.shift.utils.DateUtil;
import com.privavio.shift.utils.UIUtils;

import java.io.File;

public class PreviewVideoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_video_type_setting, ll_video_type_select, ll_video_type_select_back, ll_delete, ll_share;
    private ImageView iv_bofang;
    private SeekBar seekbar;
    private TextView tv_photo_title, tv_pre_time, tv_last_time;
    private String pathName;
    private MediaController mediaController;
    private IjkSurfaceview ijkSurfaceview;
    private PlayUtils playUtils;
    private String durationMP4;

    String TAG = PreviewVideoActivity.class.getSimpleName();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_video);
        ll_back = findViewById(R.id.ll_back);
        ll_video_type_setting = findViewById(R.id.ll_video_type_setting);
        ll_video_type_select = findViewById(R.id.ll_video_type_select);
        ll_video_type_select_back = findViewById(R.id.ll_video_type_select_back);
        ll_delete = findViewById(R.id.ll_delete);
        tv_photo_title = findViewById(R.id.tv_photo_title);
        tv_last_time = findViewById(R.id.tv_last_time);
        tv_pre_time = findViewById(R.id.tv_pre_time);
        seekbar = findViewById(R.id.seekbar);
        iv_bofang = findViewById(R.id.iv_bofang);
        ll_share = findViewById(R.id.ll_share);
        ll_share.setOnClickListener(this);

        ll_back.setOnClickListener(this);
        ll_video_type_setting.setOnClickListener(this);
        ll_video_type_select.setOnClickListener(this);
        ll_video_type_select_back.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        iv_bofang.setOnClickListener(this);
        ll_video_type_select.setVisibility(View.GONE);
        seekbar.setOnSeekBarChangeListener(seekBarChangeListener);
        pathName = getIntent().getStringExtra("pathName");
        // the file name starts with the capture time in seconds
        String sampleString = pathName.substring(0, pathName.length() - 7);
        // Multiplying by 1000L turns seconds into milliseconds as a long, so the product cannot
        // overflow int; for example 1700000000 becomes 1700000000000.
        sampleString = com.privavio.hnmjpeg.utils.DateUtil.getDateToString(Integer.parseInt(sampleString) * 1000L,
                com.privavio.hnmjpeg.utils.DateUtil.pattern1);
        tv_photo_title.setText(sampleString);
        ijkSurfaceview = this.findViewById(R.id.ep_view_local);// 获取组件id

        playUtils = new PlayUtils(this);
        // Only prepares the player with the full file path; playback itself starts in onResume,
        // which runs after onCreate.
        playUtils.initIJK(ijkSurfaceview, AppData.Path_Photo_Video_Save +"/"+pathName);
        durationMP4 = getMP4time();

    }

    /**
     * 获取MP4时长
     */
    private String getMP4time() {
        // getDuration is in milliseconds and is formatted as whole seconds; below one hour the
        // first three characters of the text are cut off. For example 90000 ms gives 90 s, which
        // is under 3600, so the text is trimmed.
        long time = ijkSurfaceview.getDuration();
        String timeString = DateUtil.convertSecToTimeString(time / 1000);
        if (time / 1000 < 3600) {
            timeString = timeString.substring(3);
        }
        Log.d(TAG, "getMP4time: " + timeString);
        return timeString;
    }

    @Override
    public void onClick(View v) {
        if (v == ll_back) {
            // The player is released before finish so it stops at once.
            ijkSurfaceview.release();
            finish();
        } else if (v == ll_video_type_select) {
            // The two type panels swap visibility; ll_video_type_select starts hidden in onCreate.
            ll_video_type_setting.setVisibility(View.VISIBLE);
            ll_video_type_select.setVisibility(View.GONE);

        } else if (v == ll_video_type_select_back) {
            ll_video_type_setting.setVisibility(View.GONE);
            ll_video_type_select.setVisibility(View.VISIBLE);
        } else if (v == ll_delete) {
            AlertDialog.Builder normalDialog = new AlertDialog.Builder(this);
            normalDialog.setTitle(getString(R.string.delete));
            normalDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // After the yes answer, the file is deleted, then the matching row is taken
                    // out of the video list screen's data so that list no longer shows it.
                    UIUtils.deleteFile(AppData.Path_Photo_Video_Save +"/"+pathName);
                    // Rows are matched by name against pathName; ShowVideoActivity must already
                    // have built its static adapter, or this throws NullPointerException.
                    for (int i = 0; i < ShowVideoActivity.photoVideoAdapter.photoVideoDataList.size(); i++) {
                        if (ShowVideoActivity.photoVideoAdapter.photoVideoDataList.get(i).name.equals(pathName)) {
                            ShowVideoActivity.photoVideoAdapter.photoVideoDataList.remove(i);
                        }
                    }
                    ShowVideoActivity.photoVideoAdapter.notifyDataSetChanged();
                    ijkSurfaceview.release();
                    finish();
                }
            });
            normalDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            normalDialog.show();

        } else if (v == iv_bofang) {
//视频的播放与暂停
            if (isVideo) {
                // Pausing also cancels the pending tick so the labels freeze; starting posts a
                // tick at once instead of waiting a second.
                ijkSurfaceview.pause();
                iv_bofang.setBackgroundResource(R.mipmap.bofang);
                handler.removeCallbacks(updataTime);
                isVideo = false;
            } else {
                ijkSurfaceview.start();
                handler.post(updataTime);
                iv_bofang.setBackgroundResource(R.mipmap.zanting);
                isVideo = true;
            }
        } else if (v == ll_share) {
            String filePath = AppData.Path_Photo_Video_Save + "/" + pathName;
            File imagefile = new File(filePath);
            // Nothing is sent when the file is missing.
            if (imagefile.exists()) {
                Uri uri = Uri.fromFile(imagefile);
                Log.e("share", "uri:" + uri);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // The MIME type follows the static flag in PhotoVideoChooseActivity, not the file
                // itself.
                if(PhotoVideoChooseActivity.isphoto){
                    shareIntent.setType("image/*");
                }else{
                    shareIntent.setType("video/*");
                }

                startActivity(Intent.createChooser(shareIntent, "分享到"));
            }
        }
    }


    /**
     * Created while the activity is constructed, so its Runnables run on the UI thread's looper,
     * where views may be changed.
     */
    private Handler handler = new Handler();
    /**
     * One tick of the progress loop: it refreshes the views and posts itself again one second
     * later, and it stops reposting once playback ends or stops.
     */
    Runnable updataTime = new Runnable() {
        @Override
        public void run() {
            Log.d(TAG, "run: "+ijkSurfaceview.getDuration()+" "+ijkSurfaceview.getCurrentPosition());
            // Player times are in milliseconds and the bar counts seconds; with a duration of
            // 125000 and a position of 61500 the bar gets max 125 and progress 61.
            if (ijkSurfaceview.getDuration() >= ijkSurfaceview.getCurrentPosition() && ijkSurfaceview.isPlaying()) {
                isVideo = true;
                seekbar.setMax(ijkSurfaceview.getDuration() / 1000);
                seekbar.setProgress(ijkSurfaceview.getCurrentPosition() / 1000);
                tv_last_time.setText(DateUtil.convertSecToTimeString(ijkSurfaceview.getDuration() / 1000));
                tv_pre_time.setText(DateUtil.convertSecToTimeString(ijkSurfaceview.getCurrentPosition() / 1000));
                handler.postDelayed(updataTime, 1000);
                iv_bofang.setBackgroundResource(R.mipmap.zanting);
            } else {
                // Reached when the player is no longer playing or the position has passed the
                // duration; the bar is pinned to its end and the play icon shown.
                isVideo = false;
                iv_bofang.setBackgroundResource(R.mipmap.bofang);
                seekbar.setProgress(seekbar.getMax());
            }
        }
    };
    /**
     * Starts false; set by the play button and by updataTime.
     */
    private boolean isVideo;

    @Override
    protected void onPause() {
        super.onPause();

        // Stopping the ticks with the player keeps updataTime from touching views while the
        // activity is in the background.
        ijkSurfaceview.pause();
        handler.removeCallbacks(updataTime);

    }

    @Override
    protected void onResume() {
        super.onResume();

        ijkSurfaceview.start();
        // The first tick waits one second after start, so the labels appear a second after the
        // screen resumes.
        handler.postDelayed(updataTime, 1000);
    }

    @Override
    protected void onDestroy() {
        // Ticks are cancelled before the release so none runs against a released player.
        handler.removeCallbacks(updataTime);
        ijkSurfaceview.release();

        super.onDestroy();
    }


    /**
     * SeekBar监听接口
     */
    int playChangeTime = 0;
    boolean isUser = false;
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Progress set by updataTime comes with fromUser false and clears isUser, so only a
            // real drag is applied.
            isUser = fromUser;
            if (fromUser) {
                playChangeTime = progress * 1000;
                Log.d(TAG, "onProgressChanged: "+playChangeTime);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The seek is applied once when the finger lifts; a drag to 42 seeks to 42000 ms.
            if (isUser) {
                ijkSurfaceview.seekTo(playChangeTime);
                isUser = false;
                Log.d(TAG, "onStopTrackingTouch: "+playChangeTime);
            }
        }
    };

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    };

    /**
     * @param vv_player 播放器，用 MediaController 显示控制条并开始播放
     */
    public void initMediaController(MyVideoView vv_player) {
        // Another way to play the same file: a MyVideoView with a stock MediaController bar
        // attached to it, started at once.
        Log.d("BitmapUtils", "initIJK: ");
        mediaController = new MediaController(this);     //实例化辅助类
        vv_player.setVideoPath(AppData.Path_Photo_Video_Save + "/" + pathName);
        // 设置显示视频显示控制条
        vv_player.setMediaController(mediaController);
        //绑定到播放器上
        mediaController.setMediaPlayer(vv_player);
        vv_player.requestFocus();
        vv_player.start();
    }


}
