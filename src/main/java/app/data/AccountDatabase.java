/*
 * Wraps one SQLite database: the nested open helper creates nine tables, and the outer class
 * inserts, updates, queries and deletes rows in them. Callers must call open() before any data
 * method, because database is only assigned there, and release the connection with
 * closeDatabase(). Field lists are applied in two stages: rows go into table_temp through
 * insertTempField, hasFieldsChanged compares them with field_table, and copyTempFieldsToFields
 * replaces field_table with them. Company data behaves as a single row: saveCompany inserts only
 * into an empty company_table and otherwise overwrites every row, and the getCompany readers
 * return the first row's column or an empty string.
 */
package app.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

public class AccountDatabase {

	/**
	 * Null until open() runs, so every query method throws NullPointerException if called first.
	 */
	public  SQLiteDatabase database;
	/**
	 * Created anew on each open(); closeDatabase closes the database through it.
	 */
	public  AppDatabaseOpener helper;

	public final Context context;

	public static class AppDatabaseOpener extends SQLiteOpenHelper {

		private final static String db_name = "alyemenia";

		/**
		 * Raising this makes Android call onUpgrade on installs that hold an older version.
		 */
		private final static int version = 4;

		public AppDatabaseOpener(Context context) {
			super(context, db_name, null, version);

		}

