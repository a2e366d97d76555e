/*
 * Renders four agent levels as an expandable list, one group per level from the highest at
 * position 0 to the lowest at 3. Each group has a single child holding the level's point range and
 * rebate description, and the user's own level also gets a progress bar. Groups come from fixed
 * parallel arrays and are built once in the constructor. Children are rebuilt from shopLevelArray
 * in the constructor and in setShopLevelArray. Array entries run the other way from groups: group
 * g reads entry 3 - g, and the user's level shopLevel is drawn as group 3 - shopLevel.
 */
package com.teldelix.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.teldelix.R;
import com.teldelix.bean.ShopLevelChild;
import com.teldelix.bean.ShopLevelGroup;
import com.teldelix.typeface.TypefaceHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("InflateParams")
public class ShopLevelAdapter extends BaseExpandableListAdapter {
    private final static String TAG = "ShopLevelAdapter";
    private Context mContext;
    private LayoutInflater mInflater;
    private int currentValue = 0; // 当前积分
    private int shopLevel = 0; // 当前级别
    /**
     * Header images, names and background colours are read together by index in setShopLevelColor,
     * one index per group.
     */
    private int[] headers = new int[]{R.drawable.ic_level_diamond,
            R.drawable.ic_level_gold, R.drawable.ic_level_gold,
            R.drawable.ic_level_gold};
    private int[] headersColors = new int[] { R.drawable.ic_level_diamond,
            R.drawable.ic_level_gold, R.drawable.ic_level_gold,
            R.drawable.ic_level_gold };
    private String[] names = new String[]{"总代理", "一级代理", "二级代理", "初级代理"};
    private int[] bgColor = new int[]{R.color.level0,
            R.color.level1, R.color.level2, R.color.level3};
    /**
     * Six descriptions, but setShopLevelData reads only indexes 0 to 3.
     */
    private String rebateDesc[] = new String[] { "皇冠老板将在钻石老板的基础上增加10%的返利", "钻石老板将在金牌的基础上增加10%的返利", "金牌老板将在银牌的基础上增加10%的返利", "银牌老板将在铜牌的基础上增加10%的返利", "铜牌老板将在普通的基础上增加10%的返利", "普通用户将享受普通返利" };

    /**
     * Indexed by group position in step with childList; each inner child list holds one child.
     */
    List<ShopLevelGroup> groupList = new ArrayList<ShopLevelGroup>();
    List<List<ShopLevelChild>> childList = new ArrayList<List<ShopLevelChild>>();

    /**
     * Must hold at least four objects with a numeric Level_Experience; only indexes 0 to 3 are
     * read.
     */
    private JSONArray shopLevelArray;

    /**
     * Groups are built first and children second, both from the values passed here.
     */
    public ShopLevelAdapter(Context context, int level, int value, JSONArray shopLevelArray) {
        this.mContext = context;
        this.currentValue = value;
        this.shopLevel = level;
        this.shopLevelArray = shopLevelArray;
        mInflater = LayoutInflater.from(context);
        setShopLevelColor();
        setShopLevelData();
    }

    /**
     * Only stores the score; child views show it the next time they are built, since nothing
     * notifies the list here.
     */
    public void setMyIntegrated(int mydata) {
        this.currentValue=mydata;
    }

