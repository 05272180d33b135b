/*
 * Fills notification rows with the title, the sender, a shortened date, read or unread styling,
 * and an image. When k_t_image12 holds a value, the image comes from a file that Detales locates
 * from a sanitised form of that value, and the attachment icon is shown if no such file exists.
 * Otherwise the adapter uses the dbHelper it opened in the constructor to look up the k_f_image3
 * of the row's field in field_table by fk_t_fild_id6. It decodes that image as Base64, or shows
 * the round launcher icon when the lookup returns nothing or an empty value.
 */
package app.data;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import java.io.File;

import dev.NewTouch.NTYC.AlYemenia.R;
import dev.NewTouch.NTYC.Detales;

public class TitlesCursorAdapter extends CursorAdapter {

    public LayoutInflater inflater;
    public AccountDatabase dbHelper;
    public TitlesCursorAdapter(Context context, Cursor c, boolean autoRequery) {

        super(context, c, autoRequery);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dbHelper = new AccountDatabase(context);
        dbHelper.open();
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        View newView = inflater.inflate(R.layout.item_title, parent, false);

        return newView;
    }


    @Override
    public void bindView(View view, Context context, Cursor cursor) {


        String title = cursor.getString(cursor.getColumnIndex("k_t_at_Notification1"));
        String date = cursor.getString(cursor.getColumnIndex("k_t_cdate14"));
        String sender = cursor.getString(cursor.getColumnIndex("k_t_writer15"));
        String read = cursor.getString(cursor.getColumnIndex("k_t_seen13"));
        String fild = cursor.getString(cursor.getColumnIndex("fk_t_fild_id6"));
        String note_image = cursor.getString(cursor.getColumnIndex("k_t_image12"));

        TextView tvTitle = (TextView) view.findViewById(R.id.tvItemTitle_name);
        TextView tvDate = (TextView) view.findViewById(R.id.tvItemDateTime);
        TextView tvSender = (TextView) view.findViewById(R.id.tvItemSender);
        ImageView imgTitle=(ImageView)view.findViewById(R.id.img_title);
        CardView cvTitle = (CardView) view.findViewById(R.id.cv_title_item);

        // Requires at least 16 characters, otherwise substring throws. A value shaped like
        // yyyy-MM-ddTHH:mm:ss keeps yyyy-MM-ddTHH:mm, and then its T becomes three spaces.
        date = date.substring(0, 16);
        date = date.replace("T","   ");

        tvTitle.setText(title);
        tvSender.setText(sender);
        tvDate.setText(date);
        // A k_t_seen13 of "1" gets a white card with a regular colorPrimary title, and "0" gets a
        // colorCardView_Janer card with a bold black title. Any other value sets neither style.
        if (read.equals("1")) {
            cvTitle.setCardBackgroundColor(Color.WHITE);
            tvTitle.setTypeface(Typeface.DEFAULT);
            tvTitle.setTextColor(ContextCompat.getColor(context, R.color.colorPrimary));
        } else if (read.equals("0")) {
            cvTitle.setCardBackgroundColor(ContextCompat.getColor(context, R.color.colorCardView_Janer));
            tvTitle.setTypeface(Typeface.DEFAULT_BOLD);
            tvTitle.setTextColor(ContextCompat.getColor(context, android.R.color.black));

        }

        // Both an empty value and the literal text "null" count as having no attachment.
        if (!TextUtils.isEmpty(note_image) && !TextUtils.equals(note_image,"null") ) {

            // Replaces '/', '.' and '~' with '_' to build the name Detales resolves. For example,
            // "~/a/b.png" becomes "__a_b_png".
            String note_IMG = note_image.replace("/","_").replace(".","_").replace("~","_");
            File fpath = Detales.getImageFile(note_IMG);
            if (fpath.exists()) {
                Bitmap bitmap = BitmapFactory.decodeFile(Detales.getImagePath(note_IMG));
                imgTitle.setImageBitmap(bitmap);
            }else{
                imgTitle.setImageResource(R.drawable.ic_baseline_attachment_24);
            }
        } else {
            // No attachment: fall back to the image of the notification's field
            Cursor imgField_Cursor = dbHelper.database.query("field_table", new String[]{"k_f_image3"}, "_id = ?", new String[]{fild}, null, null, null, null);
            // img stays empty when no field_table row has this _id, which leads to the launcher
            // icon.
            String img = "";
            if (imgField_Cursor.moveToFirst()) {
                img = imgField_Cursor.getString(0);
            }
            imgField_Cursor.close();
            if (TextUtils.isEmpty(img)) {
                imgTitle.setImageResource(R.mipmap.ic_launcher_round);
            } else {
                // Strips the PNG data-URI prefix, then decodes the remaining Base64 into bitmap
                // bytes.
                byte[] encodeByte = Base64.decode(img.replace("data:image/png;base64,", ""), Base64.DEFAULT);
                Bitmap bitmap = BitmapFactory.decodeByteArray(encodeByte, 0, encodeByte.length);
                imgTitle.setImageBitmap(bitmap);
            }
        }
    }


}
