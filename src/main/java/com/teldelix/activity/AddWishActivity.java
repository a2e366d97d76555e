/*
 * Lets the user write a wish, attach selected images and optionally link a product passed in as
 * JSON under the intent extra "data", then submits it. Submitting checks the text and images,
 * shows the loading dialog and starts one UploadImagesTask per image. Each upload result is
 * handled on the main thread, where successful server paths are added to the shared buffer and
 * counted. When the count reaches the number of images, the joined paths go to runWishAddTask,
 * whose WishAddTask reports back through mHandler. The handler then closes the dialog, shows the
 * outcome and clears the task.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.image.select.BaseSelectActivity;
import com.teldelix.task.WishAddTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.BitmapUtils;
import com.teldelix.util.FontUtil;
import com.teldelix.util.HttpUtil;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UILApplication;
import com.teldelix.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 创建心愿界面
 */
public class AddWishActivity extends BaseSelectActivity {

	private static final String TAG = "AddWishActivity";

	public static Activity activity;
	
	private LinearLayout ll_back;
	private TextView  tv_title,submit_btn,tv_product,tv_price,tv_now_price;
	private EditText  et_tip;
	private ImageView iv_product;
	private RelativeLayout rl_goods;
	
	/**
	 * Holds the product JSON parsed in initValue, or null when no product was passed in.
	 */
	JSONObject value = null;

	private WishAddTask mWishAddTask = null;
	
	/**
	 * These defaults are what gets sent when no product is attached; productPrice is never
	 * reassigned here, so it is shown and submitted as "0.00".
	 */
	String likeNumGoal = "0";
	String productID = "";
	String productName = "";
	String productPrice ="0.00";
	String wishContent = "";
	String productOldPrice = "";
	String productImage = "";
	String productDetailUrl = "";
	
