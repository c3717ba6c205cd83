/*
 * All-items page: a two-column grid over TN7_MyApp.tn7_all. Item clicks open the detail dialog
 * through Boating, and favorite changes are passed on to the favorites page. TN7Fragment2 extends
 * this class and overrides how the models are filled and refreshed.
 */
package aot.aaoott.addon;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class TN7_Fragment1 extends Fragment implements TN7_RvOnItemClickListener, TN7_UpdateFavListener {

    RecyclerView recyclerView;
    ArrayList<TN7_Model> models = new ArrayList<>();
    TN7_RvAdapter adapter;
    Activity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.tn7_my_frgs,container, false);
        activity = getActivity();
        recyclerView = v.findViewById(R.id.tn7_recycler);
        tn7_fillModels();
        adapter = new TN7_RvAdapter(activity, models, this);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.setAdapter(adapter);
        adapter.tn7_setFavListener(this);
        return v;
    }

    public void tn7_fillModels(){
        // Points at the shared list itself rather than a copy, so the grid shows whatever tn7_all
        // holds.
        models = TN7_MyApp.tn7_all;
    }

    public void tn7_updFavs(){
        try {
            adapter.tn7_updFavs();
        }catch (Exception e){}
    }

    /**
     * Re-enables the list and the shared click gate; Boating calls this after each refresh.
     */
    public void resume(){
        recyclerView.setEnabled(true);
        TN7_MyApp.TN7_RV_ENABLED = true;
    }

    @Override
    public void tn7_onClick(TN7_Model item) {
        try {
            // TN7_RV_ENABLED lets only one detail dialog open at a time. A second tap does nothing
            // until the dialog is dismissed or the page changes.
            recyclerView.setEnabled(false);
            recyclerView.setClickable(false);
            if (TN7_MyApp.TN7_RV_ENABLED) {
                TN7_MyApp.TN7_RV_ENABLED = false;
                ((Boating) activity).tn7_showInfo(item.getTn7_title());
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * A favorite toggled in this grid is pushed to the favorites page so that its list is rebuilt.
     */
    @Override
    public void tn7_onUpdFavs() {
        ((Boating)activity).tn7_updFragment2Favs();
    }
}
