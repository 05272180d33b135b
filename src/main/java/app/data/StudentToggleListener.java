/*
 * Selects the student option on LoginActivity: unchecks fatherToggle, checks studentToggle and
 * sets userType to 1, so only one toggle is on.
 */
package app.data;

import android.view.View;

import dev.NewTouch.NTYC.LoginActivity;

public class StudentToggleListener implements View.OnClickListener {

    public final LoginActivity loginActivity;

    public StudentToggleListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View view) {
        loginActivity.fatherToggle.setChecked(false);
        loginActivity.studentToggle.setChecked(true);
        loginActivity.userType = 1;
    }
}
