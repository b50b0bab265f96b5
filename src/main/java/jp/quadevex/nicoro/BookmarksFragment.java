/*
 * Keeps a list of bookmarks and shows each one as title over URL. One pending bookmark can be
 * queued by setAddBookmark. addPendingBookmark merges it into the JSON stored in preferences,
 * saves the result, then rebuilds the adapter's rows from that JSON. The merge runs at once when
 * the view exists, or else from onCreateView.
 */
package jp.quadevex.nicoro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The bookmarks page. The bookmarks are kept in the default preferences as a JSON array of
 * {"url", "title"} under KEY_BOOKMARKS, so they survive a restart.
 */
public class BookmarksFragment extends Fragment {
    private static final String KEY_BOOKMARKS = "bookmarks";

    /**
     * Holds the rows for the SimpleAdapter. The adapter keeps this same list, so the list is
     * cleared and refilled rather than replaced.
     */
    private final ArrayList<HashMap<String, String>> mBookmarks = new ArrayList<>();
    private SimpleAdapter mAdapter;
    /**
     * Holds one pending bookmark. A second setAddBookmark call before the view exists overwrites
     * the first.
     */
    private String mAddUrl;
    private String mAddTitle;

    /**
     * Adds a bookmark; an URL already bookmarked gets the new title. Before the page is attached
     * the bookmark waits until onCreateView.
     */
    public void setAddBookmark(String url, String title) {
        mAddUrl = url;
        mAddTitle = title;
        // mAdapter is set only in onCreateView, so a non-null adapter means the page's view
        // exists.
        if (mAdapter != null) {
            addPendingBookmark();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.bookmarks, container, false);
        ListView list = (ListView) Util.findViewById(root, android.R.id.list);
        mAdapter = new SimpleAdapter(getActivity(), mBookmarks, android.R.layout.simple_list_item_2,
                new String[] { "title", "url" }, new int[] { android.R.id.text1, android.R.id.text2 });
        list.setAdapter(mAdapter);
        list.setEmptyView(Util.findViewById(root, R.id.loading));
        ListEmptyProgressManager emptyProgress = new ListEmptyProgressManager(root);
        emptyProgress.setEmptyText(R.string.empty_bookmarks_fragment);
        // Bookmarks are read straight from preferences, so the empty view shows text and never
        // progress.
        emptyProgress.showEmptyText();
        addPendingBookmark();
        return root;
    }

    private void addPendingBookmark() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        JSONArray bookmarks;
        try {
            // A missing key reads as "[]", which gives an empty list on first use.
            bookmarks = new JSONArray(prefs.getString(KEY_BOOKMARKS, "[]"));
            if (mAddUrl != null) {
                JSONObject bookmark = null;
                // Matches on the exact URL string and stops at the first match.
                for (int i = 0; i < bookmarks.length() && bookmark == null; i++) {
                    if (mAddUrl.equals(bookmarks.getJSONObject(i).getString("url"))) {
                        bookmark = bookmarks.getJSONObject(i);
                    }
                }
                if (bookmark == null) {
                    bookmark = new JSONObject().put("url", mAddUrl);
                    bookmarks.put(bookmark);
                }
                // The found object is the one inside the array, so setting its title updates the
                // stored entry. A null title falls back to the URL: URL u1 with no title is shown
                // as u1.
                bookmark.put("title", mAddTitle == null ? mAddUrl : mAddTitle);
                prefs.edit().putString(KEY_BOOKMARKS, bookmarks.toString()).commit();
                // Cleared after the write so the next onCreateView does not apply the same
                // bookmark again.
                mAddUrl = null;
                mAddTitle = null;
            }
            mBookmarks.clear();
            for (int i = 0; i < bookmarks.length(); i++) {
                JSONObject bookmark = bookmarks.getJSONObject(i);
                HashMap<String, String> row = new HashMap<>();
                row.put("url", bookmark.getString("url"));
                row.put("title", bookmark.getString("title"));
                mBookmarks.add(row);
            }
        } catch (JSONException e) {
            Log.e("NicoRo", e.toString(), e);
        }
        // Runs even after a JSONException, so the list shows whatever rows were built before it.
        mAdapter.notifyDataSetChanged();
    }
}
