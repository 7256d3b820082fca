/*
 * Gives subclasses one blocking helper that downloads a URL as text, so it must be called off the
 * main thread.
 */
package com.torvetec.module.framework.base.model.remote.net;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Base of a model's remote source: plain HTTP GET of text.
 */
public abstract class RemoteDataSource {
    protected Context context;

    public RemoteDataSource(Context context) {
        this.context = context;
    }

    /**
     * Fetches url and returns the body as UTF-8 text; any status other than 200 is an IOException.
     */
    protected String get(String url) throws IOException {
        // openConnection does not connect yet; the request is sent by getResponseCode.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Ten seconds to connect, and ten seconds for each read that waits for data.
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(10000);
        try {
            int code = connection.getResponseCode();
            // Only exactly 200 counts as success, so a 204 or any other 2xx also throws.
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " " + url);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // The body is collected in 8 KB chunks and decoded only once it is complete, so a
                // multi-byte character split across two reads is still decoded correctly.
                byte[] buffer = new byte[8192];
                int length;
                while ((length = in.read(buffer)) != -1) {
                    out.write(buffer, 0, length);
                }
                return out.toString("UTF-8");
            }
        } finally {
            // Runs on success and on every exception, so the connection is always released.
            connection.disconnect();
        }
    }
}
