/*
 * Exercises Sending, the teacher's screen for composing a notification, opened from the
 * new-notification button of SentByMe after a teacher signs in. setUp waits until both the type
 * spinner (spinner26) and the level spinner (spinner) have items. The helpers wrap spinner
 * selection, typing and clicks; select and click call AppDriver.await before the result is read.
 * compose fills the first page and moves to the recipients page. add picks a level and a student
 * and adds them as recipients, send waits for the progress bar to hide, and both return the latest
 * toast. The tests cover a full send and its entry in the sent list, the required fields,
 * duplicate recipients, a gallery or camera picture, and failures.
 */
package dev.NewTouch.NTYC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.database.DatabaseUtils;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.data.AccountDatabase;
import dev.NewTouch.NTYC.AlYemenia.R;

/** Job 17: composing and sending a notification (Sending), reached through Login and SentByMe. */
@RunWith(RobolectricTestRunner.class)
public class SendingTest extends AppDriver.Base {
    /**
     * The labels the recipient list shows for the whole first level and for one student of the
     * second level.
     */
    private static final String LEVEL_1 = "المستوى الأول", FATIMA = "فاطمة علي الحداد";
    /**
     * The intent of the signed-in teacher, reused to open SentByMe again after sending.
     */
    private Intent teacher;
    private Sending sending;

    @Before
    public void setUp() throws Exception {
        AppDriver.nextIntent(driver.startUp());
        teacher = AppDriver.nextIntent(AppDriver.teacherSignIn("teacher1", "t1234"));
        SentByMe sent = Robolectric.buildActivity(SentByMe.class, teacher).setup().get();
        sent.findViewById(R.id.fab_new_notification).performClick();
        sending = AppDriver.follow(sent, Sending.class);
        // Both spinners are filled after a load; compose and add rely on them having items.
        AppDriver.await(() -> spinner(R.id.spinner26).getCount() > 0 && spinner(R.id.spinner).getCount() > 0);
    }

    private Spinner spinner(int id) {
        return sending.findViewById(id);
    }

    private void select(int id, int position) throws Exception {
        spinner(id).setSelection(position);
        AppDriver.await(() -> true);
    }

    private void type(int id, String text) {
        ((EditText) sending.findViewById(id)).setText(text);
    }

    private void click(int id) throws Exception {
        sending.findViewById(id).performClick();
        AppDriver.await(() -> true);
    }

    private int shown(int id) {
        return sending.findViewById(id).getVisibility();
    }

    /** Type 2 (Arabic), a title and a text, then the recipients page. */
    private void compose(String title) throws Exception {
        select(R.id.spinner26, 2);
        type(R.id.edtxtTitle, title);
        type(R.id.edtxtText, "رحلة علمية يوم الخميس");
        click(R.id.cv_Next);
    }

    /** Picks a level and, once its students are in, one of them (0 = the whole level), and adds it. */
    private String add(int level, int student) throws Exception {
        select(R.id.spinner, level);
        // The student spinner is filled only after the chosen level's students load. Position 0 of
        // it stands for the whole level.
        AppDriver.await(() -> spinner(R.id.spinner2).getCount() > 0);
        select(R.id.spinner2, student);
        click(R.id.cv_AddRecivers);
        // Returning the latest toast lets the duplicate test compare the refusal message directly.
        return ShadowToast.getTextOfLatestToast();
    }

    private String recipients() {
        ListView list = sending.findViewById(R.id.lvRec);
        List<Object> names = new ArrayList<>();
        // The list has no adapter until the first recipient is added, so an empty list gives "[]".
        for (int i = 0; list.getAdapter() != null && i < list.getCount(); i++) names.add(list.getItemAtPosition(i));
        return names.toString();
    }

    private String send() throws Exception {
        click(R.id.cv_sendNotif);
        // The progress bar hides when the send finishes, whether it succeeded or failed, and the
        // toast is read after that.
        AppDriver.await(() -> shown(R.id.progressBar) == View.GONE);
        return ShadowToast.getTextOfLatestToast();
    }

    private void choosePicture(int source) throws Exception {
        click(R.id.cv_Image);
        // Item 0 of the dialog is the camera and item 1 the gallery, as the two picture tests use
        // them.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(source);
    }

    private static File png(File file) throws Exception {
        // Writes a real 40×30 PNG, so a screen that loads it shows a bitmap 40 pixels wide.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        file.deleteOnExit();
        return file;
    }

