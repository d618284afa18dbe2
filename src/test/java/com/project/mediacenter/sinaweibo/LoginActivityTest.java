/*
 * Checks LoginActivity's sign-in: a name and password are entered and the login button is pressed,
 * which shows a progress dialog while the work runs on OAuthConstant's executor, and the result
 * then appears as a toast. waitFor polls until that toast arrives. The second test uses latches to
 * order the executor's tasks so the cancel happens before the sign-in runs.
 */
package com.project.mediacenter.sinaweibo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;

import com.project.mediacenter.AppTestBase;
import com.project.mediacenter.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The Weibo login screen signs in through WorkerLogin and the sign-in stand-in. */
public class LoginActivityTest extends AppTestBase {

	private static Dialog login(LoginActivity screen, String user, String password) {
		((EditText) screen.findViewById(R.id.etLoginUsername)).setText(user);
		((EditText) screen.findViewById(R.id.etPwd)).setText(password);
		screen.findViewById(R.id.bnLogin).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		return progress;
	}

	@Test
	public void loginShowsSuccessOrFailure() {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		Dialog progress = login(screen, "listener", "secret");
		waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		assertEquals("成功", ShadowToast.getTextOfLatestToast());
		assertFalse(progress.isShowing());
		assertEquals("listener", OAuthConstant.getInstance().mUser.getName());

		// An empty password makes the SinaWeibo client throw, so the failure toast appears and the
		// dialog is dismissed.
		progress = login(screen, "listener", "");
		waitFor(() -> "失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(progress.isShowing());
	}

	@Test
	public void cancellingProgressDropsResult() throws Exception {
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// hold the sign-in executor so the login runs only after the cancel
		CountDownLatch hold = new CountDownLatch(1), done = new CountDownLatch(1);
		// The first task blocks on hold, so the login queued behind it cannot run until the dialog
		// has been cancelled and the main looper drained.
		OAuthConstant.getInstance().executeRunnable(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		Dialog progress = login(screen, "listener", "secret");
		progress.cancel();
		shadowOf(Looper.getMainLooper()).idle();
		hold.countDown();
		// The test relies on tasks running in submission order, so done counts down only after the
		// login task has finished; the final idle then delivers anything posted to the main
		// thread.
		OAuthConstant.getInstance().executeRunnable(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
		shadowOf(Looper.getMainLooper()).idle();
		// The sign-in still completed and stored the user, but no toast appeared because
		// cancelling the dialog dropped the result.
		assertEquals("listener", OAuthConstant.getInstance().mUser.getName());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
