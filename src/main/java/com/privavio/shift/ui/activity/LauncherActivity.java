/*
 * Start screen that opens four other screens from its buttons and owns the device connection for
 * the app. onCreate reads the stored flag, checks storage permission and makes the save folder,
 * then creates the shared HnDevice and starts it with an inner listener. When the TCP link is up,
 * the listener sends command 7. A status reply of 0x06 triggers a TF-card query, and a positive
 * result is saved to preferences. onDestroy sends command 9 and then releases the device.
 */
package com.privavio.shift.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavio.hnmjpeg.Listener.HNMjpegListener;
import com.privavio.hnmjpeg.device.HnDevice;
import com.privavio.shift.R;
import com.privavio.shift.data.AppData;
import com.privavio.shift.utils.SharedPreferencesUtil;

import java.io.File;

public class LauncherActivity extends BaseActivity implements View.OnClickListener {

    private Button HELP;
    private Button start;
    private Button msetting;
    private Button media;
    ImageView mRedinggaoimg;
    /**
     * Read from preferences in onCreate with a default of true; being static, it is one value for
     * the whole process.
     */
    public static boolean isDinggao =false;
    /**
     * Static, so one device object is shared, and each onCreate replaces it with a new one.
     */
    public static HnDevice hnDevice;

    Handler handler = new Handler();
    boolean isfirst = true;
    //判断权限

    private static String[] PERMISSIONS_STORAGE = {"android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE","android.permission.RECORD_AUDIO" };
    private static final int REQUEST_EXTERNAL_STORAGE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        isDinggao= (boolean) SharedPreferencesUtil.getData("SP_SAVE_DINGGAO",true);
        TextView vesonname= findViewById(R.id.verso_name);
        vesonname.setText(getVerName());
        verifyStoragePermissions(this);

        HELP=findViewById(R.id.jc_help);
        start=findViewById(R.id.jc_start);
        msetting=findViewById(R.id.jc_setttings);
        media=findViewById(R.id.jc_media);
        HELP.setOnClickListener(this);
        start.setOnClickListener(this);
        msetting.setOnClickListener(this);
        media.setOnClickListener(this);
        createPath();


        HNListener hnListener = new HNListener();
        hnDevice = new HnDevice(this);
        hnDevice.start(null, hnListener);

    }

    @Override
    public void onClick(View view) {
        if(view==HELP){
            Intent i=new Intent(getApplicationContext(),SettingChooseActivity.class);
            startActivity(i);
        } else if(view==start){

            Intent i=new Intent(getApplicationContext(),MainActivity.class);
            startActivity(i);
        } else if(view==msetting){
            Intent i=new Intent(getApplicationContext(),SettingsActivity.class);
            startActivity(i);
        } else if(view==media){
            Intent i=new Intent(getApplicationContext(),PhotoVideoChooseActivity.class);
            startActivity(i);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {

        // Order matters here: command 9 goes out on the open device, and only then does release
        // run.
        hnDevice.hnTcpSend(9);
        hnDevice.release();
        super.onDestroy();
    }
    /**
     * Returns the versionName from the package manager, or an empty string if the lookup fails.
     */
    public String getVerName(){
        String name = "";
        try {
            name = getPackageManager().getPackageInfo(getPackageName(),0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return name;
    }
    public static void verifyStoragePermissions(Activity activity) {
        try {
            // Only write-external-storage is checked. When it is missing, all three permissions in
            // PERMISSIONS_STORAGE are requested with code 1. Any exception is printed and ignored,
            // so the screen carries on.
            int permission = ActivityCompat.checkSelfPermission(activity,
                    "android.permission.WRITE_EXTERNAL_STORAGE");
            if (permission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(activity, PERMISSIONS_STORAGE,REQUEST_EXTERNAL_STORAGE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /*
    建立照片视频保存桌面文件夹
     */
    private void createPath(){
        // mkdirs also creates any missing parent folders; nothing happens if the folder already
        // exists.
        File file =new File(AppData.Path_Photo_Video_Save);
        if(!file.exists()){
            file.mkdirs();}
    }

    private class HNListener implements HNMjpegListener {

        @Override
        public void decodeYuvSusscced(byte[] bufYuv, int width, int height) {


        }

        @Override
        public void videoDecodeSuccssed() {
            Log.d("TAG", "videoDecodeSuccssed: ");
        }

        @Override
        public void takePhotoSuccssed(Bitmap bitmap) {

        }

        @Override
        public void revDataHNSocketTCP(int status) {
            // Only status 0x06 is handled. The preference is set to true when a card is found and
            // is not written otherwise, so an earlier true stays.
            if (status == 0x06) {
                boolean isHaveSD=hnDevice.getTFCardStatus();
                if(isHaveSD){
                SharedPreferencesUtil.putData("SP_SAVE_TF",true);
                }
            }
        }

        @Override
        public void createHNTCPSusscced(int ret) {
            // Runs once the TCP link is created and sends command 7 straight away.
            hnDevice.hnTcpSend(7);
        }

        @Override
        public void revDataHNSocketUDP(byte[] bytes, int length) {

        }
    }
}
