package app.scan;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import tw.norbelor.qrcode.banner.R;

/**
 * Shows the k_1_content layout with its btn_extra button hidden. The onResume, onCreate and onDestroy overrides only
 * call super.
 */
public class ContentFragment extends Fragment {
    protected FragmentActivity activity = null;

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Prefer the attach context when it is a FragmentActivity and fall back to getActivity(); if neither
        // qualifies, activity stays null.
        if (context instanceof FragmentActivity) {
            activity = (FragmentActivity) context;
        }
        if (activity == null && getActivity() != null) {
            if (getActivity() instanceof FragmentActivity) {
                activity = getActivity();
            }
        }
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View v;

        v = inflater.inflate(R.layout.k_1_content, container, false);
        Button btn_extra = (Button) v.findViewById(R.id.btn_extra);
        // Null-checked because the layout is not required to contain btn_extra.
        if (btn_extra != null) {
            btn_extra.setVisibility(View.GONE);
        }

        return v;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
