/*
 * Checks that a user name and password were entered, then swaps the form for a progress view and
 * starts SyncManager's TeacherLoginTask on a URL built from company settings held in SyncManager's
 * preferences. Before the task starts, a LoginCallback bound to this activity is placed on the
 * static loginState. The two role toggles get their own listener objects, and a card opens a
 * portal address built from the "Image_Url" preference. The AccountDatabase is opened in onCreate
 * and closed in onDestroy.
 */
package dev.NewTouch.NTYC;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.cardview.widget.CardView;

import androidx.appcompat.app.AppCompatActivity;

import app.adapters.DownloadState;

import app.data.AccountDatabase;
import app.data.LoginCallback;
import app.data.ManagerToggleListener;
import app.data.SyncManager;
import app.data.TeacherToggleListener;

import dev.NewTouch.NTYC.AlYemenia.R;

/**
 * Teacher login form for a user name and password, which sends the request through SyncManager and
 * reports back via LoginCallback.
 */
public class Login extends AppCompatActivity {

	// UI references.
	public EditText userNameField, passwordField;
	public View progressView, formView;
	public Button signInButton;
	/**
	 * Static, so it is shared by all instances; each sign-in attempt replaces it with a new state.
	 */
	public static DownloadState loginState;
	public ToggleButton teacherToggle, managerToggle;
	public SharedPreferences prefs;
	public String userName, password;
	/**
	 * Points at the field to focus: the user name at startup, and after a failed check the last
	 * field that failed.
	 */
	public View focusView = null;
	public AccountDatabase database;
	public int userType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		this.database = new AccountDatabase(this);
		this.database.open();

		userNameField = findViewById(R.id.acadimicNo);
		passwordField = findViewById(R.id.password);
		signInButton = findViewById(R.id.email_sign_in_button);
		formView = findViewById(R.id.login_form);
		progressView = findViewById(R.id.login_progress);
		managerToggle = findViewById(R.id.tbManager);
		teacherToggle = findViewById(R.id.tbTeacher);
		teacherToggle.setOnClickListener(new TeacherToggleListener(this));
		managerToggle.setOnClickListener(new ManagerToggleListener(this));

		prefs = getSharedPreferences(
				getString(R.string.shPref), MODE_PRIVATE);

		CardView gotoWebCard = findViewById(R.id.cv_gotoweb);
		gotoWebCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent web = new Intent(Intent.ACTION_VIEW);
				String urllink = prefs.getString("Image_Url", "") + getString(R.string.portalSofix);
				if (!urllink.startsWith("http")) {
					urllink = "http://" + urllink;
				}
				web.setData(Uri.parse(urllink));
				startActivity(web);
			}
		});

        signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Clears errors from any earlier attempt, so only the current attempt's errors are
				// shown.
				userNameField.setError(null);
				passwordField.setError(null);

				// Store values at the time of the login attempt.
				userName = userNameField.getText().toString();
				password = passwordField.getText().toString();

				// Both checks run before cancel is tested, so an empty form shows both errors at
				// once.
				boolean cancel = false;

				// Password is checked before user name, so when both are empty the focus ends
				// on the user name, the first field on the form.
				if (TextUtils.isEmpty(password)) {
					passwordField.setError(getString(R.string.error_field_required));
					focusView = passwordField;
					cancel = true;
				}

				if (TextUtils.isEmpty(userName)) {
					userNameField.setError(getString(R.string.error_field_required));
					focusView = userNameField;
					cancel = true;
				}

				if (cancel) {
					// There was an error; don't attempt login and focus the first
					// form field with an error.
					focusView.requestFocus();
				} else {
					// Login start process.
					showProgress(true);

					// A fresh state is created for each attempt, with its listener set before the
					// task is started.
					loginState = new DownloadState();
					loginState.listener = new LoginCallback(Login.this);

					SyncManager syncManager = new SyncManager(Login.this);

					// Each value falls back to "" when its preference is missing.
					String coId = syncManager.prefs.getString("CoID", ""),
							coKey = syncManager.prefs.getString("CoKey", ""),
							baseUrl = syncManager.prefs.getString("BASE_URL", ""),
							iv = syncManager.prefs.getString("ivv", "");
					// The request payload joins company id, the "f10_gzip" operation, the user name
					// and the password with SyncManager.splitter.
					String request = coId + SyncManager.splitter + "f10_gzip"
							+ SyncManager.splitter + userName + SyncManager.splitter + password;
					// The encrypted request is appended after BASE_URL and a "/"; the company id,
					// key and iv all come from the preferences read above.
					String url = baseUrl + "/" + SyncManager.encryptRequest(coId, request, coKey, iv);

					syncManager.new TeacherLoginTask().execute(url);
				}
			}
		});
		// Puts initial focus on the user name field.
		focusView = userNameField;
		focusView.requestFocus();
	}

	/**
	 * Shows the progress view and hides the form when show is true, and does the reverse when it
	 * is false. Visibility is set at once and again when the animation ends, while alpha fades
	 * over the platform's short animation time.
	 */
	public final void showProgress(final boolean show) {
		int actionDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);

		formView.setVisibility(show ? View.GONE : View.VISIBLE);
		formView.animate().setDuration(actionDuration).alpha(
				show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				formView.setVisibility(show ? View.GONE : View.VISIBLE);
			}
		});

		progressView.setVisibility(show ? View.VISIBLE : View.GONE);
		progressView.animate().setDuration(actionDuration).alpha(
				show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				progressView.setVisibility(show ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Closes the database opened in onCreate.
		database.closeDatabase();
	}
}
