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

import tw.norbelor.qrcode.banner.ScanFragment;

/**
 * Single-button screen. Its start button opens the same ScanFragment that the main menu's scan
 * button opens.
 */
public class BannerButtonFragment extends Fragment {

    protected FragmentActivity activity;

    /**
     * Requires activity from onAttach. It replaces whatever is in mainbanner under the tag
     * "TAG_FRAGMENT".
     */
    public void showBanner() {
        Fragment fragment = new ScanFragment();
        FragmentTransaction transaction = this.activity.Q().q();
        transaction.m(R.id.mainbanner, fragment, "TAG_FRAGMENT");
        transaction.f();
    }

    @Override

    public void P0() {

        super.P0();

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The attach context is preferred. t() is consulted only when the context is not a
        // FragmentActivity.
        if (context instanceof FragmentActivity) {
            this.activity = (FragmentActivity) context;
        }
        if (this.activity == null) {
            if (this.t() instanceof FragmentActivity) {
                this.activity = this.t();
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
    public void u0(Bundle saveInst) {
        super.u0(saveInst);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle saveInst) {

        View layoutView = inflater.inflate(R.layout.bannerbtn, container, false);

        Button btnStart = (Button) layoutView.findViewById(R.id.btnstart);
        if(btnStart != null) {
            btnStart.setOnClickListener(new View.OnClickListener() {

                @Override

                public void onClick(View view) {

                    showBanner();

                }

            });
        }
        return layoutView;
    }

    @Override
    public void z0() {
        super.z0();
    }

}
