/*
 * Finds the banner again on each call by scanning the direct children of the activity's ad
 * container for the first AdView, then forwards pause and resume to it. With no activity,
 * container or AdView, the calls do nothing.
 */
package tw.norbelor.qrcode.banner;

import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.ads.AdView;

/**
 * The scanner page's hold on the banner AdView that MainFragmentActivity puts in its ad slot. The
 * activity owns the banner and destroys it; the page only pauses and resumes it with itself.
 */
public class BannerHelper {

    private FragmentActivity activity;

    public BannerHelper(FragmentActivity activity) {
        this.activity = activity;
    }

    private AdView banner() {
        ViewGroup slot = activity == null ? null : (ViewGroup) activity.findViewById(R.id.scanhomeAppMainContainer);
        for (int i = 0; slot != null && i < slot.getChildCount(); i++) {
            if (slot.getChildAt(i) instanceof AdView) {
                return (AdView) slot.getChildAt(i);
            }
        }
        return null;
    }

    public void resume() {
        AdView banner = banner();
        if (banner != null) {
            banner.resume();
        }
    }

    public void pause() {
        AdView banner = banner();
        if (banner != null) {
            banner.pause();
        }
    }

    public void destroy() {
        // Only drops the activity, so later pause and resume calls find no banner; the AdView
        // itself is untouched.
        activity = null;
    }
}
