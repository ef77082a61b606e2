/*
 * Runs a media browser service whose session plays the tracks of one section at a time, read from
 * Settings. A client picks a section with playFromMediaId, and play loads one track into a fresh
 * MediaPlayer that prepares asynchronously; onPrepared starts it, and onCompletion moves on to the
 * next track until the list ends. Each playback state is published through setState, which also
 * offers the skip actions the current index allows. mPlayer and mPrepared are shared by all the
 * session handlers: pause and stop act on the player only once it is prepared, and play reloads
 * the current track otherwise.
 */
package com.obvizo.v2.core.common.music;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.obvizo.snipable.R;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.core.common.utils.Utils;
import com.obvizo.v2.data.Settings;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** Plays a section's tracks behind a media session whose media id is the section id. */
public class MusicService extends MediaBrowserServiceCompat implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, AlbumArtCache.FetchListener {

    private MediaSessionCompat mSession;
    private MusicNotificationManager mNotificationManager;
    private MediaPlayer mPlayer;
    /**
     * True only from onPrepared until the next releasePlayer; it guards every call that needs a
     * prepared player, such as pause and getCurrentPosition.
     */
    private boolean mPrepared;
    private String mSectionId;
    /**
     * Empty until a section is chosen, so play and onCompletion do nothing before that.
     */
    private JSONArray mTracks = new JSONArray();
    /**
     * Set only by play, after its bounds check against mTracks.
     */
    private int mIndex;
    /**
     * Kept so onFetched can publish the same metadata again once the art arrives.
     */
    private MediaMetadataCompat mMetadata;

    @Override
    public void onCreate() {
        super.onCreate();
        Settings.load(this);
        // NotificationChannel exists only from API 26, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    "media_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        mSession = new MediaSessionCompat(this, "MusicService");
        mSession.setCallback(new SessionCallback());
        setSessionToken(mSession.getSessionToken());
        try {
            // A RemoteException here is rethrown unchecked, so the service fails to start instead
            // of running without its notification manager.
            mNotificationManager = new MusicNotificationManager(this);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        // The root id is the first section's id, so a browser first lists that section's tracks
        // through onLoadChildren.
        return new BrowserRoot(Settings.getFirstSectionId(), null);
    }

    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        // An unknown section, or one without tracks, yields an empty list rather than an error.
        JSONArray tracks = Settings.getSectionTracks(parentId);
        for (int i = 0; i < tracks.length(); i++) {
            // Every item of a section carries the section id as its media id, so choosing any of
            // them starts the section from its first track.
            items.add(new MediaBrowserCompat.MediaItem(metadata(parentId, tracks.optJSONObject(i)).getDescription(),
                    MediaBrowserCompat.MediaItem.FLAG_PLAYABLE));
        }
        result.sendResult(items);
    }

    @Override
    public void onDestroy() {
        mNotificationManager.stopNotification();
        releasePlayer();
        mSession.release();
        super.onDestroy();
    }

