/*
 * Plays the video from the intent's data and shows the play state and position in a TextView above
 * it. run() redraws the text and reposts itself every 500 ms through the TextView, and onDestroy
 * stops that loop and then releases the video.
 */
package jp.quadevex.nicoro;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Example host of MediaSurfaceView: plays the video URI given as the intent's data and shows the
 * play state and position twice a second.
 */
public class MediaSurfaceViewExampleActivity extends Activity implements Runnable {
    private MediaSurfaceView mVideo;
    private TextView mState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mState = new TextView(this);
        root.addView(mState);
        mVideo = new MediaSurfaceView(this);
        root.addView(mVideo, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
        mVideo.setVideoURI(getIntent().getData());
        mVideo.start();
        // Starts the refresh loop; each run reposts itself 500 ms later.
        run();
    }

    @Override
    public void run() {
        mState.setText((mVideo.isPlaying() ? "playing " : "paused ") + mVideo.getCurrentPosition() + " ms");
        mState.postDelayed(this, 500);
    }

    @Override
    protected void onDestroy() {
        // The loop stops first, so no later run reads a released player.
        mState.removeCallbacks(this);
        mVideo.release();
        super.onDestroy();
    }
}
