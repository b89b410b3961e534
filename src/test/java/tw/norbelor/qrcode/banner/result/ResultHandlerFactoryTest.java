/*
 * Checks that ResultHandlerFactory gives each kind of scanned content its handler class, parsed
 * type and display text. Each case builds a ZXing Result that holds only the text and the barcode
 * format, so the handler is chosen from those two alone.
 */
package tw.norbelor.qrcode.banner.result;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResultHandlerFactoryTest {

    private Activity activity;

    /**
     * The input text is the message of each assertion, so a failure names the case that broke; raw
     * bytes and result points are null.
     */
    private void check(String text, BarcodeFormat format, Class<?> handler, ParsedResultType type, String display) {
        ResultHandler made = ResultHandlerFactory.makeResultHandler(activity, new Result(text, null, null, format));
        assertEquals(text, handler, made.getClass());
        assertEquals(text, type, made.getType());
        assertEquals(text, display, made.getDisplayContents().toString());
    }

    @Test
    public void eachParsedTypeGetsItsHandlerAndDisplay() {
        // An activity that is only created is enough context for the factory.
        activity = Robolectric.buildActivity(Activity.class).create().get();
        BarcodeFormat qr = BarcodeFormat.QR_CODE;
        // The MECARD name "Doe,John" is shown as "John Doe", with the phone number on the next
        // line.
        check("MECARD:N:Doe,John;TEL:5551234;;", qr, AddressBookResultHandler.class, ParsedResultType.ADDRESSBOOK, "John Doe\n5551234");
        check("mailto:someone@example.org", qr, EmailAddressResultHandler.class, ParsedResultType.EMAIL_ADDRESS, "someone@example.org");
        check("4006381333931", BarcodeFormat.EAN_13, ProductResultHandler.class, ParsedResultType.PRODUCT, "4006381333931");
        check("https://example.org/a", qr, URIResultHandler.class, ParsedResultType.URI, "https://example.org/a");
        // The fields show one per line, including the trailing boolean.
        check("WIFI:S:home;T:WPA;P:secret;;", qr, WifiResultHandler.class, ParsedResultType.WIFI, "home\nWPA\nsecret\nfalse");
        check("hello", qr, TextResultHandler.class, ParsedResultType.TEXT, "hello");
        check("geo:25.03,121.56", qr, GeoResultHandler.class, ParsedResultType.GEO, "25.03, 121.56");
        check("tel:+15551234", qr, TelResultHandler.class, ParsedResultType.TEL, "+15551234");
        check("smsto:5551234:hi", qr, SMSResultHandler.class, ParsedResultType.SMS, "5551234\nhi");
        // The expected date is formatted with the JVM's default locale and MEDIUM style, so it
        // matches the display on whatever machine runs the test.
        check("BEGIN:VEVENT\nSUMMARY:Meet\nDTSTART:20240101\nEND:VEVENT", qr, CalendarResultHandler.class, ParsedResultType.CALENDAR,
                "Meet\n" + java.text.DateFormat.getDateInstance(java.text.DateFormat.MEDIUM).format(new java.util.GregorianCalendar(2024, 0, 1).getTime()));
        check("9780306406157", BarcodeFormat.EAN_13, ISBNResultHandler.class, ParsedResultType.ISBN, "9780306406157");
        check("1M8GDM9AXKP042788", BarcodeFormat.CODE_39, VINResultHandler.class, ParsedResultType.VIN, "1M8 GDM9AX KP042788\nUS 1989 P 042788\n");
    }
}
