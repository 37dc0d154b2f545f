/*
 * Supplies the cells of a grid of WenYao items, inflating each cell once and caching its three
 * child views in a holder kept as the view's tag, so recycled views skip the findViewById lookups.
 * For each position it picks the frame background from the item's type, hands the picture URL to
 * the Universal Image Loader singleton with the options given at construction, and sets the grade
 * and name texts.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.seer.R;
import com.torbero.seer.entity.WenYao;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The spirit grids of WenYaoActivity: each cell shows the picture in a frame, the grade and the
 * name. Acquired spirits (type 1) get the acquired frame, the others the grey one.
 */
public class WenyaoGridAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The caller's list is kept by reference, so changes to it show only after the grid is told
	 * its data changed.
	 */
	private ArrayList<WenYao> wenyaos;
	private DisplayImageOptions displayOptions;

	public WenyaoGridAdapter(Context context, ArrayList<WenYao> wenyaos,
			DisplayImageOptions displayOptions) {
		this.context = context;
		this.wenyaos = wenyaos;
		this.displayOptions = displayOptions;
	}

	@Override
	public int getCount() {
		return wenyaos.size();
	}

	@Override
	public Object getItem(int position) {
		return wenyaos.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the position itself, so ids are not tied to items and change when the list is
		// reordered.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		WenyaoViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.wenyao_grid_item, null);
			holder = new WenyaoViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.gradeView = (TextView) convertView.findViewById(R.id.tv_grade);
			holder.nameView = (TextView) convertView.findViewById(R.id.tv_wenyao);
			// The 6 dp padding is set only when a cell is inflated, since a recycled cell keeps
			// it.
			int padding = DensityUtil.dipToPx(context, 6);
			holder.iconView.setPadding(padding, padding, padding, padding);
			convertView.setTag(holder);
		} else {
			holder = (WenyaoViewHolder) convertView.getTag();
		}

		WenYao wenyao = wenyaos.get(position);
		// Any type other than 1 gets the grey frame, so both branches must run to reset a recycled
		// cell's background.
		if (wenyao.getType() == 1) {
			holder.iconView.setBackgroundResource(R.drawable.frame_acquired_bg);
		} else {
			holder.iconView.setBackgroundResource(R.drawable.frame_noacquired_bg);
		}
		// The picture loads asynchronously into the cell's view, and a recycled view is handed the
		// new URL each time it is bound.
		ImageLoader.getInstance().displayImage(wenyao.getPic_url(),
				holder.iconView, displayOptions);
		holder.gradeView.setText(wenyao.getGrade());
		holder.nameView.setText(wenyao.getWenyaoname());

		return convertView;
	}

	class WenyaoViewHolder {
		ImageView iconView;
		TextView gradeView;
		TextView nameView;
	}
}
