/*
 * Downloads account, company, notification and content data from a remote service and stores it in
 * the local AccountDatabase and shared preferences, reporting outcomes through static completion
 * flags on other screens. Each request is a list of fields joined with the splitter string,
 * encrypted by encryptRequest and appended as one path segment to a base URL; most replies are
 * gzip JSON arrays unpacked by decompressGzip. ConfigTask loads the service settings into
 * preferences, then starts CompanyInfoTask and downloadOurWorks. downloadTypeNotes leads through
 * TypesDownloadTask to ImageFetchTask and downloadNotes, which runs one NotesDownloadTask per
 * student loaded by the constructor.
 */
package app.data;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.google.common.io.BaseEncoding;

import app.fragments.MainFragment;
import dev.NewTouch.NTYC.AlYemenia.R;
import dev.NewTouch.NTYC.Basic_Institution;
import dev.NewTouch.NTYC.Login;
import dev.NewTouch.NTYC.LoginActivity;
import dev.NewTouch.NTYC.Main;
import dev.NewTouch.NTYC.SentByMe;
import dev.NewTouch.NTYC.SettingsMy;
import dev.NewTouch.NTYC.Utils.DownloadService;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance opens its own database connection in the constructor and keeps it open; the inner
 * tasks are non-static, so they read this instance's database, prefs, ids, passes and newPassword
 * at the moment they run.
 */
public class SyncManager {
    /**
     * Used by the tasks' onPostExecute methods for toasts, string resources, activity starts and
     * the notification service, so it must stay valid until the last task reports.
     */
    public Context context;
    /**
     * Opened in the constructor; the tasks read and write it both from their background threads
     * and from onPostExecute on the main thread.
     */
    public AccountDatabase database;
    public SharedPreferences prefs;
    /**
     * Student ids in the cursor order of getStudents, filled once in the constructor. Students
     * added later, for example by StudentLoginTask, appear only in a SyncManager built afterwards.
     */
    public String[] ids;
    /**
     * Parallel to ids: passes[i] comes from k_s_pass8 of the same row as ids[i], and both go into
     * that student's notes request.
     */
    public String[] passes;
    public String logTag = "LogTag";
    /**
     * Static, so all instances share one value; each constructor overwrites it from the spl string
     * resource before any request can be built.
     */
    public static String splitter;
    /**
     * Read from the SN string resource by the constructor and shared by all instances.
     */
    public static String serialNumber;
    /**
     * Set by ConfigTask just before it runs. If it is cancelled before its reply is parsed it
     * returns "cancel", and its onPostExecute then leaves the completion flag untouched.
     */
    public CompanyInfoTask companyTask;
    /**
     * Must be set before a PasswordUpdateTask finishes; on a success reply this value is stored as
     * the student's new password.
     */
    public String newPassword;
    public ConfigTask configTask;


    @SuppressLint("StaticFieldLeak")
    public class TeacherLoginTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {

