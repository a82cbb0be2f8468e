/*
 * Plays a locally written video through VideoActivity under Robolectric's paused looper and checks
 * play, pause, seek and resume through the seek bar, whose progress counts thousandths of the
 * clip. Each test writes a minimal MP4 with writeMp4 into a temporary folder and passes its file
 * URI in the url_key extra. The player and the seek bar's refresh run on their own threads, so
 * waits combine real Thread.sleep, for those threads, with idling the main looper, whose clock
 * only moves when the test advances it.
 */
package com.talrerel.osmose.android.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;

import com.talrerel.osmose.android.medley.R;
import com.talrerel.osmose.android.util.views.TalrerelButton;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.LooperMode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/** A video opened by VideoActivity.start plays, pauses and seeks. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class VideoActivityTest {

    /**
     * JUnit deletes the folder and the clip in it after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void playsPausesAndSeeks() throws Exception {
        File clip = folder.newFile("clip.mp4");
        // 10_000 ms makes a 10 s clip of 640 × 360.
        writeMp4(clip, 10_000L, 640, 360);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("url_key", Uri.fromFile(clip).toString());
        // setup() takes the activity through create, start and resume, so playback can begin.
        VideoActivity activity = Robolectric.buildActivity(VideoActivity.class, intent).setup().get();

        View surface = activity.findViewById(R.id.video_fragment_surface_view);
        TalrerelButton playPause = activity.findViewById(R.id.video_fragment_playpause);
        SeekBar seekBar = activity.findViewById(R.id.video_fragment_seekbar);
        // The player reads the stream's header on its loading thread, then turns READY.
        for (int i = 0; i < 100 && surface.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, surface.getVisibility());

        // Playing: the position follows the clock (2 s of the 10 s clip: at least 200 of 1000).
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(activity.getString(R.string.pause), playPause.getText().toString());
        for (int i = 0; i < 50 && seekBar.getProgress() < 200; i++) {
            Thread.sleep(50);
        }
        // Between 200 and 499: at least the 2 s the clock was moved, at most 5 s of the 10 s clip.
        assertTrue(seekBar.getProgress() >= 200 && seekBar.getProgress() < 500);

        // Paused: the position stays.
        playPause.performClick();
        // While paused the button shows the discover_app text instead of pause.
        assertEquals(activity.getString(R.string.discover_app), playPause.getText().toString());
        // 600 ms is longer than the 500 ms refresh, so the bar shows the paused position before it
        // is read.
        Thread.sleep(600);
        int paused = seekBar.getProgress();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(600);
        assertEquals(paused, seekBar.getProgress());

        // Dragging the bar to three quarters seeks there.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 750, true);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertProgress(seekBar, 750);
    }

    @Test
    public void goesOnWhereItWasAfterAPauseOfTheScreen() throws Exception {
        File clip = folder.newFile("clip.mp4");
        writeMp4(clip, 10_000L, 640, 360);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoActivity.class)
                .putExtra("url_key", Uri.fromFile(clip).toString());
        ActivityController<VideoActivity> screen = Robolectric.buildActivity(VideoActivity.class, intent).setup();
        View surface = screen.get().findViewById(R.id.video_fragment_surface_view);
        SeekBar seekBar = screen.get().findViewById(R.id.video_fragment_seekbar);
        for (int i = 0; i < 100 && surface.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Pauses first, so playback does not carry the position past 750 before it is checked.
        screen.get().findViewById(R.id.video_fragment_playpause).performClick();
        shadowOf(seekBar).getOnSeekBarChangeListener().onStartTrackingTouch(seekBar);
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 750, true);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        assertProgress(seekBar, 750);

        // The screen paused (another app in front) then back: the video goes on from three quarters.
        screen.pause().resume();
        for (int i = 0; i < 100; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Thread.sleep(600);
        // At least 750 shows playback went on from the sought point rather than from the start.
        assertTrue(String.valueOf(seekBar.getProgress()), seekBar.getProgress() >= 750);
    }

    /** The seek bar is refreshed by the controls' timer (every 500 ms, on its own thread). */
    private static void assertProgress(SeekBar seekBar, int expected) throws InterruptedException {
        // At most 50 polls of 50 ms, 2.5 s of real time, five refresh periods.
        for (int i = 0; i < 50 && seekBar.getProgress() != expected; i++) {
            Thread.sleep(50);
        }
        assertEquals(expected, seekBar.getProgress());
    }

    /** A small MP4: ftyp, then moov with its mvhd (duration) and a video track's tkhd (size). */
    private static void writeMp4(File file, long durationMs, int width, int height) throws IOException {
        // mvhd version 0: four bytes of version and flags, creation and modification times,
        // timescale, duration, then 80 bytes left zero.
        ByteArrayOutputStream mvhd = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(mvhd);
        d.writeInt(0); // version, flags
        d.writeInt(0); d.writeInt(0); // creation, modification
        // With 1000 units per second, the duration in milliseconds is written as is: 10_000 units
        // are 10 s.
        d.writeInt(1000); // timescale
        d.writeInt((int) durationMs);
        d.write(new byte[80]);
        ByteArrayOutputStream tkhd = new ByteArrayOutputStream();
        d = new DataOutputStream(tkhd);
        d.writeInt(0);
        // The tkhd fields after version and flags, left zero: 20 bytes of times, track id,
        // reserved and duration, 8 reserved, 8 for layer, group, volume and reserved, 36 for the
        // matrix.
        d.write(new byte[20 + 8 + 8 + 36]);
        // Width and height are 16.16 fixed point, so the shift puts the whole number in the high
        // half: 640 becomes 640 × 65536.
        d.writeInt(width << 16);
        d.writeInt(height << 16);
        byte[] trak = box("trak", box("tkhd", tkhd.toByteArray()));
        ByteArrayOutputStream moov = new ByteArrayOutputStream();
        moov.write(box("mvhd", mvhd.toByteArray()));
        moov.write(trak);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(box("ftyp", "isom\0\0\0\0isom".getBytes("US-ASCII")));
            // 4096 zero bytes of media data, written before moov.
            out.write(box("mdat", new byte[4096]));
            out.write(box("moov", moov.toByteArray()));
        }
    }

    /**
     * The size counts the payload plus 8 for the size field and the four-letter type, big-endian
     * as DataOutputStream writes; writeBytes keeps only each char's low byte, so type must be four
     * ASCII letters.
     */
    private static byte[] box(String type, byte[] payload) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(payload.length + 8);
        d.writeBytes(type);
        d.write(payload);
        return out.toByteArray();
    }
}
