/*
 * Lists the four download states and, through handleRefresh, sends each state to the matching
 * DownloadHandler callback, so a caller holding a status can run the handler without a switch.
 * DownloadNotifier implements the handler interface, while DownloadController calls the handler
 * methods directly instead of going through handleRefresh.
 */
package com.teldelix.download;

/**
 * 枚举下载状态
 * 
 */

public enum DownloadStatus {
	DOWNLOAD_VALID {

		@Override
		public void handleRefresh(DownloadHandler handler) {
			handler.handleDownLoadValid();
		}
	},
	DOWNLOADING {
		@Override
		public void handleRefresh(DownloadHandler handler) {
			handler.handleDownloading();			
		}
	},
	WAIT_DOWNLOAD {

		@Override
		public void handleRefresh(DownloadHandler handler) {
			handler.handleWaitDownload();
		}
	},
	DOWNLOAD_FAILED {

		@Override
		public void handleRefresh(DownloadHandler handler) {
			handler.handleDownloadFailed();
		}
	};
	public static final String KEY_BUNDLE_CURRENT_DOWNLOAD_SIZE = "currentDownloadSize";

	/**
	 * Each constant overrides this to call exactly one callback of the handler.
	 */
	public abstract void handleRefresh(DownloadHandler handler);

	/**
	 * Callbacks a status display must provide, one for each state constant above.
	 */
	public interface DownloadHandler {

		/**
		 * 处理下载有效情况
		 */
		public void handleDownLoadValid();

		/**
		 * 处理下载失败
		 */
		public void handleDownloadFailed();

		/**
		 * 处理下载中情况
		 */
		public void handleDownloading();

		/**
		 * 等待下载
		 */
		public void handleWaitDownload();
	}

}
