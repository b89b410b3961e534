/*
 * Builds a clickable cross-promotion view for one of four other app packages and places it in a
 * container the caller supplies: a LinearLayout for the banner methods, or a FrameLayout for the
 * frame methods. Each public method first picks the package to advertise from the running app's
 * own package name and, for some methods, the country of the device locale. When the running
 * package is the one a method would advertise, it hands off to a sibling method instead. The
 * method that renders inflates a shared layout, fills whichever title, subtitle, install text,
 * icon, image and button views the layout has, and sends every tap to openStoreListing with one
 * fixed target package. No state is kept between calls, and since every method touches views,
 * callers must run them on the UI thread.
 */
package app.scan;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.Locale;

import tw.norbelor.qrcode.banner.R;

/**
 * Abstract with only static members, so it is never instantiated directly and works as a holder
 * for these helpers. Every method needs a non-null Activity: the package name and locale are read
 * before the try blocks, so a null activity throws to the caller instead of being swallowed.
 */
public abstract class PromoBanners
{
    /**
     * Adds the app_name banner (app_icon, promo_banner image, banner_subtitle text) to a vertical
     * or horizontal LinearLayout. It is also where showBarcodePromoBanner and
     * showLocalizedPromoBanner end up for the bc_ and ul_ packages, so changing its texts changes
     * what those packages show.
     */
    public static void showPromoBanner(final Activity activity, final LinearLayout adContainer_ll, boolean clearExisting)
    {
        // A null container makes the whole call a no-op, with nothing inflated and no hand-off.
        if (adContainer_ll == null) return;

        String package_name = activity.getPackageName();
        // The running app is the package this banner advertises, so the bc_ banner is shown
        // instead. The methods cannot loop: showBarcodePromoBanner only hands back for the bc_
        // package, and for this package its check fails and it renders.
        if (package_name.equalsIgnoreCase("com.gogoideal.scan2pdf") == true)
        {
            showBarcodePromoBanner(activity, adContainer_ll, clearExisting);
            return;
        }

        // Everything from inflation to addView sits in one catch-all. An exception here, such as a
        // missing resource, is swallowed. If it happens before the removal step, the container
        // keeps its old children and simply gets no banner.
        try
        {
            // attachToRoot is false. The container is passed only so the root gets LinearLayout
            // layout params, and the view is attached later by addView. Attaching it here as well
            // would make that later call throw, because the view would already have a parent.
            View adView = activity.getLayoutInflater().inflate(R.layout.promo_banner, adContainer_ll, false);

            // findViewById returns null when the layout has no view with that id, so each piece
            // below is configured only if present. One layout variant can leave out a subtitle or
            // button without breaking the rest.
            TextView title_tv = (TextView) adView.findViewById(R.id.title_tv);
            TextView subtitle_tv = (TextView) adView.findViewById(R.id.subtitle_tv);
            TextView install_tv = (TextView) adView.findViewById(R.id.install_tv);

            ImageView image_iv = (ImageView) adView.findViewById(R.id.image_iv);
            ImageView icon_iv = (ImageView) adView.findViewById(R.id.icon_iv);

            Button installBtn = (Button) adView.findViewById(R.id.install_btn);

            if (title_tv != null)
            {
                title_tv.setText(activity.getString(R.string.app_name));
                // All six listeners in this method open the same listing, so the whole banner
                // works as one tap target. Each listener captures the activity, so the banner
                // holds a reference to it for as long as the view stays in the container.
                title_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // A tap that arrives while the activity is closing does nothing, so the
                        // store is not launched from an activity that is being torn down.
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }

            if (subtitle_tv != null)
            {
                subtitle_tv.setText(activity.getString(R.string.banner_subtitle));
                subtitle_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }

            if (install_tv != null)
            {
                install_tv.setText(activity.getString(R.string.install_tv));
                install_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }

            if (icon_iv != null)
            {
                // ContextCompat.getDrawable resolves the drawable against the activity's current
                // configuration and theme on every API level, where the plain Resources call would
                // not apply the theme on older ones.
                icon_iv.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.app_icon));
                icon_iv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }

