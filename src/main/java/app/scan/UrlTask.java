/*
 * Runs each lookup on its own background thread and routes results back through append. append
 * posts the display change to the main looper, waits for it, then saves the whole display text in
 * the history row named by the scanned text. showIsbnInfo starts two such tasks on one book-search
 * URI, so their lines can arrive in either order. IOExceptions from execute are dropped, so a
 * failed lookup simply adds nothing.
 */
package app.scan;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.TextView;

import com.google.zxing.Result;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.URIParsedResult;

import java.io.IOException;
import java.util.concurrent.FutureTask;

import tw.norbelor.qrcode.banner.result.ResultHandler;

/**
 * Looks up more about a scanned code off the UI thread and adds what it finds under the content
 * shown in a TextView. The new display is also stored in the code's history row.
 */
public abstract class UrlTask {

    private final TextView display;
    /**
     * Set by start before the thread starts, so the thread sees them.
     */
    private String text;
    private HistoryDao historyDao;

    UrlTask(TextView display) {
        this.display = display;
    }

    abstract void execute() throws IOException;

    /**
     * For an ISBN, follows and titles the book-search address that the result page's book button
     * opens.
     */
    public static void showIsbnInfo(TextView display, Result result, ResultHandler handler,
                                    HistoryDao historyDao, Context context) {
        if (!(handler.getResult() instanceof ISBNParsedResult)) {
            return;
        }
        String isbn = ((ISBNParsedResult) handler.getResult()).getISBN();
        // The host ending comes from RegionUtils, so a Japanese locale gives the co.jp book host.
        URIParsedResult books = new URIParsedResult("https://books.google."
                + RegionUtils.getGoogleBooksDomain(context) + "/books?vid=isbn" + isbn, null);
        new RedirectFollowTask(display, books, context).start(result.getText(), historyDao);
        new TitleFetchTask(display, books).start(result.getText(), historyDao);
    }

    /**
     * Runs execute() on its own thread; text names the history row that append updates.
     */
    final void start(String text, HistoryDao historyDao) {
        this.text = text;
        this.historyDao = historyDao;
        new Thread(() -> {
            try {
                execute();
            } catch (IOException ignored) {
            }
        }).start();
    }

    /**
     * Adds texts as new lines, after "source: " when a source is given, linked to link when one
     * is given. itemId names what the lines are about. Called from execute()'s thread: the view
     * changes on the UI thread, then the history row gets the whole new display.
     */
    final void append(String itemId, String source, String[] texts, String link) {
        final SpannableStringBuilder lines = new SpannableStringBuilder();
        for (String line : texts) {
            lines.append('\n');
            if (source != null) {
                lines.append(source).append(": ");
            }
            lines.append(line);
        }
        if (link != null) {
            // Every line starts with a newline, so a span from 1 covers all text after the first
            // break: texts "A" and "B" with source "S" give "S: A" and "S: B" on new lines, both
            // linked.
            lines.setSpan(new URLSpan(link), 1, lines.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        FutureTask<String> shown = new FutureTask<>(() -> {
            display.append(lines);
            if (link != null) {
                display.setMovementMethod(LinkMovementMethod.getInstance());
            }
            return display.getText().toString();
        });
        new Handler(Looper.getMainLooper()).post(shown);
        try {
            // get blocks until the main thread has run the change, so calling append on the main
            // thread would wait forever; the history row receives the whole display, not only the
            // new lines.
            String newDisplay = shown.get();
            if (historyDao != null) {
                historyDao.updateDisplay(text, newDisplay);
            }
        } catch (Exception ignored) {
        }
    }
}