    /**
     * The media id, section and playlist keys all hold the section id, while the track's own id
     * goes under the unformatted id key; missing track fields become empty strings.
     */
    private static MediaMetadataCompat metadata(String sectionId, JSONObject track) {
        return new MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, sectionId)
                .putString("__UNFORMATTED_ID__", track.optString("id"))
                .putString("__SECTION_ID__", sectionId)
                .putString("__PLAYLIST_ID__", sectionId)
                .putString("__LARGE_THUMBNAIL__", track.optString("art"))
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, track.optString("title"))
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, track.optString("artist"))
                .build();
    }

    private void play(int index) {
        // Out-of-range indexes are ignored, which makes skipping past either end, and play on an
        // empty list, do nothing.
        if (index < 0 || index >= mTracks.length()) {
            return;
        }
        // The previous player is released first, so one MediaPlayer exists at a time and mPrepared
        // reads false until the new one is ready.
        releasePlayer();
        mIndex = index;
        JSONObject track = mTracks.optJSONObject(index);
        mMetadata = metadata(mSectionId, track);
        mSession.setMetadata(mMetadata);
        // Before the metadata reaches its callback: a new playlist posts again, with its buttons.
        mNotificationManager.startNotification(mSectionId, mSectionId);
        String art = track.optString("art");
        // Art is fetched only for a non-blank URL that is not cached yet.
        if (Utils.isStringValid(art) && AlbumArtCache.getInstance().getBigImage(art) == null) {
            AlbumArtCache.getInstance().fetch(art, this);
        }
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(this);
        mPlayer.setOnCompletionListener(this);
        try {
            mPlayer.setDataSource(track.optString("audio"));
            mPlayer.prepareAsync();
            setState(PlaybackStateCompat.STATE_BUFFERING);
        } catch (IOException e) {
            setState(PlaybackStateCompat.STATE_ERROR);
        }
    }

    /** The metadata again, for the notification to show the art. */
    @Override
    public void onFetched(String artUrl, Bitmap bitmap) {
        // It sends whatever metadata is current, so if the track changed during the fetch, the
        // newer track's metadata is sent.
        mSession.setMetadata(mMetadata);
    }

    @Override
    public void onPrepared(MediaPlayer player) {
        // Set before start so setState reports the player's real position.
        mPrepared = true;
        start();
    }

    @Override
    public void onCompletion(MediaPlayer player) {
        // With three tracks, finishing index 1 plays index 2, and finishing index 2 stops.
        if (mIndex + 1 < mTracks.length()) {
            play(mIndex + 1);
        } else {
            setState(PlaybackStateCompat.STATE_STOPPED);
        }
    }

    private void start() {
        mPlayer.start();
        setState(PlaybackStateCompat.STATE_PLAYING);
        mNotificationManager.startNotification(mSectionId, mSectionId);
    }

    private void releasePlayer() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPrepared = false;
    }

    private void setState(int state) {
        // Play, pause, stop and play-from-id are always offered; with three tracks, index 0 adds
        // next only, index 1 adds both skips, and index 2 adds previous only.
        long actions = PlaybackStateCompat.ACTION_PLAY | PlaybackStateCompat.ACTION_PAUSE
                | PlaybackStateCompat.ACTION_STOP | PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID;
        if (mIndex > 0) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS;
        }
        if (mIndex + 1 < mTracks.length()) {
            actions |= PlaybackStateCompat.ACTION_SKIP_TO_NEXT;
        }
        mSession.setPlaybackState(new PlaybackStateCompat.Builder().setActions(actions)
                .setState(state, mPrepared ? mPlayer.getCurrentPosition() : 0, 1f).build());
    }

    private class SessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            if (Settings.getGbsettingsSectionsDisablenotificationplayer(mediaId)) {
                mNotificationManager.stopNotification();
            }
            mSectionId = mediaId;
            // The section and its tracks are swapped in before play(0) reads them; for an empty or
            // unknown section, play returns without touching the current player.
            mTracks = Settings.getSectionTracks(mediaId);
            play(0);
        }

        @Override
        public void onPlay() {
            // Resumes a prepared player; otherwise it reloads the current track from the start, as
            // after a reset or a failed load.
            if (mPrepared) {
                start();
            } else {
                play(mIndex);
            }
        }

        @Override
        public void onPause() {
            if (mPrepared) {
                mPlayer.pause();
                setState(PlaybackStateCompat.STATE_PAUSED);
            }
        }

        @Override
        public void onStop() {
            // Stop only pauses a prepared player, so the next play resumes at the same position
            // without buffering.
            if (mPrepared) {
                mPlayer.pause();
            }
            setState(PlaybackStateCompat.STATE_STOPPED);
        }

        /** "ACTION_RESET" drops the buffer: the next play starts afresh. */
        @Override
        public void onCustomAction(String action, Bundle extras) {
            // After the reset mPrepared is false, so onPlay goes through play(mIndex) and reports
            // buffering again.
            if ("ACTION_RESET".equals(action)) {
                releasePlayer();
                setState(PlaybackStateCompat.STATE_STOPPED);
            }
        }

        @Override
        public void onSkipToPrevious() {
            // At the first track the index is -1, and play ignores it.
            play(mIndex - 1);
        }

        @Override
        public void onSkipToNext() {
            play(mIndex + 1);
        }
    }
}
