/*
 * Tests the artist and favourites player widgets inside the running app, each built here by hand
 * the way the streaming layouts build them. Before each test the favourites widget's static
 * presenter is cleared, the app is started and all four artists are awaited. show() then wires the
 * widget and attaches it to the activity. Playback goes through the service that MusicTestApp
 * feeds, so every check is an app.await.
 */
package com.briterio.musicplayer.view;

import static org.junit.Assert.assertEquals;

import android.media.AudioManager;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.briterio.R;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.musicplayer.MusicTestApp;
import com.briterio.musicplayer.streaming.view.StreamingPlayerView;
import com.briterio.performers.model.provider.ArtistDataProvider;
import com.briterio.performers.model.provider.FavoritesDataProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The artist and favourites player widgets, each put together here as the streaming module's layouts
 * do (the widget with a player view of id "player"), shown in the running app. ArtistDetailTest and
 * ProfileTest show them from the app's own screens.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerWidgetsTest {

    private MusicTestApp app;

    @Before
    public void startApp() throws Exception {
        // the widget's presenter is static: an earlier app in this JVM (e.g. a profile's favourites widget) left its tracks
        ReflectionHelpers.setStaticField(FavoritesWidgetView.class, "mPresenter", null);
        app = new MusicTestApp().start();
        ArtistDataProvider artists = DataProviders.from(app.activity).get(ArtistDataProvider.class);
        // All four artists must be stored before a widget looks them up.
        app.await(() -> artists.getAll().size() == 4);
    }

    @After
    public void stop() {
        if (app != null) app.stop();
    }

    /**
     * Follows the order inflation would use. The player finishes its own inflation first. The
     * widget's onFinishInflate runs only once the player child with id R.id.player is inside it.
     * The widget is attached to the activity's content last.
     */
    private BasePlayerView show(FrameLayout widget) {
        StreamingPlayerView player = new StreamingPlayerView(app.activity);
        player.setId(R.id.player);
        ReflectionHelpers.callInstanceMethod(player, "onFinishInflate");
        widget.addView(player);
        ReflectionHelpers.callInstanceMethod(widget, "onFinishInflate");
        ((ViewGroup) app.activity.findViewById(android.R.id.content)).addView(widget);
        return player;
    }

    private static String song(BasePlayerView player) {
        return String.valueOf(((TextView) player.findViewById(R.id.txt_song)).getText());
    }

    private BasePlayerView showArtistWidget() {
        ArtistWidgetView widget = new ArtistWidgetView(app.activity);
        // autoplay true makes the widget start artist 1's track without a click, as the first test
        // expects.
        Bundle params = new Bundle();
        params.putString("artistId", "1");
        params.putString("artistName", "The Lanterns");
        params.putBoolean("autoplay", true);
        widget.setParams(params);
        return show(widget);
    }

    @Test
    public void theArtistWidgetPlaysThatArtistsTracks() {
        BasePlayerView player = showArtistWidget();
        app.await(() -> app.plays("/audio/lanterns.wav") && song(player).equals("Harbour Lights"));
    }

    @Test
    public void afterLosingAudioFocusThePlayerStopsAndPlaysAgainOnPlay() {
        BasePlayerView player = showArtistWidget();
        app.await(() -> app.plays("/audio/lanterns.wav"));
        // The focus loss is sent straight to the service; the player must then show its play
        // button and stop playing, and a click on play must start the same track again.
        app.service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        app.await(() -> player.findViewById(R.id.btn_play).isShown() && !app.plays("/audio/lanterns.wav"));
        app.click(player, R.id.btn_play);
        app.await(() -> app.plays("/audio/lanterns.wav") && player.findViewById(R.id.btn_pause).isShown());
    }

    @Test
    public void theFavouritesWidgetPlaysTracksOfFavouriteArtists() {
        FavoritesDataProvider favorites = DataProviders.from(app.activity).get(FavoritesDataProvider.class);
        // Artist 102 is made a favourite before the widget is built, so the widget's tracks come
        // from that artist alone.
        favorites.setFavorited(102, true);
        app.await(() -> favorites.getFavoriteArtists().size() == 1); // the sync stores performances after artists
        BasePlayerView player = show(new FavoritesWidgetView(app.activity));
        // The widget must show the favourite's song before any play click.
        app.await(() -> song(player).equals("Paper Boats"));
        app.click(player, R.id.btn_play);
        app.await(() -> app.plays("/audio/mira.wav"));
        // The notification's text line carries the artist's name.
        assertEquals("Mira Vos", app.notification().extras.getString(android.app.Notification.EXTRA_TEXT));
    }
}
