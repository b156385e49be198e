/*
 * Lists saved videos in a ListView through a PhotoVideoAdapter built with its flag set to false,
 * and keeps that adapter in a public static field that PreviewVideoActivity edits when it deletes
 * a file. The select button toggles the adapter's isChoicing mode and its icon, delete calls
 * deleteSelectData only while that mode is on, and share sends one marked file through the system
 * chooser. Shared files go out as file URIs built with Uri.fromFile from
 * AppData.Path_Photo_Video_Save plus the entry's name.
 */
package com.privavio.shift.ui.activity.show_photo_video;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privavio.shift.R;
import com.privavio.shift.data.AppData;
import com.privavio.shift.ui.activity.BaseActivity;
import com.privavio.shift.ui.activity.PhotoVideoChooseActivity;

import java.io.File;

public class ShowVideoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_select, ll_delete, ll_share;
    private ListView lv_photo;
    private ImageView iv_select;
    /**
     * PreviewVideoActivity reads this field and removes rows from its list, so it must be set
     * before a preview deletes anything.
     */
    public static PhotoVideoAdapter photoVideoAdapter;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_video);
        ll_back = findViewById(R.id.ll_back);
        lv_photo = findViewById(R.id.lv_photo);
        ll_select = findViewById(R.id.ll_select);
        ll_delete = findViewById(R.id.ll_delete);
        iv_select = findViewById(R.id.iv_select);
        ll_share = findViewById(R.id.ll_share);
        ll_back.setOnClickListener(this);
        ll_share.setOnClickListener(this);
        ll_select.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        // Unlike the photo list, the adapter here gets false as its flag.
        photoVideoAdapter = new PhotoVideoAdapter(this, handler,false);
        lv_photo.setAdapter(photoVideoAdapter);
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }

    @Override
    public void onClick(View v) {
        if (v == ll_back) {
            finish();
        } else if (v == ll_select) {
            // Leaving selection mode also refreshes the list so its rows redraw; entering it only
            // flips the flag and the icon.
            if (photoVideoAdapter.isChoicing) {
                photoVideoAdapter.isChoicing = false;
                iv_select.setBackgroundResource(R.mipmap.media_choose);
                photoVideoAdapter.notifyDataSetChanged();
            } else {
                photoVideoAdapter.isChoicing = true;
                iv_select.setBackgroundResource(R.mipmap.media_choose_n);
            }
        } else if (v == ll_delete) {
            // A tap on delete outside selection mode does nothing.
            if (photoVideoAdapter.isChoicing) {
                photoVideoAdapter.deleteSelectData();
            }

        } else if (v == ll_share) {
            // share the first selected file that still exists
            for (int i = 0; i < photoVideoAdapter.photoVideoDataList.size(); i++) {
                // Rows marked with isChoose are checked in list order; marked rows whose file is
                // gone are skipped.
                if (photoVideoAdapter.photoVideoDataList.get(i).isChoose) {
                    String filePath = AppData.Path_Photo_Video_Save + "/" + photoVideoAdapter.photoVideoDataList.get(i).name;
                    File imagefile = new File(filePath);
                    if (imagefile.exists()) {
                        Uri uri = Uri.fromFile(imagefile);
                        Log.e("share", "uri:" + uri);
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        // The MIME type follows the static flag in PhotoVideoChooseActivity, not
                        // the file itself.
                        if(PhotoVideoChooseActivity.isphoto){
                            shareIntent.setType("image/*");
                        }else{
                            shareIntent.setType("video/*");
                        }
                        startActivity(Intent.createChooser(shareIntent, "分享到"));
                        // Returning here means only one file goes out, even when several rows are
                        // marked; with no marked file on disk nothing is sent.
                        return;
                    }

                }

            }
        }
    }
}
