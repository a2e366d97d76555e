/*
 * Keeps a short list of picked image paths and shows it in a grid that ends with an "add" cell.
 * initSelect must run first: it creates the list, hands it to a SelectAdapter and wires grid
 * clicks. Tapping the add cell opens the multi-image picker for a result, and tapping an image
 * opens the album viewer at that image. Both picker launchers use REQUEST_IMAGE as the request
 * code, and onResume redraws the grid so that list changes made elsewhere show up.
 */
package com.teldelix.image.select;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.teldelix.activity.ActAlbum;
import com.teldelix.activity.BaseActivity;

import java.util.ArrayList;

public class BaseSelectActivity extends BaseActivity{
    private GridView mGridView;
    
    /**
     * Built in initSelect over the same list object as mItems, so an edit through either one is
     * seen by both, until the adapter's add swaps in another list.
     */
    public SelectAdapter mAdapter;
    
    public ArrayList<String> mItems;
    
    /**
     * Request code given to startActivityForResult by both picker launchers.
     */
    public final int REQUEST_IMAGE = 8;
    
    public void initSelect(GridView gridView){
        mGridView = gridView;
        
        mItems = new ArrayList<String>();

        mAdapter = new SelectAdapter(this, mItems);
        mGridView.setAdapter(mAdapter);
        
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The add cell sits one past the last image, so a position equal to the item count
                // means it was tapped; with 2 images that is position 2. With 3 images the adapter
                // shows no add cell, so this branch cannot be reached.
                if(position == getItemCount()){//选择图片
                    onSelectPhotos();
                }else{
                    Intent intent = new Intent(BaseSelectActivity.this, ActAlbum.class);
                    // Passes the whole path list and the tapped index so the viewer can start on
                    // that image.
                    intent.putExtra("image_list", mItems);
                    intent.putExtra("current_img_position", position);
                    startActivity(intent);
                }
            }
        });
    }
    
    /**
     * The adapter removes from the list it holds, which is mItems unless add has replaced it.
     */
    public void remove(int position){
        mAdapter.remove(position);
        mAdapter.notifyDataSetChanged();
    }
  
    private void onSelectPhotos(){
        Intent intent = new Intent(BaseSelectActivity.this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 3);
        // Differs from onSelectPhoto only in this value, 1 here against 0 there.
        intent.putExtra("select_count_mode", 1);
        // Preselects the current paths in the picker, but only when there are some.
        if(mItems != null && mItems.size() > 0){
            intent.putExtra("default_list", mItems);
        }
        startActivityForResult(intent, REQUEST_IMAGE);
    }
    
    
   
    
    public void onSelectPhoto(){
        Intent intent = new Intent(BaseSelectActivity.this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("max_select_count", 3);
        intent.putExtra("select_count_mode", 0);
        if(mItems != null && mItems.size() > 0){
            intent.putExtra("default_list", mItems);
        }
        startActivityForResult(intent, REQUEST_IMAGE);
    }
    
    /**
     * Null-safe count, so it is zero after onDestroy has dropped the list.
     */
    private int getItemCount(){
        return mItems == null ? 0 : mItems.size();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Guarded because onResume can run before initSelect has created the adapter.
        if(mAdapter != null){
            mAdapter.notifyDataSetChanged();
        }
    }
    
    /**
     * Returns the text after the last slash, so "/sdcard/a/b.jpg" gives "b.jpg"; with no slash,
     * lastIndexOf gives -1 and the whole string comes back.
     */
    public String getPathName(String path){
        return path.substring(path.lastIndexOf("/") + 1, path.length());
    }
    
    

    @Override
    protected void onDestroy() {
        // Empties the list it shares with the adapter, then drops the activity's reference.
        if(mItems!=null){
        	mItems.clear();
            mItems = null;
        }
        super.onDestroy();
    }
    
}
