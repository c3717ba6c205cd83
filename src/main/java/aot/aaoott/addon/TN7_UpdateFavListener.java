/*
 * Called by TN7_RvAdapter after a favourite toggle is saved and reloaded.
 */
package aot.aaoott.addon;

public interface TN7_UpdateFavListener {
    void tn7_onUpdFavs();
}
