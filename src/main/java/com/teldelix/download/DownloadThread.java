/*
 * Downloads one apk on an executor thread. It recreates the file at Contents.apkpath, streams the
 * HTTP body into it, and reports progress and result through DownloadController. After a complete
 * download it records the size, version and file path in DownloadSharedPreferences and may open
 * the installer. run() reads the download flag set inside download() to decide whether to record
 * the result. Its finally block always removes the url from DownloadExcutor's running table, so
 * the url can be downloaded again after this run ends.
 */
package com.teldelix.download;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.teldelix.util.ApkUtil;
import com.teldelix.util.Contents;

import java.io.Closeable;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;

/**
 * 文件下载线程
 * 
 */
public class DownloadThread implements Runnable {
	ApkUtil apk = null;
	/**
	 * Becomes true only when the bytes read equal apk.size; run() records and installs the file
	 * only then.
	 */
	private boolean download = false;
	private RandomAccessFile randomAccessFile;
	private File apkFile;
	private DownloadSharedPreferences dsp = null;
	private Context mAppContext = null;

	public DownloadThread(ApkUtil apkUtil, Context context) {
		apk = apkUtil;
		dsp = DownloadSharedPreferences.getInstance(context);
		mAppContext = context.getApplicationContext();

	}

	/**
	 * 下载文件，记录下载结果，并在需要时启动安装
	 */
	@Override
	public void run() {
		// WAIT_DOWNLOAD is reported before any file or network work starts.
		System.out.println("DownloadThread run");
		// 告诉代理通知器，让它去切换状态
		DownloadController.getController().notifyController(apk,
				DownloadStatus.WAIT_DOWNLOAD, mAppContext);
		try {
			// Threads that share the same ApkUtil instance run this section one at a time.
			synchronized (apk) {
				// createRandomAccessFile returns false whenever it does not throw, so download()
				// always runs after the file opens.
				if (!this.createRandomAccessFile()) {

					download(randomAccessFile);
					this.close(randomAccessFile);
				}

				if (download) {

					// All three values are rewritten only after a valid download;
					// createRandomAccessFile set size and version to "0" before the transfer
					// began.
					DownloadSharedPreferences.getInstance(mAppContext)
							.putStringValue("downloadedsize",
									String.valueOf(apk.size));
					DownloadSharedPreferences.getInstance(mAppContext)
							.putStringValue("downloadedversion", apk.vcode);
					DownloadSharedPreferences.getInstance(mAppContext)
							.putStringValue("installurl", apkFile.getPath());
					// The installer opens by itself only when "shownotify" is true.
					if (DownloadSharedPreferences.getInstance(mAppContext)
							.getBooleanValue("shownotify")) {
						installAPK();
					}

				}
			}
		} catch (Exception e) {
			// Reached for exceptions from file creation or preference writes; download() catches
			// its own network and write errors.
			DownloadController.getController().notifyController(apk,
					DownloadStatus.DOWNLOAD_FAILED, mAppContext);
			e.printStackTrace();
		} finally {
			// Runs on every path, so the file is closed and the url leaves the running table even
			// after a failure.
			this.close(randomAccessFile);
			DownloadExcutor.getInstance().removeDownloadingList(apk.url);
		}
	}

	@SuppressWarnings("static-access")
	Boolean createRandomAccessFile() throws FileNotFoundException, IOException {

		// Every DownloadThread writes to this same path, whatever its url.
		apkFile = new File(Contents.apkpath);
		File filedownload = new File(Contents.apkdir);
		if (!filedownload.exists()) {
			//创建多级目录
			filedownload.mkdirs();
		}
		// An existing file is deleted and recreated empty, so bytes from an earlier download never
		// remain.
		if (apkFile.exists()) {
			//首先删除原文件
			apkFile.delete();
			apkFile.createNewFile();
		}
		// In "rwd" mode each write reaches the storage device before write() returns.
		randomAccessFile = new RandomAccessFile(apkFile, "rwd");
		this.setPermission();// 设置权限
		// The file is empty at this point, so any nonzero apk.offset starts the writes at that
		// position and leaves a gap before it.
		randomAccessFile.seek(apk.offset);// 定位到已下载的位置

		// Resetting size and version to "0" makes sure a half-written file is never recorded as a
		// finished download.
		DownloadSharedPreferences.getInstance(mAppContext).putStringValue(
				"downloadedsize", "0");
		DownloadSharedPreferences.getInstance(mAppContext).putStringValue(
				"downloadedversion", "0");
		return false;

	}

