/*
 * Checks the player's prepare timeout, its pause and resume on audio focus changes, and the volume
 * helpers, using Robolectric's media and audio shadows. Each player test first registers media
 * info for the stream's data source, which tells the shadow the media length and how long
 * preparation takes. The main looper is then idled so that timed callbacks run.
 */
package co.selrania.android.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import co.selrania.android.media.audio.AudioUtils;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class NoveMediaPlayerTest {
    private static final String STREAM = "https://localhost/radio.mp3";
    private final Context context = org.robolectric.RuntimeEnvironment.getApplication();

    /**
     * Registers 60 s of media with the given preparation delay in ms before the player sets its
     * data source. A negative delay makes the shadow never finish preparing.
     */
    private NoveMediaPlayer player(int preparationDelay) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(STREAM), new ShadowMediaPlayer.MediaInfo(60000, preparationDelay));
        NoveMediaPlayer player = new NoveMediaPlayer();
        player.setDataSource(STREAM);
        return player;
    }

    @Test
    public void reportsAnErrorWhenPreparationTimesOut() throws Exception {
        NoveMediaPlayer player = player(-1);
        final int[] errors = {0};
        // Returning true marks the error as handled. The count ends at exactly 1 only if the
        // timeout reports once.
        player.setOnErrorListener((mp, what, extra) -> ++errors[0] > 0);
        // If preparation ever completed, the count would be forced negative and the assertion
        // would fail.
        player.setOnPreparedListener(mp -> errors[0] = -100);

        player.prepareAsync(3000);
        // Idling 3 s of main-looper time reaches the 3000 ms timeout given to prepareAsync.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);

        assertEquals(1, errors[0]);
    }

    @Test
    public void preparesAndPlaysFollowingAudioFocus() throws Exception {
        NoveMediaPlayer player = player(100);
        player.setOnPreparedListener(mp -> mp.start());
        player.setAudioFocusEnabled(context, true);
        // The player itself is the focus listener handed to the audio manager, which is why
        // onAudioFocusChange is called on it directly below.
        assertEquals(player, shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).getLastAudioFocusRequest().listener);

        player.prepareAsync(3000);
        // One second covers the 100 ms preparation delay, so the prepared listener has already
        // started playback.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(player.isPlaying());

        // A transient loss pauses playback, and the later gain resumes it.
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(player.isPlaying());
        player.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(player.isPlaying());
    }

    @Test
    public void audioUtilsReadAndSetVolumes() {
        AudioUtils.setVolume(context, AudioManager.STREAM_MUSIC, 4);
        assertEquals(4, AudioUtils.getVolume(context, AudioManager.STREAM_MUSIC));
        assertTrue(AudioUtils.getMaxStreamVolume(context, AudioManager.STREAM_MUSIC) >= 4);
    }
}
