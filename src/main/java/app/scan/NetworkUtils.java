/*
 * Makes single HTTP requests for the lookup tasks. followRedirect sends a HEAD request and reports
 * one redirect hop, and download fetches a bounded body with GET, decoded with the Content-Type
 * charset. Every connection gets the same timeouts and is disconnected in a finally block.
 */
package app.scan;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * The HTTP calls of the lookup tasks.
 */
final class NetworkUtils {

    /**
     * Applied separately to connecting and to each read, so a slow body can take longer than this
     * in total.
     */
    private static final int TIMEOUT_MILLIS = 10000;

    enum ContentType {
        HTML("text/html,application/xhtml+xml;q=0.9,*/*;q=0.8");

        private final String accept;

        ContentType(String accept) {
            this.accept = accept;
        }
    }

    private NetworkUtils() {
    }

    /**
     * Asks the address once (HEAD, redirects not followed) and returns where a redirect points,
     * or the same URI when there is none or it is not a web address.
     */
    static URI followRedirect(URI uri) throws IOException {
        // Other schemes, such as mailto, come back unchanged without any network use.
        if (!"http".equalsIgnoreCase(uri.getScheme()) && !"https".equalsIgnoreCase(uri.getScheme())) {
            return uri;
        }
        HttpURLConnection connection = (HttpURLConnection) uri.toURL().openConnection();
        // With automatic following off, the first response's status and Location stay visible, so
        // only one hop is reported.
        connection.setInstanceFollowRedirects(false);
        connection.setRequestMethod("HEAD");
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            int code = connection.getResponseCode();
            String location = connection.getHeaderField("Location");
            if (code >= 300 && code < 400 && location != null) {
                // resolve makes a relative Location such as "/path" absolute against the request's
                // scheme and host.
                return uri.resolve(location.trim());
            }
            return uri;
        } catch (IllegalArgumentException ex) {
            return uri;
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The body of a successful GET, at most maxChars characters, in the charset the server names
     * (UTF-8 when none).
     */
    static CharSequence download(String url, ContentType type, int maxChars) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestProperty("Accept", type.accept);
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try {
            // Any status other than 200, including 204, ends as an IOException.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
            }
            StringBuilder body = new StringBuilder();
            try (Reader reader = new InputStreamReader(connection.getInputStream(), charset(connection.getContentType()))) {
                char[] buffer = new char[1024];
                int read;
                // Each read asks for at most what is left, so the body never exceeds maxChars:
                // with 1500, the reads ask for 1024 and then at most 476. A maxChars of 0 reads
                // nothing.
                while (body.length() < maxChars && (read = reader.read(buffer, 0, Math.min(buffer.length, maxChars - body.length()))) > 0) {
                    body.append(buffer, 0, read);
                }
            }
            return body;
        } finally {
            connection.disconnect();
        }
    }

    private static Charset charset(String contentType) {
        int at = contentType == null ? -1 : contentType.toLowerCase().indexOf("charset=");
        if (at >= 0) {
            try {
                // Takes the text after "charset=" up to the next ';', trimmed and unquoted, so
                // charset="ISO-8859-1" gives ISO-8859-1. Illegal or unsupported names throw
                // IllegalArgumentException subclasses and fall back to UTF-8.
                return Charset.forName(contentType.substring(at + 8).split(";")[0].trim().replace("\"", ""));
            } catch (IllegalArgumentException ignored) {
            }
        }
        return StandardCharsets.UTF_8;
    }
}
