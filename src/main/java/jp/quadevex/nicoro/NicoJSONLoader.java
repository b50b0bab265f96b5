/*
 * Fetches one JSON object from an API URI on a loader background thread, sending the stored
 * cookie_user_session preference value, and returns it wrapped in a CacheReference, or null if the
 * fetch or parse failed. A new HTTP client is built for each load and its connection manager is
 * shut down afterwards. The request in flight is kept in a volatile field so that onReset can
 * abort it from another thread.
 */
package jp.quadevex.nicoro;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.AsyncTaskLoader;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

import jp.gr.java_conf.shiseissi.commonlib.CacheReference;

public class NicoJSONLoader extends AsyncTaskLoader<CacheReference<JSONObject>> {
	private final String mHostname;
	private final String mUri;
	/**
	 * Written on the background thread and read by abortHttpRequest; it is null when no request is
	 * running.
	 */
	private volatile HttpUriRequest mHttpRequest;

	public NicoJSONLoader(final Context context, final String hostname,
			final String uri) {
		super(context);
		this.mHostname = hostname;
		mUri = uri;
	}

	@Override
	public CacheReference<JSONObject> loadInBackground() {
		final SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getContext());
		final String cookieUserSession = prefs.getString(
				"cookie_user_session", null);
		final HttpUriRequest request = Util.createRequestGetSingleLineDataFromAPI(
				mUri, cookieUserSession, null);
		mHttpRequest = request;
		final JSONObject dataJSON;
		{
			final DefaultHttpClient client = Util.createHttpClient();
			try {
				dataJSON = doInBackground(client, request);
			} finally {
				// The finally block shuts the client down even when the load throws.
				client.getConnectionManager().shutdown();
			}
		}

		mHttpRequest = null;
		return dataJSON != null ? new CacheReference<>(dataJSON) : null;
	}

	private JSONObject doInBackground(final DefaultHttpClient client,
			final HttpUriRequest request) {
		JSONObject obj = null;
		try {
			client.getCookieStore().clear();
			// Each caught exception below is logged and leaves obj null.
			obj = Util.getJSONFromAPI(client, mHostname, request);
		} catch (final ClientProtocolException e) {
			Log.e("NicoRo", e.toString(), e);
		} catch (final IOException e) {
			// An abort from onReset shows up as an IOException here, and is logged as a warning
			// instead of an error.
			if (request.isAborted()) {
				Log.w("NicoRo", e.toString(), e);
			} else {
				Log.e("NicoRo", e.toString(), e);
			}
		} catch (final JSONException e) {
			Log.e("NicoRo", e.toString(), e);
		}
		return obj;
	}

	@Override
	protected void onReset() {
		abortHttpRequest();
		mHttpRequest = null;
	}

	@Override
	protected void onStartLoading() {
		// Every start forces a new network load; no earlier result is kept to deliver.
		forceLoad();
	}

	@Override
	protected void onStopLoading() {
		// Only the field is cleared, and the request is not aborted, so a later onReset can no
		// longer abort a request that is still running.
		mHttpRequest = null;
	}

	@Override
	public void onCanceled(CacheReference<JSONObject> data) {
		if (data != null) {
			// A canceled result is never delivered, so its reference is weakened here.
			data.weaken();
		}
	}

	private void abortHttpRequest() {
		final HttpUriRequest request = mHttpRequest;
		if (request != null && !request.isAborted()) {
			request.abort();
		}
	}
}
