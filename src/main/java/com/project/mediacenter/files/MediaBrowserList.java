/*
 * An audio browser screen that swaps one ListView between levels: a root menu, album, artist and
 * playlist levels with their detail lists, and folder views of storage or the download folder.
 * load records the level in mType, mEntity and, for folders, mPath, then asks ListLoader for an
 * adapter and refreshes the captions. openItem goes down a level; goUp and Back go back one step,
 * and Back at the root asks whether to quit. Long presses add songs to custom lists or edit those
 * lists through DBHelper, and the menu key opens a popup grid of app actions. Opening a song
 * registers this activity as the player's content provider, so the player reads the list being
 * shown.
 */
package com.project.mediacenter.files;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.project.mediacenter.FeekbackDialog;
import com.project.mediacenter.HelpDialog;
import com.project.mediacenter.MyApp;
import com.project.mediacenter.R;
import com.project.mediacenter.common.Common;
import com.project.mediacenter.common.DataEntity;
import com.project.mediacenter.common.Define;
import com.project.mediacenter.common.ListLoader;
import com.project.mediacenter.common.Setting;
import com.project.mediacenter.common.Update;
import com.project.mediacenter.database.DBHelper;
import com.project.mediacenter.database.Database;
import com.project.mediacenter.downloadcenter.DownloadCenter;
import com.project.mediacenter.player_audio.AudioPlayerActivity;
import com.project.mediacenter.player_video.VideoPlayerActivity;
import com.project.mediacenter.sinaweibo.LoginActivity;
import com.project.mediacenter.task.TaskManager;

import java.io.File;
import java.util.ArrayList;

/**
 * Main screen: one list whose level (the ListLoader type) changes in place; up and back return
 * one level. It is the player's content provider for the list it shows.
 */
public class MediaBrowserList extends Activity implements VideoPlayerActivity.IMediaContentProvider
{
	/**
	 * Builds the adapter for each level; load replaces mAdapter with a new one on every call.
	 */
	private ListLoader mLoader;
	private ListView mListView;
	private MediaListAdapter mAdapter;
	private TextView mTxtCaption;
	private TextView mTxtHeader;
	private TextView mTxtHeaderSubjoin;
	private View mBtnUp;
	private Toast mToast;
	/**
	 * Rebuilt by showMenu on each menu-key press.
	 */
	private PopupWindow mMenuPopupWindow;

	// current level: its type, the row it was opened from, and the folder shown by type 5 and 6
	private int mType;
	private DataEntity mEntity;
	private String mPath;
	/**
	 * Storage root: the top of folder browsing, where goUp stops climbing.
	 */
	private String mRootPath;

	/**
	 * Parallel to mMenuItem: grid position i shows icon i with label i. onClick_Menu picks the
	 * action by icon id, so both arrays must keep the same length and order.
	 */
	private final int[] mMenuItemIcon =
	{ R.drawable.icon_menu_play_ui, R.drawable.icon_menu_download_center, R.drawable.icon_menu_addto,
			R.drawable.icon_menu_set, R.drawable.icon_menu_update, R.drawable.icon_menu_feedback,
			R.drawable.icon_menu_help, R.drawable.icon_menu_about, R.drawable.icon_menu_back };

