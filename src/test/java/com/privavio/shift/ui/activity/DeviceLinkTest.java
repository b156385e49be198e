/*
 * Drives the app end to end against a DeviceStandIn that serves two generated JPEGs from a
 * temporary folder. setUp starts the device and the launcher. Each test clicks views and polls
 * with TestSupport.waitFor while the looper and the device threads run, and tearDown destroys
 * MainActivity (if it was opened) and then the launcher before stopping the device. Results are
 * read from outside the app: the save folder, Robolectric's toast, sound, dialog and log shadows,
 * drawn pixels, and the command ids recorded by a wrapper swapped into HnDevice's private hnTcp
 * field. Inside liveView, each step starts from the state the previous step left.
 */
package com.privavio.shift.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaActionSound;
import android.os.Looper;
import android.view.View;

import com.privavio.hnmjpeg.device.HnDevice;
import com.privavio.hnsocketsingleframe.socket.HNTCP;
import com.privavio.shift.R;
import com.privavio.shift.TestSupport;
import com.privavio.shift.data.AppData;
import com.privavio.shift.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaActionSound;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import devicestandin.DeviceStandIn;

/** The device link as a user meets it: launcher and live view against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DeviceLinkTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private DeviceStandIn device;
    private File a, b;
    private ActivityController<LauncherActivity> launcher;
    private ActivityController<MainActivity> main;
    /**
     * Filled by the HNTCP wrapper from startMain and read by the test while other threads may
     * still be adding, hence the concurrent list.
     */
    private final List<Integer> sent = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // a has one black bar and b has two, so bars() on the live view tells which of the two
        // pictures is on screen.
        a = TestSupport.barsPicture(tmp.getRoot(), "a.jpeg", 1);
        b = TestSupport.barsPicture(tmp.getRoot(), "b.jpeg", 2);
        device = new DeviceStandIn(tmp.getRoot());
        device.start();
        // Built in every test because tearDown always destroys it, and both launcherConnects and
        // startMain click through it.
        launcher = Robolectric.buildActivity(LauncherActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        // main stays null in tests that never call startMain.
        if (main != null) {
            main.pause().stop().destroy();
        }
        launcher.pause().stop().destroy();
        device.stop();
    }

    /** Command 7 goes out on connection; the present card is saved and the chooser shows the TF video entry. */
    @Test
    public void launcherConnects() {
        // SP_SAVE_TF is false by default and turns true only once the card state has been stored.
        assertTrue(TestSupport.waitFor(10000, () -> (boolean) SharedPreferencesUtil.getData("SP_SAVE_TF", false)));
        // Exactly one logged write, not at least one, so a connection command sent twice fails
        // here.
        assertTrue(TestSupport.waitFor(10000, () -> writes() == 1));
        // click returns the Intent that jc_media started, so the chooser is built with the same
        // extras the app gives it.
        PhotoVideoChooseActivity chooser = Robolectric.buildActivity(PhotoVideoChooseActivity.class,
                click(launcher.get(), R.id.jc_media)).setup().get();
        assertEquals(View.VISIBLE, chooser.findViewById(R.id.iv_video_tf_choose).getVisibility());
        chooser.finish();
    }

    /** Live view, photo, recording, recbtn, voice, VR, lock and back in one session. */
    @Test
    public void liveView() throws Exception {
        MainActivity m = startMain();
        View mplay = m.findViewById(R.id.mplay);
        // Both pictures must appear in turn (two bars, then one), which shows that frames keep
        // arriving rather than one frame staying decoded.
        assertTrue(TestSupport.waitFor(10000, () -> bars(mplay) == 2));
        assertTrue(TestSupport.waitFor(10000, () -> bars(mplay) == 1));

        // The photo's name is its capture time in milliseconds, so it must fall between before and
        // the moment of the check.
        long before = System.currentTimeMillis();
        click(m, R.id.picture_btn);
        File[] photos = saved(".jpeg");
        assertEquals(1, photos.length);
        long millis = Long.parseLong(photos[0].getName().replace(".jpeg", ""));
        assertTrue(millis >= before && millis <= System.currentTimeMillis());
        byte[] photo = Files.readAllBytes(photos[0].toPath());
        // The saved photo must equal one of the served JPEGs byte for byte, not a re-encoded
        // bitmap.
        assertTrue(Arrays.equals(photo, Files.readAllBytes(a.toPath())) || Arrays.equals(photo, Files.readAllBytes(b.toPath())));
        assertEquals(m.getString(R.string.takephoto), ShadowToast.getTextOfLatestToast());
        assertEquals(1, ShadowMediaActionSound.getPlayCount(MediaActionSound.SHUTTER_CLICK));

        click(m, R.id.voide_btn);
        assertRecording(m, true);
        // The countdown must reach a value from 00:01 to 00:09, which shows the timer ticks while
        // recording.
        assertTrue(TestSupport.waitFor(10000, () -> text(m, R.id.countdown).matches("00:0[1-9]")));
        // Gives the recording more frames before it stops; assertPlayableMp4 needs more than 5.
        TestSupport.run(1500);
        click(m, R.id.voide_btn);
        assertRecording(m, false);
        assertPlayableMp4();

        // Cleared so that the list holds only the two recbtn commands, not earlier sends of the
        // session.
        sent.clear();
        click(m, R.id.recbtn);
        click(m, R.id.recbtn);
        // recbtn toggles: the first press sends 1 and the second sends 0.
        assertEquals(Arrays.asList(1, 0), sent);

        click(m, R.id.voice);
        assertFalse(m.hnDevice.hnSocketMjpegUDP.isVoice);
        assertEquals(R.mipmap.voice_off, background(m, R.id.voice));
        // Lets decodes already queued before voice went off finish; the following second must then
        // add none.
        TestSupport.run(300);
        int decoded = decodes();
        TestSupport.run(1000);
        assertEquals(decoded, decodes());
        click(m, R.id.voice);
        assertTrue(m.hnDevice.hnSocketMjpegUDP.isVoice);
        assertEquals(R.mipmap.voice_on, background(m, R.id.voice));
        // More than two new decodes, so one stray packet cannot pass for voice resuming.
        assertTrue(TestSupport.waitFor(10000, () -> decodes() > decoded + 2));

        click(m, R.id.vr_btn);
        assertEquals(View.GONE, m.findViewById(R.id.mainlayout).getVisibility());
        assertEquals(View.VISIBLE, m.findViewById(R.id.vr_btn1).getVisibility());
        // Four bars come from the two-bar picture drawn twice across the middle row in VR mode;
        // after leaving VR, the same picture shows two.
        assertTrue(TestSupport.waitFor(10000, () -> bars(mplay) == 4));
        click(m, R.id.vr_btn1);
        assertEquals(View.VISIBLE, m.findViewById(R.id.mainlayout).getVisibility());
        assertEquals(View.GONE, m.findViewById(R.id.vr_btn1).getVisibility());
        assertTrue(TestSupport.waitFor(10000, () -> bars(mplay) == 2));

        // The lock toggles an overlay and the icon together, and the second click must restore
        // both.
        click(m, R.id.iv_lock);
        assertEquals(View.VISIBLE, m.findViewById(R.id.rl_lock).getVisibility());
        assertEquals(R.mipmap.shift_lock_f, background(m, R.id.iv_lock));
        click(m, R.id.iv_lock);
        assertEquals(View.GONE, m.findViewById(R.id.rl_lock).getVisibility());
        assertEquals(R.mipmap.shift_lock_n, background(m, R.id.iv_lock));

        click(m, R.id.back_btn);
        // Back only finishes MainActivity; tearDown still runs the rest of its lifecycle.
        assertTrue(m.isFinishing());
    }

    /** Status 03/04 start and stop recording, 10/11 show the SD-card dialogs, 01 the in-use dialog whose buttons exit. */
    @Test
    public void deviceStatus() throws Exception {
        MainActivity m = startMain();
        // A first decoded frame means the link is live before any status is sent.
        assertTrue(TestSupport.waitFor(10000, () -> m.hnDevice.hnSocketMjpegUDP.bitmap != null));
        // Status 0x03 alone, with no click, must bring up the same recording views that voide_btn
        // does.
        device.sendStatus(0x03);
        assertTrue(TestSupport.waitFor(10000, () -> m.findViewById(R.id.record_flag).getVisibility() == View.VISIBLE));
        assertRecording(m, true);
        TestSupport.run(1000);
        device.sendStatus(0x04);
        assertTrue(TestSupport.waitFor(10000, () -> m.findViewById(R.id.record_flag).getVisibility() != View.VISIBLE));
        assertRecording(m, false);
        assertPlayableMp4();

        // Each pair is a status byte and the message its dialog must show; the positive button
        // must dismiss that dialog.
        for (int[] status : new int[][]{{0x10, R.string.sdcarderror}, {0x11, R.string.sdcardfull}}) {
            AlertDialog dialog = statusDialog(status[0], m.getString(status[1]));
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // 100 ms of looper time lets the dismissal take effect before isShowing is read.
            TestSupport.run(100);
            assertFalse(dialog.isShowing());
        }

        // The in-use dialog's buttons call exit, which would end the test JVM. This manager allows
        // every permission but turns exit into a SecurityException the test can catch.
        SecurityManager noExit = new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(noExit);
        try {
            // A fresh in-use dialog is raised for each button, and both buttons must exit with
            // status 0 and finish the activity.
            for (int button : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE}) {
                statusDialog(0x01, m.getString(R.string.zhanyong)).getButton(button).performClick();
                try {
                    // The exit happens only when the looper runs the click's work; reaching the
                    // next line means no exit was attempted.
                    shadowOf(Looper.getMainLooper()).idle();
                    throw new AssertionError("no exit");
                } catch (SecurityException e) {
                    assertEquals("exit 0", e.getMessage());
                }
                assertTrue(m.isFinishing());
            }
        } finally {
            // Cleared in finally, so code that runs after this test has no SecurityManager even
            // when an assertion fails.
            System.setSecurityManager(null);
        }
    }

    /**
     * Opens MainActivity from the intent jc_start produced. It then uses reflection to replace
     * HnDevice's private hnTcp with an HNTCP subclass that records each command id in sent and
     * forwards send, close and onResume to the original.
     */
    private MainActivity startMain() throws Exception {
        main = Robolectric.buildActivity(MainActivity.class, click(launcher.get(), R.id.jc_start)).setup();
        Field f = HnDevice.class.getDeclaredField("hnTcp");
        f.setAccessible(true);
        HNTCP real = (HNTCP) f.get(main.get().hnDevice);
        // The swap comes after setup(), so commands sent during startup go through the original
        // and are not recorded.
        f.set(main.get().hnDevice, new HNTCP(null) {
            @Override
            public void send(int commandId) {
                sent.add(commandId);
                real.send(commandId);
            }

            @Override
            public void close() {
                real.close();
            }

            @Override
            public void onResume() {
                real.onResume();
            }
        });
        return main.get();
    }

    /**
     * Resets the shadow first so an older dialog cannot satisfy the wait, then waits until the
     * latest dialog carries exactly the expected message.
     */
    private AlertDialog statusDialog(int status, String message) {
        ShadowAlertDialog.reset();
        assertTrue(device.sendStatus(status));
        assertTrue(TestSupport.waitFor(10000, () -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Clicks the view and returns the activity it started, if any. */
    private static Intent click(android.app.Activity activity, int id) {
        // The 100 ms run lets posted work and the device threads react. getNextStartedActivity
        // gives null when nothing started, and it removes the intent it returns, so a later call
        // sees only newer starts.
        activity.findViewById(id).performClick();
        TestSupport.run(100);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(MainActivity m, int id) {
        return ((android.widget.TextView) m.findViewById(id)).getText().toString();
    }

    private static int background(MainActivity m, int id) {
        // The resource id Robolectric recorded when the background drawable was loaded.
        return shadowOf(m.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static void assertRecording(MainActivity m, boolean on) {
        // Off means record_flag and show_datetime are INVISIBLE, but countdown is GONE.
        int shown = on ? View.VISIBLE : View.INVISIBLE;
        assertEquals(shown, m.findViewById(R.id.record_flag).getVisibility());
        assertEquals(shown, m.findViewById(R.id.show_datetime).getVisibility());
        assertEquals(on ? View.VISIBLE : View.GONE, m.findViewById(R.id.countdown).getVisibility());
    }

    /** Waits for one new <millis>.mp4 in the save folder and has ffprobe count its frames. */
    private void assertPlayableMp4() throws Exception {
        // 20 s allows the file to appear after recording stops. Exactly one file is expected
        // because each earlier one is deleted at the end of this method.
        assertTrue(TestSupport.waitFor(20000, () -> saved(".mp4").length == 1));
        File mp4 = saved(".mp4")[0];
        // Thirteen digits: a millisecond timestamp as the name.
        assertTrue(mp4.getName().matches("\\d{13}\\.mp4"));
        // Needs ffprobe on the PATH. It reads every frame of the video stream and prints only the
        // count, because csv=p=0 drops the section name.
        Process p = new ProcessBuilder("ffprobe", "-v", "error", "-count_frames", "-select_streams", "v",
                "-show_entries", "stream=nb_read_frames", "-of", "csv=p=0", mp4.getPath()).start();
        // stdout is read before waitFor, so a full pipe cannot stall the process; exit code 0 then
        // rules out a file ffprobe rejected.
        String frames = new String(p.getInputStream().readAllBytes()).trim();
        assertEquals(0, p.waitFor());
        assertTrue(frames, Integer.parseInt(frames) > 5);
        // Deleted so that a later call in the same test again sees exactly one file.
        mp4.delete();
    }

    private static File[] saved(String suffix) {
        File[] files = new File(AppData.Path_Photo_Video_Save).listFiles((dir, name) -> name.endsWith(suffix));
        // listFiles returns null when the folder is missing; that case becomes an empty array.
        return files == null ? new File[0] : files;
    }

    /** Writes HNTCP's writer made (its command byte arrays are empty, so the commands show only here). */
    private static int writes() {
        int n = 0;
        // HNTCP's writer logs under the empty tag, and each line starting with "run:  write" is
        // one write.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("")) {
            n += item.msg.startsWith("run:  write") ? 1 : 0;
        }
        return n;
    }

    /** Audio packets handed to the decoder. */
    private static int decodes() {
        int n = 0;
        // Each "decode data length" line from AACDecoderUtil counts as one packet decoded.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AACDecoderUtil")) {
            n += item.msg.startsWith("decode data length") ? 1 : 0;
        }
        return n;
    }

    /** The black bars across the middle of the view as drawn. */
    private static int bars(View view) {
        // Counts switches from light to dark along the middle row, where dark means red below 128.
        // For example, white, black, white, black gives 2, and black from x = 0 counts as 1.
        Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shot));
        int n = 0;
        boolean dark = false;
        for (int x = 0; x < shot.getWidth(); x++) {
            boolean d = Color.red(shot.getPixel(x, shot.getHeight() / 2)) < 128;
            n += d && !dark ? 1 : 0;
            dark = d;
        }
        return n;
    }
}
