/*
 * The setters either fill params, the key-value map handed to each platform share, or set package
 * fields that MySharePlatformView reads. The panel reads the title and hidden flags when show
 * builds it. It reads params, listener and customizeCallback only when a button is clicked, so
 * those can still change while the panel is up.
 */
package com.teldelix.onekeyshare;

import android.app.Dialog;
import android.content.Context;

import java.util.HashMap;

/**
 * The app's own one-click share: collects what is to be shared, then shows the share panel
 * (MySharePlatformView) in a dialog. A platform chosen there is handed to ShareSDK.
 */
public class OnekeyShare {
	/**
	 * Keys are the strings the setters use; for example, setUrl(x) stores x under "url", which the
	 * panel's copy and preview buttons read.
	 */
	final HashMap<String, String> params = new HashMap<String, String>();
	Context shopActivity;
	/**
	 * Told the button index before the panel acts on any click; may be null.
	 */
	MySharePlatformView.ShareDialogOnClickListener listener;
	String tvShareTitle;
	int notificationIcon;
	String notificationTitle;
	boolean flag;
	boolean silent;
	/**
	 * These four hide the copy, preview, edit and delete buttons, in that order; they are false by
	 * default, so all four show.
	 */
	boolean btnCopyInfoHidden;
	boolean btnPreHidden;
	boolean btnEditHidden;
	boolean btnDelHidden;

	public void setMyShopActvity(Context context) {
		shopActivity = context;
	}

	public void setShareDialogOnClickListener(MySharePlatformView.ShareDialogOnClickListener l) {
		listener = l;
	}

	public void setNotification(int icon, String title) {
		notificationIcon = icon;
		notificationTitle = title;
	}

	public void setTvShareTitle(String title) {
		tvShareTitle = title;
	}

	public void setTitle(String title) {
		params.put("title", title);
	}

	public void setTitleUrl(String url) {
		params.put("titleUrl", url);
	}

	public void setText(String text) {
		params.put("text", text);
	}

	public void setImageUrl(String url) {
		params.put("imageUrl", url);
	}

	public void setUrl(String url) {
		params.put("url", url);
	}

	public void setSite(String site) {
		params.put("site", site);
	}

	public void setSiteUrl(String url) {
		params.put("siteUrl", url);
	}

	public void setComment(String comment) {
		params.put("comment", comment);
	}

	public void setProductId(String id) {
		params.put("productId", id);
	}

	public void setStoreId(String id) {
		params.put("storeId", id);
	}

	public void setCaller(String caller) {
		params.put("caller", caller);
	}

	public void setShareType(String type) {
		params.put("shareType", type);
	}

	public void setRebate(String rebate) {
		params.put("rebate", rebate);
	}

	public void setIntegral(String integral) {
		params.put("integral", integral);
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void setSilent(boolean silent) {
		this.silent = silent;
	}

	public void setBtnCopyInfoHidden(boolean hidden) {
		btnCopyInfoHidden = hidden;
	}

	public void setBtnPreHidden(boolean hidden) {
		btnPreHidden = hidden;
	}

	public void setBtnEditHidden(boolean hidden) {
		btnEditHidden = hidden;
	}

	public void setBtnDelHidden(boolean hidden) {
		btnDelHidden = hidden;
	}

	/** Shows the share panel over the given screen. */
	public void show(Context context) {
		// Each call builds a fresh dialog and panel; the panel gets the dialog so it can dismiss
		// it after a click.
		Dialog dialog = new Dialog(context);
		dialog.setContentView(new MySharePlatformView(context, this, dialog));
		dialog.show();
	}

	/**
	 * Called with each platform and a copy of params just before ShareSDK gets them; when null,
	 * this step is skipped.
	 */
	ShareContentCustomizeCallback customizeCallback;

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		customizeCallback = callback;
	}
}
