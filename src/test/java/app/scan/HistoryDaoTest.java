/*
 * Checks HistoryDao against the activity's storage: two scans are added one second apart, read
 * back newest first with format, type, display text, checked flag and date, then one row's display
 * text is replaced by its scanned text and the other row is deleted by id.
 */
package app.scan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.text.format.DateFormat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryDaoTest {

    @Test
    public void savedScansComeBackNewestFirstAndCanBeChangedAndDeleted() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        HistoryDao dao = new HistoryDao(activity);
        dao.add(new Result("hello", null, null, BarcodeFormat.QR_CODE), "TEXT", "hello");
        // Gives the second row a later time, which the newest-first order of getAll relies on.
        SystemClock.sleep(1000);
        dao.add(new Result("4006381333931", null, null, BarcodeFormat.EAN_13), "PRODUCT", "4006381333931");

        List items = dao.getAll();
        assertEquals(2, items.size());
        HistoryItem newest = (HistoryItem) items.get(0);
        HistoryItem oldest = (HistoryItem) items.get(1);
        assertEquals("4006381333931", newest.getResult().getText());
        assertEquals(BarcodeFormat.EAN_13, newest.getResult().getBarcodeFormat());
        assertEquals("PRODUCT", newest.getType());
        assertEquals("hello", oldest.getDisplay());
        assertFalse(oldest.isChecked());
        // The date is expected as month/day/year of the current day.
        assertEquals(DateFormat.format("MM/dd/yyyy", new Date(System.currentTimeMillis())).toString(), newest.getDate());

        assertTrue(dao.exists("hello"));
        // exists compares whole texts, so a prefix of a stored text is not found.
        assertFalse(dao.exists("hell"));
        // updateDisplay finds its row by scanned text, while delete below takes the id from
        // getAll.
        dao.updateDisplay("hello", "hello\nTitle");
        dao.delete(newest.getId());

        items = dao.getAll();
        assertEquals(1, items.size());
        assertEquals("hello\nTitle", ((HistoryItem) items.get(0)).getDisplay());
    }
}
