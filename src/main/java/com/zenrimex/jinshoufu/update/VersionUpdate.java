/*
 * Offers an update and installs it. doNewVersionUpdate builds a dialog showing the current
 * version, the new version and any release notes. Its confirm button opens a progress dialog and
 * starts DownloadTask, which saves the package file on a worker thread. onPostExecute then closes
 * that dialog and either shows a failure toast or hands the file to the system installer. pBar is
 * the state the two steps share: it is created in the click handler and dismissed by
 * onPostExecute.
 */
package com.zenrimex.jinshoufu.update;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import com.zenrimex.jinshoufu.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 发现新版本：提示更新，下载安装包并交给系统安装
 */
public class VersionUpdate {

	private Context mContext;
	/**
	 * Assigned only when the user confirms, so it is set before any DownloadTask runs.
	 */
	private ProgressDialog pBar;

	public VersionUpdate(Context context) {
		mContext = context;
	}

	/**
	 * mustUpdate 为 "1" 时必须更新，不能取消
	 */
	public void doNewVersionUpdate(String nowVerName, String newVerName, String verInfo,
			final String downloadUrl, String mustUpdate) {
		// Only the exact string "1" forces the update; "0", null or any other value leaves it
		// optional, since equals on the constant accepts null.
		boolean must = "1".equals(mustUpdate);
		StringBuilder sb = new StringBuilder();
		sb.append("当前版本：").append(nowVerName).append("\n发现新版本：").append(newVerName);
		// The notes go on their own line only when present, e.g. "当前版本：1.0\n发现新版本：1.1\n修复若干问题".
		if (verInfo != null && verInfo.length() > 0) {
			sb.append("\n").append(verInfo);
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext)
				.setTitle("软件更新")
				.setMessage(sb.toString())
				.setCancelable(!must)
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						pBar = new ProgressDialog(mContext);
						pBar.setTitle("正在下载");
						pBar.setMessage("请稍候...");
						pBar.setCancelable(false);
						pBar.show();
						new DownloadTask().execute(downloadUrl);
					}
				});
		if (!must) {
			builder.setNegativeButton("暂不更新", null);
		}
		builder.create().show();
	}

	private class DownloadTask extends AsyncTask<String, Void, File> {

		@Override
		protected File doInBackground(String... params) {
			try {
				String url = params[0];
				// The file is named after the URL's last path segment: ".../jinshoufu-1.1.apk"
				// gives "jinshoufu-1.1.apk", and a URL with no slash gives the whole string,
				// because lastIndexOf returns -1 and adding 1 makes it 0.
				File file = new File(Environment.getExternalStorageDirectory(),
						url.substring(url.lastIndexOf('/') + 1));
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(5000);
				// A non-200 reply returns before the output file is opened, so no file is written.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				FileOutputStream out = new FileOutputStream(file);
				byte[] buf = new byte[8192];
				int n;
				while ((n = in.read(buf)) != -1) {
					out.write(buf, 0, n);
				}
				out.close();
				in.close();
				return file;
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}

		@Override
		protected void onPostExecute(File file) {
			// The dialog is dismissed first, so it closes on success and on failure alike.
			pBar.dismiss();
			if (file == null) {
				Common.normalToast(mContext, "下载失败，请稍后重试");
				return;
			}
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when mContext is not an
			// Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
		}
	}
}
