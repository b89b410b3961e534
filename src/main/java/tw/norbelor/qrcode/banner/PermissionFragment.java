/*
 * Gates the scanner on the camera permission. activity comes from onAttach, onCreate hides the
 * action bar, and onResume chooses between requesting the permission, giving up, or adding
 * ScannerFragment.
 */
package tw.norbelor.qrcode.banner;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

/**
 * Checks the camera permission on each resume. Once the permission is held, it replaces itself in
 * mainframe with the scanner.
 */
public class PermissionFragment extends Fragment  {

    protected FragmentActivity activity;

    private boolean cameraPermission;

    /**
     * Set once the request is made, so a later resume still without the permission counts as a
     * refusal.
     */
    private boolean alreadyRunGetPermission;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }

        if (activity == null && getActivity() instanceof FragmentActivity) {
            activity = getActivity();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //隱藏選單
        getActivity().getActionBar().hide();

        alreadyRunGetPermission = false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View fragmentView = inflater.inflate(R.layout.capture, container, false);

        return fragmentView;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();



    }

    @Override
    public void onResume() {
        super.onResume();
        // Assumed granted until the check below finds otherwise.
        cameraPermission = true;

        // Below API 23 the permission is granted at install, so the check is skipped and the
        // scanner is added directly.
        if (Build.VERSION.SDK_INT >= 23 && activity.checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {


            // A second resume still without the permission shows a dialog whose only button
            // finishes the activity.
            if (alreadyRunGetPermission == true) {

                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setMessage(getString(R.string.msg_no_camera_permission));
                builder.setIcon(android.R.drawable.ic_dialog_alert);
                builder.setCancelable(false);
                builder.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        activity.finish();
                    }
                });


                builder.show();

                return;


            } else {
                cameraPermission = false;
                // The system permission dialog pauses this fragment, and the answer is checked on
                // the onResume that follows.
                requestPermissions(new String[]{Manifest.permission.CAMERA}, QRParam.REQUEST_CAMERA);
                alreadyRunGetPermission = true;

            }
        }

        if (cameraPermission == true) {
            // Runs on every resume where the permission is held.
            addScannerFragment();
        }
    }

    public void addScannerFragment() {

        //BarcodeDecoder
        ScannerFragment scannerFragment = new ScannerFragment();

        // Uses plain commit, which suits onResume because state has not been saved at that point.
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.mainframe, scannerFragment, "TAG_FRAGMENT");
        transaction.commit();
    }



}
