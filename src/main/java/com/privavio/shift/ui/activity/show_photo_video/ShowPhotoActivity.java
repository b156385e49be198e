/*
 * Lists saved photos in a ListView through a PhotoVideoAdapter built with its flag set to true,
 * and keeps that adapter in a public static field. The select button toggles the adapter's
 * isChoicing mode and swaps its icon, and delete calls deleteSelectData only while that mode is
 * on.
 */
package com.privavio.shift.ui.activity.show_photo_video;

import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.privavio.shift.R;
import com.privavio.shift.ui.activity.BaseActivity;

public class ShowPhotoActivity extends BaseActivity implements View.OnClickListener {
    private LinearLayout ll_back, ll_select, ll_delete, ll_share;
    private ListView lv_photo;
    private ImageView iv_select;
    public static PhotoVideoAdapter photoVideoAdapter;

    private Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photo);
        ll_back = findViewById(R.id.ll_back);
        lv_photo = findViewById(R.id.lv_photo);
        ll_select = findViewById(R.id.ll_select);
        ll_delete = findViewById(R.id.ll_delete);
        iv_select = findViewById(R.id.iv_select);
        ll_back.setOnClickListener(this);
        ll_select.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        // The Handler is handed to the adapter together with the true flag.
        photoVideoAdapter = new PhotoVideoAdapter(this, handler, true);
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

        }
    }
}
