package com.privavio.shift.ui.activity.show_ftp_photo_video;

import static com.privavio.shift.TestSupport.run;
import static com.privavio.shift.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.privavio.shift.R;
import com.privavio.shift.data.AppData;
import com.privavio.shift.ftp.FTP;
import com.privavio.shift.ui.activity.LauncherActivity;
import com.privavio.shift.ui.videoplay.IjkSurfaceview;
import com.privavio.shift.utils.SharedPreferencesUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mockftpserver.core.command.CommandHandler;
import org.mockftpserver.core.command.StaticReplyCommandHandler;
import org.mockftpserver.fake.FakeFtpServer;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import devicestandin.FtpStandIn;

/** The SD-card screens run from the launcher against the FTP stand-in, and the adapter's rules. */
@RunWith(RobolectricTestRunner.class)
public class FtpMediaTest {
    private static final File CARD = new File("stubs/device/resources/devicestandin/card");
    /**
     * P1 and P2 are photos on the card, and V1 and V2 are videos there; LOCAL is never on the
     * card, so it only appears once local() copies it into the save folder.
     */
    private static final String P1 = "20240315101500.jpeg", P2 = "20240315101530.jpeg";
    private static final String V1 = "20240315102000.avi", V2 = "20240315102100.avi", LOCAL = "20230101000000.jpeg";
    /**
     * Each list row shows four entries, one per image view; cell() picks CELLS[position % 4].
     */
    private static final int[] CELLS = {R.id.iv1, R.id.iv2, R.id.iv3, R.id.iv4};
    /**
     * Every set-up controller, in opening order, so tearDown can destroy them newest first.
     */
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private FtpStandIn card;
    private File saved;

    @Before
    public void setUp() throws Exception {
        saved = new File(AppData.Path_FTP_Photo_Video_Save);
        // mkdirs comes first so that listFiles returns an array rather than null on a fresh run.
        for (File dir : new File[]{saved, new File(AppData.Path_FTP_Video_Share_Save)}) {
            dir.mkdirs();
            for (File f : dir.listFiles()) {
                f.delete();
            }
        }
        // Registers a 3000 ms duration with no preparation delay for the local copies of V1 and
        // V2, so the shadow player can prepare and seek them; tfVideoPreview's seek to 2000 ms
        // falls inside this.
        for (String video : new String[]{V1, V2}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(saved + "/" + video), new ShadowMediaPlayer.MediaInfo(3000, 0));
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        card = FtpStandIn.start(CARD, 21);
    }

    @After
    public void tearDown() {
        // Reverse order destroys screens opened from another screen before their opener; the card
        // stops only after every screen is gone.
        for (int i = screens.size() - 1; i >= 0; i--) {
            screens.get(i).pause().stop().destroy();
        }
        card.stop();
    }

    /** TF photos: card and local-only names; a tap downloads with the progress row, then the thumbnail; next tap previews. */
    @Test
    public void tfPhotos() throws Exception {
        // A photo present only locally, which the list must still show next to the card files.
        local(LOCAL);
        Activity list = openList(true, P2);
        String shown = texts(list.findViewById(R.id.lv_photo));
        assertTrue(shown, shown.contains(P1) && shown.contains(P2) && shown.contains(LOCAL));
        // P1 has no local copy yet, so the first tap downloads it; once its thumbnail exists, the
        // next tap opens the preview.
        download(list, P1);
        Activity preview = tap(list, P1);
        assertEquals(P1, preview.getIntent().getStringExtra("pathName"));
        assertTrue(preview instanceof PreviewFtpPhotoActivity);
    }