		@Override
		public void onCreate(SQLiteDatabase database) {
			// k_s_savelogin10 holds the text "true" or "false", as written by
			// insertStudentIfAbsent and setAutoLogin.
			database.execSQL("CREATE TABLE if not exists student_table (" + "_id" + " text  PRIMARY KEY ," + "k_s_AR_NAME1"
					+ " text," + "k_s_EN_NAME2" + " text," + "k_s_order4"
					+ " integer," + "k_s_udate5" + " text," + "k_s_image_url7"
					+ " text," + "k_s_pass8" + " text,"
					+ " k_s_state6 integer," + "k_t_acadimic9" + " text,k_s_savelogin10 text,k_s_image3 text);");

			database.execSQL("CREATE TABLE if not exists "
					+ "field_table" + " (" + "_id" + "  text PRIMARY KEY ," + "k_f_AR_NAME1"
					+ " text," + "k_f_EN_NAME2" + " text," + "k_f_order4"
					+ " integer," + "k_f_udate5" + " text,"
					+ "k_f_state6" + " integer," + "k_f_image_url9"
					+ " text,k_f_image3 text);");

			// No primary key here; saveCompany keeps the table to one logical row by updating
			// every row once any row exists.
			database.execSQL("CREATE TABLE if not exists "
					+ "company_table" + " (" + "_id" + " text ," + "k_c_AR_NAME1" + " text," + "k_c_EN_NAME2"
					+ " text," + "k_c_AR_NAME_FOR3" + " text," + "k_c_EN_NAME_FOR4" + " text," + "k_c_order6"
					+ " integer," + "k_c_udate7" + " text," + "k_c_phone9"
					+ " text," + "k_c_email10" + " text, "
					+ "k_c_studmanual11" + " text, "
					+ "k_c_NotGenID16" + " text, "
					+ "k_c_about12" + " text, "
					+ "k_c_imageurl13" + " text, "
					+ "k_c_key15" +" text, "
					+ "k_c_slider114" +" BLOB," + "k_c_slider215" +" BLOB," + "k_c_slider316" +" BLOB,"
					+ "k_c_abouttitle17" + " text, "
					+ "k_c_aboutimg19" + " BLOB, "
					+ "k_c_studmantitle18" + " text, "
					+ "k_c_studmanuimg20" + " BLOB, "
					+ "k_c_link121" +" text, "
					+ "k_c_link1title22" + " text, "
					+ "k_c_link1img23" + " BLOB, "
					+ "k_c_link224" + " text, "
					+ "k_c_link2title25" + " text, "
					+ "k_c_link2img26" + " BLOB, "
					+ "k_c_state8"
					+ " integer,k_c_image5 text);");

			// No primary key either; insertNotification stops duplicate (student, notification id)
			// pairs by checking before it inserts.
			database.execSQL("CREATE TABLE if not exists "
					+ "nots_table" + " (" + "_id" + " text  ," + "k_t_at_Notification1"
					+ " text," + "k_t_EN_NAME2" + " text," + "k_t_ar_short3" + " text," +
					"k_t_en_short4"
					+ " text," + "k_t_image5" + " text," +
					"k_t_image12" + " text," +
					"k_t_order7"
					+ " integer," + "k_t_udate8" + " text,k_t_cdate14 text,k_t_writer15 text,"
					+ "k_t_state10"
					+ " integer," + "fk_t_student_id11" + " text,"+ "k_t_detael9" + " text,"
					+ "k_t_seen13" + " text," + "fk_t_fild_id6"
					+ " text);");

			database.execSQL("CREATE TABLE if not exists "
					+ "table_app" + " (" + "_id" + " text,"+ "k_app_AR_NAME1"
					+ " text," + "k_app_EN_NAME2" + " text," + "k_app_ar_about3"
					+ " text," + "k_app_en_about4" + " text);");

            // The first seven columns match field_table in the same order; hasFieldsChanged
            // compares the two tables by column index, so reordering either table breaks that
            // comparison.
            database.execSQL("CREATE TABLE if not exists "
                    + "table_temp" + " (" + "_id" + "  text PRIMARY KEY ," + "k_f_AR_NAME1"
                    + " text," + "k_f_EN_NAME2" + " text," + "k_f_order4"
                    + " integer," + "k_f_udate5" + " text,k_f_state6" + " integer,"
                    + "k_f_image_url9" + " text);");

			database.execSQL("CREATE TABLE if not exists "
					+ "table_works" + " (" + "_id" + " text," + "k_w1"
					+ " text," + "k_w2" + " text," + "k_w3"
					+ " BLOB," + "k_w5" + " text," + "k_w6" + " text,k_w7"
					+ " integer,k_w8" + " integer,k_w4" + " text);");

			// _id is an autoincrement integer, so insertStatusRow leaves it out and SQLite assigns
			// it.
			database.execSQL("CREATE TABLE if not exists "
					+ "table_7alah" + " (" + "_id" + " integer Primary Key Autoincrement" + " ," + "k_71"
					+ " text," + "k_72" + " text," + "k_75"
					+ " text," + "k_73" + " text," + "k_74" + " text,k_777"
					+ " integer,k_76" + " text);");

			// Reuses student column names for sent-message data; insertSentRecord holds the
			// mapping from its parameters to these columns.
			database.execSQL("CREATE TABLE if not exists "
					+ "sent_table" + " (" + "_id" + " text,"
					+ "k_t_acadimic9"  +" text," + "k_s_image_url7" + " text,"
					+ "k_s_state6" + " text,"
					+ "k_s_order4" + " text,"
					+ "k_s_AR_NAME1" + " text,"
					+ "k_s_image3" + " text, "
					+ "k_s_EN_NAME2" + " text,"
					+ "k_s_pass8" + " text,k_s_udate5" + " integer);");
		}

