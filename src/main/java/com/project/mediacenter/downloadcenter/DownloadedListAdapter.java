/*
 * Backs the finished-downloads list with a list of DownloadObjects, building each row from a
 * recycled layout held by a ViewHolder. Range checks in getItem make out-of-range or missing
 * positions return null, which callers use to skip rows. Mutators other than setData notify the
 * list so it redraws.
 */
package com.project.mediacenter.downloadcenter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.project.mediacenter.R;
import com.project.mediacenter.common.Common;
import com.project.mediacenter.common.DownloadObject;

import java.util.ArrayList;

public class DownloadedListAdapter extends BaseAdapter 
{
	private LayoutInflater mInflator;
	/**
	 * Null until setData is given a non-null list or add or insert creates one; every method
	 * checks for null first.
	 */
	private ArrayList<DownloadObject> mItems;
	
	public DownloadedListAdapter(Context context)
	{
		mInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public int getCount() 
	{
		return mItems != null ? mItems.size() : 0;
	}

	public Object getItem(int position) 
	{
		// Returns null for an empty or missing list and for any position outside 0 to size minus
		// one, so header offsets or stale indexes yield null rather than an exception.
		return mItems != null && mItems.size() > 0 && position >= 0 && position < mItems.size() ? mItems.get(position) : null;
	}

	/**
	 * Item id equals the position, which is why DownloadCenter can treat a row's id as a data
	 * index.
	 */
	public long getItemId(int position) 
	{
		return position;
	}
	
	public void remove(int position)
	{
		if (mItems != null)
		{
			mItems.remove(position);
			notifyDataSetChanged();
		}
	}
	
	public void removeAll()
	{
		if (mItems != null)
		{
			mItems.clear();
			notifyDataSetChanged();
		}
	}
	
	/**
	 * A null argument leaves the current list unchanged; no change notification is sent here.
	 */
	public void setData(ArrayList<DownloadObject> items)
	{
		if (items != null)
		{
			mItems = items;
		}
	}
	
	public void add(DownloadObject item)
	{
		if (mItems != null)
		{
			mItems.add(item);
		}
		else
		{
			mItems = new ArrayList<DownloadObject>();
			mItems.add(item);	
		}
		notifyDataSetChanged();
	}
	
	public void insert(int location, DownloadObject item)
	{
		if (mItems != null)
		{
			mItems.add(location, item);
		}
		else
		{
			mItems = new ArrayList<DownloadObject>();
			// When no list exists yet, the item becomes the only element and the location is not
			// used.
			mItems.add(item);
		}
		notifyDataSetChanged();
	}
	
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder viewHolder;
		
		// Inflates and caches the text views only for new rows; recycled rows reuse the cached
		// holder from the tag, and rows with no item keep their old text.
		if(convertView == null)
		{
			viewHolder = new ViewHolder();
			convertView = mInflator.inflate(R.layout.d_ui_list_item_downloaded, null);

			viewHolder.txtName = (TextView)convertView.findViewById(R.id.txtTitle);
			viewHolder.txtDescription = (TextView)convertView.findViewById(R.id.txtDescription);
			viewHolder.txtSize = (TextView)convertView.findViewById(R.id.txtSize);
			viewHolder.txtDateTime = (TextView)convertView.findViewById(R.id.txtDatetime);
			viewHolder.txtPath = (TextView)convertView.findViewById(R.id.txtPath);
			
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		final DownloadObject item = (DownloadObject)getItem(position);
		
		if (item != null)
		{	
			viewHolder.txtName.setText(item.mName);
			viewHolder.txtDescription.setText(item.mDescription);
			viewHolder.txtDateTime.setText("下载时间:" + item.mDateTime);
			viewHolder.txtSize.setText(Common.formatSizeShow(item.fileSizeToInt()));
			viewHolder.txtPath.setText(item.mSaveFileName);
		}
		
		return convertView;
	}
	
	/**
	 * Holds the row's text views so findViewById runs once per inflated row.
	 */
	private class ViewHolder 
	{
		public TextView txtName;
		public TextView txtDescription;
		public TextView txtSize;
		public TextView txtPath;
		public TextView txtDateTime;
	}
}
