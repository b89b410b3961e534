/*
 * Host contract for decoding: it supplies the viewfinder, camera manager and handler, and receives
 * each decoded result with its barcode bitmap.
 */
package tw.norbelor.qrcode.banner;

import android.graphics.Bitmap;
import android.os.Handler;

import com.google.zxing.Result;

import tw.norbelor.qrcode.banner.camera.CameraManager;

public interface IDecoderActivity {

	ViewfinderView getViewfinder();

	CameraManager getCameraManager();    
	
	Handler getHandler();
	
	void handleDecode(Result rawResult, Bitmap barcode);	
	
}