	HttpURLConnection createConnection(ApkUtil apk) throws IOException,
			ProtocolException {
		URL url = new URL(apk.url);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		// The connection must open within 30 s, and a wait longer than 10 s between reads throws,
		// which download() reports as DOWNLOAD_FAILED.
		conn.setConnectTimeout(30000);
		conn.setReadTimeout(10000);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.connect();
		return conn;

	}

	void download(RandomAccessFile randomAccessFile) {
		InputStream is = null;
		HttpURLConnection conn = null;
		try {
			conn = createConnection(apk);
			// The status code is read but not checked; for HTTP error responses getInputStream
			// throws, and the catch below reports the failure.
			conn.getResponseCode();
			long size = 0;
			is = conn.getInputStream();
			int length = -1;
			// The response is read in 10 KB chunks.
			byte[] buffer = new byte[1024 * 10];
			while ((length = is.read(buffer)) != -1) {
				randomAccessFile.write(buffer, 0, length);

				size = size + length;
				// Each chunk advances the apk's offset and posts a DOWNLOADING update, so progress
				// is refreshed about once per 10 KB.
				apk.addOffset(length);
				DownloadController.getController().notifyController(apk,
						DownloadStatus.DOWNLOADING, mAppContext); // 通知进度

			} // 有效

			// Only an exact match counts as valid; size counts just this call's bytes. For
			// example, a 2,048,000-byte apk whose stream ends at 2,000,000 is reported as failed.
			if (size == apk.size) {

				download = true;
				DownloadController.getController().notifyController(apk,
						DownloadStatus.DOWNLOAD_VALID, mAppContext);

			}
			// 无效
			else {

				DownloadController.getController().notifyController(apk,
						DownloadStatus.DOWNLOAD_FAILED, mAppContext);

			}
			System.out.println("download size=" + size);
			System.out.println("apk size=" + apk.size);
		} catch (Exception ex) {
			DownloadController.getController().notifyController(apk,
					DownloadStatus.DOWNLOAD_FAILED, mAppContext);
			ex.printStackTrace();
		} finally {
			// Disconnecting and closing the stream happen on success and failure alike.
			if (conn != null) {
				conn.disconnect();
			}
			this.close(is);
		}
	}

	/**
	 * Accepts null, and any IOException from close is only printed.
	 */
	private void close(Closeable closeable) {
		try {
			if (null != closeable) {
				closeable.close();
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 继续安装，使用FLAG_ACTIVITY_NEW_TASK     
	private void installAPK() {
		try {
			File apkfile = apkFile;
			Uri u = Uri.parse("file://" + apkfile.getPath());
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.setDataAndType(u, "application/vnd.android.package-archive");
			i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// The activity starts from the application context, which is why the intent carries
			// FLAG_ACTIVITY_NEW_TASK.
			mAppContext.startActivity(i);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 通过反射设置文件权限为0644
	private void setPermission() {
		try {
			// Octal 0644 gives the owner read and write access, and read access to everyone else.
			int mode = 0644;
			Class<?> clsFileUtils = Class.forName("android.os.FileUtils");
			Object objFileUtils = clsFileUtils.newInstance();
			Method ms[] = clsFileUtils.getDeclaredMethods();
			// Calls every declared method named setPermissions with the same four arguments. The
			// first exception, such as a mismatched overload, ends the loop and is only printed,
			// and the file keeps its default mode.
			for (int i = 0; i < ms.length; i++) {
				if (ms[i].getName().equals("setPermissions")) {
					ms[i].invoke(objFileUtils, apkFile.getPath(), mode, -1, -1);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
