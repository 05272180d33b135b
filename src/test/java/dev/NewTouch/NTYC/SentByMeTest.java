package dev.NewTouch.NTYC;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.widget.EditText;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.data.AccountDatabase;
import app.data.SyncManager;
import dev.NewTouch.NTYC.AlYemenia.R;

/** Job 15: the teacher's sent notifications (SentByMe), reached through Login. */
@RunWith(RobolectricTestRunner.class)
public class SentByMeTest {
    private static final String NOTE_1 = "اختبار قصير, اختبار قصير في الكسور يوم الأحد., 2026-11-22, 10:30, الرياضيات, ";
    private AppDriver driver;
    private SentByMe sent;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        AppDriver.nextIntent(driver.startUp());
        Login login = Robolectric.buildActivity(Login.class, new Intent(driver.app, Login.class)).setup().get();
        ((EditText) login.findViewById(R.id.acadimicNo)).setText("teacher1");
        ((EditText) login.findViewById(R.id.password)).setText("t1234");
        login.findViewById(R.id.email_sign_in_button).performClick();
        sent = AppDriver.follow(login, SentByMe.class);
        list = sent.findViewById(R.id.lv_sentbyme);
        AppDriver.await(() -> list.getAdapter() != null);
    }

    @After
    public void tearDown() {
        driver.server.stop();
    }

    /** The texts of the list's row, as its adapter shows them. */
    private String row(int position) {
        return AppDriver.visibleTexts(list.getAdapter().getView(position, null, list)).toString();
    }

    /**
     * A pull on the list. SwipeRefreshLayout calls the app's listener only at the end of its
     * spinner animation, which Robolectric does not draw, so the listener is called as it would.
     */
    private void pull() throws Exception {
        SwipeRefreshLayout swipe = sent.findViewById(R.id.swipeContainer);
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        AppDriver.await(() -> !swipe.isRefreshing());
    }

    @Test
    public void sentListOpensTheStatusOfARowAndTheButtonOpensSending() throws Exception {
        assertEquals(1, list.getCount());
        assertEquals("[" + NOTE_1 + "0, 2, المستوى الأول]", row(0));
        list.performItemClick(null, 0, 0);
        Intent status = shadowOf(sent).getNextStartedActivity();
        assertEquals(SentStatus.class.getName(), status.getComponent().getClassName());
        assertEquals("1", status.getStringExtra("id"));

        sent.findViewById(R.id.fab_new_notification).performClick();
        Intent sending = shadowOf(sent).getNextStartedActivity();
        assertEquals(Sending.class.getName(), sending.getComponent().getClassName());
        assertEquals("11", sending.getStringExtra("id"));
        assertEquals("teacher1", sending.getStringExtra("name"));
        assertEquals("أ. خالد السقاف", sending.getStringExtra("fullName"));
    }

    @Test
    public void pullToRefreshShowsNewReceiptsAndKeepsTheListOffline() throws Exception {
        // The parent of 501 (who gets note 1) signs in and syncs.
        LoginActivity parent = Robolectric.buildActivity(LoginActivity.class, new Intent(driver.app, LoginActivity.class)).setup().get();
        ((EditText) parent.findViewById(R.id.acadimicNo)).setText("20231001");
        ((EditText) parent.findViewById(R.id.password)).setText("4455");
        parent.findViewById(R.id.email_sign_in_button).performClick();
        AppDriver.nextIntent(parent);
        new SyncManager(driver.app).downloadNotes();
        AccountDatabase db = new AccountDatabase(driver.app).open();
        AppDriver.await(() -> DatabaseUtils.queryNumEntries(db.database, "nots_table") == 5);

        pull();
        assertEquals(1, list.getCount());
        assertEquals("[" + NOTE_1 + "1, 2, المستوى الأول]", row(0));

        driver.server.stop();
        pull();
        assertEquals(sent.getString(R.string.connError), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());
        assertEquals("[" + NOTE_1 + "1, 2, المستوى الأول]", row(0));
    }
}
