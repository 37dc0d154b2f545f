/*
 * Shows a grid of images loaded through Universal Image Loader, with a checkmark overlay per cell.
 * Two Vectors, checkedStates and checkIcons, get one entry per image in the constructor and are
 * indexed like images. changeState clears the flag at the last chosen position, flips the tapped
 * one and redraws. getView then builds each cell's overlay from those two entries.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torbero.seer.R;
import com.torbero.seer.entity.ImageItem;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Vector;

public class ImageGridAdapter extends BaseAdapter {
	private Context context;
	public List<ImageItem> images;
	ImageViewHolder holder;
	public DisplayImageOptions displayOptions;
	public ImageGridAdapter(Context context, List<ImageItem> images,DisplayImageOptions displayImageOptions) {
		super();
		this.context = context;
		this.images = images;
		this.displayOptions = displayImageOptions;
		
		LogUtil.e("个数", images.size()+"-------------");
		// Each image starts unchecked with the empty-check drawable as its base icon.
		for(int i=0;i<images.size();i++){
			checkedStates.add(false);
			checkIcons.add(R.drawable.check_null);
		}
	}

	public boolean selectionMode = false;


    /**
     * 上次选择的Item位置
     */
    private int selectedPosition=-1;
    /**
     * 每个Item的选择状态
     */
    private Vector<Boolean> checkedStates=new Vector<Boolean>();
    
    /**
     * Drawable id per cell, used by buildCheckDrawable as the bottom layer.
     */
    private Vector<Integer> checkIcons=new Vector<Integer>();
    
	@Override
	public int getCount() {
		return images.size();
	}

	@Override
	public Object getItem(int arg0) {
		return images.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_image_item, null);
			holder = new ImageViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.item_image);
			holder.container = (LinearLayout) convertView.findViewById(R.id.ll_item);
			holder.checkView = (ImageView) convertView.findViewById(R.id.img_check);
			convertView.setTag(holder);
		} else {
			holder = (ImageViewHolder) convertView.getTag();
		}
		LogUtil.e("++++++++++++", ""+position);
		// The image loads asynchronously with the display options passed to the constructor.
		ImageLoader.getInstance().displayImage(images.get(position).getImagepic(), holder.image, displayOptions);
		

		
		holder.container.setVisibility(View.GONE);
		holder.checkView.setVisibility(View.VISIBLE);
		// The overlay is rebuilt from this position's icon and flag on every bind, so after
		// changeState's redraw each cell shows its current flag.
		holder.checkView.setImageDrawable(buildCheckDrawable(checkIcons.elementAt(position),checkedStates.elementAt(position)));
		
		return convertView;
	}

	 public void changeState(int position)
	    {
	        if(selectedPosition != -1)
	        	checkedStates.setElementAt(false,selectedPosition);
	        checkedStates.setElementAt(!checkedStates.elementAt(position),position);
	        selectedPosition=position;
	        notifyDataSetChanged();
	    }
	
	 /**
	  * Stacks two layers: the bitmap of id, then either the check or the empty-check bitmap
	  * depending on isChosen. A LayerDrawable draws later layers on top, so the mark covers the
	  * base. Both bitmaps are obtained again on each call.
	  */
	 private LayerDrawable buildCheckDrawable(int id,boolean isChosen) {
		 Bitmap mainBmp = ((BitmapDrawable) context.getResources().getDrawable(id)).getBitmap();
			
			Bitmap selectedBmp; 
			if(isChosen)
				selectedBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.check);
			else
				selectedBmp = BitmapFactory.decodeResource(context.getResources(), R.drawable.check_null);
			
			Drawable []array = {new BitmapDrawable(mainBmp),new BitmapDrawable(selectedBmp)};  
			LayerDrawable la = new LayerDrawable(array);  
			
			la.setLayerInset(0, 0, 0, 0, 0);
			la.setLayerInset(0, 0, 0, 0, 0);
			
			return la;
			
	  }

	class ImageViewHolder {
		LinearLayout container;
		ImageView image;
		public ImageView checkView;
	}
}
