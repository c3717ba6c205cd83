/*
 * Favorites page: reuses the all-items fragment but fills it only with the entries of
 * TN7_MyApp.tn7_all whose title is stored as a favorite. It rebuilds its adapter whenever
 * favorites change.
 */
package aot.aaoott.addon;

import androidx.recyclerview.widget.GridLayoutManager;

public class TN7Fragment2 extends TN7_Fragment1 {

    int firstPosition = 0;

    @Override
    public void tn7_fillModels() {
        models.clear();
        String favs = TN7_Prefs.tn7_loadFavs(activity);
        for (int i=0; i<TN7_MyApp.tn7_all.size(); i++){
            // Favorites are one string of asterisk-wrapped titles, so "*A**B*" matches title "A"
            // but not "AB".
            if (favs.contains("*"+TN7_MyApp.tn7_all.get(i).getTn7_title()+"*")){
                models.add(TN7_MyApp.tn7_all.get(i));
            }
        }
    }

    @Override
    public void tn7_updFavs() {
        tn7_updAdapter();
    }

    /**
     * A change made here is first pushed to the all-items page; then this list is rebuilt from the
     * new favorites.
     */
    @Override
    public void tn7_onUpdFavs() {
        ((Boating)activity).tn7_updFragment1Favs();
        tn7_updAdapter();
    }

    /**
     * Rebuilds from the current favorites but keeps the first visible row. If no position can be
     * read, the list falls back to the top.
     */
    public void tn7_updAdapter(){
        try {
            firstPosition = ((GridLayoutManager)recyclerView.getLayoutManager()).findFirstVisibleItemPosition();
        }catch (Exception e){firstPosition=0;}
        tn7_fillModels();
        adapter = new TN7_RvAdapter(activity, models, this);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.setAdapter(adapter);
        recyclerView.scrollToPosition(firstPosition);
        adapter.tn7_setFavListener(this);
    }
}
