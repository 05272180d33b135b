/*
 * Checks the notification detail screen (Detales) as reached from a subject's title list (Titels):
 * its texts, the per-student seen flag, and how the attached image is downloaded, kept on disk and
 * opened full size. setUp signs a parent in and syncs, so every test starts from two stored
 * students and five note rows. openFromTitles builds a fresh Titels activity and follows the tap
 * on its first row, so each call gives a new detail screen over the same stored rows and image
 * files. imageServerAnswers points the image address at a one-shot local socket, which lets a test
 * feed a cut or a non-image response.
 */
package dev.NewTouch.NTYC;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.data.SyncManager;
import dev.NewTouch.NTYC.AlYemenia.R;

@RunWith(RobolectricTestRunner.class)
public class NotificationDetailTest extends AppDriver.Base {
    @Before
    public void setUp() throws Exception {
        driver.startUp();
        AppDriver.signIn("20231001", "4455");
        // Both students of this login must be stored before the notes are fetched, because notes
        // are kept per student. The five rows include notification 3 twice, once for 501 and once
        // for 502.
        AppDriver.await(() -> driver.count("student_table", null) == 2);
        new SyncManager(driver.app).downloadTypeNotes();
        AppDriver.await(() -> driver.count("nots_table", null) == 5);
    }

    /** Opens the subject's notification list for student 501 and taps its first row. */
    private Detales openFromTitles(String fieldId) throws Exception {
        Intent intent = new Intent(driver.app, Titels.class).putExtra("fid", fieldId)
                .putExtra("fname", "x").putExtra("sid", "501");
        Titels titles = Robolectric.buildActivity(Titels.class, intent).setup().get();
        ListView list = titles.findViewById(R.id.lv_Titles);
        // Empties the queue of started activities so that the activity followed next is the one
        // this tap starts.
        shadowOf(titles).clearNextStartedActivities();
        // The view is null and the id is the adapter's id for row 0. Row 0 is the subject's newest
        // notification.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        return AppDriver.follow(titles, Detales.class);
    }

    /**
     * Without these grants a tap on the image card only asks for permission and downloads nothing,
     * as the first click in the first test shows.
     */
    private void grantStorage() {
        shadowOf(driver.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * Proves the shown bitmap was decoded from this exact file path. The bitmap must also be 64
     * pixels wide.
     */
    private static void assertShowsFile(ImageView view, File file) {
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        assertEquals(file.getPath(), shadowOf(bitmap).getCreatedFromPath());
        assertEquals(64, bitmap.getWidth());
    }

    @Test
    public void showsNotificationDownloadsItsImageAndOpensItFullSize() throws Exception {
        Detales detales = openFromTitles("2");
        assertEquals("جدول الاختبارات", detales.titleView.getText().toString());
        assertEquals("2026-11-24   11:15", detales.dateView.getText().toString());
        assertEquals("أ. منى الشامي", detales.senderView.getText().toString());
        String html = shadowOf(detales.webView).getLastLoadDataWithBaseURL().data;
        // The HTML is passed as the failure message, so a mismatch prints what was loaded.
        assertTrue(html, html.contains("صدر جدول اختبارات نهاية الفصل.") && html.contains("<p>انظر الصورة المرفقة.</p>"));
        // seen for this student only; the same notification of the other student stays unseen
        assertEquals(1, driver.count("nots_table", "_id = '3' and fk_t_student_id11 = '501' and k_t_seen13 = '1'"));
        assertEquals(1, driver.count("nots_table", "_id = '3' and fk_t_student_id11 = '502' and k_t_seen13 = '0'"));

        // This file is where the image named by the note is stored. It is checked after the
        // download and again when the screen is opened a second time.
        File file = Detales.getImageFile("__uploads_n3_png");
        detales.imageCard.performClick(); // storage not granted: asked for, nothing downloaded
        assertEquals(View.GONE, detales.progressBar.getVisibility());
        grantStorage();
        detales.imageCard.performClick();
        // The bar is visible right after the click, so the download runs in the background; the
        // test waits for the bar to hide before checking the result.
        assertEquals(View.VISIBLE, detales.progressBar.getVisibility());
        AppDriver.await(() -> detales.progressBar.getVisibility() == View.GONE);
        assertShowsFile(detales.imageView, file);

        Detales again = openFromTitles("2"); // the stored file is shown at once
        assertShowsFile(again.imageView, file);
        again.imageCard.performClick();
        // When the stored file exists, tapping the card opens the full-size viewer instead of
        // downloading again.
        ImageViewMy full = AppDriver.follow(again, ImageViewMy.class);
        assertShowsFile(full.findViewById(R.id.imageView4), file);
    }

    /** Points the image address at a server that answers one request with these bytes and hangs up. */
    private void imageServerAnswers(String head, int bytes) throws Exception {
        // Port 0 takes any free port, and the backlog of 1 on loopback is enough for the single
        // connection this server takes.
        ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            // The try-with-resources closes the listening socket together with the connection, so
            // only one request is answered. The request is read once into a 4096-byte buffer and
            // never parsed.
            try (ServerSocket open = server; Socket s = server.accept()) {
                s.getInputStream().read(new byte[4096]);
                // ISO_8859_1 maps each header character to exactly one byte.
                s.getOutputStream().write(head.getBytes(StandardCharsets.ISO_8859_1));
                s.getOutputStream().write(new byte[bytes]);
            } catch (IOException ignored) { }
        }).start();
        // commit writes the address synchronously, so the next tap on the card already uses this
        // port.
        driver.app.getSharedPreferences(driver.app.getString(R.string.shPref), 0).edit()
                .putString("Image_Url", "http://127.0.0.1:" + server.getLocalPort() + "/").commit();
    }

