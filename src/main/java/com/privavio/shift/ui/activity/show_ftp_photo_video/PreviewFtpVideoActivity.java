/*
 * Plays a downloaded FTP video from the local save folder through an IJK surface view. A seek bar
 * and two time labels are driven by a runnable that reposts itself on the main handler each second
 * while playback runs. The play button, the ticker and the seek listener share isVideo,
 * playChangeTime and isUser to keep the icon and the position in step. Delete removes the local
 * copy, updates the static adapter of ShowFtpVideoActivity and closes the screen. Share sends an
 * existing .mp4 from the share folder, or offers to transcode with FFmpeg on a worker thread and
 * then sends the result through a chooser.
 */
package com.privavio.shift.ui.activity.show_ftp_photo_video;

import android.app.AlertDialog;
import android.app.ProgressDialog;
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
import android.widget.SeekBar;
import android.widget.TextView;

import com.privavio.shift.R;
import com.privavio.shift.data.AppData;
import com.privavio.shift.ui.activity.BaseActivity;
import com.privavio.shift.ui.activity.PhotoVideoChooseActivity;
import com.privavio.shift.ui.videoplay.IjkSurfaceview;
import com.privavio.shift.ui.videoplay.PlayUtils;
import com.privavio.shift.utils.DateUtil;
import com.privavio.shift.utils.UIUtils;
import com.maiml.ffmpeglibrary.FFmpeg;

import java.io.File;
import java.util.Vector;

public class PreviewFtpVideoActivity extends BaseActivity implements View.OnClickListener {