		@Override
		public void onUpgrade(SQLiteDatabase database, int oldVersion,
				int newVersion) {
			database.execSQL("CREATE TABLE if not exists student_table (" + "_id" + " text  PRIMARY KEY ," + "k_s_AR_NAME1"
					+ " text," + "k_s_EN_NAME2" + " text," + "k_s_order4"
					+ " integer," + "k_s_udate5" + " text," + "k_s_image_url7"
					+ " text," + "k_s_pass8" + " text,"
					+ " k_s_state6 integer," + "k_t_acadimic9" + " text,k_s_savelogin10 text,k_s_image3 text);");

			database.execSQL("CREATE TABLE if not exists "
					+ "field_table" + " (" + "_id" + "  text PRIMARY KEY ," + "k_f_AR_NAME1"
					+ " text," + "k_f_EN_NAME2" + " text," + "k_f_order4"
					+ " integer," + "k_f_udate5" + " text,"
					+ "k_f_state6" + " integer," + "k_f_image_url9"
					+ " text,k_f_image3 text);");

			database.execSQL("CREATE TABLE if not exists "
					+ "company_table" + " (" + "_id" + " text ," + "k_c_AR_NAME1" + " text," + "k_c_EN_NAME2"
					+ " text," + "k_c_AR_NAME_FOR3" + " text," + "k_c_EN_NAME_FOR4" + " text," + "k_c_order6"
					+ " integer," + "k_c_udate7" + " text," + "k_c_phone9"
					+ " text," + "k_c_email10" + " text, "
					+ "k_c_studmanual11" + " text, "
					+ "k_c_NotGenID16" + " text, "
					+ "k_c_about12" + " text, "
					+ "k_c_imageurl13" + " text, "
					+ "k_c_key15" +" text, "
					+ "k_c_slider114" +" BLOB," + "k_c_slider215" +" BLOB," + "k_c_slider316" +" BLOB,"
					+ "k_c_abouttitle17" + " text, "
					+ "k_c_aboutimg19" + " BLOB, "
					+ "k_c_studmantitle18" + " text, "
					+ "k_c_studmanuimg20" + " BLOB, "
					+ "k_c_link121" +" text, "
					+ "k_c_link1title22" + " text, "
					+ "k_c_link1img23" + " BLOB, "
					+ "k_c_link224" + " text, "
					+ "k_c_link2title25" + " text, "
					+ "k_c_link2img26" + " BLOB, "
					+ "k_c_state8"
					+ " integer,k_c_image5 text);");

			database.execSQL("CREATE TABLE if not exists "
					+ "nots_table" + " (" + "_id" + " text  ," + "k_t_at_Notification1"
					+ " text," + "k_t_EN_NAME2" + " text," + "k_t_ar_short3" + " text," +
					"k_t_en_short4"
					+ " text," + "k_t_image5" + " text," +
					"k_t_image12" + " text," +
					"k_t_order7"
					+ " integer," + "k_t_udate8" + " text,k_t_cdate14 text,k_t_writer15 text,"
					+ "k_t_state10"
					+ " integer," + "fk_t_student_id11" + " text,"+ "k_t_detael9" + " text,"
					+ "k_t_seen13" + " text," + "fk_t_fild_id6"
					+ " text);");

			database.execSQL("CREATE TABLE if not exists "
					+ "table_app" + " (" + "_id" + " text,"+ "k_app_AR_NAME1"
					+ " text," + "k_app_EN_NAME2" + " text," + "k_app_ar_about3"
					+ " text," + "k_app_en_about4" + " text);");

            database.execSQL("CREATE TABLE if not exists "
                    + "table_temp" + " (" + "_id" + "  text PRIMARY KEY ," + "k_f_AR_NAME1"
                    + " text," + "k_f_EN_NAME2" + " text," + "k_f_order4"
                    + " integer," + "k_f_udate5" + " text,k_f_state6" + " integer,"
                    + "k_f_image_url9" + " text);");
			database.execSQL("CREATE TABLE if not exists "
					+ "table_works" + " (" + "_id" + " text," + "k_w1"
					+ " text," + "k_w2" + " text," + "k_w3"
					+ " BLOB," + "k_w5" + " text," + "k_w6" + " text,k_w7"
					+ " integer,k_w8" + " integer,k_w4" + " text);");

			database.execSQL("CREATE TABLE if not exists "
					+ "table_7alah" + " (" + "_id" + " integer Primary Key Autoincrement" + " ," + "k_71"
					+ " text," + "k_72" + " text," + "k_75"
					+ " text," + "k_73" + " text," + "k_74" + " text,k_777"
					+ " integer,k_76" + " text);");

			database.execSQL("CREATE TABLE if not exists "
					+ "sent_table" + " (" + "_id" + " text,"
					+ "k_t_acadimic9"  +" text," + "k_s_image_url7" + " text,"
					+ "k_s_state6" + " text,"
					+ "k_s_order4" + " text,"
					+ "k_s_AR_NAME1" + " text,"
					+ "k_s_image3" + " text, "
					+ "k_s_EN_NAME2" + " text,"
					+ "k_s_pass8" + " text,k_s_udate5" + " integer);");

		}
	}

	/**
	 * Stores the context only; nothing is opened until open() is called.
	 */
	public AccountDatabase(Context context){
		this.context = context;
	}

