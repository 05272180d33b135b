/*
 * Binds each cursor row to an inflated item_student view that shows only the row's k_s_AR_NAME1
 * value. CursorAdapter calls newView to create a row view and bindView to fill it, and bindView
 * also runs on recycled views.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import dev.NewTouch.NTYC.AlYemenia.R;

public class AccountCursorAdapter extends CursorAdapter {
    public LayoutInflater inflater;

    public AccountCursorAdapter(Context context, Cursor c, boolean autoRequery) {
        super(context, c, autoRequery);
        inflater =(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing parent with attachToRoot false lets the layout params resolve while the list
        // attaches the row itself.
        View newView = inflater.inflate(R.layout.item_student,parent,false);
        return newView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex("k_s_AR_NAME1"));


        TextView tvTitle=(TextView)view.findViewById(R.id.tv_item_stud_name);
        tvTitle.setText(name);
    }

}
