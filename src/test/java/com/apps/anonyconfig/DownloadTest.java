package com.apps.anonyconfig;

import static com.apps.anonyconfig.MainActivityTest.idle;
import static com.apps.anonyconfig.MainActivityTest.openCountry;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.anonyconfig.activity.MainActivity;
import com.apps.anonyconfig.adapter.AdapterRecycler;
import com.apps.anonyconfig.modelos.ConfigModels;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /** Serves stubs/configs on the server setting's port, as the README's static file server does. */
    static HttpServer serveConfigs(MainActivity activity) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Uri.parse(activity.getString(R.string.server)).getPort()), 0);
        server.createContext("/", exchange -> {
            Path file = Paths.get("stubs/configs" + exchange.getRequestURI().getPath());
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        return server;
    }

    @Test
    public void downloadSavesServedZipThenAlertOkCloses() throws Exception {
        MainActivity activity = openCountry(3);
        HttpServer server = serveConfigs(activity);
        shadowOf(activity).clearNextStartedActivities();
        try {
            RecyclerView configs = activity.findViewById(R.id.recycler_configs);
            assertTrue(configs.getChildAt(1).performClick());
            idle();
            assertTrue(activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick());
            idle();
            byte[] served = Files.readAllBytes(Paths.get("stubs/configs/colombia_2.zip"));
            File folder = new File(Environment.getExternalStorageDirectory(), "FileAnony");
            File[] saved = folder.listFiles();
            for (int i = 0; i < 200 && (saved == null || saved.length == 0 || saved[0].length() < served.length); i++) {
                Thread.sleep(20);
                idle();
                saved = folder.listFiles();
            }
            assertTrue(saved[0].getName().matches("server_download_id\\d{1,3}\\.zip"));
            assertArrayEquals(served, Files.readAllBytes(saved[0].toPath()));
            Dialog alert = ShadowDialog.getLatestDialog();
            assertTrue(alert instanceof AlertDialog && alert.isShowing());
            assertTrue(((AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
            idle();
            assertFalse(alert.isShowing());
            assertNull("the ads stand-in never loads an interstitial", shadowOf(activity).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void entryWithoutFileIgnoresTaps() {
        MainActivity activity = openCountry(0);
        RecyclerView configs = activity.findViewById(R.id.recycler_configs);
        ((AdapterRecycler) configs.getAdapter()).addAll(new ArrayList<>(Collections.singletonList(new ConfigModels("sin archivo", null, null))));
        idle();
        assertTrue(configs.getChildAt(2).performClick());
        idle();
        assertNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));
    }
}
