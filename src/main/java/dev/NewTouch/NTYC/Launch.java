/*
 * Builds a home screen whose title, optional cards and banner slideshow are filled from the first
 * row of company_table, read through an AccountDatabase opened in onCreate and closed in
 * onDestroy. Each optional card is shown only when both its title and link are non-empty and not
 * the text "null", and it then takes its icon from a stored image blob or falls back to a bundled
 * drawable. Up to three stored slider blobs become the flipper's pages; when none qualifies, three
 * bundled drawables are used instead. Listener fields open Container with a numeric tag, a login
 * screen, or a browser; onCreate sets link1Url and admissionUrl before any click can read them.
 */
package dev.NewTouch.NTYC;

import android.app.ActivityOptions;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.data.AccountDatabase;
import app.data.FlipperClickListener;
import app.data.ImageClickListener;

import dev.NewTouch.NTYC.AlYemenia.R;

public class Launch extends AppCompatActivity {
	/**
	 * Opened in onCreate and closed in onDestroy; the listeners below query it, so it has to stay
	 * open while the screen can take clicks.
	 */
	public AccountDatabase database;
	public boolean running = true;
	/**
	 * Reset to zero in onResume; nothing else in this class changes it.
	 */
	public int bannerTapCount = 0;
	public ImageView link1Button, bannerImage, aboutAppImage, univButton, studGuideButton, enterGate2Button,
			admissionButton, enterGateButton, aboutAppButton;
	public CardView aboutAppCard, interCard, inter2Card, univCard, link1Card, admissionCard, studGuideCard;
	public FloatingActionButton floatingButton;
	public ViewFlipper slideFlipper;
	/**
	 * Fallback pages, used only when no stored slider image qualifies; the fallback loop reads
	 * indices 0 to 2, so this array needs at least three entries.
	 */
	public int[] bannerResIds = {R.drawable.bg1, R.drawable.bg2, R.drawable.bg3};

