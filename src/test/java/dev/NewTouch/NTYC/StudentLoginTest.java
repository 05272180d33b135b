/*
 * Robolectric tests of LoginActivity, the student and parent sign-in. ready runs the start-up sync
 * and takes its intent, so later intents belong to the login. open builds a LoginActivity from a
 * given intent, signIn sets the remember-me box before entering the credentials, and storedId
 * opens its own AccountDatabase to look an account up, then closes it. The cases are a server
 * sign-in, empty fields, refused credentials, a remembered and stored account, and the
 * accounts-screen entry marked by the extra tag 55.
 */
package dev.NewTouch.NTYC;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.data.AccountDatabase;
import dev.NewTouch.NTYC.AlYemenia.R;

/** Job 6: the student/parent login (LoginActivity). */
@RunWith(RobolectricTestRunner.class)
public class StudentLoginTest extends AppDriver.Base {
    /** The start-up sync, up to Launch (its intent taken, so later ones are the login's). */
    private void ready() throws Exception {
        AppDriver.nextIntent(driver.startUp());
    }

    private static LoginActivity open(Intent intent) {
        return Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
    }

    private static void signIn(LoginActivity login, String acad, String pass, boolean remember) {
        ((CheckBox) login.findViewById(R.id.chbRememberMe)).setChecked(remember);
        AppDriver.signIn(login, acad, pass);
    }

    /**
     * Closes the database in finally even if the lookup throws; the refused-login test shows that
     * unknown credentials give "".
     */
    private String storedId(String acad, String pass) {
        AccountDatabase db = new AccountDatabase(driver.app).open();
        try {
            return db.findStudentId(acad, pass);
        } finally {
            db.closeDatabase();
        }
    }

    @Test
    public void serverLoginStoresAccountsAndOpensMain() throws Exception {
        ready();
        LoginActivity login = open(new Intent());
        signIn(login, "20231001", "4455", false);
        // The progress view shows right after submitting; nextIntent then waits for the Main
        // intent.
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_progress).getVisibility());
        Intent main = AppDriver.nextIntent(login);
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertEquals("501", main.getStringExtra("stu_id"));
        assertEquals("20231001", main.getStringExtra("acnum"));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility()); // for back from Main
        AccountDatabase db = new AccountDatabase(driver.app).open();
        // Both of the parent's students are stored, each with an Arabic name.
        assertEquals(2, db.getStudents().getCount());
        assertEquals("فاطمة علي الحداد", db.getStudentArabicName("502"));
        db.closeDatabase();
    }

    @Test
    public void bothFieldsRequired() {
        // ready is not needed here because empty fields are refused before any request.
        String required = org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.error_field_required);
        LoginActivity login = open(new Intent());
        signIn(login, "", "", false);
        EditText acad = login.findViewById(R.id.acadimicNo), pass = login.findViewById(R.id.password);
        assertEquals(required, String.valueOf(acad.getError()));
        assertEquals(required, String.valueOf(pass.getError()));
        // Filling only the academic number clears its error and keeps the password's.
        signIn(login, "20231001", "", false);
        assertNull(acad.getError());
        assertEquals(required, String.valueOf(pass.getError()));
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void wrongLoginBringsTheFormBack() throws Exception {
        ready();
        LoginActivity login = open(new Intent());
        signIn(login, "20231001", "9999", false);
        // The form comes back only after the server has refused the sign-in.
        AppDriver.await(() -> login.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
        // The refused credentials were not stored.
        assertEquals("", storedId("20231001", "9999"));
    }

    @Test
    public void rememberedLoginIsFilledAndStoredAccountNeedsNoServer() throws Exception {
        ready();
        LoginActivity first = open(new Intent());
        signIn(first, "20231003", "20231003", true);
        // Waiting for Main ensures the account and the remembered values are stored before the
        // server stops.
        AppDriver.nextIntent(first);
        // With the server stopped, the next sign-in can only succeed from the stored account.
        driver.server.stop();
        LoginActivity again = open(new Intent());
        assertEquals("20231003", ((EditText) again.findViewById(R.id.acadimicNo)).getText().toString());
        assertEquals("20231003", ((EditText) again.findViewById(R.id.password)).getText().toString());
        assertTrue(((CheckBox) again.findViewById(R.id.chbRememberMe)).isChecked());
        signIn(again, "20231003", "20231003", false);
        // Taken without waiting: for a stored account, Main starts at once, with stu_id 503.
        Intent main = shadowOf(again).getNextStartedActivity();
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertEquals("503", main.getStringExtra("stu_id"));
        assertEquals(View.VISIBLE, again.findViewById(R.id.login_form).getVisibility());
        // The last sign-in had remember unchecked, so a fresh form is empty and unchecked.
        LoginActivity third = open(new Intent());
        assertEquals("", ((EditText) third.findViewById(R.id.acadimicNo)).getText().toString());
        assertFalse(((CheckBox) third.findViewById(R.id.chbRememberMe)).isChecked());
    }

    @Test
    public void fromTheAccountsScreenItJustCloses() throws Exception {
        ready();
        // With tag 55 the activity finishes after a server sign-in instead of starting Main, and
        // the account is stored.
        LoginActivity login = open(new Intent().putExtra("tag", 55));
        signIn(login, "20231003", "20231003", false);
        AppDriver.await(login::isFinishing);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("503", storedId("20231003", "20231003"));
        LoginActivity stored = open(new Intent().putExtra("tag", 55));
        signIn(stored, "20231003", "20231003", false);
        // For an account that is already stored, it finishes at once with no wait.
        assertTrue(stored.isFinishing());
        assertNull(shadowOf(stored).getNextStartedActivity());
    }
}
