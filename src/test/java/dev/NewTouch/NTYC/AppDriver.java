package dev.NewTouch.NTYC;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import dev.NewTouch.NTYC.AlYemenia.R;
import stubs.SchoolServer;

/** Runs the app's screens against the school server stand-in, as the app joins them. */
public class AppDriver {
    public final SchoolServer server;
    public final Application app = RuntimeEnvironment.getApplication();

    public AppDriver() throws Exception {
        server = new SchoolServer(0);
        app.getSharedPreferences(app.getString(R.string.shPref), 0).edit()
                .putString("BURL", server.baseUrl()).commit();
    }

    /** Lets the AsyncTasks and the main looper run until the condition holds. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            Thread.sleep(20);
        }
    }

    /** Waits for the activity to start another one, and returns that intent. */
    public static Intent nextIntent(final Activity from) throws Exception {
        final Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Waits for the activity to start the given one, and starts it. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) throws Exception {
        Intent intent = nextIntent(from);
        assertNotNull(intent.getComponent());
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The start-up sync: config, company and works, up to the screen it leaves for. */
    public Activity startUp() throws Exception {
        Basic_Institution start = Robolectric.buildActivity(Basic_Institution.class).setup().get();
        NewVersionAvil version = follow(start, NewVersionAvil.class);
        await(() -> app.getSharedPreferences(app.getString(R.string.shPref), 0).getString("CoID", "").length() > 0);
        return version;
    }

    /** The texts on screen, in the order of the view tree. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
