/*
 * A SurfaceView that owns one MediaPlayer and plays a URI on its surface, much like a video view.
 * setVideoURI creates or resets the player and prepares it asynchronously. Start, pause and seek
 * calls made before preparation are kept as reservations, and onPrepared carries them out. When
 * the surface is destroyed and recreated, surfaceCreated prepares the player again from the saved
 * position, and until that finishes the public playback methods read and write saved fields
 * instead of the player. Player callbacks are passed on to the listeners set by the caller, and
 * reported video sizes reshape the fixed surface size to the video's aspect ratio.
 */
package jp.quadevex.nicoro;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.media.MediaPlayer.OnVideoSizeChangedListener;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class MediaSurfaceView extends SurfaceView implements
	SurfaceHolder.Callback,
	OnBufferingUpdateListener,
	OnCompletionListener,
	OnErrorListener,
	OnInfoListener,
	OnPreparedListener,
	OnSeekCompleteListener,
	OnVideoSizeChangedListener
{
	//
	// デバッグ用
	//

	private static final boolean DEBUG_LOGV = false;
	private static final boolean DEBUG_LOGD = false;

	//
	// MediaPlayer設定
	//

	private Uri mUri;
	private MediaPlayer mMediaPlayer;

	//
	// MediaPlayer状態
	//
	
	private boolean mSurfaceOk = false;
	/**
	 * Set by onPrepared and cleared on error, on re-prepare and by clearState. start and seekTo
	 * touch the player directly only while it is set.
	 */
	private boolean mPrepared = false;
	/**
	 * Start and pause requests that could not be applied yet. onPrepared applies each one and
	 * clears it, but only for the current player.
	 */
	private boolean mReserveStart = false;
	private boolean mReservePause = false;

	//
	// 再生状態
	//

	// trueならplayまたはpauseの状態
	// 再生開始後の内部状態変化は別のフラッグでハンドルされる
	private boolean mPlayOrPause = false;

	//
	// Surface破棄→生成時の再開動作
	//

	private boolean mRestoreSurface = false;
	/**
	 * While mRestoreSurface is true, a re-prepare after surface recreation is pending. These two
	 * fields hold whether to pause after restarting and where to seek, and start, pause, seekTo,
	 * isPlaying and getCurrentPosition work on them instead of the player.
	 */
	private boolean mPauseAfterRestoreSurface = false;
	private int mSeekAfterRestoreSurface = 0;
	// mPositionOnSurfaceDestroyed == 0: 再生中以外
	// mPositionOnSurfaceDestroyed != 0: 再生中
	private boolean mRestartAfterDestroySurface = false;
	/**
	 * Taken in surfaceDestroyed. onError restarts from it without a surface, setting
	 * mRestartAfterDestroySurface so that onPrepared seeks here and starts.
	 */
	private int mPositionOnSurfaceDestroyed = 0;

	//
	// View表示サイズ
	//

	private int mSurfaceWidth = 0;
	/**
	 * The box passed to setFixedSize, which onMeasure also uses as the aspect ratio. 0 by 0 means
	 * unset, so the first valid video size is taken as is.
	 */
	private int mSurfaceHeight = 0;
	/**
	 * Last size reported by the player; 0 when it is unknown or the stream has no video.
	 */
	private int mVideoWidth = 0;
	private int mVideoHeight = 0;

	//
	// その他状態
	//

	private int mSeekWhenPrepared = 0;

	//
	// コンストラクタ
	//

	public MediaSurfaceView(Context context) {
		super(context);
		init();
	}

	public MediaSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MediaSurfaceView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Registers for surface callbacks and asks for focus. SURFACE_TYPE_PUSH_BUFFERS is required
	 * for video on old Android releases and is ignored on newer ones.
	 */
	private void init() {
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		setFocusable(true);
		setFocusableInTouchMode(true);
		requestFocus();
	}

	//
	// Viewサイズ設定
	//

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Starts from the size the parent allows, then shrinks one side so the result keeps the
		// mSurfaceWidth:mSurfaceHeight ratio, comparing cross products instead of dividing.
		// Example: a 640x360 box in 1000x1000 gives 640000 > 360000, so height becomes (639 +
		// 360000) / 640 = 563, which is 562.5 rounded up.
		int width = getDefaultSize(mSurfaceWidth, widthMeasureSpec);
		int height = getDefaultSize(mSurfaceHeight, heightMeasureSpec);
		if (mSurfaceWidth > 0 && mSurfaceHeight > 0) {
			int vw_h = mSurfaceWidth * height;
			int w_vh = width * mSurfaceHeight;
			if (vw_h > w_vh) {
				// 切り捨ての補正
				height = (mSurfaceWidth - 1 + w_vh) / mSurfaceWidth;
			} else if (vw_h < w_vh) {
				// 切り捨ての補正
				width = (mSurfaceHeight - 1 + vw_h) / mSurfaceHeight;
			}
		}
		setMeasuredDimension(width, height);
	}

	//
	// MediaPlayer各種リスナ
	//

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
		if (DEBUG_LOGV)
			Log.v("NicoRo", "MediaSurfaceView.onVideoSizeChange");
		// The listener sees every report, including 0 by 0, but the surface size changes only for
		// a real video size.
		mVideoWidth = width;
		mVideoHeight = height;
		if (mOnVideoSizeChangedListener != null)
			mOnVideoSizeChangedListener.onVideoSizeChanged(mp, width, height);
		if (mVideoWidth != 0 && mVideoHeight != 0)
			updateValidVideoSize();
	}

	@Override
	public void onSeekComplete(MediaPlayer mp) {
		if (DEBUG_LOGV)
			Log.v("NicoRo", "MediaSurfaceView.onSeekComplete");
		if (mOnSeekCompleteListener != null)
			mOnSeekCompleteListener.onSeekComplete(mp);
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		if (DEBUG_LOGV)
			Log.v("NicoRo", "MediaSurfaceView.onPrepared");
		// mPrepared is set first so that the seekTo call below reaches the player rather than
		// being stored again.
		mPrepared = true;
		mVideoWidth = mp.getVideoWidth();
		mVideoHeight = mp.getVideoHeight();
		if (mOnPreparedListener != null)
			mOnPreparedListener.onPrepared(mp);
		if (mVideoWidth != 0 && mVideoHeight != 0)
			updateValidVideoSize();
		// Three cases follow: a re-prepare after surface recreation, a restart without a surface
		// after an error, or a normal open that applies the reservations made before preparation.
		if (mRestoreSurface) {
			if (DEBUG_LOGV)
				Log.v("NicoRo", "MediaSurfaceView.onPrepared: mRestoreSurface");
			mRestoreSurface = false;
			// If the surface went away again during preparation, nothing is started and the saved
			// seek target stays in mSeekAfterRestoreSurface.
			if (mSurfaceOk) {
				try {
					int currentPos = mSeekAfterRestoreSurface;
					mSeekAfterRestoreSurface = 0;
					mp.seekTo(currentPos);
					mp.start();
					// mPauseAfterRestoreSurface reflects the start and pause calls made during the
					// re-prepare, so the last of them decides.
					if (mPauseAfterRestoreSurface) {
						mPauseAfterRestoreSurface = false;
						mp.pause();
					}
				} catch (IllegalStateException ex) {
					Log.e("NicoRo", ex.toString(), ex);
					onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			}
		} else if (mRestartAfterDestroySurface) {
			if (DEBUG_LOGV)
				Log.v("NicoRo", "MediaSurfaceView.onPrepared: mRestartAfterDestroySurface");
			mRestartAfterDestroySurface = false;
			int currentPos = mPositionOnSurfaceDestroyed;
			mPositionOnSurfaceDestroyed = 0;
			mp.seekTo(currentPos);
			mp.start();
		} else {
			if (mSeekWhenPrepared != 0) {
				if (DEBUG_LOGV)
					Log.v("NicoRo", "MediaSurfaceView.onPrepared: mSeekWhenPrepared");
				seekTo(mSeekWhenPrepared);
			}
			// The identity check skips a callback from a player that is no longer the current one.
			if (mReserveStart && mp == mMediaPlayer) {
				if (DEBUG_LOGV)
					Log.v("NicoRo", "MediaSurfaceView.onPrepared: mReserveStart");
				mp.start();
				mReserveStart = false;
			}
			if (mReservePause && mp == mMediaPlayer) {
				if (DEBUG_LOGV)
					Log.v("NicoRo", "MediaSurfaceView.onPrepared: mReservePause");
				// The flag is cleared even when the player was not playing, so a pause reservation
				// never outlives preparation.
				if (mp.isPlaying())
					mp.pause();
				mReservePause = false;
			}
		}
	}

	private void updateValidVideoSize() {
		if (mSurfaceWidth == 0 && mSurfaceHeight == 0) {
			mSurfaceWidth = mVideoWidth;
			mSurfaceHeight = mVideoHeight;
		} else {
			// onMeasure()と同じ処理
			int width = mSurfaceWidth;
			int height = mSurfaceHeight;
			// Example: with a 1000x1000 box and 640x360 video, 640000 > 360000, so height = (639 +
			// 360000) / 640 = 563 and the box becomes 1000x563.
			int vw_h = mVideoWidth * height;
			int w_vh = width * mVideoHeight;
			if (vw_h > w_vh) {
				// 切り捨ての補正
				height = (mVideoWidth - 1 + w_vh) / mVideoWidth;
			} else if (vw_h < w_vh) {
				// 切り捨ての補正
				width = (mVideoHeight - 1 + vw_h) / mVideoHeight;
			}
			mSurfaceWidth = width;
			mSurfaceHeight = height;
		}
		// 実際の表示サイズを設定する
		SurfaceHolder holder = getHolder();
		holder.setFixedSize(mSurfaceWidth, mSurfaceHeight);
	}

	@Override
	public boolean onInfo(MediaPlayer mp, int what, int extra) {
		// Returns false when no listener is set, telling the player the info was not handled.
		return mOnInfoListener != null ? mOnInfoListener.onInfo(mp, what, extra) : false;
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		if (DEBUG_LOGV)
			Log.v("NicoRo", "MediaSurfaceView.onError");
		// Returning true at the end tells MediaPlayer the error is handled, so it does not go on
		// to call onCompletion.
		mPrepared = false;
		// Surface破棄時に再生中だった場合は、Surfaceなしで準備し直して再開する
		// Only once: an error while it prepares again is reported like any other.
		if (!mSurfaceOk && mPositionOnSurfaceDestroyed != 0 && !mRestartAfterDestroySurface) {
			// Posted so that the reset runs after this callback returns, on the view's thread. The
			// player is reset, given no display and prepared again; onPrepared then seeks to
			// mPositionOnSurfaceDestroyed and starts.
			post(new Runnable() { public void run() {
				MediaPlayer mp = mMediaPlayer;
				if (mp != null) {
					try {
						if (DEBUG_LOGV)
							Log.v("NicoRo", "MediaSurfaceView.onError: into Runnable()");
						mPrepared = false;
						mRestartAfterDestroySurface = true;
						mp.reset();
						mp.setDisplay(null);
						mp.setDataSource(getContext(), mUri);
						mp.prepareAsync();
					} catch (IllegalStateException ex) {
						Log.e("NicoRo", ex.toString(), ex);
						onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					} catch (IOException ex) {
						Log.e("NicoRo", ex.toString(), ex);
						onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
					}
				}
			}});
		} else {
			if (mOnErrorListener != null)
				mOnErrorListener.onError(mp, what, extra);
			// release nulls the player and clears all playback state, so playing again needs
			// another setVideoURI.
			release();
		}
		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		if (DEBUG_LOGV)
			Log.v("NicoRo", "MediaSurfaceView.onCompletion");
		if (mOnCompletionListener != null)
			mOnCompletionListener.onCompletion(mp);
	}

	@Override
	public void onBufferingUpdate(MediaPlayer mp, int percent) {
		if (DEBUG_LOGV)
			Log.v("NicoRo", "MediaSurfaceView.onBufferingUpdate");
	}

	//
	// Surface状態
	//

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (DEBUG_LOGV)
			Log.v("NicoRo", "MediaSurfaceView.surfaceCreated");
		mSurfaceOk = true;
		// mPlayOrPause is set only by openVideo, so a player that was never opened just gets the
		// display.
		MediaPlayer mp = mMediaPlayer;
		if (mp != null) {
			// MediaPlayerにSurfaceを設定しなおし
			mp.setDisplay(holder);
			// Playingフラグなら最初からか、surface消失からの再開処理
			if (mPlayOrPause && !mRestoreSurface) {
				// The player is rebuilt from its current position rather than only given the new
				// display. The branches record the wanted state for afterwards: a playing player
				// resumes, a reserved start is used up and resumes, and anything else stays
				// paused.
				try {
					if (mp.isPlaying()) {
						mp.pause();
						mPauseAfterRestoreSurface = false;
					} else if (mReserveStart) {
						mPauseAfterRestoreSurface = false;
						mReserveStart = false;
					} else {
						mPauseAfterRestoreSurface = true;
					}
					// surface破棄の前後で位置の継続に必要
					mSeekAfterRestoreSurface = mp.getCurrentPosition();
					// mPrepared is cleared so nothing touches the player before onPrepared; once
					// mRestoreSurface is set, the public methods use the saved fields.
					mPrepared = false;
					mp.reset();
					mp.setDataSource(getContext(), mUri);
					mp.prepareAsync();
					mRestoreSurface = true;
				} catch (IllegalStateException ex) {
					Log.e("NicoRo", ex.toString(), ex);
					onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				} catch (IOException ex) {
					Log.e("NicoRo", ex.toString(), ex);
					onError(mp, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		if (DEBUG_LOGV)
			Log.v("NicoRo", "MediaSurfaceView.surfaceChanged: width: " + width + ", height: " + height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if (DEBUG_LOGV)
			Log.v("NicoRo", "MediaSurfaceView.surfaceDestroyed");
		// The position is saved only while playing. A paused player leaves 0, so a later onError
		// reports the error instead of restarting without a surface.
		mSurfaceOk = false;
		mPositionOnSurfaceDestroyed = 0;
		MediaPlayer mp = mMediaPlayer;
		if (mp != null) {
			if (mp.isPlaying())
				mPositionOnSurfaceDestroyed = mp.getCurrentPosition();
			// Surfaceを解除
			mp.setDisplay(null);
		}
	}

	// 各種リスナの登録・解除
	private OnPreparedListener mOnPreparedListener;
	private OnErrorListener mOnErrorListener;
	private OnCompletionListener mOnCompletionListener;
	private OnInfoListener mOnInfoListener;
	private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
	private OnSeekCompleteListener mOnSeekCompleteListener;

	public void setOnPreparedListener(
			OnPreparedListener onPreparedListener) {
		mOnPreparedListener = onPreparedListener;
	}

	public void setOnErrorListener(
			OnErrorListener onErrorListener) {
		mOnErrorListener = onErrorListener;
	}

	public void setOnCompletionListener(
			OnCompletionListener onCompletionListener) {
		mOnCompletionListener = onCompletionListener;
	}

	public void setOnInfoListener(
			OnInfoListener onInfoListener) {
		mOnInfoListener = onInfoListener;
	}

	public void setOnVideoSizeChangedListener(
			OnVideoSizeChangedListener onVideoSizeChangedListener) {
		mOnVideoSizeChangedListener = onVideoSizeChangedListener;
	}

	public void setOnSeekCompleteListener(
			OnSeekCompleteListener onSeekCompleteListener) {
		mOnSeekCompleteListener = onSeekCompleteListener;
	}

	//
	// 再生まわり操作関数
	//

	public void setVideoPath(String file) {
		// The string goes through Uri.parse, so a plain file path becomes a URI with no scheme.
		setVideoURI(Uri.parse(file));
	}

	public void setVideoURI(Uri uri) {
		// Any current playback is dropped, because openVideo resets the player and clears all
		// state before preparing the new source.
		mUri = uri;
		openVideo();
		requestLayout();
		invalidate();
	}

	public void start() {
		// During a re-prepare the request only changes the saved pause flag. Otherwise it is
		// reserved first, and the reservation is dropped only once the player has really started,
		// so an early call is carried out by onPrepared.
		if (mRestoreSurface) {
			if (DEBUG_LOGV)
				Log.v("NicoRo", "MediaSurfaceView.start: mRestoreSurface");
			// restore surface時の特例
			mPauseAfterRestoreSurface = false;
		} else {
			if (DEBUG_LOGV)
				Log.v("NicoRo", "MediaSurfaceView.start: normal");
			mReserveStart = true;
			if (mPrepared) {
				try {
					MediaPlayer mp = mMediaPlayer;
					if (mp != null) {
						mp.start();
						mReserveStart = false;
					}
				} catch (IllegalStateException ex) {
					Log.e("NicoRo", ex.toString(), ex);
					onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				}
			}
		}
	}

	public void stopPlayback() {
		if (DEBUG_LOGV)
			Log.v("NicoRo", "MediaSurfaceView.stopPlayback");
		// Clearing mRestoreSurface makes a pending onPrepared take the normal branch, so the
		// re-prepare no longer seeks and starts from the saved position.
		if (mRestoreSurface) {
			if (DEBUG_LOGV)
				Log.v("NicoRo", "MediaSurfaceView.stopPlayback: mRestoreSurface");
			mRestoreSurface = false;
        }
		try {
			MediaPlayer mp = mMediaPlayer;
			if (mp != null)
				mp.stop();
		} catch (IllegalStateException ex) {
			Log.e("NicoRo", ex.toString(), ex);
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	public void pause() {
		if (mRestoreSurface) {
			if (DEBUG_LOGV)
				Log.v("NicoRo", "MediaSurfaceView.pause: mRestoreSurface");
			// restore surface時の特例
			mPauseAfterRestoreSurface = true;
		} else {
			if (DEBUG_LOGV)
				Log.v("NicoRo", "MediaSurfaceView.pause: normal");
			// If the player is not playing, the reservation stays set, and onPrepared pauses after
			// a reserved start.
			mReservePause = true;
			try {
				MediaPlayer mp = mMediaPlayer;
				if (mp != null && mp.isPlaying()) {
					mp.pause();
					mReservePause = false;
				}
			} catch (IllegalStateException ex) {
				Log.e("NicoRo", ex.toString(), ex);
				onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	public boolean isPlaying() {
		boolean ret;
		// During a re-prepare this reports the wanted state, because the player itself has not
		// started yet.
		if (mRestoreSurface) {
			// restore surface時の特例
			ret = !mPauseAfterRestoreSurface;
		} else {
			try {
				MediaPlayer mp = mMediaPlayer;
				ret = mp != null && mp.isPlaying();
			} catch (IllegalStateException ex) {
				Log.e("NicoRo", ex.toString(), ex);
				onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				ret = false;
			}
		}
		return ret;
	}

	public int getCurrentPosition() {
		int ret;
		// During a re-prepare the saved seek target is reported, so the position holds steady
		// across surface recreation.
		if (mRestoreSurface) {
			if (DEBUG_LOGV)
				Log.v("NicoRo", "MediaSurfaceView.getCurrentPosition: mRestoreSurface");
			// restore surface時の特例
			ret = mSeekAfterRestoreSurface;
		} else {
			try {
				MediaPlayer mp = mMediaPlayer;
				ret = (mp != null) ? mp.getCurrentPosition() : 0;
			} catch (IllegalStateException ex) {
				Log.e("NicoRo", ex.toString(), ex);
				onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
				ret = 0;
			}
		}
		if (DEBUG_LOGD)
			Log.d("NicoRo", "MediaSurfaceView.getCurrentPosition: " + ret);
		return ret;
	}

	public void seekTo(int msec) {
		if (mRestoreSurface) {
			if (DEBUG_LOGV)
				Log.v("NicoRo", "MediaSurfaceView.seekTo: mRestoreSurface");
			// restore surface時の特例
			mSeekAfterRestoreSurface = msec;
		} else {
			if (DEBUG_LOGD)
				Log.d("NicoRo", "MediaSurfaceView.seekTo: msec: " + msec);
			try {
				MediaPlayer mp = mMediaPlayer;
				// Before preparation the target is only stored. onPrepared calls this again once
				// mPrepared is set, which seeks and clears it. A stored 0 counts as no seek.
				if (mp != null && mPrepared) {
					mp.seekTo(msec);
					mSeekWhenPrepared = 0;
				} else {
					mSeekWhenPrepared = msec;
				}
			} catch (IllegalStateException ex) {
				Log.e("NicoRo", ex.toString(), ex);
				onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		}
	}

	public void release() {
		if (DEBUG_LOGV)
			Log.v("NicoRo", "MediaSurfaceView.release");
		MediaPlayer mp = mMediaPlayer;
		if (mp != null) {
			// 停止してから解放する
			try {
				if (DEBUG_LOGD)
					Log.d("NicoRo", "MediaSurfaceView.release: call MediaPlayer.stop()");
				// An IllegalStateException from stop is only logged, so the player is still
				// released.
				mp.stop();
			} catch (IllegalStateException ex) {
				Log.e("NicoRo", ex.toString(), ex);
			}
			mp.release();
			mMediaPlayer = null;
		}
		// mUri, mSurfaceOk and the listeners survive; only playback and size state is cleared.
		clearState();
	}

	//
	// その他、独自サポート関数
	//

	public int getVideoWidth() {
		return mVideoWidth;
	}

	public int getVideoHeight() {
		return mVideoHeight;
	}

	/**
	 * Sets the box that the next video size is fitted into, and that onMeasure uses for its ratio.
	 * Passing 0 by 0 makes the next valid video size be taken as is.
	 */
	public void setSurfaceSize(int width, int height) {
		if (DEBUG_LOGV)
			Log.v("NicoRo", "MediaSurfaceView.setSurfaceSize");
		mSurfaceWidth = width;
		mSurfaceHeight = height;
		SurfaceHolder holder = getHolder();
		holder.setFixedSize(mSurfaceWidth, mSurfaceHeight);
	}

	//
	// ローカル状態クリア、開始関数
	//

	private void clearState() {
		// Surface presence stays in mSurfaceOk, which only the holder callbacks change.
		mSeekWhenPrepared = 0;
		mSurfaceWidth = 0;
		mSurfaceHeight = 0;
		mVideoWidth = 0;
		mVideoHeight = 0;
		mPrepared = false;
		mReserveStart = false;
		mReservePause = false;
		mPlayOrPause = false;
		mRestoreSurface = false;
		mPauseAfterRestoreSurface = false;
		mSeekAfterRestoreSurface = 0;
		mRestartAfterDestroySurface = false;
		mPositionOnSurfaceDestroyed = 0;
	}

	private void openVideo() {
		if (DEBUG_LOGV)
			Log.v("NicoRo", "MediaSurfaceView.openVideo");
		// A null player means first use or an earlier release. Otherwise reset returns the player
		// to idle so that a new source can be set.
		if (mMediaPlayer == null) {
			if (DEBUG_LOGV)
				Log.v("NicoRo", "MediaSurfaceView.openVideo: create new MediaPlayer");
			createMediaPlayer();
		} else {
			if (DEBUG_LOGV)
				Log.v("NicoRo", "MediaSurfaceView.openVideo: reset MediaPlayer");
			mMediaPlayer.reset();
		}
		clearState();
		// Marks the player as opened, which surfaceCreated checks before rebuilding it on a new
		// surface. clearState clears it again on release.
		mPlayOrPause = true;
		try {
			MediaPlayer mp = mMediaPlayer;
			mp.setDataSource(getContext(), mUri);
			mp.prepareAsync();
		} catch (IllegalArgumentException ex) {
			// Every failure here goes to onError. Because clearState zeroed the saved position,
			// that reports to the listener and releases the player.
			Log.e("NicoRo", ex.toString(), ex);
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (SecurityException ex) {
			Log.e("NicoRo", ex.toString(), ex);
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IllegalStateException ex) {
			Log.e("NicoRo", ex.toString(), ex);
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		} catch (IOException ex) {
			Log.e("NicoRo", ex.toString(), ex);
			onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
		}
	}

	private void createMediaPlayer() {
		MediaPlayer mp = new MediaPlayer();
		mMediaPlayer = mp;
		mp.setOnBufferingUpdateListener(this);
		mp.setOnCompletionListener(this);
		mp.setOnErrorListener(this);
		mp.setOnInfoListener(this);
		mp.setOnPreparedListener(this);
		mp.setOnSeekCompleteListener(this);
		mp.setOnVideoSizeChangedListener(this);
		// Without a surface, surfaceCreated attaches the display later.
		if (mSurfaceOk)
			mp.setDisplay(getHolder());
		// STREAM_MUSIC ties the playback volume to the media volume controls.
		mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
		mp.setScreenOnWhilePlaying(true);
	}
}
