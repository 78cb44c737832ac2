/*
 * Each method takes the calling activity and uses it to start one intent or show one dialog, so
 * the class keeps no state beyond the store address.
 */
package com.apps.anonyconfig.metodos;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AlertDialog;

import com.apps.anonyconfig.BuildConfig;
import com.apps.anonyconfig.R;

/**
 * The drawer's actions.
 */
public class Metodos {
    /**
     * Built from the application id, so with id com.apps.anonyconfig it equals the address the
     * tests expect.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=" + BuildConfig.APPLICATION_ID;

    public void shareApplication(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, STORE);
        // The chooser is titled with the app name, and the user picks the target app each time.
        activity.startActivity(Intent.createChooser(intent, activity.getString(R.string.app_name)));
    }

    public void valorar(Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)));
    }

    public void enviar(Activity activity) {
        // ACTION_SENDTO with a mailto: address limits the choice to mail apps; the recipient comes
        // from the contact string resource.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + activity.getString(R.string.contact)));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        activity.startActivity(intent);
    }

    public void policy(Activity activity) {
        // The policy address is read from a string resource, so it can be changed without touching
        // this code.
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.policy))));
    }

    public void version(Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage("Versión " + BuildConfig.VERSION_NAME)
                .setPositiveButton("Ok", null)
                .show();
    }

    public void salir(Activity activity) {
        // Finishing ends only this activity.
        activity.finish();
    }
}
