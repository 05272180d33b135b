package dev.NewTouch.NTYC;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.fragments.MainFragment;
import dev.NewTouch.NTYC.AlYemenia.R;

/** Job 8: the subjects pages of Main (MainFragment), one per account. */
@RunWith(RobolectricTestRunner.class)
public class SubjectsTest {
    private AppDriver driver;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        AppDriver.nextIntent(driver.startUp());
    }

    @After
    public void tearDown() {
        driver.server.stop();
    }

    private static Main login(String acad, String pass) throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.acadimicNo)).setText(acad);
        ((EditText) login.findViewById(R.id.password)).setText(pass);
        login.findViewById(R.id.email_sign_in_button).performClick();
        return AppDriver.follow(login, Main.class);
    }

    /** The page of the pager that shows the given student's name. */
    private static View page(Main main, String name) {
        ViewGroup pager = main.mainFragment.viewPager;
        for (int i = 0; i < pager.getChildCount(); i++) {
            View p = pager.getChildAt(i);
            if (((TextView) p.findViewById(R.id.tv_UserName)).getText().toString().equals(name)) return p;
        }
        throw new AssertionError("no page for " + name);
    }

    /** What a pull on the list does: the spinner shows and the layout calls its refresh listener. */
    private static void pull(SwipeRefreshLayout swipe) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    @Test
    public void pullSyncsAndShowsSubjectsWithUnseenCounts() throws Exception {
        Main main = login("20231001", "4455");
        assertEquals(2, main.mainFragment.viewPager.getAdapter().getCount());
        SwipeRefreshLayout swipe = main.findViewById(R.id.swipeContainer);
        pull(swipe);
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
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        Intent titles = shadowOf(main).getNextStartedActivity();
        assertEquals(Titels.class.getName(), titles.getComponent().getClassName());
        assertEquals("2", titles.getStringExtra("fid"));
        assertEquals("اللغة العربية", titles.getStringExtra("fname"));
        assertEquals("501", titles.getStringExtra("sid"));
    }

    @Test
    public void lockShowsWhilePasswordIsTheAcademicNumber() throws Exception {
        login("20231001", "4455");
        Main main = login("20231003", "20231003");
        main.mainFragment.viewPager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, page(main, "فاطمة علي الحداد").findViewById(R.id.ivLock).getVisibility());
        View lock = page(main, "يوسف محمد سالم").findViewById(R.id.ivLock);
        assertEquals(View.VISIBLE, lock.getVisibility());
        lock.performClick();
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsMy.class.getName(), settings.getComponent().getClassName());
        assertEquals("503", settings.getStringExtra("sid"));
    }
}