    String TAG = "PreviewVideoActivity";
    private LinearLayout ll_back, ll_video_type_setting, ll_video_type_select_back, ll_delete;
    private TextView tv_last_time, tv_pre_time, tv_photo_title;
    private SeekBar seekbar;
    private ImageView iv_bofang;
    private LinearLayout ll_share;
    private IjkSurfaceview ijkSurfaceview;
    private Handler handler = new Handler();
    private String pathName;
    /**
     * True while playback is taken to be running; the play button reads it to choose between pause
     * and start, and the ticker rewrites it on every run.
     */
    private boolean isVideo;
    private PlayUtils playUtils;
    /**
     * Ticker for the seek bar and labels, all in whole seconds: a duration of 93500 ms gives max
     * 93. It reposts itself every 1000 ms only while the view is playing and the position has not
     * passed the duration. Otherwise it stops rescheduling, shows the play icon and pins the bar
     * to its end.
     */
    Runnable updataTime = new Runnable() {
        @Override
        public void run() {

            Log.d(TAG, "run: " + ijkSurfaceview.getDuration() + " " + ijkSurfaceview.getCurrentPosition());
            if (ijkSurfaceview.getDuration() >= ijkSurfaceview.getCurrentPosition() && ijkSurfaceview.isPlaying()) {
                isVideo = true;
                seekbar.setMax(ijkSurfaceview.getDuration() / 1000);
                seekbar.setProgress(ijkSurfaceview.getCurrentPosition() / 1000);
                tv_last_time.setText(DateUtil.convertSecToTimeString(ijkSurfaceview.getDuration() / 1000));
                tv_pre_time.setText(DateUtil.convertSecToTimeString(ijkSurfaceview.getCurrentPosition() / 1000));
                handler.postDelayed(updataTime, 1000);
                iv_bofang.setBackgroundResource(R.mipmap.zanting);
            } else {
                isVideo = false;
                iv_bofang.setBackgroundResource(R.mipmap.bofang);
                seekbar.setProgress(seekbar.getMax());
            }
        }
    };
    private String durationMP4;
    /**
     * Seek target in milliseconds, taken from the last dragged progress and applied on release.
     */
    int playChangeTime = 0;
    boolean isUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_ftp_video);

        ll_back = findViewById(R.id.ll_back);
        ll_video_type_setting = findViewById(R.id.ll_video_type_setting);
        ll_video_type_select_back = findViewById(R.id.ll_video_type_select_back);
        ll_delete = findViewById(R.id.ll_delete);
        tv_last_time = findViewById(R.id.tv_last_time);
        tv_pre_time = findViewById(R.id.tv_pre_time);
        seekbar = findViewById(R.id.seekbar);
        iv_bofang = findViewById(R.id.iv_bofang);
        ll_share = findViewById(R.id.ll_share);
        tv_photo_title = findViewById(R.id.tv_photo_title);


        ll_back.setOnClickListener(this);
        ll_video_type_setting.setOnClickListener(this);
        ll_video_type_select_back.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        iv_bofang.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        seekbar.setOnSeekBarChangeListener(seekBarChangeListener);

        pathName = getIntent().getStringExtra("pathName");
        ijkSurfaceview = findViewById(R.id.ep_view_local);
        playUtils = new PlayUtils(this);
        // Plays the local copy, named by the part of pathName after its last slash; for example
        // "/DCIM/a.avi" gives a.avi under the FTP save folder.
        playUtils.initIJK(ijkSurfaceview, AppData.Path_FTP_Photo_Video_Save + "/" + pathName.substring(pathName.lastIndexOf("/") + 1));
        durationMP4 = getMP4time();
        // The first tick runs after 100 ms; each later tick schedules the next one itself.
        handler.postDelayed(updataTime, 100);

        tv_photo_title.setText(pathName.substring(pathName.lastIndexOf("/") + 1));
        // The spinner is built here so that showNormalDialog can show it when a transcode starts.
        initProgressDialog();
    }

    /**
     * seekbar监听事件
     */
    SeekBar.OnSeekBarChangeListener seekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Remembers whether a drag changed it since the last release, so the ticker's updates
            // while the thumb is held do not cancel the seek, and a release without a drag does
            // not seek.
            isUser |= fromUser;
            if (fromUser) {
                // Progress is in seconds, so dragging to 42 sets 42000 ms.
                playChangeTime = progress * 1000;
                Log.d(TAG, "onProgressChanged: " + playChangeTime);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (isUser) {
                // Seeks once, on release, rather than on every progress change during the drag.
                ijkSurfaceview.seekTo(playChangeTime);
                isUser = false;
                Log.d(TAG, "onStopTrackingTouch: " + playChangeTime);
            }
        }
    };

    /**
     * 获取时间
     *
     * @return
     */
    private String getMP4time() {
        // Milliseconds are reduced to whole seconds. Under 3600 s the first three characters of
        // the formatted string are dropped, so a 125 s clip loses them; an hour or more keeps the
        // full string.
        long durationMs = ijkSurfaceview.getDuration();
        String duration = DateUtil.convertSecToTimeString(durationMs / 1000);
        if (durationMs / 1000 < 3600) {
            duration = duration.substring(3, duration.length());
        }
        Log.d(TAG, "getMP4time: " + duration);
        return duration;
    }

    @Override
    public void onClick(View v) {
        if (v == ll_back) {
            finish();
        } else if (v == ll_delete) {
            // 标题
            AlertDialog.Builder normalDialog =
                    new AlertDialog.Builder(this);
            normalDialog.setTitle(getString(R.string.delete));
            // 确定
            normalDialog.setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // flag records whether the local file was removed; the list entry is
                            // changed only when it was.
                            boolean flag = UIUtils.deleteFile(AppData.Path_FTP_Photo_Video_Save + "/" + pathName.substring(pathName.lastIndexOf("/") + 1));
                            // Looks for the row whose name equals the full pathName in the static
                            // adapter of ShowFtpVideoActivity.
                            for (int i = 0; i < ShowFtpVideoActivity.ftpPhotoVideoAdapter.photoVideoDataList.size(); i++) {
                                if (ShowFtpVideoActivity.ftpPhotoVideoAdapter.photoVideoDataList.get(i).name.equals(pathName)) {
                                    if (flag == true) {
                                        // With no server listing, or a name whose only slash is at
                                        // index 0, the row is removed outright. Otherwise it stays
                                        // as the server copy, with its thumbnail and time cleared.
                                        // The break right after keeps the loop from going on over
                                        // shifted indices.
                                        if (ShowFtpVideoActivity.ftpPhotoVideoAdapter.ftpFilesServer == null || ShowFtpVideoActivity.ftpPhotoVideoAdapter.ftpFilesServer.length == 0 || ShowFtpVideoActivity.ftpPhotoVideoAdapter.photoVideoDataList.get(i).name.lastIndexOf("/") == 0) {
                                            ShowFtpVideoActivity.ftpPhotoVideoAdapter.photoVideoDataList.remove(i);
                                            Log.d(TAG, "onClick: ll_delete notifyDataSetChanged remove 2=" + i);

                                        } else {    //存在服务器中的数据
                                            ShowFtpVideoActivity.ftpPhotoVideoAdapter.photoVideoDataList.get(i).bitmap = null;
                                            ShowFtpVideoActivity.ftpPhotoVideoAdapter.photoVideoDataList.get(i).time = "";
                                            Log.d(TAG, "onClick: ll_delete notifyDataSetChanged 2=" + i);
                                        }
                                        break;
                                    }

                                }
                            }
                            // Refreshes the list even when no row matched, then closes the
                            // preview.
                            ShowFtpVideoActivity.ftpPhotoVideoAdapter.notifyDataSetChanged();
                            Log.d(TAG, "onClick: ll_delete notifyDataSetChanged 3");
                            finish();
                        }
                    });
            normalDialog.setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            normalDialog.show();
        } else if (v == iv_bofang) {
            // Pausing also cancels the ticker so the bar stops moving; starting posts the ticker
            // at once.
            if (isVideo) {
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
            File file = new File(AppData.Path_FTP_Video_Share_Save);   //生成分享文件夹
            file.mkdirs();
            // As for playback, the local file is named by the last segment of pathName.
            String fileName = pathName.substring(pathName.lastIndexOf("/") + 1);
            String imagePath = AppData.Path_FTP_Photo_Video_Save + "/" + fileName;

            // The output name keeps the text before the first dot: "clip.avi" becomes clip.mp4 in
            // the share folder.
            String mp4NamePre = fileName.substring(0, fileName.indexOf(".")) + ".mp4";
            String mp4Name = AppData.Path_FTP_Video_Share_Save + "/" + mp4NamePre;
            // Reuses an earlier transcode: a matching name in the share folder is shared directly
            // and no dialog is shown.
            Vector<String> vector = UIUtils.getFileName(AppData.Path_FTP_Video_Share_Save);
            for (int i = 0; i < vector.size(); i++) {
                if (vector.get(i).toString().equals(mp4NamePre)) {
                    //分享该文件
                    share(mp4Name);
                    return;
                }
            }
            showNormalDialog(this, getString(R.string.share_avi2mp4), imagePath, mp4Name);
        }
    }

    /**
     * Sends the file at the given path through a system chooser as a file Uri; if the file is
     * missing, nothing happens. The MIME type follows the static PhotoVideoChooseActivity.isphoto
     * flag, not the file itself.
     */
    public void share(String imagePath) {
        Log.d(TAG, "share: imagePath=" + imagePath);
        // 由文件得到uri
        File file = new File(imagePath);
        if (file.exists()) {
            Uri imageUri = Uri.fromFile(file);

            Log.e("share", "uri:" + imageUri);
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
            if (PhotoVideoChooseActivity.isphoto)
                shareIntent.setType("image/*");
            else
                shareIntent.setType("video/*");
            startActivity(Intent.createChooser(shareIntent, "分享到"));
        }

    }

    @Override
    protected void onPause() {

        super.onPause();
    }

    @Override
    protected void onResume() {

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // Releases the player and cancels the ticker, so no pending tick reaches the released
        // view.
        ijkSurfaceview.release();
        handler.removeCallbacks(updataTime);
        super.onDestroy();
    }

    /**
     * Asks before transcoding aviPtah to mp4Path. On yes, the spinner is shown and FFmpeg runs on
     * a new thread with the input and output paths as arguments. share runs only if the output
     * file then exists, and the spinner is dismissed in either case.
     */
    public void showNormalDialog(Context context, String message, final String aviPtah, final String mp4Path) {
        AlertDialog.Builder normalDialog = new AlertDialog.Builder(context);
        normalDialog.setMessage(message);
        normalDialog.setPositiveButton(context.getString(R.string.yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        progressDialog.show();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                String[] str = {"ffmpeg", "-i", aviPtah, mp4Path};
                                FFmpeg.getsInstance().executeCommand(str);
                                File file = new File(mp4Path);
                                if (file.exists()) {
                                    PreviewFtpVideoActivity.this.share(mp4Path);
                                }
                                // This runs on the worker thread, so the dismissal is posted back
                                // through the main handler.
                                dismissDialog();
                            }
                        }).start();
                    }
                });
        normalDialog.setNegativeButton(context.getString(R.string.no),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        // 显示
        normalDialog.show();
    }

    private ProgressDialog progressDialog;

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage("Transcod...");
        // Not cancelable, so it stays up until dismissDialog runs after the transcode.
        progressDialog.setCancelable(false);
    }

    private void dismissDialog() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
            }
        });
    }
}
