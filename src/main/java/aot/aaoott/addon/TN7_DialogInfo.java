/*
 * Full-screen detail dialog for the item whose title arrives in the "title" argument. It shows the
 * item's title, description and bundled image, and toggles the item's favorite state through
 * TN7_Prefs. Its download button first asks Boating to copy the file and then switches to
 * launching it. After each favorite toggle, and on dismiss, it has Boating refresh both list
 * pages; dismissing also reopens the lists' click gate.
 */
package aot.aaoott.addon;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import aot.aaoott.addon.util.RoundedTextView;

import com.squareup.picasso.Picasso;

public class TN7_DialogInfo extends DialogFragment{

    TN7_Model model = null;
    String favs = "";
    RoundedTextView download;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // A transparent background and a window of full size let the inflated layout shape the
        // dialog across the whole screen.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return inflater.inflate(R.layout.tn7_dialog_info,container,false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String title = getArguments().getString("title");
        TextView titleView = view.findViewById(R.id.tn7_title);
        TextView desc = view.findViewById(R.id.tn7_desc);
        ImageView img = view.findViewById(R.id.tn7_image);
        // The loop does not break, so with duplicate titles the last match wins. The title must
        // match some entry, because model is used below without a check.
        for(TN7_Model m : TN7_MyApp.tn7_all){
            if (m.getTn7_title().equals(title)){
                model = m;
            }
        }
        titleView.setText(model.getTn7_title());
        desc.setText(model.getTn7_description());
        // Images ship as assets under iron/, the same folder the copy task reads item files from.
        Picasso.get().load("file:///android_asset/iron/"+model.getTn7_image()).into(img);

        final ImageView fav = view.findViewById(R.id.tn7_fav);
        favs = TN7_Prefs.tn7_loadFavs(getActivity());
        if (favs.contains("*"+model.getTn7_title()+"*")){
            fav.setImageResource(R.drawable.fav_true);
        }else {
            fav.setImageResource(R.drawable.fav_false);
        }

        fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current state comes from favs as loaded last. It is reloaded after the
                // change, so the icon shows what was actually stored.
                if (favs.contains("*"+model.getTn7_title()+"*")){
                    TN7_Prefs.tn7_removeFav(model.getTn7_title(), getActivity());
                }else {
                    TN7_Prefs.tn7_addFav(model.getTn7_title(), getActivity());
                }
                favs = TN7_Prefs.tn7_loadFavs(getActivity());
                if (favs.contains("*"+model.getTn7_title()+"*")){
                    fav.setImageResource(R.drawable.fav_true);
                }else {
                    fav.setImageResource(R.drawable.fav_false);
                }
                // Both pages are refreshed so their heart marks and the favorites list match while
                // the dialog is still open.
                try{
                    ((Boating)getActivity()).tn7_updFragment1Favs();
                    ((Boating)getActivity()).tn7_updFragment2Favs();
                }catch (Exception e){}
            }
        });

        ImageView close = view.findViewById(R.id.tn7_dismiss);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Shrink the scroll view to its content when the content fits
        final ScrollView scrollView = view.findViewById(R.id.tn7_scroll);
        scrollView.getViewTreeObserver()
                .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        // The listener removes itself first, so it runs only once, after the first
                        // layout pass, when the heights are known.
                        scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        LinearLayout contentLayout
                                = view.findViewById(R.id.tn7_scroll_content);
                        int h = contentLayout.getHeight();
                        int sh = scrollView.getHeight();
                        // Example: a scroll view 800 px high with 500 px of content and 20 px
                        // padding top and bottom needs 540, which fits, so the scroll view
                        // switches to wrapping its content.
                        boolean actualHeightGreaterThanVisibleHeight = sh <
                                (h + scrollView.getPaddingTop()
                                        + scrollView.getPaddingBottom());

                        if (!actualHeightGreaterThanVisibleHeight) {
                            LinearLayout.LayoutParams nParams = new LinearLayout.LayoutParams
                                    (ViewGroup.LayoutParams.MATCH_PARENT,
                                            ViewGroup.LayoutParams.WRAP_CONTENT);

                            scrollView.setLayoutParams(nParams);
                        }
                    }
                });

        download = view.findViewById(R.id.tn7_download);
        download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without storage permission the tap only starts the request; the user taps again
                // after granting.
                if (!((Boating)getActivity()).tn7_checkPermission()) { return; }
                // The button label records the step: until it reads install, a tap copies the
                // file; from then on, taps launch it.
                if (download.getText().toString().equals(getResources().getString(R.string.install))){
                    install();
                }else {
                    copyFile();
                }
            }
        });
    }

    /**
     * If package com.mojang.minecraftpe is not installed, opens its store page through the market:
     * scheme. If that throws, it uses the web address instead. Otherwise it opens the copied file.
     */
    private void install(){
        PackageManager pm = getActivity().getPackageManager();
        try {
            pm.getPackageInfo("com.mojang.minecraftpe", 0);
        } catch (PackageManager.NameNotFoundException e) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW)
                        .setData(Uri.parse("market://details?id=com.mojang.minecraftpe")));
            } catch (Exception e1) {
                startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://play.google.com/store/apps/details?id=com.mojang.minecraftpe")));
            }
            return;
        }
        try {
            ((Boating) getActivity()).tn7_runMinecraft(model.getTn7_file());
        }catch (Exception e){}
    }

    private void copyFile(){
        // The button is disabled while it reads downloading, so repeated taps start no extra
        // copies. After 2500 ms it is re-enabled and reads install, whether or not the background
        // copy has ended by then.
        download.setEnabled(false);
        download.setText(R.string.downloading);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                download.setEnabled(true);
                download.setText(R.string.install);
            }
        }, 2500);
        try{
            ((Boating) getActivity()).tn7_copyFile(model.getTn7_file());
        }catch (Exception e){}
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Gives the dialog window a full-screen theme with no title bar.
        setStyle(DialogFragment.STYLE_NORMAL, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // Reopens the gate that TN7_Fragment1.tn7_onClick closed, so another item can be opened.
        // It also refreshes both pages for any favorite changed here.
        super.onDismiss(dialog);
        try {
            TN7_MyApp.TN7_RV_ENABLED = true;
            ((Boating)getActivity()).tn7_updFragment1Favs();
            ((Boating)getActivity()).tn7_updFragment2Favs();
        }catch (Exception e){}
    }
}
