/*
 * Runs a two-screen screen for composing and sending a notification: the first screen takes a
 * type, title and text, and the second takes recipients chosen by level and optional audience,
 * plus an optional image. onCreate reads company ID, key, base URL and IV from shared preferences
 * and the user ID and full name from the intent, then starts TypeLoader and LevelLoader; each
 * later level choice starts AudienceLoader. Each loader fetches an encrypted URL, gunzips the
 * reply with SyncManager.decompressGzip and fills a list of id/name maps whose index 0 is a
 * placeholder, so spinner positions index straight into these lists. Sending joins the fields with
 * the separator, encrypts them, packs them with the image file into a multipart body, and SendTask
 * posts it; a "success" reply resets the form.
 */
package dev.NewTouch.NTYC;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import app.data.SyncManager;
import app.util.media.path.PathUtil;

import dev.NewTouch.NTYC.AlYemenia.R;

import org.apache.http.HttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sending extends AppCompatActivity {
	/**
	 * Labels shown in the recipient ListView, rebuilt by updateRecipientList in the same order as
	 * recipients, so a list position indexes both.
	 */
	public String[] recipientNames;
	public ProgressBar progressBar;
	/**
	 * Built by the send click handler just before SendTask starts, and read by
	 * SendTask.doInBackground, so it must be set before each execute.
	 */
	public HttpEntity requestBody;
	public CardView addReceiversCard;
	public CardView nextCard;
	public CardView imageCard;
	public CardView backCard;
	public CardView sendCard;
	public RelativeLayout firstLayout;
	public LinearLayout secondLayout;
	public EditText titleInput;
	public EditText textInput;
	public Spinner typeSpinner;
	public TextView userNameView;
	/**
	 * Audiences of the selected level, refilled by AudienceLoader; audienceIndex indexes it, and
	 * index 0 is a placeholder whenever it is filled.
	 */
	public ArrayList<HashMap<String, String>> audienceList;
	public String coId;
	public String userId;
	public String coKey;
	public String baseUrl;
	public String fullName;
	/**
	 * Read from a string resource and used to join the positional fields of every request string
	 * this activity builds.
	 */
	public String separator;
	public String iv;
	/**
	 * Notification types from TypeLoader with a placeholder at index 0; typeSpinner positions map
	 * one-to-one onto it.
	 */
	public ArrayList<HashMap<String, String>> typeList;
	public ArrayList<HashMap<String, String>> levelList;
	public View focusView = null;
	public Bitmap selectedImage = null;
	public ImageView imageView;
	/**
	 * Each entry is either a whole level, with audienceId left empty, or a single audience, with
	 * levelId left empty.
	 */
	public ArrayList<Recipient> recipients;
	/**
	 * Position of the chosen level; 0 is the placeholder, and at 0 the add button does nothing.
	 * The level spinner listener also compares against it to spot a real change.
	 */
	public int levelIndex = 0;
	/**
	 * Position of the chosen audience; 0 makes the add button add the whole level instead of one
	 * audience.
	 */
	public int audienceIndex = 0;
	public String logTag = "LogTag";
	/**
	 * Handles the image-source dialog built from R.array.op2: position 1 opens a gallery chooser
	 * with request code 1777, position 0 takes a camera photo with request code 1888.
	 * onActivityResult tells the two results apart by these codes.
	 */
	public DialogInterface.OnClickListener imageSourceListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			File photoFile;
			Uri photoUri;
			switch (which) {
				case 1:
					Intent intent = new Intent();
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(Intent.createChooser(intent, "Select Picture"), 1777);
					break;
				case 0:
					// From API 23 the camera permission is granted at run time; when it is
					// missing, the permissions are requested again and no camera starts, so the
					// user has to pick the item a second time.
					if (Build.VERSION.SDK_INT >= 23) {
						if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
							retryPermissions(Sending.this);
						} else {
							File direct = new File(Environment.getExternalStorageDirectory() + "/test/");
							// The mkdir result is only logged; an existing directory is fine, and
							// a failed mkdir lets the camera launch anyway.
							if (!direct.exists() && direct.mkdir()) {
								Log.d(logTag, "Directory created Successfully");
							}

							// The photo always goes to this fixed file, so each capture overwrites
							// the last one; onActivityResult decodes the same path for request
							// code 1888.
							String photoPath = Environment.getExternalStorageDirectory().getPath() + "/test/testfile.jpg";
							photoFile = new File(photoPath);
							photoUri = Uri.fromFile(photoFile);
							launchCamera(photoUri);
						}
					} else {
						// Below API 23 permissions are granted at install time, so the camera is
						// started with no run-time check.
						new File(Environment.getExternalStorageDirectory() + "/test/").mkdir();
						String photoPath = Environment.getExternalStorageDirectory().getPath() + "/test/testfile.jpg";
						photoFile = new File(photoPath);
						photoUri = Uri.fromFile(photoFile);
						launchCamera(photoUri);
					}
					break;
			}
		}
	};

	/**
	 * Sends a capture intent that writes the photo to photoUri. From API 24 a file: URI may not be
	 * handed to another app, so the path is turned into a content URI through FileProvider with
	 * the authority package name + ".provider", and the read flag grants the camera app access to
	 * it.
	 */
	public void launchCamera(Uri photoUri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		if (Build.VERSION.SDK_INT >= 24) {
			File photoFile = new File(photoUri.getPath());
			photoUri = FileProvider.getUriForFile(getApplicationContext(), getApplicationContext().getPackageName() + ".provider", photoFile);
		}
		intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		// start the image capture Intent
		if (intent.resolveActivity(getApplicationContext().getPackageManager()) != null) {
			startActivityForResult(intent, 1888);
		}
	}

	/**
	 * Returns at once below API 21 or when camera, read-storage and write-storage are all granted;
	 * otherwise it asks for all three together, even if only one is missing.
	 */
	public final void requestCameraPermissions() {
		if (Build.VERSION.SDK_INT < 21) {
			return;
		}
		boolean cameraPermisssionGranted = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
		boolean readStoragePermisssionGranted = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		boolean writeStoragePermisssionGranted = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
		if (cameraPermisssionGranted && readStoragePermisssionGranted && writeStoragePermisssionGranted) {
			return;
		}
		// ask for permission
		final String[] permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
		ActivityCompat.requestPermissions(this, permissions, 1888);
	}

	/**
	 * Wires both screens, reads configuration, starts the type and level loads and puts focus on
	 * the title; the first screen is visible and the second hidden at start.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sending);
		progressBar = findViewById(R.id.progressBar);
		typeSpinner = findViewById(R.id.spinner26);
		firstLayout = findViewById(R.id.rl_1);
		secondLayout = findViewById(R.id.ll_2);
		titleInput = findViewById(R.id.edtxtTitle);
		textInput = findViewById(R.id.edtxtText);
		imageView = findViewById(R.id.imageView);
		imageView.setImageResource(R.drawable.ic_menu_camera);
		typeList = new ArrayList<HashMap<String, String>>();
		levelList = new ArrayList<HashMap<String, String>>();
		audienceList = new ArrayList<HashMap<String, String>>();

		// Missing preference keys become empty strings, which then go into the URLs and
		// SyncManager.encryptRequest unchanged.
		SharedPreferences sharedpref = getSharedPreferences(getString(R.string.shPref), Context.MODE_PRIVATE);
		secondLayout.setVisibility(View.GONE);
		firstLayout.setVisibility(View.VISIBLE);
		coId = sharedpref.getString("CoID", "");
		coKey = sharedpref.getString("CoKey", "");
		separator = getString(R.string.spl);
		baseUrl = sharedpref.getString("BASE_URL", "");
		iv = sharedpref.getString("ivv", "");
		Intent in = getIntent();
		userId = in.getStringExtra("id");
		in.getStringExtra("name");
		fullName = in.getStringExtra("fullName");
		userNameView = findViewById(R.id.tv_UserName);
		userNameView.setText(fullName);
		recipients = new ArrayList<Recipient>();
		// Asks for the permissions up front so the camera branch usually finds them granted.
		requestCameraPermissions();
		sendCard = findViewById(R.id.cv_sendNotif);
		// Builds and posts a notification; it needs at least one recipient, otherwise a centered
		// toast is shown and nothing is sent.
		sendCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (recipients.size() > 0) {
					String title = titleInput.getText().toString();
					String text = textInput.getText().toString();
					// With no image selected, these placeholder bytes are what get written to the
					// temp file and uploaded as file1.
					byte[] imageByteArray = "n".getBytes();
					String typeId;
					Bitmap image = selectedImage;
					if (image != null) {
						int realWidth = image.getWidth();
						int realHeight = image.getHeight();

						// Shrinks only a large bitmap with a side over 1000 px, keeping the aspect
						// ratio with integer division. Example: 4000x3000 at 4 bytes per pixel is
						// 48,000,000 bytes, so height = 3000*1000/4000 = 750 and width = 1000; a
						// 1500x3000 image becomes 500x1000. A 1200x100 image (480,000 bytes) is
						// left as is.
						if (image.getByteCount() > 800000 && (realWidth > 1000 || realHeight > 1000)) {
							// scale the longer side down to 1000 pixels
							if(realWidth >= realHeight){
								realHeight = realHeight * 1000 / realWidth;
								realWidth = 1000;
							}
							else{
								realWidth = realWidth * 1000 / realHeight;
								realHeight = 1000;
							}
							image = Bitmap.createScaledBitmap(image, realWidth, realHeight, true);
						}

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						// PNG is lossless, so the quality argument 0 has no effect and the file
						// keeps every pixel of the possibly scaled bitmap.
						image.compress(Bitmap.CompressFormat.PNG, 0, baos);
						imageByteArray = baos.toByteArray();
					}
					// Maps the spinner position straight into typeList; the Next check already
					// ruled out the placeholder at position 0.
					typeId = typeList.get(typeSpinner.getSelectedItemPosition()).get("id");
					JSONArray jsonArray = new JSONArray();
					// Each recipient becomes one JSON object with gud_* keys; fields that were
					// never set go out as their empty defaults. A JSONException only drops that
					// recipient and is logged.
					for (int i = 0; i < recipients.size(); i++) {
						String levelId = recipients.get(i).levelId;
						String audienceId = recipients.get(i).audienceId;
						String levelName = recipients.get(i).levelName;
						String audienceName = recipients.get(i).audienceName;
						String dateString = recipients.get(i).dateString;
						JSONObject notifObj;
						try {
							notifObj = new JSONObject();
							notifObj.put("gud_lev_id", levelId).put("gud_anl_id", audienceId).put("gud_lev_name", levelName).put("gud_anl_name", audienceName).put("dt_string", dateString);
							jsonArray.put(notifObj);
						}
						catch (JSONException e) {
							e.printStackTrace();
							Log.d("LogTag", e.toString());
						}
					}
					// The eight fields are positional: title, text, two empty fields, type ID, 0,
					// user ID and the recipients array as text. Their order and count have to stay
					// fixed, because the separator is the only delimiter.
					String sendArgs = title + separator + text + separator + "" + separator + "" + separator + typeId + separator + 0 + separator + userId + separator + jsonArray;
					Log.d("LogTag", sendArgs);
					// The joined string is encrypted with the company ID, key and IV, then wrapped
					// as {"data": ...}; this JSON text becomes the jsonKey part.
					String st = SyncManager.encryptRequest(coId, sendArgs, coKey, iv);
					JSONObject data = new JSONObject();
					try {
						data.put("data", st);
					}
					catch (JSONException e) {
						e.printStackTrace();
					}

					// The array is empty only when every put failed; then nothing is sent and no
					// message is shown.
					if (jsonArray.length() > 0) {
						Log.d("LogTag", "jsonArray.toString() : " + jsonArray.toString());
						Log.d("LogTag", "jsonArray1.toString() : " + data.toString());
						String json = data.toString();
						FileOutputStream fos;
						File file = null;
						// The image bytes go to a fixed temp/compressed.png on external storage
						// and overwrite it on every send; a write failure shows the exception
						// message and clears file.
						File direct = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp");
						if (!direct.exists() && direct.mkdirs()) {
							Log.d(logTag, "Directory created Successfully");
						}
						try {
							String fname = "compressed";
							String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/temp" + "/" + fname + ".png";
							file = new File(filePath);
							fos = new FileOutputStream(file);
							fos.write(imageByteArray);
							fos.close();
						}
						catch (Exception e) {
							Toast.makeText(Sending.this, e.getMessage(), Toast.LENGTH_LONG).show();
							file = null;
						}
						MultipartEntityBuilder builder = MultipartEntityBuilder.create();
						builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);

						builder.addPart("jsonKey", new StringBody(json, ContentType.TEXT_PLAIN));

						// When building the file part throws, the part is left out and only
						// logged, so the request goes with jsonKey and end but no file1.
						try {
							builder.addPart("file1", new FileBody(file, ContentType.DEFAULT_BINARY));
						}
						catch (Exception e) {
							Log.d(logTag, "Can not send file");
						}
						ContentType mediaType = ContentType.TEXT_PLAIN;
						builder.addPart("end", new StringBody("\r\n", mediaType));
						// This boundary string has to match the one SendTask puts in its
						// Content-Type header, because the header is set by hand and not taken
						// from the entity; changing one needs the other changed too.
						builder.setBoundary("--------------------------696364980661832321964596");
						requestBody = builder.build();

						// The upload runs off the UI thread; the only hand-off is the requestBody
						// field set just above.
						SendTask sendTask = new SendTask();
						sendTask.execute("");
					}
				} else {
					Toast toast = Toast.makeText(Sending.this, "يجب تحديد مستقبل أو أكثر !", Toast.LENGTH_SHORT);
					toast.setGravity(Gravity.CENTER, 0, 0);
					toast.show();
				}
			}
		});

		imageCard = findViewById(R.id.cv_Image);
		// Shows the image-source choices from R.array.op2 and routes the tap to
		// imageSourceListener.
		imageCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Sending.this);
				builder.setItems(getResources().getStringArray(R.array.op2), imageSourceListener);
				builder.create().show();
			}
		});
		backCard = findViewById(R.id.cv_back);
		// Goes back to the first screen; titles, text, recipients and the image all stay as they
		// are.
		backCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				secondLayout.setVisibility(View.GONE);
				firstLayout.setVisibility(View.VISIBLE);
			}
		});

		addReceiversCard = findViewById(R.id.cv_AddRecivers);
		// Adds the current level or audience to recipients. Audience 0 adds the whole level unless
		// that level ID is already listed. A single audience is refused if its ID is already
		// listed, or if its level was added whole. Audience entries never get a levelId, so
		// duplicateLevel only matches whole-level entries.
		addReceiversCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (levelIndex != 0) {
					if (audienceIndex == 0) {
						Recipient currRecipient = new Recipient();
						currRecipient.levelId = levelList.get(levelIndex).get("id");
						currRecipient.levelName = levelList.get(levelIndex).get("name");
						boolean duplicate = false;
						for (Recipient recipient : recipients) {
							if (TextUtils.equals(recipient.levelId, currRecipient.levelId)) {
								duplicate = true;
							}
						}
						if (!duplicate) {
							recipients.add(currRecipient);
						} else {
							Toast toast = Toast.makeText(Sending.this, "تكرار - هذه المجموعة مضافة من قبل", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					} else {
						String currLevelId = levelList.get(levelIndex).get("id");
						String currLevelName = levelList.get(levelIndex).get("name");
						boolean duplicateLevel = false;
						for (Recipient recipient : recipients) {
							if (TextUtils.equals(recipient.levelId, currLevelId)) {
								duplicateLevel = true;
							}
						}
						Recipient currRecipient = new Recipient();
						currRecipient.audienceId = audienceList.get(audienceIndex).get("id");
						// The audience's name is stored in levelName because that is the field
						// updateRecipientList displays.
						currRecipient.levelName = audienceList.get(audienceIndex).get("name");
						boolean duplicateAudience = false;
						for (Recipient recipient : recipients) {
							if (TextUtils.equals(recipient.audienceId, currRecipient.audienceId)) {
								duplicateAudience = true;
							}
						}
						if (duplicateAudience) {
							Toast toast = Toast.makeText(Sending.this, "تكرار - هذا المستقبل مضاف من قبل", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						} else if (!duplicateLevel) {
							recipients.add(currRecipient);
						} else {
							Toast toast = Toast.makeText(Sending.this, "تكرار - هذا المستقبل مضاف ضمن مجموعة", Toast.LENGTH_SHORT);
							toast.setGravity(Gravity.CENTER, 0, 0);
							toast.show();
						}
					}
					// The list is rebuilt after every tap with a level chosen, even when a
					// duplicate was refused.
					updateRecipientList();
				}

			}
		});

		// Each query is coId, an operation name and the user ID joined by the separator, encrypted
		// and appended to baseUrl as one path segment. The type and level loads start together and
		// do not depend on each other.
		String queryTypes = coId + separator + "f6_gzip" + separator + userId;
		String url = baseUrl + "/" + SyncManager.encryptRequest(coId, queryTypes, coKey, iv);
		Log.d("LogTag", queryTypes);
		Log.d("LogTag", url);
		new TypeLoader().execute(url);

		String queryLevels = coId + separator + "f7_gzip" + separator + userId;
		url = baseUrl + "/" + SyncManager.encryptRequest(coId, queryLevels, coKey, iv);
		Log.d("LogTag", queryLevels);
		Log.d("LogTag", url);
		new LevelLoader().execute(url);

		nextCard = findViewById(R.id.cv_Next);
		// Checks type, then title, then text, and shows the hint for the first failure only.
		// Position 0 is the placeholder; before the types load the spinner has no adapter and
		// reports -1, which also fails.
		nextCard.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String hint = "";
				boolean valid = true;
				if (typeSpinner.getSelectedItemPosition() > 0) {
					if (titleInput.getText().toString().length() > 0) {
						if (textInput.getText().toString().length() > 0) {
						} else {
							hint = "ادخل نص الاشعار";
							valid = false;
						}
					} else {
						hint = "ادخل عنوان الاشعار";
						valid = false;
					}
				} else {
					hint = "اختر نوع الاشعار";
					valid = false;
				}
				if (valid) {
					secondLayout.setVisibility(View.VISIBLE);
					firstLayout.setVisibility(View.GONE);
				} else {
					Toast.makeText(Sending.this, hint, Toast.LENGTH_SHORT).show();
				}
			}
		});
		focusView = titleInput;
		focusView.requestFocus();
	}

	/**
	 * Rebuilds the labels and sets a new adapter each time. The delete dialog removes by the
	 * tapped position and rebuilds at once, so a position is never used against a changed list.
	 */
	public void updateRecipientList() {
		recipientNames = new String[recipients.size()];
		for (int i = 0; i < recipients.size(); i++) {
			Recipient item = recipients.get(i);
			String recName = item.levelName;
			recipientNames[i] = recName;
		}
		ArrayAdapter<Object> recipientAdapter = new ArrayAdapter<Object>(this, R.layout.item_reciever, recipientNames);
		ListView listView = findViewById(R.id.lvRec);
		listView.setAdapter(recipientAdapter);
		// Tapping an entry asks for confirmation; the neutral button deletes and the positive
		// button only closes the dialog.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> l, View v, final int position, long id) {
				AlertDialog.Builder builder = new AlertDialog.Builder(Sending.this);
				builder.setMessage(getString(R.string.delreciver) + " " + recipientNames[position]).setTitle(R.string.w);

				builder.setNeutralButton(R.string.dele, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						recipients.remove(position);
						updateRecipientList();
					}
				});

				builder.setPositiveButton(R.string.ca, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

				AlertDialog dialog = builder.create();
				dialog.show();
			}
		});

	}

	/**
	 * Static wrapper that lets the dialog listener ask this activity for the permissions again.
	 */
	public static void retryPermissions(Sending sending) {
		sending.requestCameraPermissions();
	}

	/**
	 * Loads notification types: doInBackground downloads and gunzips the reply, and onPostExecute
	 * parses TypeId/TypeNameAr pairs into typeList and binds typeSpinner.
	 */
	@SuppressLint("StaticFieldLeak")
	public class TypeLoader extends AsyncTask<String, String, String> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public String doInBackground(String... f_url) {
			// Stays null when the URL is malformed or an IOException is thrown outside the inner
			// read loop; onPostExecute treats null as a load error.
			String result = null;
			try {
				URL url = new URL(f_url[0]);
				Log.d(logTag, " DownloadNots -------------2");
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				InputStream inputStream = null;
				try {
					inputStream = url.openStream();
					Log.d(logTag, " DownloadNots -------------3");
					int n = 0;

					byte[] buffer = new byte[4096];
					Log.d(logTag, " DownloadNots -------------4");
					// read blocks until at least one byte or end of stream, so the loop ends at
					// end of stream. A read error stops it early, and the bytes already read are
					// still passed to decompressGzip.
					while ((n = inputStream.read(buffer)) > 0) {
						output.write(buffer, 0, n);
					}
					Log.d(logTag, " DownloadNots -------------5");
				} catch (IOException e) {
					System.err.printf("Failed while reading bytes from %s: %s", url.toExternalForm(), e.getMessage());
					e.printStackTrace();
					Log.d(logTag, " DownloadNots -------------6  " + e.toString());
				} finally {
					if (inputStream != null)
						inputStream.close();
				}
				Log.d(logTag, " DownloadNots -------------7");
				byte[] arrBytes = output.toByteArray();
				String temp = SyncManager.decompressGzip(arrBytes);
				Log.d(logTag, "String result = decompressGZIP(baos.toByteArray()); -------------<>");
				Log.d(logTag, temp);
				result = temp;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);

			// A null or empty result, or JSON that fails to parse, shows an error and reports
			// false to Login.loginState.
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONArray jsonArray = new JSONArray(result);
					// The placeholder is added only when the server sent at least one type, so
					// index 0 is always the placeholder whenever the list is filled. An empty
					// array shows a message and returns without reporting to Login.loginState.
					if (jsonArray.length() > 0) {
						HashMap<String, String> item = new HashMap<String, String>();
						item.put("id", "");
						item.put("name", "حدد نوع الاشعار");
						typeList.add(item);
						for (int i = 0; i < jsonArray.length(); i++) {

							// getJSONObject and getString throw on a missing key or wrong shape,
							// which leads to the error toast and reports false to
							// Login.loginState.
							JSONObject c = jsonArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							String id = c.getString("TypeId");
							String name = c.getString("TypeNameAr");
							map.put("id", id);
							map.put("name", name);
							typeList.add(map);
						}
						populateTypes();
					} else {
						Toast.makeText(Sending.this, "للأسف لم يتم تحميل الأنواع", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				catch (JSONException e) {
					e.printStackTrace();
					Log.d("MYLOG", "ERROR: " + e.getMessage());
				}
			}
			Toast.makeText(Sending.this, "خطأ في تحميل أنواع الاشعارات", Toast.LENGTH_SHORT).show();
			Login.loginState.setDownloadFinished(false);

		}

	}

	/**
	 * Same download-and-gunzip flow as TypeLoader, for levels with GudLevelId/GudName keys;
	 * populateLevels then binds the listener that starts audience loads.
	 */
	@SuppressLint("StaticFieldLeak")
	public class LevelLoader extends AsyncTask<String, String, String> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public String doInBackground(String... f_url) {
			String result = null;
			try {
				URL url = new URL(f_url[0]);
				Log.d(logTag, " DownloadNots -------------2");
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				InputStream inputStream = null;
				try {
					inputStream = url.openStream();
					Log.d(logTag, " DownloadNots -------------3");
					int n = 0;
					byte[] buffer = new byte[4096];
					Log.d(logTag, " DownloadNots -------------4");
					while ((n = inputStream.read(buffer)) > 0) {
						output.write(buffer, 0, n);
					}
					Log.d(logTag, " DownloadNots -------------5");
				} catch (IOException e) {
					System.err.printf("Failed while reading bytes from %s: %s", url.toExternalForm(), e.getMessage());
					e.printStackTrace();
					Log.d(logTag, " DownloadNots -------------6  " + e.toString());
				} finally {
					if (inputStream != null)
						inputStream.close();
				}
				Log.d(logTag, " DownloadNots -------------7");
				byte[] arrBytes = output.toByteArray();
				String temp = SyncManager.decompressGzip(arrBytes);
				Log.d(logTag, "String result = decompressGZIP(baos.toByteArray()); -------------<>");
				Log.d(logTag, temp);
				result = temp;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONArray jsonArray = new JSONArray(result);
					// The placeholder goes to index 0 only when levels arrived, so levelIndex 0
					// always means "no level chosen".
					if (jsonArray.length() > 0) {
						HashMap<String, String> item = new HashMap<String, String>();
						item.put("id", "");
						item.put("name", "حدد المستوى");
						levelList.add(item);
						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject c = jsonArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							String id = c.getString("GudLevelId");
							String name = c.getString("GudName");
							map.put("id", id);
							map.put("name", name);
							levelList.add(map);
						}
						populateLevels();
					} else {
						Toast.makeText(Sending.this, "للأسف لم يتم تحميل الأنواع", Toast.LENGTH_SHORT).show();
					}
					return;
				}
				catch (JSONException e) {
					e.printStackTrace();
					Log.d("MYLOG", "ERROR: " + e.getMessage());
				}

			}
			Toast.makeText(Sending.this, "خطأ في تحميل أنواع الاشعارات", Toast.LENGTH_SHORT).show();
			Login.loginState.setDownloadFinished(false);
		}
	}

	/**
	 * Started once for each real level change with that level's ID; fills audienceList with
	 * CtrId/CtrNameAr pairs.
	 */
	@SuppressLint("StaticFieldLeak")
	public class AudienceLoader extends AsyncTask<String, String, String> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public String doInBackground(String... f_url) {
			String result = null;
			try {
				URL url = new URL(f_url[0]);
				Log.d(logTag, " DownloadNots -------------2");
				ByteArrayOutputStream output = new ByteArrayOutputStream();
				InputStream inputStream = null;
				try {
					inputStream = url.openStream();
					Log.d(logTag, " DownloadNots -------------3");
					int n = 0;

					byte[] buffer = new byte[4096];
					Log.d(logTag, " DownloadNots -------------4");
					while ((n = inputStream.read(buffer)) > 0) {
						output.write(buffer, 0, n);
					}
					Log.d(logTag, " DownloadNots -------------5");
				} catch (IOException e) {
					System.err.printf("Failed while reading bytes from %s: %s", url.toExternalForm(), e.getMessage());
					e.printStackTrace();
					Log.d(logTag, " DownloadNots -------------6  " + e.toString());
				} finally {
					if (inputStream != null)
						inputStream.close();
				}
				Log.d(logTag, " DownloadNots -------------7");
				byte[] arrBytes = output.toByteArray();
				String temp = SyncManager.decompressGzip(arrBytes);
				Log.d(logTag, "String result = decompressGZIP(baos.toByteArray()); -------------<>");
				Log.d(logTag, temp);
				result = temp;
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				try {
					JSONArray jsonArray = new JSONArray(result);
					audienceList.clear(); // a later level's load replaces an earlier one's
					// The index-0 placeholder stands for the whole level and matches the
					// audienceIndex == 0 branch of the add handler. An empty array leaves the list
					// empty, with no toast and no report to Login.loginState.
					if (jsonArray.length() > 0) {
						HashMap<String, String> item = new HashMap<String, String>();
						item.put("id", "");
						item.put("name", "جميع الطلاب");
						audienceList.add(item);
						for (int i = 0; i < jsonArray.length(); i++) {

							JSONObject c = jsonArray.getJSONObject(i);
							HashMap<String, String> map = new HashMap<String, String>();
							String id = c.getString("CtrId");
							String name = c.getString("CtrNameAr");
							map.put("id", id);
							map.put("name", name);
							audienceList.add(map);
						}
						populateAudience();

					}
					return;
				}
				catch (JSONException e) {
					e.printStackTrace();
					Log.d("MYLOG", "ERROR: " + e.getMessage());
				}

			}

			Toast.makeText(Sending.this, "خطأ في تحميل الطلاب", Toast.LENGTH_SHORT).show();
			Login.loginState.setDownloadFinished(false);
		}
	}

	/**
	 * Posts the prepared multipart requestBody to baseUrl + "/rnd_gzip", shows the progress bar
	 * while it runs, and reads a gzip-compressed JSON reply.
	 */
	@SuppressLint("StaticFieldLeak")
	public class SendTask extends AsyncTask<String, String, String> {
		@Override
		public void onPreExecute() {
			super.onPreExecute();
			progressBar.setVisibility(View.VISIBLE);
		}

		@Override
		public String doInBackground(String... args) {
			HttpURLConnection urlConnection = null;
			String returnString = null;
			String urlServer;
			String boundary = "--------------------------696364980661832321964596";

			try {
				urlServer = baseUrl + "/rnd_gzip";
				Log.d("LogTag", urlServer);
				URL url = new URL(urlServer);
				urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setUseCaches(false);
				urlConnection.setDoInput(true);
				urlConnection.setDoOutput(true);
				urlConnection.setRequestMethod("POST");
				urlConnection.setRequestProperty("Connection", "Keep-Alive");
				urlConnection.setRequestProperty("Cache-Control", "no-cache");
				// The boundary here must equal the one set on the MultipartEntityBuilder, or the
				// server cannot split the parts.
				urlConnection.setRequestProperty("Content-Type", "multipart/form-data; boundary =  " + boundary);
				OutputStream request = urlConnection.getOutputStream();
				try
				{
					// The whole body is written before the response is read; getOutputStream
					// already opens the connection, so the later connect call is ignored.
					requestBody.writeTo(request);
				}
				finally
				{
					request.close();
				}

				urlConnection.connect();
				// The response code is only logged. For a code of 400 or more getInputStream
				// throws, which is caught below, so decompressGzip gets whatever bytes were read,
				// possibly none.
				Log.d("LogTag", "urlConnection.getResponseCode() : " + urlConnection.getResponseCode());

				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				InputStream inputStream = null;
				try {
					inputStream = urlConnection.getInputStream();
					int n = 0;
					byte[] buffer = new byte[4096];

					while ((n = inputStream.read(buffer)) > 0) {
						baos.write(buffer, 0, n);
					}

				} catch (IOException e) {
					e.printStackTrace();
					Log.d("LogTag", " DownloadNots -------------6  " + e.toString());
				} finally {
					if (inputStream != null)
						inputStream.close();
				}
				returnString = SyncManager.decompressGzip(baos.toByteArray());
			} catch (IOException e) {
				e.printStackTrace();
			}
			finally {
				// Runs on success and on failure alike, so the connection is always released.
				if (urlConnection != null)
				{
					urlConnection.disconnect();
				}
			}

			return returnString;
		}

		@Override
		public void onPostExecute(String result) {
			super.onPostExecute(result);
			progressBar.setVisibility(View.GONE);
			Log.d("LogTag", "result " + result);
			// The literal text "null" counts as a failed send, just like an empty or missing
			// reply.
			if (TextUtils.isEmpty(result) || TextUtils.equals(result, "null")) {
				Toast toast = Toast.makeText(Sending.this, "لم يتم الارسال", Toast.LENGTH_SHORT);
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			} else {
				try {
					JSONArray jsonArray = new JSONArray(result);
					// Success is read only from Column2 of the first array element. A parse error
					// is logged and told as a failed send.
					String success = jsonArray.getJSONObject(0).getString("Column2");
					// On success the form returns to the first screen and title, text, recipients
					// and image are cleared; the type spinner keeps its selection.
					if (TextUtils.equals(success, "success")) {
						firstLayout.setVisibility(View.VISIBLE);
						secondLayout.setVisibility(View.GONE);
						textInput.setText("");
						titleInput.setText("");
						recipients.clear();
						updateRecipientList();
						imageView.setImageResource(R.drawable.ic_menu_camera);
						selectedImage = null;
						Toast toast = Toast.makeText(Sending.this, "تم الارسال بنجاح", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					} else {
						Toast toast = Toast.makeText(Sending.this, "لم يتم الارسال", Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}

				}
				catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(Sending.this, "لم يتم الارسال", Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == 1888 && resultCode == RESULT_OK) {
			String photoPath = Environment.getExternalStorageDirectory().getPath() + "/test/testfile.jpg";
			// decodeFile returns null for a missing or unreadable file, which clears the preview
			// and sends with no image.
			Bitmap photo = BitmapFactory.decodeFile(photoPath);
			imageView.setImageBitmap(photo);
			selectedImage = photo;

		}
		if (requestCode == 1777 && resultCode == RESULT_OK) {
			try {
				String v = data.toUri(0);
				Uri uri = Uri.parse(v);
				String photoPath = PathUtil.getPath(this, uri);
				Bitmap photo = BitmapFactory.decodeFile(photoPath);
				imageView.setImageBitmap(photo);
				selectedImage = photo;
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Binds level names to the level spinner; its listener starts an audience load whenever the
	 * selected position really changes.
	 */
	public void populateLevels() {
		String[] myResArray = new String[levelList.size()];
		for (int i = 0; i < levelList.size(); i++) {

			HashMap<String, String> currItem = levelList.get(i);
			String currTitle = currItem.get("name");
			myResArray[i] = currTitle;
		}
		ArrayAdapter<Object> dataAdapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, myResArray);
		Spinner levelSpinner = findViewById(R.id.spinner);
		levelSpinner.setAdapter(dataAdapter);
		levelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long itemId) {
				// The first automatic selection is position 0, which equals the starting
				// levelIndex, so no load runs for the placeholder. A real change clears the
				// audiences, so an add takes the whole level, and shows an empty spinner until
				// AudienceLoader refills it.
				if (levelIndex != position) {
					audienceList.clear();
					audienceIndex = 0;
					// Going back to the placeholder after a real choice also starts a load, with
					// the empty ID, and sets levelIndex to 0, which turns the add button off
					// again.
					String currItem = levelList.get(position).get("id");
					// The audience query carries the level ID where the other two queries carry
					// the user ID.
					String queryAudience = coId + separator + "f8_gzip" + separator + currItem;
					String url = baseUrl + "/" + SyncManager.encryptRequest(coId, queryAudience, coKey, iv);
					Log.d("LogTag", queryAudience);
					Log.d("LogTag", url);
					new AudienceLoader().execute(url);
					levelIndex = position;
					populateAudience();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
	}

	/**
	 * Binds audienceList to its spinner with a fresh adapter; setting the adapter brings the first
	 * automatic selection, which resets audienceIndex to 0.
	 */
	public void populateAudience() {
		try {
			String[] myResArray = new String[audienceList.size()];
			for (int i = 0; i < audienceList.size(); i++) {
				HashMap<String, String> currItem = audienceList.get(i);
				String currTitle = currItem.get("name");
				myResArray[i] = currTitle;
			}
			ArrayAdapter<Object> dataAdapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, myResArray);
			Spinner audienceSpinner = findViewById(R.id.spinner2);
			audienceSpinner.setAdapter(dataAdapter);
			audienceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long itemId) {
					audienceIndex = position;
				}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {

				}
			});
		}
		catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Binds type names to typeSpinner with no listener; its position is read only when Next and
	 * Send are tapped.
	 */
	public void populateTypes() {
		try {
			String[] myResArray = new String[typeList.size()];
			for (int i = 0; i < typeList.size(); i++) {
				HashMap<String, String> currItem = typeList.get(i);
				String currTitle = currItem.get("name");
				myResArray[i] = currTitle;
			}
			ArrayAdapter<Object> dataAdapter = new ArrayAdapter<Object>(this, android.R.layout.simple_spinner_item, myResArray);
			typeSpinner.setAdapter(dataAdapter);
		}
		catch (Exception e) {
			Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Plain holder for one chosen recipient. Fields start as empty strings, so the
	 * TextUtils.equals checks and the JSON puts never see null.
	 */
	public static class Recipient {
		public String levelId = "";
		public String audienceId = "";
		public String levelName = "";
		public String audienceName = "";
		public String dateString = "";
	}
}
