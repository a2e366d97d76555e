/*
 * Gives activities a reside side menu whose entries open other screens, clear the cached images or
 * show the logout dialog. initResideLayout must run first, after the content view holding the menu
 * ids is set, because it stores the layout and registers this activity as click listener for all
 * seven entries. A click posts the chosen action to a Handler with a delay of 150 to 250 ms and
 * then closes the pane at once, so the pane starts closing before the action runs. The cache clear
 * walks the image directory recursively on the main thread.
 */
package com.teldelix.activity;

import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.teldelix.R;
import com.teldelix.ui.widget.ResideLayout;
import com.teldelix.util.Contents;
import com.teldelix.util.LoginStatusUtil;
import com.teldelix.util.UiUtils;

import java.io.File;

public class BaseResideLayout extends BaseActivity implements View.OnClickListener {
	
	/**
	 * Set only by initResideLayout; openResideLayout and closeResideLayout use it without a null
	 * check, so they need init to have run.
	 */
	private ResideLayout mReside;
	
	/**
	 * findViewById returns null if the current content view lacks any of these ids, and the next
	 * setOnClickListener call then throws.
	 */
	public void initResideLayout(ResideLayout reside){
		this.mReside = reside;
		
		findViewById(R.id.menu_sliding_clear).setOnClickListener(this);
		findViewById(R.id.menu_sliding_update).setOnClickListener(this);
		findViewById(R.id.menu_sliding_changepassword).setOnClickListener(this);
		findViewById(R.id.menu_sliding_help).setOnClickListener(this);
		findViewById(R.id.menu_sliding_logoutuser).setOnClickListener(this);
		findViewById(R.id.menu_sliding_mytask).setOnClickListener(this);
		findViewById(R.id.menu_sliding_feedback).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		
		switch (v.getId()) {
		case R.id.menu_sliding_mytask:
			// A Handler made here binds to the main looper, so the runnable runs on the UI thread
			// about 150 ms later, after closeResideLayout at the end of onClick has been called.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(BaseResideLayout.this, MyTasksActivity.class));
				}
			}, 150);
			break;
		case R.id.menu_sliding_changepassword:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(BaseResideLayout.this, ModifyPwdActivity.class));
				}
			}, 250);
			
			break;
		case R.id.menu_sliding_update:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(BaseResideLayout.this, AboutUsActivity.class));
				}
			}, 250);
			
			break;
		case R.id.menu_sliding_feedback:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(BaseResideLayout.this, ActFeedback.class));
				}
			}, 250);
			
			break;
		case R.id.menu_sliding_help:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					startActivity(new Intent(BaseResideLayout.this, HelpActivity.class));
				}
			}, 250);
			
			break;
		case R.id.menu_sliding_clear:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					clearImageFile();
					UiUtils.ToastMessage(BaseResideLayout.this,
							getString(R.string.set_menu_clear_cache_success));
				}
			}, 150);
			break;
		case R.id.menu_sliding_logoutuser:
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					LoginStatusUtil.showLogoutDialog(BaseResideLayout.this);
				}
			}, 170);
			
			break;
		default:
			break;
		}
		
		// Reached for every click, including ids handled only by the superclass, so any click
		// routed here closes an open pane.
		closeResideLayout();
	}
	
	private void clearImageFile() {
        File file = new File(Contents.imagepath);
        deleteFile(file);

    }

    /**
     * Recurses into directories but deletes only regular files, so the directory tree itself stays
     * in place and only its files are removed.
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (File childFile : files) {
                    deleteFile(childFile);
                }
            }
        }
    }
    
	public void openResideLayout(){
		this.mReside.openPane();
	}
	
	public void closeResideLayout(){
		if(mReside.isOpen()){
			this.mReside.closePane();
		}
	}
	
	public boolean isOpenResideLayout(){
		// An uninitialized layout reports as open (true) instead of throwing.
		if(null == this.mReside){
			return true;
		}
		return this.mReside.isOpen();
	}
	
}
