/*
 * Fills item_sent rows from a cursor: title, text, a type name, received and sent counts,
 * recipients, and a stored date split into day and time. newView only inflates, while bindView
 * sets all eight text views on every call, so a reused row never keeps the previous row's values.
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import dev.NewTouch.NTYC.AlYemenia.R;

public class SentAdapter extends CursorAdapter {

    public LayoutInflater inflater;
    public SentAdapter(Context context, Cursor c, boolean autoRequery)
    {
        super(context, c, autoRequery);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String receivedCount = cursor.getString(cursor.getColumnIndex("k_s_image_url7"));
        String recipients = cursor.getString(cursor.getColumnIndex("k_t_acadimic9"));
        String typeName = cursor.getString(cursor.getColumnIndex("k_s_pass8"));
        String sentCount = cursor.getString(cursor.getColumnIndex("k_s_state6"));
        String date = cursor.getString(cursor.getColumnIndex("k_s_order4"));
        String text= cursor.getString(cursor.getColumnIndex("k_s_image3"));
        String title = cursor.getString(cursor.getColumnIndex("k_s_EN_NAME2"));

        TextView mStitle = (TextView)view.findViewById(R.id.tvStitle);
        TextView mSdate = (TextView)view.findViewById(R.id.tvSdate);
        TextView mStext = (TextView)view.findViewById(R.id.tvStext);
        TextView mStime = (TextView)view.findViewById(R.id.tvStime);

        TextView m5 = (TextView)view.findViewById(R.id.tv5);
        TextView m6 = (TextView)view.findViewById(R.id.tv6);
        TextView m7 = (TextView)view.findViewById(R.id.tv7);
        TextView m8 = (TextView)view.findViewById(R.id.tv8);

        mStitle.setText(title);
        mStext.setText(text);

        // tv5 to tv8 receive the type name, received count, sent count and recipients in that
        // order; their labels come from the layout.
        m5.setText(typeName);
        m6.setText(receivedCount);
        m7.setText(sentCount);
        m8.setText(recipients);
        String day = "";
        // Same positional split as the message list, filled in the opposite order: time from
        // characters 11–15, day from 0–9; a value under 16 characters empties both views, and a
        // null date throws a NullPointerException.
        if (date.length()<16)
            mStime.setText(day);
        else
        {
            mStime.setText(date.substring(11,16));
            day = date.substring(0, 10);
        }
        mSdate.setText(day);

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.item_sent,parent,false);
    }
}
