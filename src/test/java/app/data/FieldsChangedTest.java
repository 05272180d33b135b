/*
 * Robolectric test of the database's types-sync rule. It fills table_temp the way a fetch would
 * and checks hasFieldsChanged against the stored subjects. An empty fetch reports no change. A
 * hidden type, a renamed type or a changed state each report a change.
 */
package app.data;

import static org.junit.Assert.*;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rule of the types sync: the fetched types (table_temp) replace the subjects only when they differ. */
@RunWith(RobolectricTestRunner.class)
public class FieldsChangedTest {
    /**
     * A fresh database is opened for each test instance and closed in tearDown.
     */
    private final AccountDatabase db = new AccountDatabase(RuntimeEnvironment.getApplication()).open();

    @After
    public void tearDown() {
        db.closeDatabase();
    }

    /** As TypesDownloadTask does: table_temp emptied, then filled with the fetched types. */
    private void fetched(String maths, int arabicState) {
        db.database.delete("table_temp", null, null);
        // A null name leaves table_temp empty, which stands for a fetch that returned nothing.
        if (maths == null) return;
        db.insertTempField("1", maths, "Mathematics", "2026-09-01T08:00:00", "~/uploads/t1.png", 1, 1);
        db.insertTempField("2", "اللغة العربية", "Arabic", "2026-09-01T08:00:00", "~/uploads/t2.png", 2, arabicState);
    }

    @Test
    public void changedOnlyWhenTheFetchedTypesDiffer() {
        fetched("الرياضيات", 1);
        assertTrue("no subjects stored yet", db.hasFieldsChanged());
        // Copying stores the fetched types as the subjects; both are active, so the next compare
        // finds them equal.
        db.copyTempFieldsToFields();
        assertEquals(2, db.getActiveFields().getCount());
        assertFalse("same types", db.hasFieldsChanged());
        fetched(null, 1);
        assertFalse("nothing fetched keeps the subjects", db.hasFieldsChanged());
        fetched("الرياضيات", 3);
        assertTrue("a type hidden", db.hasFieldsChanged());
        fetched("رياضيات", 1);
        assertTrue("a type renamed", db.hasFieldsChanged());
        // The renamed types become the stored subjects, so the following check compares only the
        // state.
        db.copyTempFieldsToFields();
        fetched("رياضيات", 0);
        assertTrue("a state changed", db.hasFieldsChanged());
    }
}
