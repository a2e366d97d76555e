/*
 * Base for the app's fragments, offering BaseActivity's toolbar, share, HTTP-reply and
 * view-cleanup helpers reworked to act on a root view the caller passes in. The share helpers
 * build an OnekeyShare that setShareFrameBtnVisibility then shows. The startActivity override and
 * the share helpers rely on mContext, which must hold the host Activity because startActivity
 * casts it. Replies count as successful only with ResultCode "1000" and, when datatag is set, a
 * Data value other than "null" that is longer than six characters.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.onekeyshare.MySharePlatformView;
import com.teldelix.onekeyshare.OnekeyShare;
import com.teldelix.task.PublicAsyncTask;
import com.teldelix.util.Contents;

import org.json.JSONObject;

/**
 * NewApi lint is suppressed, so destroyView guards setBackground with an SDK_INT check by hand.
 */
@SuppressLint("NewApi")
public class BaseFragment extends Fragment implements View.OnClickListener {

	protected Context mContext = null;


	@Override
	public void onClick(View view) {

	}


	//统一的toolbar设置
	public void setToolBar(View view,CharSequence title){
		((TextView)view.findViewById(R.id.title_txt)).setText(title);
	}
	//统一的toolbar设置
	public void setToolBarSearch(View view,OnClickListener searchListener){
		// Does nothing unless search_txt exists. Then title_txt2 must exist, and both it and the
		// button open search; unlike the activity version, no title text is set.
		ImageButton searchBtn= (ImageButton)view.findViewById(R.id.search_txt);
        if(searchBtn!=null){
			searchBtn.setVisibility(View.VISIBLE);
			view.findViewById(R.id.title_txt2).setVisibility(View.VISIBLE);
			view.findViewById(R.id.title_txt2).setOnClickListener(searchListener);
			searchBtn.setOnClickListener(searchListener);
		}
	}

	//统一的toolbar设置

	public void setToolBarSearch2(View view, String title, OnClickListener searchListener, OnClickListener backListener){


		ImageButton searchBtn= (ImageButton) view.findViewById(R.id.search_txt);
		ImageButton backBtn = ((ImageButton) view.findViewById(R.id.back_btn));
		TextView title_txt2 = ((TextView) view.findViewById(R.id.title_txt2));
		// Wires only when both the search and back buttons exist; title_txt2 is then required and
		// shares the search listener.
		if (searchBtn != null && backBtn != null){
			searchBtn.setVisibility(View.VISIBLE);
			backBtn.setVisibility(View.VISIBLE);
			view.findViewById(R.id.title_txt2).setVisibility(View.VISIBLE);
			title_txt2.setText(title);
			title_txt2.setOnClickListener(searchListener);
			searchBtn.setOnClickListener(searchListener);
			backBtn.setOnClickListener(backListener);
		}
	}

	//统一的toolbar设置
	public void setToolBarAction(View view, CharSequence title, CharSequence actionTxt, OnClickListener searchListener){
		((TextView) view.findViewById(R.id.title_txt)).setText(title);
		// title_txt is required; action_txt is optional and, when present, gets the label and
		// listener.
		Button actionBtn= (Button)view.findViewById(R.id.action_txt);
		if(actionBtn!=null){
			actionBtn.setVisibility(View.VISIBLE);
			actionBtn.setText(actionTxt);
			actionBtn.setOnClickListener(searchListener);
		}
	}

	/**
	 * 处理HTTP请求结果
	 * @param jo
	 * @param showtag
	 * @return
	 */
	protected boolean handleHttpResult(JSONObject jo,boolean datatag,boolean showtag)
	{
		boolean result =  false;

		try
		{
			// Same rule as BaseActivity's JSONObject overload: with datatag, Data must not be
			// "null" and must exceed six characters, so "[]" fails. Any exception, including one
			// from a null jo, returns false.
			if(jo.getString("ResultCode").equals("1000"))
			{
				if(!datatag)
				{
					result =  true;
				}
				else
				{
					if((!jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length()> 6)  || !datatag)
					{
						result =  true;
					}
					else
					{
						result =  false;
					}

				}

			}
			else
			{
				result =  false;
			}

			if(!result){
				if(showtag)
				{
					// Failures are toasted on the host activity, and only when showtag is set.
					Toast.makeText(getActivity(),jo.getString("Message"),Toast.LENGTH_SHORT).show();
				}
			}

		}
		catch (Exception e)
		{
			result =  false;
		}

		return result;
	}

	@Override
	public void startActivity(Intent intent) {
		// Launches through mContext rather than the fragment, so the cast to Activity can apply
		// the slide transition right after the start.
		mContext.startActivity(intent);
		((Activity) mContext).overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
	}

	/**
	 * Null tasks are ignored; otherwise cancel(true) is requested.
	 */
	protected void cancelTask(PublicAsyncTask task){
		if(task!=null){
			task.cancel(true);
		}
	}


	/***
	 * 跳转activity
	 * @param classz 对应参数的activity
	 */
	public void turnToActivity(Class<?> classz){
		// Goes through the host activity's startActivity, not this fragment's override.
		getActivity().startActivity(new Intent(getActivity(), classz));
	}

