/*
 * Shows and submits real-name verification for the store whose id is saved under "storeid": a real
 * name, an ID number, and front and back ID photos. On creation it reads the "auditStatus" extra
 * to choose the title, whether the form can be edited and the button text, then fetches any saved
 * record to fill the form. Each photo picked through the inherited selector is uploaded at once,
 * and the returned server path is kept for the side that was tapped. Commit checks all four values
 * and posts them as one JSON string. Every task reports to mHandler, which dismisses the loading
 * dialog and, in its finally block, cancels and clears all tasks so that each can be started
 * again.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.DigitsKeyListener;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.image.select.BaseSelectActivity;
import com.teldelix.task.GainRealNameAuthenticationTask;
import com.teldelix.task.RealNameAuthenticationTask;
import com.teldelix.task.UploadImageTask;
import com.teldelix.ui.widget.TitleEditView;
import com.teldelix.util.Contents;
import com.teldelix.util.SharedPreferencesUtil;
import com.teldelix.util.ZteUtil;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/******************************************
 * 类描述：实名认证
 * 
 ******************************************/
@SuppressLint("HandlerLeak")
public class NameAuthActivity extends BaseSelectActivity {
	protected static final String TAG ="NameAuthActivity";
	/**
	 * Record id sent with a submission; stays 0 unless the fetched record supplies one.
	 */
	private int id=0;
	private String storemasterguid="";
	/**
	 * Sent unchanged with every submission; nothing in this class changes it from 0.
	 */
	private int identityFlag=0;
	private String realName="";
	private String idNum="";
	/**
	 * Server-relative path of the front photo, taken from the fetched record (cut to start at
	 * "/upload") or from an upload reply; while it is empty, commit is refused.
	 */
	private String idCorrectsidePicture="";
	private String idOppositePicture="";
	private TitleEditView tev_name;
	private TitleEditView tev_idnum;
	private ImageButton ib_front;
	private ImageButton ib_back;
	private Button btn_commit;
	private static final int PIC_FRONT = 0;
	private static final int PIC_BACK = 1;
	private UploadImageTask mUploadImageTask;
	/**
	 * Tells handleUploadImageResult which side the next upload belongs to; it is set just before
	 * the picker opens.
	 */
	private int mSelectPicType;
	private String auditStatus; //认证状态    0:未绑定1:待验证  2:已绑定   3:验证失败
	private RealNameAuthenticationTask realNameAuthenticationTask = null;
	private GainRealNameAuthenticationTask gainRealNameAuthenticationTask;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_auth);
		mContext=this;
		initTopView();
		initView();
		initData();
	}

	private void initData() {
		storemasterguid=SharedPreferencesUtil.getInstance(mContext).getStringValue("storeid");
		auditStatus=getIntent().getStringExtra("auditStatus");
		// "0" and "3" leave the form editable, while "1" and "2" lock it; any other value keeps
		// the default state, and the fetch below runs in every case.
		if(auditStatus.equals("0")){
			setToolBar2("未绑定");
			editEnable(true);
			btn_commit.setText(R.string.name_auth_status0);
		}else if(auditStatus.equals("1")){
			setToolBar2("待验证");
			editEnable(false);
			btn_commit.setText(R.string.name_auth_status1);
		}else if(auditStatus.equals("2")){
			setToolBar2("已绑定");
			editEnable(false);
			btn_commit.setText(R.string.name_auth_status2);
		}else if(auditStatus.equals("3")){
			setToolBar2("验证失败");
			editEnable(true);
			btn_commit.setText(R.string.name_auth_status3);
		}
		
		runGainRealNameAuthenticationTask();
	}
	
	private void runGainRealNameAuthenticationTask() {
		// While a fetch is in flight, the non-null field blocks a second one; the handler clears
		// it when any reply arrives.
		if (gainRealNameAuthenticationTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			gainRealNameAuthenticationTask = new GainRealNameAuthenticationTask(mContext, mHandler);
			gainRealNameAuthenticationTask.execute();
		}
		
	}

	@Override
	protected void initTopView() {
		super.initTopView();
		setContentView(R.layout.activity_name_auth);
		mContext = this;
		setToolBar2("实名认证");

	}

	private void initView() {
		tev_name=(TitleEditView) getView(R.id.tev_name);
		tev_idnum=(TitleEditView) getView(R.id.tev_idnum);
		tev_name.getTextView().setMinWidth(ZteUtil.dip2px(mContext, 80));
		tev_idnum.getTextView().setMinWidth(ZteUtil.dip2px(mContext, 80));
		EditText edittext_idnum = tev_idnum.getEditText();
		edittext_idnum.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Limits typing to digits plus X, x and *, so ID numbers that end in a letter can still be
		// entered.
		edittext_idnum.setKeyListener(DigitsKeyListener.getInstance("0123456789Xx*"));  
		edittext_idnum.setMaxLines(18);
		ib_front=(ImageButton) getView(R.id.ib_front);
		ib_back=(ImageButton) getView(R.id.ib_back);
		btn_commit=(Button) getView(R.id.btn_commit);
		ib_front.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
	}
	
	/**
	 * The commit button stays visible when locked, but setClickable(false) together with the gray
	 * style makes it inert.
	 */
	private void editEnable(boolean flag){
		tev_name.getEditText().setEnabled(flag);
		tev_idnum.getEditText().setEnabled(flag);
		ib_front.setEnabled(flag);
		ib_back.setEnabled(flag);
		btn_commit.setClickable(flag);
		if(flag){
			btn_commit.setBackgroundResource(R.drawable.default_button);
			btn_commit.setTextColor(getResources().getColor(R.color.white));
		}else{
			btn_commit.setBackgroundResource(R.drawable.bg_btn_gray);
			btn_commit.setTextColor(getResources().getColor(R.color.gray));
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) {
		case R.id.btn_commit:
			commitNameAuth();
			break;
		case R.id.ib_front:
			mSelectPicType = PIC_FRONT;
			onSelectPhoto();
			break;
		case R.id.ib_back:
			mSelectPicType = PIC_BACK;
			onSelectPhoto();
			break;
		default:
			break;
		}
	}

	/**
	 * Checks run in this order: name, ID number, front photo, back photo; the first empty value
	 * shows its own toast and stops, so a request is sent only when all four are set.
	 */
	private void commitNameAuth() {
		realName=tev_name.getText();
		idNum=tev_idnum.getText();
		if(TextUtils.isEmpty(realName)){
			showToast( R.string.name_auth_realname_null);
			return;
		}
		if(TextUtils.isEmpty(idNum)){
			showToast( R.string.name_auth_idnum_null);
			return;
		}
		if(TextUtils.isEmpty(idCorrectsidePicture)){
			showToast( R.string.name_auth_idnum_photo0_null);
			return;
		}
		if(TextUtils.isEmpty(idOppositePicture)){
			showToast( R.string.name_auth_idnum_photo1_null);
			return;
		}
		runRealNameAuthenticationTask();

	}

	private void runRealNameAuthenticationTask() {
		if(realNameAuthenticationTask==null){
			LoadingDialog.showProgressDialog(mContext, mHandler);
			realNameAuthenticationTask=new RealNameAuthenticationTask(mContext, mHandler);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", id);
				jsonObject.put("storemasterguid", storemasterguid);
				jsonObject.put("identityFlag", identityFlag);
				jsonObject.put("realName", realName);
				jsonObject.put("idNum", idNum);
				jsonObject.put("idCorrectsidePicture", idCorrectsidePicture);
				jsonObject.put("idOppositePicture", idOppositePicture);
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
			realNameAuthenticationTask.execute(jsonObject.toString());
		}
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Paths in "select_result" are joined with no separator, so the result is a usable path
		// only when one image was picked; for example, a single "/sdcard/a.jpg" passes through
		// unchanged.
		if (requestCode == 8 && resultCode == RESULT_OK) {
			ArrayList<String> selectedPics = data.getStringArrayListExtra("select_result");
			StringBuilder strPic = new StringBuilder();
			for(String result:selectedPics){
				strPic.append(result);
			}
			final String path = strPic.toString();
			Log.i(TAG, "path = "+path);
			uploadImageSingle(path);
		}

	}

	public void uploadImageSingle(String path) {
		Log.e("UploadImageTask", "==path==   " + path);
		// If an upload is still pending, a new pick is ignored; the reply comes back as message 17
		// on success or 221 on failure.
		if (mUploadImageTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mUploadImageTask = new UploadImageTask(mContext, mHandler, path, getPathName(path), 14);
			mUploadImageTask.execute();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		stopAllTask();
	}

	private void stopUploadImgTask() {
		if (mUploadImageTask != null) {
			mUploadImageTask.cancel(true);
			mUploadImageTask = null;
		}
	}
	
	/**
	 * Each task is cancelled and its field set to null, so the matching run method can create a
	 * fresh one later.
	 */
	protected void stopAllTask() {
		stopUploadImgTask();
		if (realNameAuthenticationTask != null) {
			realNameAuthenticationTask.cancel(true);
			realNameAuthenticationTask = null;
		}
		if (gainRealNameAuthenticationTask != null) {
			gainRealNameAuthenticationTask.cancel(true);
			gainRealNameAuthenticationTask = null;
		}
	}

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				// 0 is a timeout, 415 the fetched record, 416 the submit reply, 17 a finished
				// upload and 221 a failed upload; any exception while handling shows the timeout
				// toast.
				switch (msg.what) {
				case 0:
					showToast(getString(R.string.common_network_timeout));
					break;
					
				case 415:
					handleGainRealNameAuthentication(msg.obj);
					break;
					
				case 416:
					handleRealNameAuthentication(msg.obj);
					break;
					
				case 17:
					stopUploadImgTask();
					handleUploadImageResult(msg);
					break;
					
				case 221:
					stopUploadImgTask();
					Toast.makeText(mContext, getString(R.string.name_auth_commit_photo_fail), Toast.LENGTH_SHORT).show();
					break;
				}

			} catch (Exception e) {
				showToast(getString(R.string.common_network_timeout));
				Log.e(TAG, e.toString());

			} finally {
				// Runs after every message, so any other task still running at that moment is
				// cancelled as well.
				stopAllTask();
			}
		}
	};
	
	protected void handleRealNameAuthentication(Object obj) {
		// The screen closes only when handleHttpResult2 accepts the reply.
		if(handleHttpResult2(obj, false, true)){
			finish();
		}

	}
	
	@SuppressLint("NewApi")
	protected void handleGainRealNameAuthentication(Object obj) {
		// Name and ID number are filled only when non-empty, so a blank record leaves the form as
		// typed.
		if(handleHttpResult2(obj, false, false)){
			try {
				JSONObject json = new JSONObject(obj.toString());
				JSONObject jsonobj = json.getJSONObject("Data");
				String name  = jsonobj.getString("realName");
				if(!TextUtils.isEmpty(name)){
					tev_name.setText(name);
				}
				String idnum  = jsonobj.getString("idNum");
				if(!TextUtils.isEmpty(idnum)){
					tev_idnum.setText(idnum);
				}
				id=jsonobj.getInt("id");
				idCorrectsidePicture=jsonobj.getString("idCorrectsidePicture");
				idOppositePicture=jsonobj.getString("idOppositePicture");
				// The images are loaded from the full values before these are shortened to the
				// part starting at "/upload", so a later commit sends the relative form; for
				// example "x/upload/a.jpg" becomes "/upload/a.jpg", and a value without "/upload"
				// is kept whole.
				mImageLoader.displayImage(idCorrectsidePicture, ib_front);
				mImageLoader.displayImage(idOppositePicture, ib_back);
				int frontIndex = idCorrectsidePicture.indexOf("/upload");
				if (frontIndex >= 0) {
					idCorrectsidePicture=idCorrectsidePicture.substring(frontIndex);
				}
				int backIndex = idOppositePicture.indexOf("/upload");
				if (backIndex >= 0) {
					idOppositePicture=idOppositePicture.substring(backIndex);
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}

	}
	
	private void handleUploadImageResult(Message msg) {
		// Null replies and the literal "anyType{}" are skipped; otherwise the "path" value is
		// stored as returned and shown with Contents.PIC_URL_HTTP put in front.
		if (msg.obj != null && !msg.obj.equals("anyType{}")) {
			JSONObject jsonobj;
			try {
				jsonobj = new JSONObject(msg.obj.toString());
				String mStoreLogo = jsonobj.getString("path");
				if (mSelectPicType == PIC_FRONT) {
					idCorrectsidePicture=mStoreLogo;
					mImageLoader.displayImage(Contents.PIC_URL_HTTP + mStoreLogo, ib_front);
				} else {
					idOppositePicture=mStoreLogo;
					mImageLoader.displayImage(Contents.PIC_URL_HTTP + mStoreLogo, ib_back);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("fish", "msg.obj:"+msg.obj);
	}
	
}
