/*
 * Robolectric tests of Container's info screens, opened by their tag. Tag 1 is about the app, 2
 * the university, 3 the student manual and 4 contact. Data comes from the start-up sync, or its
 * absence is tested. The tests check the version text, the works card, contact intents, stored
 * HTML loaded as UTF-8 text, and rows that hide when their values are empty or "null".
 */
package dev.NewTouch.NTYC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import dev.NewTouch.NTYC.AlYemenia.R;

/** Job 4: the info screens of Container (tags 1 to 4). */
@RunWith(RobolectricTestRunner.class)
public class InfoScreensTest extends AppDriver.WithDatabase {
    /**
     * Returns whatever activity the tap started in the app, or null; it does not wait.
     */
    private Intent tap(Container screen, int id) {
        screen.findViewById(id).performClick();
        return AppDriver.nextStarted();
    }

    private void startUp() throws Exception {
        driver.startUp();
        // Drains every queued started activity, so the later taps see only their own intents.
        while (AppDriver.nextStarted() != null) { } // NewVersionAvil's way on to Launch
    }

    /**
     * Builds Container directly with the given tag, without going through Launch.
     */
    private static Container open(int tag) {
        return Robolectric.buildActivity(Container.class, new Intent().putExtra("tag", tag)).setup().get();
    }

    private static List<String> texts(Container screen) {
        return AppDriver.visibleTexts(screen.getWindow().getDecorView());
    }

    @Test
    public void aboutAppShowsVersionWorksCardAndContacts() throws Exception {
        Launch home = AppDriver.follow(driver.startUp(), Launch.class);
        // The works card shows only when works rows exist, so the test waits for both synced rows
        // first.
        AppDriver.await(() -> driver.count("table_works", null) == 2);
        home.findViewById(R.id.ivAboutApp).performClick();
        Container about = AppDriver.follow(home, Container.class);
        assertTrue(texts(about).contains("Version 1.4.1"));
        assertEquals(View.VISIBLE, about.findViewById(R.id.cv_moreInfo).getVisibility());
        assertEquals(Works.class.getName(), tap(about, R.id.cv_moreInfo).getComponent().getClassName());
        // The e-mail tap starts a chooser, and the real mailto intent sits in its EXTRA_INTENT.
        Intent mail = tap(about, R.id.tvHemail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getScheme());
        assertEquals("info@newtouch.example", mail.getData().getSchemeSpecificPart());
        // Calls use ACTION_DIAL, which only fills the dialer; WhatsApp here also yields a tel:
        // Uri.
        Intent call = tap(about, R.id.tvHcall);
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+967777000001", call.getDataString());
        assertEquals("tel:+967777000002", tap(about, R.id.tvHwhatsapp).getDataString());
        assertEquals("https://newtouch.example/", tap(about, R.id.iv_newTouch).getDataString());
    }

    @Test
    public void aboutAppWithoutWorksHasNoWorksCard() {
        Container about = open(1);
        assertEquals(View.GONE, about.findViewById(R.id.cv_moreInfo).getVisibility());
    }

    @Test
    public void universityAndManualShowStoredHtml() throws Exception {
        startUp();
        WebView univ = open(2).findViewById(R.id.wv_about_univ);
        assertTrue(shadowOf(univ).getLastLoadDataWithBaseURL().data.contains("تأسست المدرسة عام 2005"));
        WebView manual = open(3).findViewById(R.id.wv_stud_guide);
        assertTrue(shadowOf(manual).getLastLoadDataWithBaseURL().data.contains("يبدأ الدوام الساعة الثامنة"));
        // UTF-8 encoding shows the HTML is passed as text, so Arabic is not URL-encoded.
        assertEquals("utf-8", shadowOf(manual).getLastLoadDataWithBaseURL().encoding); // text, not URL-encoded
    }

    @Test
    public void contactShowsSchoolRowsHidesEmptyOnesAndShares() throws Exception {
        startUp();
        Container contact = open(4);
        assertTrue(texts(contact).containsAll(Arrays.asList("مدرسة المثال", "نحو تعليم متميز",
                "شارع المثال 1", "info@school.example", "01555123", "https://school.example")));
        Intent share = tap(contact, R.id.cv_share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text ends with the app's own package id, so it follows whatever package the
        // build uses.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("?id=" + driver.app.getPackageName()));
        // Empty strings and the text "null" are written into every company row, since the update
        // has no where clause.
        ContentValues empty = new ContentValues();
        empty.put("k_c_email10", "");
        empty.put("k_c_phone9", "null");
        empty.put("k_c_EN_NAME_FOR4", "null");
        empty.put("k_c_AR_NAME_FOR3", "");
        db.database.update("company_table", empty, null, null);
        contact = open(4);
        // Each emptied field hides its row, while the name and address still show.
        for (int row : new int[]{R.id.trEmail, R.id.trPhone, R.id.trWeb, R.id.tv_CI_for}) {
            assertEquals(View.GONE, contact.findViewById(row).getVisibility());
        }
        assertTrue(texts(contact).containsAll(Arrays.asList("مدرسة المثال", "شارع المثال 1")));
    }
}
