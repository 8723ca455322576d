/*
 * Plays one video from a URL passed in the launching intent, with a media controller and a
 * progress view that is hidden once playback is prepared. The last position and whether the video
 * was playing live in two fields. onPause writes them, onSaveInstanceState stores them and
 * onCreate restores them. onResume and the prepared listener read them, so the video picks up
 * where it left off after going to the background or being recreated.
 */
package de.telsalix.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import de.telsalix.R;
import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

public class VideoActivity extends AppCompatActivity {

    private static final String EXTRA_VIDEO_URL = "EXTRA_VIDEO_URL";
    private static final String STATE_VIDEO_POSITION = "STATE_VIDEO_POSITION";
    private static final String STATE_IS_PLAYING = "STATE_IS_PLAYING";

    private String mUrl;
    private int mLastPosition;
    /**
     * Starts true, so on a first launch the video plays as soon as it is prepared.
     */
    private boolean mIsPlaying = true;
    private boolean mIsVideoPrepared;
    private VideoView mVideoView;
    private View mProgressView;

    /**
     * Builds the intent that carries the URL extra read in onCreate; an intent without this extra
     * leaves mUrl null.
     */
    public static void start(Context context, String url) {
        Intent intent = new Intent(context, VideoActivity.class);
        intent.putExtra(EXTRA_VIDEO_URL, url);
        context.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);

        mUrl = getIntent().getStringExtra(EXTRA_VIDEO_URL);

        mProgressView = findViewById(R.id.activity_video_progress);
        mVideoView = findViewById(R.id.activity_video_videoview);

        MediaController controller = new MediaController(this);
        controller.setAnchorView(mVideoView);

        Uri video = Uri.parse(mUrl);
        mVideoView.setMediaController(controller);
        mVideoView.setOnPreparedListener(mPreparedListener);

        // These are restored before setVideoURI starts asynchronous preparation, so the prepared
        // listener sees the saved position and play flag instead of the defaults.
        if (savedInstanceState != null) {
            mLastPosition = savedInstanceState.getInt(STATE_VIDEO_POSITION);
            mIsPlaying = savedInstanceState.getBoolean(STATE_IS_PLAYING);
        }

        mVideoView.setVideoURI(video);
    }

    @Override
    public void onStart() {
        super.onStart();
        IOLSession.logEvent(IOLEventType.ViewAppeared, "szmmobil_AndroidApp-Video", mUrl);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_VIDEO_POSITION, mLastPosition);
        outState.putBoolean(STATE_IS_PLAYING, mIsPlaying);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Both the position and whether the video was playing are recorded, so resume and
        // recreation go back to the same state. Before preparation the play flag is kept.
        mLastPosition = mVideoView.getCurrentPosition();
        if (mVideoView.isPlaying()) {
            mIsPlaying = true;
            mVideoView.pause();
        } else if (mIsVideoPrepared) {
            mIsPlaying = false;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        mVideoView.seekTo(mLastPosition);
        // Before preparation, starting is left to the prepared listener, which reads the same
        // flag.
        if (mIsVideoPrepared && mIsPlaying) {
            mVideoView.start();
        }
    }

    /**
     * Assigned when the field is initialised, so it already exists when onCreate registers it.
     */
    private MediaPlayer.OnPreparedListener mPreparedListener = mediaPlayer -> {
        mIsVideoPrepared = true;

        mProgressView.setVisibility(View.GONE);

        // A position of 0 means there is nothing to restore, so a fresh start makes no seek.
        if (mLastPosition > 0) {
            mVideoView.seekTo(mLastPosition);
        }
        if (mIsPlaying) {
            mVideoView.start();
        }
    };
}
