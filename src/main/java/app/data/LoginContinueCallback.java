/*
 * Responds to a change in the shared login sync state, read through the static
 * LoginActivity.syncState. When the download has finished, request tag 55 just closes the login
 * screen. Any other tag opens Main with the academic number, the student id looked up from number
 * and password, and a "login" source, after saving the remember-me choice. Otherwise it only hides
 * the progress indicator.
 */
package app.data;

import android.content.Intent;

import app.adapters.DownloadState.OnDownloadChangeListener;
import dev.NewTouch.NTYC.LoginActivity;
import dev.NewTouch.NTYC.Main;

public class LoginContinueCallback implements OnDownloadChangeListener {

    public final LoginActivity activity;

    public LoginContinueCallback(LoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadChanged() {

        if (LoginActivity.syncState.downloadFinished) {
            if (activity.requestTag == 55) {
                activity.finish();
            }else {
                Intent intent = new Intent(activity, Main.class);
                intent.putExtra("acnum", activity.academicNo);
                intent.putExtra("stu_id", activity.accountManager.findStudentId(activity.academicNo, activity.password));
                intent.putExtra("resource", "login");
                activity.accountManager.setAutoLogin(activity.studentId, activity.rememberCheckBox.isChecked());
                activity.showProgress(false);
                activity.startActivity(intent);
            }
        } else {
            activity.showProgress(false);
        }

    }
}
