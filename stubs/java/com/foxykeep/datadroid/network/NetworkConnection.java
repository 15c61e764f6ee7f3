/*
 * Stand-in for the DataDroid library (not served by any registry): only the members this
 * project calls, written from its callers, over HttpURLConnection.
 */
package com.foxykeep.datadroid.network;

import android.content.Context;

import com.foxykeep.datadroid.exception.ConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * One HTTP call. GET sends the parameters as the query. POST sends the post text as the body, the
 * parameters then going in the query, or else the parameters form-encoded as the body. A non-2xx
 * answer throws ConnectionException with the answer's body as its message.
 */
public final class NetworkConnection {

    /**
     * Only GET and POST exist here; DataDroid's Method also offers PUT and DELETE.
     */
    public enum Method {
        GET, POST
    }

    /**
     * Carries only the answer's body; DataDroid's ConnectionResult also holds the answer's header
     * map.
     */
    public static final class ConnectionResult {
        public final String body;

        public ConnectionResult(String body) {
            this.body = body;
        }
    }

    private final String mUrl;
    private Method mMethod = Method.GET;
    private HashMap<String, String> mParameters = new HashMap<>();
    private String mPostText;

    public NetworkConnection(Context context, String url) {
        mUrl = url;
    }

    public void setMethod(Method method) {
        mMethod = method;
    }

    public void setParameters(HashMap<String, String> parameters) {
        mParameters = parameters;
    }

    public void setPostText(String postText) {
        mPostText = postText;
    }

    /** Certificates are always validated: the default trust store is used. */
    public void setSslValidationEnabled(boolean enabled) {
    }

    public ConnectionResult execute() throws ConnectionException {
        String query = encode(mParameters);
        boolean formBody = mMethod != Method.GET && mPostText == null && !query.isEmpty();
        String url = mUrl;
        if (!formBody && !query.isEmpty()) {
            url += (url.contains("?") ? "&" : "?") + query;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(mMethod.name());
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            String body = formBody ? query : mMethod != Method.GET ? mPostText : null;
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", formBody
                        ? "application/x-www-form-urlencoded; charset=UTF-8"
                        : "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            boolean ok = status / 100 == 2;
            String answer = read(ok ? connection.getInputStream() : connection.getErrorStream());
            if (!ok) {
                throw new ConnectionException(answer, status);
            }
            return new ConnectionResult(answer);
        } catch (IOException e) {
            throw new ConnectionException(e);
        } finally {
            if (connection != null) connection.disconnect();
        }
    }

    private static String encode(Map<String, String> parameters) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : parameters.entrySet()) {
                if (query.length() > 0) query.append('&');
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=');
                if (entry.getValue() != null) {
                    query.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
            }
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) return "";
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = stream.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
