/*
 * Lists field rows from a cursor, each showing its k_f_AR_NAME1 name, its Base64 image from
 * k_f_image3 and a badge counting matching notifications for the student id given to the
 * constructor. The constructor opens an AccountDatabase held in dbHelper. bindView queries that
 * database's nots_table once for every row it binds, so the database has to stay open while the
 * adapter is in use. The icon falls back to the logo drawable when the image column is null, empty
 * or fails Base64 decoding.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import dev.NewTouch.NTYC.AlYemenia.R;

public class GradeCursorAdapter extends CursorAdapter {

    public LayoutInflater inflater;
    public AccountDatabase dbHelper;
    public String studentId;

    public GradeCursorAdapter(Context context, Cursor c, boolean autoRequery, String student_ID) {
        super(context, c, autoRequery);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        dbHelper = new AccountDatabase(context);
        dbHelper.open();

        studentId = student_ID;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View newView = inflater.inflate(R.layout.item_janer_grade, parent, false);
        return newView;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String ID = cursor.getString(cursor.getColumnIndex("_id"));
        String name = cursor.getString(cursor.getColumnIndex("k_f_AR_NAME1"));
        String imgTxt = cursor.getString(cursor.getColumnIndex("k_f_image3"));

        // Count the unseen notifications of this field for the current student
        int countNot = 0;
        try {
            // Counts nots_table rows whose k_t_seen13 is '0', whose k_t_state10 is '0', '1' or
            // '2', and that match this student and this row's _id. If the query throws, countNot
            // stays 0 and the badge shows as empty.
            Cursor countCursor = dbHelper.database.query("nots_table", null,
                    "k_t_seen13='0' and  (k_t_state10='0' or k_t_state10='1' or k_t_state10='2' ) and fk_t_student_id11=? and fk_t_fild_id6 = ? ",
                    new String[]{studentId, ID}, null, null, null, null);
            countCursor.moveToFirst();
            countNot = countCursor.getCount();
            countCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }


        TextView tvTitle = (TextView) view.findViewById(R.id.tvItemJanerTitle);
        TextView tvCount = (TextView) view.findViewById(R.id.tv_num_new);
        ImageView imgIcon = (ImageView) view.findViewById(R.id.imgJaner);

        // Both branches set the text and the colour, so a recycled view never keeps an old badge.
        // For example, 0 gives blank text on colorJanerTitle, and 3 gives "3" on colorPrimary.
        if (countNot == 0){
            tvCount.setBackgroundColor(ContextCompat.getColor(context,R.color.colorJanerTitle));
            tvCount.setText("");
        }else {
            tvCount.setBackgroundColor(ContextCompat.getColor(context,R.color.colorPrimary));
            tvCount.setText(String.valueOf(countNot));
        }

        if (imgTxt != null && !imgTxt.equals("")) {
            try {
                // Removes the PNG data-URI prefix so only the Base64 payload is decoded. A value
                // without the prefix passes through unchanged.
                imgTxt = imgTxt.replace("data:image/png;base64,", "");
                byte[] encodeByte = Base64.decode(imgTxt, Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                imgIcon.setImageBitmap(bitmap);
            } catch (Exception e) {
                imgIcon.setImageResource(R.drawable.logo);
            }
        } else {
            imgIcon.setImageResource(R.drawable.logo);
        }
        tvTitle.setText(name);


    }

}
