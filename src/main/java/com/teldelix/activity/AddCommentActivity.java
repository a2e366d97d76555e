/*
 * Shows a form for writing one comment and posts it through CommentWishTask. onCreate reads the
 * target ids from the launching intent, initView builds the form, and a tap on either send control
 * checks the text and starts one task. Results return to commentHandler on the UI thread. The
 * commentTask field is shared by the send path, the handler, stopAllTask and onDestroy: while it
 * is non-null a send is in flight and further taps are ignored. Result code 151 returns RESULT_OK
 * to the caller and closes the screen.
 */
package com.teldelix.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.teldelix.R;
import com.teldelix.dialog.LoadingDialog;
import com.teldelix.task.CommentWishTask;
import com.teldelix.util.FontManager;
import com.teldelix.util.StringUtils;
import com.teldelix.util.VpAux;

import org.json.JSONObject;

public class AddCommentActivity extends BaseActivity {
	
	
	private EditText commentEditText;
	private TextView pageTitle,commentmSend;
	private LinearLayout backLinearLayout;
	private LinearLayout sendLinearLayout;
	
	/**
	 * Non-null only while a send is running; success in the handler and stopAllTask both reset it
	 * to null, which allows another send.
	 */
	private CommentWishTask commentTask=null;
	private String wallId=null;
	/**
	 * Added in front of the typed text when the request parameters are built.
	 */
	private String replayInfo=null;
	
	private String toUserName=null;
	/**
	 * Must be present in the intent, because initView calls equals on it without a null check.
	 */
	private String toUserId=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_comment);
		mContext=this;
		
		//获取愿望号
		this.wallId=getIntent().getStringExtra("wallId");//我的愿望墙id
		this.replayInfo=getIntent().getStringExtra("replayInfo");
		this.toUserId=getIntent().getStringExtra("touserid");
		this.toUserName=getIntent().getStringExtra("tousername");
		Log.i("tracer", "wallId:"+this.wallId);
		// Must come after the extras are read, since initView uses toUserId and toUserName.
		initView();
	}

	private void initView() {
		this.backLinearLayout=(LinearLayout) findViewById(R.id.ll_back);
		this.backLinearLayout.setOnClickListener(this);
		
		this.sendLinearLayout=(LinearLayout) findViewById(R.id.ll_send);
		this.sendLinearLayout.setOnClickListener(this);
		
		this.pageTitle=(TextView)findViewById(R.id.tv_top_title);
		this.pageTitle.setText(getResources().getText(R.string.commnet_info).toString());
		FontManager.setFont(this.pageTitle, mContext, "fonts/zhunyuan.ttf");
		
		this.commentmSend=(TextView)findViewById(R.id.et_title_text);
		this.commentmSend.setText(getResources().getText(R.string.AddWishActivity_send).toString());
		this.commentmSend.setVisibility(View.VISIBLE);
		
		this.commentmSend.setOnClickListener(this);
		
		FontManager.setFont(this.commentmSend,mContext, "fonts/zhunyuan.ttf");
		
		
		
		commentEditText=(EditText)findViewById(R.id.et_add_comment);
		FontManager.setFont(this.commentEditText,mContext, "fonts/xiyuan.ttf");
		commentEditText.setFocusable(true);
		commentEditText.requestFocus();
		
		// Any id other than "0" switches the hint to a reply prompt, e.g. touserid "7" with
		// tousername "X" gives comment_reply + "X" + comment_more.
		if(!toUserId.equals("0")){
			commentEditText.setHint(getString(R.string.comment_reply)+toUserName+getString(R.string.comment_more));
		}

	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		// The title-bar text and the send layout both take the same send path.
		case R.id.et_title_text:
		case R.id.ll_send:
			// Trimming makes input of only spaces count as empty, so it shows the warning instead
			// of sending.
			if (this.commentEditText.getText().toString().trim().length()==0) {
				Toast.makeText(mContext, getResources().getText(R.string.comment_no_content_warning).toString(), Toast.LENGTH_SHORT).show();
			}else {
				runCommentInfoWishTask(this.commentEditText.getText().toString().trim());
				}
			break;
			
		default:
			break;
		}
	}
	
	
	/**
	 * 
	 * <p>Title: runCommentInfoWishTask</p>
	 * <p>Description: 运行发表愿望号</p>
	 */
	private void runCommentInfoWishTask(String content)
	{
		// A tap while a task is still running does nothing, which blocks duplicate posts.
		if(commentTask==null){
			LoadingDialog.showProgressDialog(AddCommentActivity.this, commentHandler);
			commentTask=new CommentWishTask(mContext, commentHandler);
			Log.i("wh", "发布评论wallId:"+wallId+"| content:"+content+"|toUserId:"+toUserId);
			String s =StringUtils.changeSign(content);
			String[] par;
			// The task gets its parameters in this order: wall id, prefix plus converted text,
			// literal "0", target user id.
			par=new String[]{wallId,replayInfo+s,"0",toUserId};
			commentTask.execute(par);
		}
	}
	
		
	
	@SuppressLint("NewApi")
	Handler commentHandler=new Handler(){
		public void handleMessage(Message msg)
		{	JSONObject jsonObject=null;
			try{
			// If obj is null, jsonObject stays null; in case 152 the "Message" lookup then throws
			// and is handled in the catch below.
			if (msg.obj!=null) {
				jsonObject =new JSONObject(msg.obj.toString());
			}
			switch (msg.what)
			{
				case 151:
					Log.i("wh", "发表评论成功了");
					LoadingDialog.dismissProgressDialog();
					// Cleared before finish so that stopAllTask in onDestroy does not cancel a
					// task that has already completed.
					commentTask=null;
					Toast.makeText(mContext, getString(R.string.AddWishActivity_send_success), Toast.LENGTH_SHORT).show();
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					
					finish();
					break;
				case 152:
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 155:
					stopAllTask();
				break;
		}
			}catch(Exception e)
			{
				// Any parse or lookup failure dismisses the dialog, shows the timeout toast and
				// cancels the task.
				e.printStackTrace();
				LoadingDialog.dismissProgressDialog();
				Toast.makeText(mContext,getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};
	
	
	private void stopAllTask()
	{
		if(commentTask!=null)
		{
			// Cancels with the interrupt flag set, then clears the field so a later send can start
			// again.
			commentTask.cancel(true);
			commentTask=null;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		// The views are released before super.onDestroy, and the task is cancelled afterwards.
		destoryImageBackGround();
		super.onDestroy();
		stopAllTask();
	}
	
	private void destoryImageBackGround() {
		VpAux.destroyView(this);
		VpAux.destroyView(findViewById(R.id.et_add_comment));
	}
}
