package app.data;

import android.view.View;

import dev.NewTouch.NTYC.Login;

public class LoginTabTwoListener implements View.OnClickListener {

    public final Login login;

    public LoginTabTwoListener(Login login) {
        this.login = login;
    }

    @Override
    public void onClick(View view) {
        login.managerToggle.setChecked(true);
        login.teacherToggle.setChecked(false);
        login.pendingCount = 2;
    }
}
