/*
 * Forwards straight to MainFragmentActivity; finishing right after starting it keeps this activity
 * off the back stack.
 */
package tw.norbelor.qrcode.banner;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Started by pages hosted outside MainFragmentActivity: opens the main screen and finishes.
 */
public class MainRedirectActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainFragmentActivity.class));
        finish();
    }
}
