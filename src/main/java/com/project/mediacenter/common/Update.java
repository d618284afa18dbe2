/*
 * Checks a remote XML file for a newer app version and, if the user agrees, downloads the package
 * and opens the installer. start() shows a progress dialog and launches WorkerUpdate. The worker
 * fills the static mDetectedVersion and mDetectedPackageUrl through detectNewVersion, then
 * compares them with MyApp.mVersion through needUpdate. On the UI thread it then either offers
 * askUpdateDialog or shows a toast. Choosing yes runs download(), which streams the package to
 * Common.packageFilePath() on its own thread, posts progress to a horizontal dialog, and then
 * fires an ACTION_VIEW intent on the file. requireNewVersion fetches version data without any UI,
 * and only when the stored last-check date is at least UPDATE_INTERVAL days old.
 */
package com.project.mediacenter.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.project.mediacenter.MyApp;
import com.project.mediacenter.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Update {	
	public static String TAG = "MediaCenter";

	public final static String UPDATE_FILE = "http://www.mediavendor.example/down/update.xml";
	public final static String PACKAGE_NAME = "mediavendor_music.apk";
	
	private Activity mHostActivity;
	private ProgressDialog mProgressDialog;
	private WorkerUpdate mWorkerUpdate;				
	/**
	 * These are static, so they are shared by every instance and by the background threads that
	 * fill them. A null version means no version data has been read in this process.
	 */
	public static String mDetectedVersion;	
	public static String mDetectedPackageUrl;	
	
	public Update(Activity host) {
		mHostActivity = host;
	}
	
	private void showProgressDialog(String sMsg) {
		// The previous dialog is dismissed first so that mProgressDialog always refers to the one
		// dialog on screen. This dialog is indeterminate and cannot be cancelled.
		dismissProgressDialog();
		mProgressDialog = ProgressDialog.show(	mHostActivity, 
												Common.getString(R.string.dialog_alert_title), 
												sMsg, 
												true, 
												false);
	}

	private void dismissProgressDialog() {
		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}
	
	public static boolean needUpdate(int version) {
		// Without detected data this returns false, and the last-check date is left unchanged.
		if(mDetectedVersion == null) return false;
		
		// The remote version is compared as an integer: a detected "12" against a local 11 returns
		// true. Any result other than newer stores today as the last-check date, so
		// requireNewVersion waits a full interval again.
		if(Common.stringToInt(mDetectedVersion) > version) 
			return true;
		else {
			Setting.setLastCheckUpdateDate(MyApp.getContext(), null);//更新到最新版本后，更新检测时间
			return false;
		}
	}
	
	public static void detectNewVersion() {
		Log.d("TAG", "detectVersion()");
		try (InputStream is = ProxyHttpClient.getContentStream(UPDATE_FILE)) {
			
			if(is != null) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// refuse DOCTYPE declarations where the parser supports it
					try {
						// Parsers that lack this feature throw here; the exception is ignored and
						// parsing goes on.
						dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException e) {}
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document dom = db.parse(is);
					Element root = dom.getDocumentElement();
					// Element.getElementsByTagName returns only descendants, so the document
					// element is never matched, even if it is itself named root.
					NodeList items = root.getElementsByTagName("root");
					
					for (int i=0;i<items.getLength();i++){
						Element itemNode = (Element)items.item(i);
						NodeList childsNodes = itemNode.getChildNodes();
						for(int j=0;j<childsNodes .getLength();j++){
							Node node = childsNodes.item(j);
							if(node.getNodeType() == Node.ELEMENT_NODE){
								String nodeName = node.getNodeName();
								// This takes the text of elements such as a version element
								// holding 12. An element with no child throws, which ends parsing
								// in the catch below with any values already set kept.
								String value  = node.getFirstChild().getNodeValue();
								
								// If a name repeats, the last occurrence wins, across all matched
								// root elements.
								if(nodeName.equals("packageurl")) {
									mDetectedPackageUrl = value;
								}
								else if(nodeName.equals("version")) {
									mDetectedVersion = value;								
								}
							}
						}
					}
			}
		} catch (Exception e) {
			// Network and parse failures end up here; the static fields keep whatever was set
			// before the failure.
			Log.d("TAG", "Exception ->" + e.toString());
		}
	}

	public static void requireNewVersion() {
		// Once a version is known in this process, no further fetch happens.
		if(mDetectedVersion == null) {
			String lastCheckDate = Setting.getLastCheckUpdateDate(MyApp.getContext());
			Log.d("TAG", "上次检测时间为：" + lastCheckDate);
			// If the stored date cannot be parsed, the interval stays at UPDATE_INTERVAL, so a
			// fetch still happens. A date three days old gives 3, which is below 7, so nothing is
			// fetched.
			int nIntervalDays = Setting.UPDATE_INTERVAL;
			try {
				nIntervalDays = Common.getDaysInterval(lastCheckDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			Log.d("TAG", "离上次间隔天数为：" + nIntervalDays);
			if(nIntervalDays >= Setting.UPDATE_INTERVAL) {
				detectNewVersion();
			}
		}
	}
		
	private void download(){		
		dismissProgressDialog();
		
		// 设置ProgressDialog 标题
		mProgressDialog = new ProgressDialog(mHostActivity);
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setTitle(Common.getString(R.string.msg_downloading_update_package));
		mProgressDialog.setIndeterminate(false);			
		mProgressDialog.setCancelable(false);			
		// The maximum stays 0 until the worker learns the content length and sets it on the UI
		// thread.
		mProgressDialog.setMax(0);
		mProgressDialog.setProgress(0);

		mProgressDialog.show();

		Thread t = new Thread() {
			public void run() {						
				if (mHostActivity != null) {	
					boolean success = false;
					HttpClient client = ProxyHttpClient.buildHttpClient(ProxyHttpClient.REQUEST_TIME_OUT);
				    HttpGet get = new HttpGet(mDetectedPackageUrl);
				    FileOutputStream fileOutputStream = null;
				    
				    try {
				        HttpResponse response = client.execute(get);
				        int statusCode = response.getStatusLine().getStatusCode();
				            
				        if(HttpStatus.SC_OK == statusCode){
				            HttpEntity entity = response.getEntity();
							// getContentLength returns -1 when the server sends no length. The
							// value is cast to int before it becomes the dialog maximum.
							final long downloadedSize = entity.getContentLength();
							mHostActivity.runOnUiThread( new Runnable(){ 
								public void run() {
									if(mProgressDialog != null) 
										mProgressDialog.setMax((int) downloadedSize);
								}
							});
				            
				            InputStream is = entity.getContent();
				             if (is != null) {
				            	 String filename = Common.packageFilePath();	       
				            	 // With no target path, the dialog closes, a failure toast shows,
				            	 // and the thread returns; the finally block still releases the
				            	 // connection.
				            	 if(filename == null) {
				            		 mHostActivity.runOnUiThread( new Runnable(){ 
				     					public void run() {
				     						dismissProgressDialog();
				     						Toast.makeText(mHostActivity, Common.getString(R.string.msg_downloaded_update_package_failed), Toast.LENGTH_LONG).show();
				     					}
				     				});
				            		 return ;
				            	 }
				                 
				                 File file = new File(filename);
				                 // Any earlier download is deleted so the new file starts empty.
				                 if(file.exists()) file.delete();
				                 file.createNewFile();
				                 
				                 fileOutputStream = new FileOutputStream(file);
				                 byte[] buf = new byte[Define.BUFFER_SIZE];
				                 int ch = -1;
				                 long count = 0;
				                 while ((ch = is.read(buf)) != -1) {
				                      fileOutputStream.write(buf, 0, ch);
				                      count += ch;
									  // A final copy of the running byte count is captured for
									  // each chunk, because the posted Runnable reads it later on
									  // the UI thread.
									  final long progressL = count; 
									  mHostActivity.runOnUiThread( new Runnable(){ 
											 public void run() {
												if(mProgressDialog != null)
													mProgressDialog.setProgress((int) progressL);
											 }
									  });
				                 }
				             }
				             
				             if(fileOutputStream != null) {
					             fileOutputStream.flush();
					             fileOutputStream.close(); 
				             }
				             
				             success = true;			            
				        }
				    } catch (Exception e) {
				    	Log.d("TAG", "Exception ->" + e.toString());
				    } finally {
				        try {
				        	if(fileOutputStream != null) fileOutputStream.close();
				        } catch (Exception e) {}
				        // Aborting the request and shutting down the manager releases the
				        // connection on every path, including the early return.
				        get.abort();
				        client.getConnectionManager().shutdown();   
				    }
				    				    
				    if(success) {		    		 
				        mHostActivity.runOnUiThread( new Runnable(){ 
							 public void run() {
								 dismissProgressDialog();	
								 						 
								 // The path is resolved again on the UI thread. The installer is
								 // opened only if a path is still available, using the Android
								 // package MIME type.
								 String filename = Common.packageFilePath();	       
				            	 if(filename != null) {
									Intent intent = new Intent(Intent.ACTION_VIEW);
									intent.setDataAndType(Uri.fromFile(new File(filename)), "application/vnd.android.package-archive");
									mHostActivity.startActivity(intent);
								 }
							 }
				        });
				    } else {
				    	mHostActivity.runOnUiThread( new Runnable(){ 
							 public void run() {
								dismissProgressDialog();
								Toast.makeText(mHostActivity, Common.getString(R.string.msg_downloaded_update_package_failed), Toast.LENGTH_LONG).show();
							 }
				        });
				    }
				}
			}
		};
		t.start();  					 
	}
	
	public void askUpdateDialog(){ 

    	new AlertDialog.Builder(mHostActivity)
			.setTitle(Common.getString(R.string.dialog_alert_title)) 
			.setMessage(Common.getString(R.string.msg_detect_new_version)) 
			.setPositiveButton(Common.getString(R.string.yes),   
				new DialogInterface.OnClickListener() {  
						public void onClick(DialogInterface dialog, int whichButton) { 
							download();
						}
			})  
			.setNeutralButton(Common.getString(R.string.no),  
				new DialogInterface.OnClickListener() {  
						// The no button only closes the dialog.
						public void onClick(DialogInterface dialog, int whichButton) {}  
			}) 
			.show();     
    } 
	
	public void start() {
		// With no host activity, the app exits instead of checking.
		if(mHostActivity != null) {
			showProgressDialog(Common.getString(R.string.msg_checking_udpate));

			mWorkerUpdate = new WorkerUpdate();
			mWorkerUpdate.start();	
		}
		else {
			MyApp.forceExit();
		}
	}
	
	private class WorkerUpdate extends Thread {
		public void run() {				
		    try {
		        Thread.sleep(10);
		    } catch(InterruptedException e) {}
			
			if(mHostActivity != null) {
				detectNewVersion();
				// MyApp.mVersion is the local version passed to needUpdate, which may also record
				// the check date.
				if(needUpdate(MyApp.mVersion)){
					mHostActivity.runOnUiThread( new Runnable(){ 
						public void run() {
							// The worker's reference is dropped so that a later start() creates a
							// new WorkerUpdate.
							if(mWorkerUpdate != null) {
								if(mWorkerUpdate.isAlive()) { 
									mWorkerUpdate.interrupt(); 
								}
								mWorkerUpdate = null;
							}
						
							dismissProgressDialog();

							askUpdateDialog();
						}
					});											
				}
				else if(mProgressDialog != null) {
					mHostActivity.runOnUiThread( new Runnable(){ 
						public void run() {
							if(mWorkerUpdate != null) {
								if(mWorkerUpdate.isAlive()) { 
									mWorkerUpdate.interrupt(); 
								}
								mWorkerUpdate = null;
							}
						
							dismissProgressDialog();
									
							Toast.makeText(mHostActivity, 
								Common.getString(mDetectedVersion == null ? R.string.msg_no_network : R.string.newest_version_current), 
								Toast.LENGTH_LONG).show();
						}
					});						
				}
			}
		}
	}
}