	/**
	 * Returns this so a call like new AccountDatabase(ctx).open() yields a ready instance;
	 * getWritableDatabase creates or upgrades the file as needed.
	 */
	public AccountDatabase open(){
		helper = new AppDatabaseOpener(context);
		database = helper.getWritableDatabase();
		return this;
	}

	/**
	 * Does nothing when open() was never called, since helper is still null.
	 */
	public void closeDatabase(){
		if (null != helper){
			helper.close();
		}
	}

	/**
	 * True when company_table has at least one row; the moveToFirst result is not used, only the
	 * count.
	 */
	public  boolean hasCompany(){
		Cursor query = database.query("company_table",new String[]{"_id"},null,null,null, null, null, null);
		query.moveToFirst();
		boolean present = query.getCount()>0;
		query.close();
		return present;
	}

	// true when the temp fields differ from the stored active fields
	public boolean hasFieldsChanged(){
		// Both cursors keep only rows with state 0 or 1, and the caller's copy step uses the same
		// filter through getTempFields.
		Cursor tableFields = this.getActiveFields();
		Cursor tempFields = this.getTempFields();
		// An empty active list always counts as changed, so the first sync copies the temp rows
		// across.
		if (!tableFields.moveToFirst() || !(tableFields.getCount()>0)){
			tableFields.close();
			tempFields.close();
			return true;
		}
		// With no temp rows there is nothing to apply, so the result is false even when
		// field_table has rows.
		if (!tempFields.moveToFirst()){

			tableFields.close();
			tempFields.close();
			return false;
		}

		// Differing row counts, for example 3 active against 4 temp, count as changed without
		// comparing values.
		if (!(tableFields.getCount() == tempFields.getCount())) {
			tableFields.close();
			tempFields.close();
			return true;
		}

		boolean equal = false;
		// Rows are compared by position, first with first and second with second; active (A,B)
		// against temp (A,C) returns true at the second row's first column, and the same rows in a
		// different order also return true.
		do{

			// Uses the temp table's seven columns, so field_table's extra last column k_f_image3
			// is never compared.
			for(int i = 0 ; i<tempFields.getColumnCount();i++){
				equal = equal || !TextUtils.equals(tableFields.getString(i),tempFields.getString(i));
				if (equal){
					Log.d("LogTag",tempFields.getString(i) + "<<<<<<>>>>>>>" +tableFields.getString(i));
					tableFields.close();
					tempFields.close();
					return true;
				}
			}
		}while(tempFields.moveToNext()&&tableFields.moveToNext());



		tableFields.close();
		tempFields.close();
		return false;
	}

	/**
	 * Inserts only when no row has this _id; an existing student is left as it is even if the
	 * other arguments differ.
	 */
	public void insertStudentIfAbsent(String id, String pass, String arName, String enName, String udate,
									  String imageurl, int order, int state, String acadNo){
		Cursor student = database.query("student_table", null, "_id = ? ",new String[]{id}, null, null, null, null);
		student.moveToFirst();

		if (student.getCount()<1){
			ContentValues insertValues = new ContentValues();
			insertValues.put("_id", id);
			insertValues
					.put("k_s_AR_NAME1", arName);
			insertValues
					.put("k_s_EN_NAME2", enName);
			insertValues.put("k_s_order4", order);
			insertValues.put("k_s_state6", state);
			insertValues.put("k_s_udate5", udate);
			insertValues.put("k_t_acadimic9", acadNo);
			insertValues.put("k_s_pass8", pass);
			// A new student starts with automatic login off.
			insertValues.put("k_s_savelogin10", "false");
			insertValues.put("k_s_image_url7", imageurl);
			database.insert("student_table", null, insertValues);
			Log.d("TARVEN", "inserted Student: " + id);

		}
		student.close();
	}

	/**
	 * Plain insert with no existence check; _id is the primary key of table_temp, so a repeated id
	 * makes insert return -1 instead of adding a row.
	 */
	public void insertTempField(String id, String arName, String enName, String udate,
								String imageurl, int order, int state){
			ContentValues insertValues = new ContentValues();
			insertValues.put("_id", id);
			insertValues
					.put("k_f_AR_NAME1", arName);
			insertValues
					.put("k_f_EN_NAME2", enName);
			insertValues.put("k_f_order4", order);
			insertValues.put("k_f_state6", state);
			insertValues.put("k_f_udate5", udate);
			insertValues.put("k_f_image_url9", imageurl);
			database.insert("table_temp", null, insertValues);
			Log.d("TARVEN", "inserted Temp Field: " + id);
	}

