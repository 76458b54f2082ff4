/*
 * Base activity that gives screens a modal progress dialog, which closes itself after 10 seconds
 * or 500 ms after DialogShutdown, plus a one-button alert. The fields dialog, timer and
 * timerRunnable are shared by DialogShow, the timeout runnable and DialogShutdown.
 */
package tzone.lbs.UIExtensions;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;
import android.util.Log;

//基类Activity
public class ActivityUtil extends Activity {
	private static final String TAG="ActivityUtil";
	/**
	 * Null means no progress dialog exists, and only then will DialogShow create one.
	 */
	public ProgressDialog dialog = null;
	public Handler timer = null;
	public Runnable timerRunnable = null;
	
	/**
	 * 显示等待框
	 * @param message
	 * 提示信息
	 */
	public void DialogShow(String message) {
		try {
			// A null message throws here; the exception is logged and no dialog appears.
			if (message.isEmpty()) {
				message = "处理中,请稍等...";
			}

			// While a dialog exists, further calls do nothing, so its message is not replaced.
			if (dialog == null) {
				timer = new Handler();
				timerRunnable = new Runnable() {
					public void run() {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
					}
				};
				timer.postDelayed(timerRunnable, 10000);
				// Indeterminate and not cancelable, so the back key cannot close it.
				dialog = ProgressDialog.show(ActivityUtil.this, null, message, true,
						false);
			}
		} catch (Exception ex) {
			Log.e(TAG, "DialogShow:"+ex.toString());
		}
	}

	/**
	 * 结束等待框
	 */
	public void DialogShutdown() {
		try {
			new Thread(new Runnable() {
				public void run() {
					try {
						Thread.sleep(500);
						// Working on a local copy keeps the check and the dismiss on the same
						// object.
						ProgressDialog shown = dialog;
						if (shown != null && shown.isShowing()) {
							shown.dismiss();
						}
						// Cleared even if nothing was showing, so the next DialogShow builds a
						// fresh dialog.
						dialog = null;
						// timer stays null until the first DialogShow.
						if (timer != null) {
							timer.removeCallbacks(timerRunnable);
						}
					} catch (InterruptedException e) {
					}
				}
			}).start();
		} catch (Exception ex) {
			Log.e(TAG, "DialogShutdown:"+ex.toString());
		}
	}

	/*
	 * 提示信息框
	 */
	private Dialog alertDialog;

	/**
	 * Each call shows a new dialog; the OK button has no listener and only closes it.
	 */
	public void alertDialogShow(String message) {
		alertDialog = new AlertDialog.Builder(ActivityUtil.this)
				.setTitle("提示").setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
