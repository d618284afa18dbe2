/*
 * Login screen that sends the typed user name and password through the shared OAuthConstant client
 * to get an access token and verify the account. A click stores the credentials in the
 * OAuthConstant singleton, shows a cancelable spinner dialog and queues a WorkerLogin on the
 * singleton's single-thread executor. The worker saves the token, token secret and verified user
 * back into the singleton and reports success or failure to mHandler, which closes the dialog and
 * shows a toast on the UI thread. Cancelling the dialog stops the worker, so it posts no result.
 */
package com.project.mediacenter.sinaweibo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.project.mediacenter.R;
import com.project.mediacenter.common.Common;
import com.project.mediacenter.sinaweibo.assets.Weibo;
import com.project.mediacenter.sinaweibo.assets.WeiboException;
import com.project.mediacenter.sinaweibo.assets.http.AccessToken;

public class LoginActivity extends Activity {
	
	private WorkerLogin mWorker;
		
	private Dialog mProgressDialog;
	/**
	 * The dialog is built once and reused until dismissed, so sMsg and cancelable take effect only
	 * on the first call after a dismiss.
	 */
	private void showProgressDialog(String sMsg,boolean cancelable)
	{
		if(mProgressDialog==null)
		{
			View view = getLayoutInflater().inflate(R.layout.dialog_rotate_progress, null);
			TextView title = (TextView) view.findViewById(R.id.txt_title);
			title.setText(sMsg);
			
	        mProgressDialog = new Dialog(this, R.style.dialog_progress);
	        mProgressDialog.setContentView(view);
	        mProgressDialog.setCancelable(cancelable);
	        ImageView iv = (ImageView) view.findViewById(R.id.buffering);
	        Common.startAnimation_RepeatRotate(iv);
	        
	        DialogInterface.OnCancelListener listener = new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					// Cancelling the spinner soft-stops the worker that is running.
					if(mWorker!=null) mWorker.stop();
				}
			};
	        
	        mProgressDialog.setOnCancelListener(listener);
		}
		
        mProgressDialog.show();
	} 
	
	private void dismissProgressDialog()
	{
		if(mProgressDialog!=null)
		{
			mProgressDialog.dismiss();
			// Dropping the reference makes the next showProgressDialog build a fresh dialog with
			// the new text.
			mProgressDialog = null;
		}
	}
	
	private final int MSG_SUCCEED = 0;
	private final int MSG_FAILED = 1;
	private Toast mToast;
	/**
	 * Created on the UI thread, so the worker thread reaches the views only through these
	 * messages.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
	
			switch (msg.what) {
			case MSG_SUCCEED:
				dismissProgressDialog();
				showMsg("成功");
				break;
			
			case MSG_FAILED:
				dismissProgressDialog();
				showMsg("失败");
				break;
				
			default:
				break;
			}
		}
	};
	
	public void showMsg(String sMsg) {
		// A single toast is reused: an existing one is cancelled and given the new text, so rapid
		// messages replace each other instead of queuing.
		if (mToast != null)
			mToast.cancel();
		else {
			mToast = Toast.makeText(this, sMsg, Toast.LENGTH_SHORT);
		}
		mToast.setText(sMsg);
		mToast.show();
	}
	
	/**
	 * 身份验证
	 */
	public void TextAuth() {
		// Runs the same token exchange and credential check as WorkerLogin.run, but on the calling
		// thread with fixed credentials, after publishing the consumer key and secret as system
		// properties. Failures are only logged, and no message reaches mHandler.
		System.setProperty("weibo4j.oauth.consumerKey", Weibo.CONSUMER_KEY);
		System.setProperty("weibo4j.oauth.consumerSecret",
				Weibo.CONSUMER_SECRET);
		
		AccessToken accessToken;
		try {
			Log.d("Weibo", "111111111111111Got access token." );
			//login with x_auth password
			String userId = "demo_user";
			String passWord = "YOUR_PASSWORD";
			accessToken = OAuthConstant.getInstance().mWeibo.getXAuthAccessToken(userId, passWord,"client_auth");
			Log.d("Weibo", "Got access token.");
				OAuthConstant.getInstance().mToken = accessToken.getToken();
				OAuthConstant.getInstance().mTokenSecret = accessToken.getTokenSecret();
				OAuthConstant.getInstance().mWeibo.setToken(accessToken.getToken(), accessToken
							.getTokenSecret());
				Log.d("Weibo", "set token is ok");
				
				OAuthConstant.getInstance().mUser = OAuthConstant.getInstance().mWeibo.verifyCredentials();
				
				Log.d("Weibo", "get user is ok and name is :"+OAuthConstant.getInstance().mUser.getName());
		} catch (WeiboException e) {
			e.printStackTrace();
			
			Log.d("Weibo", "222222222Got access token."+ e.toString());
		}	
	}

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.switchuser);
		final EditText etUser = (EditText) findViewById(R.id.etLoginUsername);
		final EditText etPwd = (EditText) findViewById(R.id.etPwd);
		findViewById(R.id.bnLogin).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The credentials reach the worker through the singleton, not the constructor.
				OAuthConstant.getInstance().mUserId = etUser.getText().toString();
				OAuthConstant.getInstance().mPassword = etPwd.getText().toString();
				showProgressDialog("正在登录...", true);
				// A new worker is made for each click; mWorker keeps only the latest one, for the
				// cancel listener.
				mWorker = new WorkerLogin(mHandler);
				OAuthConstant.getInstance().executeRunnable(mWorker);
			}
		});
	}
	
	//实现一部登陆
	public class WorkerLogin extends SoftStopRunnable {
		
		public WorkerLogin(Handler handler) {
			super(handler);
		}

		public void run() {
			AccessToken accessToken;
			try {
				
				Log.d("Weibo", "111111111111111Got access token." );
				
				// Each step depends on the one before: a failed exchange or verification jumps to
				// a catch block and skips the rest.
				accessToken = OAuthConstant.getInstance().mWeibo.getXAuthAccessToken(OAuthConstant.getInstance().mUserId, OAuthConstant.getInstance().mPassword,"client_auth");
				Log.d("Weibo", "Got access token.");
					OAuthConstant.getInstance().mToken = accessToken.getToken();
					OAuthConstant.getInstance().mTokenSecret = accessToken.getTokenSecret();
					OAuthConstant.getInstance().mWeibo.setToken(accessToken.getToken(), accessToken
								.getTokenSecret());
					Log.d("Weibo", "set token is ok");
					
					OAuthConstant.getInstance().mUser = OAuthConstant.getInstance().mWeibo.verifyCredentials();
					
					Log.d("Weibo", "get user is ok and name is :"+OAuthConstant.getInstance().mUser.getName());
					
					// mHandler here resolves to the inherited field set from the constructor
					// argument; nothing is sent once stop() has been called.
					if(isStop()==false&&mHandler!=null)mHandler.sendEmptyMessage(MSG_SUCCEED);
			} 
			catch (WeiboException e) {
				Log.d("Weibo", "login weibo exception:"+e.toString()+"  -->> status code is:"+e.getStatusCode());
				if(isStop()==false&&mHandler!=null)mHandler.sendEmptyMessage(MSG_FAILED);
			}
			catch (Exception e) {
				// Any other exception is reported in the same way as a failed login.
				Log.d("Weibo", "login exception:"+e.toString());
				if(isStop()==false&&mHandler!=null)mHandler.sendEmptyMessage(MSG_FAILED);
			}
		}
		
	}

}
