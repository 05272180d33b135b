package dev.NewTouch.NTYC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.data.AccountDatabase;
import app.data.SyncManager;
import dev.NewTouch.NTYC.AlYemenia.R;
import stubs.SchoolServer;

/** Runs the app's screens against the school server stand-in, as the app joins them. */
public class AppDriver {
    public final SchoolServer server;
    public final Application app = RuntimeEnvironment.getApplication();

    public AppDriver() throws Exception {
        server = new SchoolServer(0);
        app.getSharedPreferences(app.getString(R.string.shPref), 0).edit()
                .putString("BURL", server.baseUrl()).commit();
    }

    /** What the tests share: a driver on a new server stand-in before each test, the server stopped after it. */
    public abstract static class Base {
        protected AppDriver driver;

        @Before
        public void startDriver() throws Exception {
            driver = new AppDriver();
        }

        @After
        public void stopDriver() {
            driver.server.stop();
        }
    }

    /** Base with the app's database open for the test, closed before the server stops. */
    public abstract static class WithDatabase extends Base {
        protected AccountDatabase db;

        @Before
        public void openDatabase() {
            db = new AccountDatabase(driver.app).open();
        }

        @After
        public void closeDatabase() {
            db.closeDatabase();
        }
    }

    /** Lets the AsyncTasks and the main looper run until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start another one, and returns that intent. */
    public static Intent nextIntent(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the activity to start the given one, and starts it. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        Intent intent = nextIntent(from);
        assertNotNull(intent.getComponent());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The next activity started in the app, or null: it does not wait. */
    public static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Types the academic number and password into the student/parent login and taps sign-in. */
    public static void signIn(LoginActivity login, String acad, String pass) {
        login.academicNoInput.setText(acad);
        login.passwordInput.setText(pass);
        login.signInButton.performClick();
    }

    /** Opens the student/parent login (LoginActivity) and signs in with that account. */
    public static LoginActivity signIn(String acad, String pass) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        signIn(login, acad, pass);
        return login;
    }

    /** Types the user name and password into the teacher login (Login) and taps sign-in. */
    public static void signIn(Login login, String user, String pass) {
        ((EditText) login.findViewById(R.id.acadimicNo)).setText(user);
        ((EditText) login.findViewById(R.id.password)).setText(pass);
        login.findViewById(R.id.email_sign_in_button).performClick();
    }

    /** Opens the teacher login (Login) and signs in with that user. */
    public static Login teacherSignIn(String user, String pass) {
        Login login = Robolectric.buildActivity(Login.class, new Intent(RuntimeEnvironment.getApplication(), Login.class)).setup().get();
        signIn(login, user, pass);
        return login;
    }

    /** The parent of 501 and 502 signs in and syncs the notes, until that many are stored. */
    public void parentSyncsNotes(int notes) throws Exception {
        nextIntent(signIn("20231001", "4455"));
        new SyncManager(app).downloadNotes();
        await(() -> count("nots_table", null) == notes);
    }

    /** The rows of the table, all of them or those the where clause picks. */
    public int count(String table, String where) {
        AccountDatabase db = new AccountDatabase(app).open();
        Cursor c = db.database.query(table, null, where, null, null, null, null);
        int n = c.getCount();
        c.close();
        db.closeDatabase();
        return n;
    }

    /**
     * A pull on the list: the spinner shows and the layout calls its refresh listener. SwipeRefreshLayout
     * calls it only at the end of its spinner animation, which Robolectric does not draw, so it is called here.
     */
    public static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    /** The start-up sync: config, company and works, up to the screen it leaves for. */
    public Activity startUp() throws Exception {
        Basic_Institution start = Robolectric.buildActivity(Basic_Institution.class).setup().get();
        NewVersionAvil version = follow(start, NewVersionAvil.class);
        await(() -> app.getSharedPreferences(app.getString(R.string.shPref), 0).getString("CoID", "").length() > 0);
        return version;
    }

    /** The texts on screen, in the order of the view tree. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
