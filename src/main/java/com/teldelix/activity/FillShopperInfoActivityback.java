/*
 * Drives a profile-editing screen made of a photo grid, a set of text fields and an open toggle.
 * The form is filled from the server only when the intent's type extra is modify. Background tasks
 * report back to the single handler by message code, and the handler chains them: a loaded profile
 * (95) starts the image fetch, and added images (284) either submit the profile or refetch the
 * images. Grid entries that start with http come from the server, and the others are local files
 * that are each uploaded by their own UploadImagesTask. The batch is registered after every task
 * in it has reported. The shared counters and the submitProfileAfterUpload flag tie these steps
 * together, and stopAllTask cancels the four tracked tasks on failure or destroy.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.teldelix.R;
import com.teldelix.adapter.AddPicAdapter;
import com.teldelix.bean.SelectPhoto;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.image.select.MultiImageSelectorActivity;
import com.teldelix.task.AddPersonalImageTask;
import com.teldelix.task.GainPersonalImageTask;
import com.teldelix.task.GetMyProfileV4Task;
import com.teldelix.task.ModifyProfileV4AsyncTask;
import com.teldelix.typeface.TypefaceHelper;
import com.teldelix.util.BitmapUtils;
import com.teldelix.util.Contents;
import com.teldelix.util.FontManager;
import com.teldelix.util.HttpUtil;
import com.teldelix.util.SDUtil;
import com.teldelix.util.UiUtils;
import com.teldelix.util.VpAux;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FillShopperInfoActivityback extends BaseActivity{
	
	private TextView tv_top_title;
	private GridView gv_add_images;
	/**
	 * Grid entries in display order: a thumbnail URL for a server image, a file path for a local
	 * one. The adapter is built on this list and is notified after each change to it.
	 */
	private List<String> fileList = new ArrayList<String>();
	private AddPicAdapter adapter;
	/**
	 * Copy of the grid handed to the image selector as its default selection, rebuilt each time
	 * the selector opens.
	 */
	private ArrayList<String> imgfilelist = null;
    /**
     * Target file of the latest camera capture, set before the camera starts and read back for
     * request 1 in onActivityResult.
     */
    private String  picturePath = "";
    
    private EditText et_nickname;
    private EditText et_birth;
    private EditText et_weixin;
    private EditText et_signature;
    private EditText et_emotion;
    private EditText et_job;
    private EditText et_company;
    private EditText et_school;
    private EditText et_movie;
    private EditText et_music;
    private EditText et_area;
    private EditText et_introduce;
    private ToggleButton tb_open;
    
    private ModifyProfileV4AsyncTask submitShopperInfoTask = null;
    private AddPersonalImageTask					addPersonalImageTask;
	private GainPersonalImageTask 					gainPersonalImageTask;
	private GetMyProfileV4Task getMyProfileTask = null;
	
	
	/**
	 * Server image records keyed by thumbnail URL, used to find pic_id and pic_url when a grid
	 * cell is opened. Each fetch adds to it, and only a delete removes an entry, so its keys must
	 * match grid entries exactly.
	 */
	private Map<String,JSONObject> gainPicMap = new HashMap<String,JSONObject>();
	/**
	 * Set only by the confirm button when local images must go up first, so that the 284 reply
	 * submits the profile instead of refetching images. It is cleared on 284 and 285.
	 */
	private boolean submitProfileAfterUpload = false;

	protected static final String TAG = "FillShopperInfoActivity";
	protected static final int RESULT_DELETE_PIC = 5;
	/**
	 * Single return path for every tracked task. Each branch clears the field of the task that
	 * reported. Any exception in a branch, including one from the calls it makes, dismisses the
	 * dialog, shows a timeout toast and cancels all tracked tasks.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				switch (msg.what) {

					case 0:		//请求失败
						LoadingDialog.dismissProgressDialog();
						Toast.makeText(FillShopperInfoActivityback.this, getString(R.string.common_network_timeout),Toast.LENGTH_SHORT).show();
						stopAllTask();
						break;
						
					case 96:	//修改资料成功
						LoadingDialog.dismissProgressDialog();
						Toast.makeText(FillShopperInfoActivityback.this, getString(R.string.modify_profile_succ),Toast.LENGTH_SHORT).show();
						onBack();
						break;

					case 1096:						//修改资料请求失败。
						LoadingDialog.dismissProgressDialog();
						Toast.makeText(FillShopperInfoActivityback.this, getString(R.string.modify_profile_fail),Toast.LENGTH_SHORT).show();
						break;
						
					case 95: //getMyProfileTask 任务执行完之后
						// The image fetch at the end of this branch runs whether or not the
						// profile parsed. After a JSON error the other tasks are cancelled first,
						// and then a new fetch starts anyway.
						getMyProfileTask = null;
						try {
							if(msg.obj != null){
								JSONObject jsonObject = new JSONObject(msg.obj.toString());
								// Only a ResultCode of 1000 fills the form. Any other code leaves
								// the fields unchanged and shows no message.
								if ("1000".equals(jsonObject.getString("ResultCode"))) {
									refreshViewValue(jsonObject.getJSONObject("Data"));
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
							stopAllTask();
						}
						runGetPersonalImageTask();
						break;
						
					case 284: //添加个人形象成功
						// The dialog is not dismissed here. It stays up until the follow-up image
						// fetch reports 288 or 289, or the profile submit reports 96 or 1096.
						if(addPersonalImageTask!=null){
							addPersonalImageTask.cancel(true);
							addPersonalImageTask = null;
						}
						Toast.makeText(FillShopperInfoActivityback.this, getString(R.string.add_personalimage_success), Toast.LENGTH_SHORT).show();
						// After an upload started by the confirm button, the profile is sent next.
						// After an upload started from the picker or the camera, the grid is
						// refetched, which replaces the local paths with server thumbnail URLs.
						if(submitProfileAfterUpload){
							submitProfileAfterUpload = false;
							submitShopperInfo();
						}else{
							runGetPersonalImageTask();
						}
						break;
						
					case 285: //添加个人形象失败
						LoadingDialog.dismissProgressDialog();
						Toast.makeText(FillShopperInfoActivityback.this, getString(R.string.add_personalimage_fail), Toast.LENGTH_SHORT).show();
						addPersonalImageTask = null;
						// Clearing the flag keeps a later picker upload from also submitting the
						// profile.
						submitProfileAfterUpload = false;
						break;
						
					case 288: //获取个人形象成功
						LoadingDialog.dismissProgressDialog();
						gainPersonalImageTask = null;
						try {
							if(msg.obj != null){
								JSONObject jsonObject = new JSONObject(msg.obj.toString());
								if ("1000".equals(jsonObject.getString("ResultCode"))) {
									JSONArray gainPicJsonArray = jsonObject.getJSONArray("Data");
									refreshPersonalImage(gainPicJsonArray);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
							stopAllTask();
						}
						break;
						
					case 289:				//获取个人形象失败
						LoadingDialog.dismissProgressDialog();
						Toast.makeText(FillShopperInfoActivityback.this, getString(R.string.gain_personalimage_fail), Toast.LENGTH_SHORT).show();
						gainPersonalImageTask = null;
						break;
						
					// Dismisses the dialog and cancels all tracked tasks without a toast.
					case 155:
						LoadingDialog.dismissProgressDialog();
						stopAllTask();
						break;
				}
			} catch (Exception e) {
				e.printStackTrace();
				LoadingDialog.dismissProgressDialog();
				Toast.makeText(FillShopperInfoActivityback.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}

	};
	
	/**
	 * Returns result code 1012 to the caller. This is reached only from a successful profile
	 * submit; the back button finishes without setting a result.
	 */
	private void onBack(){
		this.setResult(1012);
		overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
		this.finishWithAnim();
	}
	
	/**
	 * Cancels each of the four task fields with interruption and nulls it. UploadImagesTask
	 * instances are not held in any field, so this does not reach them.
	 */
	public void stopAllTask() {
		if (submitShopperInfoTask != null) {
			submitShopperInfoTask.cancel(true);
			submitShopperInfoTask = null;
		}
		if (getMyProfileTask != null) {
			getMyProfileTask.cancel(true);
			getMyProfileTask = null;
		}
		if(addPersonalImageTask!=null){
			addPersonalImageTask.cancel(true);
			addPersonalImageTask = null;
		}
		if(gainPersonalImageTask!=null){
			gainPersonalImageTask.cancel(true);
			gainPersonalImageTask = null;
		}
	}
	
	/**
	 * Replaces the whole grid with the server list, so any local paths not yet uploaded drop out
	 * of it. gainPicMap is only added to. A record whose thumbnail_url cannot be read is skipped,
	 * and the rest still load.
	 */
	protected void refreshPersonalImage(JSONArray picJsonArray) {
		fileList.clear();
		for(int i=0;i<picJsonArray.length();i++){
			try {
				JSONObject json = picJsonArray.getJSONObject(i);
				fileList.add(json.getString("thumbnail_url"));
				gainPicMap.put(json.getString("thumbnail_url"), json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	/**
	 * Starts a fresh image fetch, which replies with 288 or 289.
	 */
	protected void runGetPersonalImageTask() {
		gainPersonalImageTask = new GainPersonalImageTask(this, handler);
		gainPersonalImageTask.execute();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_fill_shopper_info, TypefaceHelper.FONT_NORMAL));
		mContext = this;
		// The order matters: initImages fills fileList before initView builds the adapter on it,
		// and initView finds the views that initEvent and initValue use.
		initTopBar();
		initImages();
		initView();
		initEvent();
		initValue();
		
	}

	/**
	 * Copies server keys into the fields: note goes to signature, marry to emotion, occupation to
	 * job and personaldesc to introduce. Only the isopen read can throw out of this method.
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
        setOpenStatus(jsonObject);
	}

	private void setOpenStatus(JSONObject jsonObject) throws JSONException {
		// A missing isopen key throws into the catch of case 95. Only the exact string 1 turns the
		// toggle on.
		String value = jsonObject.getString("isopen");
		if(!TextUtils.isEmpty(value)&&value.equals("1")){
			tb_open.setChecked(true);
		}else{
			tb_open.setChecked(false);
		}
	}

	/**
	 * A missing key or an empty value leaves the field as it was, so a server reply never clears a
	 * field.
	 */
	private void setViewValue(JSONObject jsonObject, String key, EditText tv) {
		String value;
		try {
			value = jsonObject.getString(key);
			if(!TextUtils.isEmpty(value)){
				tv.setText(value);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initValue() {
		// The profile is loaded only when the type extra equals modify. Otherwise the form starts
		// with empty fields and only the photos passed in.
		String type = getIntent().getStringExtra("type");
		if(!TextUtils.isEmpty(type)&&type.equals("modify")){
			LoadingDialog.showProgressDialog(this, handler);
			getMyProfileTask = new GetMyProfileV4Task(this,handler);
			getMyProfileTask.execute();
		}
	}

	private void initImages() {
		// Paths passed in the files extra go into the grid before the adapter is created.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			if (bundle.getStringArrayList("files") != null) {
				ArrayList<String> filePaths = bundle.getStringArrayList("files");
				for (int i = 0; i < filePaths.size(); i++) {
					fileList.add(filePaths.get(i));
				}
			}
		}
	}

	private void initView() {
		gv_add_images = (GridView) findViewById(R.id.gv_add_images);
		adapter = new AddPicAdapter(mContext,fileList);
		gv_add_images.setAdapter(adapter);
		
		TextView btn_confim = (TextView) findViewById(R.id.btn_confim);
		btn_confim.setOnClickListener(this);
		
		et_nickname  = (EditText) findViewById(R.id.et_nickname);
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
	    tb_open = (ToggleButton) findViewById(R.id.tb_open);
	}

	/**
	 * Last clicked grid cell, read back when the delete result returns from the single preview.
	 */
	private int curPosition;
	private void initEvent() {
		gv_add_images.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
				curPosition = position;
				// The position one past the last photo is taken as the add cell: with 3 photos,
				// position 3 opens the picker.
				if (position == fileList.size()) {
					showSelectPicDialog();
				} else {

					Intent picIntent = new Intent(mContext,PreviewPicActivity.class);

					JSONArray path = new JSONArray();
					JSONArray picJsonInfo = new JSONArray();
					for (int i = 0; i < fileList.size(); i++) {
						JSONObject jo = new JSONObject();
						try {
							jo.put("fileWebPath", fileList.get(i));
							picJsonInfo.put(gainPicMap.get(fileList.get(i)));
						} catch (JSONException e) {
							Log.e(TAG, e.toString());
						}
						path.put(jo);
					}
					picIntent.putExtra("location", "" + position);
					picIntent.putExtra("pathArray", path.toString());
					picIntent.putExtra("local", false);
					picIntent.putExtra("picInfoJsonArray", picJsonInfo.toString());
					picIntent.putExtra("picSelectCount", 1);
					picIntent.putStringArrayListExtra("filelist", new ArrayList<String>());
					
					String picPath = fileList.get(position);
					// A path without the http: prefix gets only a note. A server image opens the
					// single preview for a result, which may report a deletion.
					if(!picPath.startsWith("http:")){
						UiUtils.ToastMessage(mContext, R.string.pic_preview_note);
					}else{
						// The record comes from refreshPersonalImage. If pic_id, thumbnail_url or
						// pic_url is missing, the fetch-failure toast is shown instead.
						JSONObject picJsonString = gainPicMap.get(picPath);
						Intent intent = new Intent(mContext, PreviewPicSingleActivity.class);
						try {
							intent.putExtra("pic_id", picJsonString.getString("pic_id"));
							intent.putExtra("thumb_path", picJsonString.getString("thumbnail_url"));
							intent.putExtra("path", picJsonString.getString("pic_url"));
							startActivityForResult(intent , RESULT_DELETE_PIC);
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(FillShopperInfoActivityback.this, getString(R.string.gain_personalimage_fail), Toast.LENGTH_SHORT).show();
						}
						
					}
				}

			}
		});
	}

	private void initTopBar() {
		tv_top_title = (TextView) findViewById(R.id.title_txt);

		findViewById(R.id.back_btn).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View arg0) {
						FillShopperInfoActivityback.this.finish();
						FillShopperInfoActivityback.this.overridePendingTransition(R.anim.slide_right_in,R.anim.slide_left_out);
					}
				});
		
		tv_top_title.setText(R.string.fill_shopper_info);
		FontManager.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_confim:
			// This dialog stays up through the whole chain and is dismissed by the handler on 96,
			// 1096, 285 or a failure code.
			LoadingDialog.showProgressDialog(this,handler);
			List<SelectPhoto> imageList = getImageList();
			// With no local images the profile is submitted at once. Otherwise the images are
			// uploaded first and the profile is submitted once they are added.
			if(imageList.size()==0){ //没有需要上传的图片
				submitShopperInfo();
			}else{ //上传本地图片
				submitProfileAfterUpload = true;
				onUploadImages(imageList);
			}
			break;

		}
	}

	/**
	 * Every entry not starting with http becomes an upload item named after its file.
	 * thumbnailPath is not set here.
	 */
	private List<SelectPhoto> getImageList(){
		List<SelectPhoto> resList = new ArrayList<SelectPhoto>();
		for(String imagePath : fileList){
			SelectPhoto pic = new SelectPhoto();
			if(!imagePath.startsWith("http")){
				pic.sourcePath=imagePath;
				pic.name=new File(imagePath).getName();
				resList.add(pic);
			}
		}
		return resList;
	}
	
	/**
	 * Passes thirteen values to the modify task: the twelve text fields in order, then the open
	 * flag as 1 or 0. The reply comes back as 96 or 1096.
	 */
	private void submitShopperInfo() {
		try {
			String nickname  = et_nickname.getText().toString();
		    String birth = et_birth.getText().toString();
		    String weixin = et_weixin.getText().toString();
		    String signature = et_signature.getText().toString();
		    String emotion = et_emotion.getText().toString();
		    String job = et_job.getText().toString();
		    String company = et_company.getText().toString();
		    String school = et_school.getText().toString();
		    String movie = et_movie.getText().toString();
		    String music = et_music.getText().toString();
		    String area = et_area.getText().toString();
		    String introduce = et_introduce.getText().toString();
		    String open = getOpenStatus();
			String[] par = { nickname,birth,weixin,signature,emotion,job,company,school,movie,music,area,introduce,open };
			submitShopperInfoTask = new ModifyProfileV4AsyncTask(FillShopperInfoActivityback.this, handler);
			submitShopperInfoTask.execute(par);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	


	private String getOpenStatus() {
		boolean checked = tb_open.isChecked();
		String open = "0";
		if(checked){
			open="1";
		}
		return open;
	}

	/**
	 * 让用户选择操作
	 */
	private void showSelectPicDialog() {
		// Item 0 opens the gallery selector (request 0), and item 1 opens the camera (request 1),
		// which writes to picturePath, a timestamp name ending in .temp.
		new AlertDialog.Builder(mContext)
				.setItems(
						new String[] {
								getResources()
										.getText(
												R.string.AddWishActivity_select_from_gallery)
										.toString(),
								getResources()
										.getText(
												R.string.AddWishActivity_catch_from_camera)
										.toString() },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								switch (which) {
									case 0:
										showAllPicActivity();
										break;
									case 1:
										Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
										// With external storage mounted the file goes under
										// Contents.imagepath, otherwise under the second entry of
										// SDUtil's path list.
										if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
											picturePath = Contents.imagepath + getCharacterAndNumber()+ ".temp";
											Log.i("AddWish", "picturePath: "+picturePath);
											intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picturePath)));
										}
										else{
											String[] SDCardPath = SDUtil.StorePathList(mContext);
											picturePath = SDCardPath[1] + "/teldelix/image/"+ getCharacterAndNumber() + ".temp";
											Log.i("AddWish", "picturePath: "+picturePath);
											intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(picturePath)));
										}
										startActivityForResult(intentFromCapture,1);
										break;
								}
							}

						}).create().show();
	}

	/**
	 * 拿去手机的所有照片
	 */
	private void showAllPicActivity() {
		// The whole grid, server URLs included, becomes the selector's default selection, and its
		// result replaces the grid in updatePicList. With 4 pictures shown, max_select_count is 5.
		imgfilelist = new ArrayList<String>();
		if (fileList.size() > 0) {
			for (int i = 0; i < fileList.size(); i++) {
				imgfilelist.add(fileList.get(i));
			}
		}
		Intent intent = new Intent();
		intent.setClass(mContext, MultiImageSelectorActivity.class);
		Bundle bundle = new Bundle();
		bundle.putStringArrayList("default_list", imgfilelist);
		// one more picture than the wall has
		bundle.putInt("max_select_count", imgfilelist.size() + 1);
		intent.putExtras(bundle);
		startActivityForResult(intent, 0);
	}
	
	/**
	 * Formats the current local time as yyyyMMddHHmmss, so two captures in the same second get the
	 * same name.
	 */
	public static String getCharacterAndNumber(){
		 SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
		 Date curDate = new Date(System.currentTimeMillis());//获取当前时间
		 return formatter.format(curDate);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 0://从相册选择
			if (resultCode == RESULT_OK) {
				updatePicList(data);
			}
			break;
		case 1://从相机获取
			try {
				Log.i("AddWish","Enter Success!");
				if (resultCode == RESULT_OK) {
					Log.i("AddWish", picturePath);
		            @SuppressWarnings("unused")
					File file=new File(picturePath);					
					// The captured file is added to the grid and uploaded right away. A cancelled
					// capture adds nothing, although picturePath has already been set.
					fileList.add(picturePath);
					adapter.notifyDataSetChanged();
					uploadLocalImage();
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			break;
		case RESULT_DELETE_PIC:
			if(resultCode==RESULT_OK&&data!=null){
				boolean delPic = data.getBooleanExtra("delpic", false);
				if(delPic){
					// curPosition still holds the cell that opened the preview, so that entry and
					// its record are removed locally, with no refetch.
					gainPicMap.remove(fileList.get(curPosition));
					fileList.remove(curPosition);
					adapter.notifyDataSetChanged();
				}
			}
			break;
		}
	}

	/**
	 * A select_result list replaces the grid entirely. Without one the grid is kept, but the
	 * adapter is still notified and local entries are uploaded.
	 */
	private void updatePicList(Intent data) {
		Bundle bundle = data.getExtras();
		if (bundle != null) {
			if (bundle.getStringArrayList("select_result") != null) {
				fileList.clear();
				ArrayList<String> filePaths = bundle.getStringArrayList("select_result");
				for (int i = 0; i < filePaths.size(); i++) {
					fileList.add(filePaths.get(i));
				}
			}
			adapter.notifyDataSetChanged();
			uploadLocalImage();
		}
	}
	
	/**
	 * Uploads only when the grid holds local paths, showing the dialog first. It leaves
	 * submitProfileAfterUpload unset, so the 284 reply refetches the images.
	 */
	private void uploadLocalImage(){
		List<SelectPhoto> imageList = getImageList();
		if(imageList.size()!=0){
			LoadingDialog.showProgressDialog(this,handler);
			onUploadImages(imageList);
		}
	}
	
	/**
	 * Starts one task per image. All of them share the same failure list and the batch size, so
	 * whichever task finishes last can see that the batch is complete.
	 */
	private void onUploadImages(List<SelectPhoto> items){
		int size = items.size();
		List<String> strings = new ArrayList<String>();
		for(int i=0;i<size;i++){
			SelectPhoto photo = items.get(i);
			String path = photo.sourcePath;
			String thumPath =photo.thumbnailPath;
			String fileName = photo.name;
			new UploadImagesTask(strings, i, path, thumPath, fileName, size).execute();
		}
	}
	
	/**
	 * Shared by every UploadImagesTask: the success count and the url|thumb strings collected for
	 * the batch. Both are reset after the batch is submitted.
	 */
	int executeCount=0;
	JSONArray addNewPicJArray = new JSONArray();
	public class UploadImagesTask extends AsyncTask<Void, Void, String>{

		/**
		 * Failure list shared by the batch; each failed task adds its thumbnail path to it.
		 */
		List<String> strings ;
		int i;
		String path;
		String thumPath;
		String fileName;
		int size;
		
		public UploadImagesTask(List<String> strings, int i,String path,String thumPath,String fileName,int size) {
			this.strings=strings;
			this.i = i;
			this.path = path;
			this.thumPath = thumPath;
			this.fileName = fileName;
			this.size = size;
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Sends the name with .jpg appended. If the thumbnail decodes, it is sent as is with
			// isThumbnail 0. Otherwise the full file is decoded, compressed and sent with
			// isThumbnail 1. An exception or a failed decode leaves the result null.
			String s = null;
			try {
				fileName=fileName+".jpg";
				Bitmap thumBitmap = BitmapUtils.decodeSampledBitmapFromFilePath(thumPath);
				if(thumBitmap!=null){//是否已经压缩成缩略图了
					byte[] thumBytes = BitmapUtils.Bitmap2Bytes(thumBitmap);
					HashMap<String, Object> map = new HashMap<String, Object>();
					Log.i("uploadImages","thumPath=======thum======："+thumPath);
					Log.i("uploadImages","bytes=======thum======："+thumBytes);
					Log.i("uploadImages","bitmap=======thum======："+thumBitmap);
					map.put("isThumbnail", "0");
					map.put("imgtype", "10");
					// Recycled once the bytes are taken, since only the byte array is uploaded.
					if(!thumBitmap.isRecycled()){
						thumBitmap.recycle();
					}
					s = HttpUtil.getHttpUpload("/common/VPFileUpload.ashx", map, fileName, thumBytes);
				}else{//没有压缩成缩略图
					Bitmap bitmap = BitmapUtils.decodeSampledBitmapFromFilePath(path);
					if(bitmap!=null){
						byte [] bytes = BitmapUtils.Bitmap2Bytes(BitmapUtils.compressImage(bitmap));
						HashMap<String, Object> map = new HashMap<String, Object>();
						Log.i("uploadImages","thumPath==========："+path);
						Log.i("uploadImages","bytes==========："+bytes);
						Log.i("uploadImages","bitmap==========："+bitmap);
						map.put("isThumbnail", "1");
						map.put("imgtype", "10");
						if(!bitmap.isRecycled()){
							bitmap.recycle();
						}
						s = HttpUtil.getHttpUpload("/common/VPFileUpload.ashx", map, fileName, bytes);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return s;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			Log.i("uploadImages","result==========："+result);
			// A null or empty reply shows a toast, cancels this task and counts as a failure in
			// strings.
			if (TextUtils.isEmpty(result)) {
				UiUtils.ToastMessage(mContext,getString(R.string.common_network_timeout));
				strings.add(thumPath);
				this.cancel(true);
			} else {
				try {
					JSONObject jo = new JSONObject(result);
					// Status 1 counts as a success and stores path and thumb joined by a bar: path
					// a with thumb b becomes a|b. Any other status, or a reply that will not
					// parse, counts as a failure.
					if (jo.getString("status").equals("1")) {
						executeCount++;
						Log.i("uploadImages","=========================上传文件成功");
						String url = jo.getString("path");
						String thumbUrl = jo.getString("thumb");
						String picPara = url + "|" + thumbUrl;
						addNewPicJArray.put(picPara);
					} else {
						strings.add(thumPath);
						Log.i("uploadImages","=========================上传文件失败");
					}
				} catch (JSONException e) {
					strings.add(thumPath);
					Log.i("uploadImages","=========================上传文件失败");
					Log.e(TAG, e.toString());
				}
			}
				// 成功与失败的总数达到本批数量时才提交
				if(executeCount + strings.size()==size){
					//添加新的图片
					int failCount = strings.size();
					if(failCount>0){
						Log.e("uploadImages","=====================有"+failCount+"张图片未上传完成。");
					}
					String json = addNewPicJArray.toString();
					Log.d("fish", "json : "+json);
					submitPersonalImage(json);
					executeCount = 0;
					addNewPicJArray = null; 
					addNewPicJArray = new JSONArray();
				}

		}
	}
	/**
	 * 提交个人信息中的图片
	 * @param json
	 */
	public void submitPersonalImage(String json) {
		// The add task replies to the handler with 284 or 285.
		try {
			String[] par = { json };
			addPersonalImageTask = new AddPersonalImageTask(this, handler);
			addPersonalImageTask.execute(par);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		// Cancels the tracked tasks, then releases view resources and the image view of each grid
		// cell still present. Errors while releasing are only logged.
		stopAllTask();
		try {
			VpAux.destroyView(this);
			for(int i=0;i<gv_add_images.getChildCount();i++){
				destroyView(gv_add_images.getChildAt(i).findViewById(R.id.imageView1));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.gc();
		super.onDestroy();
	}
}
