/*
 * Runs RedirectFollowTask and then TitleFetchTask against a local HTTP server on a free port,
 * where /start answers 302 to /book and /book serves a page titled A Book. Each task is expected
 * to append one line to both the TextView and the newest history row. The second task starts from
 * what the first left, so the final text carries the redirect line and then the title.
 */
package app.scan;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.URIParsedResult;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UrlTaskTest {

    /**
     * Polls the first row of getAll up to 100 rounds 50 ms apart, about 5 seconds, idling the main
     * looper each round so posted updates land; it returns the last text read, which the caller
     * compares, so a timeout shows as a mismatch rather than an exception.
     */
    private static String waitForDisplay(HistoryDao dao, String expected) throws InterruptedException {
        String display = null;
        for (int i = 0; i < 100 && !expected.equals(display); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            display = ((HistoryItem) dao.getAll().get(0)).getDisplay();
        }
        return display;
    }

    @Test
    public void redirectHopAndPageTitleAreAddedToTheViewAndTheHistoryRow() throws Exception {
        // Port 0 lets the system choose a free port, read back below into base.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/start", exchange -> {
            exchange.getResponseHeaders().set("Location", "/book");
            // A length of -1 sends the 302 with no body, so only the Location header matters.
            exchange.sendResponseHeaders(302, -1);
            exchange.close();
        });
        server.createContext("/book", exchange -> {
            byte[] body = "<html><head><title>A Book</title></head></html>".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            // HEAD gets the same headers with no body, as a HEAD response carries none; GET gets
            // the page with its exact length.
            boolean head = exchange.getRequestMethod().equals("HEAD");
            exchange.sendResponseHeaders(200, head ? -1 : body.length);
            if (!head) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
        String base = "http://localhost:" + server.getAddress().getPort();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            HistoryDao dao = new HistoryDao(activity);
            Result scan = new Result("9780306406157", null, null, BarcodeFormat.EAN_13);
            // Both tasks are started with this scanned text and the dao, and this row is the one
            // whose display text is expected to grow.
            dao.add(scan, "ISBN", "9780306406157");
            TextView view = new TextView(activity);
            view.setText("9780306406157");

            new RedirectFollowTask(view, new URIParsedResult(base + "/start", null), activity).start(scan.getText(), dao);
            // The redirect line names the full address the hop led to, built from base.
            String afterHop = "9780306406157\nRedirect : " + base + "/book";
            assertEquals(afterHop, waitForDisplay(dao, afterHop));
            assertEquals(afterHop, view.getText().toString());

            new TitleFetchTask(view, new URIParsedResult(base + "/book", null)).start(scan.getText(), dao);
            assertEquals(afterHop + "\nA Book", waitForDisplay(dao, afterHop + "\nA Book"));
            assertEquals(afterHop + "\nA Book", view.getText().toString());
        } finally {
            server.stop(0);
        }
    }
}
