/*
 * Shows one full-screen help picture, chosen by the language index that SettingChooseActivity
 * keeps in a static field, and closes the screen when the back button is tapped.
 */
package com.privavio.shift.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.privavio.shift.R;

/**
 * Help page in the language picked last in SettingChooseActivity (settingChoose: 0 en, 1 no,
 * 2 se, 3 fi, 4 de).
 */
public class HelpActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The order matches the settingChoose indices, so index 2 picks help_se; a new language needs
     * its picture at the same position as its index.
     */
    private static final int[] HELP_PAGES = {R.mipmap.help_en, R.mipmap.help_no, R.mipmap.help_se,
            R.mipmap.help_fi, R.mipmap.help_de};
    private ImageView back_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        back_btn = findViewById(R.id.back_btn);
        ImageView iv_help = findViewById(R.id.iv_help);
        iv_help.setImageResource(HELP_PAGES[SettingChooseActivity.settingChoose]);
        back_btn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == back_btn) {
            finish();
        }
    }
}
