/*
 * Maps a path's extension to an int code: 1 plus its index in AUDIO_SUFFIX for audio, 100 plus its
 * index in VIDEO_SUFFIX for video, and 0 otherwise. isAudio and isVideo test which range a code
 * falls in.
 */
package com.project.mediacenter.common;

/**
 * 按扩展名区分媒体文件类型
 */
public class FileType {
	private final static int TYPE_UNKNOWN = 0, FIRST_AUDIO_TYPE = 1, FIRST_VIDEO_TYPE = 100;

	private final static String[] AUDIO_SUFFIX = { "mp3", "wma", "wav", "amr", "ogg", "aac",
			"m4a", "mid", "midi", "flac" };
	private final static String[] VIDEO_SUFFIX = { "mp4", "3gp", "3gpp", "avi", "wmv", "mkv",
			"flv", "mov", "m4v", "rmvb" };

	public static int getTypeInt(String path) {
		// No dot gives -1, and a dot at or before the last slash belongs to a folder name, so
		// "a.b/c" has no extension.
		if (path == null || path.lastIndexOf('.') <= path.lastIndexOf('/'))
			return TYPE_UNKNOWN;
		// Lower-cased so MP3 and mp3 match; "song.FLAC" gives 1 + 9 = 10.
		String suffix = path.substring(path.lastIndexOf('.') + 1).toLowerCase();
		for (int i = 0; i < AUDIO_SUFFIX.length; i++) {
			if (AUDIO_SUFFIX[i].equals(suffix))
				return FIRST_AUDIO_TYPE + i;
		}
		for (int i = 0; i < VIDEO_SUFFIX.length; i++) {
			if (VIDEO_SUFFIX[i].equals(suffix))
				return FIRST_VIDEO_TYPE + i;
		}
		return TYPE_UNKNOWN;
	}

	public static boolean isAudio(int type) {
		// Codes are array positions. Appending a suffix keeps existing codes; inserting one shifts
		// every later code.
		return type >= FIRST_AUDIO_TYPE && type < FIRST_AUDIO_TYPE + AUDIO_SUFFIX.length;
	}

	public static boolean isVideo(int type) {
		return type >= FIRST_VIDEO_TYPE && type < FIRST_VIDEO_TYPE + VIDEO_SUFFIX.length;
	}
}
