/*
 * Shows the decoded content of one scan and decides, from the content type and barcode format,
 * which action the shared action and search buttons trigger. All buttons go through one click
 * listener that branches on each button's integer tag. setData must be called before the fragment
 * resumes. The first onResume then creates the ad managers when allowed and calls populateContent,
 * which parses the result, fills the views, sets the tags and stores the scan in history. Ad load
 * callbacks and two activity-result launchers show or hide the two ad buttons as ads load and as
 * the ad screens return.
 */
package tw.norbelor.qrcode.banner;

import app.scan.PromoBanners;
import app.scan.RegionUtils;
import app.scan.UrlTask;
import app.scan.HistoryDao;

import tw.norbelor.qrcode.banner.result.ResultHandler;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Result;
import com.google.zxing.WriterException;
import com.google.zxing.client.result.GeoParsedResult;
import com.google.zxing.client.result.ISBNParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.WifiParsedResult;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

/**
 * Shows a scanned code's content together with the actions that fit its type.
 */
public class QrResultFragment extends Fragment
{
    /**
     * Only released in onDestroy, where it is destroyed and cleared when non-null.
     */
    private AdView adView;
    /**
     * String form of qrData.getType(), set in populateContent. It is compared with literals such
     * as "ADDRESSBOOK", "ISBN" or "URI" to choose actions, and it prefixes the share image's file
     * name, so the 1300 and 400 tags need populateContent to have run.
     */
    private String barcodeType;
    /**
     * Set in onAttach from the attaching context. Most helpers return early or fail when it is
     * null.
     */
    protected FragmentActivity hostActivity;
    /**
     * Reset in onCreate and set on the first onResume, so content population, ad creation and the
     * review check run once per instance even though onResume repeats.
     */
    private boolean initialized;
    /**
     * True by default. When true, the back tag and missing data return to the scanner page and the
     * scan is written to history. When false, they switch to the history page and nothing is
     * saved.
     */
    private boolean isRootScreen;
    /**
     * Raw decode result. Its text is the history key and the input for re-encoding, and its format
     * drives both the action choice and the regenerated image.
     */
    private Result qrCode;
    /**
     * Supplies the content type and the display text that populateContent shows.
     */
    private ResultHandler qrData;
    /**
     * Output of ResultParser.parseResult(qrCode). Handlers check for the ISBN, Wifi or Geo
     * subclass before casting, and otherwise pass it to QrActionHelper as is.
     */
    private ParsedResult parsedContent;
    /**
     * Created in populateContent and also handed to UrlTask.showIsbnInfo for ISBN scans.
     */
    private HistoryDao cacheHelper;
    private View rootView;
    /**
     * Stays null unless onResume creates it for a non-purchased MainFragmentActivity host that may
     * request ads, so every use checks for null first.
     */
    private InterstitialManager interstitialAd;
    private NativeAdManager nativeAd;
    /**
     * One listener for every button. The view's Integer tag picks the branch, so changing a tag in
     * populateContent changes what a button does.
     */
    View.OnClickListener actionClickListener;
    /**
     * Ad callbacks are built once in the constructor and passed to the managers that onResume
     * creates.
     */
    private InterstitialManager.InterstitialLoadListener interstitialCallback;
    private NativeAdManager.NativeAdListener nativeCallback;
    /**
     * Both launchers are registered in the constructor because registerForActivityResult has to be
     * called before the fragment reaches the created state.
     */
    ActivityResultLauncher<Intent> exitAdLauncher;
    ActivityResultLauncher<Intent> interstitialLauncher;

