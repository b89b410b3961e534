/*
 * Downloads the URL as HTML through NetworkUtils with a limit of 4096 and takes the text after the
 * first <title> up to the next '<'. It appends that title, cut to 100 characters plus an ellipsis,
 * together with the URL. A failed download, an empty page or no title ends the task with nothing
 * shown.
 */
package app.scan;

import android.widget.TextView;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Background task: fetches HTML from a URL and extracts the &lt;title&gt; tag.
 */
final class TitleFetchTask extends UrlTask {

    /**
     * Case-sensitive, so an uppercase TITLE tag does not match.
     */
    private static final Pattern TITLE_PATTERN =
            Pattern.compile("<title>([^<]+)");

    private final String url;

    TitleFetchTask(TextView display, com.google.zxing.client.result.URIParsedResult record) {
        super(display);
        this.url = record.getURI();
    }

    @Override
    void execute() {
        CharSequence html;
        try {
            html = NetworkUtils.download(
                    url, NetworkUtils.ContentType.HTML, 4096);
        } catch (IOException e) {
            return;
        }

        if (html == null || html.length() <= 0) {
            return;
        }

        Matcher matcher = TITLE_PATTERN.matcher(html);
        if (!matcher.find()) {
            return;
        }

        String title = matcher.group(1);
        if (title == null || title.isEmpty()) {
            return;
        }

        // Limit title length for display purposes
        if (title.length() > 100) {
            title = title.substring(0, 100) + "...";
        }
        append(url, null, new String[]{title}, url);
    }
}
