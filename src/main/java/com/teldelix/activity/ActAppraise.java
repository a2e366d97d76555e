/*
 * Lets the user rate and comment on one ordered product: the order arrives as a JSON string in the
 * intent, its title, price and image are shown, and three star bars plus a text box collect the
 * review. On submit the text and product id are checked, then each selected picture is compressed
 * and uploaded by its own UploadImagesTask; these tasks share a response counter, a path buffer
 * and a failure list. When the last upload answers, onSubmitComments starts SubmitCommentsTask, or
 * first asks whether to go on if some uploads failed. The result comes back through the handler,
 * and ResultCode "1000" closes the screen.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.image.select.BaseSelectActivity;
import com.teldelix.task.SubmitCommentsTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.BitmapUtils;
import com.teldelix.dialog.CommonDialog;
import com.teldelix.util.HttpUtil;
import com.teldelix.util.UiUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is itself the listener for all three rating bars, so every star change arrives in
 * onRatingChanged.
 */
@SuppressLint("HandlerLeak")
public class ActAppraise extends BaseSelectActivity implements RatingBar.OnRatingBarChangeListener {

	private TextView mTopTitle;
	private RatingBar mSpeedBar,mQualityBar,mAttitudeBar;
	private Button mSubmitBtn;
	private EditText mContent;
	private LinearLayout mBackBtn;
	private String mProductId,mAppraiseContent;
	private SubmitCommentsTask mSubmitTask;
	private String title,price,imgUrl;
	private TextView mEditCount;
	
	/**
	 * Parsed from the "weidain_xml" extra in initView; stays null when the extra is missing or not
	 * valid JSON.
	 */
	public JSONObject orders;
	
