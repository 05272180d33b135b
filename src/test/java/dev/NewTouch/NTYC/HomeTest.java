/*
 * Robolectric tests of the home screen Launch. They use either the school data from start-up or a
 * school row stored directly. The tests check which cards show, where each tap leads, how the
 * banner flipper reacts, which links get a scheme, that some cards need a network, and which gate
 * opens Main or one of the two logins.
 */
package dev.NewTouch.NTYC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ViewFlipper;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import app.data.AccountDatabase;
import dev.NewTouch.NTYC.AlYemenia.R;

/** Job 3: the home screen Launch. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppDriver.Base {
    /**
     * Returns the next activity started anywhere in the app, or null right away when the tap
     * started none.
     */
    private Intent tap(Launch home, int id) {
        home.findViewById(id).performClick();
        return AppDriver.nextStarted();
    }

    private static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** A school row as the start-up sync stores it, with the given card fields. */
    private void storeSchool(String aboutTitle, String manual, String link1, String link2Title) {
        AccountDatabase db = new AccountDatabase(driver.app).open();
        db.saveCompany("12", "a@b.example", "مدرسة المثال", "صنعاء", "2026-01-01T00:00:00", "01", 1, 1,
                "شعار", "https://school.example", manual, "<p>عن المدرسة</p>", "null", null, null, null,
                aboutTitle, null, "الدليل", null, link1, "الخدمات", null, "school.example/join", link2Title, null);
        db.closeDatabase();
    }

    @Test
    public void homeShowsSchoolCardsAndOpensThem() throws Exception {
        // The start-up sync leads on to Launch, so the cards come from the synced school.
        Launch home = AppDriver.follow(driver.startUp(), Launch.class);
        assertTrue(AppDriver.visibleTexts(home.getWindow().getDecorView()).containsAll(Arrays.asList(
                "عن المدرسة", "دليل الطالب", "الخدمات الإلكترونية", "القبول والتسجيل")));
        ViewFlipper slider = home.findViewById(R.id.v_flipper);
        assertEquals(1, slider.getChildCount()); // the one stored slide
        // Each tap on the slider toggles flipping: the first stops it and the second restarts it.
        slider.performClick();
        assertFalse(slider.isFlipping());
        slider.performClick();
        assertTrue(slider.isFlipping());
        assertEquals("https://school.example/services", tap(home, R.id.cv_Link1).getDataString());
        assertEquals("https://school.example/admission", tap(home, R.id.btnLAdmission).getDataString());
        assertEquals(LoginActivity.class.getName(), target(tap(home, R.id.fab)));
        assertEquals(LoginActivity.class.getName(), target(tap(home, R.id.cv_inter)));
        assertEquals(Login.class.getName(), target(tap(home, R.id.cv_inter2)));
    }

    @Test
    public void titleIsTheSchoolName() {
        storeSchool("عن المدرسة", "<p>دليل</p>", "https://school.example/e", "القبول");
        Launch home = Robolectric.buildActivity(Launch.class).setup().get();
        assertEquals("مدرسة المثال", home.getTitle().toString());
    }

    @Test
    public void cardsHiddenWhenTitleOrLinkEmptyOrNull() {
        // An empty string and the text "null" both count as missing, so all four cards hide.
        storeSchool("", "null", "null", "null");
        Launch home = Robolectric.buildActivity(Launch.class).setup().get();
        for (int card : new int[]{R.id.cv_LaboutUniv, R.id.cv_LstudGuide, R.id.cv_Link1, R.id.cv_LAdmission}) {
            assertEquals(View.GONE, home.findViewById(card).getVisibility());
        }
        ViewFlipper slider = home.findViewById(R.id.v_flipper);
        // With no stored slide the three bundled banners show, and tapping does nothing.
        assertEquals(3, slider.getChildCount()); // the bundled banners
        assertFalse(slider.hasOnClickListeners());
    }

    @Test
    public void infoCardsOpenContainerAndLinksGetAScheme() {
        storeSchool("عن المدرسة", "<p>دليل</p>", "school.example/e", "القبول");
        Launch home = Robolectric.buildActivity(Launch.class).setup().get();
        assertEquals("http://school.example/e", tap(home, R.id.btnLink1).getDataString());
        assertEquals("http://school.example/join", tap(home, R.id.cv_LAdmission).getDataString());
        // Container opens with a different tag per card: 4 for contact, 1 for about the app, 2 for
        // the university and 3 for the manual.
        assertEquals(4, tap(home, R.id.cv_LAboutApp).getIntExtra("tag", 0));
        assertEquals(1, tap(home, R.id.ivAboutApp).getIntExtra("tag", 0));
        // University and manual open only when connected.
        ConnectivityManager cm = (ConnectivityManager) driver.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the university and manual cards start nothing.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertNull(tap(home, R.id.cv_LaboutUniv));
        assertNull(tap(home, R.id.btnLStudGuide));
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        Intent univ = tap(home, R.id.btnLaboutUniv);
        assertEquals(Container.class.getName(), target(univ));
        assertEquals(2, univ.getIntExtra("tag", 0));
        assertEquals(3, tap(home, R.id.cv_LstudGuide).getIntExtra("tag", 0));
    }

    @Test
    public void gateOpensMainOnlyWhenAlwaysLoggedInWithAccounts() {
        Launch home = Robolectric.buildActivity(Launch.class).setup().get();
        driver.app.getSharedPreferences(driver.app.getString(R.string.shPref), 0).edit()
                .putBoolean("shp_all_time_login", true).commit();
        assertEquals(LoginActivity.class.getName(), target(tap(home, R.id.btnLEnterGate)));
        AccountDatabase db = new AccountDatabase(driver.app).open();
        db.insertStudentIfAbsent("501", "4455", "أحمد", "Ahmed", "", "", 1, 1, "20231001");
        db.closeDatabase();
        // Once the flag is set and a student is stored, the same gate taps open Main directly.
        assertEquals(Main.class.getName(), target(tap(home, R.id.fab)));
        driver.app.getSharedPreferences(driver.app.getString(R.string.shPref), 0).edit()
                .putBoolean("shp_all_time_login", false).commit();
        // Clearing the flag sends the gate back to the login even though a student is stored.
        assertEquals(LoginActivity.class.getName(), target(tap(home, R.id.cv_inter)));
    }

    @Test
    public void fourthTapOnTheBannerOpensTeacherLogin() {
        Launch home = Robolectric.buildActivity(Launch.class).setup().get();
        // The first three taps on the banner start nothing; the fourth opens the teacher login.
        for (int i = 0; i < 3; i++) {
            assertNull(tap(home, R.id.imageView6));
        }
        assertEquals(Login.class.getName(), target(tap(home, R.id.imageView6)));
    }
}
