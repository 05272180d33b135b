/*
 * Tests the Works screen's list under Robolectric, using the driver and db that
 * AppDriver.WithDatabase provides. Rows come either from a startup sync or from works saved
 * directly, and each test saves its data before opening the screen. The tests check which texts
 * and images a row shows, and what a tap starts for full, short and scheme-less links. The last
 * test checks that a row view reused for another work shows that work's image.
 */
package dev.NewTouch.NTYC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dev.NewTouch.NTYC.AlYemenia.R;

/** Job 5: the works list (Works, WorkAdapter, WorkLinkClickListener). */
@RunWith(RobolectricTestRunner.class)
public class WorksTest extends AppDriver.WithDatabase {
    /**
     * A small PNG kept as base64 text, saved as a work's image so its row has a picture to show.
     */
    private static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");
    /**
     * Clicks the row at this position with its view and id, as a touch would, so the list's item
     * listener runs. Returns whatever that click started.
     */
    private Intent tapRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, list.getItemIdAtPosition(position));
        return AppDriver.nextStarted();
    }

    private ListView openWorks() {
        // setup() runs the activity up to resumed and lays out the list, so getChildAt returns
        // real rows.
        return Robolectric.buildActivity(Works.class).setup().get().findViewById(R.id.lv_works);
    }

    @Test
    public void storedWorksListedAndTapOpensTheLink() throws Exception {
        // The sync runs in the background, so the test waits until both works are stored. It then
        // drains the intents startup started, so the next one comes from the tap.
        driver.startUp();
        AppDriver.await(() -> driver.count("table_works", null) == 2);
        while (AppDriver.nextStarted() != null) { }
        ListView list = openWorks();
        assertEquals(2, list.getChildCount());
        assertTrue(AppDriver.visibleTexts(list.getChildAt(0)).containsAll(Arrays.asList(
                "معرض العلوم", "معرض العلوم السنوي", "شارك طلاب المدرسة بثلاثين مشروعاً.")));
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.ivWIImage).getVisibility());
        // A row shows its image view only when its work has an image.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.ivWIImage).getVisibility());
        Intent open = tapRow(list, 0);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://school.example/fair", open.getDataString());
    }

    @Test
    public void shortLinkOpensNothingAndSchemeIsAdded() {
        // "abc" is too short to be opened. The works appear in the order they are saved, so
        // position 0 is work "1".
        db.saveWork("1", "قسم", "عمل", null, "2026-01-01T00:00:00", "نص", 1, 1, "abc");
        db.saveWork("2", "قسم", "عمل آخر", null, "2026-01-02T00:00:00", "نص", 2, 1, "nour.example/fair");
        ListView list = openWorks();
        assertNull(tapRow(list, 0));
        assertEquals("http://nour.example/fair", tapRow(list, 1).getDataString());
    }

    @Test
    public void reusedRowShowsTheImageOfItsWork() {
        db.saveWork("1", "قسم", "مع صورة", PNG, "2026-01-01T00:00:00", "نص", 1, 1, "");
        db.saveWork("2", "قسم", "بلا صورة", null, "2026-01-02T00:00:00", "نص", 2, 1, "");
        ListView list = openWorks();
        // The list hands the row of the work without image back for the work with one, as on a scroll.
        View row = list.getAdapter().getView(0, list.getChildAt(1), list);
        // This would fail if a reused row kept GONE from the work without an image. getView must
        // set the visibility for every work.
        assertEquals(View.VISIBLE, row.findViewById(R.id.ivWIImage).getVisibility());
    }
}
