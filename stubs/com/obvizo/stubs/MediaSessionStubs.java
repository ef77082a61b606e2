/*
 * Stand-in for Android's media session service, which Robolectric lacks. It links each
 * MediaController to the MediaSession on its token: the session's metadata reaches the
 * controllers, and their transport controls reach the session's callback.
 */
package com.obvizo.stubs;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;
import org.robolectric.shadows.ShadowTransportControls;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MediaSessionStubs {

    private static final Map<MediaSession.Token, Session> SESSIONS = new HashMap<>();

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @RealObject MediaSession realSession;
        private MediaMetadata metadata;
        private final List<Controller> controllers = new ArrayList<>();

        @Implementation
        protected void __constructor__(Context context, String tag) {
            super.__constructor__(context, tag);
            SESSIONS.put(realSession.getSessionToken(), this);
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            this.metadata = metadata;
            for (Controller controller : controllers) {
                // Controllers are notified at once on the calling thread, unlike Android, which
                // posts metadata changes to each controller callback's handler.
                controller.executeOnMetadataChanged(metadata);
            }
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            super.__constructor__(context, token);
            Session session = SESSIONS.get(token);
            if (session != null) {
                session.controllers.add(this);
                setMetadata(session.metadata);
            }
        }
    }

    @Implements(MediaController.TransportControls.class)
    public static class Controls extends ShadowTransportControls {
        private static final String CALLER = "android";

        private MediaSession.CallbackStub session() {
            MediaController controller = ReflectionHelpers.getField(realTransportControls, "this$0");
            return ReflectionHelpers.getField(SESSIONS.get(controller.getSessionToken()).realSession, "mCbStub");
        }

        @Implementation
        protected void play() {
            // Every call reaches the session callback with the fixed caller package "android" and
            // a pid and uid of 0, unlike Android, where the session service passes the calling
            // app's package and process ids.
            session().onPlay(CALLER, 0, 0);
        }

        @Implementation
        protected void playFromMediaId(String mediaId, Bundle extras) {
            session().onPlayFromMediaId(CALLER, 0, 0, mediaId, extras);
        }

        @Implementation
        protected void pause() {
            session().onPause(CALLER, 0, 0);
        }

        @Implementation
        protected void stop() {
            session().onStop(CALLER, 0, 0);
        }

        @Implementation
        protected void skipToNext() {
            session().onNext(CALLER, 0, 0);
        }

        @Implementation
        protected void skipToPrevious() {
            session().onPrevious(CALLER, 0, 0);
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            session().onCustomAction(CALLER, 0, 0, action, args);
        }
    }
}