    private void download(Detales detales) throws Exception {
        detales.imageCard.performClick();
        AppDriver.await(() -> detales.progressBar.getVisibility() == View.GONE);
    }

    @Test
    public void cutDownloadSavesNothingAndABrokenFileIsRemovedOnTap() throws Exception {
        Detales detales = openFromTitles("2");
        grantStorage();
        File file = Detales.getImageFile("__uploads_n3_png");
        // The chunk size is hex 64, which is 100 bytes. After those 100 bytes the connection
        // closes without the closing zero-size chunk, so the body is incomplete.
        imageServerAnswers("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n64\r\n", 100); // drops after 100 bytes
        download(detales);
        // A cut download must leave no file behind.
        assertFalse(file.exists());
        // Ten zero bytes arrive complete with a matching Content-Length. The file is kept even
        // though it is not an image.
        imageServerAnswers("HTTP/1.1 200 OK\r\nContent-Length: 10\r\n\r\n", 10); // whole, but no image
        download(detales);
        assertTrue(file.exists() && file.length() <= 50);

        Detales again = openFromTitles("2");
        // Because the stored file cannot be decoded, the reopened screen shows the ic_downward
        // placeholder instead of a picture.
        assertEquals(R.drawable.ic_downward, shadowOf(again.imageView.getDrawable()).getCreatedFromResId());
        // Clearing the queue lets the final assertNull prove that this tap started no activity.
        shadowOf(again).clearNextStartedActivities();
        again.imageCard.performClick();
        // The tap deletes the unreadable file and asks, by toast, for a fresh download instead of
        // opening the viewer.
        assertFalse(file.exists());
        assertEquals("قم باعادة تحميل الملف في وجود الانترنت", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void notificationWithoutImageOrDetailsHidesTheImage() throws Exception {
        Detales detales = openFromTitles("1"); // newest of subject 1: "تهنئة", no image, no details
        assertEquals("تهنئة", detales.titleView.getText().toString());
        // When a note has no image, the whole image card is hidden, not only the picture.
        assertEquals(View.GONE, detales.imageCard.getVisibility());
        String html = shadowOf(detales.webView).getLastLoadDataWithBaseURL().data;
        assertTrue(html, html.endsWith("تهانينا على التفوق في مسابقة الرياضيات.</p> <br/>"));
    }
}
