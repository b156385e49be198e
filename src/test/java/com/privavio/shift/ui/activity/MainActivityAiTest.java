package com.privavio.shift.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.privavio.hnmjpeg.socket.HNSocketMjpegUDP;
import com.privavio.shift.R;
import com.privavio.shift.TestSupport;
import com.privavio.shift.data.AppData;
import com.privavio.shift.utils.AiThread;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import devicestandin.DeviceStandIn;

/** AI photo and video: the device stand-in streams a picture of dark bars (one: ThumbUp, two: Victory). */
@RunWith(RobolectricTestRunner.class)
public class MainActivityAiTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DeviceStandIn device;
    private ActivityController<LauncherActivity> launcher;
    private ActivityController<MainActivity> main;
    private MainActivity activity;

    /** Launcher -> start -> MainActivity, with the stand-in streaming a picture of the given bars. */
    private void start(int bars) throws Exception {
        device = new DeviceStandIn(TestSupport.barsPicture(tmp.getRoot(), "bars.jpeg", bars).getParentFile());
        device.start();
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
        launcher.get().findViewById(R.id.jc_start).performClick();
        Intent intent = shadowOf(launcher.get()).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
        activity = main.get();
        for (File f : saved("\\w+")) {
            f.delete();
        }
        assertTrue(TestSupport.waitFor(10000, () -> LauncherActivity.hnDevice.hnSocketMjpegUDP.bitmap != null));
    }

    @After
    public void stop() throws Exception {
        try {
            if (!activity.isDestroyed()) {
                main.pause().stop().destroy();
            }
            launcher.pause().stop().destroy();
            // lets AiThread's last pass, which posts to the main thread, end within this test
            TestSupport.run(1200);
        } finally {
            device.stop();
        }
    }

    private File[] saved(String ext) {
        File[] files = new File(AppData.Path_Photo_Video_Save).listFiles((d, n) -> n.matches("\\d+\\." + ext));
        return files == null ? new File[0] : files;
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestSupport.run(100);
    }

    private TextView view(int id) {
        return activity.findViewById(id);
    }

    /** Tracking, then ThumbUp counts 3, 2, 1 down, saves a <millis>.jpeg, shows the toast, ends tracking; also after a pause. */
    @Test
    public void aiPhoto() throws Exception {
        start(1);
        main.pause().resume();
        click(R.id.picture3_btn);
        TextView tracking = view(R.id.tv_tracking);
        assertEquals(View.VISIBLE, tracking.getVisibility());
        List<String> shown = new ArrayList<>();
        shown.add("Tracking");
        assertTrue(TestSupport.waitFor(15000, () -> {
            String t = tracking.getText().toString();
            if (!shown.get(shown.size() - 1).equals(t)) {
                shown.add(t);
            }
            return saved("jpeg").length > 0;
        }));
        assertEquals(List.of("Tracking", "3", "2", "1"), shown);
        assertEquals(activity.getString(R.string.takephoto), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, tracking.getVisibility());
        TestSupport.run(1200);
        assertEquals(1, saved("jpeg").length);
    }

    /** A countdown cancelled with its mode does not go on in the other mode, nor after the screen closes. */
    @Test
    public void countdownEndsWithItsMode() throws Exception {
        start(0);
        countdown(R.id.picture3_btn);
        click(R.id.picture3_btn);
        click(R.id.video3_btn);
        TestSupport.run(4000);
        assertEquals("Tracking", view(R.id.tv_tracking).getText().toString());
        assertEquals(View.GONE, view(R.id.countdown).getVisibility());
        click(R.id.video3_btn);
        countdown(R.id.picture3_btn);
        main.pause().stop().destroy();
        TestSupport.run(4000);
        assertEquals(0, saved("jpeg").length);
    }

    /** Recording the device can't start (no picture yet) leaves both AI modes open, and AI video counts down anew. */
    @Test
    public void recordingFailsToStart() throws Exception {
        start(0);
        HNSocketMjpegUDP udp = activity.hnDevice.hnSocketMjpegUDP;
        activity.hnDevice.hnSocketMjpegUDP = new HNSocketMjpegUDP();
        try {
            click(R.id.voide_btn);
            countdown(R.id.video3_btn);
            TestSupport.run(3500);
        } finally {
            activity.hnDevice.hnSocketMjpegUDP = udp;
        }
        activity.sendBroadcast(new Intent(AiThread.MSG_AI_VIDEO));
        assertTrue(TestSupport.waitFor(2000, () -> "3".equals(view(R.id.tv_tracking).getText().toString())));
    }

    /** Enters the AI mode of the button, and the ThumbUp broadcast starts its countdown. */
    private void countdown(int button) {
        click(button);
        activity.sendBroadcast(new Intent(AiThread.MSG_AI_VIDEO));
        assertTrue(TestSupport.waitFor(2000, () -> "3".equals(view(R.id.tv_tracking).getText().toString())));
    }

    /** A second press during the countdown cancels tracking: no photo. */
    @Test
    public void aiPhotoSecondPressCancels() throws Exception {
        start(1);
        click(R.id.picture3_btn);
        assertTrue(TestSupport.waitFor(10000, () -> "3".equals(view(R.id.tv_tracking).getText().toString())));
        click(R.id.picture3_btn);
        assertEquals(View.GONE, view(R.id.tv_tracking).getVisibility());
        TestSupport.run(4000);
        assertEquals(0, saved("jpeg").length);
        assertEquals(View.GONE, view(R.id.tv_tracking).getVisibility());
    }

    /** AI photo is refused while AI video tracks (with a toast) and during manual recording. */
    @Test
    public void aiPhotoRefused() throws Exception {
        start(0);
        click(R.id.video3_btn);
        click(R.id.picture3_btn);
        assertEquals(activity.getString(R.string.videoaiexists), ShadowToast.getTextOfLatestToast());
        click(R.id.video3_btn);
        assertEquals(View.GONE, view(R.id.tv_tracking).getVisibility());
        click(R.id.voide_btn);
        assertEquals(View.VISIBLE, view(R.id.countdown).getVisibility());
        click(R.id.picture3_btn);
        assertEquals(View.GONE, view(R.id.tv_tracking).getVisibility());
    }

    /** Tracking, ThumbUp countdown, then recording (mark, timer) until a press after the 3 s guard. */
    @Test
    public void aiVideoStopsOnPress() throws Exception {
        startRecording();
        click(R.id.video3_btn);
        assertEquals(View.VISIBLE, view(R.id.countdown).getVisibility());
        TestSupport.run(3000);
        click(R.id.video3_btn);
        assertStoppedWithMp4();
    }

    /** AI video recording stops by itself after five minutes. */
    @Test
    public void aiVideoStopsAfterFiveMinutes() throws Exception {
        startRecording();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        assertStoppedWithMp4();
    }

    private void startRecording() throws Exception {
        start(1);
        click(R.id.video3_btn);
        assertEquals("Tracking", view(R.id.tv_tracking).getText().toString());
        assertTrue(TestSupport.waitFor(10000, () -> "3".equals(view(R.id.tv_tracking).getText().toString())));
        assertTrue(TestSupport.waitFor(10000, () -> view(R.id.countdown).getVisibility() == View.VISIBLE));
        assertEquals(View.VISIBLE, view(R.id.record_flag).getVisibility());
        assertEquals(View.GONE, view(R.id.tv_tracking).getVisibility());
        assertTrue(TestSupport.waitFor(3000, () -> "00:01".equals(view(R.id.countdown).getText().toString())));
    }

    private void assertStoppedWithMp4() {
        TestSupport.run(100);
        assertEquals(View.GONE, view(R.id.countdown).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.record_flag).getVisibility());
        assertTrue(TestSupport.waitFor(20000, () -> saved("mp4").length == 1));
    }

    /** Victory broadcasts the photo action, which the receiver leaves alone: tracking goes on. */
    @Test
    public void victoryLeftAlone() throws Exception {
        start(2);
        click(R.id.picture3_btn);
        assertTrue(TestSupport.waitFor(10000, () -> shadowOf(RuntimeEnvironment.getApplication())
                .getBroadcastIntents().stream().anyMatch(i -> AiThread.MSG_AI_PHOTO.equals(i.getAction()))));
        TestSupport.run(1500);
        assertEquals("Tracking", view(R.id.tv_tracking).getText().toString());
        click(R.id.picture3_btn);
    }
}
