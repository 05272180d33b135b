/*
 * Robolectric tests of the student gate Main after a parent signs in for students 501 and 502.
 * login runs the start-up sync, discards its intent and follows the sign-in to Main. refresh
 * clicks the refresh menu item and waits until five notes are stored and Main.syncState reports
 * the download finished. accountOption drives the accounts list in the drawer header: a row click
 * opens an options dialog, an item click picks an option, and the newest dialog is returned so
 * that a delete confirmation can be pressed. The checks read the database inherited from
 * AppDriver.WithDatabase and the activities Main starts.
 */
package dev.NewTouch.NTYC;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.fragments.AboutAppFragment;
import app.fragments.AboutUniversityFragment;
import app.fragments.GuideFragment;
import app.fragments.MainFragment;
import dev.NewTouch.NTYC.AlYemenia.R;

/** Job 7: the student gate (Main): drawer header, accounts panel and options, refresh, drawer menu, back. */
@RunWith(RobolectricTestRunner.class)
public class StudentGateTest extends AppDriver.WithDatabase {
    /** Start-up sync, then the parent login (students 501 and 502) up to Main. */
    private Main login() throws Exception {
        AppDriver.nextIntent(driver.startUp());
        return AppDriver.follow(AppDriver.signIn("20231001", "4455"), Main.class);
    }

    private void refresh(Main main) throws Exception {
        shadowOf(main).clickMenuItem(R.id.itm_refresh);
        AppDriver.await(() -> driver.count("nots_table", null) == 5 && Main.syncState.downloadFinished);
    }

