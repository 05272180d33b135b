/*
 * Shows one stored notification: marks it seen, reads its row, and fills the title, writer, date
 * and an HTML body in a WebView. An optional image is cached as a png in a NOTIFY folder on
 * external storage. Its file name comes from the image URL, with "/", "." and "~" each turned into
 * "_", and ImageViewMy uses the same scheme. Tapping the image card opens ImageViewMy if the
 * cached file is valid, deletes a broken file, or starts DownloadImageTask when storage
 * permissions are granted. The static path helpers are shared, so writing and reading always use
 * the same file.
 */
package dev.NewTouch.NTYC;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.data.AccountDatabase;

import dev.NewTouch.NTYC.AlYemenia.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class Detales extends AppCompatActivity {
    /**
     * DownloadImageTask reads the "Image_Url" base address from these preferences.
     */
    public SharedPreferences prefs;

    /**
     * Taken from the "tid" extra; selects the row to show and is passed on to ImageViewMy.
     */
    public String notificationId;
    public String studentId;

    public ProgressBar progressBar;

    public CardView titleCard, imageCard;
    public TextView titleView, senderView,dateView;
    public WebView webView;
    public ImageView imageView;
    /**
     * Request code passed with the storage permission request.
     */
    public int requestCode = 1254;


    @Override

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detales);
        // A plain SQLiteOpenHelper is used here; it is closed at the end of onCreate, and the
        // image click handler does not touch the database.
        SQLiteOpenHelper dbHelper = new AccountDatabase.AppDatabaseOpener(this);
        SQLiteDatabase db = dbHelper.getWritableDatabase();


        Intent intent = getIntent();
        // Permissions are asked for up front, so a later tap on the image can download right away.
        requestStoragePermission();
        prefs = getSharedPreferences(getString(R.string.shPref), MODE_PRIVATE);

        CardView detailsCard = (CardView) findViewById(R.id.cv_detales);
        imageCard = (CardView) findViewById(R.id.cv_image);
        titleCard = (CardView) findViewById(R.id.cv_d_title);
        progressBar = (ProgressBar) findViewById(R.id.pbD);
        progressBar.setVisibility(View.GONE);

        notificationId = intent.getStringExtra("tid");
        studentId = intent.getStringExtra("sid");

        // mark the notification as seen
        ContentValues values = new ContentValues();
        // Marks as seen only the row whose student id and notification id both match.
        values.put("k_t_seen13", "1");
        db.update("nots_table", values,
                "fk_t_student_id11 = ? and _id=?", new String[]{String.valueOf(studentId), String.valueOf(notificationId)});


        // get data by ID
        String selection = "_id = ?";
        Cursor mCursor = db.query("nots_table", null, selection, new String[]{String.valueOf(notificationId)}, null, null, null);

        // Precondition: a row with this id must exist, because the getString calls below would
        // throw on an empty cursor.
        mCursor.moveToFirst();
        String imagePath = mCursor.getString(mCursor.getColumnIndexOrThrow("k_t_image5"));                     //get the imagePath
        String titleText = mCursor.getString(mCursor.getColumnIndexOrThrow("k_t_at_Notification1"));        //get title
        String summary = mCursor.getString(mCursor.getColumnIndexOrThrow("k_t_ar_short3"));        //get short
        String contentText = mCursor.getString(mCursor.getColumnIndexOrThrow("k_t_detael9"));      //get full details
        imageView = (ImageView) findViewById(R.id.img_detale);

        final String fileName;

        // This column alone decides whether the image card is shown and where the image is cached.
        String imgUrl = mCursor.getString(mCursor.getColumnIndexOrThrow("k_t_image12"));      //get imagePath

        // Both an empty value and the literal text "null" count as having no image.
        if (!TextUtils.isEmpty(imgUrl) && (!TextUtils.equals(imgUrl, "null"))) {       // has image
            // Example: "~/img/a.png" becomes "~_img/a.png"-style steps ending as "__img_a_png",
            // and getImageFile adds ".png".
            fileName = imgUrl.replace("/", "_").replace(".", "_").replace("~", "_");
            File file = getImageFile(fileName);
            // If no cached file exists yet, the image view keeps its layout default until the user
            // taps.
            if (file.exists()) {                                                    // already exist
                // Files of 50 bytes or fewer count as broken, such as an empty answer the server
                // gave in full.
                if (file.length() > 50) {                                           // not corrupt
                    Bitmap myBitmap = BitmapFactory.decodeFile(getImagePath(fileName));
                    imageView.setImageBitmap(myBitmap);
                } else {                                                            //corrupt image
                    imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.ic_downward));
                }
            }
            // The file is checked again on each tap, since a download or a delete may have changed
            // it since onCreate.
            imageCard.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    File file = getImageFile(fileName);
                    if (file.exists()) {                      // already exist
                        if (file.length() > 50) {            // not corrupt
                            Intent i = new Intent(Detales.this, ImageViewMy.class);
                            i.putExtra("tid", notificationId);
                            startActivity(i);
                        } else {                           //  corrupt check
                            // The broken file is deleted so the next tap downloads it again; the
                            // toast shows only if the delete succeeded.
                            if (file.delete()) {
                                Toast.makeText(Detales.this, "قم باعادة تحميل الملف في وجود الانترنت", Toast.LENGTH_SHORT).show();
                            }
                            imageView.setImageDrawable(ContextCompat.getDrawable(Detales.this, R.drawable.ic_downward));
                        }
                    } else {

                        // check permission
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                                    == PackageManager.PERMISSION_GRANTED) {
                                // Arguments are the image URL and then the file name, matching
                                // params[0] and params[1] in doInBackground.
                                new DownloadImageTask().execute(imgUrl, fileName);
                            } else {
                                requestStoragePermission();
                            }
                        } else {
                            new DownloadImageTask().execute(imgUrl, fileName);
                        }
                    }
                }
            });

        } else {    // no URL
            // With no image URL the whole image card is hidden.
            imageCard.setVisibility(View.GONE);
        }

        String dataTime = mCursor.getString(mCursor.getColumnIndexOrThrow("k_t_cdate14"));
        String writer = mCursor.getString(mCursor.getColumnIndexOrThrow("k_t_writer15"));

        TextView tvShort = (TextView) findViewById(R.id.tv_d_short);
        titleView = (TextView) findViewById(R.id.tv_d_title);
        senderView = (TextView) findViewById(R.id.tvSender);
        dateView= findViewById(R.id.tv_dateTime);
        webView = (WebView) findViewById(R.id.wv_d_detales);


        // set title
        if (!TextUtils.isEmpty(titleText) && (!TextUtils.equals(titleText, "null"))) {
            titleView.setText(titleText);
        } else {
            titleCard.setVisibility(View.GONE);
        }


        // set date
        String date = dataTime.substring(0, 16);
        date = date.replace("T", "   ");
        dateView.setText(date);

        // set writer
        senderView.setText(writer);

        //content
        String summaryText = "<p style='font-size:50px' align='center'>" + summary + "</p> <br/>";

        // An empty or "null" summary is dropped entirely, wrapper included, so only the body is
        // shown.
        if (TextUtils.isEmpty(summary) || (TextUtils.equals(summary, "null"))) {
            summaryText = "";
        }

        if (TextUtils.isEmpty(contentText) || (TextUtils.equals(contentText, "null"))) {
            contentText = "";
        }

        String mimeType = "text/html";

        try {
            // The content is loaded as HTML with no base URL, so relative links inside it don't
            // resolve to any site.
            webView.loadDataWithBaseURL(null, summaryText + contentText, mimeType, "utf-8", null);
            WebSettings webSettings = webView.getSettings();
            webSettings.setBuiltInZoomControls(true);
            webSettings.setSupportZoom(true);
            webSettings.setDisplayZoomControls(false);

            webSettings.setUseWideViewPort(true);
            webSettings.setLoadWithOverviewMode(true);
            // TEXT_AUTOSIZING exists only from API 19.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The cursor and helper can be closed here because the click handler only uses the
        // captured fileName and imgUrl.
        mCursor.close();
        dbHelper.close();
    }


    /**
     * Asks for both storage permissions together when either one is missing, and returns early
     * below API 21.
     */
    public final void requestStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        boolean readGranted = ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean writeGranted = ContextCompat.checkSelfPermission(getBaseContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        if (readGranted && writeGranted) {
            return;
        }

        // request the storage permissions
        ActivityCompat.requestPermissions(this,
                new String[]{
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                },
                requestCode);
    }

    /**
     * Builds "<external storage>/NOTIFY/<fileName>.png", creating the folder first if it is
     * absent; a failed mkdirs only skips the log line. The File is returned whether or not it
     * exists.
     */
    public static File getImageFile(String fileName) {

        String ExtStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NOTIFY";
        File folder = new File(ExtStorageDirectory);
        String pictureName = fileName + ".png";
        if (!folder.exists()) {
            if (folder.mkdirs()) {
                Log.d("LogTag", "Directory created Successfully");
            }
        }
        String pathImg = ExtStorageDirectory + "/" + pictureName;
        return new File(pathImg);
    }

    /**
     * Returns the same path as getImageFile, but as a string; the two must stay in step, because
     * the task writes through one and BitmapFactory reads through the other.
     */
    public static String getImagePath(String fileName) {

        String ExtStorageDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/NOTIFY";
        File folder = new File(ExtStorageDirectory);
        String pictureName = fileName + ".png";

        if (!folder.exists()) {
            if (folder.mkdirs()) {
                Log.d("LogTag", "Directory created Successfully");
            }
        }

        return ExtStorageDirectory + "/" + pictureName;
    }


    @SuppressLint("StaticFieldLeak")
    public class DownloadImageTask extends AsyncTask<String, Void, String> {
        /**
         * Set in doInBackground and read in onPostExecute to decode the saved file.
         */
        public String fileName;

        @Override

        public void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public String doInBackground(String... params) {
            fileName = params[1];
            try {
                // Cancellation is checked only here, before the download starts.
                if (isCancelled()) return "Cancelled";

                String baseUrl = prefs.getString("Image_Url", "");
                String image = params[0];

                // An empty or "null" image stops here with no file written; onPostExecute ignores
                // the result.
                if (TextUtils.isEmpty(image) || (TextUtils.equals(image, "null"))) {
                    return "";
                }

                int len = image.length();

                // Strips a leading ".." or "~" and any trailing "/" on the base. Example: base
                // "X/" and "~/img/a.png" give "X" + "/img/a.png" = "X/img/a.png".
                if (image.startsWith("..")) {
                    image = image.substring(2, len);
                } else if (image.startsWith("~")) {
                    image = image.substring(1, len);
                }
                if (baseUrl.endsWith("/")) {
                    baseUrl = baseUrl.substring(0, baseUrl.length() - 1);
                }

                String fullUrl = baseUrl + image;
                Log.d("LogTag", fullUrl);

                byte[] chunk;
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                InputStream inputStream = null;
                try {
                    try {
                        inputStream = new URL(fullUrl).openStream();
                        // Reads in 4096-byte chunks until read returns -1 at end of stream.
                        chunk = new byte[4096];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(chunk)) > 0) {
                            bytes.write(chunk, 0, bytesRead);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d("LogTag", " DownloadNots -------------6  " + e.toString());
                        // On a network error it returns before any file is created.
                        return null;
                    }
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                }
                // only a whole download is saved; a failed one leaves no file, so a tap tries again
                chunk = bytes.toByteArray();

                File imageFile = getImageFile(fileName);

                try {
                    // An empty response still writes a 0-byte file, which the 50-byte check in
                    // onCreate later treats as broken.
                    FileOutputStream fos = new FileOutputStream(imageFile);
                    fos.write(chunk);
                    fos.close();
                } catch (Exception ex) {
                    Log.d("LogTag", ex.toString());
                }

            } catch (Exception e) {
                Log.d("LogTag", e.toString());
            }
            // The result is unused; onPostExecute only reloads the file.
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // If no file was written, decodeFile returns null and the image view is cleared.
            Bitmap myBitmap = BitmapFactory.decodeFile(getImagePath(fileName));
            imageView.setImageBitmap(myBitmap);

        }

    }

}
