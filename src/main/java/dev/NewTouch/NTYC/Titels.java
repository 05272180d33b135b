/*
 * Lists notifications from nots_table, either for one subject and student or, in public mode,
 * without those two filters. onCreate reads the mode and ids from the Intent, sets the title and
 * opens the database. onResume queries again on every return to the screen, shows the empty view
 * when no row matches, and swaps in a new adapter after closing the old cursor.
 */
package dev.NewTouch.NTYC;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AccountDatabase;
import app.data.TitlesCursorAdapter;
import app.data.TitlesItemClickListener;

import dev.NewTouch.NTYC.AlYemenia.R;

public class Titels  extends AppCompatActivity {
    public String fieldId, fieldName;
    public AccountDatabase dbHelper;
    public boolean publicMode;
    public String studentId;

    @Override
    public void onResume() {
        super.onResume();
        // In public mode the selection starts directly with the state test. Otherwise the subject
        // and student conditions ending in and come first, giving fk_t_fild_id6 = ? and
        // fk_t_student_id11 = ? and (k_t_state10='0' or ...). Only states 0, 1 and 2 are kept,
        // highest k_t_order7 first.
        Cursor cursor = dbHelper.database.query("nots_table", new String[]{
                "k_t_at_Notification1",
                "k_t_ar_short3",
                "k_t_cdate14",
                "k_t_writer15",
                "k_t_seen13",
                "fk_t_fild_id6",
                "_id",
                "k_t_image12"
        }, (publicMode ? "" : "fk_t_fild_id6 = ?" +
                " and fk_t_student_id11 = ? and") + // public mode: no subject and no student
                "  (k_t_state10='0' or k_t_state10='1' or k_t_state10='2' ) "
                , publicMode ? null : new String[]{String.valueOf(fieldId), String.valueOf(studentId)}, null, null, "k_t_order7 DESC");
        LinearLayout emptyView = findViewById(R.id.llEmpty);
        // The empty view is visible only when the query returns zero rows.
        emptyView.setVisibility(cursor.getCount() < 1 ? View.VISIBLE : View.GONE);
        cursor.moveToFirst();
        TitlesCursorAdapter a = new TitlesCursorAdapter(getBaseContext(), cursor, true);
        ListView listView = findViewById(R.id.lv_Titles);
        // Closes the previous adapter's cursor, since each onResume opens a new one.
        if (listView.getAdapter() != null) ((TitlesCursorAdapter) listView.getAdapter()).getCursor().close();
        listView.setAdapter(a);
        listView.setOnItemClickListener(new TitlesItemClickListener(Titels.this));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.titels);
        Intent intent = getIntent();
        publicMode = intent.getBooleanExtra("public", false);
        if (!publicMode) {
            fieldId = intent.getStringExtra("fid");
            fieldName = intent.getStringExtra("fname");
            studentId = intent.getStringExtra("sid");
            setTitle(fieldName);
        } else {
            setTitle(getString(R.string.generalNots));
        }
        // Opened here, before the first onResume that queries it.
        dbHelper = new AccountDatabase(Titels.this);
        dbHelper.open();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dbHelper.closeDatabase();
    }
}
