/*
 * Shows conversations from a JSONArray of message objects, or a single placeholder row when the
 * array is empty. getView chooses between getMessageView and initShopGoodNullView. getMessageView
 * reuses or builds a row through generateMessageView, then fills the avatar, store name, content,
 * time and unread badge. initShopGoodNullView inflates a new placeholder layout on each call. The
 * array comes from the constructor and can be swapped by updateGoodsData. The array must not be
 * null, because getCount and getView read its length directly.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.util.FontManager;
import com.teldelix.util.StringUtils;
import com.teldelix.util.UILApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrivateMessageAdapter extends BaseAdapter
{
	private Context mContext;
	
	private JSONArray messageJsonArray;
	
	/**
	 * Only the value getCount returned last; getView does not read it.
	 */
	private int mCount = 0;
	
	private static final String TAG="PrivateMessageAdapter";
	
	 /**
	  * Widgets of the placeholder row, rebuilt each time the placeholder is inflated.
	  */
	 private  MyShopListAdapter.ShopGoodNullView           mShopGoodNullView           = null;
	 
	 /**
	  * Swaps the array without calling notifyDataSetChanged, so the list shows the new data only
	  * after the caller refreshes it.
	  */
	 public void updateGoodsData(JSONArray newData)
		{
			messageJsonArray = newData;
		}
	
	public PrivateMessageAdapter(Context context, JSONArray newData)
	{
		mContext = context;
		messageJsonArray = newData;
	}
	
	private class ItemMessageView
	{
		ImageView iv_head;
		TextView tv_name;
		TextView tv_chat_content;
		TextView tv_chat_time;
		TextView tv_not_read;
	}
	
	// An empty list still shows one row: the "no messages" placeholder
	@Override
	public int getCount() {
		if (messageJsonArray.length() == 0)
		{
			mCount = 1;
		}
		else
		{
			mCount = messageJsonArray.length();
		}
		return mCount;
	}

	@Override
	public Object getItem(int arg0) {
		// No item objects are exposed; callers have to read the array themselves.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		// Every row reports id 0.
		return 0;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // These branches match getCount: a non-empty array gives one message row per entry, and an
        // empty one gives the single placeholder at position 0.
        if (messageJsonArray.length() > 0)
        {
            convertView = getMessageView(position, convertView);
        } else if (messageJsonArray.length() == 0)
        {
            convertView = initShopGoodNullView(convertView);
        }
        return convertView;
    }
	
    private View getMessageView(int position, View convertView)
    {
        ItemMessageView messageview;
        Map<String, Object> ret ;
        if (convertView == null)
        {
            // The map returns both the holder and the new view from one call.
            ret = generateMessageView(convertView);
            messageview = (ItemMessageView) ret.get("itemview");
            convertView = (View) ret.get("convertview");
        } else
        {
            messageview = (ItemMessageView) convertView.getTag();
            // A recycled placeholder row carries no tag, because initShopGoodNullView never sets
            // one, so a null tag means a message row must be built fresh.
            if (messageview == null)
            {
                ret = generateMessageView(convertView);
                messageview = (ItemMessageView) ret.get("itemview");
                convertView = (View) ret.get("convertview");
            }
        }
        try
        {
            // getJSONObject throws JSONException for a bad position or a non-object entry, and the
            // catch below leaves the row with its earlier content.
            JSONObject jo = messageJsonArray.getJSONObject(position);
            String imageurl = jo.optString("ImgUrl");
            DisplayImageOptions options = UILApplication.setOptions(180);
            ImageLoader imageLoader = ImageLoader.getInstance();
            
            imageLoader.displayImage(imageurl, messageview.iv_head, options);
            
            String content = jo.optString("Content");
            SpannableString codestr = StringUtils.getOrginSign(mContext, content);
            // Fonts are applied on every bind here, not only when the row is created.
            FontManager.setFont(messageview.tv_chat_content, mContext, "fonts/xiyuan.ttf");
            FontManager.setFont(messageview.tv_chat_time, mContext, "fonts/xiyuan.ttf");
            FontManager.setFont(messageview.tv_name, mContext, "fonts/xiyuan.ttf");
            messageview.tv_chat_content.setText(codestr);
            messageview.tv_chat_time.setText(jo.optString("DateTime"));
            messageview.tv_name.setText(jo.optString("StoreName"));
            
            String num = jo.optString("NotReadCount");
            // optString returns an empty string for a missing key, so the badge hides for an
            // absent, empty or "0" count; for example, "3" shows the badge with 3.
            if(num==null || num.equals("") || num.equals("0")){
            	messageview.tv_not_read.setVisibility(View.GONE);
            }else{
            	messageview.tv_not_read.setVisibility(View.VISIBLE);
            	messageview.tv_not_read.setText(num);
            }
        } catch (JSONException e)
        {
            Log.e(TAG, e.toString());
        }
        return convertView;
    }
    private Map<String, Object> generateMessageView(View convertView)
    {
        Map<String, Object> hashret = new HashMap<String, Object>();
        ItemMessageView messageview = new ItemMessageView();
        // Inflated without a parent; the convertView argument is overwritten here and never read.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.item_privatemessage, null);
        messageview.iv_head = (ImageView) convertView.findViewById(R.id.iv_message_head);
        messageview.tv_name = (TextView) convertView.findViewById(R.id.tv_message_name);
        messageview.tv_chat_content = (TextView) convertView.findViewById(R.id.tv_message_content);
        messageview.tv_chat_time = (TextView) convertView.findViewById(R.id.tv_message_time);
        messageview.tv_not_read = (TextView) convertView.findViewById(R.id.tv_not_read);
        // The tag lets getMessageView recover this holder when the view is recycled.
        convertView.setTag(messageview);
        hashret.put("itemview", messageview);
        hashret.put("convertview", convertView);
        return hashret;
    }
    private View initShopGoodNullView(View convertView)
    {
        // The placeholder ignores the passed convertView and inflates a new layout on every call.
        convertView = LayoutInflater.from(mContext).inflate(R.layout.view_shop_good_null, null);
        
        // Logs whether inflation returned null.
        Log.i("zy", convertView==null?"true":"false");
        
        mShopGoodNullView = new MyShopListAdapter.ShopGoodNullView();
        mShopGoodNullView.ll_null_add = (LinearLayout) convertView.findViewById(R.id.ll_null_add);
        mShopGoodNullView.ll_null = (LinearLayout) convertView.findViewById(R.id.ll_null_good);
        // Shows the area that holds the text and hides the other empty-state area in the same
        // layout.
        mShopGoodNullView.ll_null_add.setVisibility(View.VISIBLE);
        mShopGoodNullView.ll_null.setVisibility(View.GONE);
        // The placeholder text comes from a string resource, so it follows the device locale.
        String privatemessage = mContext.getString(R.string.no_private_message);

        mShopGoodNullView.tv_add_info = (TextView) convertView.findViewById(R.id.tv_add_info);
        mShopGoodNullView.tv_add_info.setText(privatemessage);
        return convertView;
    }
}
