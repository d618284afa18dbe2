/*
 * Runs each dbCN_ and dbMD_ operation of DBHelper with a name and a path that hold apostrophes. It
 * inserts, checks existence and count, renames through both dbCN_update and dbMD_update_cn,
 * queries by the new name, and then deletes. Each update and delete must report exactly one
 * affected row.
 */
package com.project.mediacenter.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.project.mediacenter.AppTestBase;

import org.junit.Test;

/** The user's playlists keep names and paths holding a quote. */
public class DBHelperTest extends AppTestBase {

	@Test
	public void listNamesAndPathsWithQuotes() {
		initApp();
		DBHelper db = Database.getInstance().db();
		// Both the name and the path contain single quotes, which SQL uses as string delimiters.
		String path = storage() + "/Rock'n'Roll.mp3";
		assertTrue(db.dbCN_insert("audio", "Tom's") > 0);
		assertTrue(db.dbCN_isExist("audio", "Tom's"));
		assertTrue(db.dbMD_insert("audio", "Tom's", path, null, "Rock'n'Roll.mp3") > 0);
		assertTrue(db.dbMD_isExist("audio", "Tom's", path));
		assertEquals(1, db.dbCN_get_media_count("audio", "Tom's"));

		assertEquals(1, db.dbCN_update("audio", "Tom's", "It's mine"));
		assertEquals(1, db.dbMD_update_cn("audio", "Tom's", "It's mine"));
		Cursor c = db.dbMD_query_by_cn("audio", "It's mine");
		assertEquals(1, c.getCount());
		c.close();

		assertEquals(1, db.dbMD_delete("audio", "It's mine", path));
		assertEquals(1, db.dbCN_delete("audio", "It's mine"));
		assertFalse(db.dbCN_isExist("audio", "It's mine"));
	}
}