            URL downloadUrl;
            String result = null;
            try {
                downloadUrl = new URL(params[0]);
                InputStream input = null;
                Log.d(logTag, " DownloadNots -------------2");

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {

                    input = downloadUrl.openStream();
                    Log.d(logTag, " DownloadNots -------------3");

                    byte[] buffer = new byte[4096];
                    Log.d(logTag, " DownloadNots -------------4");

                    int n;

                    // read returns -1 at the end of the stream, which ends the loop; every chunk
                    // read is appended in order.
                    while ( (n = input.read(buffer)) > 0 ) {
                        baos.write(buffer, 0, n);
                    }
                    Log.d(logTag, " DownloadNots -------------5");

                } catch (IOException e) {
                    System.err.printf("Failed while reading bytes from %s: %s", downloadUrl.toExternalForm(), e.getMessage());
                    e.printStackTrace();
                    Log.d(logTag, " DownloadNots -------------6  " + e.toString());

                } finally {

                    // Closing here can throw an IOException; the outer handler catches it, so
                    // decompression is skipped and result stays null.
                    if (input != null)
                        input.close();

                }
                Log.d(logTag, " DownloadNots -------------7");

                result = decompressGzip (baos.toByteArray());
                Log.d(logTag, "String result = decompressGZIP(baos.toByteArray()); -------------<>");
                Log.d(logTag, result);


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result)){
                try {
                    // Getting JSON Array
                    JSONArray users;
                    users = new JSONArray(result);

                    // Only the first element is used; an empty array means no matching account and
                    // shows the wrongup message.
                    if (users.length() > 0){
                        JSONObject c = users.getJSONObject(0);
                        int iState = c.getInt("usr_state");
                        // Only state 0 counts as active; any other value shows a fixed notice and
                        // reports failure.
                        if (iState == 0){

                            Intent intent = new Intent(context, SentByMe.class);
                            intent.putExtra("id",c.getString("usr_id"));
                            intent.putExtra("name",c.getString("usr_name"));
                            intent.putExtra("fullName", c.getString("usr_full_name_ar"));
                            context.startActivity(intent);
                            // The success flag is set after the activity start is requested, and
                            // returning here keeps any message from showing.
                            Login.loginState.setDownloadFinished(true);
                            return;
                        }else
                            Toast.makeText(context, "حسابك غير مفعل", Toast.LENGTH_SHORT).show();

                    }else
                        Toast.makeText(context, context.getResources().getString(R.string.wrongup), Toast.LENGTH_SHORT).show();
                    // Reached after either message above; the return stops the connection-error
                    // toast from showing as well.
                    Login.loginState.setDownloadFinished(false);
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("MYLOG", "ERROR: " + e.getMessage());
                }
            }
            Toast.makeText(context, context.getResources().getString(R.string.connError), Toast.LENGTH_SHORT).show();
            Login.loginState.setDownloadFinished(false);
        }
    }

    @SuppressLint("StaticFieldLeak")
    public class ConfigTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... urls) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                URL url = new URL(urls[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.connect();
                InputStream stream = connection.getInputStream();
                reader = new BufferedReader(new InputStreamReader(stream));
                StringBuilder builder = new StringBuilder();
                String line;
                while ( (line = reader.readLine()) != null ) {
                    builder.append(line).append("\n");
                    Log.d("Response: ", "> " + line);
                    // Cancelling during the read returns an empty string, which onPostExecute
                    // treats as a failure.
                    if (isCancelled()) return "";
                }

                return builder.toString();

            } catch (MalformedURLException e) {
                e.printStackTrace();
                Log.d(logTag, " JsonTask >>> MalformedURLException " + e.getMessage());

            } catch (IOException e) {
                e.printStackTrace();
                Log.d(logTag, " JsonTask >>> IOException " + e.getMessage());

            } finally {
                if (connection != null)
                    connection.disconnect();

                try {
                    if (reader != null)
                        reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(logTag, " JsonTask >>> IOException " + e.getMessage());
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result)){
                Log.d(logTag, result);
                try {
                    // Getting JSON Array
                    JSONArray companies;
                    companies = new JSONArray(result);

                    JSONObject c = companies.getJSONObject(0);
                    String coId = c.getString("NotGenID");
                    String key = c.getString("Key");
                    String iv = c.getString("VI");
                    String domainUrl = c.getString("Domin_Url");
                    String imageUrl = c.getString("Image_Url");

                    // save in shared pref.
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("CoID", coId);
                    editor.putString("CoKey", key);
                    editor.putString("ivv", iv);
                    editor.putString("BASE_URL", domainUrl);
                    editor.putString("Image_Url", imageUrl);
                    // apply updates the in-memory preferences at once, so the tasks started below
                    // already see the new values before the disk write ends.
                    editor.apply();


                    // get udate value
                    String lastDownloadCompanyDateStr = "";
                    // Company request fields are CoID, f1_gzip, CoID again and the last stored
                    // company date, joined by splitter: with splitter S, id C and no stored date
                    // this is C S f1_gzip S C S followed by nothing.
                    StringBuilder sb = new StringBuilder()
                            .append(coId).append(splitter)
                            .append("f1_gzip").append(splitter)
                            .append(coId).append(splitter);

                    // Only the first row's k_c_udate7 is used; an empty table or a blank value
                    // sends an empty date.
                    Cursor cursor = database.database.query("company_table",new String[] {"k_c_udate7"},
                            null,null,null,null,null, null);
                    if (cursor.moveToFirst() && !TextUtils.isEmpty(cursor.getString(0))){
                        lastDownloadCompanyDateStr = cursor.getString(0);
                    }
                    cursor.close();
                    sb.append(lastDownloadCompanyDateStr);

                    // encrypt req params
                    String ss = sb.toString();
                    // Key and IV come straight from the reply just parsed, not from preferences.
                    String data = encryptRequest(coId, ss, key, iv);
                    String downloadUrl = domainUrl + "/" + data ;
                    Log.d("LogTag", ss);
                    Log.d("LogTag", downloadUrl);

                    // Start Download
                    companyTask = new CompanyInfoTask();
                    companyTask.execute(downloadUrl);
                    // Returning skips the failure flag below; success is reported later by
                    // CompanyInfoTask.
                    downloadOurWorks();
                    return;
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("MYLOG", "ERROR: " + e.getMessage());
                }
            }
            // Reached for an empty reply or any JSON error.
            Basic_Institution.connectionState.setDownloadFinished(false);

        }
    }

    @SuppressLint("StaticFieldLeak")
    public class NotesDownloadTask extends AsyncTask<String, String, String> {
        /**
         * Written into every note row as its student, and compared with the last entry of ids to
         * detect the final task of a batch.
         */
        public String studentId;
        public NotesDownloadTask(String studentId){
            this.studentId = studentId;
            Log.d(logTag, " DownloadNots -------------1");

        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {

            URL downloadUrl;
            String result;
            try {
                int count = 0;
                downloadUrl = new URL(params[0]);
                InputStream input = null;
                Log.d(logTag, " DownloadNots -------------2");

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {

                    input = downloadUrl.openStream();
                    Log.d(logTag, " DownloadNots -------------3");

                    byte[] buffer = new byte[4096];
                    Log.d(logTag, " DownloadNots -------------4");

                    int n;

                    while ( (n = input.read(buffer)) > 0 ) {
                        baos.write(buffer, 0, n);
                    }
                    Log.d(logTag, " DownloadNots -------------5");

                } catch (IOException e) {
                    System.err.printf("Failed while reading bytes from %s: %s", downloadUrl.toExternalForm(), e.getMessage());
                    e.printStackTrace();
                    Log.d(logTag, " DownloadNots -------------6  " + e.toString());

                } finally {

                    if (input != null)
                        input.close();

                }
                Log.d(logTag, " DownloadNots -------------7");

                String result2 = decompressGzip (baos.toByteArray());
                Log.d(logTag, "String result = decompressGZIP(baos.toByteArray()); -------------<>");
                Log.d(logTag, result2);

                // decompressGzip gives an empty string both for a failed read and for an empty
                // reply, so both end here as "".
                if (!TextUtils.isEmpty(result2)) {
                    try {
                        // Getting JSON Array
                        JSONArray notes = new JSONArray(result2);
                        if (notes.length() > 0) {
                            // count is declared outside the loop so its final value is the number
                            // of rows inserted: three notes leave count at 3 and return "3", and
                            // an empty array returns "0".
                            for (; count < notes.length(); count++) {
                                JSONObject c = notes.getJSONObject(count);
                                // A NotState holding the literal text "null" is stored as 1; any
                                // other value must parse as an int, or getInt throws and the loop
                                // stops.
                                database.insertNotification(c.getString("NotId"), c.getString("NotTitleAr"),
                                        c.getString("NotTitleEn"), c.getString("NotUdate"),
                                        c.getString("NotImgUrl"), c.getInt("Ord"),
                                        c.getString("NotTextAr"), c.getString("NotTextEn"),
                                        c.getString("NotTypId"), c.getString("NotDetalis"), studentId,
                                        TextUtils.equals(c.getString("NotState"), "null") ? 1 : c.getInt("NotState"),
                                        c.getString("NotCdate"), c.getString("UsrFullNameAr"));
                            }
                        }
                        // number of downloaded notes
                        return String.valueOf(count);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("MYLOG", "ERROR: " + e.getMessage());
                    }
                } else {
                    Log.d("LogTag", "No new Notes");
                }
                result = "";

            } catch (IOException e) {
                e.printStackTrace();
                result = null;
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            try {
                // The tasks run one after another, so the last student's ends the download.
                if (TextUtils.equals(studentId, ids[ids.length - 1])) {
                    Main.syncState.setDownloadFinished(true);
                    MainFragment.setDownloadFinished(true);
                }
                Log.d("LogTag", ">> FragmentJaners.isDownloadNotesFinish.setDownloadFinished(true); ");
            }catch (Exception e){
                Log.d("LogTag", "Exception >>> FragmentJaners.isDownloadNotesFinish.setDownloadFinished(true); " + e.toString() );
            }

            String r = "";
            // null, "" and "0" all skip the service start; only a positive count starts
            // DownloadService with code 2.
            if (!TextUtils.isEmpty(result) && !TextUtils.equals( result,"0")) {
                try {
                    r = result;
                    Log.d("LogTag", "CC NOTs onPostExecute >>> r = " + r);

                    Intent intent2 = new Intent(context, DownloadService.class);
                    intent2.putExtra("code", 2);
                    Log.d("LogTag", "NotifiServices :  call 2 from CC ================================");
                    context.startService(intent2);

                } catch (Exception e) {
                    Log.d("LogTag", "Exception >>> FragmentJaners.isDownloadNotesFinish.setDownloadFinished(true); ");
                }
            }

        }
    }

    @SuppressLint("StaticFieldLeak")
    public class TypesDownloadTask  extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @Override
        protected String doInBackground(String... params) {

            URL downloadUrl;
            String result = null;
            try {
                downloadUrl = new URL(params[0]);
                InputStream input = null;
                Log.d(logTag, " DownloadNots -------------2");

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {

                    input = downloadUrl.openStream();
                    Log.d(logTag, " DownloadNots -------------3");

                    byte[] buffer = new byte[4096];
                    Log.d(logTag, " DownloadNots -------------4");

                    int n;

                    while ( (n = input.read(buffer)) > 0 ) {
                        baos.write(buffer, 0, n);
                    }
                    Log.d(logTag, " DownloadNots -------------5");

                } catch (IOException e) {
                    System.err.printf("Failed while reading bytes from %s: %s", downloadUrl.toExternalForm(), e.getMessage());
                    e.printStackTrace();
                    Log.d(logTag, " DownloadNots -------------6  " + e.toString());

                } finally {

                    if (input != null)
                        input.close();

                }
                Log.d(logTag, " DownloadNots -------------7");

                String result2 = decompressGzip (baos.toByteArray());
                Log.d(logTag, "String result = decompressGZIP(baos.toByteArray()); -------------<>");
                Log.d(logTag, result2);

                if (!TextUtils.isEmpty(result2)){
                    try {
                        // Getting JSON Array
                        JSONArray types;
                        types = new JSONArray(result2);
                        // An empty array leaves table_temp and the fields table untouched.
                        if (types.length() > 0){

                            // Clearing first means table_temp holds only this reply's types, so
                            // the comparison below works on exactly the received list.
                            database.database.delete("table_temp", null,  null);

                            for (int i = 0; i < types.length(); i++) {
                                JSONObject c = types.getJSONObject(i);

                                database.insertTempField(c.getString("NotTypId"), c.getString("NotTypNameAr"),
                                        c.getString("NotTypNameEn"),c.getString("NotTypUdate"),
                                        c.getString("NotTypImgUrl"),c.getInt("Ord"),
                                        c.getInt("NotTypState"));
                            }

                            // The copy happens only when a difference is found; an unchanged list
                            // leaves the fields table as it was.
                            if (database.hasFieldsChanged()){
                                database.copyTempFieldsToFields();
                            }

                        }
                        result = "1";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("MYLOG", "ERROR: " + e.getMessage());
                        result = "";
                    }
                }else {
                    Log.d("LogTag", "No new Types");

                }

            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try {
                new ImageFetchTask().execute();
            } catch (Exception e) {
                Log.d(logTag, e.toString());
            }
            downloadNotes();

        }
    }

    @SuppressLint("StaticFieldLeak")
    public class StudentLoginTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @SuppressWarnings({"StatementWithEmptyBody", "ConstantConditions"})
        @Override
        protected String doInBackground(String... params) {

            URL downloadUrl;
            String result = null;
            try {
                downloadUrl = new URL(params[0]);
                InputStream input = null;
                Log.d(logTag, " DownloadNots -------------2");

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {

                    input = downloadUrl.openStream();
                    Log.d(logTag, " DownloadNots -------------3");

                    byte[] buffer = new byte[4096];
                    Log.d(logTag, " DownloadNots -------------4");

                    int n;

                    while ( (n = input.read(buffer)) > 0 ) {
                        baos.write(buffer, 0, n);
                    }
                    Log.d(logTag, " DownloadNots -------------5");

                } catch (IOException e) {
                    System.err.printf("Failed while reading bytes from %s: %s", downloadUrl.toExternalForm(), e.getMessage());
                    e.printStackTrace();
                    Log.d(logTag, " DownloadNots -------------6  " + e.toString());

                } finally {

                    if (input != null)
                        input.close();

                }
                Log.d(logTag, " DownloadNots -------------7");

                result = decompressGzip (baos.toByteArray());
                Log.d(logTag, "String result = decompressGZIP(baos.toByteArray()); -------------<>");
                Log.d(logTag, result);


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            Log.d("LogTag", "result :" + result);
            if (!TextUtils.isEmpty(result)){

                try {
                    // Getting JSON Array
                    JSONArray users;
                    users = new JSONArray(result);

                    if (users.length() > 0){

                        for (int i = 0; i < users.length(); i++) {
                            JSONObject c = users.getJSONObject(i);
                            database.insertStudentIfAbsent(c.getString("CtrId"), c.getString("CtrPass"),
                                    c.getString("CtrNameAr"), c.getString("CtrNameEn"),
                                    c.getString("CtrUdate"), c.getString("CtrImgUrl"),
                                    c.getInt("Ord"), c.getInt("CtrState"), c.getString("CtrAdmId")
                            );
                        }

                        // True only after every element was passed to the database without a JSON
                        // error.
                        LoginActivity.syncState.setDownloadFinished(true);
                    }else {
                        LoginActivity.syncState.setDownloadFinished(false);}
                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("MYLOG", "ERROR: " + e.getMessage());
                    LoginActivity.syncState.setDownloadFinished(false);
                }
            }else
                LoginActivity.syncState.setDownloadFinished(false);
         }
    }

    @SuppressLint("StaticFieldLeak")
    public class OurWorksDownloadTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @SuppressWarnings({"StatementWithEmptyBody", "ConstantConditions"})
        @Override
        protected String doInBackground(String... params) {

            URL downloadUrl;
            String result = null;
            try {
                downloadUrl = new URL(params[0]);
                InputStream input = null;
                Log.d(logTag, " DownloadNots -------------2");

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {

                    input = downloadUrl.openStream();
                    Log.d(logTag, " DownloadNots -------------3");

                    byte[] buffer = new byte[4096];
                    Log.d(logTag, " DownloadNots -------------4");

                    int n;

                    while ( (n = input.read(buffer)) > 0 ) {
                        baos.write(buffer, 0, n);
                    }
                    Log.d(logTag, " DownloadNots -------------5");

                } catch (IOException e) {
                    System.err.printf("Failed while reading bytes from %s: %s", downloadUrl.toExternalForm(), e.getMessage());
                    e.printStackTrace();
                    Log.d(logTag, " DownloadNots -------------6  " + e.toString());

                } finally {

                    if (input != null)
                        input.close();

                }
                Log.d(logTag, " DownloadNots -------------7");

                String json = decompressGzip(baos.toByteArray());
                Log.d(logTag, "String result = decompressGZIP(baos.toByteArray()); -------------<>");
                Log.d(logTag, json);

                if (!TextUtils.isEmpty(json)){

                    try {
                        // Getting JSON Array
                        JSONArray works;
                        works = new JSONArray(json);

                        if (works.length() > 0){
                            for (int i = 0; i < works.length(); i++) {
                                JSONObject c = works.getJSONObject(i);

                                // Image text equal to "null" is saved as null; any other value is
                                // Base64-decoded to bytes before saveWork.
                                database.saveWork(c.getString("OurWorkId"), c.getString("OurWorkHeading"),
                                        c.getString("OurWorkTitle"),
                                        c.getString("OurWorkImage").equals("null") ? null : Base64.decode(c.get("OurWorkImage").toString(), Base64.DEFAULT),
                                        c.getString("Udate"), c.getString("OurWorkText"),
                                        c.getInt("OurWorkOrd"), c.getInt("OurWorkState"),
                                        c.getString("OurWorkLink"));

                                Log.d("LogTag", "insertOrUpdateWork : " + c.getString("OurWorkId"));
                            }
                        }
                        result = "1";
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Log.d("LogTag", "ERROR: " + e.getMessage());
                        result = "";
                    }
                }else
                    Log.d("LogTag", "No new Types");


            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    @SuppressLint("StaticFieldLeak")
         public class CompanyInfoTask extends AsyncTask<String, String, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected String doInBackground(String... params) {

                URL downloadUrl;
                String result = null;
                try {
                    downloadUrl = new URL(params[0]);
                    InputStream input = null;
                    Log.d(logTag, " DownloadNots -------------2");

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    try {

                        input = downloadUrl.openStream();
                        Log.d(logTag, " DownloadNots -------------3");

                        byte[] buffer = new byte[4096];
                        Log.d(logTag, " DownloadNots -------------4");

                        int n;

                        while ( (n = input.read(buffer)) > 0 ) {
                            baos.write(buffer, 0, n);
                        }
                        Log.d(logTag, " DownloadNots -------------5");

                    } catch (IOException e) {
                        System.err.printf("Failed while reading bytes from %s: %s", downloadUrl.toExternalForm(), e.getMessage());
                        e.printStackTrace();
                        Log.d(logTag, " DownloadNots -------------6  " + e.toString());

                    } finally {

                        if (input != null)
                            input.close();

                    }
                    Log.d(logTag, " DownloadNots -------------7");

                    result = decompressGzip (baos.toByteArray());
                    Log.d(logTag, "String result = decompressGZIP(baos.toByteArray()); -------------<>");
                    Log.d(logTag, result);

                // decompressGzip returns "" for a failed read or bad data, so this check covers
                // those cases too.
                if (result == null || result.equals("") || result.isEmpty()){
                    return null;
                }
                        try {
                            // Checked once, after the download and before any database write, so a
                            // cancel seen here leaves stored data unchanged.
                            if (isCancelled()){
                                return "cancel";
                            }

                            // Getting JSON Array
                            JSONArray companies;
                            companies = new JSONArray(result);
                            if (companies.length() == 0) return "1"; // the held company is the newest
                            JSONObject c = companies.getJSONObject(0);
                            // Each image field holding the literal text "null" is passed as null;
                            // every other image field is Base64-decoded to bytes.
                            database.saveCompany(c.getString("ComId"), c.getString("ComEmail"),
                                    c.getString("ComNameAr"), c.getString("ComAddress"),
                                    c.getString("ComUdate"), c.getString("ComPho1"),
                                    c.getInt("Ord"), c.getInt("ComState"), c.getString("ComNameArFor"),
                                    c.getString("ComWebsite"), c.getString("CompStdManual"),
                                    c.getString("CompAbout"), c.getString("ComLogo"),
                                    c.getString("CompSlideImg1").equals("null") ? null : Base64.decode(c.get("CompSlideImg1").toString(), Base64.DEFAULT),
                                    c.getString("CompSlideImg2").equals("null") ? null : Base64.decode(c.get("CompSlideImg2").toString(), Base64.DEFAULT),
                                    c.getString("CompSlideImg3").equals("null") ? null : Base64.decode(c.get("CompSlideImg3").toString(), Base64.DEFAULT),
                                    c.getString("CompAboutTitle"),
                                    c.getString("CompAboutImg").equals("null") ? null : Base64.decode(c.get("CompAboutImg").toString(), Base64.DEFAULT),
                                    c.getString("CompStdManualTitle"),
                                    c.getString("CompStdManualImg").equals("null") ? null : Base64.decode(c.get("CompStdManualImg").toString(), Base64.DEFAULT),
                                    c.getString("Link1"), c.getString("Link1Title"),
                                    c.getString("Link1Img").equals("null") ? null : Base64.decode(c.get("Link1Img").toString(), Base64.DEFAULT),
                                    c.getString("Link2"), c.getString("Link2Title"),
                                    c.getString("Link2Img").equals("null") ? null : Base64.decode(c.get("Link2Img").toString(), Base64.DEFAULT));
                             // Version values come from the same first object and are applied
                             // after the record is saved.
                             SharedPreferences.Editor editor = prefs.edit();
                            editor.putString("AppVerName", c.getString("AppVerName"));
                            editor.putInt("VersionCheck", c.getInt("VersionCheck"));
                            editor.apply();

                            // save logo in db
                            if (c.getString("ComLogo").length() > 1) {
                                try {
                                    String domainUrl = prefs.getString("Image_Url", "");
                                    String url;
                                    int imageLength = c.getString("ComLogo").length();
                                    String imagePath = c.getString("ComLogo");
                                    if (imagePath.startsWith(".."))
                                        imagePath = imagePath.substring(2, imageLength);
                                    else if (imagePath.startsWith("~"))
                                        imagePath = imagePath.substring(1, imageLength);

                                    if (domainUrl.endsWith("/"))
                                        url = domainUrl.substring(0, domainUrl.length() -1) + imagePath;
                                    else
                                        url = domainUrl + imagePath;

                                    URL urlImage = new URL(url);
                                    InputStream imageStream = urlImage.openStream();
                                    Bitmap bmp = BitmapFactory.decodeStream(imageStream);
                                    imageStream.close();

                                    // decodeStream returns null for data it cannot decode, in
                                    // which case nothing is stored.
                                    if (bmp != null){
                                        String encodedImage = encodeBitmap(bmp);
                                        database.updateCompanyImage(c.getString("ComId"), encodedImage);
                                    }
                                } catch (Exception ex) {
                                    Log.d("Error ", "Error: " + ex.getMessage());
                                    ex.printStackTrace();
                                }
                            }
                            result = "1";
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Log.d("MYLOG", "ERROR: " + e.getMessage());
                            result = "";
                        }
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return result;
            }

            @Override
            protected void onPostExecute(String r) {
                super.onPostExecute(r);
                if (!TextUtils.equals(r, "cancel")) {
                    Basic_Institution.connectionState.setDownloadFinished(TextUtils.equals(r, "1"));
                }
            }
         }


    @SuppressLint("StaticFieldLeak")
    public class ImageFetchTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @SuppressWarnings({"StatementWithEmptyBody", "ConstantConditions"})
        @Override
        protected String doInBackground(Void... params) {


            String result = null;
            try {

                if (isCancelled()){
                    result = "Cancelled";
                }else {
                    // Selects rows that have a k_f_image_url9, whose k_f_image3 is null, empty or
                    // the text "null", and whose k_f_state6 is 0 or 1.
                    Cursor cursor = database.database.query("field_table",
                            null,
                            "k_f_image_url9 is not NULL and (k_f_image3 is null or k_f_image3 = '' or k_f_image3 = 'null' ) and (k_f_state6 = 0 OR k_f_state6 = 1 )",
                            null, null,
                            null, null, null);
                    String domainUrl = prefs.getString("Image_Url", "");
                    String image, url;
                    while (cursor.moveToNext()) {
                        image = cursor.getString(
                                cursor.getColumnIndexOrThrow("k_f_image_url9"));

                        if (!TextUtils.isEmpty(image) && !TextUtils.equals(image,"null")){

                            int imageLength = image.length();
                            String imagePath = image;
                            // A leading ".." or "~" is stripped, and Image_Url and the path are
                            // joined as they are: Image_Url "B" and "~/x.png" give "B/x.png".
                            if (imagePath.startsWith(".."))
                                imagePath = imagePath.substring(2, imageLength);
                            else if (imagePath.startsWith("~"))
                                imagePath = imagePath.substring(1, imageLength);

                            url = domainUrl + imagePath;

                            Log.d(logTag, url);

                            String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                            try {
                                URL urlImage = new URL(url);
                                InputStream imageStream = urlImage.openStream();
                                Bitmap bmp = BitmapFactory.decodeStream(imageStream);
                                imageStream.close();

                                if (bmp != null){
                                    String encodedImage = encodeBitmap(bmp);

                                    // store the encoded image in the field row
                                    ContentValues values = new ContentValues();
                                    values.put("k_f_image3", encodedImage);
                                    database.database.update("field_table", values, "_id=?", new String[]{String.valueOf(id)});

                                }
                            } catch (Exception ex) {
                                Log.d(logTag, "Error: " + ex.toString());
                                ex.printStackTrace();
                            }
                        }
                    }
                    cursor.close();
                }
            }catch (Exception e){
                Log.d(logTag, e.toString());

            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

        }
    }

    @SuppressLint("StaticFieldLeak")
    public class PasswordUpdateTask extends AsyncTask<String, String, String> {
        public String studentId;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }


        @SuppressWarnings({"StatementWithEmptyBody", "ConstantConditions"})
        @Override
        protected String doInBackground(String... params) {

            URL downloadUrl;
            String result = null;
            // Read before the try so onPostExecute has the id even when the download fails.
            studentId = params[1];
            try {
                downloadUrl = new URL(params[0]);
                InputStream input = null;
                Log.d(logTag, " DownloadNots -------------2");

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                try {

                    input = downloadUrl.openStream();
                    Log.d(logTag, " DownloadNots -------------3");

                    byte[] buffer = new byte[4096];
                    Log.d(logTag, " DownloadNots -------------4");

                    int n;

                    while ( (n = input.read(buffer)) > 0 ) {
                        baos.write(buffer, 0, n);
                    }
                    Log.d(logTag, " DownloadNots -------------5");

                } catch (IOException e) {
                    System.err.printf("Failed while reading bytes from %s: %s", downloadUrl.toExternalForm(), e.getMessage());
                    e.printStackTrace();
                    Log.d(logTag, " DownloadNots -------------6  " + e.toString());

                } finally {

                    if (input != null)
                        input.close();

                }
                Log.d(logTag, " DownloadNots -------------7");

                result = decompressGzip (baos.toByteArray());
                Log.d(logTag, "String result = decompressGZIP(baos.toByteArray()); -------------<>");
                Log.d(logTag, result);

            } catch (MalformedURLException e) {
                Log.d("LogTag", "MalformedURLException >>>>>>>>>>>>>> " + e.getMessage());
                e.printStackTrace();
            } catch (IOException e) {
                Log.d("LogTag", "IOException >>>>>>>>>>>>>> " + e.getMessage());
                e.printStackTrace();
            }

            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!TextUtils.isEmpty(result)){
                Log.d("LogTag", result);

                try {
                    // Getting JSON Array
                    JSONArray users = new JSONArray(result);

                    JSONObject jsonObject = users.getJSONObject(0);
                    String state = jsonObject.getString("Column2");

                    if (TextUtils.equals(state, "success")) {
                        database.updateStudentPassword(studentId, newPassword);

                        // clear shared pref
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("shp_AcN", "");
                        editor.putString("shp_Pass", "");
                        editor.putBoolean("shp_bChBRemember", false);
                        editor.apply();

                        SettingsMy.passwordRequest.setDownloadFinished(true);
                    } else
                        SettingsMy.passwordRequest.setDownloadFinished(false);
                    return;

                } catch (JSONException e) {
                    e.printStackTrace();
                    Log.d("MYLOG", "ERROR: " + e.getMessage());
                }
            }
            // Reached for an empty reply or a JSON error.
            SettingsMy.passwordRequest.setDownloadFinished(false);
            }
    }


    /**
     * Needs a context whose resources define spl, shPref and SN. It opens the database and keeps
     * it open, then loads every stored student's _id and k_s_pass8 into ids and passes, both sized
     * to the row count; with no students both arrays are empty and downloadNotes starts no task.
     */
    public SyncManager(Context context) {
        this.context = context;
        splitter = context.getResources().getString(R.string.spl);
        database = new AccountDatabase(context);
        database.open();
        Cursor cursor = database.getStudents();
        cursor.moveToFirst();
        int count = cursor.getCount();
        ids = new String[count];
        passes = new String[count];
        if (cursor.moveToFirst() && count > 0){
            int i = 0;
            do {
                ids[i]  = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
                passes[i]  = cursor.getString(cursor.getColumnIndexOrThrow("k_s_pass8"));

                i++;
            }while (cursor.moveToNext());
        }
        cursor.close();
        // Mode 0 is Context.MODE_PRIVATE.
        prefs = context.getSharedPreferences(context.getResources().getString(R.string.shPref), 0);
        serialNumber = context.getResources().getString(R.string.SN);
    }

    /**
     * downloadNotes
    **/
    public void downloadNotes(){
        // Uses the service settings ConfigTask stored; if they are absent, each value falls back
        // to an empty string.
        String coId = prefs.getString("CoID", "");
        String coKey = prefs.getString("CoKey", "");
        String url = prefs.getString("BASE_URL", "");
        String iv = prefs.getString("ivv", "");
        for (int i=0; i<ids.length; i++) {
            int maxId = 0;

            // Each request is CoID, f2_gzip, N, the student's largest stored k_t_order7, the
            // student id and the password, joined by splitter: with splitter S and a highest
            // stored order of 12 it reads C S f2_gzip S N S 12 S id S pass.
            StringBuilder sb = new StringBuilder()
                    .append(coId).append(splitter)
                    .append("f2_gzip").append(splitter)
                    .append("N").append(splitter);

            String id = ids[i];
            // MAX is an aggregate with no GROUP BY, so the query yields one row whose value is the
            // largest order number among this student's notes.
            Cursor cursor = database.database.query("nots_table",new String[] {" MAX (k_t_order7) "},
                    "fk_t_student_id11 = ?", new String[] {id},
                    null,null,null);
            if (cursor.getCount() < 1) // If the table has no row
                maxId = 0;
            else { // If there is an entry, get the id
                cursor.moveToFirst();
                maxId = cursor.getInt(0);
                cursor.close();
            }
            sb.append(maxId).append(splitter).append(ids[i]).append(splitter).append(passes[i]);
            // encrypt req params
            String ss = sb.toString();
            String data = encryptRequest(coId, ss, coKey, iv);
            String downloadUrl = url + "/" + data ;
            Log.d("LogTag", downloadUrl);

            // Tasks are queued in ids order; NotesDownloadTask treats the one for the last id as
            // the end of the whole batch.
            new NotesDownloadTask(ids[i]).execute(downloadUrl);
        }
    }

    public void downloadOurWorks(){
        // Sends CoID, f11_gzip and the newest k_w6 value among stored works; an empty works table
        // sends an empty date.
        String coId = prefs.getString("CoID", "");
        String coKey = prefs.getString("CoKey", "");
        String url = prefs.getString("BASE_URL", "");
        String iv = prefs.getString("ivv", "");
        StringBuilder sb = new StringBuilder()
                .append(coId).append(splitter)
                .append("f11_gzip").append(splitter);

        Cursor cursor = database.getWorks();
        String recentDateTimeStr = "";
        int size = cursor.getCount();
        if (size > 0){
            cursor.moveToFirst();
            // Starts from the first row's value and replaces it whenever a later row's date is
            // after it.
            recentDateTimeStr = cursor.getString(
                    cursor.getColumnIndexOrThrow("k_w6"));
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);
            do {
                try {
                    // Dates are compared to the minute: text in the form yyyy-MM-ddTHH:mm:ss
                    // becomes yyyy-MM-dd HH:mm before parsing, while the full original text of the
                    // newest row is what gets sent. A row whose text cannot be parsed is skipped.
                    String date2 = recentDateTimeStr.replace("T", " ").substring(0, 16);
                    Date d1 = sdf.parse(date2);
                    String fullUdate = cursor.getString(
                            cursor.getColumnIndexOrThrow("k_w6"));
                    String date2Temp = fullUdate.replace("T", " ").substring(0, 16);
                    Date d1Temp = sdf.parse(date2Temp);

                    if (d1.before(d1Temp)) {
                        recentDateTimeStr = fullUdate;
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            } while (cursor.moveToNext());
        }
        sb.append(recentDateTimeStr);

        // encrypt req params
        String ss = sb.toString();
        String data = encryptRequest(coId, ss, coKey, iv);
        String downloadUrl = url + "/" + data ;

        Log.d("LogTag", "downloadOurWorks ss  ============" + ss);
        Log.d("LogTag", downloadUrl);

        new OurWorksDownloadTask().execute(downloadUrl);
    }

    public void downloadTypeNotes(){
        // Builds the type request CoID, f3_gzip, N with no trailing splitter and starts
        // TypesDownloadTask, which then leads to the image and notes downloads.
        String coId = prefs.getString("CoID", "");
        String coKey = prefs.getString("CoKey", "");
        String url = prefs.getString("BASE_URL", "");
        String iv = prefs.getString("ivv", "");

        StringBuilder sb = new StringBuilder()
                .append(coId).append(splitter)
                .append("f3_gzip").append(splitter)
                .append("N");

        // encrypt req params
        String ss = sb.toString();
        String data = encryptRequest(coId, ss, coKey, iv);
        String downloadUrl = url + "/" + data ;
        Log.d("LogTag", "downloadTypsNotesImages ss  ============" + ss);
        Log.d("LogTag", downloadUrl);

        new TypesDownloadTask().execute(downloadUrl);

    }

    /**
     * Returns a plain prefix followed by the Base32 text of the AES/CBC/PKCS5 encrypted input. The
     * prefix is a random digit from 1 to 5 naming a position, then five random digits from 0 to 8,
     * with coId placed before the digit at that position: for position 3, coId X and digits 4, 0,
     * 8, 1, 2 it is 340X812. Any exception returns null.
     */
    public static String encryptRequest (String coId, String input, String passcode, String vCode) {
        try {
            Random rand = new Random();
            int index = rand.nextInt(5)+1;
            StringBuilder serialPass =  new StringBuilder("" + index );
            for (int i=1;i<6;i++){
                if (i == index) {
                    serialPass .append(coId);
                }
                serialPass.append( rand.nextInt(9));
            }
            String p = serialPass.toString();
            // Key and IV are the UTF-8 bytes of passcode and vCode, so passcode must encode to 16,
            // 24 or 32 bytes and vCode to 16, or init throws and null is returned.
            IvParameterSpec iv = new IvParameterSpec(vCode.getBytes(StandardCharsets.UTF_8));
            SecretKeySpec skeyspec = new SecretKeySpec(passcode.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.ENCRYPT_MODE,skeyspec,iv);
            // The input is encoded with the platform default charset, while key and IV use UTF-8
            // explicitly.
            byte[] encrypted = cipher.doFinal(input.getBytes());

            // Guava's Base32 uses uppercase letters, the digits 2 to 7 and '=' padding, so the
            // result contains only characters valid in a URL path; the prefix is joined to it with
            // no separator.
            return p + BaseEncoding.base32().encode(encrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Encode Bitmap to String

    public String encodeBitmap(Bitmap bmp) {
        int picWidth = bmp.getWidth();
        int picHeight = bmp.getHeight();
        int maxImageSize = 30000;
        if (bmp.getByteCount() > maxImageSize && picWidth > 400){
            int newWidth = 400;
            int newHeight = 400;

            if (picWidth >= picHeight){
                newWidth = 400;
                // Integer division rounds down, so 900x500 gives a height of 500*400/900 = 222.
                newHeight = picHeight * newWidth / picWidth;
            }else {
                newHeight = 400;
                newWidth = picWidth * newHeight / picHeight;

            }

            bmp = Bitmap.createScaledBitmap(bmp,
                    newWidth,
                    newHeight,
                    true);
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);

        byte[] imageArr = baos.toByteArray();
        // Base64.DEFAULT breaks the text into lines, so stored image strings contain newlines.
        return Base64.encodeToString(imageArr, Base64.DEFAULT);
    }

    /**
     * Unpacks a whole gzip byte array into UTF-8 text through a 32-byte buffer. Any IOException,
     * which includes empty input, truncated data or bytes that are not gzip, returns an empty
     * string, so callers treat a failed download the same as an empty reply.
     */
    public static String decompressGzip(byte[] compressed) {
        try {
            ByteArrayInputStream bis = new ByteArrayInputStream(compressed);
            GZIPInputStream gis = new GZIPInputStream(bis, 32);
            byte[] data = new byte[32];
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            int bytesRead;
            while ((bytesRead = gis.read(data)) != -1) {
                bos.write(data, 0, bytesRead);
            }
            gis.close();
            bis.close();
            return bos.toString("UTF-8");
        } catch (IOException e) {
            Log.d("LogTag", " decompressGZIP -------------EXX " + e.toString());
            return "";
        }
    }

}