    /** Two card photos tapped one right after the other: both downloads complete whole, with thumbnails. */
    @Test
    public void twoDownloadsAtOnce() throws Exception {
        Activity list = openList(true, P2);
        // Removing P2's cached copy and its thumbnail makes both P1 and P2 need a download, so the
        // two taps below start overlapping downloads.
        new File(saved, P2).delete();
        entry(adapter(list), P2).bitmap = null;
        cell(list, P1).performClick();
        cell(list, P2).performClick();
        for (String name : new String[]{P1, P2}) {
            assertTrue(name, waitFor(10000, () -> entry(adapter(list), name).bitmap != null));
            // Byte-for-byte comparison with the card file shows that neither download was cut
            // short or mixed with the other.
            assertArrayEquals(Files.readAllBytes(new File(CARD, name).toPath()), Files.readAllBytes(new File(saved, name).toPath()));
        }
    }

    /** TF videos: a cached one shows AviUtils' thumbnail and duration; a tap downloads, then previews. */
    @Test
    public void tfVideos() throws Exception {
        Activity list = openList(false, V1);
        download(list, V2);
        String shown = texts(list.findViewById(R.id.lv_photo));
        // texts() ends every text with a space, so "00:03 " must be a whole text, not a prefix of
        // a longer one.
        assertTrue(shown, shown.contains(V1 + " 00:03 ") && shown.contains(V2 + " 00:01 "));
        assertTrue(tap(list, V2) instanceof PreviewFtpVideoActivity);
    }

