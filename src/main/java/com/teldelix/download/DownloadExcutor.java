/*
 * Runs download tasks on a three-thread pool and keeps a table of running DownloadThreads keyed by
 * url, so one url is not downloaded twice at once. execute(ApkUtil, Context) checks the table,
 * starts a DownloadThread and records it. The thread's own finally block, or DownloadController on
 * a terminal status, removes the entry through removeDownloadingList. After shutdown(),
 * execute(Runnable) builds a fresh pool, but submit() uses the current pool as it is.
 */
package com.teldelix.download;

import android.content.Context;

import com.teldelix.util.ApkUtil;

import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * @description DownloadExcutor handler multiple download tasks
 * 
 */
public class DownloadExcutor {
	private static DownloadExcutor excutor = new DownloadExcutor();
	/**
	 * At most three downloads run at once; further tasks wait in the pool's queue.
	 */
	private final int THREAD_POOL_FIX = 3;
	private ExecutorService exec;
	private Hashtable<String, DownloadThread> downloadingList = null;
	private String LOG_TAG="DownloadExcutor";
	private DownloadExcutor() {
		exec = Executors.newFixedThreadPool(THREAD_POOL_FIX);
		downloadingList = new Hashtable<String, DownloadThread>();
	}

	public synchronized static DownloadExcutor getInstance() {

		return excutor;
	}

	/**
	 * 执行指定的线程任务
	 */
	public synchronized void execute(Runnable runable) {
		// A shut-down ExecutorService rejects new tasks, so a new pool replaces it before the task
		// is handed over.
		if (exec.isShutdown()) {
			exec = Executors.newFixedThreadPool(THREAD_POOL_FIX);
		}
		exec.execute(runable);

	}

	public synchronized void shutdown() {
		exec.shutdown();
	}
	public synchronized void submit(Runnable runable) {
		exec.submit(runable);
	}
	

	/**
	 * check it has task which to excute
	 * @return whether has task
	 */
	public synchronized boolean hasTask(ApkUtil apk) {
		return downloadingList.containsKey(apk.url);
	}
	public synchronized boolean hasThread() {
		return (downloadingList.size()> 0?true:false);
	}
	/**
	 * 执行下载任务
	 * @return false if the task is already running
	 */
	public synchronized boolean execute(ApkUtil apk, Context context) {
		// The check and the put happen under this object's lock. removeDownloadingList takes the
		// same lock, so a fast-finishing task cannot remove its entry before this put has stored
		// it.
		if (!downloadingList.containsKey(apk.url)) {
			DownloadThread thread = new DownloadThread(apk, context);
			execute(thread);
			//save the task
			downloadingList.put(apk.url, thread);			
			return true;
		}
		else {
			return false;
		}
	}
	/**
	 * 移除下载任务
	 */
	public synchronized void removeDownloadingList(String url) {

		// Removing a url that is not present does nothing, so the thread and the controller may
		// both call this for the same download.
		downloadingList.remove(url);
	}
}
