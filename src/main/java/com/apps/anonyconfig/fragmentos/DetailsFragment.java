/*
 * Builds one country's screen from the two arguments that getInstance stores. The image string is
 * loaded into the header with Glide. The position picks, from the configs typed array, the
 * string-array resource that lists that country's config names. Each name becomes a list row
 * before the activity is asked to update its detail view with white.
 */
package com.apps.anonyconfig.fragmentos;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.anonyconfig.R;
import com.apps.anonyconfig.activity.MainActivity;
import com.apps.anonyconfig.adapter.AdapterRecycler;
import com.apps.anonyconfig.modelos.ConfigModels;
import com.bumptech.glide.Glide;

import java.util.ArrayList;

/**
 * A country's flag and its list of config files. A file's address is the server setting followed
 * by the config's name and ".zip".
 */
public class DetailsFragment extends Fragment {

    /**
     * The framework rebuilds fragments through this public no-argument constructor and restores
     * their arguments Bundle, so the screen survives recreation.
     */
    public DetailsFragment() {
        super(R.layout.fragment_details);
    }

    /**
     * Create the fragment here rather than with the constructor alone, because onViewCreated reads
     * both "imagen" and "position" from getArguments().
     */
    public static DetailsFragment getInstance(String imagen, int position) {
        Bundle bundle = new Bundle();
        bundle.putString("imagen", imagen);
        bundle.putInt("position", position);
        DetailsFragment fragment = new DetailsFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        MainActivity activity = (MainActivity) getActivity();
        ImageView imageView = view.findViewById(R.id.image_details);
        // Glide ties the load to this fragment's lifecycle, so the request ends with it.
        Glide.with(this).load(Uri.parse(getArguments().getString("imagen"))).into(imageView);
        AdapterRecycler adapterRecycler = new AdapterRecycler(activity);
        RecyclerView recyclerView = view.findViewById(R.id.recycler_configs);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapterRecycler);
        TypedArray countries = getResources().obtainTypedArray(R.array.configs);
        // Position must index the configs array the same way it indexes the flags array; position
        // 2 gives a list whose first two names are chile_1 and chile_2. A slot that is not a
        // resource reference yields 0.
        int country = countries.getResourceId(getArguments().getInt("position"), 0);
        // Only the resource id is kept, so the typed array can be released before the names are
        // read.
        countries.recycle();
        ArrayList<ConfigModels> configs = new ArrayList<>();
        for (String name : getResources().getStringArray(country)) {
            // For the name chile_1, the file is the server string followed by chile_1.zip; imagen
            // stays null for list rows.
            configs.add(new ConfigModels(name, getString(R.string.server) + name + ".zip", null));
        }
        adapterRecycler.addAll(configs);
        activity.updateViewDetails(Color.WHITE);
    }
}