	/**
	 * Created on the main thread, so results are handled there. Code 267 is the add-wish reply and
	 * 0 shows a timeout toast; any other code only closes the dialog. An exception from
	 * refreshWishAdd, such as a missing JSON key, also shows the timeout toast, and the finally
	 * block always clears mWishAddTask so a later submit can start a new one.
	 */
	Handler mHandler = new Handler() {

		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				
				switch (msg.what) {
				case 267:
					refreshWishAdd(msg.obj);
					break;
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;
				}
			} catch (Exception e) {
				Toast.makeText(mContext, getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
			} finally {
				stopAllTask();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        mContext = this;
        setContentView(TypefaceHelper.getInstance().
        		setTypeface(this, R.layout.activity_add_wish, TypefaceHelper.FONT_BOLD));
        initSelect((GridView) findViewById(R.id.select_grid));
        initView();
        initValue();
        
	}

	
	
	/**
	 * Success needs ResultCode "1000" and a non-empty Data that is not the text "null". On success
	 * it flags MyWishsActivity and WishNeedFragment to reload, opens the wish list and closes this
	 * screen; otherwise only the server Message is shown.
	 */
	protected void refreshWishAdd(Object obj) throws Exception {
		JSONObject jo = new JSONObject(obj.toString());
		Log.i(TAG, "refreshWishAdd:" + jo.toString());
		if (jo.getString("ResultCode").equals("1000")
				&& !jo.getString("Data").equalsIgnoreCase("null")
				&& (jo.getString("Data").length() > 0)) {
			Toast.makeText(mContext, jo.getString("Message"),
					Toast.LENGTH_SHORT).show();
			
			MyWishsActivity.needRefresh = true;
			mContext.startActivity(new Intent(mContext, MyWishsActivity.class));
			overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
			finish();
			
			WishNeedFragment.setNeedRefresh(true);
		}else{
			Toast.makeText(mContext, jo.getString("Message"),
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_goods:
			openGoodsDetail();
			break;
		case R.id.submit_btn:
			 onAddWish();
			break;
		case R.id.ll_back:
			onBackPressed();
			break;
		}
	}

	/**
	 * The URL is empty when no product was passed, but the row is then hidden, so this click
	 * cannot happen.
	 */
	private void openGoodsDetail() {
		Intent webIntent = new Intent();
		webIntent.setClass(mContext, GoodsDetailMoreActivity.class);
		webIntent.putExtra("url", productDetailUrl);
		mContext.startActivity(webIntent);
		
	}



	/**
	 * Checks the trimmed text first and then the selected images in mItems, which onActivityResult
	 * fills, so an empty wish is rejected before any upload starts.
	 */
	private void onAddWish() {
		wishContent =  et_tip.getText().toString().trim();

		if(TextUtils.isEmpty(wishContent)){
			Toast.makeText(mContext, R.string.wishs_content_null, Toast.LENGTH_LONG).show();
			return;
		}
		
		if(mItems==null||mItems.size()<=0){
			Toast.makeText(mContext, R.string.wishs_pic_null, Toast.LENGTH_LONG).show();
			return;
		}
		
		// The dialog must be showing before the uploads start, because each upload result is
		// dropped once the dialog is gone.
		LoadingDialog.showProgressDialog(mContext);
		onUploadImages(mItems,"123");

	}
	
	/**
	 * Starts only when no submission is already in flight. If the saved store lacks "id" or
	 * "storeName", getString throws, the error is logged and nothing is sent. The arguments are
	 * positional, with images being the comma-joined upload paths.
	 */
	private void runWishAddTask(String images) {

		if (mWishAddTask == null) {
			
			try {
				JSONObject myShop = getSavedStoreInfo();
				String ownerID = myShop.getString("id");
				String ownerName =  myShop.getString("storeName");
				mWishAddTask = new WishAddTask(mContext, mHandler);
				mWishAddTask.execute("",wishContent,ownerID,ownerName, productID, productName,productPrice,images,
						productOldPrice,productImage,productDetailUrl,likeNumGoal);
			} catch (JSONException e) {
				Log.e(TAG ,e.toString());
			}
			
		}

	}


	/**
	 * Returns an empty JSONObject when the stored "myshop" text cannot be parsed, so callers then
	 * fail on getString rather than here.
	 */
	private JSONObject getSavedStoreInfo() {
		JSONObject json = new JSONObject();
		String myshopInfo = SharedPreferencesUtil.getInstance(mContext).getStringValue("myshop");
		try {
			 json = new JSONObject(myshopInfo);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
		
		return json;
	}


	/**
	 * Cancels with interruption and nulls the field; runWishAddTask tests for null, so leaving the
	 * field set would block every later submission.
	 */
	protected void stopAllTask() {

		if (mWishAddTask != null) {
			mWishAddTask.cancel(true);
			mWishAddTask = null;
		}

	
	}
	
	/**
	 * Clicks go to this activity's onClick, which switches on the view id.
	 */
	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_top_title);
		tv_title.setText(R.string.wish_my_title);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		rl_goods = (RelativeLayout) findViewById(R.id.rl_goods);
		ll_back.setVisibility(View.VISIBLE);
		submit_btn = (TextView) findViewById(R.id.submit_btn);
		et_tip = (EditText) findViewById(R.id.et_tip);
		tv_product = (TextView) findViewById(R.id.tv_product);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_now_price = (TextView) findViewById(R.id.tv_now_price);
		iv_product = (ImageView) findViewById(R.id.iv_product);
		ll_back.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
		rl_goods.setOnClickListener(this);
		

		FontUtil.setFont(tv_title, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(submit_btn, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_product, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_tip, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_price, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_now_price, mContext, "fonts/xiyuan.ttf");
		

	}
	
	/**
	 * 读取 intent 中 "data" 的商品 JSON，有则显示商品信息，无则隐藏商品栏
	 */
	private void initValue() {
		Intent intent = getIntent();
		String productString = intent.getStringExtra("data");
		
		if(!TextUtils.isEmpty(productString)){
			rl_goods.setVisibility(View.VISIBLE);
			try {
				
				// Each getString throws on a missing key. Fields read before that keep their new
				// values, the rest keep their defaults, and the image is not loaded. The JSON key
				// "productPrice" fills productOldPrice, while the current-price label shows
				// productPrice.
				value = new JSONObject(productString);
				
				productName = value.getString("productName");
				likeNumGoal = value.getString("LikeNumGoal");
				et_tip.setHint(mContext.getResources().getString(R.string.wishs_content_hint_gift, likeNumGoal,productName));
				productOldPrice = value.getString("productPrice");
				productID = value.getString("id");
				productImage = value.getString("productImage_300_300");
				productDetailUrl = value.getString("url");
				
				tv_product.setText(productName);
				tv_price.setText("原价:￥"+ productOldPrice);
				tv_now_price.setText("现价:￥"+ productPrice);
				
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(productImage, iv_product, options);
				
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			
		}else{
			rl_goods.setVisibility(View.GONE);
			et_tip.setHint(R.string.wishs_content_hint);	
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 8 with RESULT_OK replaces mItems with the "select_result" list; the
		// StringBuilder only builds a log line.
		if (requestCode == 8
				&& resultCode == RESULT_OK) {
			mItems = data.getStringArrayListExtra("select_result");
			mAdapter.add(mItems);

			StringBuilder sb = new StringBuilder();
			for (String p : mItems) {
				sb.append(p);
				sb.append("\n");
			}
			
			Log.e("onActivityResult", "StringBuilder===  " + sb.toString());
		}
	}
	
	/**
	 * One task uploads one image. The strings list is shared by every task in a batch and collects
	 * failed paths, and size is the batch's image count.
	 */
	public class UploadImagesTask extends AsyncTask<Void, Void, String> {
		
		List<String> strings;
		int i;
		String path;
		String fileName;
		String content;
		int size;

		public UploadImagesTask(List<String> strings, int i, String path,
				String content, int size) {
			super();
			this.strings = strings;
			this.i = i;
			this.path = path;
			this.content = content;
			this.size = size;
		}

	    @Override 
	    protected void onPreExecute() { 
	      super.onPreExecute();
	      
	      // Uses the base class name for the file; doInBackground falls back to the last path
	      // segment when that name is empty.
	      fileName = getPathName(path);
	    } 

	    @Override
	    protected void onPostExecute(String result) { 
	      super.onPostExecute(result); 
	      
		  Log.d(TAG, "LoadingDialog.showing() = " + LoadingDialog.showing());
		  // A closed dialog means the submission was abandoned or already ended, so the result is
		  // ignored.
		  if(!LoadingDialog.showing()){
		  	cancel(true);
		  }else{
		  	
      		Log.i("uploadImages", "result==========："+result);
	  
				if (TextUtils.isEmpty(result)) {
					UiUtils.ToastMessage(mContext, getString(R.string.common_network_timeout));
					cancel(true);
				} else {

					try {
						JSONObject jsonObject = new JSONObject(result);
						
						// A status "1" counts as success and appends the returned path plus a
						// comma. Any other status puts the local path in the shared failure list.
						if (jsonObject.getString("status").equals("1")) {
							executeCount++;
							Log.i("uploadImages", "=========================上传文件成功");
							String url = jsonObject.getString("path");
							buffer.append(url + ",");
						} else {
							strings.add(path);
							Log.i("uploadImages", "=========================上传文件失败");
							
			
						}
					} catch (JSONException e) {
						Log.e(TAG,e.toString());
						
						UiUtils.ToastMessage(mContext, getString(R.string.common_network_timeout));
						cancel(true);
						return;
					}

				

				// 所有图片上传成功后再提交心愿
				if (executeCount == size) {
					
					// Only successes raise executeCount. For example, with three images all
					// returning status 1, the count reaches 3, and the buffer "a,b,c," loses its
					// trailing comma to become "a,b,c" before submission. Because onPostExecute
					// runs on the main thread, tasks update the counter and buffer one at a time.
					int failCount = strings.size();
					if (failCount > 0) {
						Log.e("uploadImages", "=====================有"+failCount +"张图片未上传完成。");
					}
					
					String sb = buffer.deleteCharAt(buffer.length() - 1).toString();
					
					Log.e("uploadImages", "上传图片的路径" + sb.toString());
					
					runWishAddTask(sb);
				}
				

			}
		  }
	    } 
		@Override
		protected String doInBackground(Void... params) {
			String upResult = null;

			try {
				// The file is decoded downsampled and compressed before upload. A null bitmap or
				// any exception leaves upResult null, which onPostExecute reports as a network
				// timeout.
				Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFilePath(path);
				if(bitmap!=null){
					byte[] bytes = BitmapUtils.Bitmap2Bytes(BitmapUtils.compressImage(bitmap,256));
					HashMap<String, Object> values = new HashMap<String, Object>();
					Log.i("uploadImages", "thumPath==========："+path);
					Log.i("uploadImages", "bytes==========："+bytes);
					Log.i("uploadImages", "bitmap==========："+bitmap);
					values.put("isThumbnail", "1");
					values.put("imgtype", "13");
					// 执行文件上传方式
					if (TextUtils.isEmpty(fileName)) {
						fileName = path.substring(path.lastIndexOf("/") + 1);
					}

					// ".jpg" is appended to whichever name was chosen above.
					fileName += ".jpg";
					
					upResult = HttpUtil.getHttpUpload("/common/VPFileUpload.ashx", values,
							fileName, bytes);
				}

				
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			} 

			return upResult;
		}

	}

	/**
	 * Accumulates comma-terminated uploaded paths for the current batch; onUploadImages clears it.
	 */
	StringBuffer buffer =  new StringBuffer();

	/**
	 * Counts successful uploads in the current batch and is compared against the batch size.
	 */
	int executeCount = 0;

	/**
	 * Resets the shared buffer and counter before creating one task per image, so results from a
	 * new submission start from zero.
	 */
	private void onUploadImages(List<String> items, String content) {
		buffer.setLength(0);
		executeCount = 0;
		int size = items.size();
		List<String> strings = new ArrayList<String>();
		for (int i = 0; i < size; i++) {
			String photo = items.get(i);

			new UploadImagesTask(strings, i, photo, content, size).execute();

		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancels any pending wish submission before the activity is torn down.
		stopAllTask();
		super.onDestroy();
	}
}
