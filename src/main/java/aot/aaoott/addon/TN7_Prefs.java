package aot.aaoott.addon;

import android.content.Context;
import android.content.SharedPreferences;

// Favourites are kept as one string of "*title*" entries.
public class TN7_Prefs {
    private static final String tn7_Pr = "tn7_pr";

    public static void tn7_add_f(String tile, Context context) {
        SharedPreferences.Editor edtr = context.getSharedPreferences(tn7_Pr, Context.MODE_PRIVATE).edit();
        // Appends without checking, so adding a title twice stores two entries.
        edtr.putString("iron", tn7_ld(context) + "*" + tile + "*");
        edtr.commit();
    }

    public static void tn7_remove_f(String tile, Context context) {
        SharedPreferences.Editor edtr = context.getSharedPreferences(tn7_Pr, Context.MODE_PRIVATE).edit();
        // Removes every occurrence of the wrapped title.
        edtr.putString("iron", tn7_ld(context).replace("*" + tile + "*", ""));
        edtr.commit();
    }

    public static String tn7_ld(Context context) {
        SharedPreferences sprfs = context.getSharedPreferences(tn7_Pr, Context.MODE_PRIVATE);
        // Returns an empty string when nothing is saved.
        return sprfs.getString("iron", "");
    }
}
