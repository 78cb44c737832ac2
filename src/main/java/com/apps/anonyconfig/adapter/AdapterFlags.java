/*
 * Binds ConfigModels to item_flags rows, where Glide loads each model's getImagen() string as a
 * Uri into an ImageView and shows a help icon until the image arrives. A tap on a row puts a
 * DetailsFragment for that image and row position in MainActivity's content container and adds the
 * transaction to the back stack. Items enter only through addAll, which appends and redraws the
 * whole list. The context given to the constructor must be a MainActivity, because the click
 * handler casts it to one.
 */
package com.apps.anonyconfig.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.anonyconfig.R;
import com.apps.anonyconfig.activity.MainActivity;
import com.apps.anonyconfig.fragmentos.DetailsFragment;
import com.apps.anonyconfig.holder.Holder;
import com.apps.anonyconfig.modelos.ConfigModels;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class AdapterFlags extends RecyclerView.Adapter<Holder> {
    /**
     * Starts empty and only grows, because addAll appends without clearing, so passing the same
     * data twice shows every item twice.
     */
    private ArrayList<ConfigModels> lista = new ArrayList<>();
    private LayoutInflater layoutInflater;
    /**
     * Serves both as Glide's context and as the MainActivity whose fragment manager the click
     * handler uses.
     */
    private Context context;

    public AdapterFlags(Context context) {
        this.layoutInflater = LayoutInflater.from(context);
        this.context = context;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        // attachToRoot is false because the RecyclerView attaches the row view itself.
        View v = layoutInflater.inflate(R.layout.item_flags, parent, false);
        return new Holder(v);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
            // The model and position are captured as final values for the click handler; when the
            // row is recycled and bound again, it gets a new listener with the new values.
            final ConfigModels model = lista.get(position);
            ImageView imageView = holder.itemView.findViewById(R.id.image_flags);
            Uri uri = Uri.parse(model.getImagen());
            // Glide.with(context) ties the load to the context's lifecycle, and the placeholder
            // stays in the ImageView until the image loads or fails.
            Glide.with(context).
                    load(uri).
                    placeholder(android.R.drawable.ic_menu_help).
                    into(imageView);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The cast throws ClassCastException when the context is not a MainActivity,
                    // and obj is null only when context is null.
                    MainActivity obj = (MainActivity) context;
                    // Positions 0 to 6 all run the same transaction with this row's image and
                    // position; a tap on position 7 or later matches no case and does nothing.
                    switch (position) {
                        case 0:
                            if (obj != null) {
                                // Adding to the back stack lets MainActivity.onBackPressed bring
                                // back the list that this transaction replaced.
                                obj.getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.content_fragment, DetailsFragment.getInstance(model.getImagen(), position))
                                        .addToBackStack(null)
                                        .commit();
                            }
                            break;
                        case 1:
                            if (obj != null) {
                                obj.getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.content_fragment, DetailsFragment.getInstance(model.getImagen(), position))
                                        .addToBackStack(null)
                                        .commit();
                            }
                            break;
                        case 2:
                            if (obj != null) {
                                obj.getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.content_fragment, DetailsFragment.getInstance(model.getImagen(), position))
                                        .addToBackStack(null)
                                        .commit();
                            }
                            break;
                        case 3:
                            if (obj != null) {
                                obj.getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.content_fragment, DetailsFragment.getInstance(model.getImagen(), position))
                                        .addToBackStack(null)
                                        .commit();
                            }
                            break;
                        case 4:
                            if (obj != null) {
                                obj.getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.content_fragment, DetailsFragment.getInstance(model.getImagen(), position))
                                        .addToBackStack(null)
                                        .commit();
                            }
                            break;
                        case 5:
                            if (obj != null) {
                                obj.getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.content_fragment, DetailsFragment.getInstance(model.getImagen(), position))
                                        .addToBackStack(null)
                                        .commit();
                            }
                            break;
                        case 6:
                            if (obj != null) {
                                obj.getSupportFragmentManager().beginTransaction()
                                        .replace(R.id.content_fragment, DetailsFragment.getInstance(model.getImagen(), position))
                                        .addToBackStack(null)
                                        .commit();
                            }
                            break;

                    }
                }
            });
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    /**
     * notifyDataSetChanged redraws every row, not just the rows that were added.
     */
    public void addAll(ArrayList<ConfigModels> models) {
        lista.addAll(models);
        notifyDataSetChanged();
    }
}
