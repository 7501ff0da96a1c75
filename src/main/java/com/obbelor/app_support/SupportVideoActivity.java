/*
 * Full-screen player: onCreate builds a black FrameLayout holding a VideoView and a centered
 * spinner, adds a MediaController and the prepared and error listeners, then starts loading the
 * url. The position field carries the playback offset through the lifecycle: it is read from the
 * saved bundle in onCreate, captured in onPause and written under "position" in
 * onSaveInstanceState. onDestroy stops playback and, when finishing, reports "played" through
 * a_2.S.
 */
package com.obbelor.app_support;

import a.a_2;

import android.app.Activity;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import kotlin.jvm.functions.Function1;
import app.support.VideoErrorListener;
import app.support.VideoPreparedListener;

/**
 * Plays the video from the "url" extra full screen in a native VideoView, with a spinner
 * until it is prepared, and keeps the playback position across recreation.
 */
public final class SupportVideoActivity extends Activity {

    public static volatile Function1 sharedVideoHost;

    public VideoView videoView;
    /**
     * Offset in milliseconds from getCurrentPosition; it is 0 on a fresh start and otherwise the
     * saved value until the next pause.
     */
    public int position;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String url = getIntent().getStringExtra("url");
        // With no url the activity finishes before any view exists. onDestroy then also sees
        // isFinishing, so a_2.S receives "error" and afterwards "played".
        if (url == null) {
            a_2.S("error");
            finish();
            return;
        }
        position = savedInstanceState != null ? savedInstanceState.getInt("position") : 0;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.setFitsSystemWindows(true);

        VideoView videoView = new VideoView(this);
        root.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        ProgressBar spinner = new ProgressBar(this);
        root.addView(spinner, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        String sectionTitle = getIntent().getStringExtra("title");
        if (sectionTitle != null) setTitle(sectionTitle);

        setContentView(root);

        MediaController controls = new MediaController(this);
        controls.setAnchorView(videoView);
        videoView.setMediaController(controls);
        // Both listeners are attached before setVideoURI starts loading, so the callbacks of this
        // load cannot be missed.
        videoView.setOnPreparedListener(new VideoPreparedListener(spinner, this, videoView, controls));
        videoView.setOnErrorListener(new VideoErrorListener(this));
        videoView.setVideoURI(Uri.parse(url));
        // Assigned last; onPause, onSaveInstanceState and onDestroy check it for null, which
        // covers the early return without a url.
        this.videoView = videoView;
    }

    @Override
    public final void onDestroy() {
        if (videoView != null) videoView.stopPlayback();
        if (isFinishing()) a_2.S("played");
        super.onDestroy();
    }

    @Override
    public final void onPause() {
        super.onPause();
        VideoView videoView = this.videoView;
        if (videoView != null) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        VideoView videoView = this.videoView;
        // Prefers the live position while the view exists and falls back to the value captured at
        // pause.
        outState.putInt("position", videoView != null ? videoView.getCurrentPosition() : position);
    }

}
