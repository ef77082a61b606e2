/*
 * Exercises MusicService under Robolectric through a media controller, reading results from the
 * notification posted under id 5, the foreground state and the playback state. Setup registers
 * fake audio sources, creates the service and connects a controller. The helpers play a section,
 * press a notification button by its title, advance the main looper, and render the notification
 * as "title / text, art height: buttons". The sections come from the settings.json asset loaded by
 * the service, and the tests edit its track objects in place.
 */
package com.obvizo.v2.core.common.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.core.common.navbar.templates.NavbarBigTest;
import com.obvizo.v2.data.Settings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    private ServiceController<MusicService> service;
    private MediaControllerCompat controller;
    private MediaControllerCompat.TransportControls controls;

    @Before
    public void startService() throws Exception {
        // The device's part: the tracks' audio, ready 100 ms after prepare.
        for (String audio : new String[] {"m1.mp3", "m2.mp3", "m3.mp3", "p1.mp3", "radio", "news"}) {
            // Each source lasts 60000 ms and needs 100 ms to prepare, so idle(1) is enough to
            // reach playing and idle(60) lets a track finish.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://example.com/" + audio),
                    new ShadowMediaPlayer.MediaInfo(60000, 100));
        }
        // create() runs onCreate, which loads Settings; the edit below must follow it, or the load
        // would replace it.
        service = Robolectric.buildService(MusicService.class).create();
        // Art that never arrives, fetched from no server.
        Settings.getSectionTracks("music").getJSONObject(0).put("art", new File("none.png").toURI().toString());
        controller = new MediaControllerCompat(service.get(), service.get().getSessionToken());
        controls = controller.getTransportControls();
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock, running posted callbacks and player events due by
        // then; idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private Notification notification() {
        // Null when nothing is posted under id 5.
        return shadowOf(service.get().getSystemService(NotificationManager.class)).getNotification(5);
    }

    /**
     * One simulated second covers the 100 ms preparation, so the returned notification shows the
     * playing track.
     */
    private Notification play(String sectionId) {
        controls.playFromMediaId(sectionId, null);
        idle(1);
        return notification();
    }

    private String shown() {
        Notification notification = notification();
        // "Morning Run / The Snips, art 24: Pause Next" reads as title, text, the large icon's
        // height in pixels, then the button titles in order.
        String text = notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " / "
                + notification.extras.getCharSequence(Notification.EXTRA_TEXT) + ", art "
                + notification.getLargeIcon().getBitmap().getHeight() + ":";
        for (Notification.Action action : notification.actions) {
            text += " " + action.title;
        }
        return text;
    }

    private void tap(String button) throws Exception {
        for (Notification.Action action : notification().actions) {
            // A title with no matching button taps nothing, and the call only advances time.
            if (button.contentEquals(action.title)) {
                action.actionIntent.send();
            }
        }
        idle(1);
    }

    private int state() {
        return controller.getPlaybackState().getState();
    }

    /**
     * For these live sections Pause is expected to stop; idle(0) then allows no preparation time,
     * so PLAYING means the buffer was kept and BUFFERING means it was dropped.
     */
    private int stopAndPlay(String liveSectionId) throws Exception {
        play(liveSectionId);
        tap("Pause");
        assertEquals(PlaybackStateCompat.STATE_STOPPED, state());
        controls.play();
        idle(0);
        return state();
    }

    @Test
    public void playingASectionPostsTheForegroundNotification() {
        play("music");
        assertEquals(5, shadowOf(service.get()).getLastForegroundNotificationId());
        // At index 0 only Next is offered besides Pause.
        assertEquals("Morning Run / The Snips, art 24: Pause Next", shown());
        // Playing podcast is expected to leave no notification posted while playback still reaches
        // the playing state.
        assertNull(play("podcast"));
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
    }

    @Test
    public void notificationFollowsTracksStateAndArt() throws Exception {
        String art = new File("src/main/assets/logo.png").toURI().toString();
        Settings.getSectionTracks("music").getJSONObject(0).put("art", art);
        play("music");
        // Polls up to 100 times, 20 ms apart, because the fetch runs on a real thread that the
        // looper clock does not drive.
        for (int i = 0; i < 100 && AlbumArtCache.getInstance().getBigImage(art) == null; i++) {
            Thread.sleep(20);
        }
        // Runs the onFetched callback the fetch posted to the main looper.
        idle(0);
        assertEquals("Morning Run / The Snips, art 16: Pause Next", shown()); // the 60 x 20 logo, fitted
        controls.skipToNext();
        idle(1);
        assertEquals("Slow Noon / Ada Vale, art 48: Previous Pause Next", shown());
        // Slow Noon started about 0.1 s into the previous idle, so 60 more seconds finish it;
        // onCompletion then plays Night Drive, the last track, which drops Next.
        idle(60);
        assertEquals("Night Drive / The Snips, art 48: Previous Pause", shown());
        controls.pause();
        idle(1);
        assertEquals("Night Drive / The Snips, art 48: Previous Play", shown());
        // A paused notification is expected to be dismissible, with the ongoing flag clear.
        assertEquals(0, notification().flags & Notification.FLAG_ONGOING_EVENT);
        controls.stop();
        idle(1);
        // Stop ends foreground mode but leaves the last notification posted.
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertEquals("Night Drive / The Snips, art 48: Previous Play", shown());
    }

    @Test
    public void notificationButtonsDriveTheService() throws Exception {
        play("channels");
        // Music replaces the channels section that was playing before.
        play("music");
        tap("Next");
        assertEquals("Slow Noon / Ada Vale, art 48: Previous Pause Next", shown());
        // Previous returns to index 0; Pause and Play then go through the notification's pending
        // intents.
        tap("Previous");
        tap("Pause");
        assertEquals(PlaybackStateCompat.STATE_PAUSED, state());
        tap("Play");
        assertEquals("Morning Run / The Snips, art 24: Pause Next", shown());
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
        // Live stop keeps the buffer, so play resumes at once, but radio's ACTION_RESET drops it.
        assertEquals(PlaybackStateCompat.STATE_PLAYING, stopAndPlay("channels"));
        assertEquals(PlaybackStateCompat.STATE_BUFFERING, stopAndPlay("radio"));
    }

    @Test
    public void tappingTheNotificationOpensItsSection() {
        // The content intent carries a deep link to the first channels item; opening it must show
        // the Channels navbar title.
        Intent intent = shadowOf(play("channels").contentIntent).getSavedIntent();
        assertEquals("snipable://#!section=channels&item=c1", intent.getDataString());
        assertEquals("Channels", NavbarBigTest.title(NavbarBigTest.open(intent)));
    }

    @Test
    public void destroyingTheServiceRemovesTheNotification() {
        play("music");
        controls.stop();
        idle(1);
        // Destroying after a stop is expected to remove the notification and leave no receiver for
        // the pause action.
        service.destroy();
        assertNull(notification());
        assertTrue(shadowOf(service.get().getApplication()).getReceiversForIntent(new Intent("com.obvizo.snipable.pause")).isEmpty());
    }
}