    public QrResultFragment() {
        this.isRootScreen = true;
        this.interstitialAd = null;
        this.nativeAd = null;
        this.actionClickListener = new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Untagged or null views are ignored. Tags are set through setTag(int), which
                // boxes them to Integer; that is what the (int) casts below unbox.
                if (v == null) {
                    return;
                }
                if (v.getTag() == null) {
                    return;
                }
                // Tag 1400 leaves the result screen. Root results go back to the scanner; results
                // opened from history return to the history page.
                if ((int)v.getTag() == 1400) {
                    if (QrResultFragment.this.isRootScreen) {
                        QrResultFragment.this.goToMainScreen();
                    }
                    else {
                        QrResultFragment.this.refreshMainScreen();
                    }
                    return;
                }
                // Tag 200 is the action button for ADDRESSBOOK results and adds the parsed
                // contact.
                if ((int)v.getTag() == 200) {
                    final QrActionHelper qrActionHelper = new QrActionHelper(QrResultFragment.this.getActivity());
                    qrActionHelper.addToContacts(QrResultFragment.this.parsedContent);
                }
                else if ((int)v.getTag() == 100) {
                    Log.v("QrScanApp", "ACTION_EMAIL");
                    final QrActionHelper qrActionHelper = new QrActionHelper(QrResultFragment.this.getActivity());
                    qrActionHelper.sendEmail(QrResultFragment.this.parsedContent);
                }
                else if ((int)v.getTag() == 900) {
                    final String text = ((TextView)QrResultFragment.this.rootView.findViewById(R.id.fContent)).getText().toString();
                    // The Google domain suffix comes from RegionUtils, and the text is
                    // URI-encoded. For example, "5901234123457" gives
                    // ".../m/products?q=5901234123457".
                    final String url = "http://www.google." + RegionUtils.getGoogleDomain(QrResultFragment.this.getActivity()) + "/m/products?q=" + Uri.encode(text);
                    final QrActionHelper qrActionHelper = new QrActionHelper(QrResultFragment.this.getActivity());
                    qrActionHelper.openUrl(url);
                }
                else if ((int)v.getTag() == 1200) {
                    final String text = ((TextView)QrResultFragment.this.rootView.findViewById(R.id.fContent)).getText().toString();
                    String isbn = text;
                    // For an ISBNParsedResult the search uses isbnResult.getISBN() instead of the
                    // displayed text, which may have been rewritten by UrlTask.showIsbnInfo.
                    if (QrResultFragment.this.parsedContent instanceof ISBNParsedResult) {
                        final ISBNParsedResult isbnResult = (ISBNParsedResult)QrResultFragment.this.parsedContent;
                        isbn = isbnResult.getISBN();
                    }
                    // Uri.encode escapes spaces and reserved characters, so "red apple" becomes
                    // q=red%20apple.
                    final String url = "http://www.google." + RegionUtils.getGoogleDomain(QrResultFragment.this.getActivity()) + "/search?q=" + Uri.encode(isbn);
                    final QrActionHelper qrActionHelper = new QrActionHelper(QrResultFragment.this.hostActivity);
                    qrActionHelper.openUrl(url);
                }
                else if ((int)v.getTag() == 500) {
                    final String text = ((TextView)QrResultFragment.this.rootView.findViewById(R.id.fContent)).getText().toString();
                    final QrActionHelper qrActionHelper = new QrActionHelper(QrResultFragment.this.getActivity());
                    qrActionHelper.openUrl(text);
                }
                else if ((int)v.getTag() == 501) {
                    final String text = ((TextView)QrResultFragment.this.rootView.findViewById(R.id.fContent)).getText().toString();
                    final int index = text.indexOf("://");
                    // Collect the alphanumeric scheme right before "://"
                    String scheme = "";
                    for (int i = index - 1; i >= 0 && ((text.charAt(i) >= 'a' && text.charAt(i) <= 'z') || (text.charAt(i) >= 'A' && text.charAt(i) <= 'Z') || (text.charAt(i) >= '0' && text.charAt(i) <= '9')); --i) {
                        scheme = text.charAt(i) + scheme;
                    }
                    // The scheme is empty when the character before "://" is not alphanumeric, or
                    // when there is no "://" at all (index -1 starts the walk at -2). In that case
                    // the whole text is opened as is.
                    if (scheme.equals("")) {
                        final QrActionHelper qrActionHelper = new QrActionHelper(QrResultFragment.this.hostActivity);
                        qrActionHelper.openUrl(text);
                        return;
                    }
                    // Append the URL characters that follow the scheme
                    String link = scheme.toLowerCase() + "://";
                    for (int j = index + 3; j < text.length() && ((text.charAt(j) >= 'a' && text.charAt(j) <= 'z') || (text.charAt(j) >= 'A' && text.charAt(j) <= 'Z') || (text.charAt(j) >= '0' && text.charAt(j) <= '9') || text.charAt(j) == '%' || text.charAt(j) == '$' || text.charAt(j) == '-' || text.charAt(j) == '_' || text.charAt(j) == '/' || text.charAt(j) == '\\' || text.charAt(j) == '.' || text.charAt(j) == ',' || text.charAt(j) == '+' || text.charAt(j) == '!' || text.charAt(j) == '*' || text.charAt(j) == '&' || text.charAt(j) == '(' || text.charAt(j) == ')' || text.charAt(j) == '?' || text.charAt(j) == '='); ++j) {
                        link += text.charAt(j);
                    }
                    final QrActionHelper qrActionHelper = new QrActionHelper(QrResultFragment.this.hostActivity);
                    qrActionHelper.openUrl(link);
                }
                else if ((int)v.getTag() == 600) {
                    // From API 29 the network is not joined here. The value of wifiResult.getPassword() is
                    // copied to the clipboard, a toast is shown, and system Wi-Fi settings open.
                    // Content that is not a WifiParsedResult does nothing on these versions.
                    if (Build.VERSION.SDK_INT >= 29) {
                        if (QrResultFragment.this.parsedContent != null && QrResultFragment.this.parsedContent instanceof WifiParsedResult) {
                            final WifiParsedResult wifiResult = (WifiParsedResult)QrResultFragment.this.parsedContent;
                            final ClipboardManager clipboardManager = (ClipboardManager)QrResultFragment.this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                            clipboardManager.setText(wifiResult.getPassword());
                            Toast.makeText(QrResultFragment.this.getActivity(), 2131624036, Toast.LENGTH_LONG).show();
                            QrResultFragment.this.startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        }
                    }
                    else {
                        // Below API 29, QrActionHelper.connectWifi receives the parsed content and
                        // a progress message.
                        final QrActionHelper qrActionHelper = new QrActionHelper(QrResultFragment.this.getActivity());
                        qrActionHelper.connectWifi(QrResultFragment.this.parsedContent, "Connect to WIFI...");
                    }
                }
                else if ((int)v.getTag() == 1000) {
                    if (QrResultFragment.this.parsedContent instanceof GeoParsedResult) {
                        final GeoParsedResult geoResult = (GeoParsedResult)QrResultFragment.this.parsedContent;
                        // The coordinates appear both as the position and as the query. Latitude
                        // 25.03 and longitude 121.56 give "geo:25.03,121.56?q=25.03,121.56".
                        final String geoUri = "geo:" + geoResult.getLatitude() + "," + geoResult.getLongitude() + "?q=" + geoResult.getLatitude() + "," + geoResult.getLongitude();
                        final QrActionHelper qrActionHelper = new QrActionHelper(QrResultFragment.this.hostActivity);
                        qrActionHelper.openMap(geoUri);
                    }
                }
                else if ((int)v.getTag() == 1100) {
                    final QrActionHelper qrActionHelper = new QrActionHelper(QrResultFragment.this.hostActivity);
                    final String addressText = qrActionHelper.getAddressText(QrResultFragment.this.parsedContent);
                    if (addressText == null || addressText.equals("")) {
                        return;
                    }
                    // Spaces become '+', so "10 Main St" gives "geo:0,0?q=10+Main+St". The URI
                    // goes through openUrl rather than openMap.
                    final String geoUri = "geo:0,0?q=" + addressText.replace(' ', '+');
                    qrActionHelper.openUrl(geoUri);
                }
                else if ((int)v.getTag() == 300) {
                    final QrActionHelper qrActionHelper = new QrActionHelper(QrResultFragment.this.getActivity());
                    qrActionHelper.sendSms(QrResultFragment.this.parsedContent);
                }
                else if ((int)v.getTag() == 400) {
                    if (QrResultFragment.this.barcodeType.equals("ADDRESSBOOK")) {
                        final QrActionHelper qrActionHelper = new QrActionHelper(QrResultFragment.this.hostActivity);
                        final String phone = qrActionHelper.getPhone(QrResultFragment.this.parsedContent);
                        if (phone == null || phone.equals("")) {
                            return;
                        }
                        qrActionHelper.dial(phone);
                    }
                    else {
                        final String text = ((TextView)QrResultFragment.this.rootView.findViewById(R.id.fContent)).getText().toString();
                        final QrActionHelper qrActionHelper = new QrActionHelper(QrResultFragment.this.hostActivity);
                        qrActionHelper.dial(text);
                    }
                }
                else if ((int)v.getTag() == 800) {
                    if (!(QrResultFragment.this.parsedContent instanceof ISBNParsedResult)) {
                        return;
                    }
                    final ISBNParsedResult isbnResult = (ISBNParsedResult)QrResultFragment.this.parsedContent;
                    final String url = "https://books.google." + RegionUtils.getGoogleBooksDomain(QrResultFragment.this.hostActivity) + "/books?vid=isbn" + isbnResult.getISBN();
                    final QrActionHelper qrActionHelper = new QrActionHelper(QrResultFragment.this.hostActivity);
                    qrActionHelper.openUrl(url);
                }
                else if ((int)v.getTag() == 700) {
                    final String text = ((TextView)QrResultFragment.this.rootView.findViewById(R.id.fContent)).getText().toString();
                    final ClipboardManager clipboardManager = (ClipboardManager)QrResultFragment.this.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboardManager.setText(text);
                    Toast.makeText(QrResultFragment.this.getActivity(), 2131623970, Toast.LENGTH_LONG).show();
                }
                else if ((int)v.getTag() == 1600) {
                    final String text = ((TextView)QrResultFragment.this.rootView.findViewById(R.id.fContent)).getText().toString();
                    final QrActionHelper qrActionHelper = new QrActionHelper(QrResultFragment.this.hostActivity);
                    qrActionHelper.shareText("", text);
                }
                else if ((int)v.getTag() == 1500) {
                    final String text = ((TextView)QrResultFragment.this.rootView.findViewById(R.id.fContent)).getText().toString();
                    final int index = text.indexOf("@");
                    // Pick out an e-mail address around the first '@', if any
                    String email = "";
                    // index > 0 means an '@' at position 0 or no '@' at all leaves the e-mail
                    // empty.
                    if (index > 0) {
                        String localPart = "";
                        for (int k = index - 1; k >= 0; --k) {
                            if (text.charAt(k) == '\n' || text.charAt(k) == ' ' || text.charAt(k) == '\"' || text.charAt(k) == '\'' || text.charAt(k) == '{' || text.charAt(k) == '[') {
                                break;
                            }
                            localPart = text.charAt(k) + localPart;
                        }
                        String domainPart = "";
                        for (int l = index; l < text.length(); ++l) {
                            if (text.charAt(l) == '\n' || text.charAt(l) == ' ' || text.charAt(l) == '\"' || text.charAt(l) == '\'' || text.charAt(l) == '}' || text.charAt(l) == ']') {
                                break;
                            }
                            domainPart += text.charAt(l);
                        }
                        // domainPart always holds at least "@", so only an empty local part (as in
                        // " @x.org") leaves the e-mail empty.
                        if (!localPart.equals("") && !domainPart.equals("")) {
                            email = localPart + domainPart;
                        }
                    }
                    final QrActionHelper qrActionHelper = new QrActionHelper(QrResultFragment.this.getActivity());
                    // The e-mail, which may be empty, goes first, with an empty second argument
                    // and the full displayed text.
                    qrActionHelper.addCalendarEvent(email, "", text);
                }
                else if ((int)v.getTag() == 1300) {
                    final String text = ((TextView)QrResultFragment.this.rootView.findViewById(R.id.fContent)).getText().toString();
                    final String cacheFilePath = QrResultFragment.this.getCacheFilePath(QrResultFragment.this.barcodeType + "QR.png");
                    final Bitmap barcodeBitmap = QrResultFragment.this.renderBarcodeBitmap(cacheFilePath);
                    // A null bitmap means renderBarcodeBitmap has already shown an error dialog,
                    // so nothing more is done.
                    if (barcodeBitmap != null) {
                        QrResultFragment.this.showShareDialog(cacheFilePath, barcodeBitmap, "Share", text);
                    }
                }
                else if ((int)v.getTag() == 1700) {
                    final QRApplication qrApplication = (QRApplication)QrResultFragment.this.hostActivity.getApplication();
                    if (qrApplication != null && QrResultFragment.this.nativeAd != null && QrResultFragment.this.nativeAd.isAdLoaded()) {
                        qrApplication.setNativeAd(QrResultFragment.this.nativeAd);
                        final Intent intent = new Intent(QrResultFragment.this.hostActivity, TDNativeActivity.class);
                        intent.putExtra("DESTORY_AD_TAG", true);
                        QrResultFragment.this.exitAdLauncher.launch(intent);
                        return;
                    }
                    QrResultFragment.this.showExitAppDialog();
                }
                else if ((int)v.getTag() == 1780) {
                    final QRApplication qrApplication = (QRApplication)QrResultFragment.this.hostActivity.getApplication();
                    if (qrApplication != null && QrResultFragment.this.interstitialAd != null && QrResultFragment.this.interstitialAd.isLoaded()) {
                        qrApplication.setInterstitialAd(QrResultFragment.this.interstitialAd);
                        final Intent intent = new Intent(QrResultFragment.this.hostActivity, InterstitialsAdYoutube.class);
                        intent.putExtra("WEB_LINK", QrResultFragment.this.getYoutubeUrl());
                        QrResultFragment.this.interstitialLauncher.launch(intent);
                        return;
                    }
                    // Falls back to the native ad screen with the same link. If neither ad is
                    // loaded, the click does nothing.
                    if (qrApplication != null && QrResultFragment.this.nativeAd != null && QrResultFragment.this.nativeAd.isAdLoaded()) {
                        qrApplication.setNativeAd(QrResultFragment.this.nativeAd);
                        final Intent intent = new Intent(QrResultFragment.this.hostActivity, TDNativeActivity.class);
                        intent.putExtra("WEB_LINK", QrResultFragment.this.getYoutubeUrl());
                        intent.putExtra("DESTORY_AD_TAG", true);
                        QrResultFragment.this.exitAdLauncher.launch(intent);
                        return;
                    }
                }
            }
        };
        // Load events switch to the UI thread before touching views. A failed load changes
        // nothing, so the interstitial button keeps its hidden state from onResume.
        this.interstitialCallback = new InterstitialManager.InterstitialLoadListener() {
            @Override
            public void onAdLoaded(final String unitId) {
                QrResultFragment.this.hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        QrResultFragment.this.showInterstitialButton();
                    }
                });
            }
            
            @Override
            public void onAdLoadFailed(final String unitId, final AdError adError) {
            }
        };
        // A native ad load also reveals btn_adbtn2, because tag 1780 can fall back to the native
        // ad screen.
        this.nativeCallback = new NativeAdManager.NativeAdListener() {
            @Override
            public void onAdLoaded(final String unitId) {
                QrResultFragment.this.hostActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        QrResultFragment.this.showInterstitialButton();
                        Drawable mutate = null;
                        // Every link of the chain is checked before the icon is read.
                        // newDrawable().mutate() gives a separate drawable whose state changes
                        // don't reach the ad's own icon.
                        if (QrResultFragment.this.nativeAd != null && QrResultFragment.this.nativeAd.getNativeAd() != null && QrResultFragment.this.nativeAd.getNativeAd().getIcon() != null && QrResultFragment.this.nativeAd.getNativeAd().getIcon().getDrawable() != null) {
                            final Drawable drawable = QrResultFragment.this.nativeAd.getNativeAd().getIcon().getDrawable();
                            mutate = drawable.getConstantState().newDrawable().mutate();
                        }
                        // When there is no icon, null is passed, and setNativeAdIcon then leaves
                        // the button as it is.
                        QrResultFragment.this.setNativeAdIcon(mutate);
                    }
                });
            }
            
            @Override
            public void onAdLoadFailed(final String unitId, final AdError adError) {
            }
        };
        // The result code is ignored. After the native ad screen returns, btn_adbtn2 stays visible
        // only if an interstitial is loaded, and btn_adbtn is reset to plain text without an icon.
        this.exitAdLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(final ActivityResult o) {
                this.handleResult(o);
            }
            
            public void handleResult(final ActivityResult activityResult) {
                activityResult.getResultCode();
                if (!QrResultFragment.this.isInterstitialReady()) {
                    QrResultFragment.this.hideInterstitialButton();
                }
                QrResultFragment.this.showNativeAdButton();
            }
        });
        // After the interstitial screen returns, btn_adbtn2 is hidden unless a native ad is still
        // loaded, since that is its only remaining fallback.
        this.interstitialLauncher = this.registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(final ActivityResult o) {
                this.handleResult(o);
            }
            
            public void handleResult(final ActivityResult activityResult) {
                activityResult.getResultCode();
                if (!QrResultFragment.this.isNativeAdReady()) {
                    QrResultFragment.this.hideInterstitialButton();
                }
            }
        });
    }
    
    /**
     * Encodes the current result's text back into its own format, saves it as a PNG at path, and
     * returns the bitmap. Returns null after showing an error.
     */
    private Bitmap renderBarcodeBitmap(final String path) {
        final String text = this.qrCode.getText();
        final Bitmap bitmap;
        try {
            // For Aztec, ZXing reads an Integer ERROR_CORRECTION as a minimum error-correction
            // percentage; for PDF417 it reads it as a level from 0 to 8. The other formats get QR
            // level M.
            final Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            if (this.qrCode.getBarcodeFormat().equals(BarcodeFormat.AZTEC)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, 33);
            }
            else if (this.qrCode.getBarcodeFormat().equals(BarcodeFormat.PDF_417)) {
                hints.put(EncodeHintType.ERROR_CORRECTION, 2);
            }
            else {
                hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.M);
            }
            // UTF-8 is requested only when some character is above U+00FF. "café" stays on the
            // writer's default, while "中文" gets UTF-8.
            final String charset = chooseCharset(text);
            if (charset != null) {
                hints.put(EncodeHintType.CHARACTER_SET, charset);
            }
            BarcodeFormat format = this.qrCode.getBarcodeFormat();
            // CODE_93 can't hold every character; fall back to CODE_128 then
            if (format.equals(BarcodeFormat.CODE_93)) {
                // Any character missing from the listed CODE_93 set switches the format to
                // CODE_128. "AB#1" switches because '#' is absent; the loop keeps scanning after a
                // switch, but the result is the same.
                for (int i = 0; i < text.length(); ++i) {
                    if ("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ-. $/+%abcd*".indexOf(text.charAt(i)) == -1) {
                        format = BarcodeFormat.CODE_128;
                    }
                }
            }
            // 2D codes are square, linear codes are drawn flat
            final int height = !format.equals(BarcodeFormat.QR_CODE) && !format.equals(BarcodeFormat.DATA_MATRIX) && !format.equals(BarcodeFormat.AZTEC) && !format.equals(BarcodeFormat.MAXICODE) ? 50 : 200;
            final BitMatrix matrix = new MultiFormatWriter().encode(text, format, 200, height, hints);
            final int l = matrix.getWidth();
            final int j = matrix.getHeight();
            // One int per module, in row-major order, so pixel (n, k) is at k * width + n.
            final int[] array = new int[l * j];
            for (int k = 0; k < j; ++k) {
                final int offset = k * l;
                for (int n = 0; n < l; ++n) {
                    // Opaque black for set modules and opaque white for the rest, stored row by row
                    // at offset k * width.
                    array[offset + n] = matrix.get(n, k) ? QRParam.BLACK : QRParam.WHITE;
                }
            }
            // setPixels uses the matrix width as the stride, matching the row layout of the array.
            bitmap = Bitmap.createBitmap(l, j, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(array, 0, l, 0, 0, l, j);
        }
        catch (IllegalArgumentException ex) {
            this.showErrorDialog(this.getResources().getString(2131624039));
            return null;
        }
        catch (WriterException ex2) {
            this.showErrorDialog(this.getResources().getString(2131624038));
            return null;
        }
        // Removing the earlier file first means a failed open leaves no old image at this path for
        // shareViaEmail's existence check.
        new File(path).delete();
        FileOutputStream o = null;
        try {
            o = new FileOutputStream(path);
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, o);
            return bitmap;
        }
        catch (Exception ex3) {
            ex3.printStackTrace();
            this.showErrorDialog(this.getResources().getString(2131624039));
            return null;
        }
        finally {
            // The stream is closed after the return value is chosen. A failed close is only
            // logged, and the bitmap is still returned.
            if (o != null) {
                try {
                    o.close();
                }
                catch (IOException exception4) {
                    exception4.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Goes back to the scanner. Inside MainFragmentActivity it switches pages; any other host
     * starts MainRedirectActivity and finishes itself so the result screen leaves the back stack.
     */
    public void goToMainScreen() {
        if (this.hostActivity == null) {
            return;
        }
        if (this.hostActivity instanceof MainFragmentActivity) {
            final MainFragmentActivity mainFragmentActivity = (MainFragmentActivity)this.hostActivity;
            mainFragmentActivity.showScannerPage();
        }
        else {
            final Intent intent = new Intent(this.hostActivity, MainRedirectActivity.class);
            this.hostActivity.startActivity(intent);
            this.hostActivity.finish();
        }
    }
    
    /**
     * Only MainFragmentActivity hosts react. Any other host stays on this screen.
     */
    public void refreshMainScreen() {
        if (this.hostActivity == null) {
            return;
        }
        if (this.hostActivity instanceof MainFragmentActivity) {
            final MainFragmentActivity mainFragmentActivity = (MainFragmentActivity)this.hostActivity;
            mainFragmentActivity.showHistoryPage();
        }
    }
    
    /**
     * Joins the external cache directory and the name with '/'. getExternalCacheDir returns null
     * when shared storage is unavailable, which is why populateContent hides the share button in
     * that case.
     */
    public String getCacheFilePath(final String str) {
        return this.hostActivity.getExternalCacheDir().getAbsolutePath() + "/" + str;
    }
    
    /**
     * Must be called before the fragment resumes; otherwise onResume finds qrCode or qrData null
     * and navigates away. It does not reset initialized.
     */
    public void setData(final Result qrCode, final ResultHandler qrData, final boolean isRootScreen) {
        this.qrCode = qrCode;
        this.qrData = qrData;
        this.isRootScreen = isRootScreen;
    }
    
    /**
     * Passed as the WEB_LINK extra to both ad screens launched by tag 1780.
     */
    private String getYoutubeUrl() {
        return "https://videos.example/channel/app-promo";
    }
    
    /**
     * Returns "UTF-8" as soon as a character above U+00FF appears. Empty or Latin-1 text returns
     * null, so no charset hint is added.
     */
    private static String chooseCharset(final CharSequence charSequence) {
        for (int i = 0; i < charSequence.length(); ++i) {
            if (charSequence.charAt(i) > '\u00ff') {
                return "UTF-8";
            }
        }
        return null;
    }
    
    /**
     * Stores the host activity, falling back to getActivity(). For MainFragmentActivity hosts it
     * hides a TextView in the host layout, found by resource id.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof FragmentActivity) {
            this.hostActivity = (FragmentActivity)context;
        }
        if (this.hostActivity == null && this.getActivity() instanceof FragmentActivity) {
            this.hostActivity = this.getActivity();
        }
        if (this.hostActivity != null && this.hostActivity instanceof MainFragmentActivity) {
            final TextView textView = this.hostActivity.findViewById(2131230982);
            if (textView != null) {
                textView.setVisibility(View.GONE);
            }
        }
    }
    
    /**
     * Clearing initialized here makes the first onResume after creation fill the screen.
     */
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        this.getActivity().getActionBar().hide();
        this.initialized = false;
    }
    
    /**
     * True only when an interstitial manager exists and reports a loaded ad.
     */
    private boolean isInterstitialReady() {
        return this.interstitialAd != null && this.interstitialAd.isLoaded();
    }
    
    /**
     * True only when a native manager exists and reports a loaded ad.
     */
    private boolean isNativeAdReady() {
        return this.nativeAd != null && this.nativeAd.isAdLoaded();
    }
    
    /**
     * Puts btn_adbtn into its plain state: visible, tag 1700, text only and no icon. This happens
     * on the first resume and after the native ad screen returns.
     */
    private void showNativeAdButton() {
        final Button button = (Button)this.rootView.findViewById(R.id.btn_adbtn);
        if (button != null) {
            button.setEnabled(true);
            button.setVisibility(View.VISIBLE);
            button.setEnabled(true);
            button.setTag(1700);
            button.setOnClickListener(this.actionClickListener);
            button.setText(this.hostActivity.getString(2131623963));
            button.setCompoundDrawables(null, null, null, null);
        }
    }
    
    /**
     * Like showNativeAdButton, but adds the ad icon on the left. A null drawable or a missing
     * button changes nothing.
     */
    private void setNativeAdIcon(final Drawable drawable) {
        final Button button = (Button)this.rootView.findViewById(R.id.btn_adbtn);
        if (button != null && drawable != null) {
            button.setEnabled(true);
            button.setVisibility(View.VISIBLE);
            button.setEnabled(true);
            button.setTag(1700);
            button.setOnClickListener(this.actionClickListener);
            button.setText(this.hostActivity.getString(2131623963));
            // 48 dp in pixels: at density 2.75 the icon is 132 px.
            final int n = (int)(48 * this.hostActivity.getResources().getDisplayMetrics().density);
            drawable.setBounds(0, 0, n, n);
            button.setCompoundDrawables(drawable, null, null, null);
            // Pads the icon toward the middle of the left half. With a 600 px button and a 132 px
            // icon, n2 is 300 and the padding is 84. A button not yet measured has width 0, so no
            // padding is applied.
            final int n2 = button.getWidth() / 2;
            if (n2 >= n) {
                button.setPadding((n2 - n) / 2, 0, 0, 0);
            }
        }
    }
    
    /**
     * Makes btn_adbtn2 clickable with tag 1780. It is called from both ad load callbacks on the UI
     * thread.
     */
    private void showInterstitialButton() {
        final Button button = (Button)this.rootView.findViewById(R.id.btn_adbtn2);
        if (button != null) {
            button.setVisibility(View.VISIBLE);
            button.setEnabled(true);
            button.setOnClickListener(this.actionClickListener);
            button.setText(this.hostActivity.getString(2131623989));
            button.setTag(1780);
        }
    }
    
    /**
     * INVISIBLE keeps the button's space in the layout, unlike GONE. The tag and listener
     * are kept so that showing it again is enough.
     */
    private void hideInterstitialButton() {
        final Button button = (Button)this.rootView.findViewById(R.id.btn_adbtn2);
        if (button != null) {
            button.setVisibility(View.INVISIBLE);
            button.setEnabled(false);
            button.setOnClickListener(this.actionClickListener);
            button.setText(this.hostActivity.getString(2131623989));
            button.setTag(1780);
        }
    }
    
    /**
     * A full-screen dialog that back and outside touches can't cancel, so only its close button
     * dismisses it. The close button starts hidden.
     */
    private void showExitAppDialog() {
        final Dialog dialog = new Dialog(this.hostActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_flink_native2);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(final DialogInterface dialogInterface) {
            }
        });
        final FrameLayout frameLayout = (FrameLayout)dialog.findViewById(R.id.flprowstrips);
        // If the layout has no promo container, the method returns before show, so nothing
        // appears.
        if (frameLayout == null) {
            return;
        }
        this.hostActivity.getResources().getConfiguration().locale.getCountry();
        // Fills the container with a promo frame chosen by PromoBanners.
        PromoBanners.showLocalizedPromoFrame(this.hostActivity, frameLayout);
        final Button button;
        if ((button = (Button)dialog.findViewById(R.id.btn_popexit)) != null) {
            button.setVisibility(View.INVISIBLE);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    Log.v("QrScanApp", "showExitAppLinkNative close click");
                    dialog.dismiss();
                }
            });
        }
        // Reveal the close button after a short delay
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The close button appears after 2000 ms on the UI thread. If the sleep or the
                    // post throws, it stays hidden.
                    Thread.sleep(2000L);
                    QrResultFragment.this.hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (button != null) {
                                button.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                catch (Exception ex) {}
            }
        }).start();
        dialog.show();
    }
    
    /**
     * Runs once, from the first onResume. It fills the views, records history and assigns each
     * button its tag, text and visibility.
     */
    private void populateContent() {
        ((TextView)this.rootView.findViewById(R.id.codeformat)).setText(this.qrData.getType().toString());
        this.barcodeType = this.qrData.getType().toString();
        // The parsed form is what the click handlers cast and pass to QrActionHelper.
        this.parsedContent = ResultParser.parseResult(this.qrCode);
        final TextView textView = (TextView)this.rootView.findViewById(R.id.fContent);
        final CharSequence displayContents = this.qrData.getDisplayContents();
        textView.setText(displayContents.toString());
        // The same helper serves the history thread below and the ISBN lookup.
        this.cacheHelper = new HistoryDao(this.hostActivity);
        // Store the scan in the history once, off the UI thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Saves only root scans whose raw text isn't already stored. The display text is
                // read when the thread runs, so it may already be the address-book or ISBN rewrite
                // made further down.
                if (QrResultFragment.this.isRootScreen && !QrResultFragment.this.cacheHelper.exists(QrResultFragment.this.qrCode.getText())) {
                    final TextView textView = (TextView)QrResultFragment.this.rootView.findViewById(R.id.fContent);
                    QrResultFragment.this.cacheHelper.add(QrResultFragment.this.qrCode, QrResultFragment.this.barcodeType, textView.getText().toString());
                }
            }
        }).start();
        final Button copyButton = (Button)this.rootView.findViewById(R.id.btn_copy);
        final Button shareButton = (Button)this.rootView.findViewById(R.id.btn_share);
        final Button actionButton = (Button)this.rootView.findViewById(R.id.btn_action);
        final Button searchButton = (Button)this.rootView.findViewById(R.id.btn_search);
        // All four buttons share one listener; the tags set below decide what each one does.
        copyButton.setOnClickListener(this.actionClickListener);
        shareButton.setOnClickListener(this.actionClickListener);
        actionButton.setOnClickListener(this.actionClickListener);
        searchButton.setOnClickListener(this.actionClickListener);
        copyButton.setTag(700);
        copyButton.setText(this.hostActivity.getString(2131623970));
        copyButton.setVisibility(View.VISIBLE);
        shareButton.setTag(1300);
        shareButton.setText(this.hostActivity.getString(2131623987));
        shareButton.setVisibility(View.VISIBLE);
        // Without an external cache directory, getCacheFilePath can't build the share path, so the
        // share button is removed.
        if (this.hostActivity.getExternalCacheDir() == null) {
            shareButton.setVisibility(View.GONE);
        }
        // Address books replace the shown text with a contact summary. The search button prefers a
        // map search by address, then dialing, and is hidden when neither exists.
        if (this.barcodeType.equals("ADDRESSBOOK")) {
            final QrActionHelper qrActionHelper = new QrActionHelper(this.hostActivity);
            textView.setText(qrActionHelper.getContactDisplay(this.parsedContent).toString());
            actionButton.setTag(200);
            actionButton.setText(this.hostActivity.getString(2131623969));
            actionButton.setVisibility(View.VISIBLE);
            final String addressText = qrActionHelper.getAddressText(this.parsedContent);
            final String phone = qrActionHelper.getPhone(this.parsedContent);
            searchButton.setVisibility(View.GONE);
            if (addressText != null && !addressText.equals("")) {
                searchButton.setTag(1100);
                searchButton.setText(this.hostActivity.getString(2131623981));
                searchButton.setVisibility(View.VISIBLE);
            }
            else if (phone != null && !phone.equals("")) {
                searchButton.setTag(400);
                searchButton.setText(this.hostActivity.getString(2131623982));
                searchButton.setVisibility(View.VISIBLE);
            }
        }
        else {
            // The first match wins. EMAIL_ADDRESS and ISBN are checked before the linear-format
            // test, so an ISBN scan keeps its book lookup.
            if (this.barcodeType.equals("EMAIL_ADDRESS")) {
                actionButton.setTag(100);
                actionButton.setText(this.hostActivity.getString(2131623971));
                actionButton.setVisibility(View.VISIBLE);
            }
            else if (this.barcodeType.equals("ISBN")) {
                // UrlTask.showIsbnInfo may rewrite the content view, so later copy, share and
                // search taps can see a different text.
                UrlTask.showIsbnInfo(textView, this.qrCode, this.qrData, this.cacheHelper, this.hostActivity);
                actionButton.setTag(800);
                actionButton.setText(this.hostActivity.getString(2131623967));
                actionButton.setVisibility(View.VISIBLE);
                searchButton.setHint(displayContents.toString());
            }
            else if (this.barcodeType.equals("PRODUCT") || this.qrCode.getBarcodeFormat() == BarcodeFormat.CODE_128 || this.qrCode.getBarcodeFormat() == BarcodeFormat.CODE_39 || this.qrCode.getBarcodeFormat() == BarcodeFormat.CODE_93 || this.qrCode.getBarcodeFormat() == BarcodeFormat.EAN_8 || this.qrCode.getBarcodeFormat() == BarcodeFormat.EAN_13 || this.qrCode.getBarcodeFormat() == BarcodeFormat.RSS_14 || this.qrCode.getBarcodeFormat() == BarcodeFormat.RSS_EXPANDED || this.qrCode.getBarcodeFormat() == BarcodeFormat.UPC_A || this.qrCode.getBarcodeFormat() == BarcodeFormat.UPC_E || this.qrCode.getBarcodeFormat() == BarcodeFormat.UPC_EAN_EXTENSION || this.qrCode.getBarcodeFormat() == BarcodeFormat.ITF || this.qrCode.getBarcodeFormat() == BarcodeFormat.CODABAR) {
                actionButton.setTag(900);
                actionButton.setText(this.hostActivity.getString(2131623971));
                actionButton.setVisibility(View.VISIBLE);
                searchButton.setHint(displayContents.toString());
            }
            else if (this.barcodeType.equals("URI")) {
                actionButton.setTag(500);
                actionButton.setText(this.hostActivity.getString(2131623976));
                actionButton.setVisibility(View.VISIBLE);
            }
            else if (this.barcodeType.equals("WIFI")) {
                actionButton.setTag(600);
                actionButton.setText(this.hostActivity.getString(2131623990));
                actionButton.setVisibility(View.VISIBLE);
            }
            else if (this.barcodeType.equals("GEO")) {
                actionButton.setTag(1000);
                actionButton.setText(this.hostActivity.getString(2131623981));
                actionButton.setVisibility(View.VISIBLE);
            }
            else if (this.barcodeType.equals("TEL")) {
                actionButton.setTag(400);
                actionButton.setText(this.hostActivity.getString(2131623982));
                actionButton.setVisibility(View.VISIBLE);
            }
            else if (this.barcodeType.equals("SMS")) {
                actionButton.setTag(300);
                actionButton.setText(this.hostActivity.getString(2131623977));
                actionButton.setVisibility(View.VISIBLE);
            }
            else if (this.barcodeType.equals("CALENDAR")) {
                actionButton.setTag(1500);
                actionButton.setText(this.hostActivity.getString(2131623971));
                actionButton.setVisibility(View.VISIBLE);
            }
            else if (displayContents.toString().indexOf("://") > 3) {
                actionButton.setTag(501);
                actionButton.setText(this.hostActivity.getString(2131623976));
                actionButton.setVisibility(View.VISIBLE);
            }
            else {
                actionButton.setTag(1500);
                actionButton.setText(this.hostActivity.getString(2131623971));
                actionButton.setVisibility(View.VISIBLE);
            }
            // Outside address books, the search button always runs a web search, overriding the
            // hint set above only in what a tap does.
            searchButton.setTag(1200);
            searchButton.setText(this.hostActivity.getString(2131623986));
            searchButton.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Inflates without attaching and keeps the root for every later findViewById. Filling the
     * views waits for onResume.
     */
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        this.rootView = layoutInflater.inflate(R.layout.fragment_qr_result, viewGroup, false);
        return this.rootView;
    }
    
    private void showShareDialog(final String path, final Bitmap bitmap, final String subject, final String text) {
        // Screen height minus 201 dp. A 2400 px screen at density 2.75 gives 2400 - 552 = 1848 px.
        final int dialogHeight = this.hostActivity.getResources().getDisplayMetrics().heightPixels - (int)(201.0f * this.hostActivity.getResources().getDisplayMetrics().density);
        final Dialog dialog = new Dialog(this.hostActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_flink_native);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight);
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        final FrameLayout frameLayout = (FrameLayout)dialog.findViewById(R.id.flprowstrips);
        final Button shareButton = (Button)dialog.findViewById(R.id.mapyes);
        final Button closeButton = (Button)dialog.findViewById(R.id.btn_popexit);
        // Without a promo container, the dialog is never shown and the bitmap is not displayed.
        if (frameLayout == null) {
            return;
        }
        dialog.show();
        final ImageView imageView;
        if ((imageView = (ImageView)dialog.findViewById(R.id.imgprow2)) != null) {
            imageView.setImageBitmap(bitmap);
        }
        if (shareButton != null) {
            shareButton.setVisibility(View.INVISIBLE);
            // mapyes dismisses the dialog first, then hands the saved file and text to
            // shareViaEmail.
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialog.dismiss();
                    QrResultFragment.this.shareViaEmail(path, subject, text);
                }
            });
        }
        if (closeButton != null) {
            closeButton.setVisibility(View.INVISIBLE);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    dialog.dismiss();
                }
            });
        }
        // Reveal both buttons after a short delay
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(3000L);
                    QrResultFragment.this.hostActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (shareButton != null) {
                                shareButton.setVisibility(View.VISIBLE);
                            }
                            if (closeButton != null) {
                                closeButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                }
                catch (Exception ex) {}
            }
        }).start();
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Without data from setData, or before the view exists, the screen can't show anything, so
        // it navigates back: to the scanner when root, to history otherwise.
        if (this.qrCode == null || this.qrData == null || this.qrData.getType() == null || this.rootView == null) {
            if (this.isRootScreen) {
                this.goToMainScreen();
            }
            else {
                this.refreshMainScreen();
            }
            return;
        }
        if (!this.initialized) {
            this.initialized = true;
            // Both ad buttons start in their idle state before any ad manager exists; the load
            // callbacks change them later.
            this.hideInterstitialButton();
            this.showNativeAdButton();
            // Ads are requested only for MainFragmentActivity hosts that are not purchased and
            // whose application allows ad requests.
            if (this.hostActivity != null && this.hostActivity instanceof MainFragmentActivity) {
                final MainFragmentActivity mainFragmentActivity = (MainFragmentActivity)this.hostActivity;
                if (!mainFragmentActivity.isPurchased()) {
                    final QRApplication qrApplication = (QRApplication)this.hostActivity.getApplication();
                    if (qrApplication != null && qrApplication.isCanRequestAds()) {
                        this.nativeAd = new NativeAdManager(this.hostActivity, "YOUR_NATIVE_AD_UNIT_ID", this.nativeCallback);
                        this.interstitialAd = new InterstitialManager(this.hostActivity, "YOUR_INTERSTITIAL_AD_UNIT_ID", this.interstitialCallback);
                    }
                }
            }
            this.populateContent();
            final SharedPreferences sharedPreferences = this.hostActivity.getSharedPreferences("APPDATA", Context.MODE_PRIVATE);
            sharedPreferences.getInt("COUNT", 0);
            // The in-app review is requested only when the stored APPCOUNT equals exactly 1.
            if (sharedPreferences.getInt("APPCOUNT", 0) == 1 && this.hostActivity instanceof MainFragmentActivity) {
                final MainFragmentActivity mainFragmentActivity = (MainFragmentActivity)this.hostActivity;
                mainFragmentActivity.requestInAppReview();
            }
        }
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (this.adView != null) {
            this.adView.destroy();
            this.adView = null;
        }
    }
    
    /**
     * Shares the saved barcode image and the text through a chooser. If the file is missing, it
     * shows an alert instead.
     */
    public void shareViaEmail(final String path, final String subject, final String text) {
        if (this.hostActivity == null) {
            return;
        }
        if (!new File(path).exists()) {
            final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.hostActivity);
            alertDialog.setMessage(this.hostActivity.getResources().getString(2131624038));
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton(this.hostActivity.getResources().getString(2131623968), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(final DialogInterface dialogInterface, final int n) {
                    dialogInterface.dismiss();
                }
            });
            alertDialog.show();
            return;
        }
        // The authority is the package name plus ".fileprovider", and it has to match a
        // FileProvider declared for this package.
        final Uri uri = FileProvider.getUriForFile(this.getContext(), this.hostActivity.getPackageName() + ".fileprovider", new File(path));
        final Intent intent = new Intent(Intent.ACTION_SEND, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "" + subject);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        // Grants read permission on the content URI to the app that handles the share.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // The chooser lets the user pick the receiving app. If no activity can be started, the
        // catch below shows an error instead.
        final Intent chooser = Intent.createChooser(intent, "Application chooser");
        try {
            this.hostActivity.startActivity(chooser);
        }
        catch (Exception ex) {
            this.showErrorDialog(this.hostActivity.getResources().getString(2131624048));
        }
    }
    
    /**
     * Shows a non-cancellable alert with one dismissing button. It does nothing when no host
     * activity is attached.
     */
    public void showErrorDialog(final String message) {
        if (this.hostActivity == null) {
            return;
        }
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.hostActivity);
        alertDialog.setMessage(message);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton(this.hostActivity.getResources().getString(2131623968), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialogInterface, final int n) {
                dialogInterface.dismiss();
            }
        });
        alertDialog.show();
    }
    
}