    /**
     * Appends a group on each call, so it runs once, from the constructor.
     */
    private void setShopLevelColor(){
        ShopLevelGroup group;
        for (int i = 0; i < 4; i++) {
            group = new ShopLevelGroup(headers[i], names[i],
                    bgColor[i]);
            groupList.add(group);
        }
    }
    private void setShopLevelData() {

        if (shopLevelArray != null) {
            // Cleared first, so a JSONException partway leaves only the levels built before it;
            // getChildrenCount then reports zero children for the rest.
            childList.clear();

            try {
                List<ShopLevelChild> childs = new ArrayList<ShopLevelChild>();
                JSONObject  json = (JSONObject) shopLevelArray.get(3);
                Log.e("childHolder", "================json=====："+json);
                long levelStart = json.getLong("Level_Experience");
                // The top level has no next entry to end at, so its end is a fixed value; the
                // child view shows it as MAX.
                long levelEnd = 6000000;
                ShopLevelChild shopLevelChild = new ShopLevelChild(levelStart, levelEnd, rebateDesc[0]);
                childs.add(shopLevelChild);
                childList.add(childs);

                // remaining levels, each ending one below the next level's start
                for(int i=2;i>=0;i--){
                    List<ShopLevelChild> childs1 = new ArrayList<ShopLevelChild>();
                    JSONObject  json1 = (JSONObject) shopLevelArray.get(i);
                    JSONObject  json2 = (JSONObject) shopLevelArray.get(i+1);
                    long levelStart1 = json1.getLong("Level_Experience");
                    // Example with Level_Experience 0, 100, 500, 2000 at entries 0 to 3. Group 0
                    // spans 2000 to 6000000, then i = 2 gives group 1 500 to 1999, i = 1 gives
                    // group 2 100 to 499, and i = 0 gives group 3 0 to 99.
                    long levelEnd1 = json2.getLong("Level_Experience")-1;
                    ShopLevelChild shopLevelChild1 = new ShopLevelChild(levelStart1, levelEnd1, rebateDesc[3 - i]);
                    childs1.add(shopLevelChild1);
                    childList.add(childs1);
                }
            } catch (JSONException e) {
                Log.e(TAG, e.toString());
            }
        }
    }

    public void setShopLevelArray(JSONArray shopLevelArray) {
        this.shopLevelArray = shopLevelArray;
        // Children are rebuilt, but the list is not notified here.
        setShopLevelData();
    }
    // 得到一级标签总数
    public int getGroupCount() {
        return groupList == null?0:groupList.size();
    }

    public int getChildrenCount(int groupPosition) {
        Log.i(TAG,"childList ="+childList.toString());
        // Guards groups whose child list was never built.
        return groupPosition >= childList.size()?0:childList.get(groupPosition).size();
    }

    public Object getGroup(int groupPosition) {
        return groupList.get(groupPosition);
    }

    public Object getChild(int groupPosition, int childPosition) {
        // Throws for a group without children; the list asks only for children that
        // getChildrenCount reports.
        return childList.get(groupPosition).get(childPosition);
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    public boolean hasStableIds() {
        // Ids are positions, so they do not follow items across data changes.
        return false;
    }

    public View getGroupView(int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        GroupHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_shoplevel_group,
                    null);
            holder = new GroupHolder();
            holder.ll_group = (LinearLayout) convertView
                    .findViewById(R.id.ll_group);
            holder.ll_current_level = (LinearLayout) convertView
                    .findViewById(R.id.ll_current_level);
            holder.iv_group_header = (ImageView) convertView
                    .findViewById(R.id.iv_group_header);
            holder.tv_group_name = (TextView) convertView
                    .findViewById(R.id.tv_group_name);
            TypefaceHelper.getInstance().setTypeface(convertView, TypefaceHelper.FONT_BOLD);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        ShopLevelGroup group = groupList.get(groupPosition);
        holder.ll_group.setBackgroundResource(group.getColorResId());
        // Groups run from the highest level down, so the user's level shopLevel sits at group 3 -
        // shopLevel.
        if (3-shopLevel == groupPosition) {
            holder.iv_group_header.setImageResource(headersColors[3 - shopLevel]);
        } else {
            holder.iv_group_header.setImageResource(group.getHeaderResId());
        }

        holder.tv_group_name.setText(group.getName());

        if (isExpanded) {
            holder.tv_group_name.setTextColor(mContext.getResources()
                    .getColor(R.color.white));
        } else {
            holder.tv_group_name.setTextColor(mContext.getResources()
                    .getColor(R.color.gray));
        }

        if (groupPosition == shopLevel) {
            holder.ll_current_level.setVisibility(View.GONE);
        } else {
            holder.ll_current_level.setVisibility(View.GONE);
        }

        return convertView;
    }

