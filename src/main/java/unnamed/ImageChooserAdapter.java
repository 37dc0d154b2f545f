/*
 * Shows category images, each with a check badge, and allows one chosen entry at a time.
 * checkStates and checkIcons hold one value per item and are built in the constructor, so the
 * items list must keep its size afterwards. changeState updates the choice, and getView draws each
 * badge through createCheckIcon.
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
import android.widget.TextView;

import com.torbero.seer.R;
import com.torbero.seer.entity.CheckableCategory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;
import java.util.Vector;

public class ImageChooserAdapter extends BaseAdapter {

	/**
	 * Index of the last changed entry, or -1 before any choice.
	 */
	private int selectedPosition = -1;

	private Vector<Boolean> checkStates = new Vector<Boolean>();
	private Vector<Integer> checkIcons = new Vector<Integer>();

	private Context context;
	private List<CheckableCategory> items;
	/**
	 * Shared across getView calls and reassigned by each one; it only holds the row currently
	 * being bound.
	 */
	ImageChooserViewHolder viewHolder;
	private DisplayImageOptions displayOptions;

	public ImageChooserAdapter(Context context, List<CheckableCategory> items,
			DisplayImageOptions displayOptions) {
		this.context = context;
		this.items = items;
		this.displayOptions = displayOptions;

		LogUtil.e("阵营个数", items.size() + "-------------");

		for (int i = 0; i < items.size(); i++) {
			checkStates.add(false);
			checkIcons.add(R.drawable.check_null);
		}
	}

	public int getCount() {
		return items.size();
	}

	public Object getItem(int arg0) {
		return items.get(arg0);

	}

	public long getItemId(int arg0) {
		return arg0;
	}

	public View getView(int position, View convertView, ViewGroup arg2) {

		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.user_image_item, null);
			viewHolder = new ImageChooserViewHolder();
			viewHolder.imageView = (ImageView) convertView
					.findViewById(R.id.item_image);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.item_text);
			viewHolder.checkView = (ImageView) convertView
					.findViewById(R.id.img_check);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ImageChooserViewHolder) convertView.getTag();
		}

		LogUtil.e("++++++++++++", position + "");

		ImageLoader.getInstance().displayImage(items.get(position).getCpic(),
				viewHolder.imageView, displayOptions);
		viewHolder.titleView.setText(items.get(position).getCname());
		viewHolder.checkView.setVisibility(View.VISIBLE);
		viewHolder.checkView.setImageDrawable(createCheckIcon(
				checkIcons.elementAt(position), checkStates.elementAt(position)));

		return convertView;
	}

	public void changeState(int position) {

		// Clears the previous choice first. Example: after choosing 1, choosing 3 leaves 1 false
		// and 3 true. Tapping 3 again clears it and then flips it, so it stays true.
		if (selectedPosition != -1)
			checkStates.setElementAt(false, selectedPosition);

		checkStates.setElementAt(!checkStates.elementAt(position), position);
		selectedPosition = position;
		notifyDataSetChanged();

	}

	class ImageChooserViewHolder {
		ImageView imageView;
		TextView titleView;
		ImageView checkView;
	}

	/**
	 * Layers the base icon under either the check bitmap or the empty-check bitmap, with no inset
	 * on either layer, so both draw over the same bounds.
	 */
	private LayerDrawable createCheckIcon(int id, boolean isChosen) {

		// The id comes from checkIcons, and the constructor fills every entry of checkIcons with
		// check_null.
		Bitmap mainBmp = ((BitmapDrawable) context.getResources().getDrawable(
				id)).getBitmap();
		Bitmap selectedBmp;
		if (isChosen)
			selectedBmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.check);
		else
			selectedBmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.check_null);

		Drawable[] array = new Drawable[2];
		array[0] = new BitmapDrawable(mainBmp);
		array[1] = new BitmapDrawable(selectedBmp);
		LayerDrawable la = new LayerDrawable(array);
		la.setLayerInset(0, 0, 0, 0, 0);
		la.setLayerInset(0, 0, 0, 0, 0);

		return la;
	}

}