	/**
	 * 集中处理接口的返回问题
	 */
	Handler handler = new Handler() {

		// Runs on the main thread. A what of 160 carries the server reply in msg.obj, and a what
		// of 0 means a timeout. A reply that is not JSON shows the same timeout toast. The finally
		// block always clears mSubmitTask, so a later submit can create a new task.
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			try {
				
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 160:
					JSONObject object = new JSONObject(msg.obj.toString());
					onJsonProcessing(object);
					break;
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
			} finally{
				stopAllTask();
			}
		}

	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.layout_appraise,TypefaceHelper.FONT_NORMAL));
		mContext = this;
		// Pans the window instead of resizing it when the keyboard opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		initSelect((GridView) findViewById(R.id.select_grid));
		

		// initTitleBar ends by calling initView, so all views are bound by the time onCreate
		// returns.
		initTitleBar();
	}
	
	private void initTitleBar() {
		mTopTitle = (TextView) findViewById(R.id.tv_top_title);
		mBackBtn = (LinearLayout) findViewById(R.id.ll_back);
		mBackBtn.setVisibility(View.VISIBLE);
		mTopTitle.setVisibility(View.VISIBLE);
		mTopTitle.setText(getString(R.string.GoodsDetailActivity_comment));
		mBackBtn.setOnClickListener(this);
		initView();
	}
	
	/**
	 * 停止所有任务
	 */
	private void stopAllTask(){
		// Dismissing here as well gives callers outside the handler the same cleanup.
		LoadingDialog.dismissProgressDialog();
		if (mSubmitTask != null) {
			mSubmitTask.cancel(true);
			mSubmitTask = null;
		}
	}
	
	/**
	 * 处理返回结果
	 * @param obj
	 */
	private void onJsonProcessing(JSONObject obj){
		try {
			Log.e("JSONObject","JSONObject===="+obj);
			// getString throws JSONException if either key is missing; the catch then only logs,
			// and no toast is shown.
			String resultcode = obj.getString("ResultCode");
			String message = obj.getString("Message");
			if(TextUtils.equals(resultcode,"1000")){
				Log.e("JSONObject","obj===="+obj);
				UiUtils.ToastMessage(mContext, message);
				finishWithAnim();
			}else{
				// On failure the result code is appended to the server message.
				UiUtils.ToastMessage(mContext, message+resultcode);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the image picker returns the chosen paths
		if (requestCode == 8 && resultCode == RESULT_OK) {
			// mItems is replaced by the returned list rather than merged, and the same list is
			// handed to the adapter.
			mItems = data.getStringArrayListExtra("select_result");
			mAdapter.add(mItems);
			// Builds a newline-joined list of the paths for the log only.
			StringBuilder sb = new StringBuilder();
			for (String p : mItems) {
				sb.append(p).append("\n");
			}
			Log.e("onActivityResult", "StringBuilder===  "+sb.toString());
		}
	}
	
	private void initView() {
		mSpeedBar = (RatingBar)findViewById(R.id.speed_rating);
		mQualityBar = (RatingBar)findViewById(R.id.quality_rating);
		mAttitudeBar = (RatingBar)findViewById(R.id.attitude_rating);
		
		mSpeedBar.setOnRatingBarChangeListener(this);
		mQualityBar.setOnRatingBarChangeListener(this);
		mAttitudeBar.setOnRatingBarChangeListener(this);
		
		mContent = (EditText)findViewById(R.id.appraise_content);
		mContent.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// The count is recomputed from the whole text, not from the change. With 120
				// characters typed it reads 还可以输入380个字符。. mEditCount is bound a few lines below,
				// before any typing can fire this.
				int num = 500-mContent.getText().toString().length();
				mEditCount.setText("还可以输入"+num+"个字符。");
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mEditCount = (TextView)findViewById(R.id.edit_count);
		// The starting text matches an empty box.
		mEditCount.setText("还可以输入"+ 500 +"个字符。");
		try {
			// A missing extra, invalid JSON or any missing key jumps to the empty catch and leaves
			// the later fields null. A null mProductId then blocks submission in onClick.
			String json = getIntent().getStringExtra("weidain_xml");
			orders = new JSONObject(json);
			Log.e("getIntent", "JSON====="+orders);
			if(orders != null){
				title = orders.getString("specs");
				price = orders.getString("productPrice");
				imgUrl = orders.getString("productImage_300_300");
				mProductId = orders.getString("id");
				((TextView)findViewById(R.id.title)).setText(title);
				((TextView)findViewById(R.id.price)).setText(getString(R.string.common_money_unit)+price);
				mImageLoader.displayImage(imgUrl, ((ImageView)findViewById(R.id.http_image)));
				
			}
		} catch (Exception e) {
		}
		
		
		mSubmitBtn = (Button)findViewById(R.id.submit_btn);
		mSubmitBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.submit_btn:
			Log.e("onClick", "mItems================" + mItems);
			// Trimmed, so text made only of whitespace counts as empty.
			mAppraiseContent = mContent.getText().toString().trim();
			if (TextUtils.isEmpty(mAppraiseContent)) {
				UiUtils.ToastMessage(this, "评论内容未填写");
				return;
			} else if (TextUtils.isEmpty(mProductId)) {
				UiUtils.ToastMessage(this, "商品ID错误，请与管理员联系"+mProductId);
				return;
			}
			LoadingDialog.showProgressDialog(this, handler);
			// With pictures, the comment is sent only after every upload answers. Without pictures
			// it goes out at once with an empty file list and counts of 0 and 0, which compare
			// equal in onSubmitComments and skip the confirmation.
			if (mItems.size() > 0 && mItems != null) {
				onUploadImages(mItems, mAppraiseContent);	
			}else {
				onSubmitComments(mAppraiseContent, "", 0, 0);
			}
			break;
		case R.id.ll_back:
			finishWithAnim();
			break;
		default:
			break;
		}
	}
   /**
    * Uploads one picture. strings is the failure list shared by every task of a round, i is the
    * picture's position in the adapter, content is the comment text and size is the number of
    * pictures in the round.
    */
   public class UploadImagesTask extends AsyncTask<Void, Void, String> {
	   List<String> strings;int i;String path;String content;int size;String fileName;
	public UploadImagesTask(List<String> strings, int i, String string, String mAppra, int size) {
		   this.strings = strings;
		   this.i = i;
		   this.path = string;
		   this.content = mAppra;
		   this.size = size;
	   }
	   @Override
	   protected void onPreExecute() {
		   super.onPreExecute();
		   // The upload file name is worked out on the main thread before doInBackground reads it.
		   fileName = getPathName(path);
		   
		   
	   }
	   @Override
	   protected void onPostExecute(String result) {
		   super.onPostExecute(result);
		   Log.i("uploadImages", "result==========："+result);
		   try {
			   // Counting first means failed and unreadable replies also move the round toward
			   // completion.
			   executeCount ++;
			   // doInBackground returns null when decoding gave no bitmap or an exception or
			   // OutOfMemoryError occurred. The picture is recorded as failed and removed from the
			   // grid, and the finally block still runs after the return.
			   if (result == null || TextUtils.isEmpty(result)) {
				   strings.add(path);
				   mAdapter.remove(i);
				   return;
			   }
			   JSONObject jo = new JSONObject(result);
			   // A status of "1" means the server stored the file; its returned path plus a comma
			   // goes into the shared buffer.
			   if (jo.getString("status").equals("1")) {
				   Log.i("uploadImages", "=========================上传文件成功");
				   String url = jo.getString("path");
				   buffer.append(url+",");
			   }else{
				   mAdapter.remove(i);
				   strings.add(path);
				   Log.i("uploadImages", "=========================上传文件失败");
			   }
			   
		   } catch (Exception e) {
			   // an unreadable response is only counted, the submit below still runs
		   }finally{
			   // once every upload has answered, submit the comment with the collected paths
			   if (executeCount == size) {
				   LoadingDialog.dismissProgressDialog();
				   int failCount = strings.size();
				   if (failCount>0) {
					   Log.e("uploadImages", "====================="+"有"+failCount+"张图片未上传完成。");
				   }
				   // Drops the trailing comma, so "a,b," becomes "a,b"; with no successes the list
				   // is "".
				   String fileList = buffer.length() > 0 ? buffer.deleteCharAt(buffer.length()-1).toString() : "";
				   // Example: three pictures with one failure pass counts of 2 and 3, so
				   // onSubmitComments asks before posting.
				   onSubmitComments(content,fileList,executeCount - failCount,size);
			   }   
		   }
	   }
	   @Override
	   protected String doInBackground(Void... arg0) {
		   String result = null;
		   try {
			   // The picture is decoded, compressed and converted to bytes before being posted
			   // with the form fields below.
			   Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFilePath(path);
			   if (bitmap != null) {
				   byte[] bytes = BitmapUtils.Bitmap2Bytes(BitmapUtils.compressImage(bitmap));
				   HashMap<String, Object> post_value = new HashMap<>();
				   Log.i("uploadImages", "thumPath==========："+path);
				   Log.i("uploadImages", "bytes==========："+bytes);
				   Log.i("uploadImages", "bitmap==========："+bitmap);
				   post_value.put("isThumbnail", "1");
				   post_value.put("imgtype", "12");
				   result = HttpUtil.getHttpUpload("/common/VPFileUpload.ashx", post_value, fileName, bytes);
			   } 
		   } catch (Exception e) {
			   e.printStackTrace();
		   }catch (OutOfMemoryError ee) {
			   ee.printStackTrace();
		   }
		   return result;
	   }
   }

	/**
	 * Number of replies received in the current upload round; reset by onUploadImages and compared
	 * with size in each task's onPostExecute.
	 */
	int executeCount = 0;
	/**
	 * Comma-separated server paths of the uploaded pictures, appended by every task of a round.
	 */
	StringBuffer buffer = new StringBuffer();
	private void onUploadImages(List<String> items, String mAppraise) {
		int size = items.size();
		// The counter and buffer are reset, and a new failure list is made for each round, so a
		// second submit starts with fresh counts.
		executeCount = 0;
		buffer.setLength(0);
		List<String> strings = new ArrayList<String>();
		// Tasks are started from the last picture to the first.
		for (int i = size-1; i >=0 ; i--) {
			String paths = items.get(i);
			new UploadImagesTask(strings,i,paths,mAppraise,size).execute();
		}
	}
	
	/**
	 * 提交评论
	 * @param mAppraise
	 * @param fileList
	 */
	private void onSubmitComments(String mAppraise,String fileList,int executeCount, int size) {
		// A file list of exactly "[]" does nothing at all, with no task and no dialog.
		if (!TextUtils.equals(fileList, "[]")) {
			// Equal counts mean every picture uploaded, or there were none.
			if (executeCount == size) {
				// A task already in progress blocks a second submit until the handler clears
				// mSubmitTask.
				if (mSubmitTask == null) {
					LoadingDialog.showProgressDialog(this, handler);
					mSubmitTask = new SubmitCommentsTask(this,handler);
					Log.i("uploadImages", "fileList==================："+fileList);
					// The order is product id, comment, speed, quality and attitude ratings, then
					// the file list.
					String[] par = {mProductId,mAppraise,String.valueOf(speedNum),String.valueOf(qualityNum),String.valueOf(attitudeNum),fileList};
					mSubmitTask.execute(par);
				}
			}else {
				// Some uploads failed, so the user chooses between posting with only the uploaded
				// pictures and stopping.
				final CommonDialog lmDialog = new CommonDialog(mContext);
				lmDialog.setSecondLineContentVisi(View.GONE);
				lmDialog.setFirstLineContent("部分图片上传失败，是否继续发布?");
				lmDialog.setNegativeBtnListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Cancel only closes the dialog; nothing is posted, and the failed
						// pictures have already left the grid.
						lmDialog.dismiss();
					}
				});

				lmDialog.setPositiveBtnListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						// Unlike the direct path, no loading dialog is shown before this task
						// starts.
						if (mSubmitTask == null) {
							mSubmitTask = new SubmitCommentsTask(ActAppraise.this,handler);
							Log.i("uploadImages", "fileList==================："+fileList);
							String[] par = {mProductId,mAppraise,String.valueOf(speedNum),String.valueOf(qualityNum),String.valueOf(attitudeNum),fileList};
							mSubmitTask.execute(par);
						}
						lmDialog.dismiss();
					}
				});

				lmDialog.show();
			}
			Log.e("uploadImages", "==============executeCount===="+executeCount+"====imgSize===="+size);
		}
	}
	
	/**
	 * Star count for each bar, 0 until the user touches that bar, sent as strings with the
	 * comment.
	 */
	private int speedNum = 0;		//速度
	private int qualityNum = 0;		//质量
	private int attitudeNum = 0;	//态度
	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// The cast drops the fraction, so a rating of 3.5 is stored as 3; an unknown bar id is
		// ignored.
		int numStars = (int)rating;
		switch (ratingBar.getId()) {
		case R.id.speed_rating:
			speedNum = numStars;
			break;
		case R.id.attitude_rating:
			attitudeNum =  numStars;
			break;
		case R.id.quality_rating:
			qualityNum = numStars;
			break;
		}
	}
	
}
