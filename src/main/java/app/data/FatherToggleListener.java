package app.data;

import android.view.View;

import dev.NewTouch.NTYC.LoginActivity;

/**
 * Click handler for the father tab: checks the father toggle, unchecks the student one and records
 * user type 2.
 */
public class FatherToggleListener implements View.OnClickListener {


    public final LoginActivity loginActivity;

    public FatherToggleListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View view) {
        loginActivity.fatherToggle.setChecked(true);
        loginActivity.studentToggle.setChecked(false);
        loginActivity.userType = 2;
    }
}
