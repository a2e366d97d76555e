/*
 * Grid adapter that shows up to three local image files followed by one "add picture" cell. The
 * count and the add-cell test both depend on the list size: below three there is one extra
 * position at the end, and at three the extra cell disappears. getView recycles cells by a tag
 * that records whether a view was built for the add cell or for an image. Images load from file
 * paths through the shared image loader, and each path fades in only the first time it is shown.
 */
package com.teldelix.image.select;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.teldelix.R;
import com.teldelix.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class SelectAdapter extends BaseAdapter {

    private LayoutInflater inflater; // 视图容器
    private ImageLoader mImageLoader;
    
    /**
     * Kept by reference, not copied, so changes the caller makes to this list are what the grid
     * shows.
     */
    private List<String> mItems;

    /**
     * URIs that have already faded in, so a recycled cell showing the same image again appears
     * without the animation.
     */
    private final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

    public SelectAdapter(Context context, List<String> items) {
        mItems = items;
        inflater = LayoutInflater.from(context);
        mImageLoader = BaseActivity.mImageLoader;
    }

    @Override
    public int getCount() {
        // Null gives 1 (only the add cell), 2 images give 3 (two images plus add), and 3 images
        // give 3 with no add cell.
        return mItems==null ? 1 : (mItems.size()==3 ? 3 : mItems.size()+1);
    }

    @Override
    public Object getItem(int position) {
        // Returns the path at image positions and null at the add-cell position.
        return mItems!=null && mItems.size()==3 ? mItems.get(position) 
                : (mItems!=null && position>=0 && position<mItems.size() ? mItems.get(position) : null);
    }

    /**
     * Replaces the list; from here on the adapter no longer follows the list it was built with.
     */
    public void add(ArrayList<String> items){
        mItems = items;
        notifyDataSetChanged();
    }
    
    /**
     * The position must be a valid index, or List.remove throws IndexOutOfBoundsException.
     */
    public void remove(int position) {
    	Log.i("uploadImages", "============上传成功，删除position=============" + position);
        mItems.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        if(isShowAddItem(position)){
            final ViewHolder holder;
            // Reuses convertView only if its tag marks it as an add cell (type 0); otherwise it
            // inflates a fresh view, so an image cell is never reused for the add cell.
            if(convertView != null && ((ItemView) convertView.getTag()).type == 0 ){
            	ItemView itemView = (ItemView)convertView.getTag();
            	holder = (ViewHolder)itemView.obj;
            }else{
	            convertView = inflater.inflate(R.layout.layout_select_item, parent, false);
	            holder = new ViewHolder();
	            holder.mSelectImage = (ImageView) convertView.findViewById(R.id.select_image);
	            
	            ItemView itemView = new ItemView(0, holder);
	            convertView.setTag(itemView);
            }
            holder.mSelectImage.setImageResource(R.drawable.wish_add_picture);
        }else{
        	final ViewHolder holder;
        	// Same reuse rule for image cells, which are tagged type 1.
        	if(convertView != null && ((ItemView) convertView.getTag()).type == 1 ){
        		ItemView itemView = (ItemView)convertView.getTag();
            	holder = (ViewHolder)itemView.obj;
            }else{
	            convertView = inflater.inflate(R.layout.layout_select_item, parent, false);
	            holder = new ViewHolder();
	            holder.mSelectImage = (ImageView) convertView.findViewById(R.id.select_image);
	            
	            ItemView itemView = new ItemView(1, holder);
	            convertView.setTag(itemView);
            }
            String path = "file://" + mItems.get(position);
            mImageLoader.displayImage(path, holder.mSelectImage, new SimpleImageLoadingListener() {
                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    super.onLoadingComplete(imageUri, view, loadedImage);

                    if (loadedImage != null) {
                        ImageView imageView = (ImageView) view;
                        // Check-then-add on the synchronized list, so an image that finished
                        // loading before fades in once, and later displays skip the animation.
                        boolean firstDisplay = !displayedImages.contains(imageUri);
                        if (firstDisplay) {
                            FadeInBitmapDisplayer.animate(imageView, 500);
                            displayedImages.add(imageUri);
                        }
                    }
                }
            });
       }
        
        return convertView;
    }
    
    /**
     * True only at the index just after the last image; with 2 images that is position 2. With 3
     * images getCount stops at 3, so position 3 never reaches getView.
     */
    private boolean isShowAddItem(int position){
        int size = mItems == null ? 0 : mItems.size();
        return position == size;
    }

    class ViewHolder {
        ImageView mSelectImage;
    }
    
    /**
     * Tag stored on every cell: type 0 marks the add cell and 1 an image, and obj holds that
     * cell's ViewHolder.
     */
    private static class ItemView {
    	int type = 0;
		Object obj;
		
		public ItemView(int type, Object obj) {
			this.type = type;
			this.obj = obj;
		}
    }
}
