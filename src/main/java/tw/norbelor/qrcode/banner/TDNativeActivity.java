/*
 * Reads the intent extras and the application's native ad. If there is no ad, or showDialog
 * returns false, the activity closes at once; otherwise it closes only when the dialog is
 * dismissed.
 */
package tw.norbelor.qrcode.banner;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

/**
 * Shows the native ad that QRApplication holds, destroying it afterwards when DESTORY_AD_TAG is
 * true. When the ad closes, or there is none, it opens WEB_LINK if given and finishes.
 */
public class TDNativeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.interstitials);

        NativeAdManager nativeAd = ((QRApplication) getApplication()).getNativeAd();
        boolean destroyAd = getIntent().getBooleanExtra("DESTORY_AD_TAG", false);
        if (nativeAd == null || !nativeAd.showDialog(this, new NativeAdManager.NativeAdDialogListener() {
            @Override
            public void onDismissed() {
                close();
            }

            @Override
            public void onCloseClicked() {
            }
        }, destroyAd)) {
            close();
        }
    }

    private void close() {
        // The link opens before finishing, so the browser appears over whatever screen lies
        // underneath.
        String link = getIntent().getStringExtra("WEB_LINK");
        if (link != null) {
            new QrActionHelper(this).openUrl(link);
        }
        finish();
    }
}
