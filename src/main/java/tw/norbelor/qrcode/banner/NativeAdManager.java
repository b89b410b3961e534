/*
 * Loads one native ad for a fixed ad unit and shows it inside a dialog. The constructor triggers
 * loadAd, which is guarded by the loadState string and fills nativeAd from the loader's callback.
 * showDialog inflates nativeAdView once, fills it through populateAdView, moves it into a new
 * dialog and reveals the close button after 1200 ms. nativeAd and nativeAdView are released
 * together by destroyAd, which showDialog can call on dismissal.
 */
package tw.norbelor.qrcode.banner;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class NativeAdManager {
    public interface NativeAdListener {
        void onAdLoaded(String unitId);
        void onAdLoadFailed(String unitId, AdError error);
    }

    /**
     * onDismissed comes from the dialog's dismiss listener; onCloseClicked comes only from the
     * close button, after it dismisses the dialog.
     */
    public interface NativeAdDialogListener {
        void onDismissed();

        void onCloseClicked();
    }

    private Context context;
    private String adUnitId; // key
    private NativeAdListener loadListener;

    /**
     * Set by the loader callback and nulled by loadAd and destroyAd; isAdLoaded() and showDialog
     * need it non-null.
     */
    private NativeAd nativeAd; // load to here..
    /**
     * Inflated by showDialog on first use and reused across dialogs, keeping the assets set by the
     * first populateAdView call.
     */
    private NativeAdView nativeAdView; // show to here..

    //////////////////////////////////////////////////////////////////////////////////////
    private String loadState; // NULL / RUNNING / SUCCESS, FAIL, SHOW

    /**
     * Wires the asset views from ad_unified into the NativeAdView, copies the ad's text, icon,
     * price, store and rating into them, and registers the ad last. Most steps sit in their own
     * try block, so a missing view or a failed cast skips only that asset.
     */
    private void populateAdView(NativeAd nativeAd, NativeAdView adView) {
        if (nativeAd == null || adView == null) {
            return;
        }

        try {
            // Set other ad assets.
            adView.setHeadlineView(adView.findViewById(R.id.ad_headline));
            adView.setBodyView(adView.findViewById(R.id.ad_body));
            adView.setCallToActionView(adView.findViewById(R.id.ad_call_to_action));
            adView.setIconView(adView.findViewById(R.id.ad_app_icon));
            adView.setPriceView(adView.findViewById(R.id.ad_price));
            adView.setStarRatingView(adView.findViewById(R.id.ad_stars));
            adView.setStoreView(adView.findViewById(R.id.ad_store));

            adView.setMediaView(adView.findViewById(R.id.ad_media));
        }
        catch (Exception ex) {

        }

        try {
            ((TextView) adView.getHeadlineView()).setText(nativeAd.getHeadline());
        }
        catch (Exception ex) {

        }

        try {
            ((TextView) adView.getBodyView()).setText(nativeAd.getBody());
        }
        catch (Exception ex) {

        }

        // mediaView
        try {
            adView.getMediaView().setOnHierarchyChangeListener(new HierarchyChangeListener());
        }
        catch (Exception ex) {

        }

        // callToAction
        try {
            ((Button) adView.getCallToActionView()).setText(nativeAd.getCallToAction());
        }
        catch (Exception ex) {

        }

        // ICON
        try {
            // A missing icon is hidden with GONE, which frees its space; price, store and rating
            // below use INVISIBLE, which keeps theirs.
            if (nativeAd.getIcon() == null) {
                adView.getIconView().setVisibility(View.GONE);
            } else {
                ((ImageView) adView.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
                adView.getIconView().setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex) {

        }

        // These three steps share one try block, so an exception in the price step also skips the
        // store and rating steps.
        try {
            if (nativeAd.getPrice() == null) {
                adView.getPriceView().setVisibility(View.INVISIBLE);
            } else {
                adView.getPriceView().setVisibility(View.VISIBLE);
                ((TextView) adView.getPriceView()).setText(nativeAd.getPrice());
            }

            if (nativeAd.getStore() == null) {
                adView.getStoreView().setVisibility(View.INVISIBLE);
            } else {
                adView.getStoreView().setVisibility(View.VISIBLE);
                ((TextView) adView.getStoreView()).setText(nativeAd.getStore());
            }

            if (nativeAd.getStarRating() == null) {
                adView.getStarRatingView().setVisibility(View.INVISIBLE);
            } else {
                ((RatingBar) adView.getStarRatingView()).setRating(nativeAd.getStarRating().floatValue());
                adView.getStarRatingView().setVisibility(View.VISIBLE);
            }
        }
        catch (Exception ex) {

        }

        //set ad object
        try {
            // Call the NativeAdView's setNativeAd method to register the
            // NativeAdObject.
            adView.setNativeAd(nativeAd);
        }
        catch (Exception ex) {

        }

    }

    //////////////////////////////////////////////////////////////////////////////////////
    private class HierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
        /**
         * Attached to the media view: each ImageView added as its child gets adjustViewBounds, so
         * its bounds follow the drawable's aspect ratio.
         */
        @Override
        public void onChildViewAdded(View parent, View child) {
            if (child instanceof ImageView) {
                ImageView adChoicesView = (ImageView) child;
                adChoicesView.setAdjustViewBounds(true);
            }
        }

        @Override
        public void onChildViewRemoved(View parent, View child) {

        }
    }

    //////////////////////////////////////////////////////////////////////////////////////
    private void loadAd() {

        // A load in progress or an ad already held stops a new load; NULL, FAIL and SHOW let it
        // proceed.
        if (loadState != null && loadState.equals("RUNNING")) {
            Log.v("TWMobile","native load + ing.");
            return;
        }

        if (loadState != null && loadState.equals("SUCCESS")) {
            Log.v("TWMobile","native already loaded.");
            return;
        }

        // Marked RUNNING before anything else, so a second call during the load returns early.
        loadState = "RUNNING";

        // The old ad and view are destroyed before a new load, and showDialog will then inflate a
        // fresh view.
        if (nativeAd != null) {
            nativeAd.destroy();
            nativeAd = null;
        }

        if (nativeAdView != null) {
            nativeAdView.destroy();
            nativeAdView = null;
        }

        try {
            // Any exception while building or starting the loader is swallowed.
            AdLoader.Builder builder = new AdLoader.Builder(context, adUnitId);

            builder.forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                @Override
                public void onNativeAdLoaded(NativeAd loadedAd) {

                    // Storing the ad and setting SUCCESS before the listener call means
                    // isAdLoaded() is already true inside onAdLoaded.
                    nativeAd = loadedAd;
                    loadState = "SUCCESS";

                    if (loadListener != null) {
                        loadListener.onAdLoaded(adUnitId);
                    }
                }
            });

            // ---- //
            AdLoader adLoader = builder.withAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // nativeAd was nulled before the load, so isAdLoaded() stays false and
                    // showDialog returns false.
                    loadState = "FAIL";

                    if (loadListener != null) {
                        loadListener.onAdLoadFailed(adUnitId, loadAdError);
                    }
                }

                @Override
                public void onAdLoaded() {

                }
            })
                    .build();

            // ---- //
            AdRequest adRequest = new AdRequest.Builder().build();
            adLoader.loadAd(adRequest);
        }
        catch (Exception ex) {

        }
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public void destroyAd() {
        // 需要手動呼叫 destroy() 釋放資源 (MEMORY LEAK)
        if (nativeAd != null) {
            // Also called by showDialog's dismiss listener when destroyFlag is true; afterwards
            // isAdLoaded() is false and showDialog returns false.
            nativeAd.destroy();
            nativeAd = null;
        }

        if (nativeAdView != null) {
            nativeAdView.destroy();
            nativeAdView = null;
        }
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    public boolean isAdLoaded() {
        return (nativeAd != null);
    }

    ///////////////////////////////////////////////////////////////////////////////////
    public boolean showDialog(Activity activity, NativeAdDialogListener dialogListener, boolean destroyFlag) {
        // With no ad, the method creates nothing and returns false.
        if (nativeAd == null) {
            return false;
        }

        // The view is inflated and filled only the first time; later calls reuse it with the
        // assets already set.
        if (nativeAdView == null) {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // Inflated with no parent; it is attached to the dialog's placeholder below.
            nativeAdView = (NativeAdView) inflater.inflate(R.layout.ad_unified, null);

            // Populate the Native Ad View with the nativeAd Ad Object
            populateAdView(nativeAd, nativeAdView);
        }

        // dialog height: screen height minus 201dp
        int dialogHeight;
        float density = activity.getResources().getDisplayMetrics().density;
        // Example: a 2400 px screen at density 3.0 gives 2400 - 603 = 1797 px.
        dialogHeight = activity.getResources().getDisplayMetrics().heightPixels - (int) (((float)201)*density);

        final Dialog dialog = new Dialog(activity);
        // With no title bar, the content layout fills the window height set below.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.ad_dialog);

        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, dialogHeight);

        // With both kinds of cancel turned off, this code dismisses the dialog only through the
        // close button's dismiss() call.
        dialog.setCancelable(false);

        dialog.setCanceledOnTouchOutside(false);

        //监听dialog的dismiss事件
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) { // back key press too...

                // When the activity is finishing, the ad is not destroyed and the listener is not
                // told.
                if (activity.isFinishing()) {
                    return;
                }

                // destroyFlag true releases the ad on dismissal, leaving this manager with no ad
                // to show afterwards.
                if (destroyFlag == true) {
                    destroyAd();
                }

                if (dialogListener != null) {
                    dialogListener.onDismissed();
                }
            }
        });

        final FrameLayout nativeAdLayout = (FrameLayout) dialog.findViewById(R.id.fl_adplaceholder);
        // Returning here leaves the dialog built but never shown, and nativeAdView is kept for a
        // later call.
        if (nativeAdLayout == null || nativeAd == null || nativeAdView == null) {
            return false;
        }

        // A view can have only one parent, so the view reused from an earlier dialog is detached
        // first; otherwise addView would throw.
        if (nativeAdView.getParent() != null) {
            ViewGroup viewFrame = (ViewGroup) nativeAdView.getParent();
            viewFrame.removeView(nativeAdView);
        }

        if (nativeAdLayout.getChildCount() > 0) {
            nativeAdLayout.removeAllViews();
        }

        nativeAdLayout.addView(nativeAdView);

        // SHOW is neither RUNNING nor SUCCESS, so loadAd's guards would not block a load from this
        // state.
        this.loadState = "SHOW";

        final Button closeButton = (Button) dialog.findViewById(R.id.btn_dialog_close);

        if (closeButton != null) {
            // The button starts hidden and is revealed by the thread below about 1200 ms after
            // showDialog.
            closeButton.setVisibility(View.INVISIBLE);

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing also runs the dismiss listener, so onDismissed and onCloseClicked
                    // both reach the listener unless the activity is finishing.
                    dialog.dismiss();

                    if (activity.isFinishing()) {
                        return;
                    }

                    if (dialogListener != null) {
                        dialogListener.onCloseClicked();
                    }
                }
            });
        }

        // show the close button after a short delay
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Sleeps off the UI thread and then posts the visibility change to the UI
                    // thread, because views may only be changed there.
                    Thread.sleep(1200);

                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (closeButton != null) {
                                closeButton.setVisibility(View.VISIBLE);
                            }
                        }
                    });


                } catch(Exception ex) {

                }

            }

        }).start();

        dialog.show();

        return true;
    }

    ///////////////////////////////////////////////////////////////////////////////
    public NativeAdManager(Context context, String adUnitId, NativeAdListener loadListener) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.loadListener = loadListener;
        // loadState starts as the string "NULL", not null. loadAd treats both the same way.
        this.loadState = "NULL";
        // This is the only call to loadAd, so each manager makes one load attempt.
        this.loadAd();
    }
}
