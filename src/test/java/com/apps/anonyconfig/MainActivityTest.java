/*
 * Holds shared Robolectric helpers and tests for the main activity's screens and drawer. start
 * builds a fully set-up activity, openCountry taps a flag, pick opens the drawer and fires a menu
 * item, and started returns the intent that the next drawer item launches. idle runs the pending
 * main-looper tasks, and waitFor polls a condition while pumping the looper. The tests cover the
 * flag grid, the details screen, the back stack, recreation, the storage permission request and
 * each drawer action.
 */
package com.apps.anonyconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.anonyconfig.activity.MainActivity;
import com.apps.anonyconfig.fragmentos.ContentFragment;
import com.apps.anonyconfig.fragmentos.DetailsFragment;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * This must match the address Metodos builds from the application id.
     */
    static final String STORE = "https://play.google.com/store/apps/details?id=com.apps.anonyconfig";

    /**
     * Runs every task queued on the paused main looper, so posted UI work finishes before the next
     * assertion.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Polls at most 250 times, 20 ms apart, for about five seconds, and never fails on timeout;
     * the caller's assertions decide. The final idle also runs when the condition already holds.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
        idle();
    }

    static MainActivity start() {
        // setup() takes the activity through create, start, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    static MainActivity openCountry(int position) {
        MainActivity activity = start();
        RecyclerView flags = activity.findViewById(R.id.recycler_flags);
        // performClick returns true only when the row has a click listener, so this also asserts
        // that the flag is tappable.
        assertTrue(flags.getChildAt(position).performClick());
        idle();
        return activity;
    }

    static Fragment shown(MainActivity activity) {
        // Whatever fragment the content_fragment container holds is the one on screen.
        return activity.getSupportFragmentManager().findFragmentById(R.id.content_fragment);
    }

    static void pick(MainActivity activity, int id) {
        // Opening without animation makes the menu reachable at once.
        activity.getDrawer().openDrawer(GravityCompat.START, false);
        idle();
        NavigationView nav = activity.findViewById(R.id.nav);
        // performIdentifierAction returns true only when the item was handled.
        assertTrue(nav.getMenu().performIdentifierAction(id, 0));
        idle();
    }

    static Intent started(int id) {
        MainActivity activity = start();
        pick(activity, id);
        // Returns null when the action started no activity.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void startShowsToolbarDrawerAndFlagsAndAsksForStorage() throws InterruptedException {
        MainActivity activity = start();
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        assertEquals("AnonyConfig", toolbar.getTitle().toString());
        assertEquals(toolbar.getTitle(), activity.getSupportActionBar().getTitle());
        assertNotNull("drawer toggle", toolbar.getNavigationIcon());
        // The drawer menu is expected to have seven items.
        assertEquals(7, ((NavigationView) activity.findViewById(R.id.nav)).getMenu().size());
        RecyclerView flags = activity.findViewById(R.id.recycler_flags);
        assertEquals(7, flags.getChildCount());
        ImageView flag = flags.getChildAt(6).findViewById(R.id.image_flags);
        // A loaded flag has different width and height, unlike the square placeholder; waitFor
        // gives the image load time to finish.
        waitFor(() -> flag.getDrawable().getIntrinsicWidth() != flag.getDrawable().getIntrinsicHeight());
        assertEquals("the flag replaced the square placeholder", 96, flag.getDrawable().getIntrinsicWidth());
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .containsAll(Arrays.asList(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)));
        // The activity logs under the tag "main", onStart first and onResume second.
        assertEquals("onStart", ShadowLog.getLogsForTag("main").get(0).msg);
        assertEquals("onResume", ShadowLog.getLogsForTag("main").get(1).msg);
    }

    @Test
    public void grantedStorageIsNotAskedFor() {
        // Granting both permissions before start means no request should be made.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        assertNull(shadowOf(start()).getLastRequestedPermission());
    }

    @Test
    public void recreatedActivityKeepsOneGridAndItsDrawer() {
        // recreate() destroys and rebuilds the activity. The count checks that the restored grid
        // is not joined by a second one.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().recreate().get();
        idle();
        Fragment grid = shown(activity);
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof ContentFragment).count());
        // Version only shows a dialog, so the same grid stays; inicio swaps in a new instance.
        pick(activity, R.id.version);
        assertSame(grid, shown(activity));
        pick(activity, R.id.inicio);
        assertNotSame(grid, shown(activity));
    }

    @Test
    public void flagOpensThatCountrysConfigsWithUpArrow() {
        MainActivity activity = openCountry(2);
        assertTrue(shown(activity) instanceof DetailsFragment);
        // Tapping a flag adds exactly one back-stack entry.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        RecyclerView configs = activity.findViewById(R.id.recycler_configs);
        assertEquals("chile_1", ((TextView) configs.getChildAt(0).findViewById(R.id.item_title)).getText().toString());
        assertEquals("chile_2", ((TextView) configs.getChildAt(1).findViewById(R.id.item_title)).getText().toString());
        // The home-as-up flag must be set on the action bar.
        assertTrue((activity.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar_details)).getNavigationIcon());
    }

    @Test
    public void upArrowStacksNewGridAndBackReturnsToDetails() {
        MainActivity activity = openCountry(0);
        Toolbar toolbar = activity.findViewById(R.id.toolbar_details);
        // The toolbar's navigation button is an ImageButton child, so clicking every ImageButton
        // presses the up arrow.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        idle();
        assertTrue(shown(activity) instanceof ContentFragment);
        // The up arrow pushes a new grid instead of popping, so two entries exist and back returns
        // to the details screen.
        assertEquals(2, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof DetailsFragment);
    }

    @Test
    public void backPopsFragmentsThenFinishes() {
        MainActivity activity = openCountry(1);
        // The version dialog leaves the details screen in place. The first back pops to the grid;
        // the second finishes the activity.
        pick(activity, R.id.version);
        assertTrue(shown(activity) instanceof DetailsFragment);
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof ContentFragment);
        assertTrue(!activity.isFinishing());
        activity.onBackPressed();
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void inicioShowsNewGrid() {
        MainActivity activity = start();
        Fragment before = shown(activity);
        pick(activity, R.id.inicio);
        assertTrue(shown(activity) instanceof ContentFragment);
        // Inicio always replaces the grid with a new instance, even when a grid is already shown.
        assertNotSame(before, shown(activity));
    }

    @Test
    public void compartirSharesStoreLink() {
        Intent chooser = started(R.id.compartir);
        // Sharing goes through a chooser, and the wrapped send intent carries the store address as
        // text.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(STORE, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void valorarOpensStorePage() {
        Intent intent = started(R.id.valorar);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Rating opens the store address directly, without a chooser.
        assertEquals(STORE, intent.getDataString());
    }

    @Test
    public void enviarWritesMail() {
        Intent intent = started(R.id.enviar);
        assertEquals(Intent.ACTION_SENDTO, intent.getAction());
        assertEquals("mailto:contacto@example.com", intent.getDataString());
        // The mail subject is the app name.
        assertEquals("AnonyConfig", intent.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void politicasOpensPolicy() {
        Intent intent = started(R.id.politicas);
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The policy address is the string resource's value.
        assertEquals("https://example.com/politicas", intent.getDataString());
    }

    @Test
    public void versionShowsVersionName() {
        started(R.id.version);
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        // The dialog message includes the build's version name.
        assertTrue(message.getText().toString().contains("1.8"));
    }

    @Test
    public void salirFinishes() {
        MainActivity activity = start();
        pick(activity, R.id.salir);
        // Finishing happens at once, without a confirmation dialog.
        assertTrue(activity.isFinishing());
    }
}
