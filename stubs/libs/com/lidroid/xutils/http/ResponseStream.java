// Stand-in for xUtils 2's ResponseStream: the body of a successful synchronous request, read once
// as UTF-8 text.
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;

public class ResponseStream {

    private final HttpURLConnection connection;

    /**
     * Takes an HttpURLConnection here, whereas xUtils 2 builds it from an Apache HttpResponse.
     */
    public ResponseStream(HttpURLConnection connection) {
        this.connection = connection;
    }

    public String readString() throws IOException {
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            connection.disconnect();
        }
    }
}
