/*
 * Shows news rows with title, time, source, a thumbnail and a "new" marker. The screen width is
 * read once in the constructor and sizes the thumbnail of each newly inflated row. Thumbnails load
 * through BitmapLoader, and the marker reads a per-item flag from the "config" shared preferences.
 * setData replaces the list and redraws.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.seer.R;
import com.torbero.seer.entity.NewsItem;

import java.util.List;

public class NewsAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    private NewsViewHolder holder;
    private List<NewsItem> list_news;
    private int screen_width;
    private SharedPreferences preferences;

    public NewsAdapter(Activity activity) {
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
        DisplayMetrics dm = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel width of the default display, read once when the adapter is created.
        screen_width = dm.widthPixels;
        preferences = activity.getSharedPreferences(
                "config", Context.MODE_PRIVATE);
    }

    public List<NewsItem> getData() {
        return list_news;
    }

    public void setData(List<NewsItem> list_news) {
        this.list_news = list_news;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list_news == null ? 0 : list_news.size();
    }

    @Override
    public Object getItem(int position) {
        return list_news.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            holder = new NewsViewHolder();
            convertView = inflater.inflate(R.layout.item_news, null);
            holder.titleText = (TextView) convertView
                    .findViewById(R.id.item_title);
            holder.timeText = (TextView) convertView.findViewById(R.id.item_time);
            holder.sourceText = (TextView) convertView.findViewById(R.id.item_from);
            holder.newMarker = (ImageView) convertView
                    .findViewById(R.id.item_img_new);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.item_img);

            convertView.setTag(holder);

            // The thumbnail is two fifths of the screen width with a 3:2 shape, using integer
            // division. A 1080-pixel screen gives 1080*2/5 = 432 wide and 432*2/3 = 288 high. This
            // is done only for new rows, since recycled rows keep their params.
            int img_width = screen_width * 2 / 5;
            ViewGroup.LayoutParams params = holder.thumbnail.getLayoutParams();
            params.width = img_width;
            params.height = img_width * 2 / 3;
            holder.thumbnail.setLayoutParams(params);
        } else {
            holder = (NewsViewHolder) convertView.getTag();
        }
        NewsItem news=list_news.get(position);
        holder.titleText.setText(news.getTitle());
        holder.timeText.setText(news.getTime());
        holder.sourceText.setText(news.getFrom());
        // The key is "infos" plus the item id, and a missing key defaults to true, so the marker
        // shows until false is stored for that id. INVISIBLE keeps the marker's space, so the row
        // layout does not shift.
        holder.newMarker.setVisibility(preferences.getBoolean("infos" + news.getId(), true)?View.VISIBLE:View.INVISIBLE);
        // Requested on every bind, so a recycled row gets a new request for its current item's
        // image URL.
        BitmapLoader.getInstance(activity).addTask(news.getUrl_img(), holder.thumbnail);
        return convertView;
    }

    private class NewsViewHolder {
        private TextView titleText;
        private TextView timeText;
        private TextView sourceText;
        private ImageView newMarker;
        private ImageView thumbnail;
    }

}