	private final String[] mMenuItem =
	{ Define.MENU_ITEM_PLAYER, "下载中心", Define.MENU_ITEM_PLAY_LIST_ADD, Define.MENU_ITEM_SETTING,
			Define.MENU_ITEM_UPDATE, Define.MENU_ITEM_FEEDBACK, Define.MENU_ITEM_HELP,
			Define.MENU_ITEM_ABOUT, Define.MENU_ITEM_QUIT };

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_ui_list_browser);

		mLoader = new ListLoader(this);
		// Folder browsing starts at the storage root.
		mRootPath = Environment.getExternalStorageDirectory().getPath();
		mPath = mRootPath;

		mTxtCaption = (TextView)findViewById(R.id.ui_browser_title_caption);
		mBtnUp = findViewById(R.id.ui_browser_title_image_btn_up);
		mBtnUp.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				goUp();
			}
		});

		View header = getLayoutInflater().inflate(R.layout.a_ui_list_item_header, null);
		// Consuming every touch on the header keeps it from highlighting or acting as a row.
		header.setOnTouchListener(new View.OnTouchListener()
		{
			public boolean onTouch(View v, MotionEvent event)
			{
				return true;
			}
		});
		mTxtHeader = (TextView)header.findViewById(R.id.ui_list_header_title);
		mTxtHeaderSubjoin = (TextView)header.findViewById(R.id.ui_list_header_subjoin);

		mListView = (ListView)findViewById(R.id.list);
		// Added before load first calls setAdapter, as older ListView versions require headers to
		// be added before an adapter is set.
		mListView.addHeaderView(header);
		// id is the data index (the header adapter maps it), -1 for the header
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				openItem((int)id);
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				return popMenu((int)id);
			}
		});

		// Starts at the root menu.
		load(Define.AUDIO_ROOT, null);

		// the start check (MyApp's init) found a newer version
		if (Update.needUpdate(MyApp.mVersion))
		{
			new Update(this).askUpdateDialog();
		}
	}

	@Override
	public void onRestart()
	{
		super.onRestart();
		// the player changes recently played and favourites
		if (mType == Define.AUDIO_PLAYLIST || mType == Define.AUDIO_PLAYLIST_DETAIL)
		{
			// Reloads with the saved entity, so a detail list reopens on the same playlist.
			load(mType, mEntity);
		}
	}

	private void load(int type, DataEntity obj)
	{
		Log.d("TAG", "MediaBrowserList->load type:" + type + " path:" + mPath);
		// mType and mEntity are set before the adapter is built, so updateCaption and later long
		// presses see the new level.
		mType = type;
		mEntity = obj;
		if (type == Define.AUDIO_FOLDER || type == Define.AUDIO_DOWNLOADED_DIR)
		{
			// The download folder is built as an ordinary folder listing with the last argument
			// set to true. mPath must already point at the folder to list.
			mAdapter = mLoader.buildLocalFiles(Define.AUDIO_FOLDER, mPath, type == Define.AUDIO_DOWNLOADED_DIR);
		}
		else
		{
			mAdapter = mLoader.load(type, obj);
		}
		// The header stays attached across adapters, so it is always the first row of the
		// ListView.
		mListView.setAdapter(mAdapter);
		updateCaption();
	}

	private void updateCaption()
	{
		String title;
		String header;
		String prompt = Define.PROMPT_LONG_CLICK_LIST;
		// Data rows only; the header added to the ListView is not in mAdapter.
		int count = mAdapter.getCount();
		if (mType == Define.AUDIO_ROOT)
		{
			title = Define.CAPTION_MAIN;
			header = Define.CAPTION_TOP_HEADER_TITLE[0];
			prompt = "";
		}
		else if (mType == Define.AUDIO_ALBUM || mType == Define.AUDIO_ARTIST || mType == Define.AUDIO_PLAYLIST)
		{
			// The type doubles as an index into the caption arrays, so those arrays need an entry
			// at each such type.
			title = Define.CAPTION_TOP_HEADER_TITLE[mType];
			header = String.format(Define.CAPTION_LIST_PAGE_HEADER[mType], count);
			prompt = (mType == Define.AUDIO_PLAYLIST) ? Define.PROMPT_DEFINE_CLASS_LONG_CLICK_LIST : "";
		}
		else if (mType == Define.AUDIO_FOLDER || mType == Define.AUDIO_DOWNLOADED_DIR)
		{
			// Folder levels count folders and files separately: 12 rows with 3 path rows gives 3
			// and 9.
			int folders = 0;
			for (int i = 0; i < count; i++)
			{
				if (mAdapter.getItem(i).type == DataEntity.TYPE_PATH)
				{
					folders++;
				}
			}
			// The download level and the storage root keep the fixed caption; a subfolder shows
			// its own name.
			title = (mType == Define.AUDIO_DOWNLOADED_DIR || mPath.equals(mRootPath))
					? Define.CAPTION_TOP_HEADER_TITLE[mType] : new File(mPath).getName();
			// Both folder levels use the AUDIO_FOLDER header format.
			header = String.format(Define.CAPTION_LIST_PAGE_HEADER[Define.AUDIO_FOLDER], folders, count - folders);
		}
		else
		{
			if (mType == Define.AUDIO_ALL_AUDIO)
			{
				title = Define.CAPTION_TOP_HEADER_TITLE[mType];
			}
			else if (mType == Define.AUDIO_ARTIST_DETAIL)
			{
				// An artist detail caption goes through adjustArtist, so an unknown artist shows
				// the fallback text.
				title = Common.adjustArtist(mEntity.title);
			}
			else
			{
				// Other detail levels take their caption from the row they were opened from, so
				// mEntity must be non-null here.
				title = mEntity.title;
			}
			header = String.format(Define.CAPTION_LIST_PAGE_HEADER[0], count);
		}
		mTxtCaption.setText(title);
		mTxtHeader.setText(header);
		mTxtHeaderSubjoin.setText(prompt);
		// No up button at the root, where there is nothing to go back to.
		mBtnUp.setVisibility(mType == Define.AUDIO_ROOT ? View.GONE : View.VISIBLE);
	}

	private void openItem(int index)
	{
		DataEntity item = mAdapter.getItem(index);
		if (item == null)
		{
			return;
		}
		if (mType == Define.AUDIO_ROOT)
		{
			// root rows are the captions 1..6, so row i opens type i + 1
			int type = index + 1;
			// Folder levels need mPath set before load: the storage root for browsing, or the
			// download folder under it for downloads.
			if (type == Define.AUDIO_FOLDER)
			{
				mPath = mRootPath;
			}
			else if (type == Define.AUDIO_DOWNLOADED_DIR)
			{
				mPath = mRootPath + Define.FILE_SAVE_PATH;
			}
			load(type, null);
		}
		else if (mType == Define.AUDIO_ALBUM || mType == Define.AUDIO_ARTIST)
		{
			// Detail types sit 100 above their list types, so an album or artist row opens its
			// detail level; goUp subtracts 100 to return.
			load(mType + 100, item);
		}
		else if (mType == Define.AUDIO_PLAYLIST)
		{
			// Row 0 of the playlists opens the recently-added list. Every other row opens that
			// list's songs, with the row kept as mEntity.
			load(index == 0 ? Define.AUDIO_RECENTLY_ADD : Define.AUDIO_PLAYLIST_DETAIL, item);
		}
		else if (item.type == DataEntity.TYPE_PATH)
		{
			// A folder row at either folder level opens as an ordinary folder, so going up from a
			// download subfolder climbs parent by parent toward the storage root.
			mPath = item.path;
			load(Define.AUDIO_FOLDER, null);
		}
		else
		{
			openFile(item);
		}
	}

	private void openFile(DataEntity item)
	{
		Log.d("TAG", "MediaBrowserList->openFile " + item.path);
		// Set before startActivity so the player can query this list through GetContent and
		// GetContentSize.
		AudioPlayerActivity.mContentProvider = this;
		Intent i = new Intent();
		i.setClass(this, AudioPlayerActivity.class);
		Bundle bundle = new Bundle();
		// The player is expected to read the start flag and the chosen row under these same keys.
		bundle.putBoolean("boot", true);
		bundle.putParcelable("data_entity", item);
		i.putExtras(bundle);
		startActivity(i);
	}

	private void goUp()
	{
		// Folder browsing climbs one parent at a time until it reaches the storage root. From the
		// root, or from the download level, up goes to the root menu.
		if (mType == Define.AUDIO_FOLDER && !mPath.equals(mRootPath))
		{
			mPath = new File(mPath).getParent();
			load(Define.AUDIO_FOLDER, null);
		}
		else if (mType == Define.AUDIO_ALBUM_DETAIL || mType == Define.AUDIO_ARTIST_DETAIL)
		{
			// The list level is reloaded with no entity, so it is rebuilt from scratch.
			load(mType - 100, null);
		}
		else if (mType == Define.AUDIO_PLAYLIST_DETAIL || mType == Define.AUDIO_RECENTLY_ADD)
		{
			// Recently added and custom-list songs both return to the playlists level.
			load(Define.AUDIO_PLAYLIST, null);
		}
		else
		{
			load(Define.AUDIO_ROOT, null);
		}
	}

	@Override
	public void onBackPressed()
	{
		if (mType == Define.AUDIO_ROOT)
		{
			doYouWantQuit();
		}
		else
		{
			goUp();
		}
	}

	private void doYouWantQuit()
	{
		// A different warning is shown while TaskManager still holds tasks.
		int msg = TaskManager.getInstance().getCount() > 0 ? R.string.msg_sure_want_quit_has_task : R.string.msg_sure_want_quit;
		new AlertDialog.Builder(this)
				.setTitle(getResources().getString(R.string.dialog_alert_title))
				.setMessage(getResources().getString(msg))
				.setPositiveButton(getResources().getString(R.string.yes),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// downloads stop before the database they write to is closed
								TaskManager.getInstance().clearInstance();
								((MyApp)getApplicationContext()).quit();
								finish();
							}
						})
				.setNeutralButton(getResources().getString(R.string.no), null)
				.show();
	}

	private DBHelper db()
	{
		// Looked up on each call rather than kept in a field.
		return Database.getInstance().db();
	}

	/**
	 * Long press: a custom list in the playlists view, a song inside a list, or any song or audio
	 * file elsewhere. Returns false when the row has no menu.
	 */
	private boolean popMenu(int index)
	{
		final DataEntity item = mAdapter.getItem(index);
		if (item == null)
		{
			return false;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		if (mType == Define.AUDIO_PLAYLIST)
		{
			// the system lists come first and can't be changed
			if (index < Define.LIST_PLAYLIST_SUB_ITEM.length)
			{
				return false;
			}
			// Rename reuses the name dialog, filled with the old name. Delete passes the list's
			// title to both dbCN_delete and dbMD_delete and then reloads the playlists.
			builder.setTitle(item.title).setItems(new String[] { "重命名列表", "删除列表" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0)
							{
								inputClassName(item.title);
							}
							else
							{
								db().dbCN_delete("audio", item.title);
								db().dbMD_delete("audio", item.title);
								showMsg("已删除列表" + item.title);
								load(mType, mEntity);
							}
						}
					});
		}
		else if (mType == Define.AUDIO_PLAYLIST_DETAIL)
		{
			// The dialog title is the list being shown. Choice 0 removes this song by path, choice
			// 1 removes every song in the list by title, and both reload it.
			builder.setTitle(mEntity.title).setItems(new String[] { "从列表中移除", "移除全部歌曲" },
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							if (which == 0)
							{
								db().dbMD_delete("audio", mEntity.title, item.path);
							}
							else
							{
								db().dbMD_delete("audio", mEntity.title);
							}
							load(mType, mEntity);
						}
					});
		}
		else if (item.path != null && item.type != DataEntity.TYPE_PATH)
		{
			// The first choice is the system list LIST_PLAYLIST_SUB_ITEM[2], followed by each
			// custom list name from queryClass in cursor order.
			final ArrayList<String> classes = new ArrayList<String>();
			classes.add(Define.LIST_PLAYLIST_SUB_ITEM[2]);
			Cursor c = db().queryClass();
			// A null cursor leaves only the system list to choose.
			if (c != null)
			{
				for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
				{
					classes.add(c.getString(c.getColumnIndex("class")));
				}
				c.close();
			}
			builder.setTitle("添加到列表").setItems(classes.toArray(new String[classes.size()]),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							String cls = classes.get(which);
							// A path already in the chosen list is refused before the insert. The
							// insert counts as a success only when it returns a positive value.
							if (db().dbMD_isExist("audio", cls, item.path))
							{
								showMsg("歌曲已在" + cls + "中");
							}
							else if (db().dbMD_insert("audio", cls, item.path, null, item.displayname) > 0)
							{
								showMsg("已添加到" + cls);
							}
							else
							{
								showMsg("添加失败");
							}
						}
					});
		}
		else
		{
			return false;
		}
		builder.show();
		return true;
	}

	private int checkClassName(String name)
	{
		// Checks run in order: empty, then a system list name, then an existing custom list; the
		// first failure is returned.
		if (name.length() == 0)
		{
			return DBHelper.DB_INVALID_PARAMETER;
		}
		for (String s : Define.LIST_PLAYLIST_SUB_ITEM)
		{
			if (s.equals(name))
			{
				return DBHelper.DB_CLASS_NAME_SAME_AS_SYSTEM;
			}
		}
		return db().dbCN_isExist("audio", name) ? DBHelper.DB_RECORD_EXIST : DBHelper.DB_OK;
	}

	/**
	 * Asks for a list name: a new list when oldName is null, otherwise the list's new name.
	 */
	private void inputClassName(final String oldName)
	{
		final EditText edit = new EditText(this);
		edit.setSingleLine(true);
		if (oldName != null)
		{
			edit.setText(oldName);
		}
		new AlertDialog.Builder(this)
				.setTitle(oldName == null ? Define.MENU_ITEM_PLAY_LIST_ADD : "重命名列表")
				.setView(edit)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) {
								// Trimmed, so a name made only of spaces is rejected as empty.
								String name = edit.getText().toString().trim();
								// Renaming a list to its unchanged name reports it as existing,
								// since dbCN_isExist finds the old name.
								int ret = checkClassName(name);
								if (ret == DBHelper.DB_INVALID_PARAMETER)
								{
									showMsg("列表名称不能为空");
								}
								else if (ret == DBHelper.DB_CLASS_NAME_SAME_AS_SYSTEM)
								{
									showMsg("不能与系统列表同名");
								}
								else if (ret == DBHelper.DB_RECORD_EXIST)
								{
									showMsg("列表" + name + "已存在");
								}
								else
								{
									if (oldName == null)
									{
										db().dbCN_insert("audio", name);
										showMsg("已创建列表" + name);
									}
									else
									{
										// dbCN_update and dbMD_update_cn both move oldName to
										// name.
										db().dbCN_update("audio", oldName, name);
										db().dbMD_update_cn("audio", oldName, name);
										showMsg("列表已重命名为" + name);
									}
									// Only the playlists level shows list names, so other levels
									// need no reload.
									if (mType == Define.AUDIO_PLAYLIST)
									{
										load(mType, mEntity);
									}
								}
							}
						})
				.setNegativeButton(getResources().getString(R.string.cancel), null)
				.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// A placeholder item so the menu key works; the real menu is the popup grid.
		menu.add("menu");
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu)
	{
		// Returning false keeps the system menu closed, so only the popup appears.
		showMenu();
		return false;
	}

	private void showMenu()
	{
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ViewGroup menuView = (ViewGroup) inflater.inflate(R.layout.menu_gridview, null, false);

		// The menu shows the logged-out layout with its sign-in button.
		menuView.findViewById(R.id.login_layout).setVisibility(View.VISIBLE);
		menuView.findViewById(R.id.logined_layout).setVisibility(View.GONE);
		menuView.findViewById(R.id.login_btn_weibo).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				mMenuPopupWindow.dismiss();
				startActivity(new Intent(MediaBrowserList.this, LoginActivity.class));
			}
		});

		GridView grid = (GridView) menuView.findViewById(R.id.gridview);
		// The grid adapter comes from AudioPlayerActivity, filled with this screen's labels and
		// icons.
		grid.setAdapter(AudioPlayerActivity.makeMenuAdapter(this, mMenuItem, mMenuItemIcon));
		grid.requestFocus();
		// The listener consumes every key; pressing the menu key again closes the popup.
		grid.setOnKeyListener(new View.OnKeyListener()
		{
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event)
			{
				if (keyCode == KeyEvent.KEYCODE_MENU && mMenuPopupWindow.isShowing())
				{
					mMenuPopupWindow.dismiss();
				}
				return true;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				mMenuPopupWindow.dismiss();
				// The action is chosen by icon id rather than by position, through the parallel
				// arrays.
				onClick_Menu(mMenuItemIcon[position]);
			}
		});

		mMenuPopupWindow = new PopupWindow(menuView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is needed for the popup to close on an outside touch or the back
		// key.
		mMenuPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mMenuPopupWindow.setAnimationStyle(android.R.style.Animation_Toast);
		// Shown at the bottom of the window; mListView only supplies the window to attach to.
		mMenuPopupWindow.showAtLocation(mListView, Gravity.BOTTOM, 0, 0);
	}

	private void onClick_Menu(int image)
	{
		if (R.drawable.icon_menu_play_ui == image)
		{
			// no extras: the player shows its current or saved playlist
			startActivity(new Intent(this, AudioPlayerActivity.class));
		}
		else if (R.drawable.icon_menu_download_center == image)
		{
			startActivity(new Intent(this, DownloadCenter.class));
		}
		else if (R.drawable.icon_menu_addto == image)
		{
			inputClassName(null);
		}
		else if (R.drawable.icon_menu_set == image)
		{
			setUnplugHeadsetAction();
		}
		else if (R.drawable.icon_menu_update == image)
		{
			new Update(this).start();
		}
		else if (R.drawable.icon_menu_feedback == image)
		{
			new FeekbackDialog(this).show();
		}
		else if (R.drawable.icon_menu_help == image)
		{
			new HelpDialog(this, Define.ID_HELP_MAIN_UI).show();
		}
		else if (R.drawable.icon_menu_about == image)
		{
			new HelpDialog(this, Define.ID_HELP_ABOUT_UI).show();
		}
		else if (R.drawable.icon_menu_back == image)
		{
			doYouWantQuit();
		}
	}

	/**
	 * The headset-unplug action: entries_unplug_headset names the choices, entriesvalue_unplug_headset
	 * holds their Setting.ACTION_HEADSET_UNPLUG_* values.
	 */
	private void setUnplugHeadsetAction()
	{
		final String[] values = getResources().getStringArray(R.array.entriesvalue_unplug_headset);
		// Stays at the first choice when no value matches the saved action.
		int checked = 0;
		for (int i = 0; i < values.length; i++)
		{
			// The array holds values as text, so each is parsed before it is compared with the int
			// setting.
			if (Common.stringToInt(values[i]) == Setting.HEADSET_UNPLUG_ACTION)
			{
				checked = i;
			}
		}
		new AlertDialog.Builder(this)
				.setTitle(Define.MENU_ITEM_SETTING)
				.setSingleChoiceItems(R.array.entries_unplug_headset, checked,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The static setting is updated for this run and saved through
								// Setting.setUnplugHeadsetAction.
								Setting.HEADSET_UNPLUG_ACTION = Common.stringToInt(values[which]);
								Setting.setUnplugHeadsetAction(MediaBrowserList.this, Setting.HEADSET_UNPLUG_ACTION);
								dialog.dismiss();
							}
						})
				.show();
	}

	/**
	 * Reuses a single Toast so a new message replaces the one showing.
	 */
	public void showMsg(String strMsg)
	{
		if (mToast != null)
		{
			// Cancelling before showing again makes a new text replace the one on screen at once.
			mToast.cancel();
		}
		else
		{
			// Created once, on first use.
			mToast = Toast.makeText(this, strMsg, Toast.LENGTH_SHORT);
		}
		mToast.setText(strMsg);
		mToast.show();
	}

	@Override
	public Object GetContent(int position, int type)
	{
		// only songs and audio files; folders and class rows give null
		DataEntity item = mAdapter.getItem(position);
		if (MEDIA_TYPE_AUDIO == type && item != null && item.path != null && item.type != DataEntity.TYPE_PATH)
		{
			return item;
		}
		return null;
	}

	@Override
	public int GetContentSize()
	{
		// Counts every row, folders included; GetContent gives null for positions that hold no
		// song.
		return mAdapter.getCount();
	}

	@Override
	public Object GetPriorContent()
	{
		// Neither this nor GetNextContent supplies content; only the position-based calls do.
		return null;
	}

	@Override
	public Object GetNextContent()
	{
		return null;
	}
}
