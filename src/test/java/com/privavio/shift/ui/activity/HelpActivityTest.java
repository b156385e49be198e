/*
 * Walks SettingChooseActivity's five language rows. For each row, it checks that the started
 * intent names HelpActivity, opens that activity, and compares the help image's resource id with
 * the matching mipmap. Each help screen, and finally the chooser, is closed with its back button.
 */
package com.privavio.shift.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.privavio.shift.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    /** Each language row opens the help page of that language; back closes it. */
    @Test
    public void eachLanguageOpensItsPage() {
        // rows and pages are parallel arrays: index i pairs a row with its page.
        int[] rows = {R.id.tv_en, R.id.tv_no, R.id.tv_se, R.id.tv_fi, R.id.tv_de};
        int[] pages = {R.mipmap.help_en, R.mipmap.help_no, R.mipmap.help_se, R.mipmap.help_fi,
                R.mipmap.help_de};
        ActivityController<SettingChooseActivity> choose = Robolectric.buildActivity(SettingChooseActivity.class).setup();
        // Runs from the last row to the first. Each intent is taken right after its click, so each
        // page check sees only that row's intent.
        for (int i = rows.length - 1; i >= 0; i--) {
            choose.get().findViewById(rows[i]).performClick();
            Intent intent = shadowOf(choose.get()).getNextStartedActivity();
            assertEquals(HelpActivity.class.getName(), intent.getComponent().getClassName());
            ActivityController<HelpActivity> help = Robolectric.buildActivity(HelpActivity.class, intent).setup();
            ImageView page = help.get().findViewById(R.id.iv_help);
            assertEquals(pages[i], shadowOf(page.getDrawable()).getCreatedFromResId());
            help.get().findViewById(R.id.back_btn).performClick();
            assertTrue(help.get().isFinishing());
            // Destroyed before the next row, so at most one HelpActivity is alive at a time.
            help.pause().stop().destroy();
        }
        choose.get().findViewById(R.id.back_btn).performClick();
        assertTrue(choose.get().isFinishing());
        choose.pause().stop().destroy();
    }
}
