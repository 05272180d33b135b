/*
 * Shows the rows returned by getWorks in a list with a click listener. The cursor lives as long as
 * the adapter and is closed in onDestroy before the database.
 */
package dev.NewTouch.NTYC;

import android.database.Cursor;
import android.os.Bundle;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AccountDatabase;
import app.data.WorkLinkClickListener;
import app.adapters.WorkAdapter;

import dev.NewTouch.NTYC.AlYemenia.R;

public class Works extends AppCompatActivity {
    public AccountDatabase dbHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_works);
        dbHelper = new AccountDatabase(Works.this);
        dbHelper.open();
        // moveToFirst is called on the cursor before it is handed to the adapter.
        Cursor cursor = dbHelper.getWorks();
        cursor.moveToFirst();
        WorkAdapter a = new WorkAdapter(this, cursor, true);
        ListView listView = findViewById(R.id.lv_works);
        listView.setAdapter(a);
        listView.setOnItemClickListener(new WorkLinkClickListener(Works.this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        ((WorkAdapter) ((ListView) findViewById(R.id.lv_works)).getAdapter()).getCursor().close();
        // Runs after the adapter's cursor has been closed, so the cursor is released before the
        // database it reads from.
        dbHelper.closeDatabase();
    }
}
