/*
 * Backs an Android list view of audio entries for one list kind, fixed at construction, which
 * picks both the row layout and the holder class that binds a DataEntity into that layout. Callers
 * change the held list through add, insert, remove, update and clearAll, and each call that
 * changes it asks the view to redraw. getView inflates a row and its holder once per new view,
 * keeps the holder in the view's tag, and on every call applies the selection mark and rebinds the
 * item at that position. Selection is a single index, -1 meaning none, shown by a row background
 * or, for the player list, through a flag on the holder. Several holders choose their icon by
 * setting the level of the image view's background drawable.
 */
package com.project.mediacenter.files;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.project.mediacenter.R;
import com.project.mediacenter.common.Common;
import com.project.mediacenter.common.DataEntity;
import com.project.mediacenter.common.Define;

import java.util.ArrayList;

public class MediaListAdapter extends BaseAdapter {
	private LayoutInflater mInflator;
	/**
	 * List kind compared against Define constants in createItemView, createViewHolder and getView;
	 * it never changes after construction.
	 */
	private int mType;
	private Context mContext;
	/**
	 * Stays null until the first add or insert; every reader treats null as an empty list.
	 */
	private ArrayList<DataEntity> mItems;
	/**
	 * Adapter position of the highlighted row, compared with each position in getView.
	 */
	private int mSelectedIndex;

	public MediaListAdapter(Context parentContext, int type) {
		mContext = parentContext;
		mInflator = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mType = type;
		// Starting at -1 means no row position matches, so nothing is highlighted until
		// setSelectedIndex is called.
		mSelectedIndex = -1;
	}

	public void setSelectedIndex(int index) {
		// Redraws only when the index changes, so setting the same index again triggers no
		// refresh.
		if (mSelectedIndex != index) {
			mSelectedIndex = index;
			notifyDataSetChanged();
		}
	}

	public int getSelectedIndex() {
		return mSelectedIndex;
	}

	public int getCount() {
		// A null list counts as zero rows, so the adapter can be attached before any item exists.
		return mItems != null ? mItems.size() : 0;
	}

	public DataEntity getItem(int index) {
		// A negative or too-large index yields null instead of throwing.
		return mItems != null && mItems.size() > 0 && index >= 0
				&& index < mItems.size() ? mItems.get(index) : null;
	}

	public long getItemId(int index) {
		// The position doubles as the id, so a row's id shifts when items are inserted or removed
		// ahead of it.
		return index;
	}

	public void remove(DataEntity item) {
		if (mItems != null && item != null) {
			// ArrayList.remove(Object) drops only the first element equal by equals and does
			// nothing if none matches; the redraw below still runs.
			mItems.remove(item);
			this.notifyDataSetChanged();
		}
	}

	public void clearAll() {
		// With no list yet, nothing is cleared and no refresh is issued.
		if (mItems != null) {
			mItems.clear();
			this.notifyDataSetChanged();
		}
	}

	public void remove(int index) {
		// An invalid index is ignored with no redraw.
		if (mItems != null && mItems.size() > 0 && index >= 0
				&& index < mItems.size()) {
			mItems.remove(index);
			this.notifyDataSetChanged();
		}
	}

	public void add(DataEntity item) {
		// Creates the list lazily on the first add.
		if (mItems != null) {
			mItems.add(item);
		} else {
			mItems = new ArrayList<DataEntity>();
			mItems.add(item);
		}
		this.notifyDataSetChanged();
	}

	public void insert(int index, DataEntity item) {
		if (mItems != null) {
			// ArrayList.add(index, item) throws IndexOutOfBoundsException when index is outside
			// 0..size; when no list exists yet the index is not used and the item becomes the only
			// entry.
			mItems.add(index, item);
		} else {
			mItems = new ArrayList<DataEntity>();
			mItems.add(item);
		}
		this.notifyDataSetChanged();
	}

	public void update(DataEntity from, DataEntity to) {
		if (mItems != null) {
			// indexOf matches by equals; with items [a, b, c] and from equal to b, i is 1, b is
			// removed and to is put at 1, giving [a, to, c].
			int i = mItems.indexOf(from);
			if (i >= 0 && i < mItems.size()) {
				// remove(Object) drops the first equal element, which is the one indexOf found at
				// i, so the replacement keeps that slot.
				mItems.remove(from);
				mItems.add(i, to);
			}
			this.notifyDataSetChanged();
		}
	}

