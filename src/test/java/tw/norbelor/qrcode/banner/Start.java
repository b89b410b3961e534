/*
 * Lets both the tests and the start command run the app end to end under Robolectric, standing in
 * for the home screen and the activity manager. runUntil(Class) resets shared state and launches
 * the launcher intent. runUntil(BooleanSupplier) then steps the main looper: activities the app
 * starts inside its own package are built and become current, and every other intent is kept in
 * outside. Tests use shownPage, which reads the fragment in R.id.mainframe, as their condition.
 * Since current and outside are static, only one app run can be followed at a time.
 */
package tw.norbelor.qrcode.banner;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start command (README): plays the system's part for the app under Robolectric. It opens the
 * launcher activity as the home screen does, opens each activity the app starts, and runs until
 * MainFragmentActivity shows the scanner page, or, with -Dcamera.image, the result page the scan
 * opens. Then it prints the screen's visible texts and writes it to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    /** The activity the app shows now. */
    static Activity current;

    /** The intents the app started for other apps, oldest first. */
    static final List<Intent> outside = new ArrayList<>();

    @Test
    public void run() throws Exception {
        Activity activity = runUntil(System.getProperty("camera.image") == null
                ? ScannerFragment.class : QrResultFragment.class);
        System.out.println("Screen of " + activity.getClass().getSimpleName() + ":");
        printTexts(activity.getWindow().getDecorView());
        // The class's NATIVE graphics mode is what lets draw put real pixels into the bitmap.
        View screen = activity.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        // The path is relative to the working directory; mkdirs makes the folder on the first run.
        new File("target").mkdirs();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/screen.png");
    }

    /** Opens the launcher activity and runs the app until the page shows in R.id.mainframe. */
    static Activity runUntil(Class<? extends Fragment> page) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Each launch starts with an empty list, so a test sees only the intents of its own run.
        outside.clear();
        // A new process: FileProvider forgets the folders of an earlier test's app.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // This always builds a fresh launcher activity, even if current still holds one from an
        // earlier call.
        current = launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        runUntil(() -> page.isInstance(shownPage(current)));
        return current;
    }

    /**
     * Runs the main looper and the app's threads, opening each of its own activities that the app
     * starts and keeping the others, until done holds or 30 s of the app's time have passed.
     */
    static void runUntil(BooleanSupplier done) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // 600 steps of 50 ms make 30 s of looper time, and the real 20 ms sleep lets background
        // threads run; done is checked before each step, so a condition that already holds returns
        // at once, and a timeout returns without an error, leaving the caller's next check to
        // fail.
        for (int step = 0; step < 600 && !done.getAsBoolean(); step++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // All intents started during a step are drained; an implicit intent has no component,
            // so it goes to outside.
            for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
                if (started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName())) {
                    current = launch(started);
                } else {
                    outside.add(started);
                }
            }
        }
    }

    private static Activity launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume; activities built earlier are
        // not finished.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static Fragment shownPage(Activity activity) {
        // This gives null for an activity that is not a FragmentActivity, so instanceof checks on
        // it fail rather than throw.
        return activity instanceof FragmentActivity
                ? ((FragmentActivity) activity).getSupportFragmentManager().findFragmentById(R.id.mainframe) : null;
    }

    private static void printTexts(View view) {
        // Only shown, non-empty text views are printed, depth first in child order.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
