/*
 * Binds messages to rows showing an avatar, title, content, a flag for type 4 and a relative age.
 * getView works out the age on each bind. It parses the message time and the current time with the
 * same pattern and splits the gap into days, hours and minutes.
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
import com.torbero.seer.entity.KbMessage;
import com.torbero.seer.view.CircleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MsgListAdapter extends BaseAdapter {

	/**
	 * The list is public and held by reference, so a caller can change it and then refresh the
	 * adapter.
	 */
	public ArrayList<KbMessage> messages;
	private Context context;
	private DisplayImageOptions displayOptions;

	public MsgListAdapter(Context context, ArrayList<KbMessage> messages,
			DisplayImageOptions displayOptions) {
		this.context = context;
		this.messages = messages;
		this.displayOptions = displayOptions;

	}

	@Override
	public int getCount() {

		return messages.size() > 0 ? messages.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MsgViewHolder viewHolder;

		if (convertView == null) {
			viewHolder = new MsgViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.deletemsg_list_item, null);
			viewHolder.avatarView = (CircleImageView) convertView
					.findViewById(R.id.iv_msg_icon);
			viewHolder.titleView = (TextView) convertView
					.findViewById(R.id.tv_msg_title);
			viewHolder.contentView = (TextView) convertView
					.findViewById(R.id.tv_msg_content);
			viewHolder.timeView = (TextView) convertView
					.findViewById(R.id.tv_msg_time);
			viewHolder.flagView = (ImageView) convertView
					.findViewById(R.id.iv_wenyaobg);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (MsgViewHolder) convertView.getTag();
		}

		// Only type 4 shows the flag image; every other type hides it, which also resets recycled
		// rows.
		if (messages.get(position).getMsg_type() == 4) {
			viewHolder.flagView.setVisibility(View.VISIBLE);
		} else {
			viewHolder.flagView.setVisibility(View.GONE);
		}

		viewHolder.titleView.setText(messages.get(position).getTitle());
		viewHolder.contentView.setText(messages.get(position).getContent());

		ImageLoader.getInstance().displayImage(
				messages.get(position).getPicUrl(), viewHolder.avatarView,
				displayOptions);

		SimpleDateFormat df;
		try {
			df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date date = df.parse(messages.get(position).getTime());
			// The current time is formatted and parsed back, so both times are cut to whole
			// seconds the same way.
			long time = df.parse(getCurrentDate()).getTime() - date.getTime();
			// Example: a gap of 26 h 5 min gives day 1, hour 2, min 5, shown as 1天前. A gap of 90
			// minutes gives hour 1, shown as 1小时前. Under a minute gives 刚刚.
			long day = time / (3600 * 1000 * 24);
			long hour = time / (3600 * 1000) - 24 * day;
			long min = time / (60 * 1000) - 24 * day * 60 - 60 * hour;
			if (day == 0 && hour == 0 && min == 0) {
				viewHolder.timeView.setText("刚刚");
			} else if (day == 0 && hour == 0 && min > 0) {
				viewHolder.timeView.setText(min + "分钟前");
			} else if (day == 0 && hour > 0) {
				viewHolder.timeView.setText(hour + "小时前");
			} else if (day > 0) {
				viewHolder.timeView.setText(day + "天前");
			}

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	/**
	 * Returns local time in the pattern that getView parses.
	 */
	public String getCurrentDate() {
		Date d = new Date();
		SimpleDateFormat sm = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return sm.format(d);
	}

	public class MsgViewHolder {
		private CircleImageView avatarView;
		public TextView titleView;
		private TextView contentView;
		private TextView timeView;
		private ImageView flagView;
		public ImageView imageView;
	}

}
