package app.data;

import android.view.View;

import dev.NewTouch.NTYC.LoginActivity;

/**
 * Click handler for the father tab: checks the father toggle, unchecks the student one and records
 * mode 2.
 */
public class LoginTabListener implements View.OnClickListener {


    public final LoginActivity loginActivity;

    public LoginTabListener(LoginActivity loginActivity) {
        this.loginActivity = loginActivity;
    }

    @Override
    public void onClick(View view) {
        loginActivity.fatherToggle.setChecked(true);
        loginActivity.studentToggle.setChecked(false);
        loginActivity.pendingMode = 2;
    }
}
