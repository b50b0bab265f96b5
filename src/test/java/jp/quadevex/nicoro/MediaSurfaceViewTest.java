package jp.quadevex.nicoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MediaSurfaceViewTest {
    private static final Uri VIDEO = Uri.parse("http://127.0.0.1/video.mp4");

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final List<ShadowMediaPlayer> mPlayers = new ArrayList<>();
    private MediaSurfaceView mView;

    @Before
    public void setUp() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(mContext, VIDEO),
                new ShadowMediaPlayer.MediaInfo(60000, 100));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> mPlayers.add(shadow));
        // Attached to a window as in an app, so that the view's posts run.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        mView = new MediaSurfaceView(host);
        host.setContentView(mView);
    }

    private static void play(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void exampleActivityPlaysTheIntentsVideo() {
        Intent intent = new Intent(mContext, MediaSurfaceViewExampleActivity.class).setData(VIDEO);
        MediaSurfaceViewExampleActivity activity =
                Robolectric.buildActivity(MediaSurfaceViewExampleActivity.class, intent).setup().get();
        play(2100);
        ViewGroup root = (ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        String text = ((TextView) root.getChildAt(0)).getText().toString();
        assertTrue(text, text.startsWith("playing "));
        assertTrue(text, Integer.parseInt(text.replaceAll("\\D", "")) >= 1500);
    }

    @Test
    public void startBeforePreparePlaysOncePrepared() {
        mView.setVideoURI(VIDEO);
        mView.start();
        assertFalse(mView.isPlaying());
        play(100);
        assertTrue(mView.isPlaying());
        play(1000);
        assertEquals(1000, mView.getCurrentPosition());
    }

    @Test
    public void pauseAndSeekBeforePrepareAreCarriedOutWhenPrepared() {
        mView.setVideoURI(VIDEO);
        mView.seekTo(3000);
        mView.start();
        play(100);
        assertTrue(mView.isPlaying());
        assertEquals(3000, mView.getCurrentPosition());

        mView.setVideoURI(VIDEO);
        mView.start();
        mView.pause();
        play(100);
        assertFalse(mView.isPlaying());
        assertEquals(ShadowMediaPlayer.State.PAUSED, mPlayers.get(0).getState());

        // A pause asked of a paused player is not kept for the next video.
        mView.pause();
        mView.setVideoURI(VIDEO);
        mView.start();
        play(100);
        assertTrue(mView.isPlaying());
    }

    @Test
    public void pauseAndSeekAfterPrepareActAtOnce() {
        mView.setVideoURI(VIDEO);
        mView.start();
        play(1100);
        mView.pause();
        assertFalse(mView.isPlaying());
        mView.seekTo(5000);
        play(10);
        assertEquals(5000, mView.getCurrentPosition());
        mView.start();
        assertTrue(mView.isPlaying());
    }

    @Test
    public void surfaceLostAndCreatedAgainKeepsPositionAndPlayState() {
        mView.setVideoURI(VIDEO);
        mView.start();
        play(2100);
        mView.surfaceDestroyed(mView.getHolder());
        mView.surfaceCreated(mView.getHolder());
        // While it prepares again, the view answers with the state it restores.
        assertTrue(mView.isPlaying());
        assertEquals(2000, mView.getCurrentPosition());
        play(100);
        assertTrue(mView.isPlaying());
        assertEquals(2000, mView.getCurrentPosition());

        mView.pause();
        mView.surfaceDestroyed(mView.getHolder());
        mView.surfaceCreated(mView.getHolder());
        assertFalse(mView.isPlaying());
        assertEquals(2000, mView.getCurrentPosition());
        play(500);
        assertFalse(mView.isPlaying());
        // Robolectric's player drops a seek that a pause follows in the same turn, so the view's
        // request is what is checked here.
        assertEquals(2000, mPlayers.get(0).getPendingSeek());
    }

    @Test
    public void errorWithoutSurfaceWhilePlayingPreparesAgainAndResumes() {
        List<Integer> errors = new ArrayList<>();
        mView.setOnErrorListener((mp, what, extra) -> errors.add(what));
        mView.setVideoURI(VIDEO);
        mView.start();
        play(1600);
        mView.surfaceDestroyed(mView.getHolder());
        mPlayers.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        play(100);
        assertTrue(errors.isEmpty());
        assertTrue(mView.isPlaying());
        assertEquals(1500, mView.getCurrentPosition());
        assertEquals(ShadowMediaPlayer.State.STARTED, mPlayers.get(0).getState());

        // When the video can't be opened again, the error is reported once and the player released.
        ShadowMediaPlayer.addException(DataSource.toDataSource(mContext, VIDEO), new IOException());
        mView.surfaceDestroyed(mView.getHolder());
        mPlayers.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(List.of(MediaPlayer.MEDIA_ERROR_UNKNOWN), errors);
        assertEquals(ShadowMediaPlayer.State.END, mPlayers.get(0).getState());
    }

    @Test
    public void otherErrorReachesListenerAndReleasesPlayer() {
        List<Integer> errors = new ArrayList<>();
        mView.setOnErrorListener((mp, what, extra) -> errors.add(what));
        mView.setVideoURI(VIDEO);
        mView.start();
        play(600);
        mPlayers.get(0).invokeErrorListener(MediaPlayer.MEDIA_ERROR_SERVER_DIED, 0);
        assertEquals(List.of(MediaPlayer.MEDIA_ERROR_SERVER_DIED), errors);
        assertEquals(ShadowMediaPlayer.State.END, mPlayers.get(0).getState());
        assertFalse(mView.isPlaying());
        assertEquals(0, mView.getCurrentPosition());
    }

    @Test
    public void measureKeepsTheVideosAspectRatioRoundingUp() {
        int exactly1000 = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        mView.setSurfaceSize(640, 360);
        mView.measure(exactly1000, exactly1000);
        assertEquals(1000, mView.getMeasuredWidth());
        assertEquals(563, mView.getMeasuredHeight());
        mView.setSurfaceSize(360, 640);
        mView.measure(exactly1000, exactly1000);
        assertEquals(563, mView.getMeasuredWidth());
        assertEquals(1000, mView.getMeasuredHeight());
    }
}
