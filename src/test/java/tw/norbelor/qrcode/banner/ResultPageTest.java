/*
 * Drives the result page under Robolectric with the network cut off. Before each test, every http
 * or https address the app tries to reach is recorded and routed to a proxy on a closed local
 * port; afterwards the proxy, the camera picture and the ad fill are restored. Pages are reached
 * either by scanning a picture given through camera.image or by building a QrResultFragment with
 * setData and placing it in mainframe directly. Each test then clicks a button and checks the
 * intent started, the clipboard, the toast, the dialog shown, or the PNG written to the cache,
 * which decode reads back with ZXing. The ad tests turn MobileAds fill on and follow the ad
 * screens through Start.current and the intents collected in Start.outside.
 */
package tw.norbelor.qrcode.banner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.ResultMetadataType;
import com.google.zxing.common.HybridBinarizer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tw.norbelor.qrcode.banner.result.ResultHandlerFactory;

/** The result page's actions (copy, share, the action for each kind, search, ad buttons). */
@RunWith(RobolectricTestRunner.class)
public class ResultPageTest {

    /** The web addresses the app asked to connect to; every one is refused, so no test goes out. */
    private final List<URI> connections = Collections.synchronizedList(new ArrayList<>());
    /**
     * The selector in place before the test; reset puts it back, so the replacement never outlives
     * this class's tests.
     */
    private ProxySelector system;

