/*
 * Tapping the manager tab checks the manager toggle, unchecks the teacher toggle and sets the
 * login's user type to 2.
 */
package app.data;

import android.view.View;

import dev.NewTouch.NTYC.Login;

public class ManagerToggleListener implements View.OnClickListener {

    public final Login login;

    public ManagerToggleListener(Login login) {
        this.login = login;
    }

    @Override
    public void onClick(View view) {
        login.managerToggle.setChecked(true);
        login.teacherToggle.setChecked(false);
        login.userType = 2;
    }
}
