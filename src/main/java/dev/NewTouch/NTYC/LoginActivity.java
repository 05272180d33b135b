/*
 * Shows a login form for an academic number and password, prefilled from shared preferences when
 * "remember" was saved as true. On sign in, the click handler first writes or clears the
 * remembered values, then checks both fields, then looks the pair up in the AccountDatabase opened
 * in onCreate and closed in onDestroy. A match either closes this screen or opens Main with the
 * number and student id. No match builds an encrypted request from stored connection settings,
 * starts a SyncManager task and attaches a LoginContinueCallback to the static syncState.
 * showProgress swaps the form for a spinner while this runs.
 */
package dev.NewTouch.NTYC;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AccountDatabase;
import app.data.LoginContinueCallback;
import app.data.FatherToggleListener;
import app.data.StudentToggleListener;
import app.data.SyncManager;
import app.adapters.DownloadState;

import dev.NewTouch.NTYC.AlYemenia.R;

/**
 * Activity which displays a login screen to the user.
 */
public class LoginActivity extends AppCompatActivity {

    // Values entered at the time of the login attempt and the student id found for them.
    public String academicNo;
    public String password;
    /**
     * Filled by the sign-in handler; studentId is empty when the local lookup finds no account for
     * the pair.
     */
    public String studentId;

    // UI references.
    public EditText academicNoInput;
    public EditText passwordInput;
    public View progressView;
    public View formView;
    public CheckBox rememberCheckBox;
    /**
     * Holds the last field that failed the checks and is read only when cancel has been set.
     */
    public View focusView = null;
    public int requestTag;
    /**
     * Static, so the state object and its listener can be reached through the class without a
     * reference to this activity.
     */
    public static DownloadState syncState;
    public SharedPreferences prefs;
    public ToggleButton fatherToggle, studentToggle;
    public Button signInButton;
    public AccountDatabase accountManager;
    public int userType;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        setTitle("الدخول الى بوابة الطالب");

        accountManager = new AccountDatabase(LoginActivity.this);
        accountManager.open();

        // The "tag" extra defaults to 0 when absent; the value 55 makes a successful lookup close
        // this screen instead of opening Main.
        requestTag = getIntent().getIntExtra("tag",0);

        prefs = getSharedPreferences(getString(R.string.shPref), Context.MODE_PRIVATE);
        // All three remembered values default to false or empty strings, so nothing is prefilled
        // before the first remembered sign in.
        boolean remember = prefs.getBoolean("shp_bChBRemember",false);
        String savedAcademicNo = prefs.getString("shp_AcN","");
        String savedPassword = prefs.getString("shp_Pass","");

        academicNoInput = (EditText) findViewById(R.id.acadimicNo);

        passwordInput = (EditText) findViewById(R.id.password);

        rememberCheckBox = (CheckBox) findViewById(R.id.chbRememberMe);

        signInButton = (Button) findViewById(R.id.email_sign_in_button);

