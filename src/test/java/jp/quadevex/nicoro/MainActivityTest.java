package jp.quadevex.nicoro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Adapter;
import android.widget.HorizontalScrollView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import videoapi.RelatedVideoApiServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final int[] RADIOS = {
            R.id.radio_index, R.id.radio_ranking, R.id.radio_mylist, R.id.radio_video_tag,
            R.id.radio_related_video, R.id.radio_access_history, R.id.radio_bookmarks };

    private final Context mContext = RuntimeEnvironment.getApplication();
    private RelatedVideoApiServer mServer;

    @After
    public void tearDown() {
        if (mServer != null) {
            mServer.stop();
        }
    }

    private ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle(controller.get());
        return controller;
    }

    private Intent intent() {
        return new Intent(mContext, MainActivity.class);
    }

    /** Runs the main looper for half a second, drawing a frame every 16 ms as a display does. */
    private static void idle(Activity activity) {
        View window = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 32; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            window.draw(new Canvas(frame));
        }
    }

    private static RadioGroup radios(MainActivity activity) {
        return (RadioGroup) activity.findViewById(R.id.list_menu);
    }

    private static ViewPager pager(MainActivity activity) {
        return (ViewPager) activity.findViewById(R.id.fragment_list);
    }

    /** The list of the page shown now. */
    private static ListView shownList(MainActivity activity) {
        ViewPager pager = pager(activity);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            View list = page.findViewById(android.R.id.list);
            if (list != null && page.getLeft() == pager.getScrollX()) {
                return (ListView) list;
            }
        }
        return null;
    }

    private static String rows(ListView list) {
        Adapter adapter = list.getAdapter();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.append(((Map<?, ?>) adapter.getItem(i)).get("title")).append(';');
        }
        return rows.toString();
    }

    private static String emptyText(ListView list) {
        View empty = list.getEmptyView();
        TextView text = (TextView) empty.findViewById(R.id.empty_text);
        return empty.getVisibility() == View.VISIBLE && text.getVisibility() == View.VISIBLE
                ? text.getText().toString() : null;
    }

    @Test
    public void startShowsSevenRadiosAndTheDefaultPage() {
        MainActivity activity = start(intent()).get();
        RadioGroup radios = radios(activity);
        assertEquals(7, radios.getChildCount());
        String[] labels = { "Index", "Ranking", "Mylist", "Tags", "Related videos", "History", "Bookmarks" };
        for (int i = 0; i < 7; i++) {
            assertEquals(RADIOS[i], radios.getChildAt(i).getId());
            assertEquals(labels[i], ((RadioButton) radios.getChildAt(i)).getText().toString());
        }
        assertEquals(R.id.radio_index, radios.getCheckedRadioButtonId());
        assertEquals(0, pager(activity).getCurrentItem());

        activity = start(intent().putExtra("DEFAULT_LIST_RADIO", R.id.radio_access_history)).get();
        assertEquals(R.id.radio_access_history, radios(activity).getCheckedRadioButtonId());
        assertEquals(5, pager(activity).getCurrentItem());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // measures the labels' text for real
    public void radioAndPagerFollowEachOther() {
        MainActivity activity = start(intent()).get();
        radios(activity).check(R.id.radio_bookmarks);
        idle(activity);
        assertEquals(6, pager(activity).getCurrentItem());
        // The last radio lies beyond the strip's right edge, so the strip scrolls to it.
        HorizontalScrollView strip = (HorizontalScrollView) radios(activity).getParent();
        View bookmarks = activity.findViewById(R.id.radio_bookmarks);
        assertTrue(strip.getScrollX() > 0);
        assertEquals(strip.getWidth(), bookmarks.getRight() - strip.getScrollX());

        pager(activity).setCurrentItem(2);
        idle(activity);
        assertEquals(R.id.radio_mylist, radios(activity).getCheckedRadioButtonId());
    }

    @Test
    public void rotationLaysTheMenuOutAgainKeepingPageAndPager() {
        ActivityController<MainActivity> controller = start(intent());
        MainActivity activity = controller.get();
        radios(activity).check(R.id.radio_video_tag);
        idle(controller.get());
        ViewPager pager = pager(activity);
        PagerAdapter adapter = pager.getAdapter();

        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        idle(controller.get());
        assertSame(activity, controller.get());
        RadioGroup radios = radios(activity);
        assertTrue(radios.getParent() instanceof ScrollView);
        assertEquals(RadioGroup.VERTICAL, radios.getOrientation());
        assertEquals(7, radios.getChildCount());
        assertEquals(R.id.radio_video_tag, radios.getCheckedRadioButtonId());
        assertSame(pager, pager(activity));
        assertSame(adapter, pager.getAdapter());
        assertEquals(3, pager.getCurrentItem());

        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange(new Configuration(activity.getResources().getConfiguration()));
        idle(controller.get());
        assertTrue(radios(activity).getParent() instanceof HorizontalScrollView);
        assertEquals(R.id.radio_video_tag, radios(activity).getCheckedRadioButtonId());
    }

    @Test
    public void checkedPageComesBackAfterRecreation() {
        ActivityController<MainActivity> controller = start(intent());
        radios(controller.get()).check(R.id.radio_ranking);
        idle(controller.get());
        controller.recreate();
        idle(controller.get());
        assertEquals(R.id.radio_ranking, radios(controller.get()).getCheckedRadioButtonId());
        assertEquals(1, pager(controller.get()).getCurrentItem());
    }

    @Test
    public void bookmarksFromStartAndLaterIntentsAreListedAndKept() {
        MainActivity activity = start(intent().putExtra("DEFAULT_LIST_RADIO", R.id.radio_bookmarks)).get();
        assertEquals("", rows(shownList(activity)));
        assertEquals("No bookmarks", emptyText(shownList(activity)));

        ActivityController<MainActivity> controller = start(intent()
                .putExtra("DEFAULT_LIST_RADIO", R.id.radio_bookmarks)
                .putExtra("BOOKMARKS_ADD_URL", "http://example.com/a")
                .putExtra("BOOKMARKS_ADD_TITLE", "Page A"));
        assertEquals("Page A;", rows(shownList(controller.get())));
        assertNull(emptyText(shownList(controller.get())));

        controller.newIntent(intent()
                .putExtra("BOOKMARKS_ADD_URL", "http://example.com/b")
                .putExtra("BOOKMARKS_ADD_TITLE", "Page B"));
        idle(controller.get());
        assertEquals("Page A;Page B;", rows(shownList(controller.get())));

        activity = start(intent().putExtra("DEFAULT_LIST_RADIO", R.id.radio_bookmarks)).get();
        assertEquals("Page A;Page B;", rows(shownList(activity)));
    }

    @Test
    public void bookmarkFromLaterIntentReachesThePageMadeAfterIt() {
        ActivityController<MainActivity> controller = start(intent());
        controller.newIntent(intent().putExtra("BOOKMARKS_ADD_URL", "http://example.com/c"));
        radios(controller.get()).check(R.id.radio_bookmarks);
        idle(controller.get());
        assertEquals("http://example.com/c;", rows(shownList(controller.get())));
    }

    private void startServer() throws Exception {
        mServer = new RelatedVideoApiServer(0, Path.of("stubs/videoapi/videos.tsv"));
        setApiHost("127.0.0.1:" + mServer.getPort());
    }

    private void setApiHost(String host) {
        PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                .putString(RelatedVideoFragment.KEY_API_HOST, host).commit();
    }

    /** Runs the main looper until the related-videos page has loaded; 10 s at most. */
    private static ListView loaded(MainActivity activity) throws InterruptedException {
        ListView list = shownList(activity);
        View progress = list.getEmptyView().findViewById(R.id.progress);
        for (int i = 0; i < 200 && (progress.getVisibility() == View.VISIBLE || list.getCount() == 0 && emptyText(list) == null); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list;
    }

    private Intent relatedVideoIntent(String number) {
        return intent().putExtra("DEFAULT_LIST_RADIO", R.id.radio_related_video).putExtra("VIDEO_NUMBER", number);
    }

    @Test
    public void relatedVideosOfStartAndLaterIntentsAreListed() throws Exception {
        startServer();
        ActivityController<MainActivity> controller = start(relatedVideoIntent("sm1"));
        assertEquals("Night train window;Mountain trail travel;", rows(loaded(controller.get())));

        controller.newIntent(relatedVideoIntent("sm3"));
        assertEquals("Night train window;", rows(loaded(controller.get())));
    }

    @Test
    public void relatedVideosEmptyAndFailedLoadsShowTheEmptyText() throws Exception {
        startServer();
        ListView list = loaded(start(relatedVideoIntent("sm4")).get());
        assertEquals("", rows(list));
        assertEquals("No related videos", emptyText(list));
        assertNull(ShadowToast.getLatestToast());

        mServer.stop();
        list = loaded(start(relatedVideoIntent("sm1")).get());
        assertEquals("", rows(list));
        assertEquals("No related videos", emptyText(list));
        assertEquals("Could not load the related videos", ShadowToast.getTextOfLatestToast());

        // Without a number the page does not load.
        ShadowToast.reset();
        list = loaded(start(intent().putExtra("DEFAULT_LIST_RADIO", R.id.radio_related_video)).get());
        assertEquals("No related videos", emptyText(list));
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void loaderGivesNullForAStatusOtherThan200() throws Exception {
        startServer();
        assertNull(new NicoJSONLoader(mContext, "127.0.0.1:" + mServer.getPort(), "/api/none").loadInBackground());
        assertEquals("sm2", new NicoJSONLoader(mContext, "127.0.0.1:" + mServer.getPort(), "/api/related_video?v=sm3")
                .loadInBackground().get().getJSONArray("videos").getJSONObject(0).getString("number"));
    }
}
