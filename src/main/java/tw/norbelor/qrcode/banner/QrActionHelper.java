/*
 * Turns a parsed scan result into system intents for browsing, maps, dialling, contacts, mail,
 * messages, sharing, calendar events and Wi-Fi, and formats contact fields for display. Each
 * action builds its intent and hands it to launch, which starts it on the activity and only logs
 * when no app can handle it, so on a device without a matching app the action does nothing
 * visible. Methods tied to one result type return early, or return null, for any other type.
 */
package tw.norbelor.qrcode.banner;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.provider.CalendarContract;
import android.provider.ContactsContract;
import android.util.Log;
import android.widget.Toast;

import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.EmailAddressParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.SMSParsedResult;
import com.google.zxing.client.result.WifiParsedResult;

/**
 * The result page's actions, each started as an intent on the activity, and the contact fields
 * that page shows.
 */
public class QrActionHelper {

    private final Activity activity;

    public QrActionHelper(Activity activity) {
        this.activity = activity;
    }

    public void openUrl(String url) {
        // The string is parsed as given, with no scheme or format check; whichever app claims the
        // URI handles it.
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    public void openMap(String geoUri) {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse(geoUri)));
    }

    public void dial(String phone) {
        // ACTION_DIAL only fills in the dialler and does not place the call; fromParts encodes the
        // number, so characters such as '#' stay part of it.
        launch(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", phone, null)));
    }

    public void addToContacts(ParsedResult parsed) {
        if (!(parsed instanceof AddressBookParsedResult)) {
            return;
        }
        AddressBookParsedResult contact = (AddressBookParsedResult) parsed;
        // Only the first name, phone, e-mail and address go into the insert form, and a field with
        // no values is passed as null.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, first(contact.getNames()));
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, first(contact.getPhoneNumbers()));
        intent.putExtra(ContactsContract.Intents.Insert.EMAIL, first(contact.getEmails()));
        intent.putExtra(ContactsContract.Intents.Insert.POSTAL, first(contact.getAddresses()));
        intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.getOrg());
        intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contact.getTitle());
        intent.putExtra(ContactsContract.Intents.Insert.NOTES, contact.getNote());
        launch(intent);
    }

    /**
     * An e-mail code opens a message to its addresses; any other content is put in a new
     * message's body.
     */
    public void sendEmail(ParsedResult parsed) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        if (parsed instanceof EmailAddressParsedResult) {
            EmailAddressParsedResult email = (EmailAddressParsedResult) parsed;
            // The To addresses are joined with commas, so "a" and "b" give mailto:a,b; they are
            // also passed as the EXTRA_EMAIL array.
            intent.setData(Uri.parse("mailto:" + join(email.getTos())));
            intent.putExtra(Intent.EXTRA_EMAIL, email.getTos());
            intent.putExtra(Intent.EXTRA_CC, email.getCCs());
            intent.putExtra(Intent.EXTRA_BCC, email.getBCCs());
            intent.putExtra(Intent.EXTRA_SUBJECT, email.getSubject());
            intent.putExtra(Intent.EXTRA_TEXT, email.getBody());
        } else {
            // A bare mailto: with ACTION_SENDTO limits the choice to mail apps and leaves the
            // recipient for the user to fill.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_TEXT, parsed.getDisplayResult());
        }
        launch(intent);
    }

    /**
     * A text-message code opens a message to its first number; any other content is put in a
     * new message.
     */
    public void sendSms(ParsedResult parsed) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        if (parsed instanceof SMSParsedResult) {
            SMSParsedResult sms = (SMSParsedResult) parsed;
            // Only the first number is used; sms_body is the extra that messaging apps read for
            // the text.
            intent.setData(Uri.fromParts("smsto", first(sms.getNumbers()), null));
            intent.putExtra("sms_body", sms.getBody());
        } else {
            intent.setData(Uri.parse("smsto:"));
            intent.putExtra("sms_body", parsed.getDisplayResult());
        }
        launch(intent);
    }

    public void shareText(String subject, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The intent is started directly, without createChooser.
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        launch(intent);
    }

    /**
     * A new calendar event with the given guest address (none when empty), title and
     * description.
     */
    public void addCalendarEvent(String email, String title, String description) {
        Intent intent = new Intent(Intent.ACTION_INSERT, CalendarContract.Events.CONTENT_URI);
        // An empty string counts as no guest, the same as null.
        if (email != null && !email.isEmpty()) {
            intent.putExtra(Intent.EXTRA_EMAIL, email);
        }
        intent.putExtra(CalendarContract.Events.TITLE, title);
        intent.putExtra(CalendarContract.Events.DESCRIPTION, description);
        launch(intent);
    }

    /**
     * Joins the Wi-Fi network of a Wi-Fi code (the way before Android 10), showing message.
     */
    @SuppressWarnings("deprecation")
    public void connectWifi(ParsedResult parsed, String message) {
        if (!(parsed instanceof WifiParsedResult)) {
            return;
        }
        WifiParsedResult wifi = (WifiParsedResult) parsed;
        // The message is shown before anything is tried, so it appears even if adding the network
        // fails.
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        WifiManager manager = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiConfiguration config = new WifiConfiguration();
        // WifiConfiguration expects a plain network name in double quotes.
        config.SSID = "\"" + wifi.getSsid() + "\"";
        config.hiddenSSID = wifi.isHidden();
        if ("WEP".equalsIgnoreCase(wifi.getNetworkEncryption())) {
            // WEP takes the key in slot 0 with key management NONE; quoted values are read as
            // text, not hex.
            config.wepKeys[0] = "\"" + wifi.getPassword() + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if ("WPA".equalsIgnoreCase(wifi.getNetworkEncryption())) {
            config.preSharedKey = "\"" + wifi.getPassword() + "\"";
        } else {
            // Any other encryption value is joined as an open network.
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        // The radio is switched on first. addNetwork returns a negative id when the system rejects
        // the configuration, and enableNetwork with true disables the other saved networks so this
        // one is chosen.
        manager.setWifiEnabled(true);
        int networkId = manager.addNetwork(config);
        if (networkId >= 0) {
            manager.enableNetwork(networkId, true);
        }
    }

    /** The contact's first address on one line, or null. */
    public String getAddressText(ParsedResult parsed) {
        if (!(parsed instanceof AddressBookParsedResult)) {
            return null;
        }
        String address = first(((AddressBookParsedResult) parsed).getAddresses());
        // A two-line address becomes one line, with the break turned into a space, then trimmed.
        return address == null ? null : address.replace('\n', ' ').trim();
    }

    /** The contact's first phone number, or null. */
    public String getPhone(ParsedResult parsed) {
        if (!(parsed instanceof AddressBookParsedResult)) {
            return null;
        }
        return first(((AddressBookParsedResult) parsed).getPhoneNumbers());
    }

    /**
     * A contact as the result page shows it: names, organisation, title, phones, e-mails,
     * addresses, web sites and note, one a line.
     */
    public CharSequence getContactDisplay(ParsedResult parsed) {
        if (!(parsed instanceof AddressBookParsedResult)) {
            return parsed.getDisplayResult();
        }
        AddressBookParsedResult contact = (AddressBookParsedResult) parsed;
        StringBuilder display = new StringBuilder();
        // maybeAppend skips null or empty values and puts a newline before each entry after the
        // first, so missing fields leave no blank lines.
        ParsedResult.maybeAppend(contact.getNames(), display);
        ParsedResult.maybeAppend(contact.getOrg(), display);
        ParsedResult.maybeAppend(contact.getTitle(), display);
        ParsedResult.maybeAppend(contact.getPhoneNumbers(), display);
        ParsedResult.maybeAppend(contact.getEmails(), display);
        ParsedResult.maybeAppend(contact.getAddresses(), display);
        ParsedResult.maybeAppend(contact.getURLs(), display);
        ParsedResult.maybeAppend(contact.getNote(), display);
        return display.toString();
    }

    private void launch(Intent intent) {
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Nothing else happens, and the caller gets no signal that the action failed.
            Log.v("QrScanApp", "No activity for " + intent);
        }
    }

    private static String first(String[] values) {
        // Null for a missing or empty array, so callers pass null extras instead of failing on an
        // index.
        return values == null || values.length == 0 ? null : values[0];
    }

    private static String join(String[] values) {
        // A null array joins to an empty string, which gives a bare mailto:.
        return values == null ? "" : String.join(",", values);
    }
}
