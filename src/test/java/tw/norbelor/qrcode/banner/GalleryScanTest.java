/*
 * Covers picking a picture from the scanner page's gallery item: the picker intent, the crop page
 * it opens, decoding the crop box, and the alerts for no code, unreadable bytes and a refused
 * images permission. Pictures reach the app through the shadow content resolver, which serves
 * given bytes under a content URI, and answers come back through receiveResult. Native graphics
 * mode is used so bitmaps are really decoded and the QR code in the picture can be read.
 */
package tw.norbelor.qrcode.banner;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.scan.CropScanFragment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryScanTest {

    @Test
    @Config(qualifiers = "w324dp-h600dp") // a crop box of 259 x 291 pixels
    public void aPickedPictureOfAQrCodeOpensItsResult() throws Exception {
        MainFragmentActivity activity = scanner(true);
        pick(activity, Files.readAllBytes(TestPictures.qrCode("https://example.org/gallery").toPath()));
        assertTrue(Start.shownPage(activity) instanceof CropScanFragment);
        // The crop page's preview must hold the picked picture at its width of 200 pixels.
        assertEquals(200, ((ImageView) activity.findViewById(R.id.crop_scan_prev)).getDrawable().getIntrinsicWidth());

        activity.findViewById(R.id.btn_crop).performClick();
        // Decoding ends on the result page, so the test waits until that page replaces the crop
        // page.
        Start.runUntil(() -> Start.shownPage(activity) instanceof QrResultFragment);
        View page = Start.shownPage(activity).getView();
        // codeformat shows the parsed type, URI here, and fContent the decoded text.
        assertEquals("URI", ((TextView) page.findViewById(R.id.codeformat)).getText().toString());
        assertEquals("https://example.org/gallery", ((TextView) page.findViewById(R.id.fContent)).getText().toString());
    }

    @Test
    public void aPictureWithNoCodeInTheBoxShowsTheAlertAndBothBacksReturnToTheScanner() throws Exception {
        // An all-white 200 by 200 PNG is a readable picture that holds no code.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(Color.WHITE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        blank.compress(Bitmap.CompressFormat.PNG, 100, png);
        MainFragmentActivity activity = scanner(true);
        pick(activity, png.toByteArray());

        activity.findViewById(R.id.btn_crop).performClick();
        Start.runUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.cropscan_alert), shadowOf(alert).getMessage().toString());
        // Confirming the alert keeps the crop page open, so the box can be moved and tried again.
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Start.shownPage(activity) instanceof CropScanFragment);

        // The system back key and, after a second pick, the page's own back button must both
        // return to the scanner.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Start.shownPage(activity) instanceof ScannerFragment);

        pick(activity, png.toByteArray());
        activity.findViewById(R.id.btn_back).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(Start.shownPage(activity) instanceof ScannerFragment);
    }

    @Test
    public void anUnreadablePictureShowsTheDecodePhotoError() throws Exception {
        MainFragmentActivity activity = scanner(true);
        // Bytes that are not an image stop before the crop page: the scanner stays and the
        // decode-photo error is shown.
        pick(activity, "not a picture".getBytes());

        assertTrue(Start.shownPage(activity) instanceof ScannerFragment);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_qrscan_error_decode_photo), shadowOf(alert).getMessage().toString());
    }

    @Test
    public void withoutTheImagesPermissionDenialOffersTheSettingsPageAndAGrantOpensThePicker() throws Exception {
        MainFragmentActivity activity = scanner(false);
        // A denial shows the storage message, and its positive button opens this app's details
        // page in system settings.
        answerPermission(activity, PackageManager.PERMISSION_DENIED);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_qrscan_permission_storage_message), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        // Granting on the next request opens the picker straight away.
        answerPermission(activity, PackageManager.PERMISSION_GRANTED);
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
    }

    /**
     * Runs to the scanner and, when asked, grants READ_MEDIA_IMAGES so the gallery item opens the
     * picker instead of requesting the permission.
     */
    private static MainFragmentActivity scanner(boolean mayReadImages) throws Exception {
        MainFragmentActivity activity = (MainFragmentActivity) Start.runUntil(ScannerFragment.class);
        if (mayReadImages) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        }
        return activity;
    }

    /** Picks, from the scanner page's gallery item, a picture the content resolver serves as bytes. */
    private static void pick(MainFragmentActivity activity, byte[] bytes) {
        // Reading this URI through the resolver yields the given bytes, so no media store entry is
        // needed.
        Uri uri = Uri.parse("content://media/external/images/media/" + bytes.length);
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(uri, () -> new ByteArrayInputStream(bytes));
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_scan_select));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picker.getData());
        // RESULT_OK with the URI as data is the answer a picker gives for a chosen picture.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(uri));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the gallery item without the images permission and answers the system's request. */
    private static void answerPermission(MainFragmentActivity activity, int answer) {
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.action_scan_select));
        // Robolectric records the permission request as a started activity, which is answered
        // below with the names and results extras.
        Intent request = shadowOf(activity).getNextStartedActivity();
        String[] names = {Manifest.permission.READ_MEDIA_IMAGES};
        assertArrayEquals(names, request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES));
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{answer}));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