	/**
	 * Mapping: recipients to k_t_acadimic9, receivedCount to k_s_image_url7, sentCount to
	 * k_s_state6, date to k_s_order4, notificationId to k_s_AR_NAME1, text to k_s_image3, title to
	 * k_s_EN_NAME2, order to k_s_udate5, typeName to k_s_pass8; _id stays null.
	 */
	public void insertSentRecord(String notificationId,String title,String text,String date,String recipients, String receivedCount, String sentCount, int order, String typeName){
		ContentValues insertValues = new ContentValues();
		insertValues.put("k_t_acadimic9", recipients);
		insertValues.put("k_s_image_url7", receivedCount);
		insertValues.put("k_s_state6", sentCount);
		insertValues.put("k_s_order4", date);
		insertValues.put("k_s_AR_NAME1", notificationId);
		insertValues.put("k_s_image3", text);
		insertValues.put("k_s_EN_NAME2", title);
		insertValues.put("k_s_udate5", order);
		insertValues.put("k_s_pass8", typeName);

		database.insert("sent_table", null, insertValues);

	}

	/**
	 * Always adds a new row; repeated calls with the same student produce several rows.
	 */
	public void insertStatusRow(String studentId, String studentName, String receivedDate, String levelId,String levelName, String statusText, int status){
		ContentValues insertValues = new ContentValues();
		insertValues.put("k_71", studentId);
		insertValues.put("k_72", studentName);
		insertValues.put("k_75", receivedDate);
		insertValues.put("k_73", levelId);
		insertValues.put("k_74", levelName);
		insertValues.put("k_76", statusText);
		insertValues.put("k_777", status);
		database.insert("table_7alah", null, insertValues);
	}

	public void insertNotification(String NoID, String at_Notification1, String EN_NAME2, String udate,
								   String ImageUrl, int order, String ar_short3, String en_short4, String FK_T_Field_ID6, String detail,String studentId,int state, String createDate, String writer ){
		// Matching both ids means the same notification id can be stored once for each student.
		Cursor existing = database.query("nots_table", null, "fk_t_student_id11 = ? and _id = ? ",new String[]{String.valueOf(studentId), NoID}, null, null, null, null);
		try{

			existing.moveToFirst();
			Log.d("TAG", "insert NOT: NOT ID "+NoID);
			Log.d("TAG", "insert NOT: Stud ID "+studentId);
			Log.d("TAG", "insert NOT: c.getCount()<1 "+(existing.getCount()<1));

			// Only a missing pair is inserted; an existing row keeps its old text and seen flag.
			if (existing.getCount()<1){
				// Insert errors are logged and swallowed; on a constraint failure insert returns
				// -1, which is what l logs.
				try{
					ContentValues insertValues = new ContentValues();
					insertValues.put("_id", NoID);
					insertValues
							.put("k_t_at_Notification1", at_Notification1);
					insertValues
							.put("k_t_EN_NAME2", EN_NAME2);
					insertValues.put("k_t_order7", order);
					insertValues.put("k_t_udate8", udate);
					insertValues.put("k_t_cdate14",createDate);
					insertValues.put("k_t_writer15", writer);
					// The image URL goes to k_t_image12; k_t_image5 is never written here.
					insertValues.put("k_t_image12", ImageUrl);
					insertValues.put("fk_t_student_id11", studentId);
					insertValues.put("k_t_state10", state);
					insertValues.put("k_t_ar_short3", ar_short3);
					insertValues.put("k_t_en_short4", en_short4);
					insertValues.put("k_t_detael9", detail);
					insertValues.put("fk_t_fild_id6", FK_T_Field_ID6);
					//default not seen
					insertValues.put("k_t_seen13", "0");
					long l = database.insert("nots_table", null, insertValues);
					Log.d("TAG", "inserted Notification ID : "+NoID);
					Log.d("TAG", "Long l  : "+l);
				}catch (Exception e){
					Log.d("TAG", ">>>>>>>>>>>>>>>>> "+e.getMessage());
				}

			}
		}
		catch (Exception e){
            if (existing != null) {
				existing.close();
			}
		}

		existing.close();

	}

