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

/**
 * Plays a section's tracks with MediaPlayer behind a media session; its media id is the section
 * id. MusicNotificationManager keeps it in the foreground while it plays.
 */
public class MusicService extends MediaBrowserServiceCompat {

    private MediaSessionCompat mSession;
    private MusicNotificationManager mNotificationManager;
    private MediaPlayer mPlayer;
    private boolean mPrepared;
    private String mSectionId;
    private JSONArray mTracks = new JSONArray();
    private int mIndex;
    private MediaMetadataCompat mMetadata;

    @Override
    public void onCreate() {
        super.onCreate();
        Settings.load(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(new NotificationChannel(
                    "media_channel", getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        mSession = new MediaSessionCompat(this, "MusicService");
        mSession.setFlags(MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        mSession.setCallback(new SessionCallback());
        setSessionToken(mSession.getSessionToken());
        try {
            mNotificationManager = new MusicNotificationManager(this);
        } catch (RemoteException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public BrowserRoot onGetRoot(String clientPackageName, int clientUid, Bundle rootHints) {
        return new BrowserRoot(Settings.getFirstSectionId(), null);
    }

    /** A section's tracks, as playable items. */
    @Override
    public void onLoadChildren(String parentId, Result<List<MediaBrowserCompat.MediaItem>> result) {
        List<MediaBrowserCompat.MediaItem> items = new ArrayList<>();
        JSONArray tracks = Settings.getSectionTracks(parentId);
        for (int i = 0; i < tracks.length(); i++) {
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

    /** A section holds one playlist, under the section's id. */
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

    /** Prepares the track at that index of the section and plays it when ready. */
    private void play(int index) {
        if (index < 0 || index >= mTracks.length()) {
            return;
        }
        releasePlayer();
        mIndex = index;
        JSONObject track = mTracks.optJSONObject(index);
        mMetadata = metadata(mSectionId, track);
        mSession.setMetadata(mMetadata);
        String art = track.optString("art");
        if (Utils.isStringValid(art) && AlbumArtCache.getInstance().getBigImage(art) == null) {
            AlbumArtCache.getInstance().fetch(art, new AlbumArtCache.FetchListener() {
                @Override
                public void onFetched(String artUrl, Bitmap bitmap) {
                    // Set again, so that the notification shows the art that has arrived.
                    mSession.setMetadata(mMetadata);
                }
            });
        }
        mPlayer = new MediaPlayer();
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                start();
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (mIndex + 1 < mTracks.length()) {
                    play(mIndex + 1);
                } else {
                    setState(PlaybackStateCompat.STATE_STOPPED);
                }
            }
        });
        try {
            mPlayer.setDataSource(track.optString("audio"));
            mPlayer.prepareAsync();
            setState(PlaybackStateCompat.STATE_BUFFERING);
        } catch (IOException e) {
            setState(PlaybackStateCompat.STATE_ERROR);
        }
    }

    private void start() {
        mPlayer.start();
        mSession.setActive(true);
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

    /** Play, pause and stop, with skip to previous and next only where there is such a track. */
    private void setState(int state) {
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
            mSectionId = mediaId;
            mTracks = Settings.getSectionTracks(mediaId);
            play(0);
        }

        /** Resumes, or prepares the current track again when nothing is prepared. */
        @Override
        public void onPlay() {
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

        /** Keeps what is buffered, so that play resumes. */
        @Override
        public void onStop() {
            if (mPrepared) {
                mPlayer.pause();
            }
            setState(PlaybackStateCompat.STATE_STOPPED);
        }

        /** "ACTION_RESET" drops the buffer: the next play starts afresh. */
        @Override
        public void onCustomAction(String action, Bundle extras) {
            if ("ACTION_RESET".equals(action)) {
                releasePlayer();
                setState(PlaybackStateCompat.STATE_STOPPED);
            }
        }

        @Override
        public void onSkipToPrevious() {
            play(mIndex - 1);
        }

        @Override
        public void onSkipToNext() {
            play(mIndex + 1);
        }
    }
}
