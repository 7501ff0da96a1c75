// Stand-in for the audio_service plugin's com.ryanheise.audioservice.AudioService (the media browser service):
// P = instance, B = mediaSession, L = notificationCreated, g = buildNotification, l = setPlaybackInfo,
// m = setState, a = notifyChildrenChanged. It keeps what it is told and shows the media notification.
package com.ryanheise.audioservice;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.media.session.MediaSessionCompat;

import java.util.List;
import java.util.Map;

/**
 * A plain Service that mostly stores what it is told; the real AudioService is a
 * MediaBrowserServiceCompat that passes these calls on to its media session.
 */
public class AudioService extends Service {
    public static AudioService P;
    public MediaSessionCompat B = new MediaSessionCompat();
    public boolean L;
    public Map mediaItem;
    public List queue;
    public int playbackType;
    public Integer volumeControlType;
    public Integer maxVolume;
    public Integer volume;
    public List controls;
    public long actions;
    public int[] compactActionIndices;
    public int processingState;
    public boolean playing;
    public long position;
    public long bufferedPosition;
    public float speed;
    public long updateTime;
    public Integer errorCode;
    public String errorMessage;
    public int repeatMode;
    public int shuffleMode;
    public boolean captioningEnabled;
    public Long queueIndex;
    public String changedParentId;
    public Bundle changedOptions;

    @Override
    public void onCreate() {
        super.onCreate();
        P = this;
    }

    @Override
    public void onDestroy() {
        if (P == this) {
            P = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returns no binder; the real service hands its media browser binder to browser clients.
        return null;
    }

    /**
     * Shows only a title, and stays ongoing while playing; the real notification is media-styled,
     * with control actions and the session token.
     */
    public Notification g() {
        String title = mediaItem != null && mediaItem.get("title") != null ? String.valueOf(mediaItem.get("title")) : "";
        return new Notification.Builder(this, "com.ryanheise.audioservice.channel")
                .setSmallIcon(android.R.drawable.ic_media_play).setContentTitle(title).setOngoing(playing).build();
    }

    /**
     * Only stores the values; the real method sets the session to local playback or to a remote
     * volume provider.
     */
    public void l(int playbackType, Integer volumeControlType, Integer maxVolume, Integer volume) {
        this.playbackType = playbackType;
        this.volumeControlType = volumeControlType;
        this.maxVolume = maxVolume;
        this.volume = volume;
    }

    public void m(List controls, long actions, int[] compactActionIndices, int processingState, boolean playing,
            long position, long bufferedPosition, float speed, long updateTime, Integer errorCode, String errorMessage,
            int repeatMode, int shuffleMode, boolean captioningEnabled, Long queueIndex) {
        this.controls = controls;
        this.actions = actions;
        this.compactActionIndices = compactActionIndices;
        this.processingState = processingState;
        this.playing = playing;
        this.position = position;
        this.bufferedPosition = bufferedPosition;
        this.speed = speed;
        this.updateTime = updateTime;
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
        this.repeatMode = repeatMode;
        this.shuffleMode = shuffleMode;
        this.captioningEnabled = captioningEnabled;
        this.queueIndex = queueIndex;
        // Unlike the real method, it builds no PlaybackStateCompat for the session; it only posts
        // this notification through NotificationManager.
        if (playing && !B.F()) {
            B.N(true);
        }
        L = true;
        ((NotificationManager) getSystemService("notification")).notify(1124, g());
    }

    /**
     * Only records the arguments; the real method tells connected browsers that this parent's
     * children changed.
     */
    public void a(String parentMediaId, Bundle options) {
        changedParentId = parentMediaId;
        changedOptions = options;
    }
}
