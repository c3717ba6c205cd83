/*
 * Each step returns the activity it built, so a caller can stop after launch to step the splash,
 * or call start for the whole sequence.
 */
package aot.aaoott.addon;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's start. Robolectric stands in for the phone: this does the host's part and no more. It
 * creates the manifest's content providers, as Android does at process start, starts the
 * manifest's launcher activity, lets the splash's 3 s pass and starts the activity that the splash
 * asked for. README's start command runs it; the tests start the app through it too.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    static Activity launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        for (ProviderInfo p : pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers) {
            // The providers are created before any activity, so FileProvider already has its
            // authority and paths when a content URI is asked for.
            Robolectric.buildContentProvider(Class.forName(p.name).asSubclass(ContentProvider.class)).create(p);
        }
        return startActivity(pm.getLaunchIntentForPackage(app.getPackageName()));
    }

    static Activity startActivity(Intent intent) throws Exception {
        // The activity class comes from the intent's component, so the intent must be explicit.
        // setup runs the activity through create, start and resume until it is visible.
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
    }

    static Activity start() throws Exception {
        Activity splash = launch();
        // If the splash has started nothing by then, getNextStartedActivity returns null and
        // startActivity fails.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return startActivity(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void run() throws Exception {
        Activity screen = start();
        // Runs the tasks already due so the list is laid out before it is printed.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        RecyclerView list = screen.findViewById(R.id.tn7_recycler);
        // Prints the title of each laid-out row on its own indented line.
        for (int i = 0; i < list.getChildCount(); i++) {
            System.out.println("  " + ((TextView) list.getChildAt(i).findViewById(R.id.tn7_title)).getText());
        }
    }
}
