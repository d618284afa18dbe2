package com.project.mediacenter.stubs;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;

/**
 * Stands in for the host's media provider (authority "media", MediaStore.Audio) over an in-memory
 * SQLite database. external/audio/media holds the songs (the columns of Define.MEDIA_DETAIL_COLS
 * plus artist_id and date_added); external/audio/albums and external/audio/artists are views that
 * group the songs. Register it with Robolectric.setupContentProvider(MediaProvider.class, "media").
 */
public class MediaProvider extends ContentProvider {
	private static final int SONGS = 1, SONG = 2, ALBUMS = 3, ALBUM = 4, ARTISTS = 5, ARTIST = 6;
	private static final String[] TABLES = { null, "audio", "audio", "albums", "albums", "artists", "artists" };
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI("media", "external/audio/media", SONGS);
		MATCHER.addURI("media", "external/audio/media/#", SONG);
		MATCHER.addURI("media", "external/audio/albums", ALBUMS);
		MATCHER.addURI("media", "external/audio/albums/#", ALBUM);
		MATCHER.addURI("media", "external/audio/artists", ARTISTS);
		MATCHER.addURI("media", "external/audio/artists/#", ARTIST);
	}

	private SQLiteOpenHelper mHelper;

	@Override
	public boolean onCreate() {
		mHelper = new SQLiteOpenHelper(getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, _display_name TEXT,"
						+ " _size INTEGER, date_modified INTEGER, album TEXT, artist TEXT, duration INTEGER, _data TEXT,"
						+ " track INTEGER, year INTEGER, mime_type TEXT, album_id INTEGER, artist_id INTEGER, date_added INTEGER)");
				db.execSQL("CREATE VIEW albums AS SELECT album_id AS _id, album, COUNT(*) AS numsongs,"
						+ " NULL AS album_art FROM audio GROUP BY album_id");
				db.execSQL("CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(*) AS number_of_tracks"
						+ " FROM audio GROUP BY artist_id");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		int match = match(uri);
		if (match == SONG || match == ALBUM || match == ARTIST) {
			selection = DatabaseUtils.concatenateWhere(selection, "_id = ?");
			selectionArgs = DatabaseUtils.appendSelectionArgs(selectionArgs, new String[] { uri.getLastPathSegment() });
		}
		return mHelper.getReadableDatabase().query(TABLES[match], projection, selection, selectionArgs, null, null, sortOrder);
	}

	/** Adds a song; a missing artist or album is "<unknown>", and songs of one album (artist) share its id. */
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		if (match(uri) != SONGS)
			throw new IllegalArgumentException("Cannot insert into " + uri);
		ContentValues v = new ContentValues(values);
		SQLiteDatabase db = mHelper.getWritableDatabase();
		db.beginTransaction();
		try {
			for (String name : new String[] { "album", "artist" }) {
				if (v.getAsString(name) == null)
					v.put(name, MediaStore.UNKNOWN_STRING);
				if (v.getAsString(name + "_id") == null)
					v.put(name + "_id", DatabaseUtils.longForQuery(db, "SELECT IFNULL((SELECT " + name + "_id FROM audio WHERE "
							+ name + " = ? LIMIT 1), (SELECT IFNULL(MAX(" + name + "_id), 0) + 1 FROM audio))",
							new String[] { v.getAsString(name) }));
			}
			if (v.getAsLong("date_added") == null)
				v.put("date_added", System.currentTimeMillis() / 1000);
			long id = db.insertOrThrow("audio", null, v);
			db.setTransactionSuccessful();
			return ContentUris.withAppendedId(uri, id);
		} finally {
			db.endTransaction();
		}
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The media library stand-in takes inserts and queries only");
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException("The media library stand-in takes inserts and queries only");
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	private static int match(Uri uri) {
		int match = MATCHER.match(uri);
		if (match == UriMatcher.NO_MATCH)
			throw new IllegalArgumentException("Unknown URI " + uri);
		return match;
	}

	/**
	 * Adds an audio file as a song, as a media scanner would: its tags (title, artist, album,
	 * duration) from MediaMetadataRetriever, the title falling back to the file name.
	 */
	public static Uri addFile(ContentResolver resolver, File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		ContentValues v = new ContentValues();
		v.put(MediaStore.Audio.Media.DATA, file.getPath());
		v.put(MediaStore.Audio.Media.DISPLAY_NAME, name);
		v.put(MediaStore.Audio.Media.TITLE, dot > 0 ? name.substring(0, dot) : name);
		v.put(MediaStore.Audio.Media.SIZE, file.length());
		v.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
		v.put(MediaStore.Audio.Media.MIME_TYPE, MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase()));
		try (MediaMetadataRetriever r = new MediaMetadataRetriever()) {
			r.setDataSource(file.getPath());
			putTag(v, MediaStore.Audio.Media.TITLE, r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE));
			putTag(v, MediaStore.Audio.Media.ARTIST, r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST));
			putTag(v, MediaStore.Audio.Media.ALBUM, r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM));
			putTag(v, MediaStore.Audio.Media.DURATION, r.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
		} catch (Exception e) {
			// unreadable as media: the row keeps what the file itself tells
		}
		return resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v);
	}

	private static void putTag(ContentValues v, String column, String value) {
		if (value != null && value.length() > 0)
			v.put(column, value);
	}
}
