/*
 * Tests the saved-media screens on files written straight into AppData.Path_Photo_Video_Save. The
 * photos are JPEGs from TestSupport.barsPicture, whose bar count identifies them; the videos are
 * empty .mp4 files whose duration, frame and length are registered with Robolectric's media
 * shadows. Each test opens screens through the intents the app starts, and keeps every controller
 * in opened so tearDown destroys them. The main looper is advanced with idle or TestSupport for
 * work that list workers post. File names are millisecond timestamps, so name order is time order,
 * and the date titles follow from the UTC zone set in setUp.
 */
package com.privavio.shift.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privavio.hnmjpeg.device.HnDevice;
import com.privavio.shift.R;
import com.privavio.shift.TestSupport;
import com.privavio.shift.data.AppData;
import com.privavio.shift.ui.activity.show_photo_video.ShowPhotoActivity;
import com.privavio.shift.ui.activity.show_photo_video.ShowVideoActivity;
import com.privavio.shift.ui.adapter.PhotoVideoAdapter;
import com.privavio.shift.ui.videoplay.IjkSurfaceview;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimeZone;

/** The saved photos and videos: the chooser's local lists, their previews, and LookPhotoActivity. */
@RunWith(RobolectricTestRunner.class)
public class LocalMediaTest {
    private final File dir = new File(AppData.Path_Photo_Video_Save);
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() {
        // Dates are formatted in the default zone. UTC makes the asserted title for
        // 1700000000000.jpeg hold on any machine.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        dir.mkdirs();
        // Emptied so that only the files a test writes are listed, since counts and names depend
        // on it.
        for (File f : dir.listFiles()) {
            f.delete();
        }
        // The static field is filled directly because these tests open screens without building
        // the launcher.
        LauncherActivity.hnDevice = new HnDevice(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    /** Local photos: newest first with names and thumbnails, 5 in 2 rows; choice mode deletes the marked ones. */
    @Test
    public void localPhotos() throws Exception {
        // Written out of order so that the list must sort them. Newest first with four cells per
        // row, row 0 holds …5, …4, …3, …2 and row 1 holds …1.
        for (String n : new String[]{"1700000002", "1700000005", "1700000001", "1700000004", "1700000003"}) {
            TestSupport.barsPicture(dir, n + "000.jpeg", 1);
        }
        ListView lv = fromChooser(R.id.iv_photo_choose).findViewById(R.id.lv_photo);
        assertEquals(2, lv.getAdapter().getCount());
        assertEquals(Arrays.asList("1700000005000.jpeg", "1700000004000.jpeg", "1700000003000.jpeg", "1700000002000.jpeg"),
                Arrays.asList(text(lv, 0, R.id.tv_name_1), text(lv, 0, R.id.tv_name_2), text(lv, 0, R.id.tv_name_3), text(lv, 0, R.id.tv_name_4)));
        assertEquals("1700000001000.jpeg", text(lv, 1, R.id.tv_name_1));
        // Thumbnails load off the main thread. The wait covers the last cell of row 0 and the only
        // cell of row 1.
        assertTrue(TestSupport.waitFor(10000, () -> cell(lv, 0, R.id.iv4).getDrawable() != null && cell(lv, 1, R.id.iv1).getDrawable() != null));

        // Marks …5 and …4 in row 0 and …1 in row 1, leaving …2 and …3 as files() lists them in
        // ascending order.
        choose(lv, R.id.ll_select, R.id.ll_delete);
        assertEquals(Arrays.asList("1700000002000.jpeg", "1700000003000.jpeg"), files());
        assertEquals(1, lv.getAdapter().getCount());
        ((Activity) lv.getContext()).findViewById(R.id.ll_select).performClick();
        idle(0);
        assertEquals("1700000003000.jpeg", text(lv, 0, R.id.tv_name_1));
    }

    /** Photo preview: capture date as title, the picture, share, and delete after the question. */
    @Test
    public void photoPreview() throws Exception {
        // Two photos one minute apart. The older one, with two bars, is second in newest-first
        // order, so cell iv2 opens it.
        File photo = TestSupport.barsPicture(dir, "1700000000000.jpeg", 2);
        TestSupport.barsPicture(dir, "1700000060000.jpeg", 1);
        Activity show = fromChooser(R.id.iv_photo_choose);
        cell(show.findViewById(R.id.lv_photo), 0, R.id.iv2).performClick();
        Activity preview = next(show);
        assertEquals("2023-11-14 22:13:20", text(preview, R.id.tv_photo_title));
        // bars() reads the shown bitmap, so a count of 2 confirms the older file opened and not
        // the newer one.
        assertEquals(2, bars(preview.findViewById(R.id.ep_view_local)));

        preview.findViewById(R.id.ll_share).performClick();
        assertShared(preview, photo, "image/*");
        preview.findViewById(R.id.ll_delete).performClick();
        answerYes();
        assertFalse(photo.exists());
        // The static adapter must have dropped the deleted entry, leaving only the other photo.
        assertEquals(1, ShowPhotoActivity.photoVideoAdapter.photoVideoDataList.size());
        assertTrue(preview.isFinishing());
    }

    /** Local videos: names and durations (mm:ss, hh:mm:ss), share sends the first selected, choice mode deletes. */
    @Test
    public void localVideos() throws Exception {
        // 125000 ms is 2:05 and 3725000 ms is 1:02:05; a duration under an hour is shown without
        // the hour field.
        File shortOne = video("1700000010000.mp4", 125000);
        video("1700000020000.mp4", 3725000);
        Activity show = fromChooser(R.id.iv_video_choose);
        ListView lv = show.findViewById(R.id.lv_photo);
        // The newer video, …20000, comes first and so holds cell 1 (tv1), with the shorter one in
        // cell 2.
        assertEquals("1700000020000.mp4", text(lv, 0, R.id.tv_name_1));
        assertTrue(TestSupport.waitFor(10000, () -> cell(lv, 0, R.id.iv2).getDrawable() != null));
        assertEquals("01:02:05", text(lv, 0, R.id.tv1));
        assertEquals("02:05", text(lv, 0, R.id.tv2));

        show.findViewById(R.id.ll_select).performClick();
        // Marks the second cell of row 0, the older and shorter video, which share must then send
        // and delete must remove.
        tap(lv, R.id.iv2);
        show.findViewById(R.id.ll_share).performClick();
        assertShared(show, shortOne, "video/*");
        show.findViewById(R.id.ll_delete).performClick();
        answerYes();
        assertEquals(Arrays.asList("1700000020000.mp4"), files());
        assertEquals(1, ShowVideoActivity.photoVideoAdapter.photoVideoDataList.size());
    }

    /** A video the retriever gives no duration for: its cell's worker ends without an uncaught exception. */
    @Test
    public void videoWithoutDuration() throws Exception {
        // An empty file with no metadata registered, so the retriever has no duration for it.
        new FileOutputStream(new File(dir, "1700000030000.mp4")).close();
        List<Throwable> uncaught = new ArrayList<>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // The cell's worker runs on another thread. This handler collects anything it throws, and
        // the empty list then proves nothing was thrown.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> uncaught.add(e));
        try {
            fromChooser(R.id.iv_video_choose);
            TestSupport.run(1000);
        } finally {
            // Restored in finally so other tests keep the usual handler even if the chooser fails.
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(Arrays.asList(), uncaught);
    }

    /** Video preview: plays at once, bar and labels follow, play/pause icon, drag seeks on release, share, delete. */
    @Test
    public void videoPreview() throws Exception {
        File clip = video("1700000000000.mp4", 125000);
        Activity show = fromChooser(R.id.iv_video_choose);
        cell(show.findViewById(R.id.lv_photo), 0, R.id.iv1).performClick();
        Activity preview = next(show);
        IjkSurfaceview player = preview.findViewById(R.id.ep_view_local);
        SeekBar bar = preview.findViewById(R.id.seekbar);
        assertEquals("2023-11-14 22:13:20", text(preview, R.id.tv_photo_title));
        // Playback has already started during setup, before any click.
        assertTrue(player.isPlaying());
        // 2.5 s of looper time moves the player to about 2 s. The labels show whole seconds, the
        // bar's maximum is 125 for 125000 ms, and its progress is 2.
        idle(2500);
        assertEquals("00:00:02", text(preview, R.id.tv_pre_time));
        assertEquals("00:02:05", text(preview, R.id.tv_last_time));
        assertEquals(125, bar.getMax());
        assertEquals(2, bar.getProgress());

        ImageView button = preview.findViewById(R.id.iv_bofang);
        button.performClick();
        assertFalse(player.isPlaying());
        assertIcon(button, R.mipmap.bofang);
        // Dragged to the middle while paused; the seek is applied on release and read after the
        // looper runs.
        drag(bar, 0.5f);
        int second = bar.getProgress();
        idle(0);
        assertEquals(second * 1000, player.getCurrentPosition());
        // Half of the 125 s bar is about 62, so the progress must be past 60, and the player
        // position must be that number of seconds in milliseconds.
        assertTrue(second > 60);
        button.performClick();
        assertTrue(player.isPlaying());
        assertIcon(button, R.mipmap.zanting);

        preview.findViewById(R.id.ll_share).performClick();
        assertShared(preview, clip, "video/*");
        preview.findViewById(R.id.ll_delete).performClick();
        answerYes();
        assertFalse(clip.exists());
        assertEquals(0, ShowVideoActivity.photoVideoAdapter.photoVideoDataList.size());
        assertTrue(preview.isFinishing());
    }

    /** LookPhotoActivity, photo mode: a tapped cell pages to its photo, which is shared and deleted. */
    @Test
    public void lookPhotos() throws Exception {
        Activity look = look(true);
        ListView lv = look.findViewById(R.id.lv_look_pv);
        assertEquals(2, lv.getAdapter().getCount());
        // look(true) wrote …1 to …4 with i bars. Newest first, cell iv3 is index 2, which is …2
        // with two bars, so the pager must open at item 2.
        cell(lv, 0, R.id.iv3).performClick();
        idle(300);
        ViewPager pager = look.findViewById(R.id.vp_bg_big);
        assertEquals(View.VISIBLE, look.findViewById(R.id.fl_big).getVisibility());
        assertEquals(2, pager.getCurrentItem());
        View page = null;
        // The pager keeps neighbouring pages as children too. The one on screen is the child whose
        // left edge equals the scroll offset.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                page = pager.getChildAt(i);
            }
        }
        assertEquals(2, bars(page));

        File shown = new File(dir, "1700000002000.jpeg");
        look.findViewById(R.id.ll_share_photo).performClick();
        assertShared(look, shown, "image/*");
        look.findViewById(R.id.ll_pv_delete_big).performClick();
        // Unlike choice mode, this delete is not preceded by answerYes.
        assertFalse(shown.exists());
        // Four photos minus the one deleted.
        assertEquals(3, files().size());
        assertEquals(View.GONE, look.findViewById(R.id.fl_big).getVisibility());
    }

    /** LookPhotoActivity, video mode: a tapped video plays; the bar and labels follow it and a drag seeks. */
    @Test
    public void lookVideos() throws Exception {
        File clip = video("1700000001000.mp4", 120000);
        Activity look = look(false);
        cell(look.findViewById(R.id.lv_look_pv), 0, R.id.iv1).performClick();
        // sfv_ijk is static on LookPhotoActivity and takes a ShadowVideoView, which gives access
        // to its path and listener.
        ShadowVideoView video = shadowOf(LookPhotoActivity.sfv_ijk);
        assertEquals(clip.getPath(), video.getVideoPath());
        assertTrue(LookPhotoActivity.sfv_ijk.isPlaying());
        // The shadow has no duration until it is set here. Firing onPrepared by hand then lets the
        // labels read 120000 ms as 00:02:00.
        video.setDuration(120000);
        video.getOnPreparedListener().onPrepared(null);
        assertTrue(TestSupport.waitFor(10000, () -> text(look, R.id.tv_time_last).equals("00:02:00")));
        assertEquals("00:00:00", text(look, R.id.tv_time_start));

        SeekBar bar = look.findViewById(R.id.sb_video_play);
        drag(bar, 0.5f);
        idle(0);
        // The bar counts to 100 here. 50 of 100 of a 120000 ms clip is 60000 ms, that is 1200 per
        // step times 50.
        assertEquals(1200 * 50, LookPhotoActivity.sfv_ijk.getCurrentPosition());
        assertTrue(TestSupport.waitFor(10000, () -> text(look, R.id.tv_time_start).equals("00:01:00")));
        assertEquals(50, bar.getProgress());
        look.findViewById(R.id.ll_share_photo).performClick();
        assertShared(look, clip, "video/*");
    }

    /** LookPhotoActivity opened on an empty folder lists a video saved later once updata runs. */
    @Test
    public void lookListTakesNewFiles() throws Exception {
        ListView lv = look(false).findViewById(R.id.lv_look_pv);
        // Written after the list was built, so it appears only once updata reads the folder again.
        video("1700000001000.mp4", 1000);
        ((PhotoVideoAdapter) lv.getAdapter()).updata();
        assertEquals(1, lv.getAdapter().getCount());
    }

    /** LookPhotoActivity, choice mode: the marked files are deleted after the question. */
    @Test
    public void lookChoiceDeletes() throws Exception {
        ListView lv = look(true).findViewById(R.id.lv_look_pv);
        choose(lv, R.id.ll_pv_choose, R.id.ll_pv_delete);
        assertEquals(Arrays.asList("1700000002000.jpeg"), files());
        assertEquals(1, lv.getAdapter().getCount());
    }

    /** Marks cells 0 and 1 (adjacent) and the first of row 1, deletes, and answers yes. */
    private void choose(ListView lv, int select, int delete) {
        Activity a = (Activity) lv.getContext();
        a.findViewById(select).performClick();
        // tap idles before each lookup, so the second mark finds the rows as they were drawn after
        // the first.
        tap(lv, R.id.iv1);
        tap(lv, R.id.iv2);
        idle(0);
        cell(lv, 1, R.id.iv1).performClick();
        a.findViewById(delete).performClick();
        answerYes();
    }

    private Activity look(boolean photos) throws Exception {
        // isphoto is static and must be set before the activity is built.
        PhotoVideoChooseActivity.isphoto = photos;
        for (int i = 1; photos && i <= 4; i++) {
            // Writes 1700000001000.jpeg to 1700000004000.jpeg, where file i has i bars. Video mode
            // writes nothing.
            TestSupport.barsPicture(dir, "170000000" + i + "000.jpeg", i);
        }
        Activity a = open(new Intent(RuntimeEnvironment.getApplication(), LookPhotoActivity.class));
        // 300 ms lets the list's workers fill cells before the test reads them.
        idle(300);
        return a;
    }

    private Activity fromChooser(int entry) {
        Activity chooser = open(new Intent(RuntimeEnvironment.getApplication(), PhotoVideoChooseActivity.class));
        chooser.findViewById(entry).performClick();
        return next(chooser);
    }

    private Activity next(Activity from) {
        return open(shadowOf(from).getNextStartedActivity());
    }

    private Activity open(Intent intent) {
        try {
            // Builds whichever activity the intent names, so helpers follow the app's own
            // navigation; every controller goes into opened for tearDown.
            ActivityController<? extends Activity> c = Robolectric.buildActivity(
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
            opened.add(c);
            // Runs only the main-looper tasks already due, such as posts made during setup.
            idle(0);
            return c.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** A saved video: its duration and a frame for the retriever, its length for the player. */
    private File video(String name, int ms) throws Exception {
        File f = new File(dir, name);
        new FileOutputStream(f).close();
        // Registers the duration string and a frame at time 1 with the retriever for the list, and
        // the length with the player shadow for playback.
        ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "" + ms);
        ShadowMediaMetadataRetriever.addFrame(f.getPath(), 1, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(ms, 0));
        return f;
    }

    private List<String> files() {
        // dir.list has no set order, so the names are sorted for a stable comparison.
        String[] names = dir.list();
        Arrays.sort(names);
        return Arrays.asList(names);
    }

    /** The black bars of a picture made by TestSupport.barsPicture. */
    private static int bars(View image) {
        Bitmap b = ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
        int n = 0;
        // barsPicture draws bar n from x = 200 + 120n to 260 + 120n, so 230 + 120n is its centre
        // on row 240. Counting stops at the first white centre or at 4.
        while (n < 4 && Color.red(b.getPixel(230 + n * 120, 240)) < 128) {
            n++;
        }
        return n;
    }

    private static void tap(ListView lv, int id) {
        idle(0);
        cell(lv, 0, id).performClick();
    }

    private static ImageView cell(ListView lv, int row, int id) {
        return lv.getChildAt(row).findViewById(id);
    }

    private static String text(ListView lv, int row, int id) {
        return ((TextView) lv.getChildAt(row).findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void answerYes() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    private static void assertShared(Activity from, File file, String type) {
        // The app starts a chooser, and the ACTION_SEND intent travels in its EXTRA_INTENT.
        Intent send = shadowOf(from).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(type, send.getType());
    }

    private static void assertIcon(View v, int mipmap) {
        // Two loads of one resource give separate Drawables that share a constant state, so the
        // states are compared.
        assertEquals(v.getContext().getDrawable(mipmap).getConstantState(), v.getBackground().getConstantState());
    }

    /** A touch from the middle of the bar's height at fraction of its track, let go at once. */
    private static void drag(SeekBar bar, float fraction) {
        // x is measured inside the padding, so a fraction of 0.5 lands at the middle of the track.
        // All three events share one timestamp, so the touch has no duration.
        float x = bar.getPaddingLeft() + fraction * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0));
        }
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
