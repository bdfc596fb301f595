/*
 * Sends one HTTP request with HttpURLConnection and reads the whole reply as a UTF-8 string. copy
 * is the shared stream pump that SetTone also uses to save tones. A non-200 status or an
 * IOException comes back as null, so callers test for null instead of catching.
 */
package jalbenia.iphringtone.utils;

import org.apache.http.NameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

/**
 * Makes one HTTP request and returns the response body, or null when the request fails.
 */
public class HttpServiceHandler {
    public final static int POST = 2;

    /**
     * POST (2) sends the pairs form-encoded; any other method is a plain GET of url.
     */
    public String makeServiceCall(String url, int method, List<NameValuePair> params) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // The pairs (a, 1) and (b, x y) become the body a=1&b=x+y: names and values are
            // URL-encoded in UTF-8, and '&' goes only between pairs. params must be non-null for a
            // POST.
            if (method == POST) {
                StringBuilder body = new StringBuilder();
                for (NameValuePair pair : params) {
                    if (body.length() > 0) {
                        body.append('&');
                    }
                    body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(pair.getValue(), "UTF-8"));
                }
                // setDoOutput has to come before getOutputStream, and writing the body is what
                // makes the request a POST.
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(body.toString().getBytes("UTF-8"));
                out.close();
            }
            // getResponseCode sends the request if it has not gone yet. Any status other than 200
            // returns null without reading a body.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            ByteArrayOutputStream response = new ByteArrayOutputStream();
            copy(connection.getInputStream(), response);
            return response.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Copies in to out and closes both.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Reads up to 8192 bytes at a time until read returns -1. The finally block closes both
        // streams even when a read or write fails, so callers hand over both streams.
        try {
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
