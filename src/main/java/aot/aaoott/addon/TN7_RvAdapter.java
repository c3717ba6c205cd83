/*
 * Shows each model as a row with an asset image loaded through Picasso, a title and a favourite
 * icon. Tapping a row passes its model to the click listener. Tapping the icon adds or removes the
 * title in TN7_Prefs, reloads the cached string, redraws every row and then calls the optional
 * update listener.
 */
package aot.aaoott.addon;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * The favourites string is cached from prefs when the adapter is built and reread only by
 * tn7_updFavs.
 */
public class TN7_RvAdapter extends RecyclerView.Adapter<TN7_RvAdapter.ViewHolder> {

    Context tn7_context;
    private final LayoutInflater tn7_inflater;

    private final ArrayList<TN7_Model> tn7_models;
    private TN7_RvOnItemClickListener tn7_listener;
    String tn7_favs ="";

    /**
     * Optional and null until tn7_setFavListener is called.
     */
    TN7_UpdateFavListener tn7_updateFavListener;

    TN7_RvAdapter(Context tn7_context, ArrayList<TN7_Model> tn7_models, TN7_RvOnItemClickListener tn7_listener){
        this.tn7_context = tn7_context;
        this.tn7_models = tn7_models;
        this.tn7_listener=tn7_listener;
        this.tn7_inflater = LayoutInflater.from(tn7_context);
        tn7_favs= TN7_Prefs.tn7_loadFavs(tn7_context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = tn7_inflater.inflate(R.layout.tn7_rv_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // The image field holds a file name relative to the assets "iron" folder.
        Picasso.get().load("file:///android_asset/iron/"+ tn7_models.get(position).getTn7_image()).into(holder.tn7_image);
        holder.tn7_title.setText(tn7_models.get(position).getTn7_title());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tn7_listener.tn7_onClick(tn7_models.get(position));
            }
        });

        // Matching the asterisk-wrapped title stops partial hits. For example, "*Rock*" is not
        // found in "*Rock Wall*".
        if(tn7_favs.contains("*"+ tn7_models.get(position).getTn7_title()+"*"))
            holder.tn7_fav.setImageResource(R.drawable.fav_true);
        else
            holder.tn7_fav.setImageResource(R.drawable.fav_false);

        holder.tn7_fav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice uses the cached string, so the toggle matches the icon currently
                // shown.
                if(tn7_favs.contains("*"+ tn7_models.get(position).getTn7_title()+"*"))
                    TN7_Prefs.tn7_removeFav(tn7_models.get(position).getTn7_title(), tn7_context);
                else
                    TN7_Prefs.tn7_addFav(tn7_models.get(position).getTn7_title(), tn7_context);


                // Reloads the favourites and redraws every row before notifying the listener, so a
                // listener that reads TN7_Prefs sees the saved state.
                tn7_updFavs();
                if(tn7_updateFavListener!=null)
                    tn7_updateFavListener.tn7_onUpdFavs();


            }
        });
    }

    @Override
    public int getItemCount() {
        return tn7_models.size();
    }

    public void tn7_updFavs(){
        tn7_favs= TN7_Prefs.tn7_loadFavs(tn7_context);
        notifyDataSetChanged();
    }

    public void tn7_setFavListener(TN7_UpdateFavListener listener){
        this.tn7_updateFavListener = listener;
    }

    /**
     * Looks up the row's image, favourite icon and title views once per inflated tn7_rv_item
     * layout.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tn7_title;
        ImageView tn7_image,tn7_fav;

        ViewHolder(View view) {
            super(view);
            tn7_image=view.findViewById(R.id.tn7_image);
            tn7_fav=view.findViewById(R.id.tn7_fav);
            tn7_title=view.findViewById(R.id.tn7_title);
        }
    }
}
