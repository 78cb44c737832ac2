/*
 * Drives the download flow under Robolectric: it opens a country, taps a config row, confirms in
 * the snackbar, and checks the dialogs and the files written to FileAnony on external storage. A
 * local HttpServer on the port of the server string answers from the stubs/configs folder. A
 * CountDownLatch holds each response halfway, so a test can look at the state in mid-download. The
 * helpers idle, waitFor and openCountry come from MainActivityTest; they pump the main looper
 * while background work runs.
 */
package com.apps.anonyconfig;

import static com.apps.anonyconfig.MainActivityTest.idle;
import static com.apps.anonyconfig.MainActivityTest.openCountry;
import static com.apps.anonyconfig.MainActivityTest.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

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
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Serves stubs/configs on the server setting's port, as the README's static file server does,
     * holding each body after its first half until rest opens.
     */
    static HttpServer serveConfigs(MainActivity activity, CountDownLatch rest) throws Exception {
        // The port comes from the server string, so the app's download addresses reach this server
        // on localhost.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", Uri.parse(activity.getString(R.string.server)).getPort()), 0);
        // Each exchange gets its own thread, so a response waiting on rest does not stall other
        // requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            // The request path is appended, so a path of /colombia_2.zip reads
            // stubs/configs/colombia_2.zip.
            Path file = Paths.get("stubs/configs" + exchange.getRequestURI().getPath());
            byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
            // A missing or empty file gives 404 with length -1, meaning no body. Otherwise the
            // reply is 200 with the exact length.
            exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                // A body of 1001 bytes is sent as 500, then 501. Flushing makes the first part
                // reach the client before the wait.
                out.write(body, 0, body.length / 2);
                out.flush();
                // A latch already at zero lets the second half through at once.
                rest.await();
                out.write(body, body.length / 2, body.length - body.length / 2);
            } catch (InterruptedException e) {
                // The handler may throw only IOException, so an interruption is wrapped in one.
                throw new IOException(e);
            }
        });
        server.start();
        return server;
    }

    /**
     * Taps the row, then the snackbar's action. Each idle runs the main-thread work queued by the
     * previous click.
     */
    static void confirm(MainActivity activity, int row) {
        RecyclerView configs = activity.findViewById(R.id.recycler_configs);
        assertTrue(configs.getChildAt(row).performClick());
        idle();
        assertTrue(activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick());
        idle();
    }

    @Test
    public void downloadSavesWholeZipBeforeAlertKeepsEarlierOnesAndOkCloses() throws Exception {
        MainActivity activity = openCountry(3);
        File folder = new File(Environment.getExternalStorageDirectory(), "FileAnony");
        // mkdirs returns true only if it created the folder, so the folder must not exist yet.
        assertTrue(folder.mkdirs());
        // With numbers 0 to 999 taken, the test expects new downloads to be named 1000 and then
        // 1001, and expects the empty earlier files to stay.
        for (int i = 0; i < 1000; i++) {
            assertTrue("an earlier download", new File(folder, "server_download_id" + i + ".zip").createNewFile());
        }
        CountDownLatch rest = new CountDownLatch(1);
        HttpServer server = serveConfigs(activity, rest);
        // Clears earlier intents, so the last assertion sees only activities started during the
        // downloads.
        shadowOf(activity).clearNextStartedActivities();
        try {
            byte[] served = Files.readAllBytes(Paths.get("stubs/configs/colombia_2.zip"));
            File first = new File(folder, "server_download_id1000.zip");
            confirm(activity, 1);
            // The file becomes non-empty once the first half arrives, while the server still holds
            // the rest.
            waitFor(() -> first.length() > 0);
            assertTrue("no alert before the file is whole", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            // Releasing the latch lets the second half go out; the alert must not appear until the
            // file is whole.
            rest.countDown();
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            assertArrayEquals(served, Files.readAllBytes(first.toPath()));
            // Cancelling the first alert clears the way for a second download of the same row.
            ShadowDialog.getLatestDialog().cancel();
            confirm(activity, 1);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            assertArrayEquals(served, Files.readAllBytes(new File(folder, "server_download_id1001.zip").toPath()));
            AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(alert.isShowing());
            assertTrue(alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick());
            idle();
            assertFalse(alert.isShowing());
            // Pressing OK must start no other activity.
            assertNull("the ads stand-in never loads an interstitial", shadowOf(activity).getNextStartedActivity());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedDownloadClosesProgressAndSaysSo() throws Exception {
        // Row 2 is the entry added next; its file is not under stubs/configs, so the server
        // answers 404.
        MainActivity activity = openCountry(0);
        RecyclerView configs = activity.findViewById(R.id.recycler_configs);
        ((AdapterRecycler) configs.getAdapter()).addAll(new ArrayList<>(Collections.singletonList(new ConfigModels("ausente", activity.getString(R.string.server) + "ausente.zip", null))));
        // Lets the RecyclerView lay out the added row before it is tapped.
        idle();
        HttpServer server = serveConfigs(activity, new CountDownLatch(0));
        try {
            confirm(activity, 2);
            // The first dialog shown after confirming is the progress dialog.
            Dialog progress = ShadowDialog.getShownDialogs().get(0);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            // The progress dialog must be closed by the time the error alert appears.
            assertFalse(progress.isShowing());
            TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
            assertTrue(message.getText().toString().startsWith("No se ha podido descargar el archivo"));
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
        // performClick returns true whenever a listener is attached, so the test checks for the
        // snackbar's absence instead.
        assertTrue(configs.getChildAt(2).performClick());
        idle();
        assertNull(activity.findViewById(com.google.android.material.R.id.snackbar_text));
    }
}
