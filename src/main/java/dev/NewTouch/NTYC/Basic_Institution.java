/*
 * Starts a configuration sync through SyncManager and then moves on to NewVersionAvil, either when
 * the sync reports back or when the user taps the skip text. A static DownloadState carries the
 * result: its listener shows a welcome toast if downloadFinished is set, otherwise a
 * connection-error toast, and then moves on either way. The request URL is the saved "BURL"
 * preference, or the default base URL resource when none is saved, followed by a string resource
 * and SyncManager.serialNumber. Skipping cancels the config and company tasks held by the loader
 * before leaving.
 */
package dev.NewTouch.NTYC;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AccountDatabase;
import app.data.SyncManager;
import app.adapters.DownloadState;

import dev.NewTouch.NTYC.AlYemenia.R;

public class Basic_Institution extends AppCompatActivity {
    /**
     * Holds configTask and companyTask, so the skip handler can cancel whichever has been started.
     */
    public SyncManager loader;
    /**
     * Static so the sync code can reach it and fire the listener; each onCreate replaces it, and
     * onDestroy lets go of its listener.
     */
    public static DownloadState connectionState;
    /**
     * Opened in onCreate and closed in onDestroy.
     */
    public AccountDatabase dbHelper;

    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.basic__institution);
        dbHelper = new AccountDatabase(this);
        dbHelper.open();         //open database

        ImageView imageview = (ImageView) findViewById(R.id.imageView2);
        imageview.setImageResource(R.drawable.logo11);

        // The state and its listener are set up before the task is executed, so a quick result
        // still finds a listener in place.
        connectionState = new DownloadState();
        connectionState.listener = new DownloadState.OnDownloadChangeListener() {

            @Override
            public void onDownloadChanged() {
                // Both branches lead to NewVersionAvil; downloadFinished only decides which toast
                // is shown.
                if (connectionState.downloadFinished) {
                    Toast.makeText(Basic_Institution.this, getString(R.string.welcome_back), Toast.LENGTH_SHORT).show();

                } else {
                    Toast.makeText(Basic_Institution.this, getString(R.string.connError), Toast.LENGTH_SHORT).show();

                }
                Intent i = new Intent(Basic_Institution.this, NewVersionAvil.class);
                startActivity(i);
                finish();
            }
        };
        loader = new SyncManager(Basic_Institution.this);
        // A saved "BURL" value overrides the base URL from resources.
        String configUrl = loader.prefs.getString("BURL", loader.context.getResources().getString(R.string.baseApiUrl))
                + loader.context.getString(R.string.string_for_f0) + SyncManager.serialNumber;
        Log.d("LogTag", configUrl);
        // ConfigTask is an inner class of SyncManager, so it is created through the loader and
        // stored in loader.configTask for the skip handler to cancel.
        loader.configTask = loader.new ConfigTask();
        loader.configTask.execute(configUrl);

        TextView esc = (TextView) findViewById(R.id.tv_esc);
        esc.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String message = getString(R.string.welcome_back);
                Toast toast = Toast.makeText(getBaseContext(), message, Toast.LENGTH_SHORT);
                toast.show();
                AsyncTask configTask = loader.configTask;
                if (configTask != null) {
                    // cancel(true) also lets the running background work be interrupted.
                    configTask.cancel(true);
                }
                AsyncTask dataTask = loader.companyTask;
                if (dataTask != null) {
                    dataTask.cancel(true);
                }
                Intent i = new Intent(Basic_Institution.this, NewVersionAvil.class);
                startActivity(i);
                finish();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The anonymous listener refers to this activity, so clearing it stops the static state
        // from holding a destroyed activity.
        connectionState.listener = null;
        dbHelper.closeDatabase();
    }
}
