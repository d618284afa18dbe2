/*
 * Checks the search wiring at three levels. The browser's manifest metadata must name
 * .SearchActivity as its default searchable. An ACTION_SEARCH intent limited to the app's package
 * must resolve to SearchActivity. That activity must start with a list and not finish on such an
 * intent.
 */
package com.project.mediacenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.project.mediacenter.files.MediaBrowserList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** A search request from the browser opens SearchActivity with its list. */
public class SearchActivityTest extends AppTestBase {

	@Test
	public void searchIntentOpensTheSearchScreen() throws Exception {
		PackageManager pm = app.getPackageManager();
		assertEquals(".SearchActivity", pm.getActivityInfo(new ComponentName(app, MediaBrowserList.class),
				PackageManager.GET_META_DATA).metaData.getString("android.app.default_searchable"));
		// setPackage limits resolution to this app, so a search handler from another package
		// cannot be picked instead.
		Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName())
				.putExtra(SearchManager.QUERY, "晴天");
		assertEquals(SearchActivity.class.getName(), pm.resolveActivity(search, 0).activityInfo.name);

		SearchActivity screen = Robolectric.buildActivity(SearchActivity.class, search).setup().get();
		assertNotNull(screen.getListView());
		assertFalse(screen.isFinishing());
	}
}
