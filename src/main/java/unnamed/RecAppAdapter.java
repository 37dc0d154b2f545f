/*
 * Shows recommended apps as rows with a name and an icon, loading icons through a BitmapLoader
 * obtained once in the constructor. setData replaces the list and redraws. getCount reports 0
 * until a list is set.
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
import com.torbero.seer.entity.AppEntity;

import java.util.List;

public class RecAppAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Reassigned on each getView call; it refers to the row being bound only during that call.
     */
    private RecAppViewHolder holder;
    private BitmapLoader imageLoader;
    private List<AppEntity> list_apps;
    private Context context;

    public RecAppAdapter(Context context) {
        this.context = context;
        imageLoader = BitmapLoader.getInstance(context);
        inflater = LayoutInflater.from(context);
    }

    public void setData(List<AppEntity> list_apps) {
        this.list_apps = list_apps;
        notifyDataSetChanged();
    }

    public List<AppEntity> getData() {
        return list_apps;
    }

    @Override
    public int getCount() {
        return list_apps == null ? 0 : list_apps.size();
    }

    @Override
    public Object getItem(int arg0) {
        return list_apps.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup arg2) {
        if (convertView == null) {
            holder = new RecAppViewHolder();
            convertView = inflater.inflate(R.layout.item_rec_apps, null);
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.item_image);
            holder.nameText = (TextView)convertView.findViewById(R.id.item_name);
            convertView.setTag(holder);
        } else {
            holder = (RecAppViewHolder) convertView.getTag();
        }
        holder.nameText.setText(list_apps.get(position).getName());
        // Each bind queues the app's picture URL against the row's ImageView, so a recycled row
        // gets a request for its current app.
        imageLoader.addTask(list_apps.get(position).getPic(), holder.thumbnail);
        return convertView;
    }

    private class RecAppViewHolder {
        private ImageView thumbnail;
        private TextView nameText;
    }
}
