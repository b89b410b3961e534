/*
 * Runs as a UrlTask. It parses the scanned URI, then calls NetworkUtils.followRedirect repeatedly
 * and appends each new address, stopping after five hops or when a lookup returns the URI it was
 * given. An unparsable URI ends the task with nothing shown. An IOException from a lookup
 * propagates out of execute.
 */
package app.scan;

import android.content.Context;
import android.widget.TextView;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Background task: follows URL redirects and displays each hop.
 */
final class RedirectFollowTask extends UrlTask {

    private final com.google.zxing.client.result.URIParsedResult item;
    private final String tag = "Redirect";

    RedirectFollowTask(
            TextView display, com.google.zxing.client.result.URIParsedResult item, Context context) {
        super(display);
        this.item = item;
    }

    @Override
    void execute() throws IOException {
        URI original;
        try {
            original = new URI(item.getURI());
        } catch (URISyntaxException e) {
            return;
        }

        URI previous = original;
        URI current = NetworkUtils.followRedirect(original);

        int redirectionLimit = 5;
        int redirectionCount = 0;
        // Example: A redirects to B, B to C, and C returns C, so B and C are appended and the loop
        // stops when C equals C.
        while (redirectionCount++ < redirectionLimit
                && !previous.equals(current)) {
            append(
                    item.getDisplayResult(),
                    null,
                    new String[]{tag + " : " + current.toString()},
                    current.toString()
            );
            previous = current;
            current = NetworkUtils.followRedirect(current);
        }
    }
}
