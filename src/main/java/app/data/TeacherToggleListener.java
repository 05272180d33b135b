/*
 * Selects the teacher option on Login: unchecks managerToggle, checks teacherToggle and sets
 * userType to 1.
 */
package app.data;

import android.view.View;

import dev.NewTouch.NTYC.Login;

public class TeacherToggleListener implements View.OnClickListener {

    public final Login login;

    public TeacherToggleListener(Login login) {
        this.login = login;
    }

    @Override
    public void onClick(View view) {
        login.managerToggle.setChecked(false);
        login.teacherToggle.setChecked(true);
        login.userType = 1;
    }
}
