/*
 * Lists FTP photos in a ListView backed by an FtpPhotoVideoAdapter built with the flag true, where
 * the video screen passes false. The adapter reports download progress through the listener, which
 * updates a progress row on the main thread. The select button switches the adapter's choosing
 * mode and dims its icon while that mode is on. Delete acts only in that mode, and the adapter's
 * FTP connection is closed when the screen is destroyed.
 */
package com.privavio.shift.ui.activity.show_ftp_photo_video;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.privavio.shift.R;
import com.privavio.shift.ui.activity.BaseActivity;

public class ShowFtpPhotoActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout ll_back, ll_select, ll_delete, ll_down;
    private ListView lv_photo;
    /**
     * An instance field, unlike the video screen's static adapter, so each photo screen keeps its
     * own.
     */
    public FtpPhotoVideoAdapter ftpPhotoVideoAdapter;
    private ImageView iv_select;
    private Handler handler = new Handler();
    private TextView tv_down;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_ftp_photo);

        ll_back = findViewById(R.id.ll_back);
        lv_photo = findViewById(R.id.lv_photo);
        ll_select = findViewById(R.id.ll_select);
        ll_delete = findViewById(R.id.ll_delete);
        iv_select = findViewById(R.id.iv_select);
        ll_down = findViewById(R.id.ll_down);
        tv_down = findViewById(R.id.tv_down);

        ll_back.setOnClickListener(this);
        ll_select.setOnClickListener(this);
        ll_delete.setOnClickListener(this);
        ll_down.setOnClickListener(this);

        ftpPhotoVideoAdapter = new FtpPhotoVideoAdapter(this, handler, true);
        lv_photo.setAdapter(ftpPhotoVideoAdapter);
        ftpPhotoVideoAdapter.setListener(listener);

    }

    FtpPhotoVideoAdapter.Listener listener = new FtpPhotoVideoAdapter.Listener() {
        @Override
        public void create_succssed() {

        }

        // For type 0, positon carries a download percentage. 0 hides the progress row and any
        // other value shows it. Posted to handler, since downloads call it from their thread.
        @Override
        public void onSelected(int positon, int type) {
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
            // Leaving choosing mode also clears the choices and redraws the list; entering only
            // sets the flag and dims the icon.
            if (ftpPhotoVideoAdapter.isChoicing) {
                ftpPhotoVideoAdapter.isChoicing = false;
                iv_select.setAlpha(1.0f);
                ftpPhotoVideoAdapter.clearChoose();
                ftpPhotoVideoAdapter.notifyDataSetChanged();
            } else {
                ftpPhotoVideoAdapter.isChoicing = true;

                iv_select.setAlpha(0.5f);
            }
        } else if (v == ll_delete) {
            // Delete does nothing outside choosing mode.
            if (ftpPhotoVideoAdapter.isChoicing) {
                ftpPhotoVideoAdapter.deleteSelectData();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes this screen's adapter connection after the base teardown.
        ftpPhotoVideoAdapter.ftpClose();
    }
}
