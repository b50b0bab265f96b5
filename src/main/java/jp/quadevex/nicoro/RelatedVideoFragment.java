/*
 * Lists the videos related to one video number, with the title above the number. setVideoNumber,
 * onCreate and onActivityCreated decide when load runs. load clears the list and restarts loader
 * 0, and onCreateLoader builds a NicoJSONLoader for the related_video path on the configured host.
 * onLoadFinished turns the "videos" array into rows, or shows a toast when there is no result. The
 * number is kept across recreation through the saved state.
 */
package jp.quadevex.nicoro;

import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import jp.gr.java_conf.shiseissi.commonlib.CacheReference;

/**
 * The related-videos page: lists the videos related to the number given by setVideoNumber,
 * loaded from the API host set in the default preferences (KEY_API_HOST, "host" or "host:port").
 */
public class RelatedVideoFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<CacheReference<JSONObject>> {
    public static final String KEY_API_HOST = "api_host";
    /**
     * Key under which the number is saved in onSaveInstanceState and read back in onCreate.
     */
    private static final String KEY_VIDEO_NUMBER = "VIDEO_NUMBER";

    private final ArrayList<HashMap<String, String>> mVideos = new ArrayList<>();
    private SimpleAdapter mAdapter;
    /**
     * Non-null only after onCreateView, so setVideoNumber uses it to tell whether the page is
     * live.
     */
    private ListEmptyProgressManager mEmptyProgress;
    private String mVideoNumber;

    /**
     * Loads the related videos of number: at once on a live page, else when the page is shown.
     */
    public void setVideoNumber(String number) {
        mVideoNumber = number;
        if (mEmptyProgress != null) {
            load();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A number set before onCreate wins over the saved one.
        if (mVideoNumber == null && savedInstanceState != null) {
            mVideoNumber = savedInstanceState.getString(KEY_VIDEO_NUMBER);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.related_video, container, false);
        ListView list = (ListView) Util.findViewById(root, android.R.id.list);
        mAdapter = new SimpleAdapter(getActivity(), mVideos, android.R.layout.simple_list_item_2,
                new String[] { "title", "number" }, new int[] { android.R.id.text1, android.R.id.text2 });
        list.setAdapter(mAdapter);
        list.setEmptyView(Util.findViewById(root, R.id.loading));
        mEmptyProgress = new ListEmptyProgressManager(root);
        mEmptyProgress.setEmptyText(R.string.empty_related_video_fragment);
        mEmptyProgress.showEmptyText();
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A number that arrived before the view existed starts its load here, once the activity is
        // created.
        if (mVideoNumber != null) {
            load();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY_VIDEO_NUMBER, mVideoNumber);
    }

    private void load() {
        mVideos.clear();
        mAdapter.notifyDataSetChanged();
        mEmptyProgress.showEmptyProgress();
        // restartLoader with the same id 0 drops any earlier load, so only the latest number's
        // result is delivered.
        getLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<CacheReference<JSONObject>> onCreateLoader(int id, Bundle args) {
        // The host is read again for each load and defaults to localhost.
        String host = PreferenceManager.getDefaultSharedPreferences(getActivity())
                .getString(KEY_API_HOST, "localhost");
        // Uri.encode escapes the number for the query, so "sm 9" becomes "sm%209".
        return new NicoJSONLoader(getActivity(), host,
                "/api/related_video?v=" + Uri.encode(mVideoNumber));
    }

    @Override
    public void onLoadFinished(Loader<CacheReference<JSONObject>> loader, CacheReference<JSONObject> data) {
        mVideos.clear();
        // A null result, or a CacheReference whose get() returns null, is handled as a failed
        // load.
        JSONObject json = data == null ? null : data.get();
        if (json == null) {
            Toast.makeText(getActivity(), R.string.toast_related_video_fail, Toast.LENGTH_LONG).show();
        } else {
            try {
                JSONArray videos = json.getJSONArray("videos");
                for (int i = 0; i < videos.length(); i++) {
                    JSONObject video = videos.getJSONObject(i);
                    HashMap<String, String> row = new HashMap<>();
                    row.put("number", video.getString("number"));
                    row.put("title", video.getString("title"));
                    mVideos.add(row);
                }
            } catch (JSONException e) {
                // Rows parsed before a malformed entry stay in the list.
                Log.e("NicoRo", e.toString(), e);
            }
        }
        mAdapter.notifyDataSetChanged();
        // The empty text is set in both cases, but it only shows when no rows were added.
        mEmptyProgress.showEmptyText();
    }

    /**
     * The rows hold only strings taken from the JSON and not the JSONObject, so nothing here needs
     * releasing.
     */
    @Override
    public void onLoaderReset(Loader<CacheReference<JSONObject>> loader) {
    }
}
