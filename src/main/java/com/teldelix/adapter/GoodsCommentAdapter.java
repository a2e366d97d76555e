/*
 * Turns a JSON array of comments into list rows, or shows one placeholder row when the array is
 * empty. getCount and getView both branch on the array length, so the array passed to
 * setmJaComment decides which of the two layouts every row gets. Comment rows keep their child
 * views in an ItemGoodsComment stored as the view tag, while the placeholder row has no tag.
 * getView uses that difference to tell a recycled comment row from a recycled placeholder. Each
 * comment row is rebound from the JSON object at its position, with the avatar, the level badge
 * and up to six attached pictures loaded through the shared image loader.
 */
package com.teldelix.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.util.FontManager;
import com.teldelix.util.UILApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsCommentAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts as an empty array so getCount and getView work before any data is set; they call
     * length() on it, so it must not be null.
     */
    private JSONArray mJaComment = new JSONArray();

    /**
     * Both option sets are built once in the constructor and reused for every row. The logo uses
     * the DEGREE_90 variant and all other pictures use the default.
     */
    private DisplayImageOptions mLogoOptions;
    private DisplayImageOptions mPicOptions;
    private ImageLoader mImageLoader;

    public GoodsCommentAdapter(Context context) {
        mContext = context;
        mLogoOptions = UILApplication.setOptions(UILApplication.DEGREE_90);
        mPicOptions = UILApplication.setOptions();
        mImageLoader = ImageLoader.getInstance();
    }

    public JSONArray getmJaComment() {
        return mJaComment;
    }

    /**
     * Only swaps the reference; the caller has to call notifyDataSetChanged for the list to redraw
     * with the new comments.
     */
    public void setmJaComment(JSONArray mJaComment) {
        this.mJaComment = mJaComment;
    }

    @Override
    public int getCount() {
        // Never less than 1, so an empty array still yields the placeholder row: 0 comments gives
        // 1 row, 3 comments give 3 rows.
        return mJaComment.length() > 0 ? mJaComment.length() : 1;
    }

    @Override
    public Object getItem(int arg0) {
        // Rows are not exposed as items or ids; callers read the data through getmJaComment
        // instead.
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (mJaComment.length() > 0) {
            convertView = addCommentItem(position, convertView);
        } else {
            // A new placeholder is inflated when there is no view or the recycled view carries a
            // comment holder. A recycled placeholder has a null tag and already has its font, so
            // it is returned as is.
            if (convertView == null || convertView.getTag() != null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goods_comment_null, null);
                FontManager.setFont(convertView.findViewById(R.id.tv_goods_comment_null), mContext, "fonts/xiyuan.ttf");
            }
        }

        return convertView;
    }

    /**
     * Reuses the holder of a tagged view or inflates and tags a new one, then binds the fields of
     * the comment at position in layout order.
     */
    private View addCommentItem(int position,View convertView) {

        ItemGoodsComment item = null;

        // Views are looked up and fonts applied once per inflated row and cached in the tag.
        // Recycled rows only rebind data; the recycled placeholder row holds no views to rebind.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_goods_comment, null);
            item = new ItemGoodsComment();
            item.tv_comment_line = (TextView) convertView.findViewById(R.id.tv_comment_line);
            item.ll_total_comment = (LinearLayout) convertView.findViewById(R.id.ll_total_comment);
            item.rb_total_rate = (RatingBar) convertView.findViewById(R.id.rb_total_rate);
            item.tv_total_rate = (TextView) convertView.findViewById(R.id.tv_total_rate);
            item.iv_logo = (ImageView) convertView.findViewById(R.id.iv_logo);
            item.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            item.iv_level = (ImageView) convertView.findViewById(R.id.iv_level);
            item.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            item.ll_comment_imgs = (LinearLayout) convertView.findViewById(R.id.ll_comment_imgs);
            item.iv_imgs1 = (ImageView) convertView.findViewById(R.id.iv_imgs1);
            item.iv_imgs2 = (ImageView) convertView.findViewById(R.id.iv_imgs2);
            item.iv_imgs3 = (ImageView) convertView.findViewById(R.id.iv_imgs3);
            item.iv_imgs4 = (ImageView) convertView.findViewById(R.id.iv_imgs4);
            item.iv_imgs5 = (ImageView) convertView.findViewById(R.id.iv_imgs5);
            item.iv_imgs6 = (ImageView) convertView.findViewById(R.id.iv_imgs6);
            item.ll_other = (LinearLayout) convertView.findViewById(R.id.ll_other);
            item.tv_comment_time = (TextView) convertView.findViewById(R.id.tv_comment_time);
            item.tv_goods_info = (TextView) convertView.findViewById(R.id.tv_goods_info);

            FontManager.setFont(item.tv_total_rate, mContext, "fonts/xiyuan.ttf");
            FontManager.setFont(item.tv_name, mContext, "fonts/xiyuan.ttf");
            FontManager.setFont(item.tv_comment, mContext, "fonts/xiyuan.ttf");
            FontManager.setFont(item.tv_comment_time, mContext, "fonts/xiyuan.ttf");
            FontManager.setFont(item.tv_goods_info, mContext, "fonts/xiyuan.ttf");

            convertView.setTag(item);
        } else {
            item = (ItemGoodsComment)convertView.getTag();
        }

        try {
            // the divider above the first comment is hidden; recycled rows get it back
            if (position == 0) {
                item.tv_comment_line.setVisibility(View.GONE);
            } else {
                item.tv_comment_line.setVisibility(View.VISIBLE);
            }

            // position is below the array length, because getCount returns exactly that length
            // whenever this method is reached.
            JSONObject json = mJaComment.getJSONObject(position);

            // The score string is shown as text and also parsed to a float for the rating bar.
            String rating = json.getString("expressscore");
            item.rb_total_rate.setRating(Float.parseFloat(rating));
            item.tv_total_rate.setText(rating);

            String logo = json.getString("userPhotoPath");
            mImageLoader.displayImage(logo, item.iv_logo, mLogoOptions);

            String user = json.getString("username");
            item.tv_name.setText(user);

            String level = json.getString("userlevelpic");
            mImageLoader.displayImage(level, item.iv_level, mPicOptions);

            String comment = json.getString("content");
            item.tv_comment.setText(comment);

            String time = json.getString("addtime");
            item.tv_comment_time.setText(time);

            // All six picture slots are hidden first so a recycled row does not keep the pictures
            // of an earlier comment. Only as many slots as there are attachments are shown again.
            item.iv_imgs1.setVisibility(View.GONE);
            item.iv_imgs2.setVisibility(View.GONE);
            item.iv_imgs3.setVisibility(View.GONE);
            item.iv_imgs4.setVisibility(View.GONE);
            item.iv_imgs5.setVisibility(View.GONE);
            item.iv_imgs6.setVisibility(View.GONE);
            JSONArray jaPic = json.getJSONArray("AttachList");
            // The index picks the slot: with 2 attachments imgs1 and imgs2 are shown and the rest
            // stay hidden. With 8 attachments indexes 6 and 7 fall to default, so at most six
            // pictures appear.
            for (int i=0;i<jaPic.length();i++) {
                String url = jaPic.getJSONObject(i).getString("File_Path");
                switch (i) {
                    case 0:
                        item.iv_imgs1.setVisibility(View.VISIBLE);
                        mImageLoader.displayImage(url, item.iv_imgs1, mPicOptions);
                        break;
                    case 1:
                        item.iv_imgs2.setVisibility(View.VISIBLE);
                        mImageLoader.displayImage(url, item.iv_imgs2, mPicOptions);
                        break;
                    case 2:
                        item.iv_imgs3.setVisibility(View.VISIBLE);
                        mImageLoader.displayImage(url, item.iv_imgs3, mPicOptions);
                        break;
                    case 3:
                        item.iv_imgs4.setVisibility(View.VISIBLE);
                        mImageLoader.displayImage(url, item.iv_imgs4, mPicOptions);
                        break;
                    case 4:
                        item.iv_imgs5.setVisibility(View.VISIBLE);
                        mImageLoader.displayImage(url, item.iv_imgs5, mPicOptions);
                        break;
                    case 5:
                        item.iv_imgs6.setVisibility(View.VISIBLE);
                        mImageLoader.displayImage(url, item.iv_imgs6, mPicOptions);
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return convertView;

    }

    /**
     * Caches the row's child views after the first lookup so rebinding a recycled row skips
     * findViewById.
     */
    private class ItemGoodsComment {
        TextView tv_comment_line;
        LinearLayout ll_total_comment;
        RatingBar rb_total_rate;
        TextView tv_total_rate;
        ImageView iv_logo;
        TextView tv_name;
        ImageView iv_level;
        TextView tv_comment;
        LinearLayout ll_comment_imgs;
        ImageView iv_imgs1;
        ImageView iv_imgs2;
        ImageView iv_imgs3;
        ImageView iv_imgs4;
        ImageView iv_imgs5;
        ImageView iv_imgs6;
        LinearLayout ll_other;
        TextView tv_comment_time;
        TextView tv_goods_info;
    }
}
