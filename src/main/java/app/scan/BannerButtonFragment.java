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

/**
 * Single-button screen. Its start button opens the same CameraPermissionFragment that the main menu's scan
 * button opens.
 */
public class BannerButtonFragment extends Fragment {

    protected FragmentActivity activity;

    /**
     * Requires activity from onAttach. It replaces whatever is in mainframe under the tag
     * "TAG_FRAGMENT".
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
        // The attach context is preferred. getActivity() is consulted only when the context is not a
        // FragmentActivity.
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
        if (this.activity == null) {
            if (this.getActivity() instanceof FragmentActivity) {
                this.activity = this.getActivity();
            }
        }

        // Hides the framework action bar only when the theme provides one.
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

        View layoutView = inflater.inflate(R.layout.bannerbtn, container, false);

        Button btnStart = (Button) layoutView.findViewById(R.id.btnstart);
        if(btnStart != null) {
            btnStart.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View view) {

                    showScanner();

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
