/*
 * Lists the stored accounts and lets the user add, delete or edit one, or clear its notifications.
 * The database helper is opened in onCreate and closed in onDestroy, so every query in between
 * relies on it being open. Tapping a row saves that row's id and name in fields, then shows an
 * options dialog. optionsListener reads those fields later, so the row tap must come first. The
 * list is rebuilt in onResume and after each delete, so the screen matches the table after
 * returning from LoginActivity or SettingsMy.
 */
package dev.NewTouch.NTYC;

import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.data.AccountCursorAdapter;
import app.data.AccountDatabase;

import dev.NewTouch.NTYC.AlYemenia.R;

public class AcountsManagment extends AppCompatActivity {

    public AccountDatabase dbHelper;
    /**
     * Holds the name of the last tapped row; the notification-delete confirmation shows it and
     * nothing else sets it.
     */
    public String selectedName;
    /**
     * Holds the "_id" of the last tapped row; each option in optionsListener acts on this id.
     */
    public String selectedId;
    public ListView accountsList;
    public FloatingActionButton addAccountButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acounts_managment);

        dbHelper = new AccountDatabase(this);
        dbHelper.open();

        addAccountButton = findViewById(R.id.fab_add_account);
        addAccountButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent i = new Intent(AcountsManagment.this, LoginActivity.class);
                i.putExtra("tag", 55);
                startActivity(i);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dbHelper.closeDatabase();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The list is rebuilt each time the screen comes back, so an account added in
        // LoginActivity or edited in SettingsMy appears without a restart.
        refreshList();
    }

    public void refreshList() {
        // A fresh cursor is fetched on every refresh; the adapter built from it takes over that
        // cursor until the next refresh replaces it.
        Cursor mCursor = dbHelper.getStudents();
        mCursor.moveToFirst();
        AccountCursorAdapter adapter = new AccountCursorAdapter(this.getBaseContext(), mCursor, true);
        accountsList = (ListView) findViewById(R.id.lv_accounts);
        // Closes the previous adapter's cursor before swapping adapters, so repeated refreshes
        // don't pile up open cursors; on the first call there is no adapter yet, so nothing is
        // closed.
        if (accountsList.getAdapter() != null) ((AccountCursorAdapter) accountsList.getAdapter()).getCursor().close();
        accountsList.setAdapter(adapter);
        accountsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getting values from selected ListItem
                Cursor cursor = (Cursor) parent.getItemAtPosition(position);
                // The adapter item is the cursor moved to the tapped position, so the columns read
                // here belong to that row.
                selectedId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                selectedName = cursor.getString(cursor.getColumnIndexOrThrow("k_s_AR_NAME1"));

                AlertDialog.Builder builder = new AlertDialog.Builder(AcountsManagment.this);
                builder.setItems(
                        getResources().getStringArray(R.array.account_options), optionsListener);
                AlertDialog alertDialog = builder.create();
                alertDialog.show();

            }
        });
    }

    /**
     * The index of the chosen item in R.array.account_options picks the action, so the order of that array
     * must match these cases: 0 delete, 1 edit, 2 delete notifications.
     */
    public DialogInterface.OnClickListener optionsListener
            = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case 0:     // delete
                    // Deletes at once with no confirmation, then rebuilds the list so the removed
                    // row disappears.
                    dbHelper.deleteStudent(selectedId);
                    dialog.dismiss();
                    refreshList();
                    break;
                case 1:     // edit
                    Intent i = new Intent(AcountsManagment.this, SettingsMy.class);
                    i.putExtra("sid", selectedId);
                    // Scene transition animations need API 21, so older devices get a plain start.
                    if (Build.VERSION.SDK_INT >= 21) {
                        startActivity(i, ActivityOptions.makeSceneTransitionAnimation(AcountsManagment.this).toBundle());
                    } else {
                        startActivity(i);
                    }
                    break;
                case 2:     // delete all notifications

                    android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(AcountsManagment.this);
                    builder.setMessage(getString(R.string.del) + " " + selectedName)
                            .setTitle(R.string.w);
                    builder.setNeutralButton(R.string.dele, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {


                            // has been deleted
                            if (dbHelper.deleteNotifications(selectedId)) {
                                dialog.dismiss();
                                refreshList();
                            }
                        }
                    });
                    // This button only closes the confirmation and changes nothing.
                    builder.setPositiveButton(R.string.ca, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

                    // Create the AlertDialog
                    android.app.AlertDialog dialog2 = builder.create();
                    dialog2.show();

                    break;
                default:
                    break;
            }
        }
    };

}
