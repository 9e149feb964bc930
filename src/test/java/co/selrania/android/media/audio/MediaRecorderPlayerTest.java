/*
 * Drives the recorder player through a full record-then-play cycle against Robolectric's recorder
 * and player shadows. Recording is watched through the progress listener until it reports the
 * requested maximum length. Playback then runs on the same file, whose length comes from media
 * info registered for the file's descriptor. The descriptor transform set here is cleared after
 * each test.
 */
package co.selrania.android.media.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MediaRecorderPlayerTest {

    @After
    public void resetTransform() {
        // Clears the descriptor transform so that later tests see real descriptors again.
        DataSource.reset();
    }

    @Test
    public void recordsToAFileAndPlaysItBack() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MediaRecorderPlayer player = new MediaRecorderPlayer(activity);
        File memo = new File(activity.getCacheDir(), "memo.3gp");
        final CountDownLatch recordingProgress = new CountDownLatch(1);
        // Progress reports carry the limit passed to startRecording, so a total of 10 000 ms shows
        // that recording began with that limit.
        player.setProgressUpdateListener((progress, currentMs, totalMs) -> {
            if (totalMs == 10_000) {
                recordingProgress.countDown();
            }
        });

        assertTrue(player.startRecording(MediaRecorder.OutputFormat.THREE_GPP, memo.getPath(), 10_000));
        assertTrue(player.isRecording());
        // Waits at most 5 s for the first matching progress report.
        assertTrue(recordingProgress.await(5, TimeUnit.SECONDS));
        player.stopRecording();
        assertFalse(player.isRecording());

        // the recorder shadow writes no audio: the file gets its length from the player shadow
        if (!memo.exists()) {
            new FileOutputStream(memo).close();
        }
        // Every descriptor the player opens maps to the key memo, under which the next line
        // registers 3000 ms of media with no preparation delay.
        DataSource.setFileDescriptorTransform((fd, offset) -> "memo");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("memo"), new ShadowMediaPlayer.MediaInfo(3000, 0));
        final boolean[] completed = {false};
        player.setOnCompleteListener(mp -> completed[0] = true);

        player.startPlaying(AudioManager.STREAM_MUSIC);
        assertTrue(player.isPlaying());
        assertEquals(3000, player.getTotalDurationMs());

        // Four seconds of looper time pass the 3000 ms end, so completion fires and playback
        // stops.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertTrue(completed[0]);
        assertFalse(player.isPlaying());
        player.destroy();
    }
}
