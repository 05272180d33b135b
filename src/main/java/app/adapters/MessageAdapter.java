/*
 * Binds each cursor row to an inflated item_7alah view, filling a status, a receiver and a
 * date/time pair from three columns; the status text also picks its own colour.
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import dev.NewTouch.NTYC.AlYemenia.R;

public class MessageAdapter extends CursorAdapter {

    public LayoutInflater inflater;
    public MessageAdapter(Context context, Cursor c, boolean autoRequery)
    {
        super(context, c, autoRequery);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String date = cursor.getString(cursor.getColumnIndex("k_75"));
        String rec = cursor.getString(cursor.getColumnIndex("k_72"));
        String msg = cursor.getString(cursor.getColumnIndex("k_76"));

        TextView statusView = view.findViewById(R.id.tv7alahh);

        TextView mdate = view.findViewById(R.id.tv7date);
        TextView timeView = view.findViewById(R.id.tv7time);
        TextView mrec = view.findViewById(R.id.tv7Recever);

        // Only a status equal to this fixed Arabic text is drawn red, any other blue;
        // TextUtils.equals also accepts a null status.
        if (TextUtils.equals(msg,"غير مستلم"))
            statusView.setTextColor(Color.RED);
        else
            statusView.setTextColor(Color.BLUE);

        statusView.setText(msg);
        mrec.setText(rec);
        String time = "";
        // The value is split by position: for a 19-character value, characters 0–9 go to the date
        // view and 11–15 to the time view; anything shorter than 16 leaves both empty, and a null
        // date throws here.
        if (date.length()<16)
            mdate.setText(time);
        else
        {
            mdate.setText(date.substring(0,10));
            time = date.substring(11, 16);
        }
        timeView.setText(time);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.item_7alah,parent,false);
    }
}
