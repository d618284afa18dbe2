/*
 * Shows a list of downloads keyed by URL strings and keeps each drawn row's widgets in sync with
 * the download tasks. getView inflates or recycles a row, takes the name from TaskManager's object
 * for that URL, wires the delete and stop buttons to the row position, and files the row's
 * ViewHolder under the URL. refreshObjectStatus and reset later find the holder by that URL and
 * rewrite the progress bar, status text and button caption in place. mItems and mHolderList share
 * URLs as keys, so only rows that getView has already drawn can be updated.
 */
package com.project.mediacenter.downloadcenter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.project.mediacenter.R;
import com.project.mediacenter.common.Common;
import com.project.mediacenter.common.Define;
import com.project.mediacenter.common.DownloadObject;
import com.project.mediacenter.common.Update;
import com.project.mediacenter.task.TaskManager;

import java.util.ArrayList;
import java.util.HashMap;

public class DownloadingListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	/**
	 * Maps a URL to the holder of the row currently showing it; it holds at most one entry per
	 * holder because getView removes a recycled holder's old key first.
	 */
	private HashMap<String, ViewHolder> mHolderList = new HashMap<String, ViewHolder>(5);
	private ArrayList<String> mItems = new ArrayList<String>(5);

	public DownloadingListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public int getCount() {
		return mItems.size();
	}

	/**
	 * Returns null for any position outside the list instead of throwing, and getView relies on
	 * this.
	 */
	public String getItem(int position) {
		if (mItems != null && mItems.size() > 0 && position >= 0 && position < mItems.size()) {
			return mItems.get(position);
		}
		return null;
	}

	/**
	 * Keeps the caller's list itself rather than a copy, ignores null, and neither notifies the
	 * view nor clears mHolderList.
	 */
	public void setData(ArrayList<String> data) {
		if (data != null) {
			this.mItems = data;
		}
	}

	public long getItemId(int position) {
		return position;
	}

	/**
	 * Empties both the list and the holder map but does not notify, so the view redraws only on
	 * the next notify.
	 */
	public void clear() {
		mItems.clear();
		mHolderList.clear();
	}

	/**
	 * Pushes one task's state into its row; a URL that has no holder yet only logs and notifies.
	 */
	public void refreshObjectStatus(DownloadObject dObjectinfo) {
		if (mHolderList != null && mItems != null) {
			Log.e(Update.TAG, "refresh->:  task count:" + String.valueOf(TaskManager.getInstance().getCount()) + "  holder count:"
					+ String.valueOf(mHolderList.size()) + "  item count:" + mItems.size());
			if (mHolderList.containsKey(dObjectinfo.mUrl)) {
				// Rows are matched by URL: the holder is the one that last drew that URL.
				int downindex = mItems.indexOf(dObjectinfo.mUrl); // 获取当前任务在列表中行号
				if (downindex >= 0 && downindex < mItems.size()) {
					ViewHolder holder = mHolderList.get(dObjectinfo.mUrl);
					Log.d(Update.TAG,"update:"+dObjectinfo.mFileSize + "  progress: " + dObjectinfo.mProgress
							+" status  "+dObjectinfo.mStatus);
					
					if (Define.OBJECT_STATUS_DOWNLOAD == dObjectinfo.mStatus) {
						
						holder.btnStop.setText(Common.getString(R.string.button_caption_stop));

						Log.d(Update.TAG, "info.fileSizeToInt()->" + dObjectinfo.fileSizeToInt());
						// With a known size the bar's max becomes the file size in place of the
						// 100 set in getView; for example progress 512 with size 2048 gives max
						// 2048 and progress 512, and the text comes from formatPercent(512, 2048).
						if (dObjectinfo.fileSizeToInt() > 0) {
							holder.progressBar.setMax((int) (dObjectinfo.fileSizeToInt()));
							holder.progressBar.setProgress((int) dObjectinfo.mProgress);
							holder.textView_process.setText(Common.formatPercent(dObjectinfo.mProgress,
									dObjectinfo.fileSizeToInt()));
							Log.w(Update.TAG, Common.formatPercent(dObjectinfo.mProgress, dObjectinfo.fileSizeToInt()));
						} else {
							// An unknown size (zero or less) means no byte count yet, so the bar
							// is reset and the linking text is shown.
							holder.progressBar.setProgress(0);
							holder.textView_process.setText(Common
									.getString(R.string.status_download_linking));
						}

					} else if (Define.OBJECT_STATUS_FAILED == dObjectinfo.mStatus) {
						holder.textView_process.setText(Common.getString(R.string.status_download_faliled));
						holder.btnStop.setText(Common.getString(R.string.button_caption_start));
					} else if (Define.OBJECT_STATUS_SUCCESS == dObjectinfo.mStatus) {
						holder.textView_process.setText(Common.getString(R.string.status_download_success));
						// A finished task cannot be stopped or restarted, so its button is
						// disabled instead of relabelled.
						holder.btnStop.setEnabled(false);
					} else if (Define.OBJECT_STATUS_INTERRUPT == dObjectinfo.mStatus) {
						// Unlike the downloading branch, this sets the max without checking the size, so
						// a size of 0 leaves the bar with a max of 0.
						holder.progressBar.setMax((int) dObjectinfo.fileSizeToInt());
						holder.progressBar.setProgress((int) dObjectinfo.mProgress);
						holder.textView_process.setText(Common.getString(R.string.button_caption_stop));
						holder.btnStop.setText(Common.getString(R.string.button_caption_start));
					} else {
						// Any other status is shown the same way as an interrupt, but the bar is
						// left as it was.
						holder.textView_process.setText(Common.getString(R.string.button_caption_stop));
						holder.btnStop.setText(Common.getString(R.string.button_caption_start));
					}
				}

			} else {
				Log.e(Update.TAG, "no row drawn for " + dObjectinfo.mUrl);
			}
			// notifyDataSetChanged triggers a redraw through getView, which files each drawn
			// row's holder under its URL.
			this.notifyDataSetChanged();
		}else
			Log.e(Update.TAG, "mHolderList == null || mItems == null");
	}

	/**
	 * Removes only the first matching URL and notifies only if one was found.
	 */
	public void remove(String url) {
		if (url == null || mItems == null) {
			return;
		}
		for (int index = 0; index < mItems.size(); index++) {
			if (mItems.get(index).equals(url)) {
				mItems.remove(index);
				this.notifyDataSetChanged();
				break;
			}
		}
		// While rows remain, the removed URL's holder stays in the map until getView files that
		// holder under another URL.
		if (mItems.size() == 0) {
			mHolderList.clear(); // 清除全部的界面元件holder
		}
	}

	public void add(String url) {
		Log.d(Update.TAG, "downloading adapter add task : " + url);
		if (url == null || mItems == null) {
			return;
		}
		// Duplicates are not rejected; refreshObjectStatus's indexOf then finds only the first
		// copy.
		mItems.add(url);
		this.notifyDataSetChanged();
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.d_ui_list_item_downloading, null);
			holder.textView = (TextView) convertView.findViewById(R.id.name);
			holder.textView_process = (TextView) convertView.findViewById(R.id.process);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_horizontal);
			holder.btnDelete = (Button) convertView.findViewById(R.id.cmdDel);
			holder.btnStop = (Button) convertView.findViewById(R.id.cmdStop);
			convertView.setTag(holder);
			// Max 100 is the default for a new row until refreshObjectStatus sets the real file
			// size.
			holder.progressBar.setMax(100);
			holder.progressBar.setIndeterminate(false);

		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		String urlStr = getItem(position);
		// When the URL or its task object is missing, a recycled row keeps the name and listeners
		// it had before.
		if (urlStr != null) {
			DownloadObject obj = TaskManager.getInstance().getObjectInfo(urlStr);
			if (obj != null) { // 任务已经存在则继续读取信息
				holder.textView.setText(obj.mName);
				holder.btnDelete.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The listeners capture the position, not the URL, so they act on whatever
						// task sits at that position when clicked.
						delete(position);
					}
				});
				holder.btnStop.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						reset(position);
					}
				});
			}
		}
		// The holder is filed under the URL it now shows, whatever the order rows are drawn in; a
		// recycled holder first leaves the URL it showed before.
		mHolderList.values().remove(holder);
		mHolderList.put(urlStr, holder);
		return convertView;
	}

	/**
	 * Deletion is handed to TaskManager by position; this adapter's list is not changed here.
	 */
	public void delete(int position) {
		TaskManager.getInstance().delete(position);
	}

	public void reset(int position) {
		// reset finds the row's holder by URL, so it does nothing before the row is first drawn.
		if (mHolderList.containsKey(getItem(position))) {
			// TaskManager's result decides the row's look: true shows the linking text and the
			// stop caption, false shows the start caption.
			boolean doItNow = TaskManager.getInstance().reset(position);
			if (doItNow) {
				mHolderList.get(getItem(position)).textView_process.setText(Common
						.getString(R.string.status_download_linking));
				mHolderList.get(getItem(position)).btnStop.setText(Common.getString(R.string.button_caption_stop));
			} else {
				mHolderList.get(getItem(position)).btnStop.setText(Common.getString(R.string.button_caption_start));
			}
		}

	}

	/**
	 * Caches the five widgets of one row so that recycled rows skip the findViewById calls.
	 */
	public final class ViewHolder {
		TextView textView;
		TextView textView_process;
		ProgressBar progressBar;
		Button btnDelete;
		Button btnStop;

	}
}
