/*
 * Shows the cached full-size image of one notification, picked by the "tid" extra. It reads the
 * image URL from that row of nots_table and turns it into the file name with the same replacements
 * Detales uses. It then decodes the png at Detales.getImagePath.
 */
package dev.NewTouch.NTYC;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AccountDatabase;

import dev.NewTouch.NTYC.AlYemenia.R;

public class ImageViewMy extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_view_my);
        Intent intent = getIntent();


        ImageView imageview = (ImageView) findViewById(R.id.imageView4);

        SQLiteOpenHelper dbHelper = new AccountDatabase.AppDatabaseOpener(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        // get data by ID
        String notificationId = intent.getStringExtra("tid");

        String selection = "_id = ?";
        Cursor mCursor = db.query("nots_table", null, selection, new String[]{String.valueOf(notificationId)}, null, null, null);
        // Precondition: the row must exist and its image URL must be non-null, or the calls below
        // throw.
        mCursor.moveToFirst();

        String imgUrl = mCursor.getString(mCursor.getColumnIndexOrThrow("k_t_image12"));
        // This name must match the scheme in Detales.onCreate, or the path points to a file that
        // was never written.
        String fileName = imgUrl.replace("/", "_").replace(".", "_").replace("~", "_");
        Bitmap myBitmap = BitmapFactory.decodeFile(Detales.getImagePath(fileName));
        // If the file is missing or can't be decoded, decodeFile gives null and the view shows
        // nothing.
        imageview.setImageBitmap(myBitmap);
        mCursor.close();
        dbHelper.close();

    }
}