    @Before
    public void keepOffTheNetwork() throws IOException {
        system = ProxySelector.getDefault();
        // Binding port 0 picks a free port, and closing the socket at once leaves nothing
        // listening there, so any connection through the proxy is refused.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Proxy refused = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", closedPort));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                // Only http and https addresses are recorded and routed to the refused proxy; any
                // other scheme connects directly.
                if (!uri.getScheme().startsWith("http")) {
                    return List.of(Proxy.NO_PROXY);
                }
                // The app may ask from background threads while the test reads, which is why the
                // list is synchronized.
                connections.add(uri);
                return List.of(refused);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException ex) {
            }
        });
    }

    @After
    public void reset() {
        ProxySelector.setDefault(system);
        System.clearProperty("camera.image");
        // MobileAds.setFill is static, so fill turned on by one test would otherwise carry over
        // into the next.
        MobileAds.setFill(false);
    }

    private static Intent started() {
        // Reads the application's shadow, so intents started from any activity, not just the one
        // in hand, are returned in order.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Runs the app until done holds; the dialogs reveal their buttons after seconds of real time. */
    private static void waitFor(BooleanSupplier done) throws Exception {
        // Up to four rounds of Start.runUntil, for waits that one round may not cover; the final
        // assertion fails if done is still false.
        for (int i = 0; i < 4 && !done.getAsBoolean(); i++) {
            Start.runUntil(done);
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the result page for a result in the running activity, the way the history page does. */
    private static View open(MainFragmentActivity activity, String text, BarcodeFormat format) throws Exception {
        // Only the text and the format are set on the result; there are no raw bytes or points.
        Result result = new Result(text, null, null, format);
        QrResultFragment page = new QrResultFragment();
        page.setData(result, ResultHandlerFactory.makeResultHandler(activity, result), false);
        // commitAllowingStateLoss lets the transaction go through even after the activity has
        // saved its state, and idle runs it so that getView returns the page's view.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainframe, page, "TAG_FRAGMENT").commitAllowingStateLoss();
        shadowOf(Looper.getMainLooper()).idle();
        return page.getView();
    }

    /** Reads a PNG the page wrote, on a white border, back as a code. */
    private static Result decode(InputStream png) throws Exception {
        BufferedImage image = ImageIO.read(png);
        // Adds a 20-pixel white border on every side, 40 in all per dimension, so the reader has a
        // quiet zone even if the written image has none.
        BufferedImage framed = new BufferedImage(image.getWidth() + 40, image.getHeight() + 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = framed.createGraphics();
        graphics.setColor(Color.WHITE);
        graphics.fillRect(0, 0, framed.getWidth(), framed.getHeight());
        graphics.drawImage(image, 20, 20, null);
        // getRGB returns packed ARGB ints row by row, the layout RGBLuminanceSource expects.
        int[] pixels = framed.getRGB(0, 0, framed.getWidth(), framed.getHeight(), null, 0, framed.getWidth());
        // TRY_HARDER makes the reader search more thoroughly; if no code is found, decode throws
        // and the test fails.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(framed.getWidth(), framed.getHeight(), pixels))), Map.of(DecodeHintType.TRY_HARDER, true));
    }

    @Test
    public void aScannedLinkIsCopiedSharedAsItsCodeOpenedAndSearched() throws Exception {
        System.setProperty("camera.image", TestPictures.qrCode("https://example.org/page").getPath());
        Activity activity = Start.runUntil(QrResultFragment.class);
        View page = Start.shownPage(activity).getView();
        // The format label shows the parsed kind of result, which is URI for a link.
        assertEquals("URI", ((TextView) page.findViewById(R.id.codeformat)).getText().toString());
        assertEquals("https://example.org/page", ((TextView) page.findViewById(R.id.fContent)).getText().toString());

        page.findViewById(R.id.btn_copy).performClick();
        // Copy puts the text on the clipboard and shows the copy button's label as a toast.
        assertEquals("https://example.org/page", ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
        assertEquals(activity.getString(R.string.button_copy), ShadowToast.getTextOfLatestToast());

        page.findViewById(R.id.btn_action).performClick();
        assertEquals(Intent.ACTION_VIEW, started().getAction());
        page.findViewById(R.id.btn_search).performClick();
        // Search opens a web search with the content URL-encoded, so the colon and the slashes
        // become %3A and %2F.
        assertEquals("http://www.google.com/search?q=https%3A%2F%2Fexample.org%2Fpage", started().getDataString());

        page.findViewById(R.id.btn_share).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertNotNull(((ImageView) share.findViewById(R.id.imgprow2)).getDrawable());
        View send = share.findViewById(R.id.mapyes);
        // The share dialog's send button starts invisible and shows only after real time has
        // passed, so waitFor runs the app until both it and the exit button are shown.
        assertEquals(View.INVISIBLE, send.getVisibility());
        waitFor(() -> send.getVisibility() == View.VISIBLE && share.findViewById(R.id.btn_popexit).isShown());
        send.performClick();
        assertFalse(share.isShowing());
        Intent chooser = started();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The chooser wraps an image send whose read-URI flag lets the chosen app open the
        // file-provider URI.
        assertEquals("image/*", sent.getType());
        assertTrue((sent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content://tw.norbelor.qrcode.banner.fileprovider/cache/URIQR.png", stream.toString());
        // The PNG is named after the result type, URI here, and must decode back to the same link.
        try (InputStream png = new FileInputStream(new File(activity.getExternalCacheDir(), "URIQR.png"))) {
            assertEquals("https://example.org/page", decode(png).getText());
        }

        // No ad fill: the sponsored button opens the exit dialog with its promo, the video one hides.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.btn_adbtn2).getVisibility());
        // With the video button hidden, the sponsored button opens an exit dialog whose promo
        // strip carries the ul_title text.
        page.findViewById(R.id.btn_adbtn).performClick();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        TextView promo = exit.findViewById(R.id.flprowstrips).findViewById(R.id.title_tv);
        assertEquals(activity.getString(R.string.ul_title), promo.getText().toString());
    }

    @Test
    public void theActionButtonStartsWhatEachKindOfCodeCallsFor() throws Exception {
        MainFragmentActivity activity = (MainFragmentActivity) Start.runUntil(ScannerFragment.class);
        // The clipboard is checked after the loop, because the WIFI row copies its password there
        // besides opening the settings.
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // text, format, button, intent action, its data, then extra name and value pairs
        Object[][] kinds = {
            {"https://example.org/page", BarcodeFormat.QR_CODE, R.id.btn_action, Intent.ACTION_VIEW, "https://example.org/page"},
            {"See HTTPS://Example.org/a?b=1 now", BarcodeFormat.QR_CODE, R.id.btn_action, Intent.ACTION_VIEW, "https://Example.org/a?b=1"},
            {"mailto:ann@example.org?subject=Hi", BarcodeFormat.QR_CODE, R.id.btn_action, Intent.ACTION_SENDTO, "mailto:ann@example.org", Intent.EXTRA_SUBJECT, "Hi"},
            {"tel:5551234", BarcodeFormat.QR_CODE, R.id.btn_action, Intent.ACTION_DIAL, "tel:5551234"},
            {"smsto:5551234:hello", BarcodeFormat.QR_CODE, R.id.btn_action, Intent.ACTION_SENDTO, "smsto:5551234", "sms_body", "hello"},
            {"MECARD:N:Doe,John;TEL:5551234;ADR:1 Main St;;", BarcodeFormat.QR_CODE, R.id.btn_action, Intent.ACTION_INSERT, null, "name", "John Doe", "phone", "5551234", "postal", "1 Main St"},
            {"MECARD:N:Doe,John;TEL:5551234;ADR:1 Main St;;", BarcodeFormat.QR_CODE, R.id.btn_search, Intent.ACTION_VIEW, "geo:0,0?q=1+Main+St"},
            {"MECARD:N:Doe,John;TEL:5551234;;", BarcodeFormat.QR_CODE, R.id.btn_search, Intent.ACTION_DIAL, "tel:5551234"},
            {"geo:25.03,121.56", BarcodeFormat.QR_CODE, R.id.btn_action, Intent.ACTION_VIEW, "geo:25.03,121.56?q=25.03,121.56"},
            {"WIFI:S:home;T:WPA;P:secret;;", BarcodeFormat.QR_CODE, R.id.btn_action, "android.settings.WIFI_SETTINGS", null},
            {"BEGIN:VEVENT\nSUMMARY:Lunch with ann@example.org\nDTSTART:20240101T120000Z\nEND:VEVENT", BarcodeFormat.QR_CODE, R.id.btn_action,
                Intent.ACTION_INSERT, "content://com.android.calendar/events", Intent.EXTRA_EMAIL, "ann@example.org"},
            {"9780306406157", BarcodeFormat.EAN_13, R.id.btn_action, Intent.ACTION_VIEW, "https://books.google.com/books?vid=isbn9780306406157"},
            {"9780306406157", BarcodeFormat.EAN_13, R.id.btn_search, Intent.ACTION_VIEW, "http://www.google.com/search?q=9780306406157"},
            {"4006381333931", BarcodeFormat.EAN_13, R.id.btn_action, Intent.ACTION_VIEW, "http://www.google.com/m/products?q=4006381333931"},
        };
        // open replaces the page each round, so every kind gets a fresh result page in the same
        // activity.
        for (Object[] kind : kinds) {
            String text = (String) kind[0];
            open(activity, text, (BarcodeFormat) kind[1]).findViewById((int) kind[2]).performClick();
            Intent intent = started();
            // The text is passed as the assertion message, so a failure names its row.
            assertEquals(text, kind[3], intent.getAction());
            // Data is compared after Uri.decode, so percent-escapes in the started intent do not
            // matter; an intent without data is compared as null.
            assertEquals(text, kind[4], intent.getData() == null ? null : Uri.decode(intent.getDataString()));
            // Extras follow from index 5 as name and value pairs; the first MECARD row, for
            // example, checks name, phone and postal.
            for (int i = 5; i < kind.length; i += 2) {
                assertEquals(text, kind[i + 1], intent.getStringExtra((String) kind[i]));
            }
        }
        // Only the WIFI row writes to the clipboard in this loop, so it ends up holding secret,
        // and the last toast is the password-copied message.
        assertEquals("secret", clipboard.getText().toString());
        assertEquals(activity.getString(R.string.msg_wifi_password_copied), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anIsbnPageLooksTheBookUpWhereTheBookButtonLeads() throws Exception {
        MainFragmentActivity activity = (MainFragmentActivity) Start.runUntil(ScannerFragment.class);
        // Opening an ISBN page makes the app request the book address in the background, and the
        // proxy records each attempt.
        open(activity, "9780306406157", BarcodeFormat.EAN_13);
        URI books = URI.create("https://books.google.com/books?vid=isbn9780306406157");
        // The redirect check and the title fetch each ask for the address.
        waitFor(() -> Collections.frequency(new ArrayList<>(connections), books) >= 2);
        // With duplicates removed in first-seen order, the recorded addresses must be the book
        // address alone, so the page contacts no other site.
        assertEquals(List.of(books), new ArrayList<>(new LinkedHashSet<>(connections)));
    }

    @Test
    public void theSharedCodeKeepsItsFormatAndTextWhereItCan() throws Exception {
        MainFragmentActivity activity = (MainFragmentActivity) Start.runUntil(ScannerFragment.class);
        // text, scanned format, PNG decodes as, ECI (charset) named in the QR code
        Object[][] shares = {
            {"ABC-123 abc", BarcodeFormat.CODE_93, BarcodeFormat.CODE_93, null},
            {"ABC-123 xyz", BarcodeFormat.CODE_93, BarcodeFormat.CODE_128, null},
            {"日本", BarcodeFormat.QR_CODE, BarcodeFormat.QR_CODE, "]Q2"},
            {"café", BarcodeFormat.QR_CODE, BarcodeFormat.QR_CODE, "]Q1"},
        };
        // Every row writes the same TEXTQR.png, so each share overwrites the last one and is read
        // right after its own click.
        for (Object[] share : shares) {
            String text = (String) share[0];
            open(activity, text, (BarcodeFormat) share[1]).findViewById(R.id.btn_share).performClick();
            try (InputStream png = new FileInputStream(new File(activity.getExternalCacheDir(), "TEXTQR.png"))) {
                Result code = decode(png);
                assertEquals(text, code.getText());
                // The rows differ in the expected decoded format: the first CODE_93 text must come
                // back as CODE_93, the second as CODE_128.
                assertEquals(text, share[2], code.getBarcodeFormat());
                if (share[3] != null) {
                    // The symbology identifier is compared only for the QR rows, where it reflects
                    // the charset indicator written into the code.
                    assertEquals(text, share[3], code.getResultMetadata().get(ResultMetadataType.SYMBOLOGY_IDENTIFIER));
                }
            }
        }
    }

    @Test
    public void withAdFillTheAdButtonsOpenTheAdScreensWithTheHeldAds() throws Exception {
        // Fill is turned on before the scanner is reached, and reset turns it off again after the
        // test.
        MobileAds.setFill(true);
        Activity activity = Start.runUntil(ScannerFragment.class);
        View page = open((MainFragmentActivity) activity, "https://example.org/page", BarcodeFormat.QR_CODE);
        QRApplication app = (QRApplication) activity.getApplication();
        View video = page.findViewById(R.id.btn_adbtn2);
        // The video button becomes visible only some time after the page opens, so the test waits
        // for it before clicking anything.
        waitFor(() -> video.getVisibility() == View.VISIBLE);

        page.findViewById(R.id.btn_adbtn).performClick();
        // The headline is read before the ad screen opens, so it can be compared with the one the
        // dialog shows.
        String headline = app.getNativeAd().getNativeAd().getHeadline();
        // Start.current follows the newest activity, and the click must lead to TDNativeActivity.
        waitFor(() -> Start.current instanceof TDNativeActivity);
        Dialog ad = ShadowDialog.getLatestDialog();
        assertEquals(headline, ((TextView) ad.findViewById(R.id.ad_headline)).getText().toString());
        View close = ad.findViewById(R.id.btn_dialog_close);
        waitFor(close::isShown);
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the ad dialog finishes the ad activity and leaves the native ad no longer
        // loaded, so the same ad is not shown twice.
        assertTrue(Start.current.isFinishing());
        assertFalse(app.getNativeAd().isAdLoaded());

        video.performClick();
        // An interstitial is held before the video click and is gone once its screen finishes;
        // Start.outside is emptied first, so the video intent becomes its first entry.
        assertNotNull(app.getInterstitialAd());
        Start.outside.clear();
        waitFor(() -> Start.current instanceof InterstitialsAdYoutube && Start.current.isFinishing());
        assertNull(app.getInterstitialAd());
        assertEquals("https://videos.example/channel/app-promo", Start.outside.get(0).getDataString());
    }

    @Test
    public void theVideoButtonShowsTheInterstitialOnceThenTheNativeAdEachBeforeTheVideo() throws Exception {
        MobileAds.setFill(true);
        Activity activity = Start.runUntil(ScannerFragment.class);
        View video = open((MainFragmentActivity) activity, "https://example.org/page", BarcodeFormat.QR_CODE)
                .findViewById(R.id.btn_adbtn2);
        waitFor(() -> video.getVisibility() == View.VISIBLE);
        Start.outside.clear();

        video.performClick();
        // First click: the interstitial screen runs and finishes, then the promo video opens as
        // the first outside intent.
        waitFor(() -> Start.current instanceof InterstitialsAdYoutube && Start.current.isFinishing());
        assertEquals("https://videos.example/channel/app-promo", Start.outside.get(0).getDataString());

        // Second click: with the interstitial used up, the native ad screen comes first, and the
        // video opens only after its dialog closes, as the second outside intent.
        video.performClick();
        waitFor(() -> Start.current instanceof TDNativeActivity);
        View close = ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_close);
        waitFor(close::isShown);
        close.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Start.current.isFinishing());
        waitFor(() -> Start.outside.size() == 2);
        assertEquals("https://videos.example/channel/app-promo", Start.outside.get(1).getDataString());
    }
}
