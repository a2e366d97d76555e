/*
 * Static helper that keeps one tracked, animated loading dialog. Show and dismiss requests are
 * posted as messages to a single static Handler, so they run one after another on its thread, the
 * one whose looper was current when the class was loaded. A show replaces any current dialog with
 * a new one built by createLoadingDialog for the sent context, and a dismiss removes it. An
 * optional caller Handler, kept in mHandler, gets message 155 when the user cancels with back;
 * createLoadingDialogGif builds a variant that shows an animation file in a WebView.
 */
package com.teldelix.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.teldelix.R;
import com.teldelix.util.Contents;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class LoadingDialog {
	/**
	 * The flag is set only by the handler and setShowing, so it stays true after a back-press
	 * cancel; showing() asks the dialog itself instead.
	 */
	public static boolean isShowing() {
		return isShowing;
	}

	public static boolean showing() {
		if (mdialog != null && mdialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}

	public static void setShowing(boolean isShowing) {
		LoadingDialog.isShowing = isShowing;
	}

	/**
	 * Caller's Handler told about user cancellation; replaced on each two-argument show, kept by a
	 * one-argument show, and cleared on every dismiss request.
	 */
	private static Handler mHandler = null;
	private static LoadingDialog mProgressDialog;
	private static Dialog mdialog = null;
	private static boolean isShowing = false;

	private static final int SHOW_PROGRESS_DIALOG = 1;
	private static final int DISMISS_PROGRESS_DIALOG = 2;

	@SuppressLint("HandlerLeak")
	private static final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			try {
				switch (msg.what) {
				case SHOW_PROGRESS_DIALOG:// 显示
					// The previous dialog is dismissed and dropped before a new one is built, so
					// repeated show requests leave one visible dialog tracked by mdialog.
					if (mdialog != null) {
						if (mdialog.isShowing()) {
							mdialog.dismiss();
						}
						mdialog = null;
					}
					mdialog = createLoadingDialog((Context) msg.obj);
					mdialog.show();
					isShowing = true;
					break;
				case DISMISS_PROGRESS_DIALOG:// 隐藏
					if (mdialog != null) {
						mdialog.dismiss();
						mdialog = null;
						isShowing = false;
					}
					// The cancel handler is cleared even when no dialog was showing.
					mHandler = null;
					break;
				default:
					break;
				}
			} catch (Exception e) {
			}
		};
	};

	public static void showProgressDialog(Context context, Handler handler) {
		LoadingDialog.mHandler = handler;
		showProgressDialog(context);
	}

	/**
	 * The context is carried with the message, so each request uses the context it was sent with.
	 */
	public static void showProgressDialog(Context context) {
		try {
			handler.obtainMessage(SHOW_PROGRESS_DIALOG, context).sendToTarget();
		} catch (Exception e) {
		}
	}

	public static void dismissProgressDialog() {
		try {
			handler.sendEmptyMessage(DISMISS_PROGRESS_DIALOG);
		} catch (Exception e) {
		}
	}

	@SuppressLint("NewApi")
	public static Dialog createLoadingDialog(final Context context) {
		// 首先得到整个View
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_loading1, null);
		// 获取整个布局
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		// 页面中的LoadingView
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.iv_loading);
		// 加载动画
		Animation hyperspaceJumpAnimation = AnimationUtils.loadAnimation(context, R.anim.dialog_loading);
		// 使用start方法加载动画
		spaceshipImage.startAnimation(hyperspaceJumpAnimation);
		// 创建自定义样式的Dialog
		Dialog loadingDialog = new Dialog(context, R.style.Dialog_loading1);

		try {
			// Back cancels and notifies mHandler, but a touch outside does not.
			loadingDialog.setCancelable(true);
			// 点击外部不可取消
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mHandler != null) {
						// The cancel only reports; mdialog and isShowing are reset only by a
						// dismiss request.
						mHandler.sendEmptyMessage(155);
					}
				}
			});

			// 设置布局
			loadingDialog.setContentView(v, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return loadingDialog;
	}

	@SuppressLint("NewApi")
	public static Dialog createLoadingDialogGif(final Context context) {
		Dialog loadingDialog = new Dialog(context, R.style.Dialog_loading);
		LayoutInflater inflater = LayoutInflater.from(context);
		View v = inflater.inflate(R.layout.dialog_loading, null);
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.dialog_view);
		ImageView view = (ImageView) v.findViewById(R.id.img);
		WebView gifWebView = (WebView) v.findViewById(R.id.webViewGif);

		// From Honeycomb on, the WebView draws in software, and its background is set fully
		// transparent so only the image shows.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			gifWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		gifWebView.setBackgroundColor(0);

		// KitKat and later fit the page to the view width through wide viewport and overview mode;
		// older versions turn off zoom and lay out in a single column.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			gifWebView.getSettings().setUseWideViewPort(true);
			gifWebView.getSettings().setLoadWithOverviewMode(true);

		} else {
			gifWebView.getSettings().setSupportZoom(false);// 禁止缩放
			gifWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		}

		OutputStream outStream = null;
		InputStream is = null;
		// 首次使用时把加载动画资源复制到本地文件
		File file = new File(Contents.imagepath + "ic_loading.gif");
		try {
			// Copied only when the file is absent, in 1024-byte chunks, so later calls reuse the
			// copy; outStream is set to null after a full copy so finally does not delete the
			// file.
			if (!file.exists()) {
				outStream = new FileOutputStream(file);
				is = context.getResources().openRawResource(R.drawable.jys_logo);
				byte[] buf = new byte[1024];
				int ch = -1;
				while ((ch = is.read(buf)) != -1) {
					outStream.write(buf, 0, ch);
				}
				outStream.flush();
				outStream.close();
				outStream = null;
			}

			// Loaded through a file URL built from the same path that was just checked or written.
			String url = "file://" + Contents.imagepath + "ic_loading.gif";
			gifWebView.loadUrl(url);

			loadingDialog.setCancelable(true);
			loadingDialog.setCanceledOnTouchOutside(false);
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(155);
					}
				}
			});
			loadingDialog.setContentView(v, new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,
					android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		} catch (Exception e) {
			// On a copy failure the rest of the try is skipped, so the returned dialog has no
			// content view or cancel listener.
			e.printStackTrace();
		} finally {
			try {
				if (outStream != null) {
					try {
						outStream.flush();
						outStream.close();
					} catch (Exception e) {
					}
					// The copy did not finish, so the partial file is removed and copied again next time.
					file.delete();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
			}
		}
		return loadingDialog;
	}
}
