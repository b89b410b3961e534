/*
 * Runs CameraController under Robolectric with the path of a generated QR picture put in the
 * camera.image system property before the controller starts. A real PreviewView is set as the
 * activity's content, the controller is started, and the main looper is pumped until the callback
 * has recorded a decode. The callback writes plain fields from whatever thread delivers it, hence
 * volatile, and onError fails the test at once.
 */
package app.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import androidx.camera.view.PreviewView;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.Result;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import tw.norbelor.qrcode.banner.TestPictures;
import tw.norbelor.qrcode.banner.result.ResultHandler;
import tw.norbelor.qrcode.banner.result.URIResultHandler;

@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {

    private volatile Result found;
    private volatile ResultHandler foundInfo;
    private volatile Bitmap seen;
    private volatile boolean ready;

    /**
     * The property is process-wide, so it is cleared after each test to keep a later test from
     * reading the previous picture.
     */
    @After
    public void clearCameraImage() {
        System.clearProperty("camera.image");
    }

    @Test
    public void aQrCodeBeforeTheCameraReachesTheCallbackWithItsHandler() throws Exception {
        CameraController controller = scan("https://example.org/scan");
        assertTrue(ready);
        assertEquals("https://example.org/scan", found.getText());
        assertTrue(foundInfo instanceof URIResultHandler);
        assertNotNull(seen);
        // These run after scan has already released the controller, so flash and torch answers
        // must still be available then.
        assertTrue(controller.hasFlashUnit());
        controller.enableTorch(true);
        assertEquals(1, controller.getTorchState());
    }

    @Test
    @Config(qualifiers = "land")
    public void aLandscapeViewReadsTheFrameAsItLies() throws Exception {
        scan("https://example.org/land");
        assertEquals("https://example.org/land", found.getText());
    }

    private CameraController scan(String text) throws Exception {
        System.setProperty("camera.image", TestPictures.qrCode(text).getPath());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        PreviewView previewView = new PreviewView(activity, null);
        activity.setContentView(previewView);
        // Runs the main-thread work pending from setup and setContentView before the controller is
        // built on the view.
        shadowOf(Looper.getMainLooper()).idle();
        CameraController controller = new CameraController(activity, previewView, new CameraController.CameraCallback() {
            public void onCameraReady() {
                ready = true;
            }

            public void onResult(Result res, ResultHandler info, Bitmap bmp) {
                foundInfo = info;
                seen = bmp;
                found = res;
            }

            public void onError(int code, String msg) {
                throw new AssertionError(code + " " + msg);
            }
        });
        controller.start(null, null);
        // Polls up to 100 rounds 100 ms apart, about 10 seconds in all; each round idles the main
        // looper first, since work posted to it runs only then.
        for (int i = 0; i < 100 && found == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        // Released before the assertion so that release runs even when nothing was found.
        controller.release();
        // Still null here means the 10-second wait ran out without any decode.
        assertNotNull(found);
        return controller;
    }
}
