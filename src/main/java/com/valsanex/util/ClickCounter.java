package com.valsanex.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a JSON object to a server script as the request body and reads the JSON object it
 * answers with.
 */
public class ClickCounter {

    /**
     * Returns null when the server cannot be reached or its reply is not a JSON object.
     */
    public JSONObject makeHttpRequest(String url, String method, JSONObject params) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // Connecting may take 14 s and each read may wait up to 20 s. Passing either limit
            // throws an IOException, so the caller gets null.
            connection.setConnectTimeout(14000);
            connection.setReadTimeout(20000);
            connection.setRequestMethod(method);
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            OutputStream out = connection.getOutputStream();
            out.write(params.toString().getBytes("UTF-8"));
            out.close();

            // This throws IOException for an HTTP error status, so error replies also give null.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // The whole reply is collected before decoding, so a UTF-8 character split across two
            // reads is not garbled.
            for (int n; (n = in.read(buffer)) != -1; ) {
                reply.write(buffer, 0, n);
            }
            in.close();
            return new JSONObject(reply.toString("UTF-8"));
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Disconnecting runs on every path, including after a failure.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
