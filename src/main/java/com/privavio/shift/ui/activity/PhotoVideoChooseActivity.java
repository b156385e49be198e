/*
 * Shows a menu of four media entries plus a back control, and opens the matching gallery screen
 * for each entry. onCreate sets up a full-screen window and binds the five views to this activity
 * as their click listener. It also makes the video TF entry visible when the device reports a TF
 * card or a saved preference says so. onClick stores in the public static isphoto whether a photo
 * or a video screen is opening before it starts that screen, so later screens can read the mode.
 * onResume hides the navigation and status bars each time the activity comes back to the front.
 */
package com.privavio.shift.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.privavio.shift.R;
import com.privavio.shift.ui.activity.show_ftp_photo_video.ShowFtpPhotoActivity;
import com.privavio.shift.ui.activity.show_ftp_photo_video.ShowFtpVideoActivity;
import com.privavio.shift.ui.activity.show_photo_video.ShowPhotoActivity;
import com.privavio.shift.ui.activity.show_photo_video.ShowVideoActivity;
import com.privavio.shift.utils.SharedPreferencesUtil;

public class PhotoVideoChooseActivity extends AppCompatActivity implements View.OnClickListener{

    /**
     * Set by onClick just before each launch: true for the two photo entries and false for the two
     * video entries. The FTP photo preview's share handler reads it. It stays false until an entry
     * is tapped.
     */
    public static boolean isphoto;
    private LinearLayout ll_back_photo_video;
    private RelativeLayout iv_photo_choose;
    private RelativeLayout iv_video_choose;
    private RelativeLayout iv_photo_tf_choose;
    private RelativeLayout iv_video_tf_choose;






    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Keeps the display on while this menu is in front.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_photo_video_choose);

        //透明状态栏
        if (Build.VERSION.SDK_INT>=21)
        {
            // On API 21 and later, content is drawn under a status bar made transparent. Older
            // versions have no setStatusBarColor, so the else branch hides the status bar instead.
            View decorView=getWindow ().getDecorView ();

            // LAYOUT_FULLSCREEN lets the layout extend under the status bar, and LAYOUT_STABLE
            // keeps the insets the same whether the bars show or hide.
            int option=View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility (option);
            getWindow ().setStatusBarColor (Color.TRANSPARENT);
        }
        else
            {
            getWindow ().setFlags (WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            }

        ll_back_photo_video=findViewById(R.id.ll_back_photo_video);

        iv_photo_choose=findViewById(R.id.iv_photo_choose);
        iv_video_choose=findViewById(R.id.iv_video_choose);
        iv_photo_tf_choose=findViewById(R.id.iv_photo_tf_choose);
        iv_video_tf_choose=findViewById(R.id.iv_video_tf_choose);


        // All five views share one listener, and onClick tells them apart by object identity.
        ll_back_photo_video.setOnClickListener (this);
        iv_photo_choose.setOnClickListener (this);
        iv_video_choose.setOnClickListener (this);
        iv_photo_tf_choose.setOnClickListener (this);
        iv_video_tf_choose.setOnClickListener (this);



        //放宽VM策略，以便分享file://形式的Uri
        StrictMode.VmPolicy.Builder builder=new StrictMode.VmPolicy.Builder ();
        StrictMode.setVmPolicy (builder.build ());
        builder.detectFileUriExposure ();



        //用來判斷TF卡是否存在
        boolean flag = LauncherActivity.hnDevice.getTFCardStatus();
        // The video TF entry is shown when the card reports present or SP_SAVE_TF is saved true.
        // Otherwise it keeps its layout visibility. The photo TF entry is not touched here.
        boolean issave_tf =(boolean) SharedPreferencesUtil.getData("SP_SAVE_TF",false);
        if (flag |issave_tf )   iv_video_tf_choose.setVisibility(View.VISIBLE);



    }




    @Override
    public void onClick(View v) {
        // Clicks from any view other than the five bound in onCreate fall through every branch and
        // do nothing.
        if(v==ll_back_photo_video){
            finish ();
        }else  if(v==iv_photo_choose){
            // isphoto is assigned before startActivity so the value is already in place when the
            // new screen is created.
            isphoto=true;
            startActivity (new Intent (this, ShowPhotoActivity.class));
        }else  if(v==iv_video_choose){
            isphoto=false;
            startActivity (new Intent (this, ShowVideoActivity.class));
        }else  if(v==iv_photo_tf_choose){
            isphoto=true;
            startActivity (new Intent (this, ShowFtpPhotoActivity.class));
        }else  if(v==iv_video_tf_choose){
            isphoto=false;
            startActivity (new Intent (this, ShowFtpVideoActivity.class));
        }
    }




    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        // Only delegates to the superclass and adds no behaviour.
        super.onWindowFocusChanged (hasFocus);
    }


    //activity隐藏底部虚拟按键，全屏显示
    protected void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) { // lower api
            // On API 12 to 18, the navigation and status bars are hidden without immersive flags.
            // A touch brings the navigation bar back until this method runs again.
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = getWindow().getDecorView();
            // IMMERSIVE_STICKY lets a swipe reveal the bars only briefly before they hide again.
            // The LAYOUT_ flags keep the content laid out as if both bars were absent, so it does
            // not jump when they appear.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(uiOptions);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }
    @Override
    protected void onResume()
    {
        super.onResume ();
        // Runs on every resume, so returning from any of the gallery screens started in onClick
        // hides the bars again.
        hideBottomUIMenu();
    }



}
