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
import app.data.LoginTabTwoListener;
import app.data.SyncManager;
import app.data.TeacherToggleListener;

import app.util.StringBuilderFactory;

import dev.NewTouch.NTYC.AlYemenia.R;

/**
 * Login form for a student number and password, which sends the request through SyncManager and
 * reports back via LoginCallback.
 */
public class Login extends AppCompatActivity {

	// UI references.
	public EditText studentNoField, passwordField;
	public View progressView, formView;
	public Button signInButton;
	/**
	 * Static so the running request and its callback can be reached outside this instance; each
	 * sign-in replaces it.
	 */
	public static DownloadState loginState;
	public ToggleButton teacherToggle, managerToggle;
	public SharedPreferences prefs;
	public String studentNo, password;
	public View focusView = null;
	public AccountDatabase database;
	public int pendingCount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);

		this.database = new AccountDatabase(this);
		this.database.open();

		studentNoField = findViewById(R.id.acadimicNo);
		passwordField = findViewById(R.id.password);
		signInButton = findViewById(R.id.email_sign_in_button);
		formView = findViewById(R.id.login_form);
		progressView = findViewById(R.id.login_progress);
		managerToggle = findViewById(R.id.tbManager);
		teacherToggle = findViewById(R.id.tbTeacher);
		teacherToggle.setOnClickListener(new TeacherToggleListener(this));
		managerToggle.setOnClickListener(new LoginTabTwoListener(this));

		prefs = getSharedPreferences(
				getString(R.string.shPref), MODE_PRIVATE);

		CardView gotoWebCard = findViewById(R.id.cv_gotoweb);
		gotoWebCard.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent web = new Intent(Intent.ACTION_VIEW);
				String urllink = StringBuilderFactory
						.newBuilder(prefs.getString("Image_Url", ""))
						.append(getString(R.string.portalSofix))
						.toString();
				if (!urllink.startsWith("http")) {
					urllink = StringBuilderFactory.concat("http://", urllink);
				}
				web.setData(Uri.parse(urllink));
				startActivity(web);
			}
		});

        signInButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				studentNoField.setError(null);
				passwordField.setError(null);

				// Store values at the time of the login attempt.
				studentNo = studentNoField.getText().toString();
				password = passwordField.getText().toString();

				boolean cancel = false;

				// Password is checked before student number, so when both are empty the focus ends
				// on the student number, the first field on the form.
				if (TextUtils.isEmpty(password)) {
					passwordField.setError(getString(R.string.error_field_required));
					focusView = passwordField;
					cancel = true;
				}

				if (TextUtils.isEmpty(studentNo)) {
					studentNoField.setError(getString(R.string.error_field_required));
					focusView = studentNoField;
					cancel = true;
				}

				if (cancel) {
					// There was an error; don't attempt login and focus the first
					// form field with an error.
					focusView.requestFocus();
				} else {
					// Login start process.
					showProgress(true);

					loginState = new DownloadState();
					loginState.listener = new LoginCallback(Login.this);

					SyncManager syncManager = new SyncManager(Login.this);

					String appros = Login.this.studentNo,
							apprps = Login.this.password,
							pref_CoId = syncManager.prefs.getString("CoID", ""),
							pref_CoKey = syncManager.prefs.getString("CoKey", ""),
							pref_BASE = syncManager.prefs.getString("BASE_URL", ""),
							pref_IV = syncManager.prefs.getString("ivv", "");
					// The request payload joins company id, the "f10_gzip" operation and the
					// student number with SyncManager.splitter, then the password is appended by
					// encode.
					StringBuilder workzipes = StringBuilderFactory.newBuilder(pref_CoId)
									.append(SyncManager.splitter)
									.append("f10_gzip")
									.append(SyncManager.splitter)
									.append(appros);

					String endcodeApprps = StringBuilderFactory.encode(workzipes, SyncManager.splitter, apprps);
					// The final URL is the base URL, a slash, and the request encrypted with the
					// stored company key and IV; empty preferences give an empty part, not an
					// error.
					String url = StringBuilderFactory.newBuilderWith(pref_BASE, "/")
							.append(SyncManager.encryptRequest(pref_CoId, endcodeApprps, pref_CoKey, pref_IV))
							.toString();

					syncManager.new TeacherLoginTask().execute(url);
				}
			}
		});
		focusView = studentNoField;
		focusView.requestFocus();
	}

	/**
	 * Swaps the form and the progress indicator with a short fade. Visibility is set both before
	 * and after the fade so the end state holds even if the animation is cut short.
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
		database.closeDatabase();
	}
}