	/**
	 * 快捷分享对话框
	 */
	public OnekeyShare setShareParam(String title, String msg, String img, String url, MySharePlatformView.ShareDialogOnClickListener shareDialogOnClickListener, boolean showEditText, String storeId, String productId, String rebates, String integral, String shareType) {
		// Built the same way as in BaseActivity. A gif, empty or null image falls back to the
		// launcher icon, and shareAppGoods is set only for a non-empty product id. The result is
		// shown later by setShareFrameBtnVisibility.
		OnekeyShare oks = new OnekeyShare();
		oks.setMyShopActvity(mContext);
		oks.setShareDialogOnClickListener(shareDialogOnClickListener);
		oks.setNotification(R.drawable.ic_launcher, getResources().getString(R.string.app_name));
		oks.setTitle(title);
		oks.setTitleUrl(url);
		if (showEditText) {
			oks.setText(getString(R.string.myshop_share_text));
		} else {
			oks.setText(msg);
		}
		oks.setFlag(showEditText);
		if (img != null && !TextUtils.isEmpty(img) && !img.endsWith(".gif")) {
			oks.setImageUrl(img);
		} else {
			oks.setImageUrl(Contents.url_image + "images/ic_launcher.png");
		}
		oks.setUrl(url);
		oks.setSite(getResources().getString(R.string.app_name));// 分享连接的名字
		oks.setSiteUrl(url);// 分享链接
		oks.setComment(getString(R.string.MyShopActivity_share_des));// 对该分享内容的评论文字。
		oks.setProductId(productId);
		oks.setStoreId(storeId);
		oks.setSilent(false);

		if (productId != null && !productId.equals("")) {
			oks.setCaller("shareAppGoods");
		}

		oks.setShareType(shareType);

		oks.setRebate(rebates);
		oks.setIntegral(integral);
		return oks;
	}

	/**
	 * Sets the four hidden flags before show, which must come last.
	 */
	public void setShareFrameBtnVisibility(OnekeyShare oks, boolean isBtnCopyInfoHidden, boolean isBtnPreHidden, boolean isBtnEditHidden, boolean isBtnDelHidden) {
		oks.setBtnCopyInfoHidden(isBtnCopyInfoHidden);
		oks.setBtnPreHidden(isBtnPreHidden);
		oks.setBtnEditHidden(isBtnEditHidden);
		oks.setBtnDelHidden(isBtnDelHidden);
		oks.show(mContext);
	}
	/**
	 * Clears the background and ImageView drawables and their callbacks, as in BaseActivity. Null
	 * views are ignored and exceptions are printed.
	 */
	protected void destroyView(View v)
	{
		if(v != null)
		{
			try
			{
				Drawable d= v.getBackground();
				if(d != null)
				{
					d.setCallback(null);
					if (Build.VERSION.SDK_INT < 16)
					{
						v.setBackgroundDrawable(null);
					}
					else
					{
						v.setBackground(null);
					}
					v.setBackgroundResource(0);

				}

				if(v instanceof ImageView)
				{
					Drawable dw = ((ImageView)v).getDrawable();
					if(dw != null)
					{
						dw.setCallback(null);
						((ImageView)v).setImageDrawable(null);
						((ImageView)v).setImageResource(0);
					}
				}

				v.destroyDrawingCache();

			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	public void setToolBar1(View view, boolean isSearch, OnClickListener menuClickListener, OnClickListener searchClickListener) {
		// menu_btn, search_txt, title_txt and search_btn are used without null checks, so the
		// layout must contain all four. isSearch chooses between the search field with its button
		// and the plain title.
		ImageButton searchBtn = (ImageButton) view.findViewById(R.id.search_btn);
		ImageButton menuBtn = (ImageButton) view.findViewById(R.id.menu_btn);
		menuBtn.setImageResource(R.drawable.ic_list_white_36dp);

		TextView searchTxt = (TextView) view.findViewById(R.id.search_txt);
		searchTxt.setOnClickListener(searchClickListener);

		if (isSearch) {
			searchTxt.setVisibility(View.VISIBLE);
			view.findViewById(R.id.title_txt).setVisibility(View.GONE);
			view.findViewById(R.id.search_btn).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.search_txt).setVisibility(View.GONE);
			view.findViewById(R.id.title_txt).setVisibility(View.VISIBLE);
			view.findViewById(R.id.search_btn).setVisibility(View.GONE);
		}

		if (menuBtn != null)
			menuBtn.setOnClickListener(menuClickListener);
		if (searchBtn != null)
			searchBtn.setOnClickListener(searchClickListener);
	}

	public void setToolBar3(View view, CharSequence title, int resId, OnClickListener onActionClickListener) {
		((TextView) view.findViewById(R.id.title_txt)).setText(title);
		// The back button finishes the host activity with the slide animation.
		ImageButton backBtn = (ImageButton) view.findViewById(R.id.back_btn);
		if (backBtn != null) {

			backBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
				}
			});
		}
		// The action icon and listener are set, but its visibility stays as the layout defines it.
		ImageButton action = (ImageButton) view.findViewById(R.id.action_btn);
		if (action != null) {
			action.setImageResource(resId);
			action.setOnClickListener(onActionClickListener);
		}
	}
}