            if (image_iv != null)
            {
                image_iv.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.promo_banner));
                image_iv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }

            if (installBtn != null)
            {
                installBtn.setText(activity.getString(R.string.install_btn));
                installBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }

           // Clearing is opt-in and happens only after the new view is fully built. For example, a
           // container with 2 children and clearExisting false ends with 3 children, the banner
           // last; with true it ends with 1. The child-count test only skips a removeAllViews call
           // that would do nothing.
           if (clearExisting == true && adContainer_ll.getChildCount() > 0)
           {
                adContainer_ll.removeAllViews();
            }

            // Appended as the last child, so the LinearLayout's orientation decides whether the
            // banner lands below or beside what was already there.
            adContainer_ll.addView(adView);
        }
        catch (Exception ignore) { }
    }

    /**
     * Same flow as showPromoBanner, but it advertises the qr_ target with qr_app_icon and
     * qr_promo_banner. None of the other methods call it, so it is reached only from outside this
     * class.
     */
    public static void showQrPromoBanner(final Activity activity, final LinearLayout adContainer_ll, boolean clearExisting)
    {
        // A null container returns before the package check, so no hand-off happens either.
        if (adContainer_ll == null) return;

        String package_name = activity.getPackageName();
        // Example: running as the qr_ package, this goes to showBarcodePromoBanner. That package
        // is not bc_, so the bc_ banner is rendered, and the qr_ app is never shown an advert for
        // itself.
        if (package_name.equalsIgnoreCase("com.gogoideal.qrcode.scan2pdf") == true)
        {
            showBarcodePromoBanner(activity, adContainer_ll, clearExisting);
            return;
        }

        try
        {
            // The same promo_banner layout as the other banner methods. Only the texts, drawables
            // and target package set below differ.
            View adView = activity.getLayoutInflater().inflate(R.layout.promo_banner, adContainer_ll, false);

            TextView title_tv = (TextView) adView.findViewById(R.id.title_tv);
            TextView subtitle_tv = (TextView) adView.findViewById(R.id.subtitle_tv);
            TextView install_tv = (TextView) adView.findViewById(R.id.install_tv);

            ImageView image_iv = (ImageView) adView.findViewById(R.id.image_iv);
            ImageView icon_iv = (ImageView) adView.findViewById(R.id.icon_iv);

            Button installBtn = (Button) adView.findViewById(R.id.install_btn);

            if (title_tv != null)
            {
                // qr_title replaces the app_name title used by showPromoBanner, so this banner
                // does not show the running app's own name.
                title_tv.setText(activity.getString(R.string.qr_title));
                title_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The finishing check is evaluated at tap time, not when the banner is
                        // built, so a banner left in a container still respects the activity's
                        // later state.
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.qrcode.scan2pdf");
                    }
                });
            }

            if (subtitle_tv != null)
            {
                // The subtitle is made GONE yet still gets text and a listener. GONE takes it out
                // of layout, so it uses no space and cannot be tapped. If its visibility is
                // changed later, it is already filled and wired to the qr_ listing.
                subtitle_tv.setVisibility(View.GONE);
                subtitle_tv.setText(activity.getString(R.string.qr_subtitle));
                subtitle_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.qrcode.scan2pdf");
                    }
                });
            }

            if (install_tv != null)
            {
                // qr_install_tv replaces the shared install_tv text, while the button further down
                // keeps the shared install_btn label.
                install_tv.setText(activity.getString(R.string.qr_install_tv));
                install_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.qrcode.scan2pdf");
                    }
                });
            }

            if (icon_iv != null)
            {
                // Icon and large image both come from qr_-prefixed drawables, so adding a new
                // target means supplying a full set of these resources.
                icon_iv.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr_app_icon));
                icon_iv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.qrcode.scan2pdf");
                    }
                });
            }

            if (image_iv != null)
            {
                image_iv.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.qr_promo_banner));
                image_iv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.qrcode.scan2pdf");
                    }
                });
            }

            if (installBtn != null)
            {
                // install_btn is the one string shared by every variant in this class. Only the
                // other texts and the images change per target.
                installBtn.setText(activity.getString(R.string.install_btn));
                installBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.qrcode.scan2pdf");
                    }
                });
            }

            // Same opt-in clearing as showPromoBanner: with clearExisting false, repeated calls
            // keep stacking qr_ banners in the container.
            if (clearExisting == true && adContainer_ll.getChildCount() > 0)
            {
                adContainer_ll.removeAllViews();
            }
            // Runs only if no exception was thrown above, so a failed build never leaves a
            // half-filled banner in the container.
            adContainer_ll.addView(adView);
        }
        catch (Exception ignore) { }
    }

    /**
     * Renders the bc_ banner. It is the hand-off target of showPromoBanner, showQrPromoBanner and
     * showLocalizedPromoBanner, so what it decides is also what those three show.
     */
    public static void showBarcodePromoBanner(final Activity activity, final LinearLayout adContainer_ll, boolean clearExisting)
    {
        // Checked again here even though callers already check, because this method is public and
        // can be called directly.
        if (adContainer_ll == null) return;

        String package_name = activity.getPackageName();
        // Example: running as the bc_ package in a BR locale, showLocalizedPromoBanner calls here,
        // this check matches, and showPromoBanner adds the app_name banner, whose own check fails
        // because the package is not app_name.
        if (package_name.equalsIgnoreCase("com.gogoideal.qrcodescanner.qrcode.barcode") == true)
        {
            showPromoBanner(activity, adContainer_ll, clearExisting);
            return;
        }

        try
        {
            // Inflation failure, for example from a bad resource, is caught below and leaves the
            // container untouched.
            View adView = activity.getLayoutInflater().inflate(R.layout.promo_banner, adContainer_ll, false);

            TextView title_tv = (TextView) adView.findViewById(R.id.title_tv);
            TextView subtitle_tv = (TextView) adView.findViewById(R.id.subtitle_tv);
            TextView install_tv = (TextView) adView.findViewById(R.id.install_tv);

            ImageView image_iv = (ImageView) adView.findViewById(R.id.image_iv);
            ImageView icon_iv = (ImageView) adView.findViewById(R.id.icon_iv);

            Button installBtn = (Button) adView.findViewById(R.id.install_btn);

            if (title_tv != null)
            {
                // bc_title, bc_subtitle and bc_install_tv fill the three text views. A view
                // missing from the layout is skipped without error.
                title_tv.setText(activity.getString(R.string.bc_title));
                title_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        // Every listener here passes the bc_ package id, which must match the
                        // package checked at the top so that the self-advert hand-off stays
                        // consistent.
                        openStoreListing(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }

            if (subtitle_tv != null)
            {
                subtitle_tv.setText(activity.getString(R.string.bc_subtitle));
                subtitle_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }

            if (install_tv != null)
            {
                install_tv.setText(activity.getString(R.string.bc_install_tv));
                install_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }

            if (icon_iv != null)
            {
                // bc_app_icon and bc_promo_banner are also used by showBarcodePromoFrame, so
                // changing them changes both the banner and the frame.
                icon_iv.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.bc_app_icon));
                icon_iv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }

            if (image_iv != null)
            {
                image_iv.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.bc_promo_banner));
                image_iv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }

            if (installBtn != null)
            {
                // The button keeps the shared label across every target.
                installBtn.setText(activity.getString(R.string.install_btn));
                installBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }

            // Removal happens only when asked and only if there are children, and always before
            // the add, so with true the new bc_ banner ends up the sole child.
            if (clearExisting == true && adContainer_ll.getChildCount() > 0)
            {
                adContainer_ll.removeAllViews();
            }
            // The container now owns the view. A second call adds a separate, newly inflated
            // banner; it does not reuse this one.
            adContainer_ll.addView(adView);
        }
        catch (Exception ignore) { }
    }

    /**
     * Chooses by locale first, then by package. A device whose locale country is BR takes the bc_
     * banner path, which for the bc_ package still becomes the app_name banner. Otherwise the ul_
     * package gets the app_name banner, and every other package gets the ul_ banner.
     */
    public static void showLocalizedPromoBanner(final Activity activity, final LinearLayout adContainer_ll, boolean clearExisting)
    {
        // A null container returns before the locale is read.
        if (adContainer_ll == null) return;

        // are we in Brazil?
        Locale locale = activity.getResources().getConfiguration().locale;
        // Configuration.locale is the primary locale of the activity's resources, not necessarily
        // the system locale if the app overrides its configuration. A locale with no country does
        // not match BR and falls through to the package check.
        String country = locale.getCountry();
        // The comparison ignores case, so br and BR both match.
        if (country != null && country.equalsIgnoreCase("BR") == true)
        {
            showBarcodePromoBanner(activity, adContainer_ll, clearExisting);
            return;
        }

        String package_name = activity.getPackageName();
        // Example: the ul_ package in a non-BR locale goes to showPromoBanner, which renders the
        // app_name banner because the package is not app_name.
        if (package_name.equalsIgnoreCase("tw.norbelor.qrcode.barcode.ultra") == true)
        {
            showPromoBanner(activity, adContainer_ll, clearExisting);
            return;
        }

        // From here on the flow matches the other banner methods, with ul_ resources and the ul_
        // package id.
        try
        {
            // attachToRoot false again, for the same reason: addView at the end attaches it.
            View adView = activity.getLayoutInflater().inflate(R.layout.promo_banner, adContainer_ll, false);

            TextView title_tv = (TextView) adView.findViewById(R.id.title_tv);
            TextView subtitle_tv = (TextView) adView.findViewById(R.id.subtitle_tv);
            TextView install_tv = (TextView) adView.findViewById(R.id.install_tv);

            ImageView image_iv = (ImageView) adView.findViewById(R.id.image_iv);
            ImageView icon_iv = (ImageView) adView.findViewById(R.id.icon_iv);

            Button installBtn = (Button) adView.findViewById(R.id.install_btn);

            if (title_tv != null)
            {
                // ul_title, ul_subtitle and ul_tv are used as they stand. Note the install text
                // resource is ul_tv, not a ul_install_tv name.
                title_tv.setText(activity.getString(R.string.ul_title));
                title_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        // All listeners in this method pass the ul_ package, the same one excluded
                        // by the hand-off check above.
                        openStoreListing(activity, "tw.norbelor.qrcode.barcode.ultra");
                    }
                });
            }

            if (subtitle_tv != null)
            {
                subtitle_tv.setText(activity.getString(R.string.ul_subtitle));
                subtitle_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "tw.norbelor.qrcode.barcode.ultra");
                    }
                });
            }

            if (install_tv != null)
            {
                install_tv.setText(activity.getString(R.string.ul_tv));
                install_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "tw.norbelor.qrcode.barcode.ultra");
                    }
                });
            }

            if (icon_iv != null)
            {
                // ul_app_icon and ul_promo_banner are also used by showLocalizedPromoFrame.
                icon_iv.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ul_app_icon));
                icon_iv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "tw.norbelor.qrcode.barcode.ultra");
                    }
                });
            }

            if (image_iv != null)
            {
                image_iv.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ul_promo_banner));
                image_iv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "tw.norbelor.qrcode.barcode.ultra");
                    }
                });
            }

            if (installBtn != null)
            {
                // The shared install_btn label again; only the tap target differs from the other
                // variants.
                installBtn.setText(activity.getString(R.string.install_btn));
                installBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "tw.norbelor.qrcode.barcode.ultra");
                    }
                });
            }

            // Opt-in clearing, done after the ul_ banner is fully built.
            if (clearExisting == true && adContainer_ll.getChildCount() > 0)
            {
                adContainer_ll.removeAllViews();
            }
            // Added last in the LinearLayout, after any children that were not cleared.
            adContainer_ll.addView(adView);
        }
        catch (Exception ignore) { }
    }



    /**
     * Frame counterpart of showPromoBanner, advertising the app_name target with the
     * promo_banner_frame layout. It takes no clearExisting flag and replaces whatever the
     * FrameLayout already holds, because FrameLayout draws its children on top of one another.
     */
    public static void showPromoFrame(final Activity activity, final FrameLayout promo_fl)
    {
        // A null frame returns before the locale is read.
        if (promo_fl == null) return;

        // are we in Brazil? (the barcode app itself skips this, showBarcodePromoFrame would send it back here)
        Locale locale = activity.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        // Example: country BR with the ul_ package goes to showBarcodePromoFrame, whose own check
        // fails, so the bc_ frame is shown. Country BR with the bc_ package fails this test and
        // the next one, so the app_name frame is rendered here.
        if (country != null && country.equalsIgnoreCase("BR") == true
                && activity.getPackageName().equalsIgnoreCase("com.gogoideal.qrcodescanner.qrcode.barcode") == false)
        {
            showBarcodePromoFrame(activity, promo_fl);
            return;
        }

        String package_name = activity.getPackageName();
        // The app_name package reaches this line only outside BR, because inside BR the branch
        // above has already sent it to the bc_ frame. showLocalizedPromoFrame then renders the ul_
        // frame, since the package is neither BR-routed nor ul_.
        if (package_name.equalsIgnoreCase("com.gogoideal.scan2pdf") == true)
        {
            showLocalizedPromoFrame(activity, promo_fl);
            return;
        }

        try
        {
            // promo_banner_frame is a separate layout from promo_banner, and passing the
            // FrameLayout gives the root FrameLayout layout params.
            View adView = activity.getLayoutInflater().inflate(R.layout.promo_banner_frame, promo_fl, false);

            TextView title_tv = (TextView) adView.findViewById(R.id.title_tv);
            TextView subtitle_tv = (TextView) adView.findViewById(R.id.subtitle_tv);
            TextView install_tv = (TextView) adView.findViewById(R.id.install_tv);

            ImageView image_iv = (ImageView) adView.findViewById(R.id.image_iv);
            ImageView icon_iv = (ImageView) adView.findViewById(R.id.icon_iv);

            Button installBtn = (Button) adView.findViewById(R.id.install_btn);

            // Same app_name texts as showPromoBanner, so the banner and the frame for this target
            // read alike.
            if (title_tv != null)
            {
                title_tv.setText(activity.getString(R.string.app_name));
                title_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // The activity checked here is the one captured when the frame was built,
                        // not the one current when it is tapped.
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }

            if (subtitle_tv != null)
            {
                subtitle_tv.setText(activity.getString(R.string.banner_subtitle));
                subtitle_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }

            if (install_tv != null)
            {
                install_tv.setText(activity.getString(R.string.install_tv));
                install_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }

            if (icon_iv != null)
            {
                icon_iv.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.app_icon));
                icon_iv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }

            if (image_iv != null)
            {
                // The large image is promo_frame rather than the banner's promo_banner drawable.
                // The other resources match showPromoBanner.
                image_iv.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.promo_frame));
                image_iv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }

            if (installBtn != null)
            {
                // Shared install_btn label, as in every variant.
                installBtn.setText(activity.getString(R.string.install_btn));
                installBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.scan2pdf");
                    }
                });
            }

            // Clearing is unconditional. For example, three calls on an empty frame still end with
            // exactly one child, the latest promo view.
            if (promo_fl.getChildCount() > 0)
            {
                promo_fl.removeAllViews();
            }
            // Only reached if every step above succeeded. A swallowed exception after removal
            // would leave the frame empty.
            promo_fl.addView(adView);
        }
        catch (Exception ignore) { }
    }

    /**
     * Renders the bc_ frame, using the same bc_ texts and drawables as showBarcodePromoBanner. It
     * is reached from showPromoFrame and showLocalizedPromoFrame for BR locales, and can be called
     * directly.
     */
    public static void showBarcodePromoFrame(final Activity activity, final FrameLayout promo_fl)
    {
        if (promo_fl == null) return;

        // For the bc_ package this defers to showPromoFrame. That method skips its BR branch for
        // this package, which is what stops the two from calling each other without end.
        String package_name = activity.getPackageName();
        if (package_name.equalsIgnoreCase("com.gogoideal.qrcodescanner.qrcode.barcode") == true)
        {
            showPromoFrame(activity, promo_fl);
            return;
        }

        // Same catch-all as the other methods: a failure anywhere in the build leaves the frame's
        // existing content unless removal already ran.
        try
        {
            // Frame layout, with FrameLayout params from promo_fl. The view is attached only at
            // the end.
            View adView = activity.getLayoutInflater().inflate(R.layout.promo_banner_frame, promo_fl, false);

            TextView title_tv = (TextView) adView.findViewById(R.id.title_tv);
            TextView subtitle_tv = (TextView) adView.findViewById(R.id.subtitle_tv);
            TextView install_tv = (TextView) adView.findViewById(R.id.install_tv);

            ImageView image_iv = (ImageView) adView.findViewById(R.id.image_iv);
            ImageView icon_iv = (ImageView) adView.findViewById(R.id.icon_iv);

            Button installBtn = (Button) adView.findViewById(R.id.install_btn);

            if (title_tv != null)
            {
                // bc_ texts, identical to those in showBarcodePromoBanner.
                title_tv.setText(activity.getString(R.string.bc_title));
                title_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        // Listeners pass the bc_ package, the same id that triggers the hand-off
                        // at the top.
                        openStoreListing(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }

            if (subtitle_tv != null)
            {
                subtitle_tv.setText(activity.getString(R.string.bc_subtitle));
                subtitle_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }

            if (install_tv != null)
            {
                install_tv.setText(activity.getString(R.string.bc_install_tv));
                install_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }

            if (icon_iv != null)
            {
                icon_iv.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.bc_app_icon));
                icon_iv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }

            if (image_iv != null)
            {
                // The frame reuses bc_promo_banner as its image, whereas showPromoFrame has its
                // own promo_frame drawable.
                image_iv.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.bc_promo_banner));
                image_iv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }

            // Shared button label; the tap target is what makes it a bc_ button.
            if (installBtn != null)
            {
                installBtn.setText(activity.getString(R.string.install_btn));
                installBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "com.gogoideal.qrcodescanner.qrcode.barcode");
                    }
                });
            }

            // Unconditional replacement, as in showPromoFrame.
            if (promo_fl.getChildCount() > 0)
            {
                promo_fl.removeAllViews();
            }
            // The frame ends with this bc_ view as its only child.
            promo_fl.addView(adView);
        }
        catch (Exception ignore) { }
    }

    /**
     * Frame counterpart of showLocalizedPromoBanner: BR locales get the bc_ frame path, the ul_
     * package gets the app_name frame, and every other package gets the ul_ frame. showPromoFrame
     * sends the app_name package here outside BR, which is how that package sees the ul_ frame.
     */
    public static void showLocalizedPromoFrame(final Activity activity, final FrameLayout promo_fl)
    {
        // A null frame returns before any locale or package check.
        if (promo_fl == null) return;

        // are we in Brazil?
        Locale locale = activity.getResources().getConfiguration().locale;
        String country = locale.getCountry();
        // Unlike the BR test in showPromoFrame, this one does not exclude the bc_ package. That
        // package ends up in showPromoFrame through showBarcodePromoFrame and is rendered there.
        if (country != null && country.equalsIgnoreCase("BR") == true)
        {
            showBarcodePromoFrame(activity, promo_fl);
            return;
        }

        String package_name = activity.getPackageName();
        // Example: the ul_ package outside BR goes to showPromoFrame, whose BR and app_name checks
        // both fail, so the app_name frame appears.
        if (package_name.equalsIgnoreCase("tw.norbelor.qrcode.barcode.ultra") == true)
        {
            showPromoFrame(activity, promo_fl);
            return;
        }

        try
        {
            // Inflated against promo_fl without attaching, like the other frame methods.
            View adView = activity.getLayoutInflater().inflate(R.layout.promo_banner_frame, promo_fl, false);

            TextView title_tv = (TextView) adView.findViewById(R.id.title_tv);
            TextView subtitle_tv = (TextView) adView.findViewById(R.id.subtitle_tv);
            TextView install_tv = (TextView) adView.findViewById(R.id.install_tv);

            ImageView image_iv = (ImageView) adView.findViewById(R.id.image_iv);
            ImageView icon_iv = (ImageView) adView.findViewById(R.id.icon_iv);

            Button installBtn = (Button) adView.findViewById(R.id.install_btn);

            if (title_tv != null)
            {
                // ul_ texts, the same resources used by showLocalizedPromoBanner.
                title_tv.setText(activity.getString(R.string.ul_title));
                title_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        // Every listener here opens the ul_ listing.
                        openStoreListing(activity, "tw.norbelor.qrcode.barcode.ultra");
                    }
                });
            }

            if (subtitle_tv != null)
            {
                subtitle_tv.setText(activity.getString(R.string.ul_subtitle));
                subtitle_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "tw.norbelor.qrcode.barcode.ultra");
                    }
                });
            }

            if (install_tv != null)
            {
                install_tv.setText(activity.getString(R.string.ul_tv));
                install_tv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "tw.norbelor.qrcode.barcode.ultra");
                    }
                });
            }

            if (icon_iv != null)
            {
                icon_iv.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ul_app_icon));
                icon_iv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "tw.norbelor.qrcode.barcode.ultra");
                    }
                });
            }

            if (image_iv != null)
            {
                // The frame reuses ul_promo_banner as its image, as the bc_ frame reuses its
                // banner image.
                image_iv.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ul_promo_banner));
                image_iv.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "tw.norbelor.qrcode.barcode.ultra");
                    }
                });
            }

            if (installBtn != null)
            {
                // Shared install_btn label.
                installBtn.setText(activity.getString(R.string.install_btn));
                installBtn.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        if (activity.isFinishing() == true) return;
                        openStoreListing(activity, "tw.norbelor.qrcode.barcode.ultra");
                    }
                });
            }

            // Always clears before adding, so the frame never shows two promo views at once.
            if (promo_fl.getChildCount() > 0)
            {
                promo_fl.removeAllViews();
            }
            // The ul_ view becomes the frame's only child.
            promo_fl.addView(adView);
        }
        catch (Exception ignore) { }
    }


    /**
     * Opens the listing for the given package id. It first tries the market scheme URI handled by
     * an installed store app. If no activity can handle that, ActivityNotFoundException triggers a
     * second ACTION_VIEW on the store's http details page for the same id, which a browser can
     * open. Only that exception triggers the fallback. Every caller in this class passes a fixed
     * package id, so the id is appended without escaping.
     */
    private static void openStoreListing(Activity activity, String app_package_name)
    {
        // open the store listing for the given package, falling back to the web store
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app_package_name));
        try
        {
            // Started from an Activity, so no new-task flag is needed, and the store opens on top
            // of the current screen.
            activity.startActivity(intent);
        }
        catch (ActivityNotFoundException anfe)
        {
            // Same package id on the web details page; this runs only after the market scheme
            // found no handler.
            activity.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + app_package_name)));
        }
    }

}
