/*
 * Lists FTP videos in the shared photo layout, titled from a string resource, using an
 * FtpPhotoVideoAdapter built with the flag false. Download progress reaches the listener and is
 * shown on the main thread through handler. onResume points the static field at this instance's
 * list adapter, and onDestroy closes the connection through the list rather than through that
 * field. Choosing mode swaps the select icon, and delete works only in that mode.
 */
package com.privavio.shift.ui.activity.show_ftp_photo_video;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privavio.shift.R;
import com.privavio.shift.ui.activity.BaseActivity;

/**
 * Video list sharing the photo layout, retitled. The adapter is static so PreviewFtpVideoActivity
 * can update the list after a delete; each instance sets it to its own when it comes to the front.
 */
public class ShowFtpVideoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_back, ll_select, ll_delete, ll_down;
    private ListView lv_photo;
    public static FtpPhotoVideoAdapter ftpPhotoVideoAdapter;
    private ImageView iv_select;
    private Handler handler = new Handler();
    private TextView tv_down,tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_ftp_photo);
        ll_back = findViewById(R.id.ll_back);
        lv_photo = findViewById(R.id.lv_photo);
        ll_select = findViewById(R.id.ll_select);
        ll_delete = findViewById(R.id.ll_delete);
        iv_select = findViewById(R.id.iv_select);
        tv_title =findViewById(R.id.tv_title);

        ll_down = findViewById(R.id.ll_down);
        tv_down = findViewById(R.id.tv_down);

        ll_back.setOnClickListener(this);
        ll_select.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        ll_down.setOnClickListener(this);

        tv_title.setText(getString(R.string.media_video));
        // Overwrites the static field right away; onResume sets it again whenever this screen
        // returns to the front.
        ftpPhotoVideoAdapter = new FtpPhotoVideoAdapter(this, handler, false);
        lv_photo.setAdapter(ftpPhotoVideoAdapter);
        ftpPhotoVideoAdapter.setListener(listener);

    }


    FtpPhotoVideoAdapter.Listener listener = new FtpPhotoVideoAdapter.Listener() {
        @Override
        public void create_succssed() {

        }

        @Override
        public void onSelected(int positon,int type) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if(type==0){
                        if(positon==0){
                            ll_down.setVisibility(View.GONE);
                        }else{
                            ll_down.setVisibility(View.VISIBLE);
                        }
                        tv_down.setText("downloading "+positon+"%");
                        Log.d("ShowFtpVideoActivity", "onSelected: "+positon);
                    }
                }
            });

        }
    };

    @Override
    public void onClick(View v) {
        if (v == ll_back) {
            finish();
        } else if (v == ll_select) {    //点击选择
            // Leaving choosing mode restores the icon and redraws the list, but unlike the photo
            // screen it does not clear the adapter's choices.
            if (ftpPhotoVideoAdapter.isChoicing) {
                ftpPhotoVideoAdapter.isChoicing = false;
                iv_select.setBackgroundResource(R.mipmap.media_choose);
                ftpPhotoVideoAdapter.notifyDataSetChanged();
            } else {
                ftpPhotoVideoAdapter.isChoicing = true;

                iv_select.setBackgroundResource(R.mipmap.media_choose_n);
            }
        } else if (v == ll_delete) {
            // Deletes through the static field, which onResume has pointed at this instance's
            // adapter.
            if (ftpPhotoVideoAdapter.isChoicing) {
                ftpPhotoVideoAdapter.deleteSelectData();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Points the static field back at this instance's adapter, for example after returning
        // from a newer instance that replaced it.
        ftpPhotoVideoAdapter = (FtpPhotoVideoAdapter) lv_photo.getAdapter();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the FTP connection of this instance's own adapter; the static one may by then
        // belong to a newer instance.
        ((FtpPhotoVideoAdapter) lv_photo.getAdapter()).ftpClose();
    }
}
