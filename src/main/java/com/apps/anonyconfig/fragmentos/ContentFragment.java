/*
 * Fills a two-column grid with one entry per string in the flags array resource, in array order,
 * then calls the activity's update once the grid has its data. Each entry is a ConfigModels
 * holding only the image string, with name and file left null.
 */
package com.apps.anonyconfig.fragmentos;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.anonyconfig.R;
import com.apps.anonyconfig.activity.MainActivity;
import com.apps.anonyconfig.adapter.AdapterFlags;
import com.apps.anonyconfig.modelos.ConfigModels;

import java.util.ArrayList;

/**
 * Home screen: the grid of flags. Its toolbar becomes the action bar with the drawer toggle.
 */
public class ContentFragment extends Fragment {

    /**
     * Handing the layout to the super constructor lets Fragment inflate it itself, so no
     * onCreateView override is needed.
     */
    public ContentFragment() {
        super(R.layout.fragment_content);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast needs this fragment to be hosted by MainActivity; any other host throws
        // ClassCastException here.
        MainActivity activity = (MainActivity) getActivity();
        AdapterFlags adapterFlags = new AdapterFlags(activity);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_flags);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 2));
        recyclerView.setAdapter(adapterFlags);
        ArrayList<ConfigModels> flags = new ArrayList<>();
        for (String imagen : getResources().getStringArray(R.array.flags)) {
            flags.add(new ConfigModels(null, null, imagen));
        }
        adapterFlags.addAll(flags);
        // Runs after the adapter already holds every flag.
        activity.update();
    }
}
