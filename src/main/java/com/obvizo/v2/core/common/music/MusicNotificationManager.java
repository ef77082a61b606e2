/*
 * Builds and keeps current a media-style notification for the music service's session, and turns
 * taps on its buttons into transport-control commands. The constructor attaches a
 * MediaControllerCompat to the service's session token and prepares one broadcast PendingIntent
 * per button. startNotification reads the controller's current metadata and state, registers the
 * controller callback and this receiver, and puts the service in the foreground. After that, the
 * callback rebuilds and reposts the notification under one fixed id on every metadata or state
 * change, and stopNotification undoes the registrations. mStarted, mMetadata and mPlaybackState
 * are shared by the callback, the receiver and the builder methods.
 */
package com.obvizo.v2.core.common.music;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.RemoteException;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.obvizo.snipable.R;
import com.obvizo.v2.CommonConstants;
import com.obvizo.v2.core.common.activities.SplashscreenActivity;
import com.obvizo.v2.core.common.music.utils.AlbumArtCache;
import com.obvizo.v2.data.Settings;
import com.obvizo.v2.data.SettingsConstants;

/**
 * Keeps track of a notification and updates it automatically for a given
 * MediaSession. The notification keeps the music service in the foreground
 * during playback.
 */
public class MusicNotificationManager extends BroadcastReceiver {

    /**
     * One id serves both notify and startForeground, so each repost replaces the foreground
     * notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 5;

    /**
     * Actions sent by the notification buttons and matched in onReceive; the intents carry the
     * app's package, so the broadcasts stay inside this package.
     */
    private static final String ACTION_PAUSE = "com.obvizo.snipable.pause";
    private static final String ACTION_PLAY = "com.obvizo.snipable.play";
    private static final String ACTION_STOP = "com.obvizo.snipable.stop";
    private static final String ACTION_PREV = "com.obvizo.snipable.prev";
    private static final String ACTION_NEXT = "com.obvizo.snipable.next";

    private final int mNotificationColor;

    private MusicService mMusicService;
    private MediaSessionCompat.Token mSessionToken;
    private MediaControllerCompat mController;
    private MediaControllerCompat.TransportControls mTransportControls;
    private PlaybackStateCompat mPlaybackState;
    private MediaMetadataCompat mMetadata;

    private NotificationManagerCompat mNotificationManager;

    private final PendingIntent mPauseIntent;
    private final PendingIntent mPlayIntent;
    private final PendingIntent mStopIntent;
    private final PendingIntent mPreviousIntent;
    private final PendingIntent mNextIntent;
    
    /**
     * mIsLiveStream, mPlaylistId and mSectionId are recomputed from the metadata on every
     * createNotification call; mIsLiveStream decides between a stop and a pause button.
     */
    private boolean mIsLiveStream;
    private String mPlaylistId;
    /**
     * True from a successful startNotification until a stop; it gates callback registration in
     * updateSessionToken and the timestamp setup in setNotificationPlaybackState.
     */
    private boolean mStarted;
    private String mSectionId;

    private final MediaControllerCompat.Callback mCb = new MediaControllerCompat.Callback() {

        @Override
        public void onPlaybackStateChanged(PlaybackStateCompat state) {
            mPlaybackState = state;
            // On stop or no state the service leaves the foreground but the last posted
            // notification stays visible; clearing mStarted makes the next startNotification
            // rebuild even for the same playlist.
            if (state.getState() == PlaybackStateCompat.STATE_STOPPED
                    || state.getState() == PlaybackStateCompat.STATE_NONE) {
                mStarted = false;
                mMusicService.stopForeground(false);
            } else {
                // Any other state rebuilds the notification; createNotification returns null until
                // both metadata and playback state are known, and then nothing is posted.
                Notification notification = createNotification();
                if (notification != null) {
                    mNotificationManager.notify(NOTIFICATION_ID, notification);
                }
            }
        }

        @Override
        public void onMetadataChanged(MediaMetadataCompat metadata) {
            mMetadata = metadata;
            Notification notification = createNotification();
            if (notification != null) {
                mNotificationManager.notify(NOTIFICATION_ID, notification);
            }
        }

        @Override
        public void onSessionDestroyed() {
            super.onSessionDestroyed();
            try {
                // Re-reads the token from the service and switches to a new controller only if it
                // changed; a RemoteException is dropped so the callback does not throw.
                updateSessionToken();
            } catch (RemoteException e) {
            }
        }
    };