	public String admissionUrl = "https://site.example", link1Url = "https://site.example";
	/**
	 * slideCount is both the number of stored slides decoded so far (0 to 3) and the next free
	 * index in slides; screenWidth is the display width in pixels, used to scale the flipper's
	 * height.
	 */
	public int slideCount = 0,screenWidth;
	/**
	 * Sized to three in onCreate; only the first slideCount entries are filled.
	 */
	public Bitmap[] slides;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lanche);
		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		screenWidth = size.x;
		// Must be opened before any of the queries below, since every cursor in this method comes
		// from it.
		database = new AccountDatabase(this);
		database.open();
		aboutAppButton = findViewById(R.id.btnLAboutApp);
		univButton = findViewById(R.id.btnLaboutUniv);
		link1Button = findViewById(R.id.btnLink1);
		admissionButton = findViewById(R.id.btnLAdmission);
		enterGateButton = findViewById(R.id.btnLEnterGate);
		enterGate2Button = findViewById(R.id.btnLEnterGate2);
		studGuideButton = findViewById(R.id.btnLStudGuide);
		aboutAppImage = findViewById(R.id.ivAboutApp);
		floatingButton = findViewById(R.id.fab);
		bannerImage = findViewById(R.id.imageView6);
		interCard = findViewById(R.id.cv_inter);
		inter2Card = findViewById(R.id.cv_inter2);
		aboutAppCard = findViewById(R.id.cv_LAboutApp);
		univCard = findViewById(R.id.cv_LaboutUniv);
		link1Card = findViewById(R.id.cv_Link1);
		admissionCard = findViewById(R.id.cv_LAdmission);
		studGuideCard = findViewById(R.id.cv_LstudGuide);
		TextView login = findViewById(R.id.tv_login);


		bannerImage.setOnClickListener(new ImageClickListener(this));

		// The title is the k_c_AR_NAME1 column of the first row; when the table has no rows or the
		// value is empty, app_name is used instead.
		SQLiteDatabase defaultDB = database.database;
		Cursor queryCursor = defaultDB.query("company_table",
				new String[]{"k_c_AR_NAME1"}, null, null, null, null, null, null);
		String topBarTxt = "";
		if (queryCursor.moveToFirst()) {
			topBarTxt = queryCursor.getString(0);
		}
		queryCursor.close();
		if (TextUtils.isEmpty(topBarTxt)) {
			topBarTxt = getString(R.string.app_name);}
		setTitle(topBarTxt);


		// About University
		TextView univ = findViewById(R.id.tv_AboutUniv);

		String univStr = database.getCompanyAboutTitle();
		String univLink = database.getCompanyAbout();

		// The card appears only when both link and title are non-empty and neither is the literal
		// text "null"; for example, a title "Campus" with link "null" hides the card.
		if (TextUtils.isEmpty(univLink) || TextUtils.isEmpty(univStr) ||
				TextUtils.equals(univLink, "null") ||
				TextUtils.equals(univStr, "null")) {
			univCard.setVisibility(View.GONE);
		} else {
			univCard.setVisibility(View.VISIBLE);

			if (TextUtils.isEmpty(univStr)) {
				univStr = getString(R.string.aboutUniv);}

			univ.setText(univStr);

			// The icon blob comes from the first row of the same table as the title and link.
			Cursor univCursor = this.database.database.query("company_table",
					new String[]{"k_c_aboutimg19"}, null, null, null, null, null, null);

			byte[] univImgArray = null;

			if (univCursor.moveToFirst()) {
				univImgArray = univCursor.getBlob(0);
			}
			univCursor.close();

			// A missing blob, or one under 20 bytes, counts as no image, so the drawable is set as
			// the background; otherwise the decoded bitmap is set as the image.
			if (univImgArray == null || univImgArray.length < 20) {
				univButton.setBackgroundResource(R.drawable.ic_location);
			} else {
				Bitmap finalImg = BitmapFactory.decodeByteArray(univImgArray, 0,
						univImgArray.length);
				univButton.setImageBitmap(finalImg);
			}

		}


		// Student Manual
		TextView studManu = findViewById(R.id.tv_StudManu);

		String studStr = database.getCompanyStudManualTitle();
		String studLink = database.getCompanyStudManual();

		// Same visibility rule as the university card: both values present and neither equal to
		// "null".
		if (TextUtils.isEmpty(studLink) || TextUtils.isEmpty(studStr) ||
				TextUtils.equals(studLink, "null") ||
				TextUtils.equals(studStr, "null")) {
			studGuideCard.setVisibility(View.GONE);
		} else {
			studGuideCard.setVisibility(View.VISIBLE);
			if (TextUtils.isEmpty(studStr)) {
				studStr = getString(R.string.studentManual);
			}

			studManu.setText(studStr);

			Cursor studManuCursor = this.database.database.query("company_table",
					new String[]{"k_c_studmanuimg20"}, null, null, null, null, null, null);

			byte[] studManuImgArray = null;

			if (studManuCursor.moveToFirst()) {
				studManuImgArray = studManuCursor.getBlob(0);
			}
			studManuCursor.close();

			// Same 20-byte threshold as the university icon, with its own fallback drawable.
			if (studManuImgArray == null || studManuImgArray.length < 20) {
				studGuideButton.setBackgroundResource(R.drawable.ic_receipt);
			} else {
				Bitmap finalImg = BitmapFactory.decodeByteArray(studManuImgArray, 0,
						studManuImgArray.length);
				studGuideButton.setImageBitmap(finalImg);
			}

		}


		// Link 1
		TextView link1 = findViewById(R.id.tv_Link1);
		String link1Str = database.getCompanyLink1Title();
		String link1Lnk = database.getCompanyLink1();

		if (TextUtils.isEmpty(link1Lnk) || TextUtils.isEmpty(link1Str) ||
				TextUtils.equals(link1Lnk, "null") ||
				TextUtils.equals(link1Str, "null")) {
			link1Card.setVisibility(View.GONE);
		} else {
			link1Card.setVisibility(View.VISIBLE);

			// Unlike the other cards, the title is not given a default; the URL read here is the
			// one its listener opens.
			link1Url = link1Lnk;
			link1.setText(link1Str);

			Cursor download1Cursor = this.database.database.query("company_table",
					new String[]{"k_c_link1img23"}, null, null, null, null, null, null);

			byte[] download1ImgArray = null;

			if (download1Cursor.moveToFirst()) {
				download1ImgArray = download1Cursor.getBlob(0);
			}
			download1Cursor.close();
			// Same 20-byte threshold; below it, or with no row, the bundled link icon is used.
			if (download1ImgArray == null || download1ImgArray.length < 20) {
				link1Button.setBackgroundResource(R.drawable.ic_link1);
			} else {
				Bitmap finalImg = BitmapFactory.decodeByteArray(download1ImgArray, 0,
						download1ImgArray.length);
				link1Button.setImageBitmap(finalImg);
			}

		}


		// Admission Link
		TextView admission = findViewById(R.id.tv_Admission);

		// Unlike the other cards, the admission title and link come straight from their columns
		// rather than from AccountDatabase getters; each stays "" when the table has no rows.
		Cursor admissionCursor = this.database.database.query("company_table",
				new String[]{"k_c_link2title25"}, null, null, null, null, null, null);

		String admissionStr = "";

		if (admissionCursor.moveToFirst()) {
			admissionStr = admissionCursor.getString(0);
		}
		admissionCursor.close();
		Cursor admissionLinkCursor = this.database.database.query("company_table",
				new String[]{"k_c_link224"}, null, null, null, null, null, null);

		String admissionLnk = "";

		if (admissionLinkCursor.moveToFirst()) {
			admissionLnk = admissionLinkCursor.getString(0);
		}
		admissionLinkCursor.close();

		if (TextUtils.isEmpty(admissionLnk) || TextUtils.isEmpty(admissionStr) ||
				TextUtils.equals(admissionLnk, "null") ||
				TextUtils.equals(admissionStr, "null")) {
			admissionCard.setVisibility(View.GONE);
		} else {
			admissionCard.setVisibility(View.VISIBLE);
			// The stored link replaces the default, so admissionListener opens this address.
			admissionUrl = admissionLnk;
			admission.setText(admissionStr);
			Cursor info2Cursor = this.database.database.query("company_table",
					new String[]{"k_c_link2img26"}, null, null, null, null, null, null);

			byte[] info2ImgArray = null;

			if (info2Cursor.moveToFirst()) {
				info2ImgArray = info2Cursor.getBlob(0);
			}
			info2Cursor.close();
			if (info2ImgArray == null || info2ImgArray.length < 20) {
				admissionButton.setBackgroundResource(R.drawable.ic_web);
			} else {
				Bitmap finalImg = BitmapFactory.decodeByteArray(info2ImgArray, 0,
						info2ImgArray.length);
				admissionButton.setImageBitmap(finalImg);
			}

		}



		// Slides are read in order 1, 2, 3 into slides[] from index 0, skipping any blob of 10
		// bytes or fewer, so the array stays packed: if only sliders 2 and 3 qualify, slides[0] is
		// slider 2, slides[1] is slider 3 and slideCount ends at 2.
		slideCount = 0;
		slides = new Bitmap[3];
		//all banner images
		Cursor sliderCursor1 = this.database.database.query("company_table",
				new String[]{"k_c_slider114"}, null, null, null, null, null, null);

		byte[] slider1ImgArray = null;

		if (sliderCursor1.moveToFirst()) {
			slider1ImgArray = sliderCursor1.getBlob(0);
		}
		sliderCursor1.close();

		//slide 1
		if (slider1ImgArray != null && slider1ImgArray.length > 10) {

			slides[slideCount] = BitmapFactory.decodeByteArray(slider1ImgArray, 0,
					slider1ImgArray.length);
			slideCount++;

		}
		Cursor sliderCursor2 = this.database.database.query("company_table",
				new String[]{"k_c_slider215"}, null, null, null, null, null, null);

		byte[] slider2ImgArray = null;

		if (sliderCursor2.moveToFirst()) {
			slider2ImgArray = sliderCursor2.getBlob(0);
		}
		sliderCursor2.close();

		//slide 2
		if (slider2ImgArray != null && slider2ImgArray.length > 10) {

			slides[slideCount] = BitmapFactory.decodeByteArray(slider2ImgArray, 0,
					slider2ImgArray.length);
			slideCount++;

		}
		Cursor sliderCursor3 = this.database.database.query("company_table",
				new String[]{"k_c_slider316"}, null, null, null, null, null, null);

		byte[] slider3ImgArray = null;

		if (sliderCursor3.moveToFirst()) {
			slider3ImgArray = sliderCursor3.getBlob(0);
		}
		sliderCursor3.close();

		//slide 3
		if (slider3ImgArray != null && slider3ImgArray.length > 10) {

			slides[slideCount] = BitmapFactory.decodeByteArray(slider3ImgArray, 0,
					slider3ImgArray.length);
			slideCount++;

		}

		//slide banners
		slideFlipper = findViewById(R.id.v_flipper);
		// The first slide sets the flipper's height so that it keeps its aspect ratio across the
		// full screen width: a 1200×600 image on a 1080-pixel-wide screen gives 600 × 1080 / 1200
		// = 540 pixels. Later slides are drawn FIT_XY into that same frame.
		if (slideCount > 0) {
			for (int i = 0; i < slideCount; i++) {
				if (i == 0) {
					double newHeight = slides[i].getHeight();
					double newWidth = slides[i].getWidth();
					newHeight = (newHeight * screenWidth) / newWidth;
					slideFlipper.setLayoutParams(new ConstraintLayout.LayoutParams(
							ConstraintLayout.LayoutParams.MATCH_PARENT, (int) (newHeight)));
				}
				ImageView image = new ImageView(this);
				image.setImageBitmap(slides[i]);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				slideFlipper.addView(image);
				// Pages change every 4000 ms, sliding in from the left and out to the right; the
				// same values are applied on every pass.
				slideFlipper.setFlipInterval(4000);
				slideFlipper.setAutoStart(true);
				slideFlipper.setInAnimation(this, android.R.anim.slide_in_left);
				slideFlipper.setOutAnimation(this, android.R.anim.slide_out_right);
			}
		} else {
			// In the fallback the flipper's layout parameters are not replaced, so it keeps the
			// height from the layout file.
			for (int i = 0; i < 3; i++) {
				int imageId = bannerResIds[i];
				ImageView image = new ImageView(this);
				image.setImageResource(imageId);
				image.setScaleType(ImageView.ScaleType.FIT_XY);
				slideFlipper.addView(image);
				slideFlipper.setFlipInterval(4000);
				slideFlipper.setAutoStart(true);
				slideFlipper.setInAnimation(this, android.R.anim.slide_in_left);
				slideFlipper.setOutAnimation(this, android.R.anim.slide_out_right);
			}


		}

		// The flipper becomes clickable whenever link 1 is set, even without a title, so it can
		// respond while link1Card is hidden.
		String studLnk = database.getCompanyLink1();
		if (!TextUtils.isEmpty(studLnk) && !TextUtils.equals(studLnk, "null")) {
			slideFlipper.setOnClickListener(new FlipperClickListener(this));
		}


		// interCard and inter2Card share a single Animation instance; every other card gets its
		// own entry animation resource.
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.move_in);
		interCard.startAnimation(animation);
		inter2Card.startAnimation(animation);
		animation = AnimationUtils.loadAnimation(this, R.anim.move_in1);
		univCard.startAnimation(animation);
		animation = AnimationUtils.loadAnimation(this, R.anim.move_in2);
		studGuideCard.startAnimation(animation);
		animation = AnimationUtils.loadAnimation(this, R.anim.move_in3);
		link1Card.startAnimation(animation);
		animation = AnimationUtils.loadAnimation(this, R.anim.move_in4);
		admissionCard.startAnimation(animation);
		animation = AnimationUtils.loadAnimation(this, R.anim.move_in5);
		aboutAppCard.startAnimation(animation);

		// Each card and its button share one listener, so tapping either one does the same thing.
		inter2Card.setOnClickListener(loginListener);
		enterGate2Button.setOnClickListener(loginListener);

		interCard.setOnClickListener(enterGateListener);
		enterGateButton.setOnClickListener(enterGateListener);
		floatingButton.setOnClickListener(enterGateListener);

		aboutAppCard.setOnClickListener(aboutCardListener);
		aboutAppButton.setOnClickListener(aboutCardListener);

		univCard.setOnClickListener(univListener);
		univButton.setOnClickListener(univListener);

		studGuideCard.setOnClickListener(studGuideListener);
		studGuideButton.setOnClickListener(studGuideListener);

		link1Card.setOnClickListener(link1Listener);
		link1Button.setOnClickListener(link1Listener);

		admissionCard.setOnClickListener(admissionListener);
		admissionButton.setOnClickListener(admissionListener);

		aboutAppImage.setOnClickListener(aboutImageListener);


	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		database.closeDatabase();
	}

	/**
	 * Goes to Main only when the "shp_all_time_login" preference is true and getStudents returns
	 * at least one row; otherwise it opens LoginActivity. The preference file is the one named by
	 * R.string.shPref, the same one Login reads.
	 */
	public View.OnClickListener enterGateListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			Cursor accountCursor = database.getStudents();
			Intent toLoginOrMain;
			accountCursor.moveToFirst();

			SharedPreferences prefs = getSharedPreferences(
					getString(R.string.shPref), MODE_PRIVATE);
			boolean alwaysLoggedIn = prefs.getBoolean("shp_all_time_login", false);

			if (alwaysLoggedIn && accountCursor.getCount() > 0) {
				toLoginOrMain = new Intent(Launch.this, Main.class);
			} else {
				toLoginOrMain = new Intent(Launch.this, LoginActivity.class);
			}
			// The cursor is closed before the next activity starts, once its row count has been
			// read.
			accountCursor.close();

			startActivity(toLoginOrMain);
		}
	};

	/**
	 * Resets the banner tap counter each time the screen comes back to the front.
	 */
	@Override
	public void onResume() {
		super.onResume();
		bannerTapCount = 0;
	}

	/**
	 * Opens Login, a different screen from the LoginActivity that enterGateListener can choose.
	 */
	public View.OnClickListener loginListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent intent = new Intent(Launch.this, Login.class);
			startActivity(intent);
		}
	};

	/**
	 * Opens Container with tag 1; on API 21 and later it starts with a scene transition animation.
	 */
	public View.OnClickListener aboutImageListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent aboutIntent = new Intent(Launch.this, Container.class);
			aboutIntent.putExtra("tag", 1);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ActivityOptions options = ActivityOptions
						.makeSceneTransitionAnimation(Launch.this);
				startActivity(aboutIntent, options.toBundle());
			} else {
				startActivity(aboutIntent);}
		}
	};
	/**
	 * Same as aboutImageListener, but with tag 4.
	 */
	public View.OnClickListener aboutCardListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent aboutIntent = new Intent(Launch.this, Container.class);
			aboutIntent.putExtra("tag", 4);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
				ActivityOptions options = ActivityOptions
						.makeSceneTransitionAnimation(Launch.this);
				startActivity(aboutIntent, options.toBundle());
			} else {
				startActivity(aboutIntent);}
		}
	};
	/**
	 * Opens Container with tag 2 only when database.isConnected() is true; otherwise the tap does
	 * nothing.
	 */
	public View.OnClickListener univListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (database.isConnected()) {
				Intent univIntent = new Intent(Launch.this, Container.class);
				univIntent.putExtra("tag", 2);
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					ActivityOptions options = ActivityOptions
							.makeSceneTransitionAnimation(Launch.this);
					startActivity(univIntent, options.toBundle());
				} else {
					startActivity(univIntent);}
			}
		}
	};
	/**
	 * Opens Container with tag 3, under the same isConnected guard as univListener.
	 */
	public View.OnClickListener studGuideListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (database.isConnected()) {
				Intent studIntent = new Intent(Launch.this, Container.class);
				studIntent.putExtra("tag", 3);

				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
					ActivityOptions options = ActivityOptions
							.makeSceneTransitionAnimation(Launch.this);
					startActivity(studIntent, options.toBundle());
				} else {
					startActivity(studIntent);}
			}
		}
	};
	public View.OnClickListener link1Listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent linki = new Intent(Intent.ACTION_VIEW);
			String urllink = link1Url.startsWith("http")
					? link1Url
					: "http://" + link1Url;
			linki.setData(Uri.parse(urllink));

			if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP){
				ActivityOptions options = ActivityOptions
					.makeSceneTransitionAnimation(Launch.this);
				startActivity(linki, options.toBundle());
			}else{
				startActivity(linki);
			}
		}
	};
	/**
	 * Same prefix rule as link1Listener, applied to admissionUrl.
	 */
	public View.OnClickListener admissionListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			Intent linki = new Intent(Intent.ACTION_VIEW);
			String urllink = admissionUrl.startsWith("http")
					? admissionUrl
					: "http://" + admissionUrl;
			linki.setData(Uri.parse(urllink));

			if(Build.VERSION.SDK_INT >=  Build.VERSION_CODES.LOLLIPOP){
				ActivityOptions options = ActivityOptions
					.makeSceneTransitionAnimation(Launch.this);
				startActivity(linki, options.toBundle());
			}else{
				startActivity(linki);
			}
		}
	};
}
