/*
 * Robolectric tests of DownloadService as Main's alarms drive it. Setup signs the parent in and
 * builds the Main that the login starts, which schedules the alarms. The service is then run with
 * each alarm's saved intent. Code 1 syncs five notes and starts a code-2 run. That run posts one
 * notification, which opens Main. No notification appears when nothing is unseen or while Main is
 * on screen.
 */
package dev.NewTouch.NTYC;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import app.data.SyncManager;
import dev.NewTouch.NTYC.Utils.DownloadService;

@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest extends AppDriver.Base {
    private ActivityController<Main> main;
    private NotificationManager notices;

    @Before
    public void setUp() throws Exception {
        driver.startUp();
        LoginActivity login = AppDriver.signIn("20231001", "4455");
        Intent[] next = new Intent[1]; // the Main that the login opens
        // Other started activities are skipped until one targets Main, since the login may start
        // something else first.
        AppDriver.await(() -> (next[0] = shadowOf(login).getNextStartedActivity()) != null
                && new ComponentName(driver.app, Main.class).equals(next[0].getComponent()));
        main = Robolectric.buildActivity(Main.class, next[0]).setup();
        notices = (NotificationManager) driver.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void run(Intent intent) {
        // Creates the service and delivers one start command, with flags 0 and start id 1.
        Robolectric.buildService(DownloadService.class, intent).create().startCommand(0, 1);
    }

    /** The service intent of Main's alarm with that code. */
    private Intent alarm(int code) {
        AlarmManager alarms = (AlarmManager) driver.app.getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Alarms are matched by the "code" extra of their saved intent; the first match wins.
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getIntExtra("code", 0) == code) return intent;
        }
        throw new AssertionError("no alarm with code " + code);
    }

    @Test
    public void alarmSyncsNotesThenNoticeTellsOfUnseen() throws Exception {
        // Stopping Main clears its on-screen state, so a code-2 run may post.
        main.pause().stop(); // the user left the student gate
        run(alarm(1));
        AppDriver.await(() -> driver.count("nots_table", null) == 5);
        // The code-1 sync itself starts the code-2 service, which is taken from the
        // started-services queue here.
        Intent notice = shadowOf(driver.app).getNextStartedService();
        assertEquals(DownloadService.class.getName(), notice.getComponent().getClassName());
        assertEquals(2, notice.getIntExtra("code", 0));
        run(notice);
        List<Notification> posted = shadowOf(notices).getAllNotifications();
        assertEquals(1, posted.size());
        // The text is the channel's label, a colon and the unseen count, 5 after the sync.
        assertEquals("الإشعارات العامة: 5", posted.get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent open = shadowOf(posted.get(0).contentIntent).getSavedIntent();
        assertEquals(Main.class.getName(), open.getComponent().getClassName());
    }

    @Test
    public void noNoticeWhenNoneUnseenOrWhileMainIsOnScreen() throws Exception {
        main.pause().stop();
        // Before any sync the notes table is empty, so the service returns before posting.
        run(alarm(2)); // nothing unseen yet
        assertEquals(0, shadowOf(notices).getAllNotifications().size());

        new SyncManager(driver.app).downloadTypeNotes();
        AppDriver.await(() -> driver.count("nots_table", null) == 5);
        // With Main resumed, the five unseen notes still post nothing.
        main.start().resume();
        run(alarm(2));
        assertEquals(0, shadowOf(notices).getAllNotifications().size());
    }
}
