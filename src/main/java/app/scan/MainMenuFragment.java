/*
 * Main menu screen with a scan button and an exit button. onAttach stores the hosting
 * FragmentActivity and hides its action bar. The scan button calls showScanner, which swaps
 * CameraPermissionFragment into mainframe, and the exit button closes the activity.
 */
package app.scan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import tw.norbelor.qrcode.banner.R;

public class MainMenuFragment extends Fragment {

    protected FragmentActivity activity;

    /**
     * Places a new CameraPermissionFragment in the mainframe container under the tag "TAG_FRAGMENT". It
     * requires activity to be set by onAttach first.
     */
    public void showScanner() {
        Fragment fragment = new CameraPermissionFragment();
        FragmentTransaction transaction = this.activity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.mainframe, fragment, "TAG_FRAGMENT");
        transaction.commit();
    }

    @Override

    public void onResume() {

        super.onResume();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attach context is used first, and getActivity() only when that context is not a
        // FragmentActivity.
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
        if (this.activity == null) {
            if (this.getActivity() instanceof FragmentActivity) {
                this.activity = this.getActivity();
            }
        }

        // Hides the framework action bar for this screen; HistoryFragment.showContent shows it
        // again.
        if (this.activity != null) {
            if (this.activity.getActionBar() != null) {
                this.activity.getActionBar().hide();
            }
        }
    }

    @Override
    public void onCreate(Bundle saveInst) {
        super.onCreate(saveInst);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInst) {

        // Inflates the mainmenu layout; a button missing from it is skipped rather than wired.
        View layoutView = inflater.inflate(R.layout.mainmenu, container, false);

        Button btnScan = (Button) layoutView.findViewById(R.id.btnscan);
        if(btnScan != null) {
            btnScan.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View view) {

                    showScanner();

                }

            });
        }

        Button btnExit = (Button) layoutView.findViewById(R.id.btnexit);
        if(btnExit != null) {
            btnExit.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View view) {

                    // finishAffinity closes this activity and those below it in the task that
                    // share its affinity.
                    activity.finishAffinity();

                }

            });
        }

        return layoutView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

}
