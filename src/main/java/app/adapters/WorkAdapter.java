/*
 * Shows item_work rows for a cursor of works: a section heading, title and text, plus an optional
 * image decoded from a blob column. Besides the three texts, the only thing set per row is the
 * image and its visibility.
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dev.NewTouch.NTYC.AlYemenia.R;

public class WorkAdapter extends CursorAdapter {

    public LayoutInflater inflater;
    public WorkAdapter(Context context, Cursor c, boolean autoRequery)
    {
        super(context, c, autoRequery);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        String heading = cursor.getString(cursor.getColumnIndex("k_w1"));
        String mTitle = cursor.getString(cursor.getColumnIndex("k_w2"));
        // getBlob returns null for an SQL NULL, which is why the null check comes before the
        // length check below.
        byte[] logoBytes = cursor.getBlob(cursor.getColumnIndex("k_w3"));
        String mtext = cursor.getString(cursor.getColumnIndex("k_w5"));

        // The views are looked up again on every bind rather than kept in a holder.
        TextView textView = view.findViewById(R.id.tvWIText);
        TextView titleView = view.findViewById(R.id.tvWITitle);
        TextView headingView = view.findViewById(R.id.tvWISection);


        headingView.setText(heading);
        titleView.setText(mTitle);
        textView.setText(mtext);


        ImageView myImage  = (ImageView)view.findViewById(R.id.ivWIImage);

        // The image stays hidden when the blob is null or shorter than 20 bytes; a valid blob
        // shows it again, so a recycled row follows its new work.
        if (logoBytes != null) {
            if (logoBytes.length >= 20) {
                // The bitmap is decoded again on each bind, since nothing keeps it between binds.
                myImage.setImageBitmap(BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length));
                myImage.setVisibility(View.VISIBLE);
            } else
                myImage.setVisibility(View.GONE);
        }else
            myImage.setVisibility(View.GONE);



    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.item_work,parent,false);
    }
}