	/**
	 * The root and the class-list types share one layout; any type not listed returns null.
	 */
	private View createItemView(int position) {
		View view = null;
		if (mType == Define.AUDIO_ROOT) {
			view = mInflator.inflate(R.layout.a_ui_list_item_class, null);
		} else if (mType == Define.AUDIO_ALBUM
				|| mType == Define.AUDIO_ARTIST
				|| mType == Define.AUDIO_PLAYLIST
				|| mType == Define.AUDIO_ONLINE_ROOT
				|| mType == Define.AUDIO_ONLINE_SINGER
				|| mType == Define.AUDIO_FOLDER
				|| mType == Define.AUDIO_PLAYLIST_DETAIL) {
			view = mInflator.inflate(R.layout.a_ui_list_item_class, null);
		} else {
			if (mType == Define.AUDIO_ALL_AUDIO
					|| mType == Define.AUDIO_ALBUM_DETAIL
					|| mType == Define.AUDIO_ARTIST_DETAIL
					|| mType == Define.AUDIO_RECENTLY_ADD) {
				view = mInflator.inflate(R.layout.a_ui_list_item_audio_browser,
						null);
			} else if (mType == Define.AUDIO_PLAYER_ACTIVITY_LIST) {
				view = mInflator
						.inflate(R.layout.a_ui_list_item_playui, null);
			} else if (mType == Define.AUDIO_ONLINE_SONGS
					|| mType == Define.AUDIO_ONLINE_SINGER_SONGS) {
				view = mInflator.inflate(R.layout.a_ui_list_item_online_songs,
						null);
			}
		}
		return view;
	}

	/**
	 * Must stay in step with createItemView, because each holder looks up child ids that have to
	 * exist in the layout inflated for the same kind; several kinds share one layout but get
	 * different holders, such as AUDIO_ALBUM and AUDIO_FOLDER.
	 */
	private VH createViewHolder(int position) {
		VH vh = null;
		if (mType == Define.AUDIO_ROOT) {
			vh = new VHRoot();
		} else if (mType == Define.AUDIO_ALBUM) {
			vh = new VHAlbum();
		} else if (mType == Define.AUDIO_ARTIST) {
			vh = new VHArtist();
		} else if (mType == Define.AUDIO_ALL_AUDIO
				|| mType == Define.AUDIO_ARTIST_DETAIL
				|| mType == Define.AUDIO_ALBUM_DETAIL
				|| mType == Define.AUDIO_RECENTLY_ADD) {
			vh = new VHDetail();
		} else if (mType == Define.AUDIO_PLAYLIST) {
			vh = new VHPlaylist();
		} else if (mType == Define.AUDIO_PLAYLIST_DETAIL) {
			vh = new VHPlaylistDetail();
		} else if (mType == Define.AUDIO_FOLDER) {
			vh = new VHFolder();
		} else if (mType == Define.AUDIO_PLAYER_ACTIVITY_LIST) {
			vh = new VHPlayerActivity();
		} else if (mType == Define.AUDIO_ONLINE_ROOT) {
			vh = new VHOnlineRoot();
		} else if (mType == Define.AUDIO_ONLINE_SINGER) {
			vh = new VHOnlineSinger();
		} else if (mType == Define.AUDIO_ONLINE_SONGS
				|| mType == Define.AUDIO_ONLINE_SINGER_SONGS) {
			vh = new VHOnlineSongs();
		}
		return vh;
	}

	/**
	 * Holder and view are built together only when convertView is null, so a recycled row keeps
	 * the holder already bound to its own child views and only its data is rebound.
	 */
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		VH viewHolder;

		if (convertView == null) {
			viewHolder = createViewHolder(position);
			convertView = createItemView(position);
			viewHolder.fillComponent(convertView);
			// Storing the holder in the tag lets later calls with this recycled view skip
			// inflation and the findViewById lookups.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (VH) convertView.getTag();
		}

