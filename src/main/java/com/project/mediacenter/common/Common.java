/*
 * Static helpers shared across the app: naming of partially downloaded files, fallback text for a
 * missing artist or title, date text, and formatting of sizes, percentages and durations. It also
 * holds lenient number parsing, storage checks, and two calls that fetch a URL. The feedback call
 * runs its request on a new thread. getFileLengthFromNet blocks on HTTP in the caller's thread, so
 * callers keep it off the main thread. showMsg and getString use the application context from
 * MyApp, so they need no activity.
 */
package com.project.mediacenter.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.project.mediacenter.MyApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class Common {
	/**
	 * 日期以文本保存, 带时间的文本以日期开头, 按文本排序即按时间排序
	 */
	private final static String DATE_FORMAT = "yyyy-MM-dd";
	/**
	 * Both patterns are zero-padded with the largest unit first, so text order matches time order.
	 * DATE_FORMAT is also a prefix of DATE_TIME_FORMAT, and getDaysInterval relies on that.
	 */
	private final static String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

	/**
	 * 下载中的临时文件名
	 */
	public static String addFileSuffix(String fileName) {
		// Pairs with removeFileSuffix: adding and then removing the suffix gives back the original
		// name.
		return fileName + Define.TEMP_FILE_SUFFIX;
	}

	/**
	 * 下载完成后的文件名
	 */
	public static String removeFileSuffix(String fileName) {
		// Only a trailing suffix is stripped; a name that contains it elsewhere comes back
		// unchanged.
		if (fileName.endsWith(Define.TEMP_FILE_SUFFIX))
			return fileName.substring(0, fileName.length() - Define.TEMP_FILE_SUFFIX.length());
		return fileName;
	}

	private static boolean isUnknown(String name) {
		// Null, empty and the two unknown markers all count as unknown. Comparison is exact, so a
		// different case or surrounding spaces make a name known.
		return name == null || name.length() == 0 || name.equals(Define.UNKNOWN_)
				|| name.equals(Define.UNKNOWN_F);
	}

	public static String adjustArtist(String artist) {
		return isUnknown(artist) ? Define.UNKNOWN_SHOW : artist;
	}

	public static String adjustSongName(String name) {
		return isUnknown(name) ? Define.UNKNOWN_TITLE_SHOW : name;
	}

	/**
	 * 首次运行准备: 在存储卡上建立下载目录
	 */
	public static void checkFirst() {
		if (isExternalDirectoryAvailable()) {
			// Nothing happens when storage isn't mounted. mkdirs also creates any missing parent
			// folders.
			File dir = new File(Environment.getExternalStorageDirectory(), Define.FILE_SAVE_PATH);
			if (!dir.exists())
				dir.mkdirs();
		}
	}

	/**
	 * 后台线程提交意见反馈
	 */
	public static void feedback(final Context context, final String info) {
		new Thread() {
			public void run() {
				// An empty version is sent when the package lookup fails.
				String version = "";
				try {
					version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
				} catch (PackageManager.NameNotFoundException e) {
				}
				try {
					// Each value is URL-encoded as UTF-8 before it fills the format's
					// placeholders, in the order model, version, text.
					String url = String.format(Define.NT_OP_FEEDBACK,
							URLEncoder.encode(Build.MODEL, "UTF-8"),
							URLEncoder.encode(version, "UTF-8"),
							URLEncoder.encode(info, "UTF-8"));
					// Only the request matters; the response body is closed unread.
					InputStream is = ProxyHttpClient.getContentStream(url);
					if (is != null)
						is.close();
				} catch (IOException e) {
					// Failures are only logged; neither the caller nor the user hears of them.
					Log.d("TAG", e.toString());
				}
			}
		}.start();
	}

	public static boolean fileIsExist(String path) {
		return path != null && new File(path).exists();
	}

	public static String formatDateTime() {
		// A new SimpleDateFormat is made on each call because that class is not thread-safe, which
		// keeps these helpers usable from any thread.
		return new SimpleDateFormat(DATE_TIME_FORMAT).format(new Date());
	}

	public static String getTodayDate() {
		return new SimpleDateFormat(DATE_FORMAT).format(new Date());
	}

	/**
	 * 距今天的天数, date 为 getTodayDate 或 formatDateTime 的文本
	 */
	public static int getDaysInterval(String date) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		// parse(String) stops at the end of the pattern, so a date-time text is read for its date
		// only; both input kinds give local midnight of that day.
		long from = sdf.parse(date).getTime();
		long to = sdf.parse(getTodayDate()).getTime();
		// Rounding absorbs 23- or 25-hour days around daylight-saving changes. For example, two
		// days ago gives 172800000 / 86400000 = 2, and a future date gives a negative count.
		return (int) Math.round((to - from) / (24 * 3600 * 1000d));
	}

	public static String formatPercent(long progress, long total) {
		// Truncated integer percent, computed in long: 512 of 2048 gives 25%, and 2047 of 2048
		// gives 99%.
		return (progress * 100 / total) + "%";
	}

	public static String formatSizeShow(long size) {
		// Picks the largest unit the size reaches and shows two decimals: 1536 gives 1.50KB and
		// 1048576 gives 1.00MB.
		if (size < 1024)
			return size + "B";
		if (size < 1024 * 1024)
			return String.format("%.2fKB", size / 1024f);
		if (size < 1024 * 1024 * 1024)
			return String.format("%.2fMB", size / (1024f * 1024));
		return String.format("%.2fGB", size / (1024f * 1024 * 1024));
	}

	/**
	 * 时长显示为 00:00, 一小时以上为 00:00:00
	 * @param isMillisecond duration 单位为毫秒, 否则为秒
	 */
	public static String getDurationTimeString(int duration, boolean isMillisecond) {
		// Milliseconds are truncated to whole seconds, so 1999 ms shows as 00:01.
		int seconds = isMillisecond ? duration / 1000 : duration;
		int hours = seconds / 3600;
		// Minutes are wrapped to 0..59 only when there are hours. For example, 3725 s gives
		// 01:02:05 and 125 s gives 02:05.
		if (hours > 0)
			return String.format("%02d:%02d:%02d", hours, (seconds / 60) % 60, seconds % 60);
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * 网络文件长度, 失败为-1
	 */
	public static int getFileLengthFromNet(String url) {
		// Stays -1 when the status isn't 200 or the request throws.
		int length = -1;
		HttpClient client = ProxyHttpClient.buildHttpClient(ProxyHttpClient.REQUEST_TIME_OUT);
		HttpGet get = new HttpGet(url);
		try {
			HttpResponse response = client.execute(get);
			if (response.getStatusLine().getStatusCode() == 200)
				length = (int) response.getEntity().getContentLength();
		} catch (IOException e) {
			Log.d("TAG", e.toString());
		} finally {
			// Runs on success and failure alike, releasing the connection and the client that was
			// built for this single call.
			get.abort();
			client.getConnectionManager().shutdown();
		}
		return length;
	}

	public static String getFileName(String path) {
		// With no slash, lastIndexOf gives -1 and the whole path is returned.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	public static String getString(int resId) {
		return MyApp.getContext().getString(resId);
	}

	public static boolean isExternalDirectoryAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isOnline(String path) {
		// Decides by URI scheme only, so a plain file path with no scheme counts as local.
		return path != null && isStreamBuffer(Uri.parse(path).getScheme());
	}

	/**
	 * 网络流协议
	 */
	public static boolean isStreamBuffer(String scheme) {
		// Scheme matching ignores case; a null scheme matches none of them.
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)
				|| "rtsp".equalsIgnoreCase(scheme) || "mms".equalsIgnoreCase(scheme);
	}

	/**
	 * 升级包存放路径, 无存储卡时为null
	 */
	public static String packageFilePath() {
		if (!isExternalDirectoryAvailable())
			return null;
		// The package goes in the download folder that checkFirst creates under the storage root.
		return Environment.getExternalStorageDirectory() + Define.FILE_SAVE_PATH + "/" + Update.PACKAGE_NAME;
	}

	/**
	 * 通知媒体库重新扫描存储卡
	 */
	public static void scanDirectory(Context context) {
		// A media-mounted broadcast for the storage root asks the media scanner to rescan it, so
		// new files reach the media store.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
				Uri.fromFile(Environment.getExternalStorageDirectory())));
	}

	public static void showMsg(String msg) {
		// Uses the application context, so it can be called from places that hold no activity.
		Toast.makeText(MyApp.getContext(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void startAnimation_RepeatRotate(ImageView view) {
		// Pivots at the view's own centre (0.5, 0.5 relative to itself) and makes one full turn
		// per second.
		RotateAnimation animation = new RotateAnimation(0, 360,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(1000);
		// Repeats until the view's animation is cleared. The linear interpolator keeps the speed
		// even across the join between turns.
		animation.setRepeatCount(Animation.INFINITE);
		animation.setInterpolator(new LinearInterpolator());
		view.startAnimation(animation);
	}

	public static int stringToInt(String value) {
		// Null, blank and non-numeric text all give 0, so 0 can't tell a real zero from bad input.
		// Spaces around the number are trimmed first.
		if (value == null)
			return 0;
		try {
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static long stringToLong(String value) {
		// Same rules as stringToInt, for long values.
		if (value == null)
			return 0;
		try {
			return Long.parseLong(value.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
