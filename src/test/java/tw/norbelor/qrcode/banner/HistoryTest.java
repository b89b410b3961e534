/*
 * Drives the history page of the running app under Robolectric: each test seeds scans through
 * HistoryDao, opens the page from the menu, then compares the visible rows, the stored texts and
 * the action bar title. openHistory is the shared entry point. It writes the scans, selects the
 * history menu item, joins the page's loading thread and runs the main looper until the title
 * carries the stored count, so every test starts with a filled list. rows renders each laid-out
 * row as a check mark plus its text, saved reads the store back, and title reaches the undrawn
 * toolbar title by reflection.
 */
package tw.norbelor.qrcode.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import app.scan.HistoryDao;
import app.scan.HistoryFragment;
import app.scan.HistoryItem;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The history page, opened from the running app's menu. */
@RunWith(RobolectricTestRunner.class)
public class HistoryTest {

    /** Runs the app to the scanner and opens the history page holding the scans, saved oldest first. */
    private static MainFragmentActivity openHistory(String... scans) throws Exception {
        // The history menu belongs to MainFragmentActivity, so the activity reached with the
        // scanner shown is cast to it.
        return openHistory((MainFragmentActivity) Start.runUntil(ScannerFragment.class), scans);
    }

    /**
     * Works on an activity that is already running, so a test that built its own controller, or
     * that left the page with back, can reopen history; scans are stored in argument order.
     */
    private static MainFragmentActivity openHistory(MainFragmentActivity activity, String... scans) throws Exception {
        HistoryDao dao = new HistoryDao(activity);
        for (String scan : scans) {
            // Each scan is stored as a QR_CODE result of type TEXT whose display text equals the
            // scan, so rows and saved can compare plain strings.
            dao.add(new Result(scan, null, null, BarcodeFormat.QR_CODE), "TEXT", scan);
            // The list is ordered by time, newest first, so without the pause two scans could get
            // the same timestamp and their order would no longer follow the arguments.
            Thread.sleep(5); // a later timestamp for the next scan
        }
        // The count is read from the store, not from scans, so scans kept from an earlier open
        // also enter the expected title; after a first openHistory() and then "plain" and a quoted
        // text, it is 2.
        int count = dao.getAll().size();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_scan_history));
        // Runs the menu's fragment transaction now, so page(activity) returns the history page
        // rather than the scanner.
        activity.getSupportFragmentManager().executePendingTransactions();
        // The page reads the scans on its own thread, and only the UI thread fills the list its
        // ListView shows, until the last message sets the title.
        ((Thread) ReflectionHelpers.getField(page(activity), "loadThread")).join();
        // Zero here proves the load thread did not fill the adapter itself; the count rises only
        // once the looper below handles the loaded scans.
        assertEquals(0, page(activity).getItemCount());
        // Runs the main looper until the title reads the history title plus the count in brackets,
        // for example "(2)" for two scans; that is the last step of filling, so rows can be read
        // afterwards.
        Start.runUntil(() -> title(activity).equals(activity.getString(R.string.title_history) + "(" + count + ")"));
        return activity;
    }

    private static HistoryFragment page(Activity activity) {
        // Start.shownPage gives the fragment on screen, so the cast fails if any other page is
        // showing.
        return (HistoryFragment) Start.shownPage(activity);
    }

    private static void idle() {
        // Runs every task queued on the main looper, which is how posted page changes and handler
        // messages take effect in these tests.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls every 20 ms up to 500 times, about ten seconds, for work on a background thread that
     * the main looper does not drive; the final assertion fails the test if the condition never
     * came true.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<String> rows(Activity activity) {
        // Only the child views the ListView has laid out are read, so rows reflects what is on
        // screen rather than the adapter; each entry is "[x] " or "[ ] " followed by the row text.
        ListView list = activity.findViewById(R.id.historyList);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            CheckBox check = list.getChildAt(i).findViewById(R.id.checkBox);
            TextView text = list.getChildAt(i).findViewById(R.id.textView);
            rows.add((check.isChecked() ? "[x] " : "[ ] ") + text.getText());
        }
        return rows;
    }

    /** The action bar title the app set; onCreate turns title display off, so the bar holds it undrawn. */
    private static Object title(Activity activity) {
        // Reflection reaches the toolbar's private mTitle through the action bar's mDecorToolbar,
        // so a change to those framework field names breaks every title check.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity.getActionBar(), "mDecorToolbar"), "mTitle");
    }

    private static List<String> saved(Activity activity) {
        List<String> texts = new ArrayList<>();
        // A new HistoryDao reads the store again in getAll order, which these tests expect to be
        // newest first.
        for (Object item : new HistoryDao(activity).getAll()) {
            texts.add(((HistoryItem) item).getResult().getText());
        }
        return texts;
    }

    private static String alertMessage() {
        // Only the latest alert dialog is read, so each call must directly follow the action that
        // showed the alert it checks.
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void listsSavedScansNewestFirstAndOpensARowWithoutSavingItAgain() throws Exception {
        MainFragmentActivity activity = openHistory("first", "second");
        // "second" was stored after "first", so it heads the list, and neither row starts checked.
        assertEquals(List.of("[ ] second", "[ ] first"), rows(activity));
        assertEquals(activity.getString(R.string.title_history) + "(2)", title(activity));

        ListView list = activity.findViewById(R.id.historyList);
        // Child 1 is the older scan "first"; the click goes to the text, not the checkbox, so it
        // opens the row without checking it.
        list.getChildAt(1).findViewById(R.id.textView).performClick();
        idle();
        assertTrue(Start.shownPage(activity) instanceof QrResultFragment);
        assertEquals("first", ((TextView) activity.findViewById(R.id.fContent)).getText().toString());

        // Back from the result page returns to history, which fills its rows again, so runUntil
        // waits for both rows before comparing.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(Start.shownPage(activity) instanceof HistoryFragment);
        Start.runUntil(() -> rows(activity).size() == 2);
        assertEquals(List.of("[ ] second", "[ ] first"), rows(activity));
        // Opening a row must not store it again, so the store still holds exactly the two texts.
        assertEquals(List.of("second", "first"), saved(activity));
    }

    @Test
    public void deleteRemovesTheCheckedRowsOrSaysNothingIsChecked() throws Exception {
        MainFragmentActivity activity = openHistory("a", "b", "c");

        // Delete with no row checked shows an alert instead of deleting and leaves all three scans
        // stored.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_scan_delete));
        idle();
        assertEquals(activity.getString(R.string.info_nothinggo), alertMessage());
        assertEquals(List.of("c", "b", "a"), saved(activity));

        // The select item checks every row, then clears them all.
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_scan_select));
        // The first press of the select item checks all three rows; the second, below, clears all
        // three.
        Start.runUntil(() -> rows(activity).equals(List.of("[x] c", "[x] b", "[x] a")));
        assertEquals(List.of("[x] c", "[x] b", "[x] a"), rows(activity));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_scan_select));
        Start.runUntil(() -> rows(activity).equals(List.of("[ ] c", "[ ] b", "[ ] a")));
        assertEquals(List.of("[ ] c", "[ ] b", "[ ] a"), rows(activity));

        ListView list = activity.findViewById(R.id.historyList);
        // Children 0 and 2 are "c" and "a", which leaves "b" as the only unchecked row.
        list.getChildAt(0).findViewById(R.id.checkBox).performClick();
        list.getChildAt(2).findViewById(R.id.checkBox).performClick();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_scan_delete));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The progress dialog's maximum equals the number of checked rows, 2 here.
        assertEquals(2, progress.getMax());
        // The deleting thread leaves the shown rows to the UI thread.
        Handler handler = ReflectionHelpers.getField(page(activity), "handler");
        // While a message with what 111 waits unhandled on the page's handler, the adapter still
        // counts all three items; the rows change only after the main looper handles it.
        waitFor(() -> handler.hasMessages(111));
        assertEquals(3, page(activity).getItemCount());
        Start.runUntil(() -> !progress.isShowing());
        assertFalse(progress.isShowing());
        // Once the looper runs, the dialog has closed at progress 2 of 2, the list and the store
        // keep only "b", and the title count drops to 1.
        assertEquals(2, progress.getProgress());
        assertEquals(List.of("[ ] b"), rows(activity));
        assertEquals(List.of("b"), saved(activity));
        assertEquals(activity.getString(R.string.title_history) + "(1)", title(activity));
    }

    @Test
    public void closingTheAppWhileADeleteRunsTakesItsProgressDialogAlong() throws Exception {
        // The activity is built through a controller rather than Start, so the test can pause,
        // stop and destroy it itself.
        ActivityController<MainFragmentActivity> controller = Robolectric.buildActivity(MainFragmentActivity.class).setup();
        idle();
        MainFragmentActivity activity = openHistory(controller.get(), "a");
        // The list has one row, so the first checkbox found under the list is that row's checkbox.
        activity.findViewById(R.id.historyList).findViewById(R.id.checkBox).performClick();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_scan_delete));
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        Handler handler = ReflectionHelpers.getField(page(activity), "handler");
        // Waits until the deletion has queued its handler message, so the activity is destroyed
        // while that message is still pending.
        waitFor(() -> handler.hasMessages(111));

        // Destroying the activity must dismiss the progress dialog at once, before the looper runs
        // anything.
        controller.pause().stop().destroy();
        assertFalse(progress.isShowing());
        // Running the pending message after destruction must not throw, and the deletion already
        // done has emptied the store.
        idle();
        assertEquals(List.of(), saved(activity));
    }

    @Test
    public void shareWritesQuotedCsvThroughTheFileProviderOrSaysTheHistoryIsEmpty() throws Exception {
        // With nothing stored the title ends in "(0)", and the menu item action_scan_home shows an
        // alert saying the history is too small instead of writing a file.
        MainFragmentActivity activity = openHistory();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_scan_home));
        idle();
        assertEquals(activity.getString(R.string.info_toosmall), alertMessage());

        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        // Back leaves the page, and reopening it adds two scans to the empty store, so the title
        // check in openHistory expects 2.
        openHistory(activity, "plain", "say \"hi\", twice");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_scan_home));
        // Sharing ends in a chooser intent, so the test waits until Start.outside holds one.
        Start.runUntil(() -> !Start.outside.isEmpty());
        Intent chooser = Start.outside.get(0);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri csv = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The CSV is handed over as a content URI from the app's file provider, pointing at
        // history.csv under the cache path.
        assertEquals("content://tw.norbelor.qrcode.banner.fileprovider/cache/history.csv", csv.toString());
        // One date is expected on both lines, so the check relies on the stored date text being
        // the same for scans saved a few milliseconds apart.
        String date = ((HistoryItem) new HistoryDao(activity).getAll().get(0)).getDate();
        // Every field is wrapped in double quotes and inner quotes are doubled, so say "hi", twice
        // becomes "say ""hi"", twice"; lines come newest first, each ending in a newline, and the
        // file is read as UTF-8.
        assertEquals("\"" + date + "\",\"TEXT\",\"say \"\"hi\"\", twice\"\n\"" + date + "\",\"TEXT\",\"plain\"\n",
                new String(Files.readAllBytes(new File(activity.getExternalCacheDir(), "history.csv").toPath()), "UTF-8"));
    }
}