        formView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);

        fatherToggle = (ToggleButton) findViewById(R.id.tbFather);
        studentToggle = (ToggleButton) findViewById(R.id.tbStrudent);
        studentToggle.setOnClickListener(new StudentToggleListener(this));
        fatherToggle.setOnClickListener(new FatherToggleListener(this));

        // The else branch of the click handler saves empty values with the flag false, so an
        // unchecked sign in leaves nothing to restore here.
        if(remember){
            academicNoInput.setText(savedAcademicNo);
            passwordInput.setText(savedPassword);
            rememberCheckBox.setChecked(true);
        }

        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                SharedPreferences.Editor editor;
                // Preferences are written before the checks run, so even an attempt that fails the
                // checks or the lookup replaces the remembered values, and an unchecked box clears
                // them.
                if(rememberCheckBox.isChecked()){
                    editor = prefs.edit();
                    editor.putString("shp_AcN",academicNoInput.getText().toString());
                    editor.putString("shp_Pass",passwordInput.getText().toString());
                    editor.putBoolean("shp_bChBRemember",true);
                    editor.putBoolean("shp_all_time_login",true);
                } else {
                    editor = prefs.edit();
                    editor.putString("shp_AcN","");
                    editor.putString("shp_Pass","");
                    editor.putBoolean("shp_bChBRemember",false);
                    editor.putBoolean("shp_all_time_login",false);
                }
                // apply() saves in the background, so the click is not blocked by the write.
                editor.apply();

                // Reset errors.
                academicNoInput.setError(null);
                passwordInput.setError(null);

                // Store values at the time of the login attempt.
                academicNo = academicNoInput.getText().toString();
                password = passwordInput.getText().toString();

                boolean cancel = false;

                // Check that a password was entered.
                if (TextUtils.isEmpty(password)) {
                    passwordInput.setError(getString(R.string.error_field_required));
                    focusView = passwordInput;
                    cancel = true;
                }

                // Check that an academic number was entered.
                if (TextUtils.isEmpty(academicNo)) {
                    academicNoInput.setError(getString(R.string.error_field_required));
                    focusView = academicNoInput;
                    cancel = true;
                }

                if (cancel) {
                    // There was an error; don't attempt login and focus the first
                    // form field with an error.
                    focusView.requestFocus();
                } else {
                    // Show a progress spinner and look the account up; if it is not
                    // stored yet, request it from the server.
                    showProgress(true);
                    // The lookup runs on the click thread against the local database; an empty
                    // result means no stored account matches.
                    studentId = accountManager.findStudentId(academicNo,password);
                    if(studentId.length() > 0){
                        // With tag 55 the activity closes before showProgress(false) is reached.
                        if(requestTag == 55){
                            finish();
                            return;
                        }
                        accountManager.getStudentArabicName(studentId);

                        Intent intent = new Intent(LoginActivity.this,Main.class);
                        intent.putExtra("acnum",academicNo);
                        intent.putExtra("stu_id",studentId);
                        intent.putExtra("resource","login");
                        // The auto-login setting follows the checkbox as it stands at sign in.
                        accountManager.setAutoLogin(studentId,rememberCheckBox.isChecked());
                        showProgress(false);
                        startActivity(intent);
                    } else {
                        SyncManager syncManager = new SyncManager(LoginActivity.this);
                        // Each connection setting defaults to an empty string when it was never
                        // stored.
                        String coId = syncManager.prefs.getString("CoID", "");
                        String coKey = syncManager.prefs.getString("CoKey", "");
                        String baseUrl = syncManager.prefs.getString("BASE_URL", "");
                        String iv = syncManager.prefs.getString("ivv", "");
                        // The parts are joined with SyncManager.splitter in a fixed order: company
                        // id, a request name, academic number and password; the whole string is
                        // encrypted with the company key and iv and appended as one path segment
                        // to the base URL.
                        String request = coId + SyncManager.splitter + "f5_gzip"
                                + SyncManager.splitter + academicNo + SyncManager.splitter + password;
                        String url = baseUrl + "/" + SyncManager.encryptRequest(coId, request, coKey, iv);
                        syncManager.new StudentLoginTask().execute(url);
                        // Each attempt that reaches the server creates a fresh DownloadState whose
                        // listener is built with this activity.
                        syncState = new DownloadState();
                        syncState.listener = new LoginContinueCallback(LoginActivity.this);
                    }
                }
            }
        });


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Closes the database opened in onCreate; accountManager is only used between these two
        // calls.
        accountManager.closeDatabase();
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    public final void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);

        // Visibility is set before animating and again in onAnimationEnd, so the final state holds
        // however the alpha animation ends.
        formView.setVisibility(show ? View.GONE : View.VISIBLE);
        formView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                formView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });

        // The progress view always gets the opposite visibility and alpha of the form, so one of
        // the two is shown once both animations end.
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        progressView.animate().setDuration(shortAnimTime).alpha(
                show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                progressView.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        });
    }

}
