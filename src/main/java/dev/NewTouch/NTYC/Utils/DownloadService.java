/*
 * Background service started with an int "code" extra. Code 1 runs the notes sync through
 * SyncManager. Code 2 posts a notification with the count of unseen notes, but only while Main's
 * visible flag is false. Any other code, or a null intent, does nothing.
 */
package dev.NewTouch.NTYC.Utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.data.AccountDatabase;
import app.data.SyncManager;

import dev.NewTouch.NTYC.AlYemenia.R;
import dev.NewTouch.NTYC.Main;

/**
 * Started by Main's alarms: code 1 syncs the notes, code 2 tells of the unseen notifications
 * while Main is not on screen.
 */
public class DownloadService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A restarted service can get a null intent; that case becomes code 0, which matches
        // neither branch.
        int code = intent == null ? 0 : intent.getIntExtra("code", 0);
        if (code == 1) {
            new SyncManager(this).downloadTypeNotes();
        } else if (code == 2 && !Main.isVisible) {
            notifyUnseen();
        }
        // The service is not recreated after being killed, so a lost run waits for the next start.
        return START_NOT_STICKY;
    }

    public void notifyUnseen() {
        AccountDatabase dbHelper = new AccountDatabase(this);
        dbHelper.open();
        // Unseen rows are those whose seen column holds "0"; only their count is used.
        Cursor cursor = dbHelper.database.query("nots_table", new String[]{"_id"}, "k_t_seen13 = ?",
                new String[]{"0"}, null, null, null);
        int unseen = cursor.getCount();
        cursor.close();
        dbHelper.closeDatabase();
        // With no unseen notes nothing is posted, and no channel is created.
        if (unseen < 1) {
            return;
        }
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        String channelId = "nots";
        // Channels exist only from API 26. Creating one that already exists again is harmless.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(channelId,
                    getString(R.string.generalNots), NotificationManager.IMPORTANCE_DEFAULT));
        }
        PendingIntent open = PendingIntent.getActivity(this, 0, new Intent(this, Main.class), 0);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(R.mipmap.ic_launcher_round)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.generalNots) + ": " + unseen)
                .setContentIntent(open)
                .setAutoCancel(true);
        // Notification id 1 is fixed, so each run replaces the previous notice instead of stacking
        // a new one.
        manager.notify(1, builder.build());
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
