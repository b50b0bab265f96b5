/*
 * Handler that forwards each message to a Callback held only through a weak reference, so the
 * handler never keeps the callback alive. Messages that arrive after the callback is collected or
 * released are dropped.
 */
package jp.quadevex.nicoro;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

public class HandlerWrapper extends Handler {

    private static final boolean DEBUG_LOGD = false;
    private WeakReference<Callback> mCallback;

    public HandlerWrapper(Callback cb) {
        super();
        mCallback = new WeakReference<Callback>(cb);
    }

    public HandlerWrapper(Callback cb, Looper looper) {
        super(looper);
        mCallback = new WeakReference<Callback>(cb);
    }

    @Override
    public void handleMessage(Message msg) {
        Callback cb = mCallback.get();
        if (cb != null) {
            cb.handleMessage(msg);
        }
    }

    public void release() {
        Callback cb = mCallback.get();
        if (cb != null) {
            // Swaps in an empty reference so later messages are dropped; if the callback was
            // already collected, nothing changes.
            mCallback = new WeakReference<Callback>(null);
        }
    }

}
