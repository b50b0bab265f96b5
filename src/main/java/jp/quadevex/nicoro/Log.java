/*
 * Each method hands its arguments unchanged to the android.util.Log method of the same name. The
 * fragments here use e to log JSON errors under the tag NicoRo.
 */
package jp.quadevex.nicoro;

/**
 * The app's log calls, handed on to android.util.Log.
 */
public class Log {

    public static void v(String tag, String msg) {
        android.util.Log.v(tag, msg);
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        android.util.Log.w(tag, msg);
    }

    public static void w(String tag, String msg, Throwable tr) {
        android.util.Log.w(tag, msg, tr);
    }

    public static void e(String tag, String msg, Throwable tr) {
        android.util.Log.e(tag, msg, tr);
    }
}
