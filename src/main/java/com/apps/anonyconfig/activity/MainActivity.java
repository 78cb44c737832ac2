/*
 * Hosts a drawer-driven screen whose container R.id.content_fragment shows a ContentFragment on a
 * fresh launch and later the fragments that other screens push onto the back stack. onCreate asks
 * for the storage permissions, starts the mobile ads SDK, adds the first fragment and registers
 * this activity as the drawer's item listener, and onResume registers it again. Drawer items
 * either put a new ContentFragment in the container or run one Metodos action, and they close the
 * drawer. update and updateViewDetails each make a different toolbar the action bar, and
 * onBackPressed pops fragment transactions before it lets the activity finish.
 */
package com.apps.anonyconfig.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.apps.anonyconfig.R;
import com.apps.anonyconfig.fragmentos.ContentFragment;
import com.apps.anonyconfig.metodos.Metodos;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.navigation.NavigationView;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Holds the fragment that onNavigationItemSelected puts in the container; it stays null unless
     * onCreate runs on a fresh launch or a drawer item is chosen.
     */
    private Fragment fragment = null;
    private DrawerLayout drawerLayout;
    private NavigationView navigationView;
    private static final int REQUEST_CODE = 1;
    /**
     * Both storage permissions are asked for together under REQUEST_CODE 1, so the answer for both
     * comes back in one result.
     */
    private static final String[] PERMISSIONS = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // requestPermissions only shows the system dialog, so onCreate goes on without waiting for
        // the user's answer.
        solicitar();
        navigationView = getNavigationView();
        drawerLayout = getDrawer();
        // The completion callback is empty, so no step here waits for the ads SDK to finish
        // starting.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        if (findViewById(R.id.content_fragment) != null) {
            // After recreation, for example on rotation, the fragment manager restores the
            // fragment that was already in the container, so adding one here would show a second
            // copy; this return also skips the listener registration below, which onResume makes
            // up for.
            if (savedInstanceState != null) {
                return;
            }
            fragment = new ContentFragment();
        }
        getSupportFragmentManager().
                beginTransaction().
                add(R.id.content_fragment, fragment).
                commit();
        getNavigationView().setNavigationItemSelectedListener(this);


    }

    /**
     * Makes the main toolbar the action bar, titled with the app name, and links a drawer toggle
     * to it; syncState sets the toggle icon to match the drawer's current state, and each call
     * adds one more drawer listener.
     */
    public void update() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.app_name));
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(MainActivity.this, getDrawer(), toolbar, R.string.open, R.string.close);
        getDrawer().addDrawerListener(toggle);
        toggle.syncState();
    }

    /**
     * Only "inicio" assigns a new fragment. The other items run their action and keep the fragment
     * that the container shows, so the replace below shows the current fragment again.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
        fragment = getSupportFragmentManager().findFragmentById(R.id.content_fragment);
        // A new Metodos is made for each selection and gets this activity as its context.
        Metodos obj = new Metodos();
        switch (menuItem.getItemId()) {
            case R.id.inicio:
                fragment = new ContentFragment();
                break;
            case R.id.compartir:
                obj.shareApplication(this);
                break;
            case R.id.valorar:
                obj.valorar(this);
                break;
            case R.id.enviar:
                obj.enviar(this);
                break;
            case R.id.politicas:
                obj.policy(this);
                break;
            case R.id.version:
                obj.version(this);
                break;
            case R.id.salir:
                obj.salir(this);
                break;
        }
        // The drawer is closed only when it is open on the start edge, so a selection made while
        // it is closed needs no close.
        if (getDrawer().isDrawerOpen(GravityCompat.START)) {
            getDrawer().closeDrawers();
        }
        getSupportFragmentManager().beginTransaction().replace(R.id.content_fragment, fragment).commit();
        // Returning true lets the navigation view show the chosen item as selected.
        return true;
    }

    public DrawerLayout getDrawer() {
        return findViewById(R.id.drawer);
    }

    public NavigationView getNavigationView() {
        return findViewById(R.id.nav);
    }

    /**
     * Asks for both permissions when either is denied; for example, read granted but write denied
     * still asks for both.
     */
    public void solicitar() {
        int permissionWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int permissionRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
        if (permissionWrite == PackageManager.PERMISSION_DENIED || permissionRead == PackageManager.PERMISSION_DENIED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        Log.w("main", "onResume");
        // Registering again here covers the restored-instance path, where onCreate returns before
        // it sets the listener.
        getNavigationView().setNavigationItemSelectedListener(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.w("main", "onRestart");
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.w("main", "onStart");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.w("main", "onDestroy");
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.w("main", "onPause");
    }

    @Override
    protected void onStop() {
        super.onStop();
        Log.w("main", "onStop");
    }

    /**
     * Makes the details toolbar the action bar, with its title in the colour titleColor.
     */
    public void updateViewDetails(int titleColor) {
        Toolbar toolbar = findViewById(R.id.toolbar_details);
        toolbar.setTitleTextColor(titleColor);
        setSupportActionBar(toolbar);
        // The up arrow is set up only when an action bar exists and is showing; a tap on it puts a
        // new ContentFragment in the container and records the transaction, so Back afterwards
        // brings back the screen it replaced.
        if (getSupportActionBar() != null && getSupportActionBar().isShowing()) {
            ActionBar actionBar = getSupportActionBar();
            actionBar.setDisplayShowHomeEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getSupportFragmentManager().beginTransaction()
                            .replace(R.id.content_fragment, new ContentFragment())
                            .addToBackStack(null)
                            .commit();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Transactions added with addToBackStack, by AdapterFlags and by the up arrow, are undone
        // one per press; only when the stack is empty does the default handling finish the
        // activity.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            super.onBackPressed();
        }
    }
}
