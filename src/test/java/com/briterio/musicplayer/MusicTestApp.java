/*
 * Runs the app for the music tests: a FestivalServer from AppRun, MainActivity under an
 * ActivityController, and a MusicPlayerService built on first use. await does the work. In each
 * pass it hands every started service intent to the service, as the system would, advances the
 * main looper 100 ms and checks the condition, for up to 60 seconds. start must be called before
 * open, screen, plays or notification. stop tears the activity down and always stops the server.
 */
package com.briterio.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.briterio.R;
import com.briterio.albums.model.provider.AlbumDataProvider;
import com.briterio.base.CoreApp;
import com.briterio.base.model.provider.DataProviders;
import com.briterio.base.tabs.MainActivity;
import com.briterio.musicplayer.player.service.MusicPlayerService;
import com.briterio.playlist.model.provider.PlaylistDataProvider;
import com.briterio.start.AppRun;
import com.briterio.start.Screen;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

import standin.festival.FestivalServer;

/**
 * The app as the music tests drive it: the stand-in server, MainActivity after the first sync, links
 * opened through the app, the player service fed with the commands the app starts (as the system
 * would), and the stand-in's audio registered with Robolectric's media player.
 */
public class MusicTestApp {
    /**
     * Audio sources are registered and compared under this prefix, so plays() matches only URLs
     * that start with it.
     */
    public static final String BASE = "http://127.0.0.1:47231";
    public final FestivalServer server;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    /**
     * Stays null until await sees the first started service intent, which is why plays() checks it
     * before reading the player.
     */
    public MusicPlayerService service;

    public MusicTestApp() throws Exception {
        server = AppRun.startServer();
        // Gives the shadowed media player info for each path, with a 30000 ms duration and no
        // preparation delay, so these URLs can be set as data sources and played.
        for (String path : new String[]{"/audio/lanterns.wav", "/audio/mira.wav", "/radio/riverside"}) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(BASE + path), new ShadowMediaPlayer.MediaInfo(30000, 0));
        }
    }

    /** Starts the app and waits for the playlists and albums of its first sync. */
    public MusicTestApp start() {
        // setup takes the activity through create, start and resume before the sync is awaited.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        PlaylistDataProvider playlists = DataProviders.from(activity).get(PlaylistDataProvider.class);
        AlbumDataProvider albums = DataProviders.from(activity).get(AlbumDataProvider.class);
        // The first sync counts as done once there is a featured playlist and at least one album.
        await(() -> playlists.getFeaturedPlaylist() != null && !albums.getAll().isEmpty());
        return this;
    }

    /** Opens briterio://link through the app and returns the view of the screen it shows. */
    public View open(String link) {
        // The link goes through the app's own router; await with a condition that is always true
        // runs one pass, which lets the fragment change settle before screen reads it.
        CoreApp.from(activity).open(activity, Uri.parse("briterio://" + link));
        await(() -> true);
        return screen();
    }

    /** The view of the screen shown in MainActivity. */
    public View screen() {
        // Throws if the content fragment has no view, and fails with a NullPointerException if no
        // fragment is in R.id.content.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content).requireView();
    }

    public void click(View view, int id) {
        view.findViewById(id).performClick();
    }

    /** Runs the app (main looper, commands to the player service) until the condition holds. */
    public void await(BooleanSupplier condition) {
        // The deadline is wall-clock time, because background work such as server requests runs in
        // real time.
        for (long end = System.currentTimeMillis() + 60000; System.currentTimeMillis() < end; ) {
            // Drains every pending started service intent in order; the service is created once,
            // on the first one, and each intent goes to onStartCommand with flags 0 and startId 1.
            for (Intent i; (i = shadowOf((android.app.Application) activity.getApplicationContext()).getNextStartedService()) != null; ) {
                if (service == null) service = Robolectric.buildService(MusicPlayerService.class).create().get();
                service.onStartCommand(i, 0, 1);
            }
            // Advances the paused main looper 100 ms, running the tasks due in that time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (condition.getAsBoolean()) return;
            try {
                // A short real sleep lets background threads move on between passes.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // The failure lists the texts on screen, showing where the app stopped.
        throw new AssertionError("Not reached; the screen shows " + Screen.texts(activity.getWindow().getDecorView()));
    }

    /** The media player of the service's current player, seen through Robolectric's shadow. */
    public ShadowMediaPlayer mediaPlayer() {
        // Reads the service's private mMusicPlayer and its mPlayer by reflection, so it fails if
        // service is still null.
        Object player = ReflectionHelpers.getField(service, "mMusicPlayer");
        return shadowOf((MediaPlayer) ReflectionHelpers.getField(player, "mPlayer"));
    }

    public boolean plays(String path) {
        return service != null && mediaPlayer().getState() == ShadowMediaPlayer.State.STARTED
                && DataSource.toDataSource(BASE + path).equals(mediaPlayer().getDataSource());
    }

    public Notification notification() {
        // The player's notification is looked up under id 1.
        return shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(1);
    }

    public static List<String> texts(View view) {
        return Screen.texts(view);
    }

    public void stop() {
        // The finally stops the server even if tearing down the activity throws.
        try {
            if (controller != null) controller.pause().stop();
        } finally {
            server.stop();
        }
    }
}
