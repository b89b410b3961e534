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

    private final L1.C_2 item;
    private final String tag = "Redirect";

    RedirectFollowTask(
            TextView display, L1.C_2 item, Context context) {
        super(display);
        this.item = item;
    }

    @Override
    void execute() throws IOException {
        URI original;
        try {
            // A URL that does not parse ends the task with nothing shown. IOExceptions from
            // followRedirect propagate to the caller.
            original = new URI(item.e());
        } catch (URISyntaxException e) {
            return;
        }

        URI previous = original;
        URI current = NetworkUtils.followRedirect(original);

        int redirectionLimit = 5;
        int redirectionCount = 0;
        // Stops after at most 5 hops, or earlier once a hop returns the same URI as the one
        // before. Each hop is appended before the next is followed.
        while (redirectionCount++ < redirectionLimit
                && !previous.equals(current)) {
            append(
                    item.a(),
                    null,
                    new String[]{tag + " : " + current.toString()},
                    current.toString()
            );
            previous = current;
            current = NetworkUtils.followRedirect(current);
        }
    }
}
