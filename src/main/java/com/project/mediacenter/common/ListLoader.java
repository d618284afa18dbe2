/*
 * Builds the MediaListAdapter lists behind the audio browsing screens. load takes a Define type
 * code and picks a builder. Each builder creates an adapter tagged with that code and fills it
 * with DataEntity rows. The rows come from the MediaStore content provider through query, from the
 * app Database (playlist classes and their counts), from fixed caption arrays, or from a directory
 * listing, and the filled adapter is returned. Cursors are read front to back and closed in
 * finally blocks. buildLocalFiles is called on its own and goes through fillEntries, which keeps
 * audio files and visible folders and sorts them.
 */
package com.project.mediacenter.common;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.project.mediacenter.MyApp;
import com.project.mediacenter.R;
import com.project.mediacenter.database.Database;
import com.project.mediacenter.files.MediaListAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class ListLoader {
	
	/**
	 * Used to create every adapter, reach the ContentResolver and read string resources; it is
	 * held for the loader's whole lifetime.
	 */
	private Context mContext; 

	public ListLoader(Context context) {

		mContext = context;
	}

	/**
	 * Refer to android.content.ContentResolver.query
	 */
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
            String sortOrder){
		// Stays null when the resolver throws, after MyApp.forceExit is called; every builder
		// checks for null and then returns an empty adapter.
		Cursor c = null;
		try {
			c = mContext.getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);
		}catch(Exception e){
			MyApp.forceExit();
		}
		return c;
		
	}
	
	/**
	 * Returns null for a type with no case, since there is no default branch. obj is read only for
	 * album detail, artist detail and playlist detail, so it may be null for the other types.
	 */
	public MediaListAdapter load(int type, DataEntity obj) {

		MediaListAdapter adapter = null;
		switch (type) {
		// list root folder
		case Define.AUDIO_ROOT:
			adapter = buildRoot(type);
			break;

		// list root album
		case Define.AUDIO_ALBUM:
			adapter = buildAlbum(type);
			break;

		// list root artist
		case Define.AUDIO_ARTIST:
			adapter = buildArtist(type);
			break;

		// list inside album or artist
		case Define.AUDIO_ALL_AUDIO:
		// These three types share one builder, which reads obj.id only for the two detail types.
		case Define.AUDIO_ALBUM_DETAIL:
		case Define.AUDIO_ARTIST_DETAIL:
			adapter = buildAudioList(type, obj);
			break;

		case Define.AUDIO_PLAYLIST:
			adapter = buildPlaylistForRoot(type);
			break;
		case Define.AUDIO_PLAYLIST_DETAIL:
			adapter = buildPlaylistDetail(type, obj);
			break;
		case Define.AUDIO_RECENTLY_ADD:
			adapter = buildRecentlyAdd(type);
			break;
		}
		return adapter;
	}

	private MediaListAdapter buildRoot(int extend) {

		MediaListAdapter adapter = new MediaListAdapter(mContext, extend);

		// Starts at index 1, so the first caption entry is never listed; the local library ends at
		// the downloads folder.
		for (int i = 1; i <= Define.AUDIO_DOWNLOADED_DIR; i++) {
			// Title and description are read at the same index, so both caption arrays need at
			// least AUDIO_DOWNLOADED_DIR + 1 entries; with a bound of 3 the loop adds entries 1, 2
			// and 3.
			adapter.add(new DataEntity(Define.CAPTION_TOP_HEADER_TITLE[i],
					Define.CAPTION_TOP_HEADER_TITLE_DESC[i]));
		}
		return adapter;
	}

	/**
	 * Build the list for album
	 */
	private MediaListAdapter buildAlbum(int extend) {

		MediaListAdapter adapter = new MediaListAdapter(mContext, extend);
			
		// The projection comes from Define.getColumns(extend) and must include _ID, ALBUM,
		// NUMBER_OF_SONGS and ALBUM_ART, otherwise getColumnIndex below yields -1.
		Cursor cursor = query(
				MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
				Define.getColumns(extend),
				null,
				null, null);
		
		if (cursor != null) {
			try {
				int records = cursor.getCount();
				// The records > 0 guard makes moveToFirst valid; the loop then steps exactly
				// records times with moveToNext.
				if (records > 0) {
					cursor.moveToFirst();
					for (int i = 0; i != records; i++) {
						DataEntity item = new DataEntity();
						item.id = cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Albums._ID));

						item.title = cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Albums.ALBUM));
						// displayname holds the album's song count as text, not a name.
						item.displayname = cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Albums.NUMBER_OF_SONGS));
						// for Thumbnail
						item.albumImagePath = cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Albums.ALBUM_ART));
						

						adapter.add(item);
						cursor.moveToNext();
					}
				}
			} finally {
				cursor.close();
			}
		}		
		
		
		
		
		
		
		
		return adapter;
	}
	

	/**
	 * Build the list for artist
	 */
	private MediaListAdapter buildArtist(int extend) {

		MediaListAdapter adapter = new MediaListAdapter(mContext, extend);

		Cursor cursor = query(
				MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
				Define.getColumns(extend),
				null, 
				null,null); 
				
		if (cursor != null) {
			try {
				int records = cursor.getCount();
				if (records > 0) {
					cursor.moveToFirst();
					for (int i = 0; i != records; i++) {
						DataEntity item = new DataEntity();
						item.id = cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Artists._ID));
						item.title = cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Artists.ARTIST));
						// displayname holds the artist's track count as text.
						item.displayname = cursor.getString(cursor
								.getColumnIndex(MediaStore.Audio.Artists.NUMBER_OF_TRACKS));
						adapter.add(item);
						cursor.moveToNext();
					}
				}
			} finally {
				cursor.close();
			}
		}
		return adapter;
	}

	/**
	 * Build the list for play list
	 */
	private MediaListAdapter buildPlaylistForRoot(int extend) {
 
		MediaListAdapter adapter = new MediaListAdapter(mContext, extend);
	
		// Entry 0 shows the number of rows in the MediaStore audio table. Every later entry shows
		// dbCN_get_media_count("audio", title) from the app database.
		for (int i = 0; i < Define.LIST_PLAYLIST_SUB_ITEM.length; i++) {
			DataEntity item = new DataEntity();
			item.title = Define.LIST_PLAYLIST_SUB_ITEM[i];

			if (i != 0) {
				long db_count = Database.getInstance().db()
						.dbCN_get_media_count("audio",
								item.title);
				item.displayname = String.valueOf(db_count);
				
				
				
			} else {
				// Only _ID is projected because only the row count is needed; the cursor is closed
				// right after counting, and a null cursor shows "0".
				Cursor cursor = query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						new String[] { MediaStore.Audio.Media._ID }, null,
						null, null);
				if (cursor != null) {
					item.displayname = String.valueOf(cursor.getCount());
					cursor.close();
				} else {
					item.displayname = "0";
				}
			}
			adapter.add(item);
		}

		// Each "class" row from queryClass is appended after the fixed entries, with its own
		// count. On an empty cursor, moveToFirst fails and isAfterLast is true, so nothing is
		// added.
		Cursor folders = Database.getInstance().db().queryClass();
		if (folders != null) {
			try {
				folders.moveToFirst();
				while (!folders.isAfterLast()) {
					DataEntity item = new DataEntity();

					item.title = folders.getString(folders
									.getColumnIndex("class"));

					long db_count = Database.getInstance().db()
							.dbCN_get_media_count("audio",
									item.title);
					item.displayname = String.valueOf(db_count);

					adapter.add(item);
					folders.moveToNext();
				}
			} finally {
				if (folders != null) {
					folders.close();
				}
			}
		}
		return adapter;
	}

	/**
	 * Build audio list ordered by date added, newest first
	 */
	private MediaListAdapter buildRecentlyAdd(int extend) {
		MediaListAdapter adapter = new MediaListAdapter(mContext, extend);
		
		// Uses the same projection as the all-audio list with no selection, so every audio row is
		// listed, sorted with the newest date_added first.
		Cursor cursor = query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				Define.getColumns(Define.AUDIO_ALL_AUDIO),
				null,
				null,
				"date_added DESC" );	

			if (cursor != null) {
				try {
					int records = cursor.getCount();
					if (records > 0) {	
						cursor.moveToFirst();
						for (int i = 0; i != records; i++) {
							DataEntity data = new DataEntity();
							data.id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
							data.path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
							data.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
							data.displayname = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
							data.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
							data.duration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
							adapter.add(data);
							cursor.moveToNext();
						}
					}
				} finally {
					cursor.close();
				}
			}
		
		return adapter;
	}

	
	
	/**
	 * Build audio list for play list
	 */
	private MediaListAdapter buildPlaylistDetail(int extend,
			DataEntity obj) {

		MediaListAdapter adapter = new MediaListAdapter(mContext, extend);
		int records;
	
		// Reads the rows stored under class obj.title, using the columns uri, date and name, so
		// obj and its title must be non-null.
		Cursor cursor = Database.getInstance().db().dbMD_query_by_cn("audio",obj.title);
		
		
			if (cursor != null) {
				try {
					records = cursor.getCount();
					if (records > 0) {
						cursor.moveToFirst();
						for (int i = 0; i != records; i++) {
							String path = cursor.getString(cursor.getColumnIndex("uri"));
							String date = cursor.getString(cursor.getColumnIndex("date"));
							DataEntity data = new DataEntity(
									path,
									cursor.getString(cursor.getColumnIndex("name")),
									DataEntity.TYPE_FILE);
							// The size field carries a label plus the date, not a byte size. The
							// second playlist sub-item gets mbl_msg_002 and every other class gets
							// mbl_msg_003, giving "<label>:<date>".
							if (obj.title
									.equals(Define.LIST_PLAYLIST_SUB_ITEM[1])) {
								data.size = mContext.getResources()
										.getString(R.string.mbl_msg_002)
										+ ":" + date;
							} else {
								data.size = mContext.getResources()
										.getString(R.string.mbl_msg_003)
										+ ":" + date;
							}
							adapter.add(data);
							cursor.moveToNext();

						}
					}
				} finally {
					cursor.close();
				}
			}
		
		
		
		return adapter;
	}
	

	/**
	 * Build audio list
	 */
	private MediaListAdapter buildAudioList(int extend, DataEntity obj) {
	
		MediaListAdapter adapter = new MediaListAdapter(mContext, extend);
		// All audio keeps the empty selection; the album and artist details filter by their id.
		String where = "";
		// obj.id goes straight into the selection; with an id of "12" the album case gives
		// "album_id = 12".
		if (Define.AUDIO_ALBUM_DETAIL == extend) {
			where = String.format("%s = %s", MediaStore.Audio.Media.ALBUM_ID,
					obj.id);
		} else if (Define.AUDIO_ARTIST_DETAIL == extend) {
			where = String.format("%s = %s", MediaStore.Audio.Media.ARTIST_ID,
					obj.id);
		}
		
		Cursor cursor = query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				Define.getColumns(Define.AUDIO_ALL_AUDIO),
				where, 
				null,
				null );

		if (cursor != null) {
			try {
				int records = cursor.getCount();
				if (records > 0) {	
					cursor.moveToFirst();
					for (int i = 0; i != records; i++) {
						DataEntity data = new DataEntity();
						data.id = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
						data.path = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DATA));
						data.title = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.TITLE));
						data.displayname = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));
						data.artist = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.ARTIST));
						data.duration = cursor.getString(cursor.getColumnIndex(MediaStore.Audio.Media.DURATION));
						adapter.add(data);
						cursor.moveToNext();
					}
				}
			} finally {
				cursor.close();
			}
		}
		
		
		
		
		
		
		return adapter;
	}

	/****************** Local Folder *****************************************/

	private synchronized List<DataEntity> fillEntries(File[] files,
			boolean justFile) {

		// A null array, as File.listFiles returns for a non-directory or on an I/O error, yields
		// an empty list.
		List<DataEntity> entries = new ArrayList<DataEntity>();

		if (files == null) {
			return entries;
		}

		for (File file : files) {
			if (file == null) {
				continue;
			}

			// thumbnail folder: stop and return what was collected, unsorted
			if (file.getParent() != null
					&& file.getParent().equals("/sdcard/DCIM/.thumbnails")) {
				// All entries of one listing share the same parent, so listing that folder returns
				// an empty list at its first non-null element. Only that exact path string
				// matches.
				return entries;
			}
			// File
			if (file.isFile()) {
				// Files are kept only when FileType classifies the path as audio. Hidden files are
				// still checked, and the name is left null.
				if (FileType.isAudio(FileType.getTypeInt(file.getPath()))) {
					entries.add(new DataEntity(file.getPath(), null, DataEntity.TYPE_FILE));
				}
			} else if (!justFile && !file.getName().startsWith(".")) {
				entries.add(new DataEntity(file.getPath(), null, DataEntity.TYPE_PATH));
			}
		}

		// Directories first, then files, each sorted by path
		if (entries.size() > 1) {
			// Orders directories (TYPE_PATH) before files (TYPE_FILE), each group by path ignoring case.
			Collections.sort(entries, new Comparator<DataEntity>() {
				// Entries "b.mp3" (file), "A" (folder) and "a.mp3" (file) sort as A, a.mp3, b.mp3.
				public int compare(DataEntity obj1, DataEntity obj2) {
					if (DataEntity.TYPE_FILE == obj1.type
							&& DataEntity.TYPE_FILE == obj2.type) {
						return obj1.path.compareToIgnoreCase(obj2.path);
					} else if (DataEntity.TYPE_PATH == obj1.type
							&& DataEntity.TYPE_PATH == obj2.type) {
						return obj1.path.compareToIgnoreCase(obj2.path);
					}
					return DataEntity.TYPE_PATH == obj1.type ? -1 : 1;
				}
			});
		}
		return entries;
	}
	
	/**
	 * Build audio list for local
	 * 
	 * @param justFile list files only, without sub folders
	 */
	public MediaListAdapter buildLocalFiles(int extend,String path,boolean justFile) {
		MediaListAdapter adapter = new MediaListAdapter(mContext, extend);
		File local = new File(path);
		
		// A path that does not exist returns an empty adapter. A path to a plain file also ends
		// empty, because listFiles returns null for it.
		if (local.exists()) {
			
			List<DataEntity> entries = fillEntries(local.listFiles(),
						justFile);
			for (int i = 0; i < entries.size(); i++) {
				adapter.add(entries.get(i));
			}	

		}
		
		
		return adapter;
	}

	
}
