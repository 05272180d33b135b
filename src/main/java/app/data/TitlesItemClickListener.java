/*
 * Opens the Detales screen for a tapped title row, passing the row's _id as "tid" and the Titels
 * screen's studentId as "sid".
 */
package app.data;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import dev.NewTouch.NTYC.Detales;
import dev.NewTouch.NTYC.Titels;

public class TitlesItemClickListener implements AdapterView.OnItemClickListener {

    public final Titels titles;

    public TitlesItemClickListener(Titels titles) {
        this.titles = titles;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter must be cursor-backed, since the item is cast to Cursor.
        // getColumnIndexOrThrow throws if there is no _id column.
        Cursor cursor = (Cursor) parent.getItemAtPosition(position);
        String tid = cursor
                .getString(cursor.getColumnIndexOrThrow("_id"));

        Intent intent = new Intent(titles.getBaseContext(), Detales.class);
        intent.putExtra("tid", tid);
        intent.putExtra("sid", titles.studentId);
        titles.startActivity(intent);
    }
}