	/**
	 * Changes nothing when no student has this _id.
	 */
	public void updateStudentPassword(String studentID, String password){
		ContentValues updateValues = new ContentValues();
		updateValues.put("k_s_pass8",password);
		database.update("student_table", updateValues, "_id=?", new String[] { String.valueOf(studentID) });
	}

	/**
	 * True only when at least one row was removed.
	 */
	public boolean deleteStudent(String userId){
		return database.delete("student_table", "_id=?",new String[]{userId})>0;
	}

	/**
	 * Stores the boolean as the text "true" or "false"; any exception is logged and dropped, so
	 * the caller gets no sign of failure.
	 */
	public void setAutoLogin(String studentId, boolean keepSigned){
		try{
			ContentValues updateStudent = new ContentValues();
			updateStudent.put("k_s_savelogin10", ""+String.valueOf(keepSigned));
			database.update("student_table", updateStudent, "_id=?",new String[]{String.valueOf(studentId)});
		}
		catch (Exception e){
			Log.d("LogTag","any");
		}
	}

	/**
	 * Empties field_table first, then inserts each temp row with state 0 or 1; temp rows with
	 * other states are dropped, and k_f_image3 is not carried over, so it is null in every copied
	 * row.
	 */
	public void copyTempFieldsToFields(){
		database.delete("field_table",null,null);
		Cursor temp = getTempFields();

		// A fresh cursor sits before its first row, so moveToNext starts at the first row.
		while (temp.moveToNext()){
			String id = temp.getString(temp.getColumnIndexOrThrow("_id"));
			String Arabic = temp.getString(temp.getColumnIndexOrThrow("k_f_AR_NAME1"));
			String English = temp.getString(temp.getColumnIndexOrThrow("k_f_EN_NAME2"));
			String udate = temp.getString(temp.getColumnIndexOrThrow("k_f_udate5"));
			String img = temp.getString(temp.getColumnIndexOrThrow("k_f_image_url9"));
			int order = temp.getInt(temp.getColumnIndexOrThrow("k_f_order4"));
			int k_f_state6 = temp.getInt(temp.getColumnIndexOrThrow("k_f_state6"));
			ContentValues insertValues = new ContentValues();
			insertValues.put("_id", id);
			insertValues
					.put("k_f_AR_NAME1", Arabic);
			insertValues
					.put("k_f_EN_NAME2", English);
			insertValues.put("k_f_order4", order);
			insertValues.put("k_f_state6", k_f_state6);
			insertValues.put("k_f_udate5", udate);
			insertValues.put("k_f_image_url9", img);
			database.insert("field_table", null, insertValues);
			Log.d("TARVEN", "inserted Field: " + id);
		}
		temp.close();
	}

	/**
	 * Upserts by _id: inserts when the key is absent and otherwise overwrites every column of the
	 * matching row with these values.
	 */
	public void saveWork(String key, String heading, String title, byte[] img, String udate, String text,int order,int state,String link){
		Cursor work = database.query("table_works", null, "_id = ? ",new String[]{key}, null, null, null, null);
		work.moveToFirst();


		ContentValues insertValues = new ContentValues();
		insertValues.put("_id", key);
		insertValues.put("k_w1", heading);
		insertValues.put("k_w2", title);
		insertValues.put("k_w7", order);
		insertValues.put("k_w8", state);
		insertValues.put("k_w6", udate);
		insertValues.put("k_w3", img);
		insertValues.put("k_w5", text);
		insertValues.put("k_w4", link);
		if (work.getCount()<1){
			database.insert("table_works", null, insertValues);
		}
		else{
			database.update("table_works", insertValues, "_id = ? ",new String[]{key});
		}
		Log.d("LogTag", "inserted work: " + key);
		work.close();
	}

