/*
 * Robolectric tests of the start-up activity Basic_Institution, run through the inherited driver
 * and its local school server. setUp reads the app's shared preferences and opens AccountDatabase,
 * and tearDown closes the database, so each test checks what the start-up sync stored. The cases
 * are a first sync, a reply the app rejects, a repeated sync, an unreachable server and a skip
 * that cancels the pending request. Tests that check rows written in the background first wait,
 * with AppDriver.await or the AsyncTask serial executor.
 */
package dev.NewTouch.NTYC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.data.AccountDatabase;
import dev.NewTouch.NTYC.AlYemenia.R;
import stubs.SchoolServer;

/** Job 1: the start-up sync of Basic_Institution. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest extends AppDriver.Base {
    private SharedPreferences prefs;
    private AccountDatabase db;

    @Before
    public void setUp() throws Exception {
        // The preferences file name comes from the R.string.shPref resource, so these reads see
        // the same file the app writes.
        prefs = driver.app.getSharedPreferences(driver.app.getString(R.string.shPref), 0);
        db = new AccountDatabase(driver.app).open();
    }

    @After
    public void tearDown() {
        db.closeDatabase();
    }

    /**
     * Reads the school name column of the first company_table row and returns null when the table
     * is empty; try-with-resources closes the cursor.
     */
    private String schoolName() {
        try (Cursor c = db.database.query("company_table", new String[]{"k_c_AR_NAME1"}, null, null, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    @Test
    public void startUpStoresSchoolAndWorksAndWelcomes() throws Exception {
        driver.startUp();
        assertEquals(driver.app.getString(R.string.welcome_back), ShadowToast.getTextOfLatestToast());
        assertEquals("12", prefs.getString("CoID", ""));
        // The stored base URL is the server's base address with "svc" appended.
        assertEquals(driver.server.baseUrl() + "svc", prefs.getString("BASE_URL", ""));
        assertEquals("1.4.1", prefs.getString("AppVerName", ""));
        assertEquals("مدرسة المثال", schoolName());
        assertEquals(1, driver.count("company_table", "k_c_slider114 is not null and k_c_slider215 is null")); // "null": none
        // The works rows may still be arriving after the toast, so the test waits until both are
        // stored before checking them.
        AppDriver.await(() -> driver.count("table_works", null) == 2);
        // Of the two works rows, exactly one has a null k_w3.
        assertEquals(1, driver.count("table_works", "k_w3 is null"));
    }

    @Test
    public void unreadableSchoolReplyShowsConnError() throws Exception {
        // Loads the usual school reply from stubs/school-data.json and drops ComEmail from its
        // company object, giving a reply the app answers with the connection-error toast.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs", "school-data.json")), StandardCharsets.UTF_8));
        data.getJSONObject("company").remove("ComEmail");
        Path file = Files.createTempFile("school", ".json");
        Files.write(file, data.toString().getBytes(StandardCharsets.UTF_8));
        SchoolServer server = new SchoolServer(0, file);
        // BURL is written before the activity is built, which points this start-up at the second
        // server instead of the driver's.
        prefs.edit().putString("BURL", server.baseUrl()).commit();
        AppDriver.follow(Robolectric.buildActivity(Basic_Institution.class).setup().get(), NewVersionAvil.class);
        server.stop();
        assertEquals(driver.app.getString(R.string.connError), ShadowToast.getTextOfLatestToast());
        // Nothing from the rejected reply is stored.
        assertEquals(0, driver.count("company_table", null));
    }

    @Test
    public void laterStartUpAsksOnlyForNewerData() throws Exception {
        driver.startUp();
        AppDriver.await(() -> driver.count("table_works", null) == 2);
        // Marks the stored rows: a later start-up that asks for the held dates gets nothing newer.
        ContentValues mark = new ContentValues();
        mark.put("k_c_AR_NAME1", "held");
        db.database.update("company_table", mark, null, null);
        mark = new ContentValues();
        mark.put("k_w2", "held");
        db.database.update("table_works", mark, null, null);
        // Calls AppDriver.nextStarted until it returns null, so activity starts left from the
        // first run are not taken for the second run's.
        while (AppDriver.nextStarted() != null) { }
        // Cleared so that the toast checked next can only come from the second start-up.
        ShadowToast.reset();
        driver.startUp();
        assertEquals(driver.app.getString(R.string.welcome_back), ShadowToast.getTextOfLatestToast());
        // The sync tasks run one after another: once this one has run, the works task is done.
        CountDownLatch after = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(after::countDown);
        // The wait is bounded to 20 seconds, and a timeout fails the assertion.
        assertTrue(after.await(20, TimeUnit.SECONDS));
        // The "held" marks survive and no works row is added, showing that the second sync stored
        // nothing newer.
        assertEquals("held", schoolName());
        assertEquals(2, driver.count("table_works", "k_w2 = 'held'"));
        assertEquals(2, driver.count("table_works", null));
    }

    @Test
    public void serverDownShowsConnErrorAndGoesOn() throws Exception {
        // With the driver's server stopped before the activity is built, the config request fails.
        driver.server.stop();
        Basic_Institution start = Robolectric.buildActivity(Basic_Institution.class).setup().get();
        AppDriver.follow(start, NewVersionAvil.class);
        assertEquals(driver.app.getString(R.string.connError), ShadowToast.getTextOfLatestToast());
        // The activity still finishes and moves on, but CoID stays empty and no company row is
        // stored.
        assertTrue(start.isFinishing());
        assertEquals("", prefs.getString("CoID", ""));
        assertEquals(0, driver.count("company_table", null));
    }

    @Test
    public void skipCancelsTheSyncAndMovesOn() throws Exception {
        // A server that takes the connection but never answers, so the config request hangs.
        ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        // BURL points the start-up at the silent socket.
        prefs.edit().putString("BURL", "http://127.0.0.1:" + silent.getLocalPort() + "/").commit();
        Basic_Institution start = Robolectric.buildActivity(Basic_Institution.class).setup().get();
        // A click on tv_esc shows the welcome toast and opens NewVersionAvil without waiting for
        // the reply.
        start.findViewById(R.id.tv_esc).performClick();
        assertEquals(driver.app.getString(R.string.welcome_back), ShadowToast.getTextOfLatestToast());
        assertEquals(NewVersionAvil.class.getName(),
                shadowOf(start).getNextStartedActivity().getComponent().getClassName());
        assertTrue(start.isFinishing());
        // The request now fails; a cancelled task must not report it.
        silent.close();
        // Waits for the cancelled config task to reach FINISHED once the closed socket makes its
        // request fail.
        AppDriver.await(() -> start.loader.configTask.getStatus() == AsyncTask.Status.FINISHED);
        // No second activity start and only the one welcome toast: the failure of the cancelled
        // request shows neither.
        assertNull(shadowOf(start).getNextStartedActivity());
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
