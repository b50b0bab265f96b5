/*
 * Backs the wrapper on API levels 5 and 6, the range createInstance sends here. Action bar, system
 * UI flags, DOM storage, display orientation, menu invalidation and layer type are answered with
 * no-ops or with null, zero or false. The external files dir, preview size, camera info and shift
 * emulation go through APILevelWrapper4's static helpers. Both executor methods fall back to plain
 * execute, so callers get the same scheduling whichever one they pick.
 */
package jp.gr.java_conf.shiseissi.commonlib;

import android.annotation.TargetApi;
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

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class APILevelWrapper5 extends APILevelWrapper {
    protected APILevelWrapper5() {

    }

    @Override
    public File getExternalFilesDir(Context context, String type) {
        return APILevelWrapper4.getExternalFilesDirImpl(context, type);
    }

    @SuppressWarnings("deprecation")
    @Override
    public void setPluginsEnabled(WebSettings settings, boolean pluginsEnabled) {
        settings.setPluginsEnabled(pluginsEnabled);
    }

    /**
     * The flag is dropped here; APILevelWrapper7 and APILevelWrapper8 pass it on to WebSettings.
     */
    @Override
    public void setDomStorageEnabled(WebSettings settings, boolean domStorageEnabled) {
        // nop
    }

    @Override
    public Object getActionBar(Activity activity) {
        // There is no action bar object at this level. Every *_ActionBar method below ignores its
        // argument, so passing this null back to them does nothing.
        return null;
    }

    @Override
    public void setDisplayHomeAsUpEnabled_ActionBar(Object actionBar, boolean showHomeAsUp) {
        // nop
    }

    @Override
    public void setCustomView_ActionBar(Object actionBar, int resId) {
        // nop
    }

    @Override
    public <T extends View> T getCustomView_ActionBar(Object actionBar) {
        return null;
    }

    @Override
    public int getHeight_ActionBar(Object actionBar) {
        // A height of 0 means any offset computed from the bar height adds nothing.
        return 0;
    }

    @Override
    public void show_ActionBar(Object actionBar) {
        // nop
    }

    @Override
    public void hide_ActionBar(Object actionBar) {
        // nop
    }

    @Override
    public boolean isShowing_ActionBar(Object actionBar) {
        return false;
    }

    @Override
    public void setSystemUiVisibility(View view, int visibility) {
        // nop
    }

    @SuppressWarnings("deprecation")
    @Override
    public <Params> AsyncTask<Params, ?, ?> executeOnSerialExecutor(AsyncTask<Params, ?, ?> asyncTask, Params... params) {
        // Plain execute, exactly as executeOnThreadPoolExecutor below, so ordering between tasks
        // is whatever the platform's default AsyncTask scheduling gives.
        return asyncTask.execute(params);
    }

    @SuppressWarnings("deprecation")
    @Override
    public <Params> AsyncTask<Params, ?, ?> executeOnThreadPoolExecutor(AsyncTask<Params, ?, ?> asyncTask, Params... params) {
        return asyncTask.execute(params);
    }

    /**
     * The requested rotation is dropped, so the preview keeps the camera's default orientation.
     */
    @Override
    public void setDisplayOrientation(Camera camera, int degrees) {
        // nop
    }

    @Override
    public void setPreviewSize(Camera.Parameters parameters, int width, int height) {
        APILevelWrapper4.setPreviewSizeImpl(parameters, width, height);
    }

    @Override
    public void getCameraInfo(int cameraId, CameraInfo cameraInfo) {
        APILevelWrapper4.getCameraInfoImpl(cameraId, cameraInfo);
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
        APILevelWrapper4.emulateShiftHeldImpl(view);
    }

    @Override
    public void invalidateOptionsMenu(Activity activity) {
        // nop
    }

    @Override
    public void setLayerType(View view, int layerType, Paint paint) {
        // nop
    }
}
