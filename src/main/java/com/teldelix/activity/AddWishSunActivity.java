/*
 * Builds and submits a share-order post made of up to three photos, a chosen product and a written
 * summary. Each photo is uploaded as soon as it is picked, and the returned URL is stored. The
 * product comes either from the "productinfo" intent extra or later through the chooser's static
 * callback. One Handler receives the results of both the upload task and the submit task. It
 * clears the matching task field, which acts as an in-flight guard, then updates the views.
 * mCurrentItem, mSelectPhotos and mPicUrls are the state shared between the click handler,
 * onActivityResult, the Handler and refreshImgs.
 */
package com.teldelix.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.teldelix.R;
import com.teldelix.bean.SelectPhoto;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.image.select.BaseSelectActivity;
import com.teldelix.task.ShareOrderAddTask;
import com.teldelix.task.UploadImageTask;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.UILApplication;
import com.teldelix.util.UiUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives the chosen product through a static callback on WishSunChooseProductActivity. The
 * callback is registered in initValue and cleared in onDestroy.
 */
public class AddWishSunActivity extends BaseSelectActivity implements WishSunChooseProductActivity.ChooseProductCallBack {

	private ImageView iv_logo;
	private TextView tv_name;
	private ImageButton ib_add_img_1;
	private EditText et_comment_1;
	private LinearLayout ll_imgs_2;
	private ImageButton ib_add_img_2;
	private EditText et_comment_2;
	private LinearLayout ll_imgs_3;
	private ImageButton ib_add_img_3;
	private EditText et_comment_3;
	private EditText et_comment_all;
	private Button btn_add_product;
	private LinearLayout ll_good_info;
	private ImageView iv_img;
	private TextView tv_title;
	private TextView tv_size;
	private TextView tv_color;
	private TextView tv_price;
	private TextView tv_num;
	private Button btn_wish_sun_start;
	
	private TextView tv_top_title;
    private LinearLayout ll_back;
	
	/**
	 * Stays null until a product is loaded, and addWishSun refuses to submit while it is null.
	 */
	private GoodInfo mGoodInfo;
	
	/**
	 * A single reused holder for the image button and comment field of the slot tapped last. On
	 * upload success the Handler copies them into a fresh item, so later taps do not change items
	 * already stored.
	 */
	private ItemImgComment mCurrentItem = new ItemImgComment();
	
	/**
	 * Local paths of picked photos, in pick order. refreshImgs reads indexes 0 to 2 of this list
	 * to show thumbnails.
	 */
	private ArrayList<SelectPhoto> mSelectPhotos = new ArrayList<SelectPhoto>();
	
	/**
	 * One entry per successful upload. Its size decides how many slots are shown and whether
	 * submission is allowed.
	 */
	private ArrayList<ItemImgComment> mPicUrls = new ArrayList<ItemImgComment>();
	