    /** TF photo preview, reached from the launcher: picture, share as image/*, delete. */
    @Test
    public void tfPhotoPreview() throws Exception {
        Activity preview = tap(openList(true, P2), P2);
        BitmapDrawable shown = (BitmapDrawable) ((ImageView) preview.findViewById(R.id.ep_view_local)).getDrawable();
        // The preview must show the decoded picture itself, which here is 320 pixels wide.
        assertEquals(320, shown.getBitmap().getWidth());
        preview.findViewById(R.id.ll_share).performClick();
        // Sharing starts a chooser; the real send intent is wrapped in its EXTRA_INTENT.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", sent.getType());
        assertEquals(Uri.fromFile(new File(saved, P2)), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        // After confirming, the local copy is gone and the preview closes.
        confirm(preview.findViewById(R.id.ll_delete));
        assertFalse(new File(saved, P2).exists());
        assertTrue(preview.isFinishing());
    }

    /** TF video preview: play, seek (held over a tick), pause; share converts to MP4 after the question, then at once; delete keeps the card's entry. */
    @Test
    public void tfVideoPreview() throws Exception {
        Activity list = openList(false, V1);
        Activity preview = tap(list, V1);
        IjkSurfaceview player = preview.findViewById(R.id.ep_view_local);
        preview.findViewById(R.id.iv_bofang).performClick();
        assertTrue(player.isPlaying());
        SeekBar seek = preview.findViewById(R.id.seekbar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seek).getOnSeekBarChangeListener();
        // The drag reports progress 2 as a user change; setProgress(1) then stands for a player
        // tick arriving mid-drag, and stopping the drag must still seek to the dragged 2, giving a
        // position of at least 2000 ms.
        drag.onProgressChanged(seek, 2, true);
        seek.setProgress(1);
        drag.onStopTrackingTouch(seek);
        run(100);
        assertTrue(player.getCurrentPosition() >= 2000);
        preview.findViewById(R.id.iv_bofang).performClick();
        assertFalse(player.isPlaying());

        // The converted file keeps V1's name with an .mp4 extension, in the share folder.
        File mp4 = new File(AppData.Path_FTP_Video_Share_Save, V1.replace(".avi", ".mp4"));
        confirm(preview.findViewById(R.id.ll_share));
        // Conversion runs off the main thread, so the chooser may take up to 30 s to appear.
        assertTrue(waitFor(30000, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        assertEquals(Uri.fromFile(mp4), sharedStream());
        // A second share must reuse the existing MP4 without asking again, so the latest dialog is
        // still the first one.
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        preview.findViewById(R.id.ll_share).performClick();
        assertEquals(Uri.fromFile(mp4), sharedStream());
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());

        confirm(preview.findViewById(R.id.ll_delete));
        assertFalse(new File(saved, V1).exists());
        // Only the local copy is deleted; V1 stays on the card, so its entry remains in the list.
        assertNotNull(entry(adapter(list), V1));
    }

    /** Choice mode: a local-only and a card photo are deleted locally and on the card; the list, on the main thread, refreshes. */
    @Test
    public void selectAndDelete() throws Exception {
        local(LOCAL);
        Activity list = openList(true, P2);
        FtpPhotoVideoAdapter adapter = adapter(list);
        List<Thread> removers = new ArrayList<>();
        // Replaces the list with a subclass that records which thread calls remove, to show that
        // the list changes only on the main thread.
        adapter.photoVideoDataList = new ArrayList<FtpPhotoVideoAdapter.PhotoVideoData>(adapter.photoVideoDataList) {
            @Override
            public FtpPhotoVideoAdapter.PhotoVideoData remove(int i) {
                removers.add(Thread.currentThread());
                return super.remove(i);
            }
        };
        list.findViewById(R.id.ll_select).performClick();
        cell(list, LOCAL).performClick();
        cell(list, P2).performClick();
        confirm(list.findViewById(R.id.ll_delete));
        // The list starts with P1, P2 and LOCAL; after deleting LOCAL and P2, only P1 is left.
        assertTrue(waitFor(10000, () -> adapter.photoVideoDataList.size() == 1));
        // Under Robolectric the main looper runs on the test thread, so both removals must report
        // this thread.
        assertEquals(Arrays.asList(Thread.currentThread(), Thread.currentThread()), removers);
        assertFalse(new File(saved, LOCAL).exists() || new File(saved, P2).exists());
        assertTrue(waitFor(10000, () -> {
            // Uses the adapter's own client while holding the lock on adapter.ftp, so this listing
            // cannot interleave with another thread that holds the same lock.
            synchronized (adapter.ftp) {
                try {
                    return Arrays.stream(adapter.ftp.ftpClient.listFiles()).noneMatch(f -> f.getName().endsWith(P2));
                } catch (IOException e) {
                    return false;
                }
            }
        }));
        String shown = texts(list.findViewById(R.id.lv_photo));
        assertTrue(shown, shown.contains(P1) && !shown.contains(P2));
    }

    /** A file gone from the card: "ftp上文件不存在" and the cell returns to normal. */
    @Test
    public void downloadOfMissingFile() throws Exception {
        Activity list = openList(true, P2);
        // Deletes P1 on the card through the adapter's own connection, so the list still shows it
        // but the download finds nothing.
        adapter(list).ftp.ftpClient.deleteFile(entry(adapter(list), P1).name);
        failedDownload(list, "ftp上文件不存在");
    }

    /** A card file the server will not send: "ftp文件下载失败" and the cell returns to normal. */
    @Test
    public void downloadRefused() throws Exception {
        Activity list = openList(true, P2);
        Field server = FtpStandIn.class.getDeclaredField("server");
        server.setAccessible(true);
        ((FakeFtpServer) server.get(card)).setCommandHandler("RETR", new StaticReplyCommandHandler(550, "refused"));
        failedDownload(list, "ftp文件下载失败");
    }

    /** Local names by type, and server entries merged with local-only ones (all of them without a server list). */
    @Test
    public void nameFilterAndMerge() throws Exception {
        local(LOCAL);
        local(P2);
        local("clip.jpg");
        local("clip.avi");
        new File(saved, "folder.jpeg").mkdir();
        FtpPhotoVideoAdapter adapter = bareAdapter();
        // Asked for videos, only clip.avi qualifies; the folder named folder.jpeg is skipped, and
        // with false it would not match anyway.
        assertEquals(Arrays.asList("clip.avi"), adapter.getFileName(saved.getPath(), false));
        assertTrue(waitFor(10000, () -> adapter.photoVideoDataList.size() == 4));
        // Four entries: the card's P1 and P2 with full paths, plus the local-only LOCAL and
        // clip.jpg; local P2 merges with the card's P2, and clip.avi is not a photo. Sorted,
        // "/mnt..." comes first because '/' sorts before digits.
        assertEquals(Arrays.asList("/mnt/DCIM/1/" + P1, "/mnt/DCIM/1/" + P2, LOCAL, "clip.jpg"), names(adapter));
        // With no server list, the local pass adds every local photo by bare name: LOCAL, P2 and
        // clip.jpg.
        adapter.ftpFilesServer = null;
        adapter.photoVideoDataList.clear();
        adapter.runnableLoctionFile.run();
        assertEquals(Arrays.asList(LOCAL, P2, "clip.jpg"), names(adapter));
    }

    /** A card listing slower than the 2 s fallback: local files show first, then each entry once. */
    @Test
    public void slowListing() throws Exception {
        local(LOCAL);
        local(P2);
        Field server = FtpStandIn.class.getDeclaredField("server");
        server.setAccessible(true);
        FakeFtpServer fake = (FakeFtpServer) server.get(card);
        CommandHandler list = fake.getCommandHandler("LIST");
        // Delays each LIST by 2500 ms, longer than the adapter's 2 s fallback, before the normal
        // handler replies.
        fake.setCommandHandler("LIST", (command, session) -> {
            Thread.sleep(2500);
            list.handleCommand(command, session);
        });
        FtpPhotoVideoAdapter adapter = bareAdapter();
        // The two local files show first; once the slow listing arrives, the result must hold P2
        // once, with its card path, beside P1 and LOCAL.
        assertTrue(waitFor(10000, () -> adapter.photoVideoDataList.size() == 2));
        assertTrue(waitFor(10000, () -> adapter.ftpFilesServer != null));
        // Lets any late posts from either pass land before the final check, so a duplicate would
        // show.
        run(500);
        assertEquals(Arrays.asList("/mnt/DCIM/1/" + P1, "/mnt/DCIM/1/" + P2, LOCAL), names(adapter));
    }

    /** Stacked video lists: the one back in front clicks with its own adapter; closing it leaves a newer one's connection. */
    @Test
    public void stackedVideoLists() throws Exception {
        ActivityController<ShowFtpVideoActivity> first = Robolectric.buildActivity(ShowFtpVideoActivity.class).setup();
        ActivityController<ShowFtpVideoActivity> second = Robolectric.buildActivity(ShowFtpVideoActivity.class).setup();
        assertTrue(waitFor(10000, () -> adapter(second.get()).photoVideoDataList.size() == 2));
        // Destroying the newer list must not break the older one; after resume, its select button
        // acts on its own adapter.
        second.pause().stop().destroy();
        first.resume();
        first.get().findViewById(R.id.ll_select).performClick();
        assertTrue(adapter(first.get()).isChoicing);
        Activity third = start(Robolectric.buildActivity(ShowFtpVideoActivity.class));
        assertTrue(waitFor(10000, () -> adapter(third).photoVideoDataList.size() == 2));
        // Closing the first list disconnects its client, while the third list, opened later, keeps
        // its own connection.
        first.pause().stop().destroy();
        assertTrue(waitFor(10000, () -> !adapter(first.get()).ftp.ftpClient.isConnected()));
        assertTrue(adapter(third).ftp.ftpClient.isConnected());
    }

    /** Sharing a video whose pathName has the card's folders converts the local copy and shares the MP4. */
    @Test
    public void shareWithCardPath() throws Exception {
        // The local copy sits under the bare name, while the preview gets the card's full path;
        // sharing must still find that copy and name the MP4 after the bare name.
        Files.copy(new File(CARD, V1).toPath(), new File(saved, V1).toPath());
        Activity preview = start(Robolectric.buildActivity(PreviewFtpVideoActivity.class,
                new Intent().putExtra("pathName", FtpStandIn.HOME + "/" + V1)));
        confirm(preview.findViewById(R.id.ll_share));
        assertTrue(waitFor(30000, () -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null));
        assertEquals(Uri.fromFile(new File(AppData.Path_FTP_Video_Share_Save, V1.replace(".avi", ".mp4"))), sharedStream());
    }

    /** The delete loop visits every selected entry once, adjacent ones too, locally and on the card. */
    @Test
    public void deleteLoop() throws Exception {
        FtpPhotoVideoAdapter adapter = bareAdapter();
        // Waits for the initial load and lets its posts settle, so nothing refills the list after
        // it is cleared below.
        waitFor(10000, () -> adapter.photoVideoDataList.size() == 2);
        run(300);
        List<String> onCard = new ArrayList<>();
        // Stub FTP that only records the paths it is asked to delete on the card.
        adapter.ftp = new FTP() {
            @Override
            public void deleteSingleFile(String serverPath, DeleteFileProgressListener listener) {
                onCard.add(serverPath);
            }
        };
        adapter.photoVideoDataList.clear();
        // a, b and d are chosen, and a and b sit next to each other, so removing one by index must
        // not skip the other; c stays unchosen. Each name also gets a local copy under its bare
        // name.
        for (String name : new String[]{"/mnt/DCIM/1/a.jpeg", "b.jpeg", "c.jpeg", "/mnt/DCIM/1/d.jpeg"}) {
            FtpPhotoVideoAdapter.PhotoVideoData data = adapter.new PhotoVideoData();
            data.name = name;
            data.isChoose = !name.startsWith("c");
            adapter.photoVideoDataList.add(data);
            local(name.substring(name.lastIndexOf("/") + 1));
        }
        adapter.deletefFtp.run();
        // Only the unchosen c remains, both in the list and in the folder, and the card deletes
        // arrive in list order, bare names included.
        assertEquals(Arrays.asList("c.jpeg"), names(adapter));
        assertTrue(waitFor(5000, () -> onCard.size() == 3));
        assertEquals(Arrays.asList("/mnt/DCIM/1/a.jpeg", "b.jpeg", "/mnt/DCIM/1/d.jpeg"), onCard);
        assertEquals(Arrays.asList("c.jpeg"), Arrays.asList(saved.list()));
    }

    /**
     * Any name gets P2's bytes, so the file is a valid picture under that name.
     */
    private void local(String name) throws Exception {
        Files.copy(new File(CARD, P2).toPath(), new File(saved, name).toPath());
    }

    /** Launcher, Media, the TF photo or video entry; waits until the list holds the cached card file's thumbnail. */
    private Activity openList(boolean photo, String cached) throws Exception {
        Files.copy(new File(CARD, cached).toPath(), new File(saved, cached).toPath());
        SharedPreferencesUtil.putData("SP_SAVE_TF", !photo);
        Activity launcher = start(Robolectric.buildActivity(LauncherActivity.class));
        Activity choose = next(launcher.findViewById(R.id.jc_media));
        Activity list = next(choose.findViewById(photo ? R.id.iv_photo_tf_choose : R.id.iv_video_tf_choose));
        // The cached file's thumbnail proves the list has loaded; the short run then settles
        // pending posts.
        assertTrue(waitFor(10000, () -> entry(adapter(list), cached) != null && entry(adapter(list), cached).bitmap != null));
        run(300);
        return list;
    }

    /** Taps a card file not yet downloaded: the progress row shows, then hides, and the thumbnail comes. */
    private void download(Activity list, String name) throws Exception {
        cell(list, name).performClick();
        // Polls up to 200 × 50 ms = 10 s while downProcess is non-zero, but always for at least
        // six rounds (300 ms), so a download that has not yet begun is not read as finished.
        for (int i = 0; i < 200 && (entry(adapter(list), name).downProcess != 0 || i < 6); i++) {
            Thread.sleep(50);
        }
        TextView row = list.findViewById(R.id.tv_down);
        boolean shown = false;
        // Runs main-thread tasks one at a time so the brief "downloading 100%" state is caught
        // between tasks; run() would pass it unseen.
        while (!shadowOf(Looper.getMainLooper()).isIdle()) {
            shadowOf(Looper.getMainLooper()).runOneTask();
            shown |= list.findViewById(R.id.ll_down).getVisibility() == View.VISIBLE && row.getText().toString().equals("downloading 100%");
        }
        assertTrue(shown);
        assertTrue(waitFor(10000, () -> entry(adapter(list), name).bitmap != null));
        run(300);
        assertEquals(View.GONE, list.findViewById(R.id.ll_down).getVisibility());
        assertTrue(((ImageView) cell(list, name)).getDrawable() instanceof BitmapDrawable);
    }

    private void failedDownload(Activity list, String step) {
        cell(list, P1).performClick();
        // A failed download must show the given toast, put downProcess back to 0 and hide the
        // progress row.
        assertTrue(waitFor(10000, () -> step.equals(ShadowToast.getTextOfLatestToast())));
        run(500);
        assertEquals(0, entry(adapter(list), P1).downProcess);
        assertEquals(View.GONE, list.findViewById(R.id.ll_down).getVisibility());
    }

    private Activity tap(Activity list, String name) throws Exception {
        // Tapping a file before its thumbnail exists would start a download instead of the
        // preview.
        assertTrue(waitFor(10000, () -> entry(adapter(list), name).bitmap != null));
        return next(cell(list, name));
    }

    private Activity next(View clicked) throws Exception {
        clicked.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Opens whatever activity the click started, with its intent, and registers it through
        // start().
        return start(Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent));
    }

    private Activity start(ActivityController<? extends Activity> screen) {
        // Every controller goes into screens for tearDown, and 300 ms lets work posted during
        // setup run.
        screens.add(screen.setup());
        run(300);
        return screen.get();
    }

    private FtpPhotoVideoAdapter bareAdapter() {
        Activity host = start(Robolectric.buildActivity(Activity.class));
        // A plain Activity hosts the adapter; building the adapter starts its loading, which the
        // tests then wait for.
        return new FtpPhotoVideoAdapter(host, new Handler(Looper.getMainLooper()), true);
    }

    private void confirm(View clicked) {
        clicked.performClick();
        // Presses the positive button of the dialog the click just opened, then lets the result
        // run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        run(300);
    }

    private static Uri sharedStream() {
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
    }

    private static FtpPhotoVideoAdapter adapter(Activity list) {
        return (FtpPhotoVideoAdapter) ((ListView) list.findViewById(R.id.lv_photo)).getAdapter();
    }

    /**
     * Scans a copy because the adapter's list can change while polling; the suffix match finds
     * card entries stored with their full path as well as bare local names.
     */
    private static FtpPhotoVideoAdapter.PhotoVideoData entry(FtpPhotoVideoAdapter adapter, String name) {
        for (FtpPhotoVideoAdapter.PhotoVideoData data : new ArrayList<>(adapter.photoVideoDataList)) {
            if (data.name.endsWith(name)) {
                return data;
            }
        }
        return null;
    }

    private static List<String> names(FtpPhotoVideoAdapter adapter) {
        List<String> names = new ArrayList<>();
        for (FtpPhotoVideoAdapter.PhotoVideoData data : adapter.photoVideoDataList) {
            names.add(data.name);
        }
        // Natural order, so the comparison does not depend on loading order.
        names.sort(null);
        return names;
    }

    private static View cell(Activity list, String name) {
        FtpPhotoVideoAdapter adapter = adapter(list);
        int position = adapter.photoVideoDataList.indexOf(entry(adapter, name));
        ListView view = list.findViewById(R.id.lv_photo);
        // Four entries per row: position 5 is row 1, cell CELLS[1]; the row index is offset by the
        // first visible row, since only visible rows are children.
        return view.getChildAt(position / 4 - view.getFirstVisiblePosition()).findViewById(CELLS[position % 4]);
    }

    private static String texts(View view) {
        // Only shown TextViews count, each followed by a space; groups are walked depth-first in
        // child order.
        if (view instanceof TextView && view.isShown()) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }
}
