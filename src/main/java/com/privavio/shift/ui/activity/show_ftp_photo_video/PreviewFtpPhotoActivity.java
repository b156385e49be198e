package com.privavio.shift.ui.activity.show_ftp_photo_video;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privavio.shift.R;
import com.privavio.shift.data.AppData;
import com.privavio.shift.ui.activity.BaseActivity;
import com.privavio.shift.ui.activity.PhotoVideoChooseActivity;
import com.privavio.shift.ui.activity.show_photo_video.ShowPhotoActivity;
import com.privavio.shift.utils.UIUtils;

import java.io.File;

public class PreviewFtpPhotoActivity extends BaseActivity implements View.OnClickListener {


    private ImageView camera_back;
    private LinearLayout ll_back;
    private TextView tv_photo_title;
    private LinearLayout ll_video_type_setting;
    private LinearLayout ll_delete;
    private LinearLayout ll_share;

    String TAG="PreviewFtpPhotoActivity";
    private int video_type_flag=0;

    /**
     * File name relative to the FTP save folder, taken from the "pathName" extra. If the extra is
     * absent this is null, and the string concatenations below then produce a path ending in
     * "/null".
     */
    private String pathName=null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);

        ll_back=findViewById(R.id.ll_back) ;
        ll_video_type_setting=findViewById(R.id.ll_video_type_setting);
        ll_delete=findViewById(R.id.ll_delete);
        tv_photo_title=findViewById(R.id.tv_photo_title);
        camera_back=findViewById(R.id.camera_back);
        ll_share=findViewById(R.id.ll_share);

        ll_back.setOnClickListener (this);
        ll_video_type_setting.setOnClickListener (this);
        ll_delete.setOnClickListener (this);
        ll_share.setOnClickListener (this);

        Intent intent=getIntent();
        // The caller must put the file name under the key "pathName"; no other extra is read.
        pathName=intent.getStringExtra("pathName");


        Log.d (TAG, "onCreate: "+pathName);



        // 用于显示图片的控件
        ImageView iv_photo = findViewById(R.id.ep_view_local);




        //显示图片
        Bitmap bm=  UIUtils.filetobitmap(AppData.Path_FTP_Photo_Video_Save+"/"+pathName);
        iv_photo.setImageBitmap(bm);

    }

    @Override
    public void onClick(View v) {
        if(v==ll_back){
            finish ();
        }else if(v==ll_delete){
            // The builder takes this activity as its context because the dialog needs an activity
            // window to attach to.
            AlertDialog.Builder normalDialog=new AlertDialog.Builder (PreviewFtpPhotoActivity.this);
            normalDialog.setTitle(getString (R.string.delete));
              // Only the positive button changes anything; it deletes the file, updates the list
              // and closes the preview.
              normalDialog.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() { //设置确定按钮
                @Override
                public void onClick(DialogInterface dialog, int which) { //点击事件

                    // The file goes first, then the list entries in ShowPhotoActivity's static
                    // adapter, skipped while that list was never opened. Entries are matched by
                    // name only, not by full path.
                    UIUtils.deleteFile(AppData.Path_FTP_Photo_Video_Save+"/"+pathName);
                    // The null check sits in the loop condition, so when no adapter exists the
                    // loop ends before it reads the list.
                    for (int i = 0; ShowPhotoActivity.photoVideoAdapter != null && i < ShowPhotoActivity.photoVideoAdapter.photoVideoDataList.size(); i++) {
                        if (ShowPhotoActivity.photoVideoAdapter.photoVideoDataList.get(i).name.equals(pathName)) {
                            ShowPhotoActivity.photoVideoAdapter.photoVideoDataList.remove(i);
                        }
                    }
                    // Notifying the adapter makes the photo list redraw without the removed
                    // entries when the user returns to it.
                    if (ShowPhotoActivity.photoVideoAdapter != null) ShowPhotoActivity.photoVideoAdapter.notifyDataSetChanged();

                    // The preview closes once its file has been removed, returning to the screen
                    // that opened it.
                    finish();


                }


            });

              // The empty listener leaves only the dialog's default dismissal, so the file is
              // kept.
              normalDialog.setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) { //点击事件

                }
            });

            normalDialog.show();
        }else if(v==ll_share){

                //通过Uri的方式
                String imagePath = AppData.Path_FTP_Photo_Video_Save+"/"+pathName;//图片路径
                Log.e("share","imagePath:"+imagePath);
                File file = new File(imagePath);
                // If the file is missing, the share tap does nothing and shows no message.
                if (file.exists()) {
                    Uri uri = Uri.fromFile(file);
                    Log.e("share","uri:"+uri);
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.putExtra(Intent.EXTRA_STREAM,uri);
                    // The file here is a photo in either mode.
                    if(PhotoVideoChooseActivity.isphoto)
                        intent.setType("image/*");
                    else
                        intent.setType("image/*");
                    // Wrapping the intent in createChooser shows the app picker on every tap
                    // instead of reusing a remembered default app.
                    startActivity(Intent.createChooser(intent, "分享到"));
                }
            }
        }



    @Override
    protected void onDestroy() {
        // Only delegates to the superclass; no resources are released here.
        super.onDestroy();

    }
}