	/**
	 * Puts every column into one ContentValues, then inserts it into an empty table or updates the
	 * existing rows.
	 */
	public void saveCompany(String groupid,String email,String arname,String enname
			,String udate,String phone,int order,int state,String arnamefor,String ennamefor,
							String studmanual, String aboutApp, String logourl,
							byte[] slider1,byte[] slider2,byte[] slider3, String abouttitle_,
							byte[] aboutimg_, String studmanualTitle_,
							byte[] studmanualimg_,String link1,String link1title_,
							byte[] link1img_,String link2,String link2title_,
							byte[] link2img_){

		ContentValues  ContentValuesupdate = new ContentValues();
		ContentValuesupdate.put("_id", groupid);
		ContentValuesupdate
				.put("k_c_AR_NAME1", arname);
		ContentValuesupdate
				.put("k_c_EN_NAME2", enname);
		ContentValuesupdate
				.put("k_c_AR_NAME_FOR3", arnamefor);
		ContentValuesupdate.put("k_c_EN_NAME_FOR4", ennamefor);
		ContentValuesupdate.put("k_c_order6", order);
		ContentValuesupdate.put("k_c_state8", state);
		ContentValuesupdate.put("k_c_udate7", udate);
		ContentValuesupdate.put("k_c_email10", email);
		ContentValuesupdate.put("k_c_imageurl13", logourl);
		ContentValuesupdate.put("k_c_studmanual11", studmanual);
		ContentValuesupdate.put("k_c_about12", aboutApp);
		ContentValuesupdate.put("k_c_phone9", phone);
		ContentValuesupdate.put("k_c_slider114",slider1);
		ContentValuesupdate.put("k_c_slider215",slider2);
		ContentValuesupdate.put("k_c_slider316",slider3);

		ContentValuesupdate.put("k_c_abouttitle17",abouttitle_);
		ContentValuesupdate.put("k_c_aboutimg19",aboutimg_);

		ContentValuesupdate.put("k_c_studmantitle18",studmanualTitle_);
		ContentValuesupdate.put("k_c_studmanuimg20",studmanualimg_);

		ContentValuesupdate.put("k_c_link121",link1);
		ContentValuesupdate.put("k_c_link1title22",link1title_);
		ContentValuesupdate.put("k_c_link1img23",link1img_);

		ContentValuesupdate.put("k_c_link224",link2);
		ContentValuesupdate.put("k_c_link2title25",link2title_);
		ContentValuesupdate.put("k_c_link2img26",link2img_);

		// Used only for its row count.
		Cursor student = database.query("company_table", new String[]{"_id"}, null, null, null, null, null, null);
		student.moveToFirst();
		if(student.getCount()<1)
		{
			database.insert("company_table", null, ContentValuesupdate);
			Log.d("TARVEN", "inserted Student: " + groupid);
		}
		else
		{
			// A null where clause updates every row, replacing _id with groupid as well.
			database.update("company_table", ContentValuesupdate,null, null);
		}
		student.close();
	}

	/**
	 * Matches on _id, which saveCompany sets to the last groupid it received.
	 */
	public void updateCompanyImage(String companyId, String image){
		ContentValues updateCompany = new ContentValues();
		updateCompany.put("k_c_image5",image);
		database.update("company_table", updateCompany, "_id=?",
				new String[] { String.valueOf(companyId) });
	}

	/**
	 * Returns an unpositioned cursor that the caller must close; rows with any state other than 0
	 * or 1 are excluded.
	 */
	public final Cursor getTempFields(){
        return database.query("table_temp", null, "k_f_state6 = 0 OR k_f_state6 = ? ", new String[]{"1"}, null, null,
                null, null);

    }

	public  Cursor getActiveFields(){

				return database.query("field_table", null,"k_f_state6 = 0 OR k_f_state6 = ? ", new String[]{"1"}, null, null,
						null, null);

	}

	/**
	 * Unlike the other getters, the cursor is already on its first row, so callers should read
	 * that row before calling moveToNext.
	 */
	public  Cursor getWorks(){

		Cursor query = database.query("table_works", null,null, null, null, null,
						null, null);
		query.moveToFirst();
		return query;
	}

	/**
	 * Returns only students with state 0 or 1; the caller closes the cursor.
	 */
	public  Cursor getStudents(){

		return database.query("student_table", null,"k_s_state6 = 0 OR k_s_state6 = 1 ", null, null, null,
				null, null);
	}