		// The player list marks the selected row through its holder instead of the row background
		if (mType == Define.AUDIO_PLAYER_ACTIVITY_LIST) {
			if (mSelectedIndex == position) {
				viewHolder.setBoolean(true);
			} else {
				viewHolder.setBoolean(false);
			}
		} else {
			// Both branches set a background, so a recycled row that was once selected loses the
			// highlight when it shows another position.
			if (mSelectedIndex == position) {
				convertView.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.block_states_list_item_bg_selected));
			} else {
				convertView.setBackgroundDrawable(mContext.getResources()
						.getDrawable(R.drawable.block_states_list_item_bg));
			}
		}

		if (viewHolder != null) {
			viewHolder.fillContent(getItem(position));
		}

		return convertView;
	}

	/**
	 * fillComponent runs once per inflated view to cache its child views; fillContent runs on
	 * every getView with the current item or null. setBoolean does nothing here, and only
	 * VHPlayerActivity overrides it.
	 */
	private abstract class VH {
		public abstract void fillComponent(View view);

		public abstract void fillContent(Object object);

		public void setBoolean(boolean bln) {
		}
	}

	private class VHRoot extends VH {
		public TextView txtTitle;
		public ImageView imgView;
		public TextView txtNumber;

		@Override
		public void fillComponent(View convertView) {
			if (convertView != null) {
				txtTitle = (TextView) convertView.findViewById(R.id.title);
				imgView = (ImageView) convertView.findViewById(R.id.image);
				txtNumber = (TextView) convertView.findViewById(R.id.number);
			}
		}

		@Override
		public void fillContent(Object object) {
			if (object != null) {
				DataEntity fo = (DataEntity) object;

				txtTitle.setText(fo.title);

				// The number line shows displayname when it is non-empty and collapses otherwise;
				// setting VISIBLE again matters because a recycled row may have been collapsed.
				if (txtNumber != null) {
					if (fo.displayname != null
							&& fo.displayname.length() > 0) {
						txtNumber.setVisibility(TextView.VISIBLE);
						txtNumber
								.setText(fo.displayname);
					} else {
						txtNumber.setVisibility(TextView.GONE);
					}
				}
				if (imgView != null) {
					// Level 0 unless the title is one of the captions 1..n, so a recycled row
					// never keeps another item's icon.
					imgView.getBackground().setLevel(0);
					// The search starts at index 1, so entry 0 of the caption table never sets a
					// level; a title equal to the entry at index 2 sets level 2. fo.title must be
					// non-null for the equals call.
					for (int i = 1; i < Define.CAPTION_TOP_HEADER_TITLE.length; i++) {
						if (fo.title
								.equals(Define.CAPTION_TOP_HEADER_TITLE[i])) {
							imgView.getBackground().setLevel(i);
							break;
						}
					}
				}
			}
		}
	}

	private class VHOnlineRoot extends VH {
		public TextView txtTitle;
		public ImageView imgView;
		public TextView txtNumber;

		@Override
		public void fillComponent(View convertView) {
			if (convertView != null) {
				txtTitle = (TextView) convertView.findViewById(R.id.title);
				imgView = (ImageView) convertView.findViewById(R.id.image);
				txtNumber = (TextView) convertView.findViewById(R.id.number);
				// Hidden once when the view is inflated, since this holder never shows the number
				// and the view keeps this holder for its lifetime.
				txtNumber.setVisibility(TextView.GONE);
			}
		}

		@Override
		public void fillContent(Object object) {
			if (object != null) {
				txtTitle.setText(((DataEntity) object).title);
				// Every online root row shows the same icon, level 4.
				imgView.getBackground().setLevel(4);
			}
		}
	}

	private class VHOnlineSinger extends VH {
		public TextView txtTitle;
		public ImageView imgView;
		public TextView txtNumber;

		@Override
		public void fillComponent(View convertView) {
			if (convertView != null) {
				txtTitle = (TextView) convertView.findViewById(R.id.title);
				imgView = (ImageView) convertView.findViewById(R.id.image);
				txtNumber = (TextView) convertView.findViewById(R.id.number);
				txtNumber.setVisibility(TextView.GONE);
				// The level is set once at inflate time rather than per item, because every row of
				// this kind uses the same icon; fillContent writes only the display name.
				imgView.getBackground().setLevel(3);
			}
		}

		@Override
		public void fillContent(Object object) {
			if (object != null) {
				txtTitle.setText(((DataEntity) object).displayname);
			}
		}
	}

	private class VHOnlineSongs extends VH {
		public TextView txtTitle;
		public ImageView imgView;
		public TextView txtNumber;

		@Override
		public void fillComponent(View convertView) {
			if (convertView != null) {
				txtTitle = (TextView) convertView.findViewById(R.id.title);
				imgView = (ImageView) convertView.findViewById(R.id.image);
				txtNumber = (TextView) convertView.findViewById(R.id.number);
			}
		}

		@Override
		public void fillContent(Object object) {
			if (object != null) {
				// Shows displayname rather than title, and the size line comes from
				// Common.formatSizeShow applied to getSize().
				txtTitle.setText(((DataEntity) object).displayname);
				imgView.getBackground().setLevel(1);
				txtNumber.setText(Common.formatSizeShow(((DataEntity) object)
						.getSize()));
			}
		}
	}

	private class VHFolder extends VH {
		public TextView txtTitle;
		public ImageView imgView;
		public TextView txtNumber;
		public ImageView imgIcon;

		@Override
		public void fillComponent(View convertView) {
			if (convertView != null) {
				txtTitle = (TextView) convertView.findViewById(R.id.title);
				imgView = (ImageView) convertView.findViewById(R.id.image);
				txtNumber = (TextView) convertView.findViewById(R.id.number);
				// Number and arrow are hidden at inflate time and fillContent never shows them
				// again.
				txtNumber.setVisibility(View.GONE);
				imgIcon = (ImageView) convertView.findViewById(R.id.arrow);
				imgIcon.setVisibility(View.GONE);
			}
		}

		@Override
		public void fillContent(Object object) {
			if (object != null) {
				DataEntity fo = (DataEntity) object;
				if (txtTitle != null) {
					// Shows only the file-name part of the path, as derived by Common.getFileName.
					txtTitle.setText(Common
							.getFileName(fo.path));
				}
				// A folder gets level 5 and every other type level 100, choosing the icon from the
				// image's level-list background.
				if (fo.type == DataEntity.TYPE_PATH) {
					imgView.getBackground().setLevel(5);
				} else {
					imgView.getBackground().setLevel(100);
				}
			}
		}

	}

	private class VHPlaylistDetail extends VH {
		public TextView txtTitle;
		public ImageView imgView;
		public TextView txtNumber;
		public ImageView imgIcon;

		@Override
		public void fillComponent(View convertView) {
			if (convertView != null) {
				txtTitle = (TextView) convertView.findViewById(R.id.title);
				imgView = (ImageView) convertView.findViewById(R.id.image);
				txtNumber = (TextView) convertView.findViewById(R.id.number);
				txtNumber.setVisibility(View.GONE);
				imgIcon = (ImageView) convertView.findViewById(R.id.arrow);
				imgIcon.setVisibility(View.GONE);
			}
		}

		@Override
		public void fillContent(Object object) {
			if (object != null) {
				DataEntity fo = (DataEntity) object;
				// Falls back to the file name of path when displayname is null or empty.
				if (fo.displayname != null
						&& fo.displayname.length() > 0) {
					txtTitle.setText(fo.displayname);
				} else {
					txtTitle.setText(Common
							.getFileName(fo.path));
				}
				// TextUtils.isEmpty covers both null and "", and VISIBLE is set again because a
				// recycled row may have been hidden.
				if (!TextUtils.isEmpty(fo.size)) {
					txtNumber.setVisibility(View.VISIBLE);
					txtNumber.setText(fo.size);
				} else {
					txtNumber.setVisibility(View.GONE);
				}
				imgView.getBackground().setLevel(4);
			}
		}
	}

	private class VHAlbum extends VH {
		public TextView txtTitle;
		public ImageView imgView;
		public TextView txtNumber;

		@Override
		public void fillComponent(View convertView) {
			if (convertView != null) {
				txtTitle = (TextView) convertView.findViewById(R.id.title);
				imgView = (ImageView) convertView.findViewById(R.id.image);
				txtNumber = (TextView) convertView.findViewById(R.id.number);
			}
		}

		@Override
		public void fillContent(Object object) {
			if (object != null) {

				DataEntity fo = (DataEntity) object;
				txtTitle.setText(fo.title);
				// Clears any earlier cover first, so a recycled row whose item has no
				// albumImagePath shows only the level-2 background icon and not another album's
				// art.
				imgView.setImageDrawable(null);
				imgView.getBackground().setLevel(2);
				if (fo.albumImagePath != null
						&& fo.albumImagePath.length() > 0) {
					Uri uri = Uri.parse(fo.albumImagePath);
					if (uri != null) {
						imgView.setImageURI(uri);
					}
				}
				// displayname is read as a number through Common.stringToInt and formatted into
				// the first page-header caption.
				txtNumber.setText(String.format(
						Define.CAPTION_LIST_PAGE_HEADER[0],
						Common.stringToInt(fo.displayname)));
			}
		}
	}

	private class VHArtist extends VH {
		public TextView txtTitle;
		public ImageView imgView;
		public TextView txtNumber;

		@Override
		public void fillComponent(View convertView) {
			if (convertView != null) {
				txtTitle = (TextView) convertView.findViewById(R.id.title);
				imgView = (ImageView) convertView.findViewById(R.id.image);
				txtNumber = (TextView) convertView.findViewById(R.id.number);
			}
		}

		@Override
		public void fillContent(Object object) {
			if (object != null) {
				DataEntity fo = (DataEntity) object;
				// The title goes through Common.adjustArtist before display, and the icon is fixed
				// at level 3.
				txtTitle.setText(Common.adjustArtist(fo.title));
				imgView.getBackground().setLevel(3);
				txtNumber.setText(String.format(
						Define.CAPTION_LIST_PAGE_HEADER[0],
						Common.stringToInt(fo.displayname)));
			}
		}
	}

	private class VHPlaylist extends VH {
		public TextView txtTitle;
		public ImageView imgView;
		public TextView txtNumber;

		@Override
		public void fillComponent(View convertView) {
			if (convertView != null) {
				txtTitle = (TextView) convertView.findViewById(R.id.title);
				imgView = (ImageView) convertView.findViewById(R.id.image);
				txtNumber = (TextView) convertView.findViewById(R.id.number);
			}
		}

		@Override
		public void fillContent(Object object) {
			if (object != null) {
				DataEntity fo = (DataEntity) object;
				txtTitle.setText(fo.title);
				imgView.getBackground().setLevel(4);
				// Same count formatting as the album and artist holders: displayname converted
				// with Common.stringToInt into the first page-header caption.
				txtNumber.setText(String.format(
						Define.CAPTION_LIST_PAGE_HEADER[0],
						Common.stringToInt(fo.displayname)));
			}
		}
	}

	private class VHDetail extends VH {
		public TextView txtTitle;
		public TextView txtDisplayName;
		public TextView txtArtist;
		public TextView txtDuration;

		@Override
		public void fillComponent(View convertView) {
			if (convertView != null) {
				txtTitle = (TextView) convertView.findViewById(R.id.title);
				txtDisplayName = (TextView) convertView
						.findViewById(R.id.displayname);
				txtArtist = (TextView) convertView.findViewById(R.id.artist);
				txtDuration = (TextView) convertView.findViewById(R.id.duration);
			}
		}

		@Override
		public void fillContent(Object object) {
			if (object != null) {
				DataEntity fo = (DataEntity) object;

				// Title and artist pass through the Common adjusters, and the duration string is
				// converted to an int before Common.getDurationTimeString formats it.
				txtTitle.setText(Common.adjustSongName(fo.title));

				txtDisplayName.setText(fo.displayname);
				txtArtist.setText(Common.adjustArtist(fo.artist));
				txtDuration.setText(Common.getDurationTimeString(Common.stringToInt(fo.duration),true));
			}
		}
	}

	private class VHPlayerActivity extends VH {
		public TextView txtTitle;
		public ImageView imgView;
		public TextView txtNumber;
		/**
		 * getView sets this through setBoolean before each fillContent, so it always reflects
		 * whether the current position is selected.
		 */
		public boolean mBoolean = false;

		@Override
		public void fillComponent(View convertView) {
			if (convertView != null) {
				txtTitle = (TextView) convertView.findViewById(R.id.title);
				imgView = (ImageView) convertView.findViewById(R.id.image);
				txtNumber = (TextView) convertView.findViewById(R.id.number);
				txtNumber.setVisibility(TextView.GONE);
			}
		}

		@Override
		public void setBoolean(boolean bln) {
			mBoolean = bln;
		}

		@Override
		public void fillContent(Object object) {
			if (object != null) {
				DataEntity fo = (DataEntity) object;

				if (fo.displayname != null
						&& fo.displayname.length() > 0) {
					txtTitle.setText(fo.displayname);
				} else {
					txtTitle.setText(Common
							.getFileName(fo.path));
				}
				// Both branches replace the text colour and the background drawable, so a recycled
				// row never keeps the playing colour or icon from another position.
				if (mBoolean) {
					txtTitle.setTextColor(mContext.getResources().getColor(
							R.color.a_c_txt_ui_play_list_item_selected));
					imgView
							.setBackgroundDrawable(mContext
									.getResources()
									.getDrawable(
											R.drawable.icon_ui_playlist_status_playing));
				} else {
					txtTitle.setTextColor(mContext.getResources().getColor(
							R.color.a_c_txt_ui_play_list_item_normal));
					imgView.setBackgroundDrawable(mContext.getResources()
							.getDrawable(R.drawable.icon_list_item_audio));
					// The level applies to the drawable set just above, because getBackground now
					// returns that newly assigned drawable.
					imgView.getBackground().setLevel(101);
				}
			}
		}
	}
}
