/*
 * Keeps favourite titles under a single key in a private preferences file. Add and remove each
 * read the current string, edit it and write it back with commit(), which is synchronous. Load
 * returns "" when nothing has been stored yet.
 */
package aot.aaoott.addon;

import android.content.Context;
import android.content.SharedPreferences;

// Favourites are kept as one string of "*title*" entries.
public class TN7_Prefs {
    private static final String TN7_PREFS = "tn7_pr";

    public static void tn7_addFav(String title, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TN7_PREFS, Context.MODE_PRIVATE).edit();
        // Adding a title that is already present appends a duplicate entry.
        editor.putString("iron", tn7_loadFavs(context) + "*" + title + "*");
        editor.commit();
    }

    public static void tn7_removeFav(String title, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences(TN7_PREFS, Context.MODE_PRIVATE).edit();
        // replace removes every copy of the wrapped title. For example, "*A**B*" with B removed
        // becomes "*A*".
        editor.putString("iron", tn7_loadFavs(context).replace("*" + title + "*", ""));
        editor.commit();
    }

    public static String tn7_loadFavs(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(TN7_PREFS, Context.MODE_PRIVATE);
        return prefs.getString("iron", "");
    }
}
