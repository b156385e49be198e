/*
 * Shows one stored image named by the "pathName" intent extra, titled with the date formatted from
 * the numeric prefix of that name. Delete asks for confirmation, deletes the file, removes its
 * entry from the list adapter of ShowPhotoActivity and closes the screen. Share sends a file Uri
 * through a chooser.
 */
package com.privavio.shift.ui.activity.show_photo_video;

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

import com.privavio.hnmjpeg.utils.DateUtil;
import com.privavio.shift.R;
import com.privavio.shift.data.AppData;
import com.privavio.shift.ui.activity.BaseActivity;
import com.privavio.shift.ui.activity.PhotoVideoChooseActivity;
import com.privavio.shift.utils.UIUtils;

import java.io.File;

public class PreviewPhotoActivity extends BaseActivity implements View.OnClickListener {
    String TAG = "PreviewFtpPhotoActivity";


    private LinearLayout ll_back;//返回按钮

    private LinearLayout ll_video_type_setting;

    private LinearLayout ll_video_type_select_back;

    private LinearLayout ll_delete;
    private LinearLayout ll_share;//分享功能
    private TextView tv_photo_title;

    private ImageView camera_back;



    private int video_type_flag = 0;
    /**
     * Holds a bare file name; every path is built by prefixing AppData.Path_Photo_Video_Save.
     */
    private String pathName = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_photo);

        //获取控件
        ll_back = findViewById(R.id.ll_back);
        ll_video_type_setting = findViewById(R.id.ll_video_type_setting);
        ll_video_type_select_back = findViewById(R.id.ll_video_type_select_back);
        ll_delete = findViewById(R.id.ll_delete);
        tv_photo_title = findViewById(R.id.tv_photo_title);
        camera_back = findViewById(R.id.camera_back);
        ll_share = findViewById(R.id.ll_share);


        ll_back.setOnClickListener(this);
        ll_video_type_setting.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_delete.setOnClickListener(this);

        // onCreate needs this extra, because the substring below throws on null.
        pathName = getIntent().getStringExtra("pathName");
        Log.d(TAG, "onCreate: "+pathName);


        // Same prefix as the adapter's sort key, read as seconds; the multiplication by 1000L is
        // done in long, so it cannot overflow int. For example, "1234567.jpeg" gives 1234, which
        // becomes 1234000 ms.
        String timeString=pathName.substring(0, pathName.length()-8);
        timeString= DateUtil.getDateToString(Integer.parseInt(timeString) * 1000L, DateUtil.pattern1);
        tv_photo_title.setText(timeString);

        ImageView iv_photo = findViewById(R.id.ep_view_local);
        Bitmap bitmap = UIUtils.filetobitmap(AppData.Path_Photo_Video_Save + "/" + pathName);

        iv_photo.setImageBitmap(bitmap);
    }



    @Override
    public void onClick(View v) {
        // Dispatches by the identity of the clicked view.
        if (v == ll_back) {
            finish();
        } else if (v == ll_delete) {
            final AlertDialog.Builder normalDialog =
                    new AlertDialog.Builder(this);
            normalDialog.setTitle(getString(R.string.delete));
            normalDialog.setPositiveButton(getString(R.string.yes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //删除图片
                            UIUtils.deleteFile(AppData.Path_Photo_Video_Save + "/" + pathName);
                            //从显示中删除某图片
                            for (int i = 0; i < ShowPhotoActivity.photoVideoAdapter.photoVideoDataList.size(); i++) {
                                // Names come from a directory listing, and updata skips names
                                // already listed, so this removal targets the entry for the
                                // deleted file.
                                if (ShowPhotoActivity.photoVideoAdapter.photoVideoDataList.get(i).name.equals(pathName)) {
                                    ShowPhotoActivity.photoVideoAdapter.photoVideoDataList.remove(i);
                                }
                            }
                            // Refreshes the grid so the removed entry disappears before this
                            // screen closes.
                            ShowPhotoActivity.photoVideoAdapter.notifyDataSetChanged();
                            finish();
                        }
                    });
            normalDialog.setNegativeButton(getString(R.string.no),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
            // 显示
            normalDialog.show();
        } else if (v == ll_share) {//分享
            String imagePath= AppData.Path_Photo_Video_Save + "/" +pathName;
            File file = new File(imagePath);
            if (file.exists()) {
                Uri imageUri = Uri.fromFile(file);
                Log.e("share", "uri:" + imageUri);
                Intent shareIntent = new Intent();
                shareIntent.setAction(Intent.ACTION_SEND);
                shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                if (PhotoVideoChooseActivity.isphoto) {
                    shareIntent.setType("image/*");
                } else {
                    shareIntent.setType("audio/*");
                }
                startActivity(Intent.createChooser(shareIntent, "分享到"));

            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


}
