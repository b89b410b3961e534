/*
 * Ties the camera controller, viewfinder mask and banner helper to the fragment lifecycle.
 * onResume builds and starts a fresh CameraController, and onPause releases it, so the torch and
 * flash helpers return defaults while paused. Camera callbacks switch to the UI thread: an error
 * shows a dialog that finishes the activity, and a result updates the stored scan count before the
 * fragment swap.
 */
package tw.norbelor.qrcode.banner;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.zxing.Result;
import tw.norbelor.qrcode.banner.result.ResultHandler;
import app.camera.CameraController;
import androidx.camera.view.PreviewView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * Camera scanning screen. On each decode it counts the scan and replaces itself in R.id.mainframe
 * with a QrResultFragment.
 */
public class ScannerFragment extends Fragment
{
    /**
     * Set in onAttach and used for dialogs, fragment transactions, preferences and the camera
     * controller.
     */
    protected FragmentActivity host;

    // layout
    private View rootView;
    private XViewFinderMask viewfinderMask;
    private PreviewView previewView;

    // camera
    private CameraController cameraManager;
    /**
     * Each callback that touches the UI posts its work through host.runOnUiThread.
     */
    private CameraController.CameraCallback scanListener = new CameraController.CameraCallback() {
        @Override
        public void onError(int msg, String errMsg) {
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    String message = host.getString(R.string.err_capture);
                    AlertDialog.Builder builder = new AlertDialog.Builder(host);
                    builder.setMessage(message);
                    builder.setIcon(android.R.drawable.ic_dialog_alert);
                    builder.setCancelable(false);
                    // The dialog cannot be cancelled and its only button finishes the activity, so
                    // a capture error ends the screen.
                    builder.setPositiveButton(host.getString(R.string.cmd_ok),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (host != null) {
                                        if (host.isFinishing()) {
                                            return;
                                        }

                                        host.finish();
                                    }
                                }
                            });

                    // No dialog is shown once the activity is finishing.
                    if (host.isFinishing() == false) {
                        builder.show();
                    }
                }
            });
        }

        @Override
        public void onCameraReady() {
            // do nothing
        }

        @Override
        public void onResult(Result result, ResultHandler info, Bitmap image) {
            host.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reloading first means the save below writes back the stored values of the
                    // other keys rather than stale fields; a stored COUNT of 4 becomes 5.
                    ScannerFragment.this.loadPreferences();
                    ScannerFragment.this.scanCount++;
                    savePreferences();

                    QrResultFragment newFragment = new QrResultFragment();
                    newFragment.setData(result, info, true);
                    FragmentTransaction transaction = host.getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.mainframe, newFragment, "TAG_FRAGMENT");
                    // commitAllowingStateLoss lets the swap go through even after the activity's
                    // state has been saved.
                    transaction.commitAllowingStateLoss();
                }
            });
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        previewView = rootView.findViewById(R.id.capturePreview);
        ImageView focusView = rootView.findViewById(R.id.imgFocus);

        // A new controller is made each time this runs. onPause releases it and sets it to null.
        cameraManager = new CameraController(this.host, previewView, scanListener);

        cameraManager.start(focusView, null);

        if (viewfinderMask == null) {
            viewfinderMask = rootView.findViewById(R.id.viewfinderMask);
        }
        // The mask is looked up only once, but it gets the new controller on every resume.
        viewfinderMask.setCameraManager(cameraManager);

        // bannerHelper is created in onCreate, which has to run before this.
        bannerHelper.resume();
    }

    public CameraController getCameraManager() {
        return cameraManager;
    }

    /**
     * Returns 0 while paused, when cameraManager is null.
     */
    public int getTorchState() {
        if (cameraManager == null) {
            return 0;
        }

        return cameraManager.getTorchState();
    }

    public boolean hasFlashUnit() {
        if (cameraManager == null) {
            return false;
        }

        return cameraManager.hasFlashUnit();
    }

    private BannerHelper bannerHelper;

    @Override
    public void onPause() {
        // Releasing here frees the camera when the screen is left, and onResume builds a new
        // controller.
        if (cameraManager != null) {
            cameraManager.release();
            cameraManager = null;
        }

        bannerHelper.pause();

        super.onPause();
    }

    /**
     * These six values mirror keys in the APPDATA preferences. Only scanCount is changed in this
     * class, and the rest are read so they can be written back unchanged.
     */
    private int scanCount;
    private int appCount;
    private boolean rateFlag;
    private boolean showFlag;
    private boolean showTutorial;
    private long removeBannerTimestamp;

    public void loadPreferences() {
        SharedPreferences prefs = this.host.getSharedPreferences("APPDATA", Context.MODE_PRIVATE);
        this.scanCount = prefs.getInt("COUNT", 0);
        this.appCount = prefs.getInt("APPCOUNT", 0);
        this.rateFlag = prefs.getBoolean("RATEFLAG", false);
        this.showFlag = prefs.getBoolean("SHOWFLAG", false);
        this.showTutorial = prefs.getBoolean("SHOWTUTOR", false);
        this.removeBannerTimestamp = prefs.getLong("REMOVEBANNERTIMESTAMPSTOP", 0);
    }


    /**
     * All six keys are written on each call and commit() writes synchronously, so loadPreferences
     * must run first or the field defaults overwrite the stored values.
     */
    public void savePreferences() {
        SharedPreferences prefs = this.host.getSharedPreferences("APPDATA", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("COUNT", this.scanCount);
        editor.putInt("APPCOUNT", this.appCount);
        editor.putBoolean("RATEFLAG", this.rateFlag);
        editor.putBoolean("SHOWFLAG", this.showFlag);
        editor.putBoolean("SHOWTUTOR", this.showTutorial);
        editor.putLong("REMOVEBANNERTIMESTAMPSTOP", this.removeBannerTimestamp);
        editor.commit();
    }

    /**
     * Ignored while paused, when there is no controller.
     */
    public void setTorch(boolean on) {
        if (cameraManager == null) {
            return;
        }

        cameraManager.enableTorch(on);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // host is taken from the context when that is a FragmentActivity. Otherwise it comes from
        // getActivity() when that is one.
        if (context instanceof FragmentActivity) {
            host = (FragmentActivity) context;
        }

        if (this.host == null) {
            if (this.getActivity() instanceof FragmentActivity) {
                this.host = (FragmentActivity) this.getActivity();
            }
        }

        if (this.host instanceof MainFragmentActivity) {
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (this.host != null) {
            if (this.host.getActionBar() != null) {
                this.host.getActionBar().show();
            }
        }

        // Keep screen on for scanning
        this.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // This is created only here. onResume, onPause and onDestroy call it without a null check.
        bannerHelper = new BannerHelper(this.host);
    }

    /**
     * attachToRoot is false because the fragment manager adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // create view
        rootView = inflater.inflate(R.layout.scanner, container, false);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Releases the banner helper made in onCreate before the fragment is destroyed.
        bannerHelper.destroy();

        super.onDestroy();
    }
}
