/*
 * Holds a value softly and, until weaken is called, strongly as well, so the garbage collector can
 * reclaim it only while it is weakened.
 */
package jp.gr.java_conf.shiseissi.commonlib;

import java.lang.ref.SoftReference;

public class CacheReference<T> {
    private SoftReference<T> mWeak;
    private T mStrength;

    public CacheReference(T t) {
        reset(t);
    }

    public void reset(T t) {
        mWeak = new SoftReference<T>(t);
        mStrength = t;
    }

    public void weaken() {
        mStrength = null;
    }

    /**
     * Returns null, and leaves isStrength false, once the value has been reclaimed.
     */
    public T strengthen() {
        mStrength = mWeak.get();
        return mStrength;
    }

    public T get() {
        return mWeak.get();
    }

    public boolean isStrength() {
        return mStrength != null;
    }
}
