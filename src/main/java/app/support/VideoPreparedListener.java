/*
 * Starts playback once the video is ready: it hides the loading spinner, resumes from the
 * activity's saved position and briefly shows the media controls.
 */
package app.support;

import android.media.MediaPlayer;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.obbelor.app_support.SupportVideoActivity;

public final class VideoPreparedListener implements MediaPlayer.OnPreparedListener {

    public final SupportVideoActivity activity;
    public final MediaController controller;
    public final ProgressBar progressBar;
    public final VideoView videoView;

    public VideoPreparedListener(ProgressBar progressBar, SupportVideoActivity supportVideoActivity, VideoView videoView, MediaController mediaController) {
        this.progressBar = progressBar;
        this.activity = supportVideoActivity;
        this.videoView = videoView;
        this.controller = mediaController;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        ProgressBar progressBar = this.progressBar;
        SupportVideoActivity supportVideoActivity = this.activity;
        VideoView videoView = this.videoView;
        MediaController mediaController = this.controller;
        kotlin.jvm.functions.Function1 companion = SupportVideoActivity.sharedVideoHost;
        // 8 is View.GONE, so the spinner also stops taking layout space.
        progressBar.setVisibility(8);
        a.a_2.S("played");
        int position = supportVideoActivity.position;
        // position is in milliseconds, and 0 or less starts from the beginning; the seek comes
        // before start so playback does not begin at 0 first.
        if (position > 0) {
            videoView.seekTo(position);
        }
        videoView.start();
        // The controls stay visible for 3000 ms, then hide.
        mediaController.show(3000);
    }
}
