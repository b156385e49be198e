/*
 * Gallery screen that lists saved photos or videos and shows one at full size in an overlay.
 * PhotoVideoChooseActivity.isphoto picks the mode: photos are shown in a ViewPager indexed by
 * iv_choose_num, and videos play in sfv_ijk with a seek bar and time labels. Many views and the
 * handler are static fields read by the static initIJK and updataTime, and each onCreate
 * overwrites them with the newest screen's views. The file list is the static
 * PhotoVideoAdapter.photoVideoDataList; delete removes from it before both adapters are refreshed.
 */
package com.privavio.shift.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MediaController;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.privavio.shift.R;
import com.privavio.shift.data.AppData;
import com.privavio.shift.ui.adapter.PhotoVideoAdapter;
import com.privavio.shift.ui.adapter.ViewPagerAdapter;
import com.privavio.shift.ui.view.MyVideoView;
import com.privavio.shift.utils.DateUtil;
import com.privavio.shift.utils.UIUtils;

import java.io.File;

public class LookPhotoActivity extends BaseActivity {

    private LinearLayout ll_pv_back;
    private LinearLayout ll_pv_choose;
    private ImageView iv_choose_pv;
    private LinearLayout ll_pv_delete;
    private ListView lv_look_pv;
    private PhotoVideoAdapter photoVideoAdapter;
    /**
     * Screen size in pixels, read in onCreate and copied into MyVideoView.WIDTH and HEIGHT.
     */
    private static int Swidth;//屏幕宽度
    private static int Sheight;//屏幕高度
    public static ViewPager iv_bg_big;
    public static ViewPagerAdapter viewPagerAdapter;
    public static LinearLayout ll_pv_back_big;
    public static LinearLayout ll_pv_delete_big;
    public static FrameLayout fl_big;
    public static MyVideoView sfv_ijk;
    private static SeekBar sb_video_play;
    private static TextView tv_time_start;
    private static MediaController mediaController;
    private LinearLayout ll_share_photo;
    private LinearLayout ll_video_utils;
    private static TextView tv_time_last;
    /**
     * Set only by onPageSelected; photo-mode delete and share use it as the index into
     * photoVideoDataList.
     */
    private int iv_choose_num = 0;//viepager数据位置
    private static Handler handler = new Handler();
    /**
     * The last percent chosen by dragging the seek bar, read when the drag ends.
     */
    private int mSeekto = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This window flag keeps the display from sleeping while this screen is shown.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_loook_photo);
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        Swidth=wm.getDefaultDisplay().getWidth();
        Sheight=wm.getDefaultDisplay().getHeight();
        MyVideoView.WIDTH=Swidth;
        MyVideoView. HEIGHT=Sheight;

        ll_pv_back= findViewById(R.id.ll_pv_back);
        ll_pv_choose = findViewById(R.id.ll_pv_choose);
        iv_choose_pv = findViewById(R.id.iv_choose_pv);
        ll_pv_delete = findViewById(R.id.ll_pv_delete);
        lv_look_pv = findViewById(R.id.lv_look_pv);
        ll_pv_back_big = findViewById(R.id.ll_pv_back_big);
        ll_pv_delete_big = findViewById(R.id.ll_pv_delete_big);
        ll_video_utils= findViewById(R.id.video_utils);
        fl_big = findViewById(R.id.fl_big);

        sfv_ijk = findViewById(R.id.sfv_ijk);
        iv_bg_big = findViewById(R.id.vp_bg_big);
        tv_time_start = findViewById(R.id.tv_time_start);
        tv_time_last = findViewById(R.id.tv_time_last);
        sb_video_play = findViewById(R.id.sb_video_play);

        ll_share_photo = findViewById(R.id.ll_share_photo);

        Click click=new Click();
        ll_pv_back.setOnClickListener(click);
        ll_pv_choose.setOnClickListener(click);
        ll_pv_delete.setOnClickListener(click);
        iv_bg_big.setOnClickListener(click);
        ll_pv_back_big.setOnClickListener(click);
        ll_pv_delete_big.setOnClickListener(click);
        sfv_ijk.setOnClickListener(click);
        ll_share_photo.setOnClickListener(click);
        sb_video_play.setOnSeekBarChangeListener(new SeebarChange());

        mediaController = new MediaController(this);

        // In photo mode the video controls row is hidden; in video mode it stays visible.
        if(PhotoVideoChooseActivity.isphoto){
            ll_video_utils.setVisibility(View.GONE);
        }
        photoVideoAdapter = new PhotoVideoAdapter(LookPhotoActivity.this,
                new Handler());
        lv_look_pv.setAdapter(photoVideoAdapter);
        // The pager adapter and its page listener are attached 200 ms after onCreate. Until then
        // viewPagerAdapter is null and iv_choose_num stays at 0.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                viewPagerAdapter = new ViewPagerAdapter(LookPhotoActivity.this);
                iv_bg_big.setAdapter(viewPagerAdapter);
                iv_bg_big.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // Tracks the shown page, so delete and share act on the photo the user is
                        // looking at.
                        iv_choose_num = position;

                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                });
            }
        }, 200);
    }

    /**
     * Plays PhotoVideoAdapter.playing_video_path, which must be set before this is called. The
     * controller and the view are linked both ways before start. updataTime runs from the moment
     * the file is prepared.
     */
    public static void initIJK(){
        Log.d("BitmapUtils", "initIJK: ");

        sfv_ijk.setVideoPath(PhotoVideoAdapter.playing_video_path);
        sfv_ijk.setMediaController(mediaController);
        mediaController.setMediaPlayer(sfv_ijk);
        sfv_ijk.requestFocus();
        // The prepared callback starts the time updater. Removing queued runs first keeps a single
        // updataTime chain even if a file is prepared again.
        sfv_ijk.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                handler.removeCallbacks(updataTime);
                handler.post(updataTime);
            }
        });

        sfv_ijk.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
    private class Click implements View.OnClickListener{

        @Override
        public void onClick(View view) {
            switch (view.getId()){
                case R.id.ll_pv_back:
                    finish();
                    break;
                case R.id.ll_pv_choose:
                    // Toggles selection mode. Leaving it clears all choices and redraws the list;
                    // entering it only swaps the icon.
                    if (PhotoVideoAdapter.isChoicing) {
                        PhotoVideoAdapter.isChoicing = false;
                        iv_choose_pv.setBackgroundResource(R.mipmap.fyd_gps_choose_pv_f);
                        photoVideoAdapter.clearChoose();
                        photoVideoAdapter.notifyDataSetChanged();
                    } else {
                        PhotoVideoAdapter.isChoicing = true;
                        iv_choose_pv.setBackgroundResource(R.mipmap.fyd_gps_choose_pv_n);
                    }
                    break;
                case R.id.ll_pv_delete:
                    // Deletion goes through the adapter's dialog and needs at least one chosen
                    // item; with none, a toast asks the user to choose.
                    if (photoVideoAdapter.getChooseSum() > 0) {
                        photoVideoAdapter.showNormalDialog();
                    } else {
                        Toast.makeText(LookPhotoActivity.this,"请选择文件！",Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.ll_pv_back_big:
                    // Closes the overlay. Photo mode hides the video view, and video mode hides
                    // the pager and the media controller.
                    fl_big.setVisibility(View.GONE);

                    if(PhotoVideoChooseActivity.isphoto){

                        sfv_ijk.setVisibility(View.GONE);
                    } else {
                        iv_bg_big.setVisibility(View.GONE);
                        mediaController.hide();
                    }

                    break;
                case R.id.ll_pv_delete_big:
                    if(PhotoVideoChooseActivity.isphoto){
                        // The name is read before remove, because remove shifts later items down
                        // and the index would then point at the next file.
                        UIUtils.deleteFile(AppData.Path_Photo_Video_Save + "/" + PhotoVideoAdapter.photoVideoDataList.get(iv_choose_num).name);
                        PhotoVideoAdapter.photoVideoDataList.remove(iv_choose_num);
                    } else {
                        // Video mode takes the index from the adapter's chooseVideoNum instead of
                        // the pager position.
                        UIUtils.deleteFile(AppData.Path_Photo_Video_Save + "/" + PhotoVideoAdapter.photoVideoDataList.get(photoVideoAdapter.chooseVideoNum).name);
                        PhotoVideoAdapter.photoVideoDataList.remove(photoVideoAdapter.chooseVideoNum);
                        if(mediaController.isShowing()){
                            mediaController.hide();
                        }
                    }
                    // Both the list and the pager are refreshed from the shortened list, and then
                    // the overlay is closed.
                    photoVideoAdapter.updata();
                    viewPagerAdapter.updata(true);
                    fl_big.setVisibility(View.GONE);
                    break;
                case R.id.ll_share_photo:
                    // The path is built the same way as for delete: pager position for photos,
                    // chooseVideoNum for videos.
                    String path = "";
                    if(PhotoVideoChooseActivity.isphoto){
                        path = AppData.Path_Photo_Video_Save + "/" + PhotoVideoAdapter.photoVideoDataList.get(iv_choose_num).name;
                    } else {
                        path = AppData.Path_Photo_Video_Save + "/" + PhotoVideoAdapter.photoVideoDataList.get(photoVideoAdapter.chooseVideoNum).name;

                    }
                    File f = new File(path);
                    // Nothing happens if the file is gone. Otherwise a file Uri is sent through a
                    // chooser, with an image or video MIME type picked by mode.
                    if (f.exists()) {
                        Uri u = Uri.fromFile(f);
                        Log.e("share", "uri:" + u);
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_SEND);
                        intent.putExtra(Intent.EXTRA_STREAM, u);
                        if(PhotoVideoChooseActivity.isphoto){
                            intent.setType("image/*");
                        } else {
                            intent.setType("video/*");
                        }
                        startActivity(Intent.createChooser(intent, "分享到"));
                    }
                    break;
            }
        }
    }
    /**
     * seekBar滑动响应
     */
    private class SeebarChange implements SeekBar.OnSeekBarChangeListener {

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags are stored, so the setProgress calls that updataTime makes every 200
            // ms do not overwrite the target.
            if (fromUser == true) {
                mSeekto = progress;
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The bar is in percent of the duration; seekTo takes milliseconds.
            mSeektoTime = sfv_ijk.getDuration() / 100 * mSeekto;
            // The duration is divided by 100 first, in int. For example, a 95,500 ms video at 40
            // gives 955 * 40 = 38,200 ms, and the product never exceeds the duration for progress
            // up to 100.
            sfv_ijk.seekTo(mSeektoTime);
            Log.d("cccc", "onStopTrackingTouch: " + mSeektoTime);
        }
    }
    /**
     * 刷新进度条时间线程
     */
    private static int mSeektoTime = 0;
    /**
     * Refreshes the seek bar and both time labels, then reposts itself every 200 ms on the static
     * handler. It stops rescheduling once the position is no longer below the duration, and
     * initIJK restarts it on the next prepare.
     */
    static Runnable updataTime = new Runnable() {
        @Override
        public void run() {
            if (sfv_ijk.getDuration() > sfv_ijk.getCurrentPosition()) {
                // Each time is cut to whole seconds before dividing, and the float cast makes the
                // division fractional. For example, 30,500 ms of 95,500 ms gives 30/95 = 0.316, so
                // the progress is 31.
                float lastime = (float) (sfv_ijk.getCurrentPosition() / 1000) / (sfv_ijk.getDuration() / 1000);
                sb_video_play.setProgress((int) (lastime * 100));
                // tv_time_last shows the full duration and tv_time_start the current position,
                // both in whole seconds.
                tv_time_last.setText(DateUtil.convertSecToTimeString(sfv_ijk.getDuration() / 1000));
                tv_time_start.setText(DateUtil.convertSecToTimeString(sfv_ijk.getCurrentPosition() / 1000));
                handler.postDelayed(updataTime, 200);
            }
        }
    };
}
