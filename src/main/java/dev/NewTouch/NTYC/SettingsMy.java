/*
 * Lets a student change a password. The form shows the id from the Intent and the stored Arabic
 * name, then checks the three password fields locally. A valid entry hides the form behind a
 * progress view and hands an encrypted request to SyncManager's PasswordUpdateTask. The reply is
 * handled through the static passwordRequest, whose listener is a PasswordChangeCallback bound to
 * this activity and the new password. The database helper opened in onCreate is closed in
 * onDestroy.
 */
package dev.NewTouch.NTYC;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.data.AccountDatabase;
import app.data.PasswordChangeCallback;
import app.data.SyncManager;
import app.adapters.DownloadState;

import dev.NewTouch.NTYC.AlYemenia.R;

public class SettingsMy extends AppCompatActivity {
    /**
     * Static, and replaced each time a button press passes validation.
     */
    public static DownloadState passwordRequest;
    public String studentId;
    public EditText academicNumberField, oldPasswordField, newPasswordField, confirmPasswordField;
    public Button changeButton;
    public TextView nameView;
    public View formView, progressView;
    public AccountDatabase dbHelper;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_my);
        academicNumberField = findViewById(R.id.edtxt_acadimicNum);
        oldPasswordField = findViewById(R.id.edtxt_old_password);
        newPasswordField = findViewById(R.id.edtxt_new_password1);
        confirmPasswordField = findViewById(R.id.edtxt_new_password2);
        changeButton = findViewById(R.id.btn_change_pass);
        nameView = findViewById(R.id.tv_chPas_Name);
        formView = findViewById(R.id.sv_pass_form);
        progressView = findViewById(R.id.progress_pass);
        studentId = getIntent().getStringExtra("sid");
        // Prefilled from the Intent; the checks below never validate this field.
        academicNumberField.setText(studentId);
        dbHelper = new AccountDatabase(this);
        dbHelper.open();
        nameView.setText(dbHelper.getStudentArabicName(studentId));

        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears errors from the previous attempt before checking again.
                academicNumberField.setError(null);
                oldPasswordField.setError(null);
                newPasswordField.setError(null);
                confirmPasswordField.setError(null);
                String oldPassword = oldPasswordField.getText().toString();
                String newPassword = newPasswordField.getText().toString();
                String confirmPassword = confirmPasswordField.getText().toString();
                boolean cancel = false;
                View focusView = null;
                // Checks run in field order and stop at the first problem, so only one error shows
                // at a time. For example, an empty old password together with a mismatch reports
                // only the empty old password.
                if (TextUtils.isEmpty(oldPassword)) {
                    oldPasswordField.setError(getString(R.string.error_field_required));
                    focusView = oldPasswordField;
                    cancel = true;
                } else if (TextUtils.isEmpty(newPassword)) {
                    newPasswordField.setError(getString(R.string.error_field_required));
                    focusView = newPasswordField;
                    cancel = true;
                } else if (TextUtils.isEmpty(confirmPassword)) {
                    confirmPasswordField.setError(getString(R.string.error_field_required));
                    focusView = confirmPasswordField;
                    cancel = true;
                } else if (!newPassword.equals(confirmPassword)) {
                    confirmPasswordField.setError(getString(R.string.passwordsDoesnotMache));
                    focusView = confirmPasswordField;
                    cancel = true;
                }
                if (cancel) {
                    // There was an error; focus the first form field with an error.
                    focusView.requestFocus();
                } else {
                    // The form is swapped for the progress view before the request starts.
                    showProgress(true);
                    passwordRequest = new DownloadState();
                    passwordRequest.listener = new PasswordChangeCallback(SettingsMy.this, newPassword);
                    SyncManager syncManager = new SyncManager(SettingsMy.this);
                    String coId = syncManager.prefs.getString("CoID", "");
                    String coKey = syncManager.prefs.getString("CoKey", "");
                    String baseUrl = syncManager.prefs.getString("BASE_URL", "");
                    String iv = syncManager.prefs.getString("ivv", "");
                    // Fields in order: coId, a command token, student id, old password, new
                    // password and a trailing N, joined by SyncManager.splitter. The result is
                    // then encrypted and appended to BASE_URL.
                    String request = coId + SyncManager.splitter + "f4_gzip"
                            + SyncManager.splitter + studentId
                            + SyncManager.splitter + oldPassword
                            + SyncManager.splitter + newPassword
                            + SyncManager.splitter + "N";
                    String url = baseUrl + "/" + SyncManager.encryptRequest(coId, request, coKey, iv);
                    // The new password goes both to this SyncManager instance and to the callback
                    // created above.
                    syncManager.newPassword = newPassword;
                    // The task is an inner class of this SyncManager instance and takes the URL
                    // and the student id as parameters.
                    syncManager.new PasswordUpdateTask().execute(url, studentId);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dbHelper.closeDatabase();
    }

    /**
     * Cross-fades the two views over the platform's short animation time. true fades the form to 0
     * and the progress view to 1; false does the reverse. Visibility is set at once and again in
     * each onAnimationEnd, so both views finish in the state that matches show.
     */
    public final void showProgress(final boolean show) {
        int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
        formView.setVisibility(show ? View.GONE : View.VISIBLE);
        formView.animate().setDuration(shortAnimTime).alpha(
                show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                formView.setVisibility(show ? View.GONE : View.VISIBLE);
            }
        });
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
