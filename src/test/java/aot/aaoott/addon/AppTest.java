/*
 * Drives the whole app through Launcher.start, which hands back the Boating activity after the
 * splash, then reads its two list pages and dialog as a user would see them. Helpers find rows by
 * title on page 0, the full catalogue, or page 1, the favourites. They step Robolectric's
 * main-looper clock with idle so that posted work runs. State outlives a test in TN7_MyApp's
 * statics and in FileProvider's static cache, so endProcess resets both. The downloads run on
 * AsyncTask's serial executor and are checked in the public Downloads folder. Within a test,
 * permission grants and package installs must come before the click they are meant to affect.
 */
package aot.aaoott.addon;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The jobs, run from the app's start as Launcher does it, then the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * The Robolectric application, used for prefs, assets, permission grants and the activities
     * started from it.
     */
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by start() and stays null in tests that never call it or downloaded().
     */
    Boating boating;

    /** Each test stands for a new process: the app's and FileProvider's static state start empty. */
    @After
    public void endProcess() throws Exception {
        // Each test should see only what its own run loaded, for example
        // catalogueLoadsEachEntryOfTheAsset expects exactly 3 entries without calling start.
        TN7_MyApp.tn7_all.clear();
        // Puts the flag back to true in case a test changed it.
        TN7_MyApp.TN7_RV_ENABLED = true;
        // The static field is reached by reflection, and get(null) reads it because it is static.
        // Clearing it makes the next test's provider read its paths again, which matters once a
        // test moves the external storage directory.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Moves the main looper's clock forward by ms and runs every task due within that span;
     * idle(0) runs only the tasks already due.
     */
    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * The cast fails if the splash started anything other than Boating. idle(100) runs the work
     * posted while the activity was being set up.
     */
    void start() throws Exception {
        boating = (Boating) Launcher.start();
        idle(100);
    }

    /**
     * The tests use index 0 as the full list and index 1 as the favourites. Each fragment's root
     * view is the RecyclerView itself.
     */
    RecyclerView page(int index) {
        return (RecyclerView) boating.fragments.get(index).getView();
    }

    /**
     * Reads only the rows that are attached right now, in layout order, so an entry that was
     * removed no longer appears.
     */
    List<String> titles(int page) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < page(page).getChildCount(); i++) {
            titles.add(((TextView) page(page).getChildAt(i).findViewById(R.id.tn7_title)).getText().toString());
        }
        return titles;
    }

    View row(int page, String title) {
        // If the title is missing, indexOf gives -1 and getChildAt(-1) gives null, so the caller
        // then fails on a null row.
        return page(page).getChildAt(titles(page).indexOf(title));
    }

    /**
     * Returns the resource id that the heart drawable was created from, such as
     * R.drawable.fav_true, as the shadow recorded it.
     */
    static int mark(View view) {
        return shadowOf(((ImageView) view.findViewById(R.id.tn7_fav)).getDrawable()).getCreatedFromResId();
    }

    static void clickMark(View view) {
        view.findViewById(R.id.tn7_fav).performClick();
        // Lets whatever the click posted run before the caller reads the rows again.
        idle(100);
    }

    /** Picasso delivers images in batches delayed on Robolectric's clock, so the clock is moved. */
    static boolean loaded(ImageView image) throws Exception {
        // Tries at most 100 rounds of 250 ms each, which is up to 25 s of looper time.
        for (int i = 0; i < 100 && image.getDrawable() == null; i++) {
            idle(250);
            // The short real sleep gives worker threads time to finish, because idle only runs
            // main-looper tasks.
            Thread.sleep(10);
        }
        return image.getDrawable() != null;
    }

    View openDialog(String title) {
        // Only rows on page 0 are tapped here. The idle lets the dialog fragment's transaction
        // commit before its view is read.
        row(0, title).performClick();
        idle(100);
        return dialog().getView();
    }

    Fragment dialog() {
        // Returns null when no fragment tagged "dialog" is shown, and the dismiss test relies on
        // that.
        return boating.getSupportFragmentManager().findFragmentByTag("dialog");
    }

    /** CopyTask runs on AsyncTask's serial executor: a task queued after it ends after it. */
    static void waitForCopy() throws Exception {
        // An empty task: once get returns, every task queued on the serial executor before it has
        // finished.
        FutureTask<Void> after = new FutureTask<>(() -> null);
        AsyncTask.SERIAL_EXECUTOR.execute(after);
        after.get();
        // Then delivers to the main thread what the finished copy posted there.
        idle(100);
    }

    static File copy(String file) {
        // Gives the expected location of a copied file in the public Downloads directory; copy("")
        // is the directory itself.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), file);
    }

    TextView downloaded(String title) throws Exception {
        // The grant comes before start, so the click copies the file at once instead of asking for
        // permission. The idle(2500) covers the delay before the button switches to install.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        start();
        TextView button = openDialog(title).findViewById(R.id.tn7_download);
        button.performClick();
        waitForCopy();
        idle(2500);
        return button;
    }

    void installGame() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.mojang.minecraftpe";
        // Registering a package under the game's name makes the package manager report the game as
        // installed.
        shadowOf(app.getPackageManager()).installPackage(game);
    }

    String asset(String file) throws Exception {
        // Reads the asset from the iron folder as UTF-8 text so it can be compared with the copy.
        try (InputStream in = app.getAssets().open("iron/" + file)) {
            return new String(in.readAllBytes(), "UTF-8");
        }
    }

    @Test
    public void splashCyclesTheDotsThenOpensBoating() throws Exception {
        // Uses launch rather than start so the splash stays in the foreground and its timer can be
        // stepped.
        Caramel splash = (Caramel) Launcher.launch();
        TextView text = splash.findViewById(R.id.tn7_tv);
        assertTrue((splash.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        idle(0);
        assertEquals(".Loading.", text.getText().toString());
        idle(500);
        assertEquals("..Loading..", text.getText().toString());
        // The first two characters carry a span whose alpha is 0, the top 8 bits of the colour, so
        // the leading dots are invisible; for example 0x00FFFFFF >>> 24 is 0.
        ForegroundColorSpan hidden = ((Spanned) text.getText()).getSpans(0, 2, ForegroundColorSpan.class)[0];
        assertEquals(0, hidden.getForegroundColor() >>> 24);
        idle(500);
        assertEquals("...Loading...", text.getText().toString());
        assertNull(shadowOf(splash).getNextStartedActivity());
        // This brings the clock to 0 + 500 + 500 + 2000 = 3000 ms, the point at which the splash
        // hands over.
        idle(2000);
        assertEquals("Loading", text.getText().toString());
        assertEquals(Boating.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void catalogueLoadsEachEntryOfTheAsset() {
        // There is no start call, so the catalogue is already loaded once the application exists.
        assertEquals(3, TN7_MyApp.tn7_all.size());
        TN7_Model dragon = TN7_MyApp.tn7_all.get(1);
        assertEquals("Dragon Mobs", dragon.getTn7_title());
        assertEquals("Adds tameable dragons that fly and breathe fire.", dragon.getTn7_description());
        assertEquals("dragon.png", dragon.getTn7_image());
        assertEquals("dragon.mcaddon", dragon.getTn7_file());
    }

    @Test
    public void pageZeroShowsEveryEntryInTwoColumns() throws Exception {
        start();
        // A span count of 2 means the grid has two columns.
        assertEquals(2, ((GridLayoutManager) page(0).getLayoutManager()).getSpanCount());
        assertEquals(asList("Castle Builder", "Dragon Mobs", "Ocean Life"), titles(0));
        for (int i = 0; i < 3; i++) {
            // Every mark is empty because no favourites are stored.
            assertEquals(R.drawable.fav_false, mark(page(0).getChildAt(i)));
            assertTrue(loaded(page(0).getChildAt(i).findViewById(R.id.tn7_image)));
        }
    }

    @Test
    public void tabsAndPagerFollowEachOther() throws Exception {
        start();
        View all = boating.findViewById(R.id.tn7_all), fav = boating.findViewById(R.id.tn7_fav);
        assertEquals(R.drawable.menu_active_bg, shadowOf(all.getBackground()).getCreatedFromResId());
        // The tab click moves the pager, and setCurrentItem checks the opposite direction: a pager
        // change also updates the tab backgrounds.
        fav.performClick();
        assertEquals(1, boating.pager.getCurrentItem());
        assertEquals(R.drawable.menu_active_bg, shadowOf(fav.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.menu_def_bg, shadowOf(all.getBackground()).getCreatedFromResId());
        boating.pager.setCurrentItem(0);
        assertEquals(R.drawable.menu_active_bg, shadowOf(all.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.menu_def_bg, shadowOf(fav.getBackground()).getCreatedFromResId());
    }

    @Test
    public void rowMarkStoresAndRemovesTheFavourite() throws Exception {
        start();
        clickMark(row(0, "Dragon Mobs"));
        // The stored string wraps each title in asterisks, and removing the last one leaves it
        // empty.
        assertEquals("*Dragon Mobs*", TN7_Prefs.tn7_loadFavs(app));
        assertEquals(R.drawable.fav_true, mark(row(0, "Dragon Mobs")));
        assertEquals(asList("Dragon Mobs"), titles(1));
        clickMark(row(0, "Dragon Mobs"));
        assertEquals("", TN7_Prefs.tn7_loadFavs(app));
        assertEquals(R.drawable.fav_false, mark(row(0, "Dragon Mobs")));
        assertEquals(asList(), titles(1));
    }

    // Favourites match whole "*title*" entries only
    @Test
    public void favoritesPageListsStoredEntriesAndDropsUnmarkedOnes() throws Exception {
        // This title is not in the catalogue and begins with "Castle Builder", so a plain
        // substring match would wrongly mark that entry.
        TN7_Prefs.tn7_addFav("Castle Builder Deluxe", app);
        TN7_Prefs.tn7_addFav("Dragon Mobs", app);
        TN7_Prefs.tn7_addFav("Ocean Life", app);
        start();
        assertEquals(asList("Dragon Mobs", "Ocean Life"), titles(1));
        assertEquals(R.drawable.fav_false, mark(row(0, "Castle Builder")));
        clickMark(row(1, "Dragon Mobs"));
        assertEquals(asList("Ocean Life"), titles(1));
        // Unmarking removes only the "*Dragon Mobs*" entry and keeps the rest in order, including
        // the unknown title.
        assertEquals("*Castle Builder Deluxe**Ocean Life*", TN7_Prefs.tn7_loadFavs(app));
        assertEquals(R.drawable.fav_false, mark(row(0, "Dragon Mobs")));
    }

    @Test
    public void dialogShowsTheEntryAndItsMarkRefreshesBothPages() throws Exception {
        start();
        View dialog = openDialog("Dragon Mobs");
        assertEquals("Dragon Mobs", ((TextView) dialog.findViewById(R.id.tn7_title)).getText().toString());
        assertEquals(TN7_MyApp.tn7_all.get(1).getTn7_description(),
                ((TextView) dialog.findViewById(R.id.tn7_desc)).getText().toString());
        assertTrue(loaded(dialog.findViewById(R.id.tn7_image)));
        assertEquals(R.drawable.fav_false, mark(dialog));
        clickMark(dialog);
        assertEquals(R.drawable.fav_true, mark(dialog));
        // A mark set in the dialog also shows on page 0 and adds the entry to page 1.
        assertEquals(R.drawable.fav_true, mark(row(0, "Dragon Mobs")));
        assertEquals(asList("Dragon Mobs"), titles(1));
        dialog.findViewById(R.id.tn7_dismiss).performClick();
        idle(100);
        assertNull(dialog());
    }

    @Test
    public void secondTapOpensNothingUntilTheDialogCloses() throws Exception {
        start();
        View dialog = openDialog("Dragon Mobs");
        // Tapped while the dialog is still open, and the dialog should keep showing its first
        // entry.
        row(0, "Ocean Life").performClick();
        idle(100);
        assertEquals("Dragon Mobs", dialog().getArguments().getString("title"));
        dialog.findViewById(R.id.tn7_dismiss).performClick();
        idle(100);
        assertEquals("Ocean Life", ((TextView) openDialog("Ocean Life").findViewById(R.id.tn7_title)).getText().toString());
    }

    // Without the permission nothing is copied
    @Test
    public void downloadAsksForThePermissionThenCopiesTheFile() throws Exception {
        start();
        TextView button = openDialog("Dragon Mobs").findViewById(R.id.tn7_download);
        button.performClick();
        waitForCopy();
        // The request carries code 4545, which the test then answers itself.
        assertEquals(4545, shadowOf(boating).getLastRequestedPermission().requestCode);
        // A cancelled request answers with no results.
        boating.onRequestPermissionsResult(4545, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[0]);
        // After an empty answer, no file exists and the label goes back to download.
        assertFalse(copy("dragon.mcaddon").exists());
        assertEquals(app.getString(R.string.download), button.getText().toString());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        button.performClick();
        assertEquals(app.getString(R.string.downloading), button.getText().toString());
        // While the copy runs, the label reads downloading and the button is disabled.
        assertFalse(button.isEnabled());
        waitForCopy();
        assertEquals(asset("dragon.mcaddon"), new String(Files.readAllBytes(copy("dragon.mcaddon").toPath()), "UTF-8"));
        idle(2500);
        // About 2.5 s after the copy, the button reads install and is enabled again.
        assertEquals(app.getString(R.string.install), button.getText().toString());
        assertTrue(button.isEnabled());
    }

    @Test
    public void installOpensTheStoreWithoutTheGameAndTheFileInIt() throws Exception {
        // As on a device, the public Downloads folder lies in the external storage.
        ShadowEnvironment.setExternalStorageDirectory(copy("").getParentFile().toPath());
        TextView button = downloaded("Ocean Life");
        button.performClick();
        // With the game absent, tapping install opens the store's market link for the game's
        // package.
        assertEquals("market://details?id=com.mojang.minecraftpe", shadowOf(app).getNextStartedActivity().getDataString());

        installGame();
        button.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        // With the game present, the intent targets its main activity and carries a content URI
        // from FileProvider's authority instead of a file path.
        assertEquals(new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity"), open.getComponent());
        assertEquals("content://aot.aaoott.addon.provider/downloads/ocean.mcaddon", open.getDataString());
        // The read grant is the only flag set.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, open.getFlags());
    }

    @Test
    public void installFallsBackToTheWebStoreAndNeedsTheCopy() throws Exception {
        TextView button = downloaded("Castle Builder");
        // With activity checks on, starting an intent that nothing resolves fails. That makes the
        // market link fail, and the https link, which is registered to the browser, is opened
        // instead.
        shadowOf(app).checkActivities(true);
        Intent web = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe"));
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "browser.Main";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(web, browser);
        button.performClick();
        assertEquals(web.getData(), shadowOf(app).getNextStartedActivity().getData());

        installGame();
        assertTrue(copy("castle.mcaddon").delete());
        button.performClick();
        // With the game installed but the copy deleted, tapping install starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
