package jp.quadevex.nicoro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The start command (see README): starts one Activity under Robolectric as a device would, prints
 * what its screen shows and saves a PNG of its window. Not part of the test run.
 * -Dstart.activity=CLASS, -Dstart.data=URI, -Dextra.NAME=string, -Dintextra.NAME=int,
 * -Dpref.KEY=string (default preferences), -Dstart.media.duration=MS (the host's part: the
 * duration Robolectric's MediaPlayer plays the data URI for).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartCommand {

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Class<? extends Activity> activityClass = Class.forName(
                System.getProperty("start.activity", MainActivity.class.getName())).asSubclass(Activity.class);
        Intent intent = new Intent(context, activityClass);
        String data = System.getProperty("start.data");
        if (data != null) {
            intent.setData(Uri.parse(data));
        }
        SharedPreferences.Editor prefs = PreferenceManager.getDefaultSharedPreferences(context).edit();
        for (String name : System.getProperties().stringPropertyNames()) {
            String value = System.getProperty(name);
            if (name.startsWith("extra.")) {
                intent.putExtra(name.substring("extra.".length()), value);
            } else if (name.startsWith("intextra.")) {
                intent.putExtra(name.substring("intextra.".length()), (int) Long.decode(value).longValue());
            } else if (name.startsWith("pref.")) {
                prefs.putString(name.substring("pref.".length()), value);
            }
        }
        prefs.commit();
        String duration = System.getProperty("start.media.duration");
        if (data != null && duration != null) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, intent.getData()),
                    new ShadowMediaPlayer.MediaInfo(Integer.parseInt(duration), 0));
        }

        Activity activity = Robolectric.buildActivity(activityClass, intent).setup().get();
        // The host's clock follows the real one. Settled: the same screen for one second; 10 s at
        // most.
        String screen = "";
        long end = System.currentTimeMillis() + 10000;
        for (int same = 0; same < 20 && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            String now = describe(activity.getWindow().getDecorView(), "");
            same = now.equals(screen) ? same + 1 : 0;
            screen = now;
        }
        System.out.println("=== " + activityClass.getSimpleName() + " (title: " + activity.getTitle() + ")");
        System.out.print(screen);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        System.out.println("=== one second later");
        System.out.print(describe(activity.getWindow().getDecorView(), ""));

        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = "target/start-" + activityClass.getSimpleName() + ".png";
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("=== saved " + png);
    }

    /** The texts of a list row's views, joined by " | ". */
    private static String texts(View row) {
        if (row instanceof TextView) {
            return ((TextView) row).getText().toString();
        }
        StringBuilder texts = new StringBuilder();
        for (int i = 0; row instanceof ViewGroup && i < ((ViewGroup) row).getChildCount(); i++) {
            texts.append(texts.length() == 0 ? "" : " | ").append(texts(((ViewGroup) row).getChildAt(i)));
        }
        return texts.toString();
    }

    /**
     * The texts of the shown views, with checked buttons, selected pages and list rows. Views
     * scrolled out of the window (radios out of the strip, the pager's neighbour pages) are
     * marked "(off screen)".
     */
    private static String describe(View view, String indent) {
        if (!view.isShown()) {
            return "";
        }
        StringBuilder out = new StringBuilder();
        String offScreen = view.getGlobalVisibleRect(new Rect()) ? "" : "  (off screen)";
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(indent).append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText());
            if (view instanceof CompoundButton && ((CompoundButton) view).isChecked()) {
                out.append("  [checked]");
            }
            out.append(offScreen).append('\n');
        } else if (view instanceof ViewPager) {
            out.append(indent).append("ViewPager: page ").append(((ViewPager) view).getCurrentItem()).append('\n');
        } else if (view instanceof AdapterView) {
            Adapter adapter = ((AdapterView<?>) view).getAdapter();
            int count = adapter == null ? 0 : adapter.getCount();
            out.append(indent).append(view.getClass().getSimpleName()).append(": ").append(count).append(" rows")
                    .append(offScreen).append('\n');
            for (int i = 0; i < count; i++) {
                boolean checked = view instanceof AbsListView && ((AbsListView) view).isItemChecked(i);
                out.append(indent).append("  ").append(texts(adapter.getView(i, null, (ViewGroup) view)))
                        .append(checked ? "  [checked]" : "").append('\n');
            }
            return out.toString();
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.append(describe(group.getChildAt(i), indent + "  "));
            }
        }
        return out.toString();
    }
}
