/*
 * Shows the notifications a user has sent. On start and on each swipe-to-refresh, loadSentList
 * builds an encrypted request URL from the saved preference settings and the user id passed in the
 * Intent. A background task downloads and gunzips the reply. The task then replaces the rows of
 * sent_table with the parsed JSON objects and rebinds the list to a cursor over that table, newest
 * k_s_udate5 first. The floating button opens Sending with the same three identity extras, and the
 * database helper opened in onCreate is shared by the task and the list.
 */
package dev.NewTouch.NTYC;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.data.AccountDatabase;
import app.data.SentItemClickListener;
import app.data.SyncManager;
import app.adapters.SentAdapter;

import dev.NewTouch.NTYC.AlYemenia.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SentByMe extends AppCompatActivity {
    public AccountDatabase dbHelper;
    public ListView sentListView;
    public FloatingActionButton newNotificationButton;
    public SharedPreferences prefs;
    /**
     * Identity of the user, read from the launching Intent and passed unchanged to Sending; userId
     * is also appended to every list request.
     */
    public String userId;
    public String userName;
    public String userFullName;
    /**
     * Kept as a field so onPostExecute can stop the refresh spinner after each load.
     */
    public SwipeRefreshLayout refreshLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent_by_me);
        newNotificationButton = findViewById(R.id.fab_new_notification);
        sentListView = findViewById(R.id.lv_sentbyme);
        // Holds the connection settings that loadSentList reads; a missing key falls back to an
        // empty string.
        prefs = getSharedPreferences(getString(R.string.shPref), Context.MODE_PRIVATE);
        Intent intent = getIntent();
        userId = intent.getStringExtra("id");
        userName = intent.getStringExtra("name");
        userFullName = intent.getStringExtra("fullName");
        // Must be open before loadSentList runs, because the fetch task writes to and queries this
        // helper's database after each download.
        dbHelper = new AccountDatabase(this);
        dbHelper.open();
        newNotificationButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SentByMe.this, Sending.class);
                intent.putExtra("id", userId);
                intent.putExtra("name", userName);
                intent.putExtra("fullName", userFullName);
                startActivity(intent);
            }
        });

        ProgressBar progressBar = findViewById(R.id.progressBarDownload);
        refreshLayout = findViewById(R.id.swipeContainer);
        refreshLayout.setColorSchemeResources(
                android.R.color.holo_blue_dark,
                android.R.color.holo_green_dark,
                android.R.color.holo_orange_dark,
                android.R.color.holo_red_dark);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadSentList();
            }
        });
        // Initial load; the swipe gesture calls the same method, so each refresh starts a new
        // task.
        loadSentList();
    }

    /**
     * Joins coId, a command token and userId with the splitter. For example, coId 7, splitter |
     * and userId 42 give 7|f12_gzip|42. The text is encrypted with the stored key and IV, and the
     * result is appended to BASE_URL as one path segment.
     */
    public void loadSentList() {
        String coId = prefs.getString("CoID", "");
        String coKey = prefs.getString("CoKey", "");
        String baseUrl = prefs.getString("BASE_URL", "");
        String iv = prefs.getString("ivv", "");

        String splitter = getString(R.string.spl);
        String request = coId + splitter + "f12_gzip";
        request += splitter + userId;
        String encrypted = SyncManager.encryptRequest(coId, request, coKey, iv);
        String url = baseUrl + "/" + encrypted;
        Log.d("LogTag", request);
        // Runs the download off the main thread; the result comes back in onPostExecute on the
        // main thread.
        new SentByMeFetchTask().execute(url);
    }

    /**
     * Inner class, so its callbacks can reach the activity's database helper, list and refresh
     * layout directly.
     */
    @SuppressLint("StaticFieldLeak")
    public class SentByMeFetchTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public String doInBackground(String... strings) {
            // Stays null if the URL is malformed or an IOException reaches the outer catch;
            // onPostExecute treats that like an empty reply.
            String appJsonString = null;

            try {
                URL aURL = new URL(strings[0]);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                InputStream in = null;
                try {
                    // Reads in 4096-byte chunks until read returns -1. A read error is only
                    // logged, and whatever bytes arrived so far are still decompressed.
                    final int k_buf_len = 4 * 1024;
                    byte[] buf = new byte[k_buf_len];
                    in = aURL.openStream();
                    int n_read;
                    while ((n_read = in.read(buf)) > 0) {
                        bos.write(buf, 0, n_read);
                    }
                } catch (IOException ioe) {
                    System.err.printf("Failed while reading bytes from %s: %s",
                            aURL.toExternalForm(), ioe.getMessage());
                    ioe.printStackTrace();
                } finally {
                    if (in != null) {
                        // Closing can itself throw IOException, which goes to the outer catch and
                        // leaves the result null.
                        in.close();
                    }
                }
                byte[] x = bos.toByteArray();
                // The whole reply is gzip data; decompressGzip turns the collected bytes into the
                // JSON text.
                appJsonString = SyncManager.decompressGzip(x);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return appJsonString;
        }

        @Override
        public void onPostExecute(String appJsonString) {
            super.onPostExecute(appJsonString);
            Log.d("LogTag", "result: " + appJsonString);
            // Null or empty text counts as a failed download: the stored rows stay and the
            // connection error toast is shown.
            if (!TextUtils.isEmpty(appJsonString)) {
                // One transaction: a reply that cannot be read leaves the stored list as it was.
                dbHelper.database.beginTransaction();
                // Because the delete runs inside the transaction, it is undone together with any
                // partial inserts when endTransaction runs without setTransactionSuccessful.
                dbHelper.database.delete("sent_table", null, null);
                try {
                    JSONArray jsonArray = new JSONArray(appJsonString);
                    // An empty array still commits, leaving the table empty.
                    if (jsonArray.length() > 0) {
                        JSONObject jsonObject;
                        for (int i = 0; i < jsonArray.length(); i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            // Every key is required: a missing one, or an Ord value that cannot be
                            // read as an int, throws JSONException and rolls back the whole batch.
                            dbHelper.insertSentRecord(
                                    jsonObject.getString("NotId"),
                                    jsonObject.getString("NotTitleAr"),
                                    jsonObject.getString("NotTextAr"),
                                    jsonObject.getString("NotCdate"),
                                    jsonObject.getString("ContName"),
                                    jsonObject.getString("CountRes"),
                                    jsonObject.getString("CountSnd"),
                                    jsonObject.getInt("Ord"),
                                    jsonObject.getString("NotTypNameAr")
                            );
                        }
                    }
                    dbHelper.database.setTransactionSuccessful();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("MYLOG", "ERROR: " + e.getMessage());
                    Toast.makeText(SentByMe.this, getString(R.string.connError), Toast.LENGTH_SHORT).show();
                    // Both failure paths mark the shared login state's download as unfinished.
                    Login.loginState.setDownloadFinished(false);
                } finally {
                    dbHelper.database.endTransaction();
                }
            } else {
                Toast.makeText(SentByMe.this, getString(R.string.connError), Toast.LENGTH_SHORT).show();
                Login.loginState.setDownloadFinished(false);
            }
            // Queries whatever the table holds after the attempt, so after a failure the previous
            // list is shown again.
            Cursor cursor = dbHelper.database.query("sent_table", null, null, null, null, null, "k_s_udate5 DESC");
            cursor.moveToFirst();
            SentAdapter a = new SentAdapter(SentByMe.this, cursor, true);
            // Closes the cursor of the adapter being replaced, so repeated refreshes keep only one
            // cursor open.
            if (sentListView.getAdapter() != null) ((SentAdapter) sentListView.getAdapter()).getCursor().close();
            sentListView.setAdapter(a);
            sentListView.setOnItemClickListener(new SentItemClickListener(SentByMe.this));
            // Runs after success and failure alike, so the spinner never stays on after a load
            // finishes.
            refreshLayout.setRefreshing(false);
        }
    }
}
