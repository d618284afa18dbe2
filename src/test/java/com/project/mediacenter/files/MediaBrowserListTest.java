/*
 * Exercises MediaBrowserList level by level. It covers the root list of six categories; the songs,
 * albums, artists, playlists and folders beneath it; and the downloads folder. It also covers the
 * dialogs that create, rename and delete user playlists or add songs to them. Songs go into the
 * shadow MediaStore before open builds the activity, while playlist rows go straight into the app
 * database through its singleton. The list view carries a header at adapter position 0, so text,
 * icon, click and longClick take a data row index and add one, and text(-1, id) reads the header.
 * Dialogs and toasts are read back from Robolectric shadows after the main looper is idled.
 */
package com.project.mediacenter.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.project.mediacenter.AppTestBase;
import com.project.mediacenter.R;
import com.project.mediacenter.common.DataEntity;
import com.project.mediacenter.common.Define;
import com.project.mediacenter.common.DownloadObject;
import com.project.mediacenter.database.DBHelper;
import com.project.mediacenter.database.Database;
import com.project.mediacenter.player_audio.AudioPlayerActivity;
import com.project.mediacenter.task.TaskManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The browser's levels, their rows and the user's playlists. */
public class MediaBrowserListTest extends AppTestBase {
	private MediaBrowserList browser;
	private ListView list;

	private void open() {
		initApp();
		browser = Robolectric.buildActivity(MediaBrowserList.class).setup().get();
		list = (ListView) browser.findViewById(R.id.list);
	}

