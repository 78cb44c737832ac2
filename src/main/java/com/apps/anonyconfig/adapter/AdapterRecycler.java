/*
 * Lists ConfigModels as rows that show the model's name and the fixed label "Json File", and lets
 * the user download each row's file. A tap on a row that has both a name and a file shows a
 * Snackbar, whose action opens a horizontal progress dialog and starts MyAsyncTask. The task
 * streams the URL into a new zip file in the FileAnony folder on external storage, sends
 * percentages to the dialog through mProgressDialog, and then shows an alert that names the folder
 * or the error. The constructor creates and loads an interstitial ad, which its listener shows as
 * soon as it loads, and the alert's Ok button loads another.
 */
package com.apps.anonyconfig.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.apps.anonyconfig.R;
import com.apps.anonyconfig.holder.Holder;
import com.apps.anonyconfig.modelos.ConfigModels;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.material.snackbar.Snackbar;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

public class AdapterRecycler extends RecyclerView.Adapter<Holder> {

    private List<ConfigModels> lista;
    private InterstitialAd interstitialAd;
    private LayoutInflater layoutInflater;
    private Context context;
    /**
     * Shared by the click handler and the task; each download replaces it, so if a second download
     * starts while the first is running, the first task's progress and final check use the newer
     * dialog.
     */
    public ProgressDialog mProgressDialog;

    public AdapterRecycler(Context context) {
        this.context = context;
        this.lista = new ArrayList<>();
        // instanceAd also assigns the field itself and starts loading at once, so an ad can appear
        // soon after the adapter is created.
        interstitialAd = instanceAd();
        this.layoutInflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, final int viewType) {
        View view = layoutInflater.inflate(R.layout.items, parent, false);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, final int position) {
        final ConfigModels config = lista.get(position);
        TextView title = holder.itemView.findViewById(R.id.item_title);
        title.setText(config.getName());
        TextView type = holder.itemView.findViewById(R.id.item_config);
        type.setText("Json File");
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rows with a null name or a null file ignore taps.
                if (config.getName() != null && config.getFile() != null) {
                    Snackbar.make(v, "Deseas descargar el archivo", Snackbar.LENGTH_LONG)
                            .setAnimationMode(Snackbar.ANIMATION_MODE_SLIDE)
                            .setAction("Download zip", new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    mProgressDialog = new ProgressDialog(context);
                                    mProgressDialog.setMessage("Descargando archivo");
                                    mProgressDialog.setIndeterminate(false);
                                    // A maximum of 100 matches the percentages that the task
                                    // publishes.
                                    mProgressDialog.setMax(100);
                                    mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                    mProgressDialog.show();
                                    // The download runs off the UI thread. The dialog above must
                                    // exist first, because onProgressUpdate reads mProgressDialog.
                                    // A new task is created on every confirmation, because an
                                    // AsyncTask instance can be executed only once.
                                    new MyAsyncTask().execute(config.getFile());
                                }
                            }).show();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lista.size();
    }

    public void addAll(ArrayList<ConfigModels> models) {
        lista.addAll(models);
        notifyDataSetChanged();
    }

    /**
     * Shows the ad if it has loaded, or else replaces it with a new instance that starts loading;
     * its only caller in this class is the onAdLoaded callback.
     */
    private void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        } else {
            interstitialAd = instanceAd();
        }
    }

    /**
     * Sets the ad unit id from R.string.interstitial_2 before adRequestInterstitial sends the
     * request, and every load that succeeds calls showInterstitial through onAdLoaded.
     */
    public InterstitialAd instanceAd() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_2));
        adRequestInterstitial();
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {

            }

            @Override
            public void onAdLoaded() {
                showInterstitial();
            }
        });
        return interstitialAd;
    }

    /**
     * Loads into whichever ad interstitialAd holds at the time of the call; a successful load then
     * shows that ad through its onAdLoaded listener.
     */
    private void adRequestInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Takes the URL as its parameter, publishes Integer percentages, and returns an error text, or
     * null on success; as an inner class it uses the adapter's context, mProgressDialog and
     * notifyDataSetChanged.
     */
    public class MyAsyncTask extends AsyncTask<String, Integer, String> {

        @Override
        protected String doInBackground(String... strings) {
            int count;
            try {
                // Only the first argument is used.
                URL url = new URL(strings[0]);
                // This connection supplies only the content length; the bytes are read over a
                // second connection that url.openStream() opens.
                URLConnection connection = url.openConnection();
                connection.connect();
                // Progress is total * 100 / lengthOfFile, computed in long so large files don't
                // overflow int. For example, 512 bytes of 2048 gives 25. A length of 0 throws
                // ArithmeticException, which the catch returns as the error that the alert shows.
                int lengthOfFile = connection.getContentLength();
                InputStream input = new BufferedInputStream(url.openStream());
                File mySubFolder = new File(Environment.getExternalStorageDirectory() + "/FileAnony");
                // mkdirs is tried a second time only after the first attempt fails; if both fail,
                // FileOutputStream throws, and the error text reaches the alert.
                if (!mySubFolder.isDirectory() && !mySubFolder.mkdirs()) {
                    mySubFolder.mkdirs();
                }
                // The suffix starts at a random 0 to 999 and goes up past the names already taken,
                // so an earlier download is never overwritten.
                int rand = (int) (Math.random() * 1000);
                File zipFile = new File(mySubFolder.getPath() + "/server_download_id" + rand + ".zip");
                // Example: with rand 417 and files 417 and 418 already present, the loop ends at
                // 419.
                while (zipFile.exists()) {
                    zipFile = new File(mySubFolder.getPath() + "/server_download_id" + ++rand + ".zip");
                }
                OutputStream output = new FileOutputStream(zipFile);
                byte data[] = new byte[1024];
                long total = 0;
                // Copies in 1024-byte chunks and publishes the running percentage after each chunk
                // is read.
                while ((count = input.read(data)) != -1) {
                    total += count;
                    publishProgress((int) ((total * 100) / lengthOfFile));
                    output.write(data, 0, count);
                }
                // flush writes any bytes still buffered before the stream closes.
                output.flush();
                output.close();
                input.close();

            } catch (Exception e) {
                // e.toString() gives the exception class and message, which the alert shows after
                // "No se ha podido descargar el archivo".
                return e.toString();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            mProgressDialog.setProgress(values[0]);
        }

        /**
         * Runs on the UI thread once the download has ended. If the dialog is still showing, it
         * opens the alert, which names the folder or the error, and dismisses the dialog.
         */
        @Override
        protected void onPostExecute(String error) {
            if (mProgressDialog.isShowing()) {
                // The alert shows this fixed path, not the folder built in doInBackground, and the
                // two agree only when external storage is /storage/emulated/0.
                Uri uri = Uri.fromFile(new File("/storage/emulated/0/FileAnony/"));
                Log.w("path", uri.getPath());
                new AlertDialog.Builder(context)
                        .setMessage(error == null ? "Se ha descargado el archivo en el directorio\n" + uri.getPath()
                                : "No se ha podido descargar el archivo\n" + error)
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                                // Ok loads a new interstitial, which its listener shows once it
                                // loads, and rebinds every row although the list has not changed.
                                adRequestInterstitial();
                                notifyDataSetChanged();
                            }
                        }).show();
                // The progress dialog is dismissed after the alert is shown; if the dialog was no
                // longer showing, no alert appears.
                mProgressDialog.dismiss();
            }

        }

    }
}
