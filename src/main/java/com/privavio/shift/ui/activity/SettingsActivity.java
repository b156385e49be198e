package com.privavio.shift.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.privavio.shift.R;
import com.privavio.shift.utils.SharedPreferencesUtil;

/**
 * Settings: one toggle for altitude hold, saved under SP_SAVE_DINGGAO (default true) and read
 * into LauncherActivity.isDinggao when the launcher or the live view starts.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView back_btn;
    private CheckBox cb_dinggao;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        back_btn = findViewById(R.id.back_btn);
        cb_dinggao = findViewById(R.id.cb_dinggao);
        cb_dinggao.setChecked((boolean) SharedPreferencesUtil.getData("SP_SAVE_DINGGAO", true));
        back_btn.setOnClickListener(this);
        cb_dinggao.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back_btn) {
            finish();
        } else if (v == cb_dinggao) {
            // The click has already toggled the box.
            SharedPreferencesUtil.putData("SP_SAVE_DINGGAO", cb_dinggao.isChecked());
        }
    }
}
