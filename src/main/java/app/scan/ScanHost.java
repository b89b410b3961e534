/*
 * Interface a scanning screen implements, exposing its handler, camera manager and viewfinder
 * view, and receiving decoded results.
 */
package app.scan;

import camera.CameraManager;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;
import tw.norbelor.qrcode.banner.ViewfinderView;

public interface ScanHost {
	Handler getHandler();
	CameraManager getCameraManager();
	ViewfinderView getViewfinderView();
	void handleDecode(Result rawResult, Bitmap barcode);
}