	/**
	 * Non-null while a task is running, which blocks starting another of the same kind. The
	 * Handler or stopAllTask sets it back to null.
	 */
	private UploadImageTask mUploadImageTask;
	private ShareOrderAddTask mShareOrderAddTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_wish_sun);
		mContext = this;
		initTopBar();
		initView();
		initValue();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Without this, the static callback would keep a reference to this finished activity and
		// call into it.
		WishSunChooseProductActivity.setmCallBack(null);
		stopAllTask();
		// Drops pending task messages so the Handler does not touch views or call finish after
		// destruction.
		handler.removeCallbacksAndMessages(null);
	}

	private void initValue() {
		//选择产品回调
		WishSunChooseProductActivity.setmCallBack(this);
		
		//获取传过来的商品数据
		String goodinfo = getIntent().getStringExtra("productinfo");
		// When the extra is absent or empty, mGoodInfo stays null and the product must be chosen
		// by hand.
		if (goodinfo != null && goodinfo.length() >0 ) {
			try {
				JSONObject json = new JSONObject(goodinfo);
				if (mGoodInfo == null) {
					mGoodInfo = new GoodInfo();
				}
				String id = json.getString("id");
				String img = json.getString("productImage_300_300");
				String title = "";
				// The title key is "product" if present, else "productName", else the title is the
				// empty string.
				if (json.has("product")) {
					title = json.getString("product");
				}else if (json.has("productName")) {
					title = json.getString("productName");
				}
				String price = json.getString("productPrice");
				String quantity = json.getString("quantity");
				
				mGoodInfo = new GoodInfo();
				mGoodInfo.productID = id;
				mGoodInfo.productPic = img;
				mGoodInfo.productName = title;
				mGoodInfo.productPrice = price;
				mGoodInfo.quantity = quantity;
				
				setGoodInfoView();
			} catch (JSONException e) {
				mGoodInfo = null;
				e.printStackTrace();
			}
		}
	}

	private void initView() {
		iv_logo = (ImageView) findViewById(R.id.iv_logo);
		tv_name = (TextView) findViewById(R.id.tv_name);
		ib_add_img_1 = (ImageButton) findViewById(R.id.ib_add_img_1);
		ib_add_img_1.setOnClickListener(this);
		// Tags 0, 1 and 2 let onClick map each button to its own comment field.
		ib_add_img_1.setTag(0);
		et_comment_1 = (EditText) findViewById(R.id.et_comment_1);
		ll_imgs_2 = (LinearLayout) findViewById(R.id.ll_imgs_2);
		ib_add_img_2 = (ImageButton) findViewById(R.id.ib_add_img_2);
		ib_add_img_2.setOnClickListener(this);
		ib_add_img_2.setTag(1);
		et_comment_2 = (EditText) findViewById(R.id.et_comment_2);
		ll_imgs_3 = (LinearLayout) findViewById(R.id.ll_imgs_3);
		ib_add_img_3 = (ImageButton) findViewById(R.id.ib_add_img_3);
		ib_add_img_3.setOnClickListener(this);
		ib_add_img_3.setTag(2);
		et_comment_3 = (EditText) findViewById(R.id.et_comment_3);
		et_comment_all = (EditText) findViewById(R.id.et_comment_all);
		btn_add_product = (Button) findViewById(R.id.btn_add_product);
		btn_add_product.setOnClickListener(this);
		ll_good_info = (LinearLayout) findViewById(R.id.ll_good_info);
		iv_img = (ImageView) findViewById(R.id.iv_img);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_size = (TextView) findViewById(R.id.tv_size);
		tv_color = (TextView) findViewById(R.id.tv_color);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_num = (TextView) findViewById(R.id.tv_num);
		btn_wish_sun_start = (Button) findViewById(R.id.btn_wish_sun_start);
		btn_wish_sun_start.setOnClickListener(this);
		
		//店铺信息
		JSONObject json = getSavedStoreInfo();
		try {
			String name = json.getString("storeName");
			String logo = json.getString("storeLogo");
			DisplayImageOptions options = UILApplication.setOptions(UILApplication.DEGREE_90);
			mImageLoader.displayImage(logo, iv_logo, options);
			tv_name.setText(name);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 得到保存的店铺信息
	 */
	private JSONObject getSavedStoreInfo() {
		JSONObject json = new JSONObject();
		String myshopInfo = SharedPreferencesUtil.getInstance(mContext).getStringValue("myshop");
		// If the stored text cannot be parsed as JSON, the exception is swallowed and the empty
		// object from above is returned.
		try {
			json = new JSONObject(myshopInfo);
		} catch (JSONException e) {
		}
		return json;
	}

	private void initTopBar() {
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        tv_top_title.setVisibility(View.VISIBLE);
        tv_top_title.setText(getString(R.string.wish_see_my_share_order));
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        ll_back.setVisibility(View.VISIBLE);
        ll_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_add_img_1:
		case R.id.ib_add_img_2:
		case R.id.ib_add_img_3:
			//点击添加图片
			mCurrentItem.setIb((ImageButton) v);
			// The tag is read back as an Integer because initView stored ints. Any other value
			// leaves the previous comment field in place.
			switch ((Integer) v.getTag()) {
			case 0:
				mCurrentItem.setEt(et_comment_1);
				break;
			case 1:
				mCurrentItem.setEt(et_comment_2);
				break;
			case 2:
				mCurrentItem.setEt(et_comment_3);
				break;
			default:
				break;
			}
			// mCurrentItem is set first so a later upload result can be tied to the slot that was
			// tapped.
			onSelectPhoto();
			break;
		case R.id.btn_add_product:
			//点击选择商品
			Intent intent = new Intent(mContext,WishSunChooseProductActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_wish_sun_start:
			//点击提交晒单
			addWishSun();
			break;
		case R.id.ll_back:
			finishWithAnim();
			break;
		default:
			break;
		}
	}

	/**
	 * 
	 * 添加晒单，提交到服务器
	 */
	private void addWishSun() {
		// The share order id and title are always sent as empty strings.
		String shareOrderID = "";
		String title = "";
		String content = et_comment_all.getText().toString().trim();
		
		// Checks run in order: summary, then product, then photos. Only the first failure is
		// toasted, and nothing is sent.
		if (content.length() <= 0) {
			UiUtils.ToastMessage(mContext, "请输入晒单总结");
		}else if(mGoodInfo == null) {
			UiUtils.ToastMessage(mContext, "请选择晒单商品");
		}else if(mPicUrls.size() <= 0) {
			UiUtils.ToastMessage(mContext, "请选择要上传的图片");
		}else {
			
			String imgs = "";
			// Joins the URLs with commas and then cuts the trailing comma. For example, URLs a and
			// b give "a,b," and then "a,b". Null items are skipped.
			for(int i = 0;i<mPicUrls.size();i++) {
				ItemImgComment item = mPicUrls.get(i);
				if (item != null) {
					imgs += item.url + ",";
				}
			}
			imgs = imgs.substring(0, imgs.length()-1);
			
			SharedPreferencesUtil helper = SharedPreferencesUtil.getInstance(mContext);
			String ownerID = helper.getStringValue("storeid");
			String ownerName = helper.getStringValue(" username");
			
			// While a submission is pending, further taps are ignored.
			if (mShareOrderAddTask == null) {
				LoadingDialog.showProgressDialog(mContext);

				// The task receives its positional parameters in this order: order id, title,
				// summary, image list, owner id, owner name, product id, picture, name and price.
				// Quantity is not included.
				String[] params = new String[]{shareOrderID,title,content,
						imgs,ownerID,ownerName,mGoodInfo.productID,mGoodInfo.productPic,
						mGoodInfo.productName,mGoodInfo.productPrice};
				
				mShareOrderAddTask = new ShareOrderAddTask(mContext, handler);
				mShareOrderAddTask.execute(params);
			}
		}
	}

	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data){  
        super.onActivityResult(requestCode, resultCode, data);  
        // Only request code 8 with RESULT_OK is handled, so a cancelled pick changes nothing.
        if(requestCode == 8 && resultCode == RESULT_OK){ //这里处理选择好后的回调
            ArrayList<String> result = data.getStringArrayListExtra("select_result");
            StringBuilder sb = new StringBuilder();
            // All returned strings are concatenated without a separator into one path, so one
            // image is handled per result.
            for(String p:result){
                sb.append(p);
            }
            String path = sb.toString();
            SelectPhoto item = new SelectPhoto();
            item.sourcePath = path;
            // The path is recorded only when no upload is in flight, matching uploadImage, which
            // also does nothing then. A photo that cannot be uploaded is therefore not listed.
            if (mUploadImageTask == null) {
                mSelectPhotos.add(item);
            }
            uploadImage(path);
        }
    }

    public void uploadImage(String path) {
        Log.e("UploadImageTask", "==path==   "+path);
        if(mUploadImageTask == null){
            LoadingDialog.showProgressDialog(mContext,handler);
            mUploadImageTask  = new UploadImageTask(mContext, handler,path,getPathName(path), 14);
            mUploadImageTask.execute("");
        }
    }
    
    /**
     * 停止所有线程
     */
    private void stopAllTask() {
		// Cancels each running task and nulls its field so new tasks can be started. This is
		// called from onDestroy and for codes 0 and 155.
		if(mUploadImageTask != null){
			mUploadImageTask.cancel(true);
			mUploadImageTask = null;
		}
		
		if (mShareOrderAddTask != null) {
			mShareOrderAddTask.cancel(true);
			mShareOrderAddTask = null;
		}
	}
	
    private Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
        	// The loading dialog is dismissed for every message, whatever its code.
        	LoadingDialog.dismissProgressDialog();
        	
        	try {
        		switch (msg.what) {
				case 0:
				case 155:
					stopAllTask();
					break;
				case 17:
					//上传 图片成功
					mUploadImageTask = null;
					
					// msg.obj must be JSON text with a "path" key. If it is not, the JSONException
					// is caught and no item is added, but the upload guard has already been
					// cleared.
					JSONObject res = new JSONObject(msg.obj.toString());
					String url = res.getString("path");
					
					// A fresh item is built because mCurrentItem is reused for the next tap.
					ItemImgComment item = new ItemImgComment();
					item.setIb(mCurrentItem.getIb());
					item.setEt(mCurrentItem.getEt());
					item.setUrl(url);
					
					mPicUrls.add(item);
					refreshImgs();
					break;
				case 221:
					//图片上传失败
					mUploadImageTask = null;
					// Drops the last local path only if it has no matching URL, which keeps the
					// two lists the same length. For example, 2 paths and 1 URL become 1 and 1.
					if (mSelectPhotos.size() > mPicUrls.size()) {
						mSelectPhotos.remove(mSelectPhotos.size() - 1);
					}
					// Resets the tapped slot's button to the add-picture placeholder.
					mCurrentItem.getIb().setBackgroundResource(R.drawable.wish_add_picture);
					break;
				case 290:
					//晒单提交成功
					mShareOrderAddTask = null;
					// Flags the list screens to reload so they show the new post.
					MyWishSunActivity.setNeedRefresh(true);
					WishSunFragment.setNeedRefresh(true);
					
					finish();
					break;
				case 291:
					//晒单提交失败
					mShareOrderAddTask =  null;
					break;

				default:
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
        };
    };
    
    /**
     * 刷新上传图片
     */
    private void refreshImgs() {
    	// Each successful upload fills one slot and reveals the next row. With one URL, slot 1
    	// shows its photo and row 2 appears. With two, row 3 appears. There is no fourth slot.
    	// Thumbnails load from the local file path, not the uploaded URL.
    	int size = mPicUrls.size();
    	
    	if (size > 0) {
    		mImageLoader.displayImage("file://"+mSelectPhotos.get(0).sourcePath, ib_add_img_1);
    		
    		ll_imgs_2.setVisibility(View.VISIBLE);
    	}
    	if (size > 1) {
    		mImageLoader.displayImage("file://"+mSelectPhotos.get(1).sourcePath, ib_add_img_2);
    		
    		ll_imgs_3.setVisibility(View.VISIBLE);
		}
    	if (size > 2) {
    		mImageLoader.displayImage("file://"+mSelectPhotos.get(2).sourcePath, ib_add_img_3);
		}
	}

	/**
	 * Pairs a slot's button and comment field with its uploaded URL. Only url is read when
	 * submitting.
	 */
	class ItemImgComment {
    	private ImageButton ib;
    	private EditText et;
    	private String url;
    	
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public ImageButton getIb() {
			return ib;
		}
		public void setIb(ImageButton ib) {
			this.ib = ib;
		}
		public EditText getEt() {
			return et;
		}
		public void setEt(EditText et) {
			this.et = et;
		}
    }

	@Override
	public void onChooseProductCallBack(JSONObject json) {
		displayGoodInfo(json);
	}

	/**
	 * The chooser uses different keys from the intent extra: "goodpic", "title" and "price".
	 */
	private void displayGoodInfo(JSONObject json) {
		if (json != null) {
			try {
				// All reads happen before any field is assigned, so a missing key keeps the
				// earlier values. The view is still refreshed after the catch.
				if (mGoodInfo == null) {
					mGoodInfo = new GoodInfo();
				}
				String id = json.getString("id");
				String img = json.getString("goodpic");
				String title = json.getString("title");
				String price = json.getString("price");
				String quantity = json.getString("quantity");
				
				mGoodInfo.productID = id;
				mGoodInfo.productPic = img;
				mGoodInfo.productName = title;
				mGoodInfo.productPrice = price;
				mGoodInfo.quantity = quantity;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setGoodInfoView();
		}
	}

	private void setGoodInfoView() {
		// Hiding the button means the product cannot be chosen again from this screen.
		btn_add_product.setVisibility(View.GONE);
		ll_good_info.setVisibility(View.VISIBLE);
		
		mImageLoader.displayImage(mGoodInfo.productPic, iv_img);
		tv_title.setText(mGoodInfo.productName);
		tv_price.setText(mContext.getResources().getString(R.string.ShoppingCart_good_price)
				+mContext.getResources().getString(R.string.common_money_unit)+mGoodInfo.productPrice);
		// Size and color are cleared because GoodInfo carries neither.
		tv_size.setText("");
		tv_color.setText("");
		tv_num.setText(mContext.getResources().getString(R.string.ShoppingCart_good_amount)+mGoodInfo.quantity);
	}

	/**
	 * All values stay as the strings read from JSON and are shown without conversion.
	 */
	private class GoodInfo {
		String productID;//商品ID
		String productName;//名称
		String productPrice;//单价
		String productPic;//图片
		String quantity;//数量
	}
}
