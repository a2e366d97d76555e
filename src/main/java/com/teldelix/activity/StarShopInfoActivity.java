/*
 * Shows a store's profile screen: an image slider built from the launching intent's "bgArray"
 * URLs, a title from its "name" extra, and read-only-looking EditText fields filled from a server
 * reply. initValue starts a GetMyProfileV4Task for the "storeid" extra. The shared handler
 * receives the task's result, dismisses the loading dialog and, for code 95, passes the JSON reply
 * through onSetInfo to refreshViewValue. getMyProfileTask holds the running request so that
 * onDestroy or a failure can cancel it. A message button opens ChatActivity for the same store.
 */
package com.teldelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.DefaultSliderView;
import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.GetMyProfileV4Task;
import com.teldelix.util.FontUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class StarShopInfoActivity extends BaseActivity {
	private LinearLayout ll_back;
	private TextView tv_top_title;

	private EditText et_nickname, et_birth, et_weixin, et_signature,
			et_emotion, et_job, et_company, et_school, et_movie, et_music,
			et_area, et_introduce;

	private SliderLayout mSliderLayout;
	/**
	 * Both come from the launching intent in initValue; storeid keys the profile request, and the
	 * pair is forwarded to ChatActivity by the message button.
	 */
	private String storeid = null;
	private String storeName = null;
	private TextView star_shop_message;

	/**
	 * initView must run before initValue, because initValue writes into tv_top_title and the
	 * slider and starts the request whose reply fills the EditTexts.
	 */
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_starshop_info);
		mContext = this;
		initView();
		initValue();
	}

	@Override
	public void onDestroy() {
		// Cancels an unfinished profile request before the activity goes away, so its reply is not
		// processed for a dead screen.
		stopAllTask();
		super.onDestroy();
	}

	/**
	 * Receives clicks only from the two views that register this activity as their listener in
	 * initView: the back bar and the message button.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.star_shop_message:
			Intent intent = new Intent(mContext, ChatActivity.class);
			intent.putExtra("name", storeName);
			intent.putExtra("storeid", storeid);
			mContext.startActivity(intent);
			break;
		}
	}

	private void initView() {

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setVisibility(View.VISIBLE);
		et_nickname = (EditText) findViewById(R.id.et_nickname);

		et_birth = (EditText) findViewById(R.id.et_birth);
		et_weixin = (EditText) findViewById(R.id.et_weixin);
		et_signature = (EditText) findViewById(R.id.et_signature);
		et_emotion = (EditText) findViewById(R.id.et_emotion);
		et_job = (EditText) findViewById(R.id.et_job);
		et_company = (EditText) findViewById(R.id.et_company);
		et_school = (EditText) findViewById(R.id.et_school);
		et_movie = (EditText) findViewById(R.id.et_movie);
		et_music = (EditText) findViewById(R.id.et_music);
		et_area = (EditText) findViewById(R.id.et_area);
		et_introduce = (EditText) findViewById(R.id.et_introduce);

		mSliderLayout = (SliderLayout) findViewById(R.id.star_shop_slider);
		// The slider's look and auto-cycle (one slide every 4000 ms) are set once here;
		// initSliderValus later only replaces its slides.
		mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
		mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		mSliderLayout.setCustomAnimation(new DescriptionAnimation());
		mSliderLayout.setDuration(4000);
		star_shop_message = (TextView) findViewById(R.id.star_shop_message);
		star_shop_message.setOnClickListener(this);
		// The title gets one font and every profile field gets another; each EditText must already
		// be bound above, or setFont receives null.
		FontUtil.setFont(tv_top_title, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(et_nickname, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_birth, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_weixin, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_signature, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_emotion, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_job, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_company, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_school, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_movie, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_music, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_area, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_introduce, mContext, "fonts/xiyuan.ttf");

	}

	private void initValue() {
		storeName = getIntent().getStringExtra("name");
		// A missing "name" extra is concatenated as the text "null" in front of the title suffix.
		tv_top_title.setText(storeName + getString(R.string.star_shop_info));
		storeid = getIntent().getStringExtra("storeid");
		try {
			initSliderValus(getIntent().getStringArrayListExtra("bgArray"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The dialog is shown before the task starts; every path through the handler dismisses it,
		// including unknown message codes.
		LoadingDialog.showProgressDialog(this, handler);
		getMyProfileTask = new GetMyProfileV4Task(this, handler);
		getMyProfileTask.execute(storeid);
	}

	/**
	 * bgList must be non-null, because its size is read at once. Existing slides are removed
	 * first, so a repeated call replaces the slides instead of appending. Each URL becomes one
	 * Fit-scaled slide, in list order, and its click listener does nothing, so tapping a slide has
	 * no effect.
	 */
	private void initSliderValus(List<String> bgList) throws JSONException {
		mSliderLayout.removeAllSliders();
		int size = bgList.size();
		for (int i = 0; i < size; i++) {
			DefaultSliderView defaultSliderView = new DefaultSliderView(
					mContext);
			String imgUrl = bgList.get(i);
			Log.e("sliderLayout", "imgUrl：" + imgUrl);
			defaultSliderView.image(imgUrl)
					.setScaleType(BaseSliderView.ScaleType.Fit)
					.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {

						@Override
						public void onSliderClick(BaseSliderView arg0) {

						}
					});
			mSliderLayout.addSlider(defaultSliderView);
		}
	}

	private void onSetInfo(Object obj) throws JSONException {
		JSONObject jo = new JSONObject(obj.toString());
		// getString returns "null" for a JSON null Data, so the middle check rejects it. A Data
		// value that is a non-empty string instead of an object passes these checks, but
		// getJSONObject then throws, and the handler's catch shows the timeout toast.
		if (jo.getString("ResultCode").equals("1000")
				&& !jo.getString("Data").equalsIgnoreCase("null")
				&& jo.getString("Data").length() > 0) {
			refreshViewValue(jo.getJSONObject("Data"));
		} else {
			Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Holds the running profile request; null means none is running. It is set in initValue and
	 * cleared either when its code 95 reply arrives or by stopAllTask.
	 */
	private GetMyProfileV4Task getMyProfileTask = null;

	/**
	 * Each JSON key is copied into its EditText independently, so a missing key leaves only that
	 * one field untouched.
	 */
	private void refreshViewValue(JSONObject jsonObject) throws JSONException {
		setViewValue(jsonObject, "nickname", et_nickname);
		setViewValue(jsonObject, "birthday", et_birth);
		setViewValue(jsonObject, "weixin", et_weixin);
		setViewValue(jsonObject, "note", et_signature);
		setViewValue(jsonObject, "marry", et_emotion);
		setViewValue(jsonObject, "occupation", et_job);
		setViewValue(jsonObject, "company", et_company);
		setViewValue(jsonObject, "school", et_school);
		setViewValue(jsonObject, "hb_movie", et_movie);
		setViewValue(jsonObject, "hb_music", et_music);
		setViewValue(jsonObject, "hb_area", et_area);
		setViewValue(jsonObject, "personaldesc", et_introduce);
	}

	/**
	 * A missing key makes getString throw. The exception is caught and printed, so the field keeps
	 * its existing text. An empty value also leaves the field unchanged rather than clearing it.
	 */
	private void setViewValue(JSONObject jsonObject, String key, EditText tv) {
		try {
			String value = jsonObject.getString(key);
			if (!TextUtils.isEmpty(value)) {
				tv.setText(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// Dismissing before the switch means the dialog closes for every message, even
				// codes this switch ignores.
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 95:
					// Cleared before parsing, so that a later stopAllTask does not try to cancel a
					// request that has already finished.
					getMyProfileTask = null;
					onSetInfo(msg.obj);
					break;
				case 0:
					Toast.makeText(mContext,
							getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				}
			} catch (Exception e) {
				// Any failure while parsing or showing the reply, such as a non-JSON body or a
				// missing "ResultCode", lands here and is reported to the user as a network
				// timeout.
				e.printStackTrace();
				LoadingDialog.dismissProgressDialog();
				Toast.makeText(mContext,
						getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();

			}
		}
	};

	/**
	 * cancel(true) may interrupt the running request. Nulling the field lets a new request be
	 * started later.
	 */
	private void stopAllTask() {
		if (getMyProfileTask != null) {
			getMyProfileTask.cancel(true);
			getMyProfileTask = null;
		}
	}
}
