/*
 * Backs the wrapper on API level 11 and above by calling each platform method straight through.
 * The external files dir and plugin state reuse APILevelWrapper8's static helpers, and camera info
 * reuses APILevelWrapper9's, so a change to those helpers also changes this level. The action bar
 * methods cast their Object argument to ActionBar, so it must be the value returned by
 * getActionBar.
 */
package jp.gr.java_conf.shiseissi.commonlib;

import android.annotation.TargetApi;
import android.app.ActionBar;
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

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class APILevelWrapper11 extends APILevelWrapper {
    /**
     * Protected, so code outside this package and its subclasses gets an instance through
     * createInstance.
     */
    protected APILevelWrapper11() {

    }

    @Override
    public File getExternalFilesDir(Context context, String type) {
        return APILevelWrapper8.getExternalFilesDirImpl(context, type);
    }

    @Override
    public void setPluginsEnabled(WebSettings settings, boolean pluginsEnabled) {
        APILevelWrapper8.setPluginsEnabledImpl(settings, pluginsEnabled);
    }

    @Override
    public void setDomStorageEnabled(WebSettings settings, boolean domStorageEnabled) {
        settings.setDomStorageEnabled(domStorageEnabled);
    }

    @Override
    public Object getActionBar(Activity activity) {
        // Activity.getActionBar returns null when the activity has no action bar. Callers must
        // check before passing the result on, since each *_ActionBar method here casts and
        // dereferences it.
        return activity.getActionBar();
    }

    @Override
    public void setDisplayHomeAsUpEnabled_ActionBar(Object actionBar, boolean showHomeAsUp) {
        ((ActionBar) actionBar).setDisplayHomeAsUpEnabled(showHomeAsUp);
    }

    @Override
    public void setCustomView_ActionBar(Object actionBar, int resId) {
        ((ActionBar) actionBar).setCustomView(resId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View> T getCustomView_ActionBar(Object actionBar) {
        // Unchecked cast: T is inferred from the caller's target type, so a mismatched view type
        // fails with ClassCastException where the result is assigned, not here.
        return (T) ((ActionBar) actionBar).getCustomView();
    }

    @Override
    public int getHeight_ActionBar(Object actionBar) {
        return ((ActionBar) actionBar).getHeight();
    }

    @Override
    public void show_ActionBar(Object actionBar) {
        ((ActionBar) actionBar).show();
    }

    @Override
    public void hide_ActionBar(Object actionBar) {
        ((ActionBar) actionBar).hide();
    }

    @Override
    public boolean isShowing_ActionBar(Object actionBar) {
        return ((ActionBar) actionBar).isShowing();
    }

    @Override
    public void setSystemUiVisibility(View view, int visibility) {
        view.setSystemUiVisibility(visibility);
    }

    @Override
    public <Params> AsyncTask<Params, ?, ?> executeOnSerialExecutor(AsyncTask<Params, ?, ?> asyncTask, Params... params) {
        // SERIAL_EXECUTOR is shared across the process, so this task waits behind every other task
        // queued on it and they run one at a time in submission order.
        return asyncTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, params);
    }

    @Override
    public <Params> AsyncTask<Params, ?, ?> executeOnThreadPoolExecutor(AsyncTask<Params, ?, ?> asyncTask, Params... params) {
        // THREAD_POOL_EXECUTOR lets this task run in parallel with others, so tasks started here
        // must not rely on each other's order.
        return asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
    }

    @Override
    public void setDisplayOrientation(Camera camera, int degrees) {
        camera.setDisplayOrientation(degrees);
    }

    @Override
    public void setPreviewSize(Camera.Parameters parameters, int width, int height) {
        parameters.setPreviewSize(width, height);
    }

    @Override
    public void getCameraInfo(int cameraId, CameraInfo cameraInfo) {
        APILevelWrapper9.getCameraInfoImpl(cameraId, cameraInfo);
    }

    @Override
    public List<Camera.Size> getSupportedPreviewSizes(Camera.Parameters parameters) {
        return parameters.getSupportedPreviewSizes();
    }

    @Override
    public List<Integer> getSupportedPreviewFormats(Camera.Parameters parameters) {
        return parameters.getSupportedPreviewFormats();
    }

    @Override
    public void emulateShiftHeld(WebView view) {
        view.emulateShiftHeld();
    }

    @Override
    public void invalidateOptionsMenu(Activity activity) {
        activity.invalidateOptionsMenu();
    }

    @Override
    public void setLayerType(View view, int layerType, Paint paint) {
        view.setLayerType(layerType, paint);
    }
}
