/*
 * Shows episodes as cells with the episode number in a font loaded from the app's assets, and a
 * background that marks whether the episode's download has started. setData replaces the list and
 * redraws the cells. getCount reports 0 until a list is set.
 */
package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.seer.R;
import com.torbero.seer.entity.Episode;

import java.util.List;

public class EpisodeAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Reassigned on each getView call, so it refers to the cell being bound only during that call.
     */
    private EpisodeViewHolder holder;
    private Context context;
    private Typeface typeface;
    private List<Episode> episodes;


    public EpisodeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        // The typeface is created once here and shared by all cells instead of being loaded again
        // per cell.
        typeface=Typeface.createFromAsset(context.getAssets(), "fonts/liquids.TTF");
    }

    public List<Episode> getData() {
        return episodes;
    }

    public void setData(List<Episode> list_episodes) {
        this.episodes = list_episodes;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the view can be attached before setData runs.
        return episodes == null ? 0 : episodes.size();
    }

    @Override
    public Object getItem(int position) {
        return episodes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            holder = new EpisodeViewHolder();
            convertView = inflater.inflate(R.layout.item_week_series_ji, null);
            holder.image = (ImageView) convertView.findViewById(R.id.item_image);
            holder.text = (TextView) convertView.findViewById(R.id.item_text);
            holder.text.setTypeface(typeface);
            convertView.setTag(holder);
        } else {
            holder = (EpisodeViewHolder) convertView.getTag();
        }
        Episode episode = episodes.get(position);
        holder.text.setText(episode.getCnum());
        // Set on every bind, because a recycled cell would otherwise keep the previous episode's
        // background.
        holder.image.setBackgroundResource(episode.is_download_started ?
                R.drawable.juji_selected : R.drawable.juji_unselected);
        return convertView;
    }

    private class EpisodeViewHolder {
        public ImageView image;
        public TextView text;
    }
}
