/*
 * Tests the NewVersionAvil screen under Robolectric. Each case writes a server version name and a
 * VersionCheck flag into the app's shared preferences, starts the screen, and checks which intent
 * follows. A newer version keeps the screen open and shows both versions and a store link. It also
 * offers a skip to Launch unless VersionCheck is 1. An equal, older or "null" version goes
 * straight on to Launch.
 */
package dev.NewTouch.NTYC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import dev.NewTouch.NTYC.AlYemenia.R;

/** Job 2: NewVersionAvil against the installed versionName 1.4.1. */
@RunWith(RobolectricTestRunner.class)
public class VersionTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * commit() writes the values before setup() runs the activity's creation, where they are read.
     * Each call builds a new activity on the same preferences file and overwrites both keys.
     */
    private NewVersionAvil open(String newVersion, int versionCheck) {
        app.getSharedPreferences(app.getString(R.string.shPref), 0).edit()
                .putString("AppVerName", newVersion).putInt("VersionCheck", versionCheck).commit();
        return Robolectric.buildActivity(NewVersionAvil.class).setup().get();
    }

    @Test
    public void newerVersionShowsBothVersionsStoreLinkAndSkip() {
        NewVersionAvil screen = open("1.5.0", 0);
        // Nothing started, so a newer version keeps this screen in front instead of moving on.
        assertNull(AppDriver.nextStarted());
        assertEquals("1.4.1", ((TextView) screen.findViewById(R.id.tv_oldVersion)).getText().toString());
        assertEquals("1.5.0", ((TextView) screen.findViewById(R.id.tv_newVersion)).getText().toString());
        screen.findViewById(R.id.tv_downloadNewVer).performClick();
        Intent store = AppDriver.nextStarted();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store link is the Play listing for this app's own package id.
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                store.getDataString());
        View skip = screen.findViewById(R.id.tv_skip);
        assertEquals(View.VISIBLE, skip.getVisibility());
        skip.performClick();
        assertEquals(Launch.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        // With VersionCheck set the update is required: no skip.
        screen = open("1.4.2", 1);
        assertNull(AppDriver.nextStarted());
        assertEquals(View.GONE, screen.findViewById(R.id.tv_skip).getVisibility());
        // As plain text "1.10" sorts before "1.4.1" ('1' < '4'), so a string comparison would
        // wrongly call it older.
        open("1.10", 1); // part by part, 10 > 4
        assertNull(AppDriver.nextStarted());
    }

    @Test
    public void noNewerVersionGoesStraightToLaunch() {
        // "null" is the stored text, not a missing value. In "1.3.10" the first differing part
        // decides (3 < 4), so the larger last part does not make it newer. The same screen opens
        // Launch even though VersionCheck is 1.
        for (String version : new String[]{"null", "1.4.1", "1.3.10"}) {
            open(version, 1);
            // The version string is the assert message, so a failure names the case.
            assertEquals(version, Launch.class.getName(), AppDriver.nextStarted().getComponent().getClassName());
        }
    }
}
