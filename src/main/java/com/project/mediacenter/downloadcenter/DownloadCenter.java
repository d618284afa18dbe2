/*
 * Shows two switchable lists, one of active downloads fed by the TaskManager singleton and one of
 * finished downloads loaded from the database, and lets the user open, remove or delete finished
 * items. TaskManager events move URLs into and out of the active list and move finished objects to
 * the top of the finished list. While tasks exist, a self-reposting Handler message refreshes
 * active-task progress once per second. Deletions run on a worker thread behind a modal spinner
 * dialog, then the finished-list adapter is trimmed on the UI thread. The activity also serves as
 * the content provider a started video player uses to look up finished audio items.
 */
package com.project.mediacenter.downloadcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.project.mediacenter.R;
import com.project.mediacenter.common.Common;
import com.project.mediacenter.common.DataEntity;
import com.project.mediacenter.common.Define;
import com.project.mediacenter.common.DownloadObject;
import com.project.mediacenter.common.FileType;
import com.project.mediacenter.database.Database;
import com.project.mediacenter.player_audio.AudioPlayerActivity;
import com.project.mediacenter.player_video.VideoPlayerActivity;
import com.project.mediacenter.task.TaskManager;

import java.io.File;
import java.util.Vector;

public class DownloadCenter extends Activity implements TaskManager.ITaskEventListener, VideoPlayerActivity.IMediaContentProvider 
{
	private LayoutInflater mInflator;
	private ViewFlipper mViewFlipper;
	private ListView mListViewDownloading;
	private ListView mListViewDownloaded;
	private View mViewListHeaderDownloading;
	private View mViewListHeaderDownloaded;
	private Button mButtonDownloading;
	private Button mButtonDownloaded;
	private TextView mTxtHeaderDownloading;
	private TextView mTxtHeaderDownloaded;	
	private TextView mTxtHeaderSubjoinDownloading;	
	private TextView mTxtHeaderSubjoinDownloaded;	
	private DownloadingListAdapter mAdapterDownloading;
	private DownloadedListAdapter mAdapterDownloaded;
	private Toast mToast;
	
	/**
	 * Message code for the progress-refresh loop; it is both posted and removed by this value, so
	 * it must stay unique within mHandler.
	 */
	private final int MSG_DOWNLOADING_REFRESH = 3;
	/**
	 * Delay in milliseconds between progress refreshes, so active rows update about once per
	 * second.
	 */
	private final int DELAYED_DOWNLOADING_REFRESH = 1000;
	
