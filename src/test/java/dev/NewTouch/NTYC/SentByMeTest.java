/*
 * Covers SentByMe, the teacher's list of sent notifications, opened through teacher sign-in. setUp
 * waits for the list's adapter. row renders one row through the adapter, and pull triggers the
 * swipe refresh and waits for it to stop. The tests check row contents, the intents started by a
 * row tap and by the new-notification button, and refresh both with the server up and with it
 * stopped.
 */
package dev.NewTouch.NTYC;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dev.NewTouch.NTYC.AlYemenia.R;

/** Job 15: the teacher's sent notifications (SentByMe), reached through Login. */
@RunWith(RobolectricTestRunner.class)
public class SentByMeTest extends AppDriver.Base {
    /**
     * The leading texts of note 1's row: title, text, date, time, subject and an empty field. The
     * received count, the recipient count and the level follow.
     */
    private static final String NOTE_1 = "اختبار قصير, اختبار قصير في الكسور يوم الأحد., 2026-11-22, 10:30, الرياضيات, ";
    private SentByMe sent;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        AppDriver.nextIntent(driver.startUp());
        sent = AppDriver.follow(AppDriver.teacherSignIn("teacher1", "t1234"), SentByMe.class);
        list = sent.findViewById(R.id.lv_sentbyme);
        AppDriver.await(() -> list.getAdapter() != null);
    }

    /** The texts of the list's row, as its adapter shows them. */
    private String row(int position) {
        return AppDriver.visibleTexts(list.getAdapter().getView(position, null, list)).toString();
    }

    /** A pull on the list, until its spinner stops. */
    private void pull() throws Exception {
        SwipeRefreshLayout swipe = sent.findViewById(R.id.swipeContainer);
        AppDriver.pull(swipe);
        AppDriver.await(() -> !swipe.isRefreshing());
    }

    @Test
    public void sentListOpensTheStatusOfARowAndTheButtonOpensSending() throws Exception {
        assertEquals(1, list.getCount());
        // 0 of 2 recipients have received note 1 so far.
        assertEquals("[" + NOTE_1 + "0, 2, المستوى الأول]", row(0));
        list.performItemClick(null, 0, 0);
        Intent status = shadowOf(sent).getNextStartedActivity();
        assertEquals(SentStatus.class.getName(), status.getComponent().getClassName());
        assertEquals("1", status.getStringExtra("id"));

        sent.findViewById(R.id.fab_new_notification).performClick();
        Intent sending = shadowOf(sent).getNextStartedActivity();
        assertEquals(Sending.class.getName(), sending.getComponent().getClassName());
        // Sending gets the teacher's id, login name and full name as extras.
        assertEquals("11", sending.getStringExtra("id"));
        assertEquals("teacher1", sending.getStringExtra("name"));
        assertEquals("أ. خالد السقاف", sending.getStringExtra("fullName"));
    }

    @Test
    public void pullToRefreshShowsNewReceiptsAndKeepsTheListOffline() throws Exception {
        // The parent of 501 (who gets note 1) signs in and syncs.
        driver.parentSyncsNotes(5);

        pull();
        assertEquals(1, list.getCount());
        // After a parent syncs, the same row shows 1 of 2 received.
        assertEquals("[" + NOTE_1 + "1, 2, المستوى الأول]", row(0));

        driver.server.stop();
        pull();
        // A failed refresh shows the connection-error toast and keeps the rows already loaded.
        assertEquals(sent.getString(R.string.connError), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list.getCount());
        assertEquals("[" + NOTE_1 + "1, 2, المستوى الأول]", row(0));
    }
}
