/*
 * Shows a two-pane category picker: categories in the left list and the selected category's brands
 * in the right grid. The first time the page becomes visible, GetCategoryTask fetches the data and
 * reports back through the handler, which parses the reply into value and builds both adapters.
 * Later visibility changes reuse the cached value and the chosen index without another request.
 * Taps reach onClick with a JSONObject tag on the view, and hiding the page cancels any pending
 * request.
 */
package com.teldelix.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.adapter.VisitSearchLeftAdapter;
import com.teldelix.adapter.VisitSearchRightAdapter;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetCategoryTask;

import org.json.JSONArray;
import org.json.JSONObject;

public class VisitSearchFragment extends BaseFragment {

    /*init*/
    VisitSearchLeftAdapter leftAdapter;
    VisitSearchRightAdapter rightAdapter;

    /*value*/
    GetCategoryTask getCategoryTask = null;//获取品牌

    /**
     * Category array from the last accepted reply; null means nothing is loaded, so initValue
     * fetches again.
     */
    JSONArray value = null;
    /**
     * Position in value of the selected category; it survives visibility changes so the same
     * category is restored.
     */
    int index = 0;//选中的

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_visit_search, container, false);
        mContext = getActivity();
        initView(v);
        return v;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Each time the page turns visible the data is shown or fetched, and each time it is
        // hidden the request is cancelled.
        if (isVisibleToUser) {//加载初始数据
            initValue();
        } else {//销毁网络请求
            destroyValue();
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onClick(View v) {
        try {
        switch (v.getId()) {
            case R.id.tv_category:
                // A category row's tag carries its position under "index"; tapping the row that is
                // already selected changes nothing, so the grid is not rebuilt.
                JSONObject jo = (JSONObject) v.getTag();
                int temp = jo.getInt("index");
                if (temp != index) {
                    index = temp;
                    leftAdapter.index = jo.getInt("index");
                    leftAdapter.notifyDataSetChanged();
                    // The grid gets a new adapter over the chosen category's "Brands" array rather
                    // than updating the old one.
                    rightAdapter = new VisitSearchRightAdapter(this, value.getJSONObject(index).getJSONArray("Brands"));
                    gv_right.setAdapter(rightAdapter);
                }
                break;
            case R.id.ll_brand:
                JSONObject tag = (JSONObject) v.getTag();
                Toast.makeText(mContext, "no ui demo", Toast.LENGTH_SHORT).show();
                break;
        }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ListView lv_left;
    GridView gv_right;

    private void initView(View v) {
        lv_left = (ListView) v.findViewById(R.id.lv_left);
        gv_right = (GridView) v.findViewById(R.id.gv_right);
    }

    private void initValue() {
        try {
            // Cached data rebuilds both adapters from value and index with no network call.
            if (value != null) {
                leftAdapter = new VisitSearchLeftAdapter(this, value, index);
                lv_left.setAdapter(leftAdapter);
                rightAdapter = new VisitSearchRightAdapter(this, value.getJSONObject(index).getJSONArray("Brands"));
                gv_right.setAdapter(rightAdapter);
            } else {
                // The handler dismisses this dialog when any message arrives.
                LoadingDialog.showProgressDialog(mContext, handler);
                getCategoryTask = new GetCategoryTask(mContext, handler);
                String[] params = {"1", "1"};
                getCategoryTask.execute(params);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the main thread. Messages 72 and 73 both carry a reply in msg.obj and 0 shows the
     * timeout toast. Every message dismisses the dialog, and the finally block cancels the
     * category task whatever the outcome.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                LoadingDialog.dismissProgressDialog();
                switch (msg.what) {
                    case 72:
                    case 73:
                        reflashView(msg.obj);
                        break;
                    case 0:
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
            } finally {
                cancelTask(getCategoryTask);
            }
        }
    };

    private void reflashView(Object obj) {
        try {
            JSONObject jo = new JSONObject(obj.toString());
            // A reply is accepted only when ResultCode is "1000" and Data is neither empty nor the
            // text "null"; otherwise the server's Message is shown.
            if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 0) {
                value = jo.getJSONArray("Data");
                leftAdapter = new VisitSearchLeftAdapter(this, value, index);
                lv_left.setAdapter(leftAdapter);
                rightAdapter = new VisitSearchRightAdapter(this, value.getJSONObject(0).getJSONArray("Brands"));
                gv_right.setAdapter(rightAdapter);
            } else {
                Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clearing value on a parse failure makes the next visibility fetch again.
            value = null;
            Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
        }
    }

    private void destroyValue() {
        cancelTask(getCategoryTask);
    }
}