	/**
	 * Inserts one audio row. DATA points at a path under Music that is never created as a file,
	 * and date_added sets the order of the recently added list, newest first.
	 */
	private void song(String title, String artist, String album, int duration, long added) {
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.TITLE, title);
		v.put(MediaStore.Audio.Media.DISPLAY_NAME, title + ".mp3");
		v.put(MediaStore.Audio.Media.ARTIST, artist);
		v.put(MediaStore.Audio.Media.ALBUM, album);
		v.put(MediaStore.Audio.Media.DURATION, duration);
		v.put(MediaStore.Audio.Media.DATA, path(title));
		v.put("date_added", added);
		resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
	}

	private static String path(String title) {
		return new File(storage(), "Music/" + title + ".mp3").getPath();
	}

	private static DBHelper db() {
		return Database.getInstance().db();
	}

	/** Text of a view in data row i (-1: the header), bound by the list's adapter. */
	private String text(int i, int id) {
		// getView binds a fresh row for the position, independent of what is laid out on screen.
		View row = list.getAdapter().getView(i + 1, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** Level of the row icon's level-list background in data row i. */
	private int icon(int i) {
		// In these tests root rows use levels 1 to 6, a folder row level 5 and an audio file row
		// level 100.
		return list.getAdapter().getView(i + 1, null, list).findViewById(R.id.image).getBackground().getLevel();
	}

	private List<String> column(int id) {
		List<String> texts = new ArrayList<String>();
		// getCount includes the header, so the loop runs over count minus one data rows.
		for (int i = 0; i < list.getAdapter().getCount() - 1; i++)
			texts.add(text(i, id));
		return texts;
	}

	private String caption() {
		return ((TextView) browser.findViewById(R.id.ui_browser_title_caption)).getText().toString();
	}

	private String header() {
		return text(-1, R.id.ui_list_header_title);
	}

	private void click(int i) {
		list.performItemClick(null, i + 1, list.getAdapter().getItemId(i + 1));
	}

	private boolean longClick(int i) {
		// Calls the listener directly and returns whether the row took the long click; in these
		// tests the system lists return false.
		return list.getOnItemLongClickListener().onItemLongClick(list, null, i + 1, list.getAdapter().getItemId(i + 1));
	}

	private void chooseItem(int which) {
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		// Idling lets work posted by the click, such as toasts and list reloads, run before the
		// test checks it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Types a name in the list name dialog and confirms it; returns the message shown. */
	private String enterName(String name) {
		// The dialog's custom view is the EditText itself, which is why getView is cast directly
		// to EditText.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(d).getView()).setText(name);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	private void menu(String caption) {
		// Calls onMenuOpened directly instead of sending a key, then clicks each grid item whose
		// caption matches; an unknown caption clicks nothing.
		browser.onMenuOpened(Window.FEATURE_OPTIONS_PANEL, null);
		GridView grid = (GridView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.gridview);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			if (caption.equals(((TextView) item.findViewById(R.id.item_text)).getText().toString()))
				grid.performItemClick(item, i, i);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void rootShowsTheSixCaptions() {
		open();
		assertEquals(Define.CAPTION_MAIN, caption());
		assertEquals(Define.CAPTION_TOP_HEADER_TITLE[0], header());
		// Both caption arrays hold the root header at index 0 and the six row texts at 1 to 6, so
		// subList(1, 7) gives the rows.
		assertEquals(Arrays.asList(Define.CAPTION_TOP_HEADER_TITLE).subList(1, 7), column(R.id.title));
		assertEquals(Arrays.asList(Define.CAPTION_TOP_HEADER_TITLE_DESC).subList(1, 7), column(R.id.number));
		for (int i = 0; i < 6; i++)
			assertEquals(i + 1, icon(i));
		// There is no level above the root, so the up button is gone.
		assertEquals(View.GONE, browser.findViewById(R.id.ui_browser_title_image_btn_up).getVisibility());
	}

	@Test
	public void allSongsShowTheirTagsAndOpenThePlayer() {
		song("晴天", "周杰伦", "叶惠美", 269000, 1);
		// An unknown title and artist and a null album must show the app's placeholder strings,
		// while the display name is shown as stored.
		song("<unknown>", "<unknown>", null, 65000, 2);
		open();
		click(0);
		assertEquals(Define.CAPTION_TOP_HEADER_TITLE[1], caption());
		assertEquals("共有2首歌曲", header());
		assertEquals(Arrays.asList("晴天", Define.UNKNOWN_TITLE_SHOW), column(R.id.title));
		assertEquals(Arrays.asList("晴天.mp3", "<unknown>.mp3"), column(R.id.displayname));
		assertEquals(Arrays.asList("周杰伦", Define.UNKNOWN_SHOW), column(R.id.artist));
		// Durations in milliseconds are shown as mm:ss. For example, 269000 ms is 269 s, that is 4
		// min 29 s, shown as 04:29; 65000 ms gives 01:05.
		assertEquals(Arrays.asList("04:29", "01:05"), column(R.id.duration));

		// Tapping a song starts the player with the boot flag and the tapped entry, and hands the
		// browser itself to the player as its content source.
		click(0);
		Intent player = shadowOf(app).getNextStartedActivity();
		assertEquals(AudioPlayerActivity.class.getName(), player.getComponent().getClassName());
		assertTrue(player.getBooleanExtra("boot", false));
		assertEquals(path("晴天"), ((DataEntity) player.getParcelableExtra("data_entity")).path);
		assertSame(browser, AudioPlayerActivity.mContentProvider);
		assertEquals(2, browser.GetContentSize());
		// The first argument is a 0-based index into the current level, so 1 is the second song.
		assertEquals(path("<unknown>"), ((DataEntity) browser.GetContent(1, 2)).path);
	}

	@Test
	public void albumsCountTheirSongsAndOpen() {
		song("a1", "甲", "专辑一", 1000, 1);
		song("a2", "乙", "专辑一", 1000, 2);
		song("b1", "甲", "专辑二", 1000, 3);
		open();
		click(1);
		assertEquals(Define.CAPTION_TOP_HEADER_TITLE[2], caption());
		assertEquals("共有2张专辑", header());
		assertEquals(Arrays.asList("专辑一", "专辑二"), column(R.id.title));
		// Each album row counts its own songs: the first album has two of the three.
		assertEquals(Arrays.asList("共有2首歌曲", "共有1首歌曲"), column(R.id.number));
		click(0);
		assertEquals("专辑一", caption());
		assertEquals(Arrays.asList("a1", "a2"), column(R.id.title));
		// A negative index yields null rather than an exception.
		assertNull(browser.GetContent(-1, 2));
	}

	@Test
	public void artistsCountTheirSongsAndOpen() {
		song("a1", "甲", "专辑一", 1000, 1);
		song("b1", null, "专辑二", 1000, 2);
		song("b2", null, "专辑二", 1000, 3);
		open();
		click(2);
		assertEquals(Define.CAPTION_TOP_HEADER_TITLE[3], caption());
		assertEquals("共有2位艺术家", header());
		// Null artists are grouped under the unknown placeholder, listed here after the named
		// artist.
		assertEquals(Arrays.asList("甲", Define.UNKNOWN_SHOW), column(R.id.title));
		assertEquals(Arrays.asList("共有1首歌曲", "共有2首歌曲"), column(R.id.number));
		click(1);
		assertEquals(Define.UNKNOWN_SHOW, caption());
		assertEquals(Arrays.asList("b1", "b2"), column(R.id.title));
	}

	@Test
	public void playlistsShowTheirCountsAndOpen() {
		song("old", "甲", "x", 1000, 100);
		song("new", "甲", "x", 1000, 300);
		song("mid", "甲", "x", 1000, 200);
		open();
		// Playlist rows are written after open but before the level is entered, so clicking it
		// reads them from the database.
		db().dbMD_insert("audio", "最近播放", path("old"), "2024-05-01 08:00:00", "old.mp3");
		db().dbMD_insert("audio", "我的最爱", path("mid"), "2024-05-01 08:00:00", "mid.mp3");
		db().dbMD_insert("audio", "我的最爱", path("new"), "2024-05-02 08:00:00", "new.mp3");
		// The two system lists take entries without dbCN_insert; the user list must be created
		// first, and its entry has a null date.
		db().dbCN_insert("audio", "跑步");
		db().dbMD_insert("audio", "跑步", path("old"), null, "old.mp3");
		click(3);
		assertEquals(Define.CAPTION_TOP_HEADER_TITLE[4], caption());
		assertEquals("共有4个列表", header());
		assertEquals(Define.PROMPT_DEFINE_CLASS_LONG_CLICK_LIST, text(-1, R.id.ui_list_header_subjoin));
		// The first list is computed from MediaStore, so its count covers all three songs rather
		// than database rows.
		assertEquals(Arrays.asList("最近添加", "最近播放", "我的最爱", "跑步"), column(R.id.title));
		assertEquals(Arrays.asList("共有3首歌曲", "共有1首歌曲", "共有2首歌曲", "共有1首歌曲"), column(R.id.number));

		click(0);
		assertEquals("最近添加", caption());
		// Newest first by date_added: 300, 200, then 100.
		assertEquals(Arrays.asList("new", "mid", "old"), column(R.id.title));
		browser.onBackPressed();
		click(1);
		// Rows in the played list show the play time in the number column; the favourites rows
		// below show the added time and use the stored display name as title.
		assertEquals(Arrays.asList("播放时间:2024-05-01 08:00:00"), column(R.id.number));
		browser.onBackPressed();
		click(2);
		assertEquals("我的最爱", caption());
		assertEquals(Arrays.asList("new.mp3", "mid.mp3"), column(R.id.title));
		assertEquals("添加时间:2024-05-02 08:00:00", text(0, R.id.number));
		browser.onBackPressed();
		click(3);
		assertEquals("跑步", caption());
		assertEquals(Arrays.asList("old.mp3"), column(R.id.title));
	}

	@Test
	public void foldersListFoldersFirstThenAudioOnly() throws Exception {
		open();
		writeFile(new File(storage(), "zz.mp3"), 1);
		writeFile(new File(storage(), "Aa.MP3"), 1);
		writeFile(new File(storage(), "notes.txt"), 1);
		writeFile(new File(storage(), "b/inner.ogg"), 1);
		writeFile(new File(storage(), "C/x.mp3"), 1);
		writeFile(new File(storage(), ".hidden/y.mp3"), 1);
		click(4);
		assertEquals(Define.CAPTION_TOP_HEADER_TITLE[5], caption());
		// Folders come first, then audio files, each group ordered without regard to case (b
		// before C, Aa.MP3 before zz.mp3). The text file and the dot-folder are left out, and the
		// upper-case extension still counts as audio. kx_Live exists in storage without this test
		// writing it.
		assertEquals(Arrays.asList("b", "C", "kx_Live", "Aa.MP3", "zz.mp3"), column(R.id.title));
		assertEquals("共有3个文件夹与2首歌曲", header());
		assertEquals(5, icon(0));
		assertEquals(100, icon(3));
		// Row 0 here is a folder, and folders yield null content.
		assertNull(browser.GetContent(0, 2));
		click(0);
		assertEquals("b", caption());
		assertEquals(Arrays.asList("inner.ogg"), column(R.id.title));
		click(0);
		assertEquals(new File(storage(), "b/inner.ogg").getPath(),
				((DataEntity) shadowOf(app).getNextStartedActivity().getParcelableExtra("data_entity")).path);
		// Back from a folder returns to the folder level's root, not to the browser root.
		browser.onBackPressed();
		assertEquals(Define.CAPTION_TOP_HEADER_TITLE[5], caption());
	}

	@Test
	public void downloadsFolderListsItsAudioFiles() throws Exception {
		open();
		// Only the audio files directly under the downloads folder are listed: the subfolder and
		// the apk are left out, as the header's zero folder count shows.
		File downloads = new File(storage(), Define.FILE_SAVE_PATH);
		writeFile(new File(downloads, "song.mp3"), 1);
		writeFile(new File(downloads, "update.apk"), 1);
		writeFile(new File(downloads, "sub/other.mp3"), 1);
		// Root row 5 is the downloads entry.
		assertEquals("我的下载", text(5, R.id.title));
		click(5);
		assertEquals("我的下载", caption());
		assertEquals(Arrays.asList("song.mp3"), column(R.id.title));
		assertEquals("共有0个文件夹与1首歌曲", header());
	}

	@Test
	public void userListsAreCreatedRenamedAndDeleted() {
		open();
		click(3);
		menu(Define.MENU_ITEM_PLAY_LIST_ADD);
		// Spaces alone count as an empty name and are refused.
		assertEquals("列表名称不能为空", enterName("  "));
		menu(Define.MENU_ITEM_PLAY_LIST_ADD);
		// A name equal to a system list is refused too.
		assertEquals("不能与系统列表同名", enterName("我的最爱"));
		menu(Define.MENU_ITEM_PLAY_LIST_ADD);
		assertEquals("已创建列表跑步", enterName("跑步"));
		assertEquals("跑步", text(3, R.id.title));
		menu(Define.MENU_ITEM_PLAY_LIST_ADD);
		assertEquals("列表跑步已存在", enterName("跑步"));
		// The refused duplicate added no row: the three system lists plus the one user list.
		assertEquals(4, list.getAdapter().getCount() - 1);

		// Long-clicking a system list offers nothing; only the user list at row 3 opens the rename
		// and delete dialog.
		assertFalse(longClick(2));
		// A song is put in the list first so the rename can be shown to keep it.
		db().dbMD_insert("audio", "跑步", path("a"), null, "a.mp3");
		assertTrue(longClick(3));
		chooseItem(0);
		assertEquals("列表已重命名为晨跑", enterName("晨跑"));
		assertEquals("晨跑", text(3, R.id.title));
		assertEquals("共有1首歌曲", text(3, R.id.number));

		assertTrue(longClick(3));
		chooseItem(1);
		assertEquals("已删除列表晨跑", ShadowToast.getTextOfLatestToast());
		assertEquals(3, list.getAdapter().getCount() - 1);
		// Deleting the list also removes its song rows from the database.
		assertEquals(0, db().dbCN_get_media_count("audio", "晨跑"));
	}

	@Test
	public void songsAreAddedToListsAndRemoved() {
		song("a", "甲", "x", 1000, 1);
		song("b", "甲", "x", 1000, 2);
		open();
		db().dbCN_insert("audio", "跑步");
		click(0);
		assertTrue(longClick(0));
		// The add dialog offers favourites and the user lists, but not the two other system lists.
		assertEquals(Arrays.asList("我的最爱", "跑步"), Arrays.asList(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems()));
		chooseItem(1);
		assertEquals("已添加到跑步", ShadowToast.getTextOfLatestToast());
		longClick(0);
		chooseItem(1);
		// Adding the same song to a list a second time is refused with a toast.
		assertEquals("歌曲已在跑步中", ShadowToast.getTextOfLatestToast());
		// Item 0 adds each song to favourites, so favourites ends with two songs and the user list
		// with one.
		longClick(0);
		chooseItem(0);
		longClick(1);
		chooseItem(0);
		browser.onBackPressed();

		click(3);
		// Rows 2 and 3 of the playlists level are favourites and the user list.
		assertEquals(Arrays.asList("共有2首歌曲", "共有1首歌曲"), column(R.id.number).subList(2, 4));
		click(2);
		String removed = text(0, R.id.title);
		// Inside a list, item 0 of the long-click dialog removes that song from the list.
		assertTrue(longClick(0));
		chooseItem(0);
		assertEquals(1, column(R.id.title).size());
		assertFalse(column(R.id.title).contains(removed));
		browser.onBackPressed();
		click(3);
		// Item 1 on the user list's only song leaves that list empty in view and database, while
		// favourites keeps its remaining song.
		longClick(0);
		chooseItem(1);
		assertEquals(0, list.getAdapter().getCount() - 1);
		assertEquals(0, db().dbCN_get_media_count("audio", "跑步"));
		assertEquals(1, db().dbCN_get_media_count("audio", "我的最爱"));
	}

	@Test
	public void upReturnsALevelAndBackAtRootQuits() {
		song("a", "甲", "x", 1000, 1);
		open();
		click(1);
		click(0);
		// The up button climbs one level, from the album to the album list.
		browser.findViewById(R.id.ui_browser_title_image_btn_up).performClick();
		assertEquals(Define.CAPTION_TOP_HEADER_TITLE[2], caption());
		browser.onBackPressed();
		assertEquals(Define.CAPTION_MAIN, caption());

		// A pending task switches the quit prompt to its task warning, and the neutral button
		// keeps the activity open.
		TaskManager.getInstance().add(new DownloadObject());
		browser.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.msg_sure_want_quit_has_task), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(browser.isFinishing());

		// With the shared task list empty, the plain quit message shows and confirming it finishes
		// the activity.
		TaskManager.getInstance().clear();
		browser.onBackPressed();
		ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.msg_sure_want_quit), shadowOf(ask).getMessage().toString());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(browser.isFinishing());
	}
}
