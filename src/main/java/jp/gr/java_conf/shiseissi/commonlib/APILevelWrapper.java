/*
 * Gives callers one abstract set of platform calls whose behavior is fixed once by the running
 * Android API level: createInstance picks a subclass, and code then calls the same methods on any
 * device. The action bar is passed around as a plain Object, so no signature names a class that
 * older levels lack. Callers get the bar from getActionBar and hand it back to each *_ActionBar
 * method. The subclasses shown for older levels answer missing features with no-ops, null, zero or
 * false, or with an older platform call.
 */
package jp.gr.java_conf.shiseissi.commonlib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import java.io.File;
import java.util.List;

public abstract class APILevelWrapper {

    protected static final String LOG_TAG = APILevelWrapper.class.getSimpleName();

    /**
     * Thresholds are tested from the highest down, so the first match wins. SDK_INT 10 fails 11
     * and passes 9, giving APILevelWrapper9. SDK_INT 6 falls through to APILevelWrapper5. Anything
     * below 5 gets APILevelWrapper4. Each call builds a new instance.
     */
    public static APILevelWrapper createInstance() {
        if (Build.VERSION.SDK_INT >= 11) {
            return new APILevelWrapper11();
        } else if (Build.VERSION.SDK_INT >= 9) {
            return new APILevelWrapper9();
        } else if (Build.VERSION.SDK_INT >= 8) {
            return new APILevelWrapper8();
        } else if (Build.VERSION.SDK_INT >= 7) {
            return new APILevelWrapper7();
        } else if (Build.VERSION.SDK_INT >= 5) {
            return new APILevelWrapper5();
        } else {
            return new APILevelWrapper4();
        }
    }

    /**
     * Mutable holder that the caller allocates and getCameraInfo fills in place.
     */
    public static class CameraInfo {
        public int facing;
        public int orientation;
    }

    public abstract File getExternalFilesDir(Context context, String type);
    public abstract void setPluginsEnabled(WebSettings settings, boolean pluginsEnabled);
    public abstract void setDomStorageEnabled(WebSettings settings, boolean domStorageEnabled);
    public abstract Object getActionBar(Activity activity);
    public abstract void setDisplayHomeAsUpEnabled_ActionBar(Object actionBar, boolean showHomeAsUp);
    public abstract void setCustomView_ActionBar(Object actionBar, int resId);
    public abstract <T extends View> T getCustomView_ActionBar(Object actionBar);
    public abstract int getHeight_ActionBar(Object actionBar);
    public abstract void show_ActionBar(Object actionBar);
    public abstract void hide_ActionBar(Object actionBar);
    public abstract boolean isShowing_ActionBar(Object actionBar);
    public abstract void setSystemUiVisibility(View view, int visibility);
    public abstract <Params> AsyncTask<Params, ?, ?> executeOnSerialExecutor(AsyncTask<Params, ?, ?> asyncTask, Params... params);
    public abstract <Params> AsyncTask<Params, ?, ?> executeOnThreadPoolExecutor(AsyncTask<Params, ?, ?> asyncTask, Params... params);
    public abstract void setDisplayOrientation(Camera camera, int degrees);
    public abstract void setPreviewSize(Camera.Parameters parameters, int width, int height);
    public abstract void getCameraInfo(int cameraId, CameraInfo cameraInfo);
    public abstract List<Camera.Size> getSupportedPreviewSizes(Camera.Parameters parameters);
    public abstract List<Integer> getSupportedPreviewFormats(Camera.Parameters parameters);
    public abstract void emulateShiftHeld(WebView view);
    public abstract void invalidateOptionsMenu(Activity activity);
    public abstract void setLayerType(View view, int layerType, Paint paint);
}
