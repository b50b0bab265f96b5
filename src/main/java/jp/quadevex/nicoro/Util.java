/*
 * Holds helpers for views and for the JSON API. createRequestGetSingleLineDataFromAPI builds a GET
 * with optional cookie and User-Agent headers. getJSONFromAPI sends that request through a
 * DefaultHttpClient to a "host[:port]" string and returns the body parsed as JSON.
 */
package jp.quadevex.nicoro;

import android.view.View;

import java.io.IOException;
import java.net.URI;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

import jp.gr.java_conf.shiseissi.commonlib.ViewUtil;

public class Util {

    public static View findViewById(View view, int id) {
        return ViewUtil.findViewById(view, id);
    }

    /**
     * A GET of uri, with the user_session cookie when there is one.
     */
    public static HttpUriRequest createRequestGetSingleLineDataFromAPI(String uri,
            String cookieUserSession, String userAgent) {
        HttpGet request = new HttpGet(uri);
        if (cookieUserSession != null) {
            // No Cookie header is sent when cookieUserSession is null. A value of "abc" sends
            // Cookie: user_session=abc.
            request.addHeader("Cookie", "user_session=" + cookieUserSession);
        }
        if (userAgent != null) {
            // setHeader replaces any User-Agent already on the request.
            request.setHeader("User-Agent", userAgent);
        }
        return request;
    }

    public static DefaultHttpClient createHttpClient() {
        return new DefaultHttpClient();
    }

    /**
     * Sends request to hostname ("host" or "host:port") and parses the body as one JSON object.
     * A status other than 200 throws.
     */
    public static JSONObject getJSONFromAPI(DefaultHttpClient client, String hostname,
            HttpUriRequest request) throws ClientProtocolException, IOException, JSONException {
        URI host = URI.create("http://" + hostname);
        HttpResponse response = client.execute(new HttpHost(host.getHost(), host.getPort()), request);
        int status = response.getStatusLine().getStatusCode();
        if (status != HttpStatus.SC_OK) {
            throw new ClientProtocolException("HTTP status " + status + ": " + request.getURI());
        }
        // The body is decoded as UTF-8 unless the response names its own charset.
        return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
    }
}