    /**
     * The adapter builds the row view handed to performItemClick. The returned dialog is the
     * latest one after the option click: a confirmation if the option opened one, otherwise the
     * options dialog itself.
     */
    private static AlertDialog accountOption(Main main, int row, int option) {
        ListView accounts = main.navigationView.getHeaderView(0).findViewById(R.id.lv_accounts);
        accounts.performItemClick(accounts.getAdapter().getView(row, null, accounts), row, accounts.getItemIdAtPosition(row));
        AlertDialog options = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(options).clickOnItem(option);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void headerAndRefreshSyncSubjectsImagesAndNotes() throws Exception {
        Main main = login();
        View header = main.navigationView.getHeaderView(0);
        assertEquals(main.getString(R.string.app_name), ((TextView) header.findViewById(R.id.tv_UnivName)).getText().toString());
        assertEquals("نحو تعليم متميز", ((TextView) header.findViewById(R.id.tv_UnivShi3ar)).getText().toString());
        // Nothing is stored before the first refresh.
        assertEquals(0, driver.count("nots_table", null));
        shadowOf(main).clickMenuItem(R.id.itm_refresh);
        // The progress bar shows while the sync runs and is hidden again once the download is
        // finished.
        assertEquals(View.VISIBLE, main.findViewById(R.id.progressBarMain).getVisibility());
        AppDriver.await(() -> driver.count("nots_table", null) == 5 && Main.syncState.downloadFinished);
        assertEquals(View.INVISIBLE, main.findViewById(R.id.progressBarMain).getVisibility());
        // The five notes split into three for 501 and two for 502, and both of 502's notes are in
        // field 2.
        assertEquals(3, driver.count("nots_table", "fk_t_student_id11 = '501'"));
        assertEquals(2, driver.count("nots_table", "fk_t_student_id11 = '502' and fk_t_fild_id6 = '2'"));
        // The sync stored a non-empty k_f_image3 for two field rows.
        assertEquals(2, driver.count("field_table", "length(k_f_image3) > 0"));
        assertTrue(AppDriver.visibleTexts(main.getWindow().getDecorView()).contains("الرياضيات"));
    }

    @Test
    public void accountsPanelAndAccountOptions() throws Exception {
        Main main = login();
        View header = main.navigationView.getHeaderView(0);
        // iv_accounts swaps the app-info block for the accounts panel, which has one row per
        // stored student; iv_back swaps them back.
        header.findViewById(R.id.iv_accounts).performClick();
        assertEquals(View.GONE, header.findViewById(R.id.rl_appInfo).getVisibility());
        assertEquals(View.VISIBLE, header.findViewById(R.id.ll_accounts).getVisibility());
        assertEquals(2, ((ListView) header.findViewById(R.id.lv_accounts)).getAdapter().getCount());
        header.findViewById(R.id.iv_back).performClick();
        assertEquals(View.VISIBLE, header.findViewById(R.id.rl_appInfo).getVisibility());
        assertEquals(View.GONE, header.findViewById(R.id.ll_accounts).getVisibility());
        header.findViewById(R.id.iv_add_account).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        refresh(main);
        // Option 0 on 501's row leaves none of 501's notes with k_t_seen13 = '0', while 502's two
        // stay unseen, so it affects only that row's student.
        accountOption(main, 0, 0);
        assertEquals(0, driver.count("nots_table", "fk_t_student_id11 = '501' and k_t_seen13 = '0'"));
        assertEquals(2, driver.count("nots_table", "fk_t_student_id11 = '502' and k_t_seen13 = '0'"));

        // Option 1 opens SettingsMy with the row's student id as the sid extra.
        accountOption(main, 1, 1);
        Intent settings = shadowOf(main).getNextStartedActivity();
        assertEquals(SettingsMy.class.getName(), settings.getComponent().getClassName());
        assertEquals("502", settings.getStringExtra("sid"));

        // Option 2 asks for confirmation, with the del string followed by the student's name.
        AlertDialog confirm = accountOption(main, 1, 2);
        assertEquals(main.getString(R.string.del) + " فاطمة علي الحداد", shadowOf(confirm).getMessage().toString());
        // After idling the main looper so the click handling runs, the positive button has left
        // both students stored and Main open.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, db.getStudents().getCount());
        assertFalse(main.isFinishing());
        // The neutral button deletes 502, leaving 501 findable by its credentials, and finishes
        // Main.
        accountOption(main, 1, 2).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, db.getStudents().getCount());
        assertEquals("501", db.findStudentId("20231001", "4455"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void drawerMenuAndBack() throws Exception {
        Main main = login();
        refresh(main);
        // Pairs each drawer item with the fragment it must place in main_continer; idling the
        // looper lets the fragment transaction commit before the lookup.
        int[] pages = {R.id.nav_stud_manual, R.id.nav_about_univ, R.id.nav_about_app, R.id.nav_home};
        Class<?>[] shown = {GuideFragment.class, AboutUniversityFragment.class, AboutAppFragment.class, MainFragment.class};
        for (int i = 0; i < pages.length; i++) {
            main.navigationView.getMenu().performIdentifierAction(pages[i], 0);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment f = main.getSupportFragmentManager().findFragmentById(R.id.main_continer);
            assertEquals(shown[i], f.getClass());
        }
        // Back on the home page, the names of both students and a subject are on screen.
        assertTrue(AppDriver.visibleTexts(main.getWindow().getDecorView()).containsAll(Arrays.asList(
                "أحمد علي الحداد", "فاطمة علي الحداد", "الرياضيات")));
        assertEquals("الخدمات الإلكترونية", main.navigationView.getMenu().findItem(R.id.nav_website).getTitle().toString());
        // The website item opens its link with ACTION_VIEW, and the accounts item opens
        // AcountsManagment.
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_website, 0);
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://school.example/services", web.getDataString());
        main.navigationView.getMenu().performIdentifierAction(R.id.nav_accounts, 0);
        assertEquals(AcountsManagment.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Opened without animation, so the drawer is open at once.
        main.drawerLayout.openDrawer(Gravity.START, false);
        assertTrue(main.drawerLayout.isDrawerOpen(Gravity.START));
        // The first back closes the drawer instead of leaving; idling for a second runs the
        // closing slide.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        main.drawerLayout.computeScroll(); // the frame Robolectric does not draw ends the slide
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(main.drawerLayout.isDrawerOpen(Gravity.START));
        assertFalse(main.isFinishing());
        // With the drawer closed, back finishes Main.
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