    /**
     * updateSessionToken runs first so that mController exists before startNotification uses it;
     * mStarted is still false here, so no callback is registered yet.
     */
    public MusicNotificationManager(MusicService service) throws RemoteException {
        mMusicService = service;
        updateSessionToken();

        mNotificationColor = Color.DKGRAY;

        mNotificationManager = NotificationManagerCompat.from(service);

        String pkg = mMusicService.getPackageName();
        // All five intents share request code 100 but differ in action, so Android keeps them as
        // separate PendingIntents; FLAG_CANCEL_CURRENT replaces any left over with the same
        // action.
        mPauseIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent(ACTION_PAUSE).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mPlayIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent(ACTION_PLAY).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mStopIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent(ACTION_STOP).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mPreviousIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent(ACTION_PREV).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);
        mNextIntent = PendingIntent.getBroadcast(mMusicService, 100,
                new Intent(ACTION_NEXT).setPackage(pkg),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // Clear any notifications that are still shown.
        mNotificationManager.cancelAll();
    }

    /**
     * Posts the notification and starts tracking the session to keep it
     * updated.
     */
    public void startNotification(String sectionId, String playlistId) {    	
    	// A per-section setting can turn the player notification off; then nothing is registered
    	// and mStarted is left as it was.
    	if (Settings.getGbsettingsSectionsDisablenotificationplayer(sectionId)) {
    		return;
    	}
    	
    	// playlistId must not be null, since equals is called on it. mPlaylistId holds the
    	// playlist of the last built notification, so moving from playlist "A" to "B" rebuilds and
    	// re-registers even while started.
    	if (!mStarted || !playlistId.equals(mPlaylistId)) {
            mMetadata = mController.getMetadata();
            mPlaybackState = mController.getPlaybackState();

            Notification notification = createNotification();
            if (notification != null) {
                // Callback, receiver and foreground status are set up only when a notification was
                // built. Otherwise mStarted stays false and the next call tries again.
                // Drops what an earlier playlist or a stop left registered.
                mController.unregisterCallback(mCb);
                try {
                    mMusicService.unregisterReceiver(this);
                } catch (IllegalArgumentException e) {
                }
                mController.registerCallback(mCb);
                IntentFilter filter = new IntentFilter();
                filter.addAction(ACTION_NEXT);
                // Registers stop for live streams and pause otherwise, matching the intent
                // addPlayPauseAction attaches; this relies on createNotification having just set
                // mIsLiveStream.
                filter.addAction(mIsLiveStream ? ACTION_STOP : ACTION_PAUSE);
                filter.addAction(ACTION_PLAY);
                filter.addAction(ACTION_PREV);
                mMusicService.registerReceiver(this, filter);

                // mStarted was still false when this notification was built, so
                // setNotificationPlaybackState skipped the timestamp and ongoing flag; the next
                // callback repost sets them.
                mMusicService.startForeground(NOTIFICATION_ID, notification);
                mStarted = true;
            }
        }    	
    }

    /**
     * Removes the notification and stops tracking the session.
     */
    public void stopNotification() {
        // Safe to call repeatedly, and also after a stop, which clears mStarted but keeps the
        // callback and receiver. An IllegalArgumentException from unregistering a receiver that
        // is not registered is swallowed.
        mStarted = false;
        mController.unregisterCallback(mCb);
        mMusicService.stopForeground(true);

        try {
        	mNotificationManager.cancel(NOTIFICATION_ID);
        	mMusicService.unregisterReceiver(this);
		} catch (IllegalArgumentException e) {
		}
    }

