/*
 * Backs the wrapper on API level 8, the only level createInstance sends here. DOM storage, camera
 * display orientation, preview size and shift emulation call the platform directly. Action bar,
 * system UI, menu invalidation and layer type still do nothing or return null, zero or false, and
 * camera info comes from APILevelWrapper4's helper. Its two static helpers, for the external files
 * dir and plugin state, are package-private so that APILevelWrapper11 reuses them.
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

@TargetApi(Build.VERSION_CODES.FROYO)
public class APILevelWrapper8 extends APILevelWrapper {
    protected APILevelWrapper8() {

    }

    @Override
    public File getExternalFilesDir(Context context, String type) {
        return getExternalFilesDirImpl(context, type);
    }

    @Override
    public void setPluginsEnabled(WebSettings settings, boolean pluginsEnabled) {
        setPluginsEnabledImpl(settings, pluginsEnabled);
    }

    @Override
    public void setDomStorageEnabled(WebSettings settings, boolean domStorageEnabled) {
        settings.setDomStorageEnabled(domStorageEnabled);
    }

    @Override
    public Object getActionBar(Activity activity) {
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
        // Plain execute at this level, so the serial and thread-pool variants schedule
        // identically.
        return asyncTask.execute(params);
    }

    @SuppressWarnings("deprecation")
    @Override
    public <Params> AsyncTask<Params, ?, ?> executeOnThreadPoolExecutor(AsyncTask<Params, ?, ?> asyncTask, Params... params) {
        return asyncTask.execute(params);
    }

    @Override
    public void setDisplayOrientation(Camera camera, int degrees) {
        // Degrees go straight to the camera, unlike levels 5 and 7 where they are dropped.
        camera.setDisplayOrientation(degrees);
    }

    @Override
    public void setPreviewSize(Camera.Parameters parameters, int width, int height) {
        parameters.setPreviewSize(width, height);
    }

    @Override
    public void getCameraInfo(int cameraId, CameraInfo cameraInfo) {
        // Camera info still comes from the level 4 helper, while APILevelWrapper11 uses
        // APILevelWrapper9's.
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
        view.emulateShiftHeld();
    }

    @Override
    public void invalidateOptionsMenu(Activity activity) {
        // nop
    }

    @Override
    public void setLayerType(View view, int layerType, Paint paint) {
        // nop
    }

    /**
     * Package-private and static, so APILevelWrapper11 shares it without inheriting from this
     * class. Context.getExternalFilesDir returns null when shared storage is unavailable, and the
     * app's top-level files directory when type is null.
     */
    @TargetApi(Build.VERSION_CODES.FROYO)
    static File getExternalFilesDirImpl(Context context, String type) {
        return context.getExternalFilesDir(type);
    }

    /**
     * Maps true to PluginState.ON and false to OFF; ON_DEMAND is never chosen through this
     * wrapper.
     */
    static void setPluginsEnabledImpl(WebSettings settings, boolean pluginsEnabled) {
        settings.setPluginState(pluginsEnabled ? WebSettings.PluginState.ON : WebSettings.PluginState.OFF);
    }
}
