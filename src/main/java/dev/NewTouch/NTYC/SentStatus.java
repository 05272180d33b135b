/*
 * Shows the delivery status of each recipient of one notification. onCreate clears table_7alah and
 * requests the status list for the notification id from the Intent. The background task downloads,
 * gunzips and parses the JSON, refills the table and collects the distinct level names.
 * onPostExecute then fills both spinners and calls applyFilters. applyFilters builds a SQL query
 * from the two spinner positions and binds a new MessageAdapter to the list. The progress bar
 * stays visible until the first applyFilters call.
 */
package dev.NewTouch.NTYC;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AccountDatabase;
import app.data.SentStatusSpinnerListener;
import app.data.StatusFilterSpinnerListener;
import app.data.SyncManager;
import app.adapters.MessageAdapter;

import dev.NewTouch.NTYC.AlYemenia.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SentStatus extends AppCompatActivity {
    /**
     * Filled on the background thread: a leading all-levels entry, then each distinct GudName in
     * the order first seen. It stays empty when no rows arrive, which leaves the level spinner
     * empty.
     */
    public ArrayList<String> levelNames;
    public ArrayList<String> statusNames;
    public String notificationId;
    public Spinner statusSpinner, levelSpinner;
    public ProgressBar progressBar;
    public ListView listView;
    public AccountDatabase dbHelper;
    public SharedPreferences prefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sent_status);
        levelNames = new ArrayList<>();
        statusNames = new ArrayList<>();
        // The positions of these three fixed entries are the status indexes applyFilters checks: 0
        // adds no clause, while 1 and 2 filter on k_777.
        statusNames.add("كل الاشعارات");
        statusNames.add("مستلمة");
        statusNames.add("غير مستلمة");
        statusSpinner = findViewById(R.id.spinner4);
        levelSpinner = findViewById(R.id.spinner3);
        progressBar = findViewById(R.id.pb);
        listView = findViewById(R.id.lvStatus);
        // Loading state: the list stays hidden until applyFilters swaps the two views.
        progressBar.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);
        prefs = getSharedPreferences(getString(R.string.shPref), Context.MODE_PRIVATE);
        notificationId = getIntent().getStringExtra("id");

        dbHelper = new AccountDatabase(SentStatus.this);
        dbHelper.open();
        // Cleared before the request, so a failed download never shows the statuses of a
        // notification viewed earlier.
        dbHelper.database.delete("table_7alah", null, null);

        String coId = prefs.getString("CoID", "");
        String coKey = prefs.getString("CoKey", "");
        String baseUrl = prefs.getString("BASE_URL", "");
        String iv = prefs.getString("ivv", "");
        String splitter = getString(R.string.spl);
        // coId, a command token and notificationId are joined by the splitter, encrypted with the
        // stored key and IV, and appended to BASE_URL.
        String request = coId + splitter + "f13_gzip";
        request += splitter + notificationId;
        String encrypted = SyncManager.encryptRequest(coId, request, coKey, iv);
        String url = baseUrl + "/" + encrypted;
        Log.d("LogTag", url);
        new SentStatusFetchTask().execute(url);
    }

    /**
     * Level position 0 means all levels; any other position filters k_74 by the selected name,
     * passed as a bound argument. For example, status position 2 with level B selected gives:
     * SELECT * FROM table_7alah where _id>0 and k_777 = 10 and k_74 = ? with argument B.
     */
    public void applyFilters() {
        progressBar.setVisibility(View.GONE);
        listView.setVisibility(View.VISIBLE);
        int statusFilterIndex = 0;
        String selectedLevel = "";
        // If reading the spinners throws, the defaults stand: no status filter and no level
        // filter.
        try {
            int statusSelectedItemPosition = statusSpinner.getSelectedItemPosition();
            int levelSelectedItemPosition = levelSpinner.getSelectedItemPosition();
            if (levelSelectedItemPosition != 0) {
                selectedLevel = (String) levelSpinner.getSelectedItem();
            }
            statusFilterIndex = statusSelectedItemPosition;
        } catch (Exception e) {
        }
        // _id>0 is a base condition, so each optional clause can simply start with and.
        String selection = "SELECT * FROM table_7alah where _id>0 ";
        if (statusFilterIndex == 1) {
            selection += " and k_777 != 10 ";
        }
        if (statusFilterIndex == 2) {
            selection += " and k_777 = 10 ";
        }
        String[] selectionArgs = null;
        if (!TextUtils.isEmpty(selectedLevel) && selectedLevel.length() > 0) {
            selection += " and k_74 = ?";
            selectionArgs = new String[]{selectedLevel};
        }
        Cursor selectCursor = dbHelper.database.rawQuery(selection, selectionArgs);
        MessageAdapter a = new MessageAdapter(this, selectCursor, true);
        // Each call opens a new cursor, so the previous adapter's cursor is closed before the
        // adapter is replaced.
        if (listView.getAdapter() != null) ((MessageAdapter) listView.getAdapter()).getCursor().close();
        listView.setAdapter(a);
    }

    @SuppressLint("StaticFieldLeak")
    public class SentStatusFetchTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Downloads, decompresses, writes the database and builds the level list, all off the main
         * thread. Returns an empty string once the reply has been handled, even if it was empty or
         * unreadable. Returns null only when the URL is malformed or an IOException reaches the
         * outer catch.
         */
        @Override
        public String doInBackground(String... strings) {
            String appJsonString = null;
            String result = null;

            try {
                URL aURL = new URL(strings[0]);
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                InputStream in = null;
                try {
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
                        in.close();
                    }
                }
                byte[] x = bos.toByteArray();
                appJsonString = SyncManager.decompressGzip(x);
                if (!TextUtils.isEmpty(appJsonString)) {
                    try {
                        JSONArray jsonArray = new JSONArray(appJsonString);
                        // The table and level list are refilled only when at least one row
                        // arrives; an empty array leaves both as they were.
                        if (jsonArray.length() > 0) {
                            JSONObject jsonObject;
                            dbHelper.database.delete("table_7alah", null, null);
                            levelNames.clear();
                            levelNames.add("كل المستويات");

                            for (int i = 0; i < jsonArray.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                // A missing key, or a NotState that cannot be read as an int,
                                // throws JSONException; rows inserted before that point stay in
                                // the table.
                                dbHelper.insertStatusRow(
                                        jsonObject.getString("CtrId"),
                                        jsonObject.getString("CtrNameAr"),
                                        jsonObject.getString("DateRes"),
                                        jsonObject.getString("FgudLeveId"),
                                        jsonObject.getString("GudName"),
                                        jsonObject.getString("NotStateAr"),
                                        jsonObject.getInt("NotState")
                                );
                                // The contains check keeps one entry per GudName. For example,
                                // names A, B, A give all-levels, A, B.
                                if (!levelNames.contains(jsonObject.getString("GudName")))
                                    levelNames.add(jsonObject.getString("GudName"));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("MYLOG", "ERROR: " + e.getMessage());
                        // Toasts must be shown on the main thread
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SentStatus.this, getString(R.string.connError), Toast.LENGTH_SHORT).show();
                                Login.loginState.setDownloadFinished(false);
                            }
                        });
                    }
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(SentStatus.this, getString(R.string.connError), Toast.LENGTH_SHORT).show();
                            Login.loginState.setDownloadFinished(false);
                        }
                    });
                }
                // An empty string tells onPostExecute the request was made, so it shows no second
                // error toast.
                result = "";
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        public void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s == null) { // the request could not be made at all
                Toast.makeText(SentStatus.this, getString(R.string.connError), Toast.LENGTH_SHORT).show();
                Login.loginState.setDownloadFinished(false);
            }
            // Built even after a failure, so the spinners and list always appear, possibly empty.
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(SentStatus.this, R.layout.item_spinner, levelNames);
            levelSpinner.setAdapter(dataAdapter);
            levelSpinner.setOnItemSelectedListener(new SentStatusSpinnerListener(SentStatus.this));
            ArrayAdapter<String> dataAdapter2 = new ArrayAdapter<>(SentStatus.this, R.layout.item_spinner, statusNames);
            statusSpinner.setAdapter(dataAdapter2);
            statusSpinner.setOnItemSelectedListener(new StatusFilterSpinnerListener(SentStatus.this));
            // The first query uses the spinners' current positions; this call also hides the
            // progress bar and shows the list.
            applyFilters();
        }
    }
}
