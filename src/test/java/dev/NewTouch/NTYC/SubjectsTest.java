/*
 * Robolectric tests of the subject pages that MainFragment shows in Main, one pager page per
 * signed-in account. setUp runs the start-up sync before each test. page finds a page by the
 * student name in its tv_UserName and throws AssertionError when no created page matches. One test
 * pulls to refresh and checks the subject grid, the unseen counts and the Titels intent; the other
 * checks the lock shown for an account whose password equals its academic number.
 */
package dev.NewTouch.NTYC;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.fragments.MainFragment;
import dev.NewTouch.NTYC.AlYemenia.R;

/** Job 8: the subjects pages of Main (MainFragment), one per account. */
@RunWith(RobolectricTestRunner.class)
public class SubjectsTest extends AppDriver.Base {
    @Before
    public void setUp() throws Exception {
        AppDriver.nextIntent(driver.startUp());
    }

    /** The page of the pager that shows the given student's name. */
    private static View page(Main main, String name) {
        // Only pages the pager has already created are among its children, so a page may have to
        // be selected first.
        ViewGroup pager = main.mainFragment.viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (((TextView) p.findViewById(R.id.tv_UserName)).getText().toString().equals(name)) return p;
        }
        throw new AssertionError("no page for " + name);
    }

    @Test
    public void pullSyncsAndShowsSubjectsWithUnseenCounts() throws Exception {
        Main main = AppDriver.follow(AppDriver.signIn("20231001", "4455"), Main.class);
        // One page for each of the parent's two students.
        assertEquals(2, main.mainFragment.viewPager.getAdapter().getCount());
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeContainer);
        AppDriver.pull(swipe);
        // Waits until refreshing has stopped, the download is finished and both subjects are laid
        // out on 501's page.
        AppDriver.await(() -> !swipe.isRefreshing() && MainFragment.downloadState.downloadFinished
                && ((GridView) page(main, "أحمد علي الحداد").findViewById(R.id.gv_janers)).getChildCount() == 2);
        GridView grid = page(main, "أحمد علي الحداد").findViewById(R.id.gv_janers);
        String[][] shown = {{"الرياضيات", "2"}, {"اللغة العربية", "1"}};
        for (int i = 0; i < 2; i++) {
            View item = grid.getChildAt(i);
            assertEquals(shown[i][0], ((TextView) item.findViewById(R.id.tvItemJanerTitle)).getText().toString());
            assertEquals(shown[i][1], ((TextView) item.findViewById(R.id.tv_num_new)).getText().toString());
            assertTrue(((ImageView) item.findViewById(R.id.imgJaner)).getDrawable() instanceof BitmapDrawable);
        }
        // Tapping the second subject starts Titels with its field id 2, its name and the page's
        // student id.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        Intent titles = shadowOf(main).getNextStartedActivity();
        assertEquals(Titels.class.getName(), titles.getComponent().getClassName());
        assertEquals("2", titles.getStringExtra("fid"));
        assertEquals("اللغة العربية", titles.getStringExtra("fname"));
        assertEquals("501", titles.getStringExtra("sid"));
    }

    @Test
    public void lockShowsWhilePasswordIsTheAcademicNumber() throws Exception {
        AppDriver.follow(AppDriver.signIn("20231001", "4455"), Main.class);
        Main main = AppDriver.follow(AppDriver.signIn("20231003", "20231003"), Main.class);
        // Selecting the third page and idling the looper makes the pager create 503's page.
        main.mainFragment.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The lock is hidden for 502, whose password differs from the academic number, and shown
        // for 503, where they match; tapping it opens SettingsMy for 503.
        assertEquals(View.GONE, page(main, "فاطمة علي الحداد").findViewById(R.id.ivLock).getVisibility());
        View lock = page(main, "يوسف محمد سالم").findViewById(R.id.ivLock);
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsMy.class.getName(), settings.getComponent().getClassName());
        assertEquals("503", settings.getStringExtra("sid"));
    }
}