    // 填充二级标签的布局
    public View getChildView(int groupPosition, int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        // A new view is inflated on every call and convertView is ignored, so nothing from another
        // child carries over; the holder set in the tag is not read back here.
        View view = mInflater.inflate(R.layout.item_shoplevel_child, null);
        ChildHolder holder = new ChildHolder();

        holder.ll_child = (LinearLayout) view
                .findViewById(R.id.ll_child);
        holder.ll_level = (LinearLayout) view
                .findViewById(R.id.ll_level);
        holder.iv_start = (ImageView) view.findViewById(R.id.iv_start);
        holder.seekBar = (SeekBar) view.findViewById(R.id.seekBar);
        holder.tv_child_value = (TextView) view
                .findViewById(R.id.tv_child_value);
        holder.tv_child_end = (TextView) view
                .findViewById(R.id.tv_child_end);
        holder.tv_child_start = (TextView) view
                .findViewById(R.id.tv_child_start);
        holder.tv_child_desc = (TextView) view
                .findViewById(R.id.tv_child_desc);

        TypefaceHelper.getInstance().setTypeface((ViewGroup) view, TypefaceHelper.FONT_BOLD);

        view.setTag(holder);

        ShopLevelGroup group = groupList.get(groupPosition);
        holder.ll_child.setBackgroundResource(group.getColorResId());
        ShopLevelChild child = childList.get(groupPosition).get(childPosition);

        // Only the child of the user's own level shows the score and a seek bar thumb; the others
        // show an empty bar with no thumb.
        if (groupPosition != 3-shopLevel) {
            holder.tv_child_value.setVisibility(View.INVISIBLE);
            holder.iv_start.setBackgroundResource(R.drawable.ic_level_circle);
            holder.seekBar.setThumb(null);
            holder.seekBar.setProgress(0);
        } else {
            holder.iv_start.setBackgroundResource(R.drawable.ic_level_circle_begin);
            holder.tv_child_value.setVisibility(View.VISIBLE);
            holder.tv_child_value.setText(String.format(mContext.getResources()
                    .getString(R.string.current_score), currentValue));
            Drawable thumb = mContext.getResources().getDrawable(R.drawable.ic_round2);
            holder.seekBar.setThumb(thumb);

            // progress percentage within the current level, kept between 2 and 97
            int A = (int) (currentValue - child.getLevelStart()) * 100;
            // The cast applies to the difference before multiplying by 100. For range 100 to 499,
            // score 300 gives A = 20000, B = 400 and progress 50. Score 495 gives 98, cut to 97. A
            // score at or below the start gives A < 2 and progress 2, while score 101 gives 100 /
            // 400 = 0.
            int B = (int) (child.getLevelEnd() + 1 - child.getLevelStart());
            Log.e("childHolder", "================A=====："+A);
            Log.e("childHolder", "================B=====："+B);
            int progress = 2;
            if ((B >= 2) && (A >= 2)) {
                progress = A / B;
                if (progress > 97){
                    progress = 97;
                }
            } else {
                progress = 2;
            }

            holder.seekBar.setProgress(progress);
        }

        // Zero duration with fill-after leaves ll_level turned 20 degrees anticlockwise about its
        // centre at once, with no visible motion.
        RotateAnimation rotate = new RotateAnimation(0, -20,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                0.5f);
        rotate.setDuration(0);
        rotate.setFillAfter(true);
        // 执行动画
        holder.ll_level.startAnimation(rotate);
        holder.ll_level.setVisibility(View.VISIBLE);

        holder.tv_child_start.setText(child.getLevelStart() + "件");

        // The top group shows MAX instead of its fixed end value.
        if (groupPosition != 0) {
            holder.tv_child_end.setText(child.getLevelEnd() + "件");
        } else {
            holder.tv_child_end.setText("MAX件");
        }
        holder.tv_child_desc.setText(child.getLevelDesc());

        return view;
    }

    /**
     * Children are display only and cannot be selected.
     */
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    /**
     * Views of one group row, found once at inflation and kept in the row's tag.
     */
    private static class GroupHolder {
        // 标签图片
        private ImageView iv_group_header;
        private TextView tv_group_name;
        private LinearLayout ll_group;
        private LinearLayout ll_current_level;
    }

    private static class ChildHolder {
        private LinearLayout ll_level;
        private ImageView iv_start;
        private SeekBar seekBar;
        private TextView tv_child_start;
        private TextView tv_child_end;
        private TextView tv_child_value;
        private TextView tv_child_desc;
        private LinearLayout ll_child;
    }

}
