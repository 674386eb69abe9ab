/*
 * An async task that downloads a file from the server into a fixed folder on external storage and
 * then opens it. params[0] is the server path and params[1] the file name; an optional params[2]
 * is a file id. onPostExecute notifies the listener, shows the result, and opens the file through
 * a FileProvider with a MIME type chosen from its extension.
 */
package net.norbenix.util;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import net.norbenix.base.BaseAsyncTask;

/**
 * 下载文件的异步任务
 */
public class DownloadTask extends BaseAsyncTask {

	/**
	 * Ends with a slash so a file name can be appended directly; names containing subfolders are
	 * handled by creating the parent directories below.
	 */
	protected static final String FILE_DIR = Environment.getExternalStorageDirectory() + "/" + "com.example.app"
			+ "/filecaches/";

	private Context context;

	private String fileName;

	/**
	 * Query fragment appended as-is to every request URL.
	 */
	private String requestCode;

	/**
	 * Optional; it is called in onPostExecute whether or not the download worked.
	 */
	private DownFinishListen listener;

	public void setListner(DownFinishListen listener) {
		this.listener = listener;
	}

	public DownloadTask(Context context, String requestCode) {
		super(context);
		this.context = context;
		this.requestCode = requestCode;
	}

	@Override
	protected File doInBackground(Object[] params) {
		try {
			StringBuilder filePath = new StringBuilder(FILE_DIR);
			fileName = params[1].toString();
			File dir = new File(filePath.toString());
			if (!dir.exists()) {
				dir.mkdirs();
			}
			filePath.append(fileName);
			File file = new File(filePath.toString());
			file.getParentFile().mkdirs();
			String url;
			// With a file id, the URL carries the URL-encoded id; otherwise it carries the file
			// name, which is not encoded.
			if (params.length > 2) {
				url = HttpUtil.getPCURL() + params[0] + "?fileid=" + URLEncoder.encode(params[2].toString()) +
						"&" + requestCode;
			} else {
				url = HttpUtil.getPCURL() + params[0] + "?" + requestCode + "&filename=" +
						fileName;
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Only the connection phase is limited, to 3 seconds; no read timeout is set.
			conn.setConnectTimeout(3000);
			conn.setRequestMethod("GET");
			file.createNewFile();
			// The server signals a missing file by naming the attachment "fileNotExit.png"; the
			// check reads the value after the "=", and a header without one names no file.
			if (conn.getHeaderField("content-disposition") != null &&
					conn.getHeaderField("content-disposition").endsWith("=fileNotExit.png")) {
				return null;
			}
			try (InputStream inputStream = conn.getInputStream();
					FileOutputStream outputStream = new FileOutputStream(file)) {
				byte[] buf = new byte[1024];
				int ch = -1;
				// Copies in 1 KB chunks; both streams are closed however the copy ends.
				while ((ch = inputStream.read(buf)) != -1) {
					outputStream.write(buf, 0, ch);
				}
			}
			return file;
		} catch (IOException e) {
			Log.e(getClass().getName(), e.getMessage() == null ? e.toString() : e.getMessage());
		}
		return null;
	}

	@Override
	protected void onPostExecute(Object f) {
		if (listener != null) {
			// fileName is assigned in doInBackground, so it is null if the task failed before
			// reading params[1].
			listener.finish(fileName);
		}
		if (f != null) {
			Toast.makeText(context.getApplicationContext(), "文件已下载至" + FILE_DIR + "/"
					+ ((File) f).getName(), Toast.LENGTH_LONG).show();
			openFile((File) f);// 打开文件
		} else {
			Toast.makeText(context.getApplicationContext(), "文件不存在", Toast.LENGTH_SHORT).show();
		}
		super.onPostExecute(f);
	}

	private void openFile(File file) {
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			String packageName = context.getPackageName(); // 与主项目中的Manifest保持相同
			// The authority is the app's package name plus ".fileprovider" and must match a
			// provider declared in the manifest; the read grant lets the viewing app open the
			// content URI.
			intent.setDataAndType(FileProvider.getUriForFile(context, packageName + ".fileprovider", file),
					getMimeType(file.getName()));
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			context.startActivity(intent);
		} catch (Exception e) {
			// Failures such as having no app to view the file are shown as a toast instead of
			// being thrown.
			Toast.makeText(context.getApplicationContext(), e.getMessage(), Toast.LENGTH_LONG).show();
			Log.e(getClass().getName(), e.getMessage() == null ? e.toString() : e.getMessage());
		}
	}

	public static String getMimeType(String url) {
		if (url.endsWith(".jpg") || url.endsWith(".png") || url.endsWith(".jpeg") || url.endsWith(".gif")) {
			return "image/*";
		} else if (url.endsWith(".doc") || url.endsWith(".docx")) {
			return "application/msword";
		} else if (url.endsWith(".pdf")) {
			return "application/pdf";
		} else if (url.endsWith(".rar") || url.endsWith(".zip")) {
			return "application/x-rar-compressed";
		} else if (url.endsWith(".xls") || url.endsWith(".xlsx")) {
			return "application/vnd.ms-excel";
		} else if (url.endsWith(".txt") || url.endsWith(".xml")) {
			return "text/plain";
		} else if (url.endsWith(".ppt")) {
			return "application/vnd.ms-powerpoint";
		} else if (url.endsWith(".mp4")) {
			return "video/*";
		} else if (url.endsWith(".mp3") || url.endsWith(".wav")) {
			return "audio/*";
		} else {
			return "*/*";
		}
	}

	public interface DownFinishListen {
		void finish(String filename);
	}

}
