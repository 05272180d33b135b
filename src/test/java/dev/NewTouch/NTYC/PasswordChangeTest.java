/*
 * Drives the password change in SettingsMy for student 501 after a sign-in with "remember"
 * checked. setUp waits until that sign-in has stored 501's password locally and then opens
 * SettingsMy for 501. submit fills the old, new and confirm fields and taps the change button.
 * storedPassword reads the local copy straight from the account database. The tests cover a
 * successful change (on the server, in the local row and in the cleared remembered login), the
 * checks made on the form itself, and a wrong old password.
 */
package dev.NewTouch.NTYC;

import static org.junit.Assert.*;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.data.AccountDatabase;
import app.data.SyncManager;
import dev.NewTouch.NTYC.AlYemenia.R;

@RunWith(RobolectricTestRunner.class)
public class PasswordChangeTest extends AppDriver.Base {
    /**
     * Shared preferences named by R.string.shPref, where the remembered account number, password
     * and remember flag are kept.
     */
    private SharedPreferences prefs;
    private SettingsMy settings;

    @Before
    public void setUp() throws Exception {
        driver.startUp();
        prefs = driver.app.getSharedPreferences(driver.app.getString(R.string.shPref), 0);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // "Remember" is checked so the tests can see success clear the shp_bChBRemember flag and a
        // failed change keep it.
        login.rememberCheckBox.setChecked(true);
        AppDriver.signIn(login, "20231001", "4455");
        AppDriver.await(() -> storedPassword() != null);
        settings = Robolectric.buildActivity(SettingsMy.class,
                new Intent(driver.app, SettingsMy.class).putExtra("sid", "501")).setup().get();
    }

    private void submit(String old, String first, String second) {
        settings.oldPasswordField.setText(old);
        settings.newPasswordField.setText(first);
        settings.confirmPasswordField.setText(second);
        settings.changeButton.performClick();
    }

    /**
     * Opens and closes the database on every call. It returns null while student 501 has no row,
     * which is what setUp waits on.
     */
    private String storedPassword() {
        AccountDatabase db = new AccountDatabase(driver.app).open();
        Cursor c = db.database.query("student_table", new String[] {"k_s_pass8"}, "_id = '501'", null, null, null, null);
        String pass = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.closeDatabase();
        return pass;
    }

    @Test
    public void changesPasswordOnServerAndStoresIt() throws Exception {
        assertEquals("أحمد علي الحداد", settings.nameView.getText().toString());
        submit("4455", "9090", "9090");
        AppDriver.await(() -> settings.isFinishing());
        assertEquals("تم تعديل كلمة المرور", ShadowToast.getTextOfLatestToast());
        assertEquals("9090", storedPassword());
        // The default "x" would show through if a key were missing, so these checks prove the keys
        // are present and empty.
        assertEquals("", prefs.getString("shp_AcN", "x"));
        assertEquals("", prefs.getString("shp_Pass", "x"));
        assertFalse(prefs.getBoolean("shp_bChBRemember", true));

        // The new password is 501's alone: 502, of the same login, keeps 4455 and still gets its notes.
        new SyncManager(driver.app).downloadNotes();
        AppDriver.await(() -> driver.count("nots_table", "fk_t_student_id11 = '501'") == 3
                && driver.count("nots_table", "fk_t_student_id11 = '502'") == 2);
        AccountDatabase db = new AccountDatabase(driver.app).open();
        // With both local students deleted, each sign-in below shows which student the server
        // still pairs with which password. The old password brings back only 502; the new one
        // brings back 501 with 9090.
        db.deleteStudent("501");
        db.deleteStudent("502");
        db.closeDatabase();
        AppDriver.nextIntent(AppDriver.signIn("20231001", "4455"));
        assertEquals(0, driver.count("student_table", "_id = '501'"));
        assertEquals(1, driver.count("student_table", "_id = '502'"));
        AppDriver.nextIntent(AppDriver.signIn("20231001", "9090"));
        assertEquals("9090", storedPassword());
    }

    @Test
    public void emptyFieldsAndMismatchAreRefused() {
        String required = settings.getString(R.string.error_field_required);
        // Each row holds: old, new, confirm, the field expected to carry the error, and the error
        // text. Empty fields are reported on the field left empty; a mismatch is reported on the
        // confirm field.
        Object[][] cases = {
                {"", "9090", "9090", settings.oldPasswordField, required},
                {"4455", "", "9090", settings.newPasswordField, required},
                {"4455", "9090", "", settings.confirmPasswordField, required},
                {"4455", "9090", "9091", settings.confirmPasswordField, settings.getString(R.string.passwordsDoesnotMache)}};
        for (Object[] c : cases) {
            submit((String) c[0], (String) c[1], (String) c[2]);
            // String.valueOf turns a missing error into "null", so the comparison fails instead of
            // throwing.
            assertEquals(c[4], String.valueOf(((EditText) c[3]).getError()));
            // A refused form never reaches the progress view.
            assertEquals(View.VISIBLE, settings.formView.getVisibility());
            assertEquals(View.GONE, settings.progressView.getVisibility());
        }
    }

    @Test
    public void wrongOldPasswordShowsFormAgain() throws Exception {
        submit("1111", "9090", "9090");
        // The progress view shows that the request went to the server, which then refuses the
        // wrong old password.
        assertEquals(View.VISIBLE, settings.progressView.getVisibility());
        AppDriver.await(() -> "خطأ لم يتم تعديل كلمة المرور".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.VISIBLE, settings.formView.getVisibility());
        assertFalse(settings.isFinishing());
        assertEquals("4455", storedPassword());
        // A failed change leaves the remember flag set.
        assertTrue(prefs.getBoolean("shp_bChBRemember", false));
    }
}
