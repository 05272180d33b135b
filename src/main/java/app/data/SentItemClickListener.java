/*
 * Opens the SentStatus screen for the tapped row of the sent-items list, passing that row's
 * k_s_AR_NAME1 column as the "id" extra.
 */
package app.data;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

import dev.NewTouch.NTYC.SentByMe;
import dev.NewTouch.NTYC.SentStatus;

public class SentItemClickListener implements AdapterView.OnItemClickListener {

    public final SentByMe sentByMe;

    public SentItemClickListener(SentByMe sentByMe) {
        this.sentByMe = sentByMe;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is taken from sentByMe.sentListView, not the parent argument. The adapter must
        // be cursor-backed, and getColumnIndexOrThrow throws if the column is absent.
        Cursor cursor = (Cursor) sentByMe.sentListView.getItemAtPosition(position);
        String tid = cursor
                .getString(cursor.getColumnIndexOrThrow("k_s_AR_NAME1"));
        Intent i = new Intent(sentByMe, SentStatus.class);
        i.putExtra("id", tid);
        sentByMe.startActivity(i);
    }
}