    private int shownImageWidth() {
        return ((BitmapDrawable) ((ImageView) sending.findViewById(R.id.imageView)).getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void composedNotificationReachesTheServer() throws Exception {
        compose("رحلة");
        assertEquals(View.VISIBLE, shown(R.id.ll_2));
        // Adds the whole first level (student position 0) and then the first student of the second
        // level.
        add(1, 0);
        add(2, 1);
        assertEquals("[" + LEVEL_1 + ", " + FATIMA + "]", recipients());
        assertEquals("تم الارسال بنجاح", send());
        // After a successful send the form returns to its first page with empty fields and an
        // empty recipient list.
        assertEquals(View.VISIBLE, shown(R.id.rl_1));
        assertEquals("", ((EditText) sending.findViewById(R.id.edtxtTitle)).getText().toString());
        assertEquals("", ((EditText) sending.findViewById(R.id.edtxtText)).getText().toString());
        assertEquals("[]", recipients());

        SentByMe sent = Robolectric.buildActivity(SentByMe.class, teacher).setup().get();
        ListView list = sent.findViewById(R.id.lv_sentbyme);
        AppDriver.await(() -> list.getAdapter() != null);
        // The earlier note plus this one gives two rows.
        assertEquals(2, list.getCount());
        List<String> row = AppDriver.visibleTexts(list.getAdapter().getView(0, null, list));
        assertEquals("[رحلة, رحلة علمية يوم الخميس]", row.subList(0, 2).toString());
        // These fields are the subject name, 0 received and 3 recipients, then the recipients
        // joined with an Arabic comma. The 3 is the two students of the first level plus the one
        // student added from the second.
        assertEquals("[اللغة العربية, 0, 3, " + LEVEL_1 + "، " + FATIMA + "]", row.subList(4, 8).toString());
    }

    @Test
    public void typeTitleAndTextAreRequiredInThatOrder() throws Exception {
        type(R.id.edtxtText, "نص");
        click(R.id.cv_Next);
        // The checks run in order: type, then title, then text; each stops at the first missing
        // field.
        assertEquals("اختر نوع الاشعار", ShadowToast.getTextOfLatestToast());
        select(R.id.spinner26, 1);
        click(R.id.cv_Next);
        assertEquals("ادخل عنوان الاشعار", ShadowToast.getTextOfLatestToast());
        type(R.id.edtxtTitle, "رحلة");
        type(R.id.edtxtText, "");
        click(R.id.cv_Next);
        assertEquals("ادخل نص الاشعار", ShadowToast.getTextOfLatestToast());
        // Refused input keeps the recipients page hidden.
        assertEquals(View.GONE, shown(R.id.ll_2));
    }

    @Test
    public void duplicateRecipientsAreRefusedAndOnesRemovedAfterConfirmation() throws Exception {
        compose("رحلة");
        add(1, 0);
        // The three refusals: the level is already added; a student whose level is already added;
        // and the same student added twice.
        assertEquals("تكرار - هذه المجموعة مضافة من قبل", add(1, 0));
        assertEquals("تكرار - هذا المستقبل مضاف ضمن مجموعة", add(1, 1));
        add(2, 1);
        assertEquals("تكرار - هذا المستقبل مضاف من قبل", add(2, 1));
        assertEquals("[" + LEVEL_1 + ", " + FATIMA + "]", recipients());

        ListView list = sending.findViewById(R.id.lvRec);
        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppDriver.await(() -> true);
        assertEquals("[" + LEVEL_1 + ", " + FATIMA + "]", recipients());
        list.performItemClick(null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        AppDriver.await(() -> true);
        assertEquals("[" + FATIMA + "]", recipients());
    }

    @Test
    public void galleryPictureIsSentWithTheNotification() throws Exception {
        choosePicture(1);
        IntentForResult pick = shadowOf(sending).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        File picture = png(File.createTempFile("picked", ".png"));
        // Answers the chooser as if the gallery had returned the file's Uri; the picture is shown
        // at once.
        shadowOf(sending).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        assertEquals(40, shownImageWidth());
        compose("صورة الرحلة");
        add(2, 0);
        assertEquals("تم الارسال بنجاح", send());
        // After a successful send the picture is cleared back to the camera placeholder.
        assertEquals(R.drawable.ic_menu_camera, shadowOf(((ImageView) sending.findViewById(R.id.imageView)).getDrawable()).getCreatedFromResId());

        // The parent of 502 (level 2) signs in and syncs: the new note comes with its image.
        driver.parentSyncsNotes(6);
        AccountDatabase db = new AccountDatabase(driver.app).open();
        // The synced note row stores the image path under the server's uploads folder.
        assertEquals("~/uploads/n5.png", DatabaseUtils.stringForQuery(db.database,
                "SELECT k_t_image12 FROM nots_table WHERE k_t_at_Notification1 = ?", new String[] {"صورة الرحلة"}));
    }

    @Test
    public void cameraAsksForPermissionThenTakesThePhoto() throws Exception {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Camera";
        // Registers an activity for the capture intent so the app finds a camera to start.
        shadowOf(driver.app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        while (shadowOf(sending).getNextStartedActivityForResult() != null) continue;
        choosePicture(0);
        assertNull(shadowOf(sending).getNextStartedActivityForResult()); // not without the permission

        shadowOf(driver.app).grantPermissions(Manifest.permission.CAMERA);
        choosePicture(0);
        IntentForResult shot = shadowOf(sending).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shot.intent.getAction());
        // The photo target is a content Uri for test/testfile.jpg in external storage.
        assertEquals("content://dev.NewTouch.NTYC.AlYemenia.provider/external_files/test/testfile.jpg",
                shot.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT).toString());
        // Writes the image where the camera would have saved it; the result comes back with no
        // data, so the screen reads the picture from that file.
        png(new File(Environment.getExternalStorageDirectory(), "test/testfile.jpg"));
        shadowOf(sending).receiveResult(shot.intent, Activity.RESULT_OK, null);
        assertEquals(40, shownImageWidth());
    }

    @Test
    public void noRecipientsAndAFailedSendAreToldAndKeepTheForm() throws Exception {
        compose("رحلة");
        click(R.id.cv_sendNotif);
        // Sending with no recipients is refused before any request is made.
        assertEquals("يجب تحديد مستقبل أو أكثر !", ShadowToast.getTextOfLatestToast());
        add(1, 0);
        select(R.id.spinner2, 1);
        // With the server stopped, the send fails and the form keeps its page, recipients and
        // title.
        driver.server.stop();
        assertEquals("لم يتم الارسال", send());
        assertEquals(View.VISIBLE, shown(R.id.ll_2));
        assertEquals("[" + LEVEL_1 + "]", recipients());
        assertEquals("رحلة", ((EditText) sending.findViewById(R.id.edtxtTitle)).getText().toString());
        // Another level whose students cannot load: the add takes that whole level.
        select(R.id.spinner, 2);
        click(R.id.cv_AddRecivers);
        assertEquals("[" + LEVEL_1 + ", المستوى الثاني]", recipients());
    }
}