	/**
	 * Returns an empty string when no student has this _id.
	 */
	public String getStudentArabicName(String stdNo){
		Cursor studCursor = database.query("student_table", null, "_id = ?", new String[]{String.valueOf(stdNo)}, null, null,
				null, null);
		String name = studCursor.moveToFirst() ? studCursor.getString(studCursor.getColumnIndexOrThrow("k_s_AR_NAME1")) : "";
		studCursor.close();
		return name;
	}

	/**
	 * Reads the first company row; the result stays empty when the table has no rows, and may be
	 * null when the column is null.
	 */
	public  String getCompanyAbout(){
		String res = "";
		Cursor c = database.query("company_table", new String[]{"k_c_about12"}, null, null, null, null, null, null);
		try{

				if (c.moveToFirst()){
					res = c.getString(0)  ;
				}

			c.close();

		}
		catch (Exception e){
            if (c != null) {
				c.close();
            }
			e.printStackTrace();
		}
		return res ;
	}

	/**
	 * Same first-row read as getCompanyAbout, without the exception handling.
	 */
	public String getCompanyLink1Title(){
		String res = "";
		Cursor c = database.query("company_table", new String[]{"k_c_link1title22"}, null, null, null, null, null, null);


		if (c.moveToFirst()){
			res = c.getString(0);
		}
		c.close();

		return res  ;
	}

	public  String getCompanyLink1(){
		String res = "";
		Cursor c = database.query("company_table", new String[]{"k_c_link121"}, null, null, null, null, null, null);


		if (c.moveToFirst()){
			res = c.getString(0);
		}
		c.close();

		return res  ;
	}

	public  String getCompanyAboutTitle(){
		String res = "";
		Cursor c = database.query("company_table", new String[]{"k_c_abouttitle17"}, null, null, null, null, null, null);


		if (c.moveToFirst()){
			res = c.getString(0);
		}
		c.close();

		return res  ;
	}

	public  String getCompanyStudManual(){
		String res = "";
		Cursor c = database.query("company_table", new String[]{"k_c_studmanual11"}, null, null, null, null, null, null);


		if (c.moveToFirst()){
			res = c.getString(0);
		}
		c.close();

		return res  ;
	}

	public  String getCompanyStudManualTitle(){
		String res = "";
		Cursor c = database.query("company_table", new String[]{"k_c_studmantitle18"}, null, null, null, null, null, null);


		if (c.moveToFirst()){
			res = c.getString(0);
		}
		c.close();

		return res  ;
	}

	/**
	 * Looks up a student by academic number and password together; for example ("1001","x")
	 * returns the _id of the first row with k_t_acadimic9 "1001" and k_s_pass8 "x", or an empty
	 * string.
	 */
	public String findStudentId(String stdNo,String pass){
		String mobFromDb = "";
		Cursor c = database.query("student_table", null, "k_t_acadimic9 = ? and "+"k_s_pass8"+" = ?",
				new String[]{String.valueOf(stdNo), String.valueOf(pass)}, null, null, null, null);
		if (c.moveToFirst()){
			mobFromDb = c.getString(c.getColumnIndexOrThrow("_id"));
		}
		else{
			mobFromDb = "";
		}
		c.close();
		return mobFromDb;
	}

	/**
	 * False when there is no active network or when it reports not connected.
	 */
	public boolean isConnected(){
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = manager.getActiveNetworkInfo();
		return network != null && network.isConnected();
	}

	/**
	 * Removes every notification stored for this student and reports whether any row was deleted.
	 */
	public boolean deleteNotifications(String studentId){
		return database.delete("nots_table", "fk_t_student_id11=?", new String[]{studentId})>0;
	}

	/**
	 * Sets k_t_seen13 to "1" on every notification whose fk_t_student_id11 equals the argument.
	 */
	public void markNotificationsSeen(String acadNo){
		ContentValues notification = new ContentValues();
		notification.put("k_t_seen13","1");
		database.update("nots_table", notification, "fk_t_student_id11=?", new String[] { String.valueOf(acadNo) });
	}

}