	/**
	 * Runs on the UI thread; each refresh message re-posts itself unconditionally, so once started
	 * the loop keeps running until stopRefresh or onDestroy removes the pending message.
	 */
	private Handler mHandler = new Handler() 
	{
        @Override
        public void handleMessage(Message msg) 
        {
            switch (msg.what) 
            {
            	case MSG_DOWNLOADING_REFRESH:
            	{
            		updateProgress();
                    mHandler.sendEmptyMessageDelayed(MSG_DOWNLOADING_REFRESH, DELAYED_DOWNLOADING_REFRESH);
            	}
            	break;
            }
        }
    };
	
	
	/**
	 * TaskManager callback; the object is cast to DownloadObject for remove, finish and add, and
	 * only the URL is kept in the active list.
	 */
	@Override
	public void OnEventOccured(int iEventId, Object objectData) 
	{
		// Null data is ignored for every event, including start and restart, which do not
		// otherwise use it.
		if(objectData == null) return;
		if (Define.EVENT_START == iEventId)
		{
			startRefresh();
		}
		else if (Define.EVENT_REMOVE == iEventId)
		{
			mAdapterDownloading.remove(((DownloadObject)objectData).mUrl);
			updateListHeaderCaption();
		}
		else if (Define.EVENT_FINISHED == iEventId)
		{
			mAdapterDownloading.remove(((DownloadObject)objectData).mUrl);
			// A finished object goes to index 0, so the newest completed download appears first.
			mAdapterDownloaded.insert(0, (DownloadObject)objectData);
			updateListHeaderCaption();
			
			// Rescans storage so the newly written file can be found by other media apps.
			Common.scanDirectory(this);
		}
		else if (Define.EVENT_RESTART == iEventId)
		{
			startRefresh();
		}
		else if (Define.EVENT_ADD == iEventId)
		{
			mAdapterDownloading.add(((DownloadObject)objectData).mUrl);
			updateListHeaderCaption();
		}
	}
	
	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.d_ui_download_center);
        
        init();
        
        // Registered after init so events never reach adapters that do not yet exist.
        TaskManager.getInstance().addEventListener(this);
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
    }
    
    @Override
    public void onPause() 
    {
    	super.onPause();
    }
    
	@Override
	public void onDestroy() 
	{
		// Both the pending refresh and the listener registration are dropped here; otherwise the
		// handler or TaskManager would keep calling into a destroyed activity.
		mHandler.removeMessages(MSG_DOWNLOADING_REFRESH);
		TaskManager.getInstance().removeEventListener(this);
		
		super.onDestroy();
	}
    
    private void init()
    {
    	mInflator = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	
    	mViewListHeaderDownloading = mInflator.inflate(R.layout.a_ui_list_item_header, null);
    	// Returning true consumes every touch on the header row, so it never reacts as a
    	// selectable list item.
    	mViewListHeaderDownloading.setOnTouchListener(new View.OnTouchListener()
		{
        	public boolean onTouch(View v, MotionEvent event) 
        	{
            	return true;
        	}
		});
    	mViewListHeaderDownloaded = mInflator.inflate(R.layout.a_ui_list_item_header, null);
    	mViewListHeaderDownloaded.setOnTouchListener(new View.OnTouchListener()
		{
        	public boolean onTouch(View v, MotionEvent event) 
        	{
            	return true;
        	}
		});
    	
    	//buttons
    	mViewFlipper = (ViewFlipper)findViewById(R.id.flipper);
    	// One listener serves all three top buttons; onTabButtonClick dispatches on the view id.
    	View.OnClickListener onBtnClick = new View.OnClickListener()
    	{
			public void onClick(View v) 
			{
				onTabButtonClick(v);
			}
    	};
    	mButtonDownloading = (Button)findViewById(R.id.btnDownloading);
    	mButtonDownloading.setOnClickListener(onBtnClick);
    	
    	mButtonDownloaded = (Button)findViewById(R.id.btnDownloaded);
    	mButtonDownloaded.setOnClickListener(onBtnClick);
    	
    	Button btnReturn = (Button)findViewById(R.id.btnReturn);
    	btnReturn.setOnClickListener(onBtnClick);
    	
    	//lists
    	mListViewDownloading = (ListView)findViewById(R.id.listDownloading);
    	mListViewDownloaded = (ListView)findViewById(R.id.listDownloaded);
    	mListViewDownloaded.setOnItemClickListener(new AdapterView.OnItemClickListener() 
    	{
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
    		{
    			// Uses id rather than position: the header row shifts positions by one, while id
    			// comes from the adapter's getItemId and equals the data index, e.g. the first
    			// data row has position 1 and id 0.
    			DownloadObject objectInfo1 = (DownloadObject) mAdapterDownloaded.getItem((int)id);
    			openFile(objectInfo1);
    		}
        });
    	// Header views are added before the adapters are set, so each list wraps its adapter
    	// together with its header row.
    	mListViewDownloaded.addHeaderView(mViewListHeaderDownloaded);
    	mListViewDownloading.addHeaderView(mViewListHeaderDownloading);
    	
    	mTxtHeaderDownloading = (TextView)mViewListHeaderDownloading.findViewById(R.id.ui_list_header_title);
    	mTxtHeaderSubjoinDownloading = (TextView)mViewListHeaderDownloading.findViewById(R.id.ui_list_header_subjoin);
    	mTxtHeaderDownloaded = (TextView)mViewListHeaderDownloaded.findViewById(R.id.ui_list_header_title);
    	mTxtHeaderSubjoinDownloaded = (TextView)mViewListHeaderDownloaded.findViewById(R.id.ui_list_header_subjoin);
    	
    	mTxtHeaderSubjoinDownloaded.setText("长按列表项可操作");
    	
    	// Long-pressing a finished item opens the custom action dialog instead of a context menu;
    	// returning true marks the long click as handled.
    	AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener()
    	{
    		public boolean onItemLongClick(AdapterView parent, View view,
					int position, long id) 
			{
    			popMenu(view, position, id);
    			return true;
			}
    		
    	};
    	mListViewDownloaded.setLongClickable(true);
    	mListViewDownloaded.setOnItemLongClickListener(itemLongClickListener);
    	
    	// Initial highlight marks the finished tab, matching the flipper's default first child,
    	// which holds the finished list.
    	mButtonDownloading.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_choice_status_no_selected));
		mButtonDownloaded.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_choice_status_selected));
    	
		mAdapterDownloading = new DownloadingListAdapter(this);
		mListViewDownloading.setAdapter(mAdapterDownloading);
		mAdapterDownloaded = new DownloadedListAdapter(this);
		mListViewDownloaded.setAdapter(mAdapterDownloaded);
		
		// Only objects with the success status are loaded; setData keeps the returned list itself
		// as the adapter's backing list.
		mAdapterDownloaded.setData(Database.getInstance().db().getObjects(Define.OBJECT_STATUS_SUCCESS));
		
		// Seeds the active list with every URL the TaskManager already holds, so tasks started
		// before this screen opened are shown.
		for (int i = 0; i < TaskManager.getInstance().getCount(); i++)
		{
			mAdapterDownloading.add(TaskManager.getInstance().getObjectInfo(i).mUrl);	
		}
    		
    	updateProgress();	
    	updateListHeaderCaption();	
    	
    	// Starts the one-second loop only if tasks exist; updateProgress above fills the rows
    	// immediately instead of waiting a second.
    	startRefresh();
    }
    
    private void loadAdapter_Downloading()
    {
    	
    }
    
    
    private void loadAdapter_Downloaded()
    {
    	File file = Environment.getExternalStorageDirectory();
    	
    	Vector<DownloadObject> temp = new Vector<DownloadObject>();
    	DownloadObject objectInfo1 = new DownloadObject();
    	objectInfo1.mName = "1.mp4";
    	objectInfo1.mSaveFileName = file + "/1.mp4";
    	objectInfo1.mUrl = "url";
    	temp.add(objectInfo1);
    	DownloadObject objectInfo2 = new DownloadObject();
    	objectInfo2.mName = "1.mp3";
    	objectInfo2.mSaveFileName = file + "/1.mp3";
    	objectInfo2.mUrl = "url";
    	temp.add(objectInfo2);
    	
    	
    	
    	DownloadObject objectInfoHttp = new DownloadObject();
    	objectInfoHttp.mName = "http test";
    	objectInfoHttp.mSaveFileName = "http://203.0.113.10/media/video/A7/E8/69/27/A7E86927D2BF4D2FA63471D1C5F97D36/phone/480_320/200/0.mp4";
    	objectInfoHttp.mUrl = "http://203.0.113.10/media/video/A7/E8/69/27/A7E86927D2BF4D2FA63471D1C5F97D36/phone/480_320/200/0.mp4";
    	temp.add(objectInfoHttp);
    	temp.add(objectInfoHttp);
    	temp.add(objectInfoHttp);
    	temp.add(objectInfoHttp);
    	temp.add(objectInfoHttp);
    	temp.add(objectInfoHttp);
    
    }
    
    /**
     * Flipper child 1 is the active list and child 0 the finished list; the background swap keeps
     * the highlighted button in step with the visible child.
     */
    private void onTabButtonClick(View v)
    {
    	if (v.getId() == R.id.btnDownloading)
    	{
    		mViewFlipper.setDisplayedChild(1);
    		mButtonDownloading.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_choice_status_selected));
    		mButtonDownloaded.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_choice_status_no_selected));
    	}
    	else if (v.getId() == R.id.btnDownloaded)
    	{
    		mViewFlipper.setDisplayedChild(0);
    		mButtonDownloading.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_choice_status_no_selected));
    		mButtonDownloaded.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_choice_status_selected));
    	}
    	else if (v.getId() == R.id.btnReturn)
    	{
    		finish();
    	}
    }
    
    /**
     * A negative id means every finished item; otherwise id is an index into the finished adapter.
     */
    private void threadDeleteObject(final int id, final boolean isDeleteFile)
    {
    	View viewDialog = mInflator.inflate(R.layout.dialog_rotate_progress, null);
    	final Dialog dlg = new Dialog(this, R.style.dialog_progress);
	    dlg.setContentView(viewDialog);
        // The dialog cannot be cancelled, so the user cannot interact with the list while the
        // worker thread still reads it by index.
        dlg.setCancelable(false);
        ImageView iv = (ImageView)viewDialog.findViewById(R.id.buffering);
        ((TextView)viewDialog.findViewById(R.id.txt_title)).setText(R.string.msg_deleting_resources);
        Common.startAnimation_RepeatRotate(iv);
        dlg.show(); 
        
    	new Thread(new Runnable()
    	{
			@Override
			public void run() 
			{
		    	deleteObject(id, isDeleteFile);
		    	// Adapter changes must run on the UI thread and must follow deleteObject, which
		    	// looks items up in the adapter by index before they are removed.
		    	DownloadCenter.this.runOnUiThread(new Runnable()
		    	{

					@Override
					public void run() 
					{
						Common.scanDirectory(DownloadCenter.this);
						if(id < 0)
						{
							mAdapterDownloaded.removeAll();
						}
						else
						{
							mAdapterDownloaded.remove(id);
						}
						updateListHeaderCaption();
						
				        dlg.dismiss();
					}
		        	
		        });
			}
        	
        }).start();
    }
    
    /**
     * Runs on the worker thread; it only reads the adapter and removes files and database rows,
     * leaving the adapter itself to the UI-thread step.
     */
    private void deleteObject(int id, boolean isDeleteFile)
    {
    	if (id < 0)
    	{
    		// Walks every index from the last to the first; items the adapter returns as null are
    		// skipped.
    		for (int i = mAdapterDownloaded.getCount() - 1; i >= 0; i--)
			{
    			DownloadObject deleteInfo = (DownloadObject)mAdapterDownloaded.getItem(i);
    			if (deleteInfo != null)
    			{
    				if(isDeleteFile)
    				{
	    				File deleteFile = new File(deleteInfo.mSaveFileName);
	    				deleteFile.delete();
    				}
    				// The database row is removed whatever File.delete returned, and is removed
    				// even when the file is kept.
    				Database.getInstance().db().deleteObject(deleteInfo);
    			}
			}
    	}
    	else
    	{
    		DownloadObject deleteInfo = (DownloadObject)mAdapterDownloaded.getItem(id);
			if (deleteInfo != null)
			{
				if(isDeleteFile)
				{
    				File deleteFile = new File(deleteInfo.mSaveFileName);
    				deleteFile.delete();
				}
				Database.getInstance().db().deleteObject(deleteInfo);
			}
    	}
    }
    
    /**
     * Menu item ids 1 to 5 here are the values onContextItemSelected switches on.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) 
    {
        super.onCreateContextMenu(menu, v, menuInfo);
        
        menu.setHeaderTitle("操作");
        menu.setHeaderIcon(android.R.drawable.ic_menu_help);
        menu.add(0, 1, 0, getResources().getString(R.string.dc_delete_c));
        menu.add(0, 2, 0, getResources().getString(R.string.dc_delete_c_f));
        menu.add(0, 3, 0, getResources().getString(R.string.dc_delete_c_all));
        menu.add(0, 4, 0, getResources().getString(R.string.dc_delete_c_all_f));
        menu.add(0, 5, 0, getResources().getString(R.string.dc_play));
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) 
    {
    	boolean ret = true;
    	AdapterView.AdapterContextMenuInfo tMenuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
    	// Ids 1 and 2 act on the selected row, 3 and 4 pass -1 to act on all rows, and the even
    	// ids also delete the files.
    	switch (item.getItemId()) 
        {
        	case 1:
        	{
        		threadDeleteObject(tMenuInfo.position, false);
        	}
            break;
            
        	case 2:
        	{
        		threadDeleteObject(tMenuInfo.position, true);
        	}
        	break;
        	
        	case 3:
        	{
        		threadDeleteObject(-1, false);
        	}
            break;
            
        	case 4:
        	{
        		threadDeleteObject(-1, true);
        	}
        	break;
        	
			case 5:
	        {
	        }
			break;
        	
			default:
			{
				ret = super.onContextItemSelected(item);
			}
			break;
        }

        return ret;
    }
    
    /**
     * With no tasks, this clears any pending refresh instead of posting one, so refresh restarts
     * only through a later start or restart event.
     */
    private void startRefresh()
    {
		if (TaskManager.getInstance().getCount() > 0)
		{
			mHandler.sendEmptyMessageDelayed(MSG_DOWNLOADING_REFRESH, DELAYED_DOWNLOADING_REFRESH);
		}
		else
		{
			stopRefresh();
		}	
    }
    
    public void stopRefresh()
    {
    	mHandler.removeMessages(MSG_DOWNLOADING_REFRESH);
    }
    
	@Override
	public Object GetNextContent() 
	{
		Common.showMsg("GetNextContent");
		return null;
	}
	
	@Override
	public Object GetPriorContent() 
	{
		Common.showMsg("GetPriorContent");
		return null;
	}
	
	/**
	 * Counts through the list's adapter, which wraps the header, so the count includes the header
	 * row.
	 */
	@Override
	public int GetContentSize() 
	{
		if(mListViewDownloaded.getAdapter() != null)
		{
			return mListViewDownloaded.getAdapter().getCount();
		}
		return 0;
	}
	
	@Override
	public Object GetContent(int position, int type)
	{
		// Only audio is served, and only audio files yield an entity; anything else returns null.
		if(MEDIA_TYPE_AUDIO == type)
		{
			if(mListViewDownloaded.getCount() > 0 && position >= 0 && position < mListViewDownloaded.getCount())
			{
				// Reads through the list rather than the data adapter, so position 0 is the header
				// row, whose item is not a DownloadObject and yields null.
				DownloadObject objectInfo = (DownloadObject)mListViewDownloaded.getItemAtPosition(position);
				if(objectInfo != null && FileType.isAudio(FileType.getTypeInt(objectInfo.mSaveFileName)))
				{
					return new DataEntity(objectInfo.mSaveFileName, objectInfo.mName, DataEntity.TYPE_DOWNLOAD);
				}
			}
		}
		
		return null;
	}
	
	/**
	 * The type is judged from the saved file name; files that are neither audio nor video are not
	 * opened.
	 */
	private void openFile(DownloadObject objectInfo)
	{
		if(objectInfo != null)
		{
			int fileType = FileType.getTypeInt(objectInfo.mSaveFileName);
			if (FileType.isAudio(fileType))
			{
				Log.d("TAG", "objectInfo->name-->" + objectInfo.mSaveFileName);
				Log.d("TAG", "objectInfo->url-->" + objectInfo.mName);
				Intent i=new Intent();
				i.setClass(this, AudioPlayerActivity.class);
				Bundle bundle =new Bundle();
				bundle.putBoolean("boot" ,true);//程序启动入口标识
				bundle.putParcelable("data_entity",  new DataEntity(objectInfo.mSaveFileName, objectInfo.mName, DataEntity.TYPE_DOWNLOAD));
				i.putExtras(bundle);
				startActivity(i);
			}
			else if (FileType.isVideo(fileType))
			{
				// Registers this activity as the player's content source before the player starts,
				// so it can call GetContent and GetContentSize.
				VideoPlayerActivity.mContentProvider = this;
				Intent i = new Intent(this, VideoPlayerActivity.class);
				i.setData(Uri.fromFile(new File(objectInfo.mSaveFileName)));
				startActivity(i);
			}
		}
	}
	
    private void showMsg(String strMsg)
    {
    	if(mToast != null)
		{
			mToast.cancel();
		}
		else
		{
			mToast = Toast.makeText(this, strMsg, Toast.LENGTH_SHORT);
		}

    	mToast.setText(strMsg);
		mToast.show();
    } 
    
	/**
	 * Refreshes each active row from the TaskManager's current objects; called once from init and
	 * then by each handler tick.
	 */
	public void updateProgress()
    {	
		for (int i = 0; i < TaskManager.getInstance().getCount(); i++)
		{
			DownloadObject objectInfo = TaskManager.getInstance().getObjectInfo(i);
			if (objectInfo != null)
			{
				mAdapterDownloading.refreshObjectStatus(objectInfo);
			}
		}
    }  
	
	public void updateListHeaderCaption()
	{
		// Fills the two header captions with the current row counts, e.g. three active tasks gives
		// the caption with 3 in place of the placeholder.
		mTxtHeaderDownloading.setText(String.format("共有%s个任务未下载完成", mAdapterDownloading.getCount()));
		mTxtHeaderDownloaded.setText(String.format("共有%s个任务下载成功", mAdapterDownloaded.getCount()));
	}
	
	/**
	 * The view argument is not used; position and id are captured so the dialog's buttons act on
	 * the row that was long-pressed.
	 */
	public void popMenu(View view, final int position, final long id)
	{
		final View viewContent = mInflator.inflate(R.layout.dialog_downloaded_delete, null);
		final Dialog dlg = new Dialog(this, R.style.dialog_progress);
	    dlg.setContentView(viewContent);
	    
	    View.OnClickListener onBtnClick = new View.OnClickListener()
    	{
			public void onClick(View v) 
			{
				// The dialog closes before the action runs, so a delete's own progress dialog is
				// not stacked on it.
				dlg.dismiss();
				doMenuOnClick(v, position, id);
			}
    	};
    	((Button)viewContent.findViewById(R.id.delete)).setOnClickListener(onBtnClick);
    	((Button)viewContent.findViewById(R.id.delete_all)).setOnClickListener(onBtnClick);
    	((Button)viewContent.findViewById(R.id.delete_file)).setOnClickListener(onBtnClick);
    	((Button)viewContent.findViewById(R.id.delete_all_file)).setOnClickListener(onBtnClick);
    	((Button)viewContent.findViewById(R.id.open_file)).setOnClickListener(onBtnClick);
	    
	    dlg.show(); 
	}
	
	/**
	 * Single deletes and open use id, the data index from the adapter, not the list position that
	 * includes the header.
	 */
	public void doMenuOnClick(View v, final int position, final long id)
	{
		switch(v.getId())
		{
		case R.id.delete:
			threadDeleteObject((int)id, false);
			break;
			
		case R.id.delete_file:
			threadDeleteObject((int)id, true);
			break;
			
		case R.id.delete_all:
			threadDeleteObject(-1, false);
			break;
			
		case R.id.delete_all_file:
			threadDeleteObject(-1, true);
			break;
			
		case R.id.open_file:
			DownloadObject objectInfo = (DownloadObject) mAdapterDownloaded.getItem((int)id);
			openFile(objectInfo);
			break;
		}
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.e("TAG", "DownloadCenter->onConfigurationChanged");
		super.onConfigurationChanged(newConfig);
	}
}
