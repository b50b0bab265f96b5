/*
 * Plays a video by wiring a SurfaceVideoDrawer, a StreamAudioPlayer and an FFmpegVideoDecoder into
 * the base player fragment, and drives them from handler messages. The video loader listener turns
 * loader events into messages 19 (enough cached) and 18 (loading finished), and each of these runs
 * an asynchronous FFmpeg prepare. Surface callbacks set mIsSurfaceOk, and once canStartPlay holds,
 * startPlay starts audio and decoding. Pause, restart, seek and position queries go to the three
 * components only while mIsFinish is false. On destroy, the drawer and decoder quit in parallel,
 * and the fields are then reset to their NullObject instances.
 */
package jp.quadevex.nicoro;

import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FFmpegPlayerFragment extends AbstractPlayerFragment implements SurfaceVideoDrawer.DrawMessage, FFmpegVideoDecoder.SeekerBase {

    private static final boolean DEBUG_TRACE = false;
    private static final boolean DEBUG_LOGV = false;
    private static final boolean DEBUG_LOGD = false;

    /**
     * Handler ids handed to the drawer in onCreateView, so its surface callbacks come back through
     * handleMessage.
     */
    private static final int MSG_ID_SURFACE_READY = 257;
    private static final int MSG_ID_SURFACE_DESTROYED = 258;

    /**
     * Each component starts as a NullObject instance, so calls made before onCreateView or after
     * onDestroyImplPost need no null checks.
     */
    private SurfaceVideoDrawerInterface mSurfaceVideoDrawer = SurfaceVideoDrawerInterface.NullObject.getInstance();
    StreamAudioPlayerInterface mStreamAudioPlayer = StreamAudioPlayerInterface.NullObject.getInstance();
    private FFmpegVideoDecoderInterface mFFmpegVideoDecoder = FFmpegVideoDecoderInterface.NullObject.getInstance();

    private boolean mIsSurfaceOk;
    private final Rational mRationalDebugLog = null;

    /**
     * Volatile, so a write is visible to any other thread that reads these flags.
     */
    private volatile boolean mIsPlaying = false;
    private volatile boolean mIsPause = false;
    volatile boolean mIsFinish;
    volatile boolean mIsDecodedComplete;
    /**
     * Last parent-screen size seen by onGlobalLayout; both start at zero, so the first layout with
     * a nonzero size is always forwarded to the decoder.
     */
    private int mDisplayWidth = 0;
    private int mDisplayHeight = 0;

    @Override
    public boolean handleMessage(Message msg) {
        // Returns true for every message, including those passed on to the superclass.
        switch (msg.what) {
        case MSG_ID_SURFACE_READY:
            assert mIsVideoCachedOk;
            mIsSurfaceOk = true;
            // Playback starts here only if it has not started yet and every condition in
            // canStartPlay holds; otherwise some later event has to start it.
            if (!mIsPlaying && canStartPlay()) {
                startPlay();
            }
            break;

        case MSG_ID_SURFACE_DESTROYED:
            mIsSurfaceOk = false;
            break;

        // video loading finished
        case 18:
            super.handleMessage(msg);
            // Runs after the superclass has handled the finish. If the cached path never set
            // mIsVideoCachedOk, or its prepare failed and cleared it, the prepare is retried here
            // on the finished file.
            if (!mIsVideoCachedOk) {
                final FFmpegVideoDecoderInterface.PrepareFFmpegTask prepare = new FFmpegVideoDecoderInterface.PrepareFFmpegTask(mFFmpegVideoDecoder) {

                    @Override
                    protected void onPostExecute(Boolean result) {
                        final Handler h = mHandler;
                        final Exception exception = getException();
                        if (exception != null) {
                            // The exception text goes to the base handler as the obj of message 7.
                            h.obtainMessage(7, exception.toString()).sendToTarget();
                        } else if (!result) {
                            h.obtainMessage(7, getString(R.string.errormessage_ffmpeg_prepare)).sendToTarget();
                        }
                    }

                };
                prepare.executeWrapper(true);
            }
            break;

        // enough video data cached
        case 19:
            // Set before the prepare runs and cleared again if the prepare returns false, so the
            // later finish message (18) retries it.
            mIsVideoCachedOk = true;
            {
                final FFmpegVideoDecoderInterface.PrepareFFmpegTask prepare = new FFmpegVideoDecoderInterface.PrepareFFmpegTask(mFFmpegVideoDecoder) {

                    @Override
                    protected void onPostExecute(Boolean result) {
                        final Handler h = mHandler;
                        final Exception exception = getException();
                        if (exception != null) {
                            h.obtainMessage(7, exception.toString()).sendToTarget();
                        } else if (!result) {
                            // A thrown exception posts an error instead and leaves the flag set;
                            // only a plain false result clears it.
                            mIsVideoCachedOk = false;
                        }
                    }

                };
                prepare.executeWrapper(true);
            }
            break;

        default:
            super.handleMessage(msg);
            break;
        }
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onCreateView, which passes mVideoLoader to the decoder's constructor.
        initializeVideoLoader();

        mIsSurfaceOk = false;
        mIsPlaying = false;
        mIsPause = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ffmpegplayer, container, false);
        mSurfaceVideoDrawer = new SurfaceVideoDrawer((SurfaceView) view.findViewById(R.id.surface));
        mSurfaceVideoDrawer.registerEventHandler(mHandler, MSG_ID_SURFACE_READY, MSG_ID_SURFACE_DESTROYED, 15);
        // The drawer calls back drawMessage to overlay the comments on each frame.
        mSurfaceVideoDrawer.setDrawMessage(this);
        mStreamAudioPlayer = new StreamAudioPlayer(mContext);
        // The decoder writes into the drawer and the audio player, and receives this fragment as
        // its SeekerBase, so seeks come back through seekBySecondBase.
        mFFmpegVideoDecoder = new FFmpegVideoDecoder(mSurfaceVideoDrawer, mStreamAudioPlayer, mVideoLoader, mContext, mLastOrientation, this);
        mFFmpegVideoDecoder.setCacheDecodeFirst(true);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Tells the decoder the fragment is visible on start and hidden again in onStop.
        mFFmpegVideoDecoder.setIsVisible(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        mFFmpegVideoDecoder.setIsVisible(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDestroyImpl() {
        // Set first, so the position, pause and seek forwarders stop calling into the components
        // while they shut down.
        mIsFinish = true;
        releaseDecoderAndPlayer();
        super.onDestroyImpl();
    }

    @Override
    public void onDestroyImplPost() {
        super.onDestroyImplPost();
        // Runs after the superclass post-destroy step; dropping the real components before the
        // forced collection lets their memory be reclaimed.
        mStreamAudioPlayer = StreamAudioPlayerInterface.NullObject.getInstance();
        mSurfaceVideoDrawer = SurfaceVideoDrawerInterface.NullObject.getInstance();
        mFFmpegVideoDecoder = FFmpegVideoDecoderInterface.NullObject.getInstance();
        Util.gcStrong();
    }

    private void releaseDecoderAndPlayer() {
        // A cached pool lets both quitAsync tasks run at the same time. The latch count of 2
        // matches the two calls, and await returns once both have counted it down. The audio
        // player finishes synchronously on this thread in the meantime. If the wait is
        // interrupted, the error is logged and the executor is shut down without waiting any
        // longer.
        final ExecutorService executor = Executors.newCachedThreadPool();
        final CountDownLatch latch = new CountDownLatch(2);
        mSurfaceVideoDrawer.quitAsync(executor, latch);
        mFFmpegVideoDecoder.quitAsync(executor, latch);
        mStreamAudioPlayer.finish();
        try {
            latch.await();
        } catch (InterruptedException e) {
            Log.e("NicoRo", e.toString(), e);
        }
        executor.shutdown();
    }

    @Override
    protected void onOrientationChanged(int newOrientation) {
        mFFmpegVideoDecoder.setOrientation(newOrientation);
    }

    @Override
    public void onGlobalLayout() {
        PlayerActivity activity = getPlayerActivity();
        if (activity != null) {
            RelativeLayout parentScreen = activity.getParentScreen();
            int width = parentScreen.getWidth();
            int height = parentScreen.getHeight();
            // Only a real size change is forwarded. For example, a rotation from 1280×720 to
            // 720×1280 updates the decoder, while repeated layout passes at the same size do
            // nothing.
            if ((width != mDisplayWidth) || (height != mDisplayHeight)) {
                mDisplayWidth = width;
                mDisplayHeight = height;
                mFFmpegVideoDecoder.updateDisplaySize(width, height);
                mFFmpegVideoDecoder.updateSurfaceSize();
            }
        }
    }

    @Override
    protected boolean canStartPlay() {
        // Requires all of these: the fragment is resuming, the surface exists, the video is either
        // cached enough or fully downloaded, and the comment data is loaded.
        return (mStateManager.isResuming() && mIsSurfaceOk && (mIsVideoCachedOk || mIsVideoDownloadOk) && mMessageChatController.isMessageDataOk());
    }

    @Override
    protected void startPlay() {
        // Blocks the calling thread for 500 ms after a forced collection, before any component
        // starts.
        Util.gcStrong();
        SystemClock.sleep(500);
        super.startPlay(mThumbInfo);
        mIsPlaying = true;
        mIsPause = false;
        // The flags are reset before the components start, so the forwarders below act on the new
        // session.
        mIsFinish = false;
        mStreamAudioPlayer.prepareStart();
        mIsDecodedComplete = false;
        mFFmpegVideoDecoder.prepareDecode();
        mFFmpegVideoDecoder.start();
        mHandler.sendEmptyMessage(12);
        postStartPlayIfIsRestored();
    }

    @Override
    public StringBuilder appendCurrentPlayTime(StringBuilder text) {
        // Fills the shared mRationalCurrentPlayTime from the drawer's position. After finish, it
        // keeps whatever value it last held.
        getCurrentPositionVideoPlay(mRationalCurrentPlayTime);
        long num = mRationalCurrentPlayTime.num;
        int den = mRationalCurrentPlayTime.den;
        return appendCurrentPlayTimeCommon(text, num, den);
    }

    @Override
    public boolean hasTotalPlayTime() {
        return true;
    }

    @Override
    public void getCurrentPositionVideoPlay(Rational result) {
        // When finished, result is left unchanged; the other position getters below follow the
        // same rule.
        if (!mIsFinish) {
            mSurfaceVideoDrawer.getCurrentPosition(result);
        }
    }

    @Override
    protected void getCurrentPositionAudioPlay(Rational result) {
        if (!mIsFinish) {
            mStreamAudioPlayer.getCurrentPosition(result);
        }
    }

    @Override
    protected void getCurrentPositionVideoDecode(Rational result) {
        if (!mIsFinish) {
            mFFmpegVideoDecoder.getCurrentPositionVideoDecode(result);
        }
    }

    @Override
    protected void getCurrentPositionAudioDecode(Rational result) {
        if (!mIsFinish) {
            mFFmpegVideoDecoder.getCurrentPositionAudioDecode(result);
        }
    }

    @Override
    protected boolean switchPausePlay() {
        if (!mIsFinish) {
            // While the audio player is still in its leading dummy data, the toggle is refused and
            // returns false, and the button image is not updated.
            if (!mStreamAudioPlayer.isInDummyDataAtStart()) {
                if (!mIsPause) {
                    pausePlay();
                } else {
                    restartPlay();
                }
                setButtonPauseImage();
                return true;
            }
        }
        return false;
    }

    @Override
    protected void pausePlay() {
        if (!mIsFinish) {
            // A pause requested during the leading dummy data is reserved rather than applied at
            // once, while the drawer and decoder pause immediately.
            if (mStreamAudioPlayer.isInDummyDataAtStart()) {
                mStreamAudioPlayer.reservePause();
            } else {
                mStreamAudioPlayer.pause();
            }
            mSurfaceVideoDrawer.pause();
            mFFmpegVideoDecoder.pause();
            mIsPause = true;
        }
    }

    @Override
    protected void restartPlay() {
        if (!mIsFinish) {
            mStreamAudioPlayer.restart();
            mSurfaceVideoDrawer.restart();
            mFFmpegVideoDecoder.restart();
            mIsPause = false;
        }
    }

    @Override
    protected boolean isPausePlay() {
        // Reports paused after finish, and also during the leading dummy data, even if no pause
        // was requested.
        if (!mIsFinish) {
            if (!mStreamAudioPlayer.isInDummyDataAtStart()) {
                return mIsPause;
            }
        }
        return true;
    }

    @Override
    protected void seekBySecond(int second) {
        if (!mIsFinish) {
            mFFmpegVideoDecoder.seekBySecond(second);
        }
    }

    @Override
    public void seekBySecondBase(int second) {
        // Called by the decoder through SeekerBase, so the shared seek handling runs after the
        // decoder has taken the seek.
        seekBySecondCommon(second);
    }

    @Override
    protected VideoLoaderInterface.EventListener createVideoLoaderEventListener() {
        // Loader events are only turned into handler messages, so the real work runs on the
        // handler's thread.
        return new VideoLoaderInterface.EventListener() {

            @Override
            public void onStarted(VideoLoaderInterface videoLoader) {
            }

            @Override
            public void onCached(VideoLoaderInterface videoLoader) {
                mHandler.sendEmptyMessage(19);
            }

            @Override
            public void onFinished(VideoLoaderInterface videoLoader) {
                mHandler.sendEmptyMessage(18);
            }

            @Override
            public void onOccurredError(VideoLoaderInterface videoLoader, String message) {
                mHandler.obtainMessage(4, message).sendToTarget();
            }

            @Override
            public void onNotifyProgress(int current, int total) {
                Handler h = mHandler;
                // keep only the latest progress notification
                h.removeMessages(5);
                // current and total travel as arg1 and arg2.
                h.obtainMessage(5, current, total).sendToTarget();
            }
        };
    }

    @Override
    public StringBuilder appendVideoResolution(StringBuilder text) {
        if (!mIsFinish) {
            // Produces text such as "640×360" using the multiplication sign U+00D7.
            text = text.append(mFFmpegVideoDecoder.getVideoOriginalWidth()).append('\u00D7').append(mFFmpegVideoDecoder.getVideoOriginalHeight());
        }
        return text;
    }

    @Override
    public StringBuilder appendPlayerInfo(StringBuilder text) {
        return text.append(getString(R.string.info_play_data_ffmpeg));
    }

    @Override
    public void drawMessage(Canvas canvas, int vpos) {
        // Resetting the matrix makes the comments draw in plain canvas pixels instead of under the
        // video's transform.
        canvas.setMatrix(null);
        mMessageChatController.drawMessage(canvas, vpos, canvas.getWidth(), canvas.getHeight(), getMessageDisable());
    }

    @Override
    protected int getVpos() {
        // The same position the drawer passes to drawMessage.
        return mSurfaceVideoDrawer.getVpos();
    }

    @Override
    public void enableSeekBar() {
        // Enabling the seek bar is deferred to the handler through message 10.
        mHandler.sendEmptyMessage(10);
    }

}
