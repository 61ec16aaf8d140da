/*
 * Checks for and downloads an app update. onCreate shows the installed version and starts a waiter
 * thread. That thread posts CheckForUpdatesTask to the main thread and animates the progress bar
 * every 100 ms until the task stores tmResult or Cancel sets _stopWait, and then shows the result.
 * The task posts the package name, version code and Android ID to the update server. A reply of
 * the form "have update||<url>" makes it download the package into the Download folder. The action
 * button then opens the saved file with a package-install intent.
 */
package com.norrovan.merchantapp;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import timber.log.Timber;

public class UpdatesActivity extends Activity {

    /**
     * Outcome handed from the background task to the UI. On an error, only Message is set, so
     * HasUpdate and Downloaded stay false.
     */
    public class CheckForUpdateResult
    {
        public boolean HasUpdate;
        public boolean Downloaded;
        public String Apk;
        public String Message;
    }

    private Context ctx;
    private Button btnCancel = null;
    private Button btnAction = null;
    ProgressBar progressBar = null;
    private LinearLayout contButtons = null;
    private TextView txtMessage = null;
    Thread mWaitForDownloadThread;
    /**
     * Written by the cancel thread and read by the waiter loop; volatile makes the change visible
     * across threads.
     */
    volatile boolean _stopWait = false;
    int progress = 0;
    private Handler handler = new Handler();
    /**
     * Written on the task's background thread and polled by the waiter thread; null means the
     * check is still running.
     */
    private volatile CheckForUpdateResult tmResult = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_updates);
        btnCancel = findViewById(R.id.btnCancel);
        btnAction = findViewById(R.id.btnAction);
        progressBar = findViewById(R.id.progressBar);
        contButtons = findViewById(R.id.contButtons);
        txtMessage = findViewById(R.id.txtMessage);
        ctx = this;
        tmResult = null;

        String currentVersion = "";

        String PACKAGE_NAME = getPackageName();
        PackageManager packageManager = ctx.getPackageManager();
        try {
            PackageInfo pInfo = packageManager.getPackageInfo(PACKAGE_NAME, PackageManager.GET_PERMISSIONS);
            currentVersion = pInfo.versionName;

        } catch (PackageManager.NameNotFoundException e) {
            Timber.e(e.getMessage());
        }

        // versionName can be null, so both null and empty fall back to the shorter message.
        if (currentVersion != null && ! currentVersion.isEmpty())
             txtMessage.setText("Current version is " + currentVersion + ". Checking for updates...");
        else
            txtMessage.setText("Checking for updates...");
        progressBar.setVisibility(ProgressBar.GONE);
        // ShowResult enables this only after a download has finished, which guarantees
        // tmResult.Apk is set when it is clicked.
        btnAction.setEnabled(false);

        // The interrupt cuts the waiter's 100 ms sleep short so the loop sees _stopWait at once.
        btnCancel.setOnClickListener(vw -> new Thread(() -> {
            _stopWait = true;
            mWaitForDownloadThread.interrupt();
            finish();
        }).start());

        btnAction.setOnClickListener(vw -> new Thread(() -> {
            startActivity(new Intent(Intent.ACTION_VIEW)
                    .setDataAndType(Uri.parse("file://" + tmResult.Apk),
                            "application/vnd.android.package-archive"));

            finish();
        }).start());


        mWaitForDownloadThread = new Thread(() -> {
            // Posted to the handler so the AsyncTask is executed from the main thread, while this
            // thread keeps looping.
            handler.post(() -> {
                progressBar.setVisibility(ProgressBar.VISIBLE);
                new CheckForUpdatesTask().execute();
            });

            progress = 0;
            while (!_stopWait) {
                if (tmResult != null) break;
                // An interrupt only ends the sleep early; the empty catch lets the loop re-check
                // _stopWait.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                }
                // The bar cycles 10, 20 … 90, then 90 + 10 = 100 resets it to 0, so it never shows
                // done until the loop ends.
                progress += 10;
                if (progress >= 100) progress = 0;
                handler.post(() -> progressBar.setProgress(progress));
            }

            handler.post(() -> {
                progressBar.setProgress(100);

            });

            _stopWait = true;
            // After a cancel with no result, nothing is shown, since the activity is finishing.
            if (tmResult != null) {
                handler.post(() -> {
                    progressBar.setVisibility(ProgressBar.GONE);
                    ShowResult();
                });
            }
        });

        mWaitForDownloadThread.start();
    }

    final void ShowResult() {
        txtMessage.setText(tmResult.Message);
        // The install button needs both flags; an error result leaves both false.
        if (tmResult.HasUpdate && tmResult.Downloaded)
            btnAction.setEnabled(true);
    }

    class CheckForUpdatesTask extends AsyncTask<Void, Void, String[]> {

        @Override
        protected String[] doInBackground(Void... params) {
            // The system property merchantapp.updates.url points the check at another server
            String webUrl = System.getProperty("merchantapp.updates.url", TMWebConfig.DEBUG ?
                    "https://qa2.api.merchant.example/api/command/checkforlatestupdate" :
                    "https://api.merchant.example/api/command/checkforlatestupdate");
            String PACKAGE_NAME = ctx.getPackageName();
            PackageManager packageManager = ctx.getPackageManager();
            @SuppressLint("HardwareIds")
            String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            PackageInfo pInfo = null;
            try {
                pInfo = packageManager.getPackageInfo(PACKAGE_NAME, PackageManager.GET_PERMISSIONS);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            OkHttpClient client = new OkHttpClient();
            @SuppressWarnings("ConstantConditions") RequestBody body = new FormBody.Builder()
                    .add("pkgname", PACKAGE_NAME)
                    .add("version", String.valueOf(pInfo.versionCode))
                    .add("key", androidId)
                    .build();
            Request request = new Request.Builder().url(webUrl).post(body).build();

            String msg = "";
            Timber.v("about to call apk update");
            try (Response response = client.newCall(request).execute()) {
                if (!response.isSuccessful()) throw new IOException("update server answered " + response.code());
                // Quotes are stripped first, so a JSON string reply like "\"have update||<url>\""
                // becomes have update||<url>.
                msg = response.body().string().replace("\"","");
                Timber.v("got a reply from update server");
                Timber.v("MESSAGE FROM UPDATE SEVER: " + msg);
                // The pattern splits on the literal two-character separator "||".
                String[] parts = msg.split("\\|\\|");

                // The status text is matched case-insensitively; any other reply, or one with no
                // separator, is treated as no update.
                if (parts.length > 1 && parts[0].equalsIgnoreCase("have update")) {
                    request = new Request.Builder().url(parts[1]).build();
                    Response apkResponse = client.newCall(request).execute();
                    if (!apkResponse.isSuccessful()) throw new IOException("package download answered " + apkResponse.code());
                    Timber.v("got a package from update server");
                    // The file name is the URL's last path segment; for example, a URL ending in
                    // "/merchant-2.apk" gives merchant-2.apk.
                    String apk = parts[1].substring(parts[1].lastIndexOf('/') + 1);
                    File fl = new File("/sdcard/Download/" + apk);

                    fl.setExecutable(true, false);
                    fl.setReadable(true, false);
                    fl.setWritable(true, false);

                    Timber.v("Writing apk file to disk");
                    // Streams the response body straight to the file without holding the whole
                    // package in memory.
                    BufferedSink sink = Okio.buffer(Okio.sink(fl));
                    sink.writeAll(apkResponse.body().source());
                    sink.close();

                    Timber.v("Finished writing to disk");

                    // tmResult is assigned only after the file is fully written and closed, so the
                    // waiter never shows a partial download.
                    tmResult = new CheckForUpdateResult();
                    tmResult.HasUpdate = true;
                    tmResult.Downloaded = true;
                    tmResult.Apk = fl.getAbsolutePath();
                    tmResult.Message =
                            "A new version is available: " + apk + " Download Complete, manually install from Download folder.";

                    Timber.v("Download completed : " + tmResult.Apk);
                }
                else {
                    tmResult = new CheckForUpdateResult();
                    tmResult.HasUpdate = false;
                    tmResult.Downloaded = false;
                    tmResult.Apk = null;
                    tmResult.Message =
                            "You have the most up-to-date Merchant app version " + pInfo.versionName;

                    Timber.v("No update available." );
                }

                // This runs on the background thread, so the button text is changed through
                // runOnUiThread.
                runOnUiThread(() -> btnCancel.setText("Done"));

            } catch (IOException e) {
                Timber.e("error with getting apk: " + e.getMessage());
                Timber.e(e);
                e.printStackTrace();
                CheckForUpdateResult error = new CheckForUpdateResult();
                error.Message = "Error checking for updates: " + e.getMessage();
                tmResult = error;
            }

            // The result travels through tmResult, not through onPostExecute, so null is returned.
            return null;
        }
    }
}
