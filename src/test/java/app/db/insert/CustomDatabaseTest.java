package app.db.insert;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import app.cache.ExtensionFragment;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The SQLite helpers the favourites database uses: create, insert or replace, select, delete. */
@RunWith(RobolectricTestRunner.class)
public class CustomDatabaseTest {
    @Test
    public void keepsOneRowPerKeyAndQuotesValues() {
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "favorites.db");
        SQLiteDatabase.openOrCreateDatabase(file, null).close();
        CustomDatabase db = new CustomDatabase(file, true);
        assertTrue(db.builder("FAVORITES").addColumn("name", String.class, true)
            .column("size", int.class).create());

        assertTrue(db.insert("FAVORITES").withValue("name", "Bill's").withNumber("size", 32).execute());
        db.insert("FAVORITES").withValue("name", "Bill's").withNumber("size", 64).execute();
        ExtensionFragment row = db.select("FAVORITES").where("name", "Bill's").first().execute();
        assertEquals("64", String.valueOf(row.get("size")));

        assertFalse(db.edit("FAVORITES").delete());
        assertTrue(db.edit("FAVORITES").where("name", "Bill's").delete());
        assertFalse(db.select("FAVORITES").ofType(boolean.class).execute());
        db.close();
    }
}