	/**
	 * Lets the service set mStarted directly, for example to force the next startNotification to
	 * rebuild without unregistering anything.
	 */
	public void setStarted(boolean started) {
		this.mStarted = started;
	}    

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (action == null) {
            return;
        }
        switch (action) {
            case ACTION_PAUSE:
                mTransportControls.pause();
                break;
            case ACTION_PLAY:
                // Play restarts from the current item's media id instead of calling play(); it
                // needs mMetadata, which is set once a notification has been built.
                mTransportControls.playFromMediaId(mMetadata.getDescription().getMediaId(), null);
                break;
            case ACTION_STOP:
            	// A per-section setting replaces a plain stop with the custom session action
            	// "ACTION_RESET".
            	if (Settings.getGbsettingsSectionsLivenobufferwhenstopped(mSectionId)) {
            		mTransportControls.sendCustomAction("ACTION_RESET", null);
            	} else {
            		mTransportControls.stop();
            	}
                break;
            case ACTION_PREV:
                mTransportControls.skipToPrevious();
                break;
            case ACTION_NEXT:
                mTransportControls.skipToNext();
                break;
        }
    }

    /**
     * The controller is replaced only when the token goes from null to a value or changes. The old
     * callback is removed first, and the new one is added only while started. If the fresh token
     * is null, mSessionToken is cleared but the previous controller and transport controls stay.
     */
    private void updateSessionToken() throws RemoteException {
        MediaSessionCompat.Token freshToken = mMusicService.getSessionToken();
        if ((mSessionToken == null && freshToken != null)
            || (mSessionToken != null && !mSessionToken.equals(freshToken))) {
            if (mController != null) {
                mController.unregisterCallback(mCb);
            }
            mSessionToken = freshToken;
            if (mSessionToken != null) {
                mController = new MediaControllerCompat(mMusicService, mSessionToken);
                mTransportControls = mController.getTransportControls();
                if (mStarted) {
                    mController.registerCallback(mCb);
                }
            }
        }
    }

    /**
     * A tap on the notification opens the splash activity with the deep link as data; SINGLE_TOP
     * reuses that activity when it is already on top, and each rebuild replaces the previous
     * content intent.
     */
    private PendingIntent createContentIntent(MediaDescriptionCompat description) {
        Intent openUI = new Intent(mMusicService, SplashscreenActivity.class);
        openUI.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openUI.setData(Uri.parse(createInternalLink(description)));
        return PendingIntent.getActivity(mMusicService, 100, openUI,
                PendingIntent.FLAG_CANCEL_CURRENT);
    }

    /**
     * For media id "s1" and item "i9" this gives the custom scheme followed by
     * "#!section=s1&item=i9". If either value is empty it returns "", which gives an empty data
     * Uri.
     */
    private String createInternalLink(MediaDescriptionCompat description) {
        String sectionId = description.getMediaId();
        String itemId = mMetadata.getString("__UNFORMATTED_ID__");        
        if (!TextUtils.isEmpty(sectionId) && !TextUtils.isEmpty(itemId)) {
        	return String.format(CommonConstants.DEEP_LINKING_CUSTOM_SCHEME + "#!section=%s&item=%s", sectionId, itemId);
        }
        
        return "";
    }
    
    /**
     * Returns null until both metadata and state are known. As a side effect it refreshes the
     * section, the playlist and the live flag; String.valueOf turns a missing section id into the
     * string "null" before the settings lookup.
     */
    private Notification createNotification() {
        if (mMetadata == null || mPlaybackState == null) {
            return null;
        }
        
        mSectionId = mMetadata.getString("__SECTION_ID__");
        mPlaylistId = mMetadata.getString("__PLAYLIST_ID__");
        mIsLiveStream = Settings.getGbsettingsSectionsType(String.valueOf(mSectionId)) == SettingsConstants.ModuleType.LIVE;

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(mMusicService, "media_channel");
        // The compact view shows only play/pause, so its index is 0, or 1 when a previous button
        // comes before it.
        int playPauseButtonPosition = 0;

        // If skip to previous action is enabled
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS) != 0) {
            notificationBuilder.addAction(R.drawable.ic_skip_previous_white_24dp, mMusicService.getString(R.string.label_previous), mPreviousIntent);

            // If there is a "skip to previous" button, the play/pause button will
            // be the second item so we increase the index from 0 to 1.
            playPauseButtonPosition = 1;
        }

        addPlayPauseAction(notificationBuilder);

        // If skip to next action is enabled
        if ((mPlaybackState.getActions() & PlaybackStateCompat.ACTION_SKIP_TO_NEXT) != 0) {
            notificationBuilder.addAction(R.drawable.ic_skip_next_white_24dp, mMusicService.getString(R.string.label_next), mNextIntent);
        }

        MediaDescriptionCompat description = mMetadata.getDescription();

        Bitmap mediaArt;
        String mediaArtUrl = mMetadata.getString("__LARGE_THUMBNAIL__");
        // Uses the cached large image for the URL, or the generic track icon if it is not cached;
        // items without a URL show the app icon.
        if (mediaArtUrl != null && !mediaArtUrl.isEmpty()) {
        	// album art
        	mediaArt = AlbumArtCache.getInstance().getBigImage(mediaArtUrl);
        	if (mediaArt == null) {
        		mediaArt = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.ic_audiotrack_white_24dp);
        	}
        } else {
        	// app icon
        	mediaArt = BitmapFactory.decodeResource(mMusicService.getResources(), R.drawable.icon);
        }
  
        notificationBuilder.setColorized(true);
        
        // The cancel button sends a MEDIA_BUTTON broadcast with KEYCODE_MEDIA_STOP (see
        // createActionIntent), not the ACTION_STOP broadcast.
        notificationBuilder
                .setStyle(new android.support.v4.media.app.NotificationCompat.MediaStyle()
                        .setShowActionsInCompactView(playPauseButtonPosition)  // show only play/pause in compact view
                        .setMediaSession(mSessionToken)
                        .setShowCancelButton(true)
                        .setCancelButtonIntent(createActionIntent())) 
                .setColor(mNotificationColor)
                .setSmallIcon(R.drawable.ic_audiotrack_white_24dp)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setContentIntent(createContentIntent(description))
                .setContentTitle(description.getTitle())
                .setContentText(description.getSubtitle())
                .setLargeIcon(mediaArt);

        // The chronometer is for seekable content only; setNotificationPlaybackState may still
        // turn it off when not playing.
        if (!mIsLiveStream) {
        	notificationBuilder.setUsesChronometer(true);
        }
        
        setNotificationPlaybackState(notificationBuilder);
        return notificationBuilder.build();
    }

    private PendingIntent createActionIntent() {
        Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
        intent.setPackage(mMusicService.getPackageName());
        intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_STOP));
        // Request code 0 with no flags means a matching existing PendingIntent is reused. Only the
        // ACTION_DOWN key event is sent.
        return PendingIntent.getBroadcast(mMusicService, 0, intent, 0);
    }
    
    private void addPlayPauseAction(NotificationCompat.Builder builder) {
        String label;
        int icon;
        PendingIntent intent;
        // While playing it shows pause, or stop for live streams; any other state shows play.
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING) {
            label = mMusicService.getString(R.string.label_pause);
            icon = mIsLiveStream ? R.drawable.ic_stop_white_24dp : R.drawable.ic_pause_white_24dp;
            intent = mIsLiveStream ? mStopIntent : mPauseIntent;
        } else {
            label = mMusicService.getString(R.string.label_play);
            icon = R.drawable.ic_play_arrow_white_24dp;
            intent = mPlayIntent;
        }
        builder.addAction(new NotificationCompat.Action(icon, label, intent));
    }

    private void setNotificationPlaybackState(NotificationCompat.Builder builder) {
        // When not started it leaves the foreground and returns, so the builder keeps no timestamp
        // and no ongoing flag.
        if (mPlaybackState == null || !mStarted) {
            mMusicService.stopForeground(false);
            return;
        }
        if (mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING
                && mPlaybackState.getPosition() >= 0) {
            // The start time is set back by the position: at 30000 ms the chronometer starts at
            // 0:30 and counts up. A negative position falls through to the else branch and hides
            // the time.
            builder.setWhen(System.currentTimeMillis() - mPlaybackState.getPosition())
                    .setShowWhen(true);
            if (!mIsLiveStream) {
            	builder.setUsesChronometer(true);
            }            
        } else {
            builder.setWhen(0)
                    .setShowWhen(false)
                    .setUsesChronometer(false);
        }

        // Make sure that the notification can be dismissed by the user when we are not playing:
        builder.setOngoing(mPlaybackState.getState() == PlaybackStateCompat.STATE_PLAYING);
    }
}
