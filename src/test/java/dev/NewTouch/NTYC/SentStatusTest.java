/*
 * Covers SentStatus, which lists each recipient of a sent notification with a received or
 * not-received label. The screen can be opened from the tap on SentByMe's only row or from a
 * hand-built intent with a note id. open waits until the list replaces the progress bar. rows
 * reads the first two texts of each row, and select changes a filter spinner and re-reads. The
 * status filter (spinner4) and the level filter (spinner3) combine.
 */
package dev.NewTouch.NTYC;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import dev.NewTouch.NTYC.AlYemenia.R;

/** Job 16: the delivery status of a sent notification (SentStatus) and its two filters. */
@RunWith(RobolectricTestRunner.class)
public class SentStatusTest extends AppDriver.Base {
    /**
     * Row prefixes for the three students; each is closed by one of the two status endings below.
     */
    private static final String A = "[أحمد علي الحداد, ", F = "[فاطمة علي الحداد, ", Y = "[يوسف محمد سالم, ";
    private static final String GOT = "مستلم]", NOT = "غير مستلم]";
    private SentStatus status;

    @Before
    public void setUp() throws Exception {
        AppDriver.nextIntent(driver.startUp());
    }

    /** The teacher signs in (Login) and taps the (only) row of the sent list: note 1. */
    private Intent teacherTapsSentNote() throws Exception {
        SentByMe sent = AppDriver.follow(AppDriver.teacherSignIn("teacher1", "t1234"), SentByMe.class);
        ListView list = sent.findViewById(R.id.lv_sentbyme);
        AppDriver.await(() -> list.getAdapter() != null);
        list.performItemClick(null, 0, 0);
        // The intent the row tap started, which open then uses.
        return AppDriver.nextIntent(sent);
    }

    /** Starts SentStatus and waits for its list to replace the progress bar. */
    private void open(Intent intent) throws Exception {
        status = Robolectric.buildActivity(SentStatus.class, intent).setup().get();
        AppDriver.await(() -> status.findViewById(R.id.lvStatus).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, status.findViewById(R.id.pb).getVisibility());
    }

    private View row(int i) {
        ListView list = status.findViewById(R.id.lvStatus);
        return list.getAdapter().getView(i, null, list);
    }

    /** Each shown row as [student, status]. */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < ((ListView) status.findViewById(R.id.lvStatus)).getCount(); i++) {
            // Only the student and status texts are compared; other row texts are ignored.
            rows.add(AppDriver.visibleTexts(row(i)).subList(0, 2).toString());
        }
        return rows;
    }

    private int colour(int i) {
        return ((TextView) row(i).findViewById(R.id.tv7alahh)).getCurrentTextColor();
    }

    private List<String> select(int spinner, int position) throws Exception {
        ((Spinner) status.findViewById(spinner)).setSelection(position);
        AppDriver.await(() -> true);
        return rows();
    }

    @Test
    public void statusOfEachRecipient() throws Exception {
        open(teacherTapsSentNote());
        assertEquals(asList(A + NOT, Y + NOT), rows());
        // A not-received status is drawn in red; a received one is blue, as the filter test shows.
        assertEquals(Color.RED, colour(0));
    }

    @Test
    public void filtersByStatusAndByLevel() throws Exception {
        // The parent of 501 (level 1) and 502 (level 2) signs in and syncs; 503 (level 1) does not.
        driver.parentSyncsNotes(5);

        // Note 3 went to both levels; SentItemClickListener's intent for it.
        open(new Intent(driver.app, SentStatus.class).putExtra("id", "3"));
        // 501 and 502 were synced by their parent, so they show received; 503 shows not received.
        assertEquals(asList(A + GOT, Y + NOT, F + GOT), rows());
        assertEquals(Color.BLUE, colour(0));
        Spinner levels = status.findViewById(R.id.spinner3);
        // Position 0 means all levels; positions 1 and 2 are the two levels, with the second level
        // at position 2.
        assertEquals(3, levels.getCount());
        assertEquals("المستوى الثاني", levels.getItemAtPosition(2));
        // Trace of the filters: status 1 keeps received, 2 keeps not received, and 0 shows all.
        // Status "not received" with level 2 leaves nothing, because 502 has received. Clearing
        // the status then shows 502; switching to level 1 shows 501 and 503, and adding "received"
        // leaves 501.
        assertEquals(asList(A + GOT, F + GOT), select(R.id.spinner4, 1));
        assertEquals(asList(Y + NOT), select(R.id.spinner4, 2));
        assertEquals(asList(), select(R.id.spinner3, 2));
        assertEquals(asList(F + GOT), select(R.id.spinner4, 0));
        assertEquals(asList(A + GOT, Y + NOT), select(R.id.spinner3, 1));
        assertEquals(asList(A + GOT), select(R.id.spinner4, 1));
    }

    @Test
    public void unreachableServerGivesAToastAndAnEmptyList() throws Exception {
        Intent intent = teacherTapsSentNote();
        driver.server.stop();
        open(intent);
        // With the server down, the list still replaces the progress bar, but it is empty and a
        // connection-error toast is shown.
        assertEquals(status.getString(R.string.connError), ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ListView) status.findViewById(R.id.lvStatus)).getCount());
    }
}
