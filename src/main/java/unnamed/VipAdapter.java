/*
 * Shows VIP products as rows with title, description, price and a limited-time icon, from a list
 * passed to the constructor. The two constructors differ only in parameter type and set the same
 * fields. getCount and getItem use the list directly, so it must not be null.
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
import com.torbero.seer.entity.VipProduct;

import java.util.ArrayList;
import java.util.List;

public class VipAdapter extends BaseAdapter {
	private List<VipProduct> items;
	private LayoutInflater inflater;
	private Context context;
	public VipAdapter(Context context,List<VipProduct> items){
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.items = items;
		
	}
	/**
	 * A call with an ArrayList matches this more specific overload, and it stores the same fields
	 * as the List constructor.
	 */
	public VipAdapter(Context context,ArrayList<VipProduct> items){
		this.context = context;
		this.items = items;
		this.inflater=LayoutInflater.from(context);
		
	}
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int arg0) {
		return items.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		VipViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder=new VipViewHolder();
			convertView = inflater.inflate(R.layout.upgradevip_list_item, null);
			viewHolder.limitIcon = (ImageView) convertView.findViewById(R.id.iv_limittime);
			viewHolder.priceText = (TextView) convertView.findViewById(R.id.tv_vip_price);
			viewHolder.contentText = (TextView) convertView.findViewById(R.id.tv_vip_content);
			viewHolder.titleText = (TextView) convertView.findViewById(R.id.tv_vip_title);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (VipViewHolder) convertView.getTag();
		}
		viewHolder.titleText.setText(items.get(position).getTitle());
		viewHolder.contentText.setText(items.get(position).getV_desc());
		// String.valueOf turns the price into text and " RMB" is appended.
		viewHolder.priceText.setText(String.valueOf(items.get(position).getV_price())+" RMB");
		// "0" hides the icon and "1" shows it. Any other value leaves the recycled row's
		// visibility unchanged. Calling equals on the literal means a null value falls through
		// without throwing.
		if("0".equals(items.get(position).getIs_free())){
			viewHolder.limitIcon.setVisibility(View.GONE);
		}else if("1".equals(items.get(position).getIs_free())){
			viewHolder.limitIcon.setVisibility(View.VISIBLE);
		}
		return convertView;
	}
	
	private class VipViewHolder{
		TextView titleText;
		TextView contentText;
		TextView priceText;
		ImageView limitIcon;
	}
	
	
}
