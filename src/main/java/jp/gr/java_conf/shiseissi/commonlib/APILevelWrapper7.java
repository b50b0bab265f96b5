/*
 * Backs the wrapper on API level 7, the only level createInstance sends here. It differs from
 * APILevelWrapper5 only in setDomStorageEnabled, which passes the flag to WebSettings instead of
 * dropping it. Everything else matches. Action bar, system UI, display orientation, menu
 * invalidation and layer type calls do nothing or return null, zero or false. The external files
 * dir, preview size, camera info and shift emulation use APILevelWrapper4's static helpers, and
 * plugins use the deprecated boolean setter.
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

@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
public class APILevelWrapper7 extends APILevelWrapper {
    protected APILevelWrapper7() {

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

    @Override
    public void setDomStorageEnabled(WebSettings settings, boolean domStorageEnabled) {
        // Unlike level 5, the DOM storage flag reaches WebSettings from this level up.
        settings.setDomStorageEnabled(domStorageEnabled);
    }

    @Override
    public Object getActionBar(Activity activity) {
        // Null stands for the missing action bar. Every *_ActionBar method in this class ignores
        // its argument, so callers can pass this value straight back.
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
        // Both executor methods call execute, so serial and thread-pool requests behave the same
        // at this level.
        return asyncTask.execute(params);
    }

    @SuppressWarnings("deprecation")
    @Override
    public <Params> AsyncTask<Params, ?, ?> executeOnThreadPoolExecutor(AsyncTask<Params, ?, ?> asyncTask, Params... params) {
        return asyncTask.execute(params);
    }

    @Override
    public void setDisplayOrientation(Camera camera, int degrees) {
        // nop
    }

    @Override
    public void setPreviewSize(Camera.Parameters parameters, int width, int height) {
        // Preview size goes through APILevelWrapper4's helper here, whereas level 8 and up call
        // Camera.Parameters.setPreviewSize directly.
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
