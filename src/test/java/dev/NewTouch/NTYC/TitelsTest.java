/*
 * Robolectric tests of Titels, the notification list of a subject, both per subject and in public
 * mode. setUp runs the start-up sync. refresh syncs through Main's menu until a student has the
 * given number of stored notes. maths selects a gate page, taps its first subject, checks that the
 * intent names it, and returns a controller for a Titels built from that intent so a test can
 * pause and resume it. highlighted asserts that the bold title and the card colour agree, then
 * reports whether a row is marked unseen.
 */
package dev.NewTouch.NTYC;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import dev.NewTouch.NTYC.AlYemenia.R;

/** Job 9: the notifications of a subject (Titels), opened from a subject of the gate. */
@RunWith(RobolectricTestRunner.class)
public class TitelsTest extends AppDriver.Base {
    @Before
    public void setUp() throws Exception {
        AppDriver.nextIntent(driver.startUp());
    }

    /** The refresh menu, until the notes of the student are stored. */
    private void refresh(Main main, String sid, int notes) throws Exception {
        shadowOf(main).clickMenuItem(R.id.itm_refresh);
        AppDriver.await(() -> Main.syncState.downloadFinished
                && driver.count("nots_table", "fk_t_student_id11 = '" + sid + "'") == notes);
    }

    /** A tap on the first subject (الرياضيات) of the given page of the gate: the Titels it opens. */
    private static ActivityController<Titels> maths(Main main, int pageNo) throws Exception {
        main.mainFragment.viewPager.setCurrentItem(pageNo);
        // Idling lets the selected page be created before its grid is read.
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = main.mainFragment.viewPager.getChildAt(pageNo).findViewById(R.id.gv_janers);
        grid.performItemClick(grid.getChildAt(0), 0, grid.getItemIdAtPosition(0));
        Intent intent = AppDriver.nextIntent(main);
        assertEquals("الرياضيات", intent.getStringExtra("fname"));
        return Robolectric.buildActivity(Titels.class, intent).setup();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static boolean highlighted(View row) {
        boolean bold = ((TextView) row.findViewById(R.id.tvItemTitle_name)).getTypeface() == Typeface.DEFAULT_BOLD;
        int card = ((CardView) row.findViewById(R.id.cv_title_item)).getCardBackgroundColor().getDefaultColor();
        // A bold row must have the colorCardView_Janer card colour, and a plain row must not.
        assertEquals(bold, card == ContextCompat.getColor(row.getContext(), R.color.colorCardView_Janer));
        return bold;
    }

    @Test
    public void newestFirstAndUnseenHighlighted() throws Exception {
        Main main = AppDriver.follow(AppDriver.signIn("20231001", "4455"), Main.class);
        refresh(main, "501", 3);
        ActivityController<Titels> controller = maths(main, 0);
        Titels titles = controller.get();
        assertEquals("الرياضيات", titles.getTitle().toString());
        assertEquals(View.GONE, titles.findViewById(R.id.llEmpty).getVisibility());
        ListView list = titles.findViewById(R.id.lv_Titles);
        // Two of 501's three notes are maths notes, listed newest first; both start out unseen.
        assertEquals(2, list.getChildCount());
        View newest = list.getChildAt(0), older = list.getChildAt(1);
        assertEquals(Arrays.asList("تهنئة", "2026-11-25   13:45", "أ. منى الشامي"),
                Arrays.asList(text(newest, R.id.tvItemTitle_name), text(newest, R.id.tvItemDateTime), text(newest, R.id.tvItemSender)));
        assertEquals("اختبار قصير", text(older, R.id.tvItemTitle_name));
        assertTrue(highlighted(newest));
        assertTrue(highlighted(older));

        // Tapping the older row gives a Detales intent with note id 1 and student 501.
        list.performItemClick(older, 1, list.getItemIdAtPosition(1));
        Intent details = shadowOf(titles).getNextStartedActivity();
        assertEquals("1", details.getStringExtra("tid"));
        assertEquals("501", details.getStringExtra("sid"));
        // Opening Detales with that intent marks note 1 as seen, as the checks below show.
        Robolectric.buildActivity(Detales.class, details).setup();
        // Pause and resume make Titels reload its rows; afterwards the older row is plain while
        // the newest is still highlighted.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(highlighted(list.getChildAt(0)));
        assertFalse(highlighted(list.getChildAt(1)));
    }

    @Test
    public void publicModeListsEveryNotification() throws Exception {
        // With five notes stored by a parent sync, the public extra lists all five under the
        // generalNots title.
        driver.parentSyncsNotes(5);
        Titels general = Robolectric.buildActivity(Titels.class, new Intent().putExtra("public", true)).setup().get();
        assertEquals(driver.app.getString(R.string.generalNots), general.getTitle().toString());
        assertEquals(5, ((ListView) general.findViewById(R.id.lv_Titles)).getAdapter().getCount());
        assertEquals(View.GONE, general.findViewById(R.id.llEmpty).getVisibility());
    }

    @Test
    public void emptyViewWhenTheSubjectHasNone() throws Exception {
        // 501's notes are synced first so the table is not empty, yet 503 has no maths notes, so
        // the empty view shows.
        refresh(AppDriver.follow(AppDriver.signIn("20231001", "4455"), Main.class), "501", 3);
        Main main = AppDriver.follow(AppDriver.signIn("20231003", "20231003"), Main.class);
        ActivityController<Titels> controller = maths(main, 2);
        Titels titles = controller.get();
        ListView list = titles.findViewById(R.id.lv_Titles);
        assertEquals(View.VISIBLE, titles.findViewById(R.id.llEmpty).getVisibility());
        assertEquals(0, list.getAdapter().getCount());
    }
}
