package app.scan;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import tw.norbelor.qrcode.banner.QRParam;
import tw.norbelor.qrcode.banner.R;
import tw.norbelor.qrcode.banner.ScannerFragment;

/**
 * Checks the camera permission every time onResume runs and shows ScannerFragment in mainframe once
 * it is granted.
 */
public class CameraPermissionFragment extends Fragment {
	
	protected FragmentActivity activity = null;
	private boolean rationaleShown;
	private boolean cameraGranted;
	
	public CameraPermissionFragment() {
		super();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// take FragmentActivity object as context
		if(context instanceof FragmentActivity) {
			this.activity = (FragmentActivity)context;
		}
		if(activity==null && getActivity() instanceof FragmentActivity){
			activity = getActivity();
		}
	}
	
	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.hide();
		// Reset so the first denied check requests the permission instead of showing the closing
		// dialog.
		this.rationaleShown = false;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.dragme, container, false);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Assumed granted; cleared only when a request is sent, so the scanner waits for a later
		// onResume.
		this.cameraGranted = true;
		if(activity.checkSelfPermission("android.permission.CAMERA") != PackageManager.PERMISSION_GRANTED) {
			if(rationaleShown) {
				// permission was already requested once: tell the user and close the activity
				AlertDialog.Builder alert = new AlertDialog.Builder(activity);
				alert.setMessage(getString(R.string.activate_camera));
				alert.setIcon(android.R.drawable.ic_dialog_alert);
				alert.setCancelable(false);
				alert.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dlg, int i) {
						dlg.dismiss();
						activity.finish();
					}
				});
				alert.show();
				// Skip showScanner; the dialog cannot be cancelled, so its only exit finishes the
				// activity.
				return;
			} else {
				this.cameraGranted = false;
				String[] perm = new String[] { "android.permission.CAMERA" };
				// The scanner opens only when a later onResume finds the permission granted.
				requestPermissions(perm, QRParam.REQUEST_CAMERA);
				// Set after requesting so a second denied check shows the dialog rather than
				// asking again.
				this.rationaleShown = true;
			}
		}
		
		if(cameraGranted) {
			showScanner();
		}
	}
	
	public void showScanner() {
		ScannerFragment scanner = new ScannerFragment();
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.mainframe, scanner, "TAG_FRAGMENT");
		transaction.commit();
	}
}
