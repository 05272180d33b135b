/*
 * Robolectric tests of the accounts-management screen. After start-up, the parent account signs in
 * and stores two students, 501 and 502. Tapping a row opens an options dialog. Tests then check
 * listing, deleting an account, opening the password change, adding an account through the login
 * screen, and deleting one student's notifications only after confirmation.
 */
package dev.NewTouch.NTYC;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.SyncManager;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest extends AppDriver.WithDatabase {
    private ActivityController<AcountsManagment> controller;
    private AcountsManagment accounts;

    @Before
    public void setUp() throws Exception {
        driver.startUp();
        AppDriver.signIn("20231001", "4455");
        // The screen is built only once both students are stored, so the list has two rows to
        // load.
        AppDriver.await(() -> driver.count("student_table", null) == 2);
        controller = Robolectric.buildActivity(AcountsManagment.class).setup();
        accounts = controller.get();
    }

    private List<String> listed() {
        return AppDriver.visibleTexts(accounts.accountsList);
    }

    /** Taps the account's row and picks the option with that label. */
    private void choose(int row, String label) {
        // Row and id are the same index, so row 0 is 501 and row 1 is 502 in the listed order.
        accounts.accountsList.performItemClick(null, row, row);
        ShadowAlertDialog options = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The option is found by its label, and a missing label fails the assertion before any
        // click.
        int option = Arrays.asList(options.getItems()).indexOf(label);
        assertTrue(label, option >= 0);
        options.clickOnItem(option);
    }

    @Test
    public void listsAccountsAndDeletesOne() throws Exception {
        AppDriver.await(() -> listed().size() == 2);
        assertEquals(Arrays.asList("أحمد علي الحداد", "فاطمة علي الحداد"), listed());
        choose(1, "حذف الحساب");
        // Deleting row 1 removes only student 502's row, and the name lookup then gives an empty
        // string.
        assertEquals("the account chosen for deletion", 0, driver.count("student_table", "_id = '502'"));
        assertEquals("", db.getStudentArabicName("502"));
        AppDriver.await(() -> listed().equals(Arrays.asList("أحمد علي الحداد")));
    }

    @Test
    public void editOpensPasswordChangeAndAddLogsInAndComesBack() throws Exception {
        choose(0, "تغيير كلمة المرور");
        Intent edit = AppDriver.nextIntent(accounts);
        assertEquals(SettingsMy.class.getName(), edit.getComponent().getClassName());
        assertEquals("501", edit.getStringExtra("sid"));

        accounts.addAccountButton.performClick();
        LoginActivity login = AppDriver.follow(accounts, LoginActivity.class);
        // The add button opens the login with request tag 55, which this test treats as the
        // add-account case.
        assertEquals(55, login.requestTag);
        AppDriver.signIn(login, "20231003", "20231003");
        AppDriver.await(login::isFinishing);
        // Pausing and resuming makes the screen reload, so the newly signed-in student appears.
        controller.pause().resume();
        AppDriver.await(() -> listed().contains("يوسف محمد سالم"));
    }

    @Test
    public void deletesNotificationsOnlyAfterConfirmation() throws Exception {
        new SyncManager(driver.app).downloadTypeNotes();
        // Five notes are synced in total: three for 501 and two for 502, as the later counts show.
        AppDriver.await(() -> driver.count("nots_table", null) == 5);
        choose(0, "حذف الإشعارات");
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("هل تريد حذف أحمد علي الحداد", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // cancel
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, driver.count("nots_table", "fk_t_student_id11 = '501'"));

        choose(0, "حذف الإشعارات");
        // The neutral button confirms. Only 501's notes go, while 502's notes and 501's account
        // row stay.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, driver.count("nots_table", "fk_t_student_id11 = '501'"));
        assertEquals(2, driver.count("nots_table", "fk_t_student_id11 = '502'"));
        assertEquals(1, driver.count("student_table", "_id = '501'"));
    }
}
