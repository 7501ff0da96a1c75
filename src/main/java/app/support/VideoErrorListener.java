/*
 * Closes the video screen when playback fails, after passing "error" to a.a_2.S.
 */
package app.support;

import android.media.MediaPlayer;

import com.obbelor.app_support.SupportVideoActivity;

public final class VideoErrorListener implements MediaPlayer.OnErrorListener {

    public final SupportVideoActivity activity;

    public VideoErrorListener(SupportVideoActivity supportVideoActivity) {
        this.activity = supportVideoActivity;
    }

    @Override // android.media.MediaPlayer.OnErrorListener
    public final boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        SupportVideoActivity supportVideoActivity = this.activity;
        kotlin.jvm.functions.Function1 companion = SupportVideoActivity.sharedVideoHost;
        a.a_2.S("error");
        supportVideoActivity.finish();
        // Returning true marks the error as handled, so the player does not go on to call its
        // completion listener.
        return true;
    }
}
