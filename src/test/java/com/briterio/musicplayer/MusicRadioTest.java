/*
 * Tests the music screens from the app's start: playlists and their radio, the stream radio and
 * the feed's player. Every test gets its own MusicTestApp, created in @Before and stopped in
 * @After even when the test fails. Each test opens a screen by link, acts on its views and then
 * waits with app.await. app.await is what delivers the service commands and runs the looper, so
 * nothing plays until it is called. Playback is judged by plays(), the shadowed media player's
 * state and notification id 1.
 */
package com.briterio.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.briterio.R;
import com.briterio.musicplayer.view.radio.PlaylistView;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** The music screens from the app's start: playlists and their radio, the stream radio, the feed's player. */
@RunWith(RobolectricTestRunner.class)
public class MusicRadioTest {

    private MusicTestApp app;

    @Before
    public void startServer() throws Exception {
        app = new MusicTestApp();
    }

    @After
    public void stop() {
        // app stays null if the constructor threw, and the null check keeps that original failure
        // from being hidden.
        if (app != null) app.stop();
    }

    private static String text(View view, int id) {
        // getText returns a CharSequence; String.valueOf turns it into a String that can be
        // compared with equals.
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    @Test
    public void aPlaylistsRadioPlaysPausesSkipsAndSeeksWithItsNotification() {
        View playlists = app.start().open("playlists");
        app.await(() -> MusicTestApp.texts(playlists).containsAll(Arrays.asList("Riverside favourites", "Riverside Radio")));
        ((View) playlists.findViewById(R.id.txtPlaylistTitle).getParent().getParent().getParent()).performClick();
        app.await(() -> app.screen().findViewById(R.id.playlist) != null);
        View radio = app.screen();
        PlaylistView tracks = radio.findViewById(R.id.playlist);
        // The radio's list must hold both tracks before a track can be clicked.
        app.await(() -> tracks.getChildCount() == 2);

        // Clicking position 0 starts the first track; the play command reaches the service only
        // inside the following await.
        tracks.performItemClick(tracks.getChildAt(0), 0, 0);
        app.await(() -> app.plays("/audio/lanterns.wav") && radio.findViewById(R.id.btn_pause).isShown());
        Notification playing = app.notification();
        assertEquals("Harbour Lights", playing.extras.getString(Notification.EXTRA_TITLE));
        // The playing notification carries three actions, and actions[1] is the play/pause one, as
        // the last assertion shows.
        assertEquals(3, playing.actions.length);

        // next and then prev must switch both the playing source and the shown song.
        app.click(radio, R.id.btn_next);
        app.await(() -> app.plays("/audio/mira.wav") && text(radio, R.id.txt_song).equals("Paper Boats"));
        app.click(radio, R.id.btn_prev);
        app.await(() -> app.plays("/audio/lanterns.wav") && text(radio, R.id.txt_song).equals("Harbour Lights"));

        SeekBar scrubber = radio.findViewById(R.id.music_scrubber);
        // setProgress alone reports no finished drag, so the listener's onStopTrackingTouch is
        // called by hand; 10000 of progress shows as 00:10.
        scrubber.setProgress(10000);
        shadowOf(scrubber).getOnSeekBarChangeListener().onStopTrackingTouch(scrubber);
        app.await(() -> text(radio, R.id.txt_progress).equals("00:10"));

        app.click(radio, R.id.btn_pause);
        app.await(() -> radio.findViewById(R.id.btn_play).isShown() && app.mediaPlayer().getState() == org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED);
        // Once paused, the middle notification action turns into Play.
        assertEquals("Play", app.notification().actions[1].title.toString());
    }

    @Test
    public void aTrackChosenWhilePausedPlaysInPlaceOfThePausedOne() {
        View radio = app.start().open("playlists/1");
        PlaylistView tracks = radio.findViewById(R.id.playlist);
        app.await(() -> tracks.getChildCount() == 2);
        tracks.performItemClick(tracks.getChildAt(0), 0, 0);
        app.await(() -> app.plays("/audio/lanterns.wav"));
        app.click(radio, R.id.btn_pause);
        app.await(() -> app.mediaPlayer().getState() == org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED);
        // A different track chosen while the first is paused must start it, not resume the paused
        // one.
        tracks.performItemClick(tracks.getChildAt(1), 1, 1);
        app.await(() -> app.plays("/audio/mira.wav") && text(radio, R.id.txt_song).equals("Paper Boats"));
    }

    @Test
    public void theStreamRadioPlaysAndShowsTheStreamsCurrentTitle() {
        View stream = app.start().open("playlists/2");
        app.await(() -> MusicTestApp.texts(stream).contains("Riverside Radio"));
        app.click(stream, R.id.btn_play);
        app.await(() -> app.plays("/radio/riverside"));
        // The stream's notification has a single action, unlike the playlist radio's three.
        assertEquals(1, app.notification().actions.length);

        // The three titles the server's radio reports for indexes 0 to 2; the artist line must
        // show one of them.
        List<String> titles = Arrays.asList(app.server.radio().title("riverside", 0),
                app.server.radio().title("riverside", 1), app.server.radio().title("riverside", 2));
        app.await(() -> titles.contains(text(stream, R.id.txt_artist)));
        String first = text(stream, R.id.txt_artist);
        // Pausing and resuming the activity must make the screen show a different one of those
        // titles than before.
        app.controller.pause().resume();
        app.await(() -> titles.contains(text(stream, R.id.txt_artist)) && !text(stream, R.id.txt_artist).equals(first));
    }

    @Test
    public void theFeedsPlayerPlaysTheFeaturedPlaylist() {
        // The flags are changed before the app starts, so its first sync makes playlist 2, the
        // stream, the featured one the feed plays.
        app.server.data().change("playlists", "1", "featured", new JsonPrimitive(false));
        app.server.data().change("playlists", "2", "featured", new JsonPrimitive(true));
        View feed = app.start().open("feed");
        app.await(() -> feed.findViewById(R.id.player) != null && MusicTestApp.texts(feed).contains("Riverside Radio"));
        app.click(feed.findViewById(R.id.player), R.id.btn_play);
        app.await(() -> app.plays("/radio/riverside") && feed.findViewById(R.id.btn_pause).isShown());
    }
}
