/*
 * Shows a back button and five language entries. Tapping an entry stores its index (0 to 4) in the
 * public static settingChoose and then opens HelpActivity, which is left to read that index. The
 * back button only finishes this activity.
 */
package com.privavio.shift.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.privavio.shift.R;

public class SettingChooseActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back_btn;
    private TextView tv_en,tv_no,tv_se,tv_fi,tv_de;
    /**
     * Index of the last entry tapped: 0 for tv_en, 1 for tv_no, 2 for tv_se, 3 for tv_fi and 4 for
     * tv_de. It starts at 0, so a reader that runs before any tap sees the tv_en index.
     */
    public static int settingChoose=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_choose);
        back_btn=findViewById(R.id.back_btn);
        tv_en=findViewById(R.id.tv_en);
        tv_no=findViewById(R.id.tv_no);
        tv_se=findViewById(R.id.tv_se);
        tv_fi=findViewById(R.id.tv_fi);
        tv_de=findViewById(R.id.tv_de);

        // All six views share this activity as their listener, and onClick compares the clicked
        // view against each field by reference.
        back_btn.setOnClickListener (this);
        tv_en.setOnClickListener (this);
        tv_no.setOnClickListener (this);
        tv_se.setOnClickListener (this);
        tv_fi.setOnClickListener (this);
        tv_de.setOnClickListener (this);

    }

    @Override
    public void onClick(View v) {
        if(v==back_btn){
            finish ();
        }else if(v==tv_en){
            // Each entry writes settingChoose before starting HelpActivity, so the index is set
            // when that screen is created. The same target activity serves all five entries, and
            // only this static value differs between them.
            settingChoose=0;
            startActivity(new Intent(getApplicationContext (),HelpActivity.class));
        }else if(v==tv_no){
            settingChoose=1;
            startActivity(new Intent(getApplicationContext (),HelpActivity.class));
        }else if(v==tv_se){
            settingChoose=2;
            startActivity(new Intent(getApplicationContext (),HelpActivity.class));
        }else if(v==tv_fi){
            settingChoose=3;
            startActivity(new Intent(getApplicationContext (),HelpActivity.class));
        }else if(v==tv_de){
            settingChoose=4;
            startActivity(new Intent(getApplicationContext (),HelpActivity.class));
        }
    }
}
