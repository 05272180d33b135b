package dev.NewTouch.NTYC;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.data.AccountDatabase;
import app.data.SyncManager;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    private AppDriver driver;
    private ActivityController<AcountsManagment> controller;
    private AcountsManagment accounts;

    @Before
    public void setUp() throws Exception {
        driver = new AppDriver();
        driver.startUp();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login(login, "20231001", "4455");
        AppDriver.await(() -> count("student_table", null) == 2);
        controller = Robolectric.buildActivity(AcountsManagment.class).setup();
        accounts = controller.get();
    }

    @After
    public void tearDown() {
        driver.server.stop();
    }

    private static void login(LoginActivity login, String number, String password) {
        login.academicNoInput.setText(number);
        login.passwordInput.setText(password);
        login.signInButton.performClick();
    }

    private int count(String table, String where) {
        AccountDatabase db = new AccountDatabase(driver.app).open();
        Cursor c = db.database.query(table, null, where, null, null, null, null);
        int n = c.getCount();
        c.close();
        db.closeDatabase();
        return n;
    }

    private List<String> listed() {
        return AppDriver.visibleTexts(accounts.accountsList);
    }

    /** Taps the account's row and picks its option: 0 delete, 1 edit, 2 delete notifications. */
    private void choose(int row, int option) {
        accounts.accountsList.performItemClick(null, row, row);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
    }

    @Test
    public void listsAccountsAndDeletesOne() throws Exception {
        AppDriver.await(() -> listed().size() == 2);
        assertEquals(Arrays.asList("أحمد علي الحداد", "فاطمة علي الحداد"), listed());
        choose(1, 0);
        assertEquals("the account chosen for deletion", 0, count("student_table", "_id = '502'"));
        AppDriver.await(() -> listed().equals(Arrays.asList("أحمد علي الحداد")));
    }

    @Test
    public void editOpensPasswordChangeAndAddLogsInAndComesBack() throws Exception {
        choose(0, 1);
        Intent edit = AppDriver.nextIntent(accounts);
        assertEquals(SettingsMy.class.getName(), edit.getComponent().getClassName());
        assertEquals("501", edit.getStringExtra("sid"));

        accounts.addAccountButton.performClick();
        LoginActivity login = AppDriver.follow(accounts, LoginActivity.class);
        assertEquals(55, login.requestTag);
        login(login, "20231003", "20231003");
        AppDriver.await(login::isFinishing);
        controller.pause().resume();
        AppDriver.await(() -> listed().contains("يوسف محمد سالم"));
    }

    @Test
    public void deletesNotificationsOnlyAfterConfirmation() throws Exception {
        new SyncManager(driver.app).downloadTypeNotes();
        AppDriver.await(() -> count("nots_table", null) == 5);
        choose(0, 2);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("هل تريد حذف أحمد علي الحداد", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // cancel
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, count("nots_table", "fk_t_student_id11 = '501'"));

        choose(0, 2);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, count("nots_table", "fk_t_student_id11 = '501'"));
        assertEquals(2, count("nots_table", "fk_t_student_id11 = '502'"));
        assertEquals(1, count("student_table", "_id = '501'"));
    }
}
