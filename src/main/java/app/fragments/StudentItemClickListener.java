/*
 * Opens the Titels screen for a tapped grid cell, passing the field's id and name together with
 * the student id fixed when the listener was made.
 */
package app.fragments;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import dev.NewTouch.NTYC.Titels;

public class StudentItemClickListener  implements AdapterView.OnItemClickListener {

    public final MainFragment.PlaceholderFragment owner;
    public final String sid;

    public StudentItemClickListener(MainFragment.PlaceholderFragment owner, String sid)
    {
        this.owner=owner;
        this.sid=sid;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
        // For a CursorAdapter, getItemAtPosition returns the shared cursor moved to that row, so
        // it is read at once and not closed here.
        Cursor cursorSelect = (Cursor) owner.gridView.getItemAtPosition(position);
        String name = cursorSelect.getString(cursorSelect.getColumnIndexOrThrow("k_f_AR_NAME1"));
        String fid = cursorSelect.getString(cursorSelect.getColumnIndexOrThrow("_id"));
        Intent intent = new Intent(owner.getActivity(),Titels.class);
        intent.putExtra("fid",fid);
        intent.putExtra("fname",name);
        intent.putExtra("sid",sid);
        owner.startActivity(intent);
    }
}
