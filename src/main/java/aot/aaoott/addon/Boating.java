/*
 * Hosts the two-page list screen: a ViewPager over an all-items fragment and a favorites fragment,
 * with two rounded tabs kept in step with the page. The fragments cast back to this activity to
 * open the detail dialog, to refresh each other's favorites, and to copy or open an item's file.
 * tn7_copyFile writes a bundled asset into the public Downloads folder on a background task, and
 * tn7_runMinecraft later hands that same file to an external app. tn7_checkPermission is checked
 * before either of them, since both work in Downloads.
 */
package aot.aaoott.addon;

import android.Manifest;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import aot.aaoott.addon.util.RoundedTextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

public class Boating extends AppCompatActivity {

    ViewPager pager;
    /**
     * The order matters: tn7_updFragment1Favs casts index 0 and tn7_updFragment2Favs casts index
     * 1, and onPageSelected treats position 1 as the favorites tab.
     */
    ArrayList<Fragment> fragments = new ArrayList<>();
    TN7_PagerAdapter pagerAdapter;
    RoundedTextView allTab, favTab;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tn7_activity_my);
        try {
            // getSupportActionBar() returns null when the theme has no action bar; the empty catch
            // lets setup go on in that case.
            getSupportActionBar().hide();
        }catch (Exception e){}
        allTab = findViewById(R.id.tn7_all);
        favTab = findViewById(R.id.tn7_fav);

        // Lets the content draw behind the status bar, so the transparent color set below shows
        // the layout underneath it.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);

        // A status bar color only takes effect while FLAG_TRANSLUCENT_STATUS is off, so the flag
        // is cleared before the color is set.
        tn7_setFlags(this, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, false);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        pager = findViewById(R.id.tn7_pager);
        fragments.add(new TN7_Fragment1()); //All List
        fragments.add(new TN7Fragment2()); //Favorites
        pagerAdapter = new TN7_PagerAdapter(getSupportFragmentManager(), fragments);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // A swipe changes the page without touching the tabs, so the matching tab is
                // clicked to repaint the tab backgrounds.
                if (position == 1){
                    favTab.performClick();
                }else {
                    allTab.performClick();
                }
                // Reopens the gate that TN7_Fragment1.tn7_onClick closes when it opens a dialog,
                // so changing pages leaves the lists able to open items again.
                TN7_MyApp.TN7_RV_ENABLED = true;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Tab backgrounds change only in these two listeners; both user taps and the pager
        // listener above go through them.
        allTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allTab.setBackgroundResource(R.drawable.menu_active_bg);
                favTab.setBackgroundResource(R.drawable.menu_def_bg);
                pager.setCurrentItem(0);
            }
        });
        favTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allTab.setBackgroundResource(R.drawable.menu_def_bg);
                favTab.setBackgroundResource(R.drawable.menu_active_bg); pager.setCurrentItem(1);
            }
        });

        // Sets the starting state the same way a tap would: the all-items tab is highlighted and
        // page 0 is shown.
        allTab.performClick();
    }

    /**
     * Sets or clears the given window flag bits, then reapplies the attributes. Example: flags
     * 0b0110 with bits 0b0010 and on false gives 0b0100; with on true the result stays 0b0110.
     */
    public static void tn7_setFlags(Activity activity, final int bits, boolean on) {
        Window win = activity.getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Refreshes the favorite marks in the all-items list and re-enables it; any exception, for
     * example resume() running before the fragment has a view, is swallowed.
     */
    public void tn7_updFragment1Favs(){
        try {
            TN7_Fragment1 frag = (TN7_Fragment1) fragments.get(0);
            frag.tn7_updFavs();
            frag.resume();
        }catch (Exception e){}
    }

    public void tn7_updFragment2Favs(){
        try {
            TN7Fragment2 frag = (TN7Fragment2) fragments.get(1);
            frag.tn7_updFavs();
            frag.resume();
        }catch (Exception e){}
    }

    /**
     * Any fragment already tagged "dialog" is removed in the same transaction, so this method
     * never stacks two dialogs. addToBackStack lets Back pop the dialog.
     */
    public void tn7_showInfo(String title){
        TN7_DialogInfo newFragment = new TN7_DialogInfo();
        Bundle args = new Bundle();
        args.putString("title", title);
        newFragment.setArguments(args);
        FragmentTransaction ft =
                getSupportFragmentManager().beginTransaction();
        Fragment prev =
                getSupportFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        newFragment.show(ft, "dialog");
    }

    /**
     * Opens Downloads/<name> in the activity of package com.mojang.minecraftpe. A missing file
     * does nothing. A failed launch, such as no matching activity, logs the error and shows
     * open_failed.
     */
    public void tn7_runMinecraft(String minecraftFileName){
        try{
            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/"+minecraftFileName;
            File f = new File(path);
            if (f.exists()){
                Intent i;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    i = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(this,
                            getPackageName() + ".provider", f));
                    i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.fromFile(f));
                }
                i.setComponent(new ComponentName("com.mojang.minecraftpe", "com.mojang.minecraftpe.MainActivity"));
                startActivity(i);
            }
        }catch (Exception e){
            e.printStackTrace();
            Toast.makeText(this, R.string.open_failed, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The old copy is deleted first and synchronously, so the result is either a fresh copy or no
     * file at all.
     */
    public void tn7_copyFile(String fileName){
        try {

            String path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString()+"/"+fileName;
            File f = new File(path);
            f.delete();
        }catch (Exception e){e.printStackTrace();}
        CopyTask task = new CopyTask();
        task.fileName = fileName;
        task.execute(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath());
    }

    /**
     * Copies asset iron/<fileName> to <target dir>/<fileName> off the main thread. It returns the
     * written file, or null on any failure, and onPostExecute reports null as copy_failed.
     * fileName must be set before execute.
     */
    private class CopyTask extends AsyncTask<String, Integer, File> {

        private String fileName = "";

        @Override
        protected File doInBackground(String... targetDirs) {
            String path = targetDirs[0];
            File retFile = null;
            InputStream isAsset = null;
            OutputStream toOut = null;
            File f = null;
            try {
                isAsset = getAssets().open("iron/"+fileName);
                f = new File(path, fileName);
                try {
                    f.getParentFile().mkdirs();
                }catch (Exception e){e.printStackTrace();}
                toOut = new FileOutputStream(f);
                // Copies in 1024-byte chunks until read returns -1. A 2500-byte asset takes reads
                // of 1024, 1024 and 452 bytes.
                byte[] bytesIn = new byte[1024];
                int read = 0;
                while ((read = isAsset.read(bytesIn)) != -1) {
                    toOut.write(bytesIn, 0, read);
                }
                isAsset.close();
                toOut.flush();
                toOut.close();
                // Set only after both streams have closed without error, so a non-null result
                // means a complete copy.
                retFile = f;
            } catch (Exception e) {
                e.printStackTrace();
                // Closes what is still open and drops the partial copy.
                try {
                    if (isAsset != null) isAsset.close();
                    if (toOut != null) toOut.close();
                } catch (Exception e1) {}
                if (f != null) f.delete();
            }
            return retFile;
        }

        @Override
        protected void onPostExecute(File result) {
            if (result == null) {
                Toast.makeText(Boating.this, R.string.copy_failed, Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * Returns true only when storage write access is already granted. Otherwise it starts the
     * request and returns false at once, so the caller stops and the user must tap again after
     * granting. Request code 4545 ties the request to onRequestPermissionsResult.
     */
    public boolean tn7_checkPermission(){
        boolean granted = false;
        if (ContextCompat.checkSelfPermission(Boating.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED)
            granted = true;
        if(!granted){
            ActivityCompat.requestPermissions(Boating.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 4545);
        }

        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case 4545:
                // Takes an empty result array, as from an interrupted request, to mean denied.
                int result = grantResults.length > 0 ? grantResults[0] : PackageManager.PERMISSION_DENIED;
                break;
        }
    }
}
