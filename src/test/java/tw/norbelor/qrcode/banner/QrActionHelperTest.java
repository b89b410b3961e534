/*
 * Checks QrActionHelper against a bare Activity. Each action method must start an intent with the
 * expected action, data and extras, read back one at a time from the shadow's queue of started
 * activities. The contact helpers must pull the address, the phone and the display text out of a
 * parsed MECARD. Input goes through ZXing's ResultParser, so each string is parsed the way a
 * scanned code would be, and connectWifi is checked through the WifiManager's configured networks
 * rather than through an intent.
 */
package tw.norbelor.qrcode.banner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;

import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QrActionHelperTest {

    /**
     * One MECARD, parsed once and shared by both tests, holding a name, a phone, an email and an
     * address.
     */
    private static final ParsedResult CONTACT = parse("MECARD:N:Doe,John;TEL:5551234;EMAIL:john@example.org;ADR:1 Main St;;");

    private static ParsedResult parse(String text) {
        // The parser only needs the text here, so the raw bytes, the points and the format are
        // null.
        return ResultParser.parseResult(new Result(text, null, null, null));
    }

    private static Intent started(Activity activity, String action, String data) {
        // getNextStartedActivity removes the intent it returns, so each call checks the next
        // action in order; a null data string is expected for intents that carry no data.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, intent.getAction());
        assertEquals(data, intent.getDataString());
        return intent;
    }

    @Test
    public void eachActionStartsTheIntentItNames() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        QrActionHelper helper = new QrActionHelper(activity);

        helper.openUrl("https://example.org");
        started(activity, Intent.ACTION_VIEW, "https://example.org");
        helper.openMap("geo:1.5,2.5?q=1.5,2.5");
        started(activity, Intent.ACTION_VIEW, "geo:1.5,2.5?q=1.5,2.5");
        helper.dial("5551234");
        started(activity, Intent.ACTION_DIAL, "tel:5551234");
        helper.sendEmail(parse("mailto:ann@example.org?subject=Hi"));
        assertEquals("Hi", started(activity, Intent.ACTION_SENDTO, "mailto:ann@example.org").getStringExtra(Intent.EXTRA_SUBJECT));
        helper.sendSms(parse("smsto:5551234:hello"));
        assertEquals("hello", started(activity, Intent.ACTION_SENDTO, "smsto:5551234").getStringExtra("sms_body"));
        // An empty first argument still gives a send intent whose text extra holds the second
        // argument.
        helper.shareText("", "some text");
        assertEquals("some text", started(activity, Intent.ACTION_SEND, null).getStringExtra(Intent.EXTRA_TEXT));
        helper.addCalendarEvent("ann@example.org", "", "Lunch");
        Intent event = started(activity, Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI.toString());
        assertEquals("Lunch", event.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertEquals("ann@example.org", event.getStringExtra(Intent.EXTRA_EMAIL));
        helper.addToContacts(CONTACT);
        Intent contact = started(activity, ContactsContract.Intents.Insert.ACTION, null);
        // The MECARD name, written last name then a comma then first name, comes out in
        // first-then-last order.
        assertEquals("John Doe", contact.getStringExtra(ContactsContract.Intents.Insert.NAME));
        assertEquals("5551234", contact.getStringExtra(ContactsContract.Intents.Insert.PHONE));
        helper.connectWifi(parse("WIFI:S:home;T:WPA;P:secret;;"), "Connect to WIFI...");
        WifiConfiguration network = ((WifiManager) activity.getSystemService(Context.WIFI_SERVICE)).getConfiguredNetworks().get(0);
        // WifiConfiguration keeps the SSID and the key wrapped in double quotes.
        assertEquals("\"home\"", network.SSID);
        assertEquals("\"secret\"", network.preSharedKey);
    }

    @Test
    public void aContactsAddressPhoneAndDisplayComeFromItsParsedResult() {
        QrActionHelper helper = new QrActionHelper(Robolectric.buildActivity(Activity.class).setup().get());

        assertEquals("1 Main St", helper.getAddressText(CONTACT));
        assertEquals("5551234", helper.getPhone(CONTACT));
        // The display joins name, phone, email and address with newlines, in that order.
        assertEquals("John Doe\n5551234\njohn@example.org\n1 Main St", helper.getContactDisplay(CONTACT).toString());
        // A plain tel: code is not a contact, so getPhone returns null for it.
        assertEquals(null, helper.getPhone(parse("tel:5551234")));
    }
}
