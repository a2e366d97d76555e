/*
 * Builds a vertical panel of a title and eight buttons, each tagged with its index into LABELS. A
 * click is first reported to the OnekeyShare's listener, then acted on by index. The dialog
 * holding the panel is dismissed whichever button was pressed.
 */
package com.teldelix.onekeyshare;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

/**
 * The share panel: one button a platform, then copy link, preview, edit and delete. Every click is
 * reported to the ShareDialogOnClickListener with the button's index, then acted on.
 */
public class MySharePlatformView extends LinearLayout implements View.OnClickListener {
	/** Told which panel button was pressed: platforms first, then copy, preview, edit, delete. */
	public interface ShareDialogOnClickListener {
		void onClick(int itembtn);
	}

	/**
	 * The order matches the first four LABELS, so a button index below PLATFORMS.length is also
	 * that platform's index here.
	 */
	private static final String[] PLATFORMS = {"Wechat", "WechatMoments", "QQ", "SinaWeibo"};
	private static final String[] LABELS = {"微信好友", "微信朋友圈", "QQ", "新浪微博", "复制链接", "预览", "编辑", "删除"};

	private final OnekeyShare mShare;
	private final Dialog mDialog;

	public MySharePlatformView(Context context, OnekeyShare share, Dialog dialog) {
		super(context);
		mShare = share;
		mDialog = dialog;
		setOrientation(VERTICAL);
		TextView title = new TextView(context);
		title.setText(share.tvShareTitle);
		addView(title);
		// The four platform buttons are never hidden. The rest follow the OnekeyShare flags read
		// here, so those flags must be set before show.
		boolean[] hidden = {false, false, false, false, share.btnCopyInfoHidden, share.btnPreHidden,
				share.btnEditHidden, share.btnDelHidden};
		for (int i = 0; i < LABELS.length; i++) {
			Button button = new Button(context);
			button.setText(LABELS[i]);
			button.setTag(i);
			button.setOnClickListener(this);
			button.setVisibility(hidden[i] ? GONE : VISIBLE);
			addView(button);
		}
	}

	@Override
	public void onClick(View v) {
		int index = (Integer) v.getTag();
		if (mShare.listener != null) {
			mShare.listener.onClick(index);
		}
		String url = mShare.params.get("url");
		if (index < PLATFORMS.length) {
			// A copy of the shared params, so the customize callback can change them for this
			// platform without affecting what later clicks see.
			HashMap<String, String> params = new HashMap<String, String>(mShare.params);
			if (mShare.customizeCallback != null) {
				mShare.customizeCallback.onShare(PLATFORMS[index], params);
			}
			ShareSDK.share(getContext(), PLATFORMS[index], params);
		} else if (index == PLATFORMS.length) {
			// Index 4 copies the url to the clipboard, labelled with the title.
			ClipboardManager clipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setPrimaryClip(ClipData.newPlainText(mShare.params.get("title"), url));
		} else if (index == PLATFORMS.length + 1 && url != null) {
			// Index 5 opens the url in a viewer only when one is set; indexes 6 and 7 do nothing
			// here beyond telling the listener.
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		mDialog.dismiss();
	}
}
