/*
 * Robolectric tests of the teacher sign-in activity Login against the driver's server. setUp runs
 * the start-up sync and builds a fresh Login for each test. refusal waits until the form
 * reappears, checks that nothing was started and returns the latest toast. The cases are an active
 * teacher reaching SentByMe, empty fields, inactive, wrong and unreachable sign-ins, the portal
 * card and the teacher and manager toggles.
 */
package dev.NewTouch.NTYC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dev.NewTouch.NTYC.AlYemenia.R;

/** Job 14: the teacher login (Login) against the stand-in's f10. */
@RunWith(RobolectricTestRunner.class)
public class TeacherLoginTest extends AppDriver.Base {
    private Login login;

    @Before
    public void setUp() throws Exception {
        AppDriver.nextIntent(driver.startUp()); // it goes on to Launch, whose teacher card opens Login
        login = Robolectric.buildActivity(Login.class, new Intent(driver.app, Login.class)).setup().get();
    }

    /** Waits for the form to come back after a refused sign-in, and returns the toast. */
    private String refusal() throws Exception {
        AppDriver.await(() -> login.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        assertNull(shadowOf(login).getNextStartedActivity());
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void activeTeacherOpensSentByMe() throws Exception {
        AppDriver.signIn(login, "teacher1", "t1234");
        // The form hides right after submitting, while the request runs.
        assertEquals(View.GONE, login.findViewById(R.id.login_form).getVisibility());
        Intent next = AppDriver.nextIntent(login);
        assertEquals(SentByMe.class.getName(), next.getComponent().getClassName());
        // The SentByMe intent carries the teacher's id 11, the user name and the full name.
        assertEquals("11", next.getStringExtra("id"));
        assertEquals("teacher1", next.getStringExtra("name"));
        assertEquals("أ. خالد السقاف", next.getStringExtra("fullName"));
        assertEquals(login.getString(R.string.welcome_back), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bothFieldsAreRequired() throws Exception {
        // The toast count is taken first, so the final check shows that validation showed no
        // toast.
        int toasts = ShadowToast.shownToastCount();
        EditText user = login.findViewById(R.id.acadimicNo), pass = login.findViewById(R.id.password);
        AppDriver.signIn(login, "", "");
        String required = login.getString(R.string.error_field_required);
        assertEquals(required, user.getError().toString());
        assertEquals(required, pass.getError().toString());
        // Focus goes to the first field in error: the user field when both are empty, the password
        // when only it is.
        assertTrue(user.hasFocus());
        AppDriver.signIn(login, "teacher1", "");
        assertNull(user.getError());
        assertEquals(required, pass.getError().toString());
        assertTrue(pass.hasFocus());
        AppDriver.await(() -> true);
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(toasts, ShadowToast.shownToastCount());
    }

    @Test
    public void inactiveWrongAndUnreachableAreRefused() throws Exception {
        // One form takes three refusals in turn: the inactive-account message for teacher2,
        // wrongup for a bad password, and connError once the server is stopped.
        AppDriver.signIn(login, "teacher2", "t5678");
        assertEquals("حسابك غير مفعل", refusal());
        AppDriver.signIn(login, "teacher1", "t5678");
        assertEquals(login.getString(R.string.wrongup), refusal());
        driver.server.stop();
        AppDriver.signIn(login, "teacher1", "t1234");
        assertEquals(login.getString(R.string.connError), refusal());
    }

    @Test
    public void portalCardOpensTheWebPortal() throws Exception {
        login.findViewById(R.id.cv_gotoweb).performClick();
        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        // The portal link is the server's base address followed by img/portal.
        assertEquals(driver.server.baseUrl() + "img/portal", web.getDataString());
    }

    @Test
    public void teacherAndManagerTogglesExcludeEachOther() {
        ToggleButton teacher = login.findViewById(R.id.tbTeacher), manager = login.findViewById(R.id.tbManager);
        // The toggles act like radio buttons: clicking the checked one keeps it checked, and
        // clicking the other unchecks the first.
        manager.performClick();
        assertTrue(manager.isChecked());
        assertFalse(teacher.isChecked());
        manager.performClick();
        assertTrue(manager.isChecked());
        teacher.performClick();
        assertTrue(teacher.isChecked());
        assertFalse(manager.isChecked());
        teacher.performClick();
        assertTrue(teacher.isChecked());
    }
}
