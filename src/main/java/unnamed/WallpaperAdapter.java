/*
 * Shows wallpaper thumbnails sized from a screen width given by the caller, with a tip icon on
 * items whose type is "1". Images are requested through BitmapLoader on each bind. setData
 * replaces the list and redraws, and getCount reports 0 until a list is set.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torbero.seer.R;
import com.torbero.seer.entity.Wallpaper;

import java.util.List;

public class WallpaperAdapter extends BaseAdapter{
    private Context context;
    private LayoutInflater inflater;
    private WallpaperViewHolder holder;
    private List<Wallpaper> wallpapers;
    /**
     * Pixel width used only to size thumbnails when a cell is inflated.
     */
    private int screenWidth;

    public WallpaperAdapter(Context context, int screen_width) {
        this.context = context;
        this.screenWidth = screen_width;
        inflater = LayoutInflater.from(context);
    }

    public List<Wallpaper> getData() {
        return wallpapers;
    }

    public void setData(List<Wallpaper> list_wallpaper) {
        this.wallpapers = list_wallpaper;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return wallpapers == null ? 0 : wallpapers.size();
    }

    @Override
    public Object getItem(int position) {
        return wallpapers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            holder = new WallpaperViewHolder();
            convertView = inflater.inflate(R.layout.item_wallpaper, null);
            holder.tipIcon = (ImageView) convertView.findViewById(R.id.item_tip);
            holder.image = (ImageView) convertView.findViewById(R.id.item_img);
            convertView.setTag(holder);

            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            // Each thumbnail takes a third of the screen width and is twice as tall: a width of
            // 1080 gives 360 by 720. Only new cells are sized here, and recycled cells keep these
            // params.
            params.width = screenWidth / 3;
            params.height = params.width * 2;
            holder.image.setLayoutParams(params);
        } else {
            holder = (WallpaperViewHolder) convertView.getTag();
        }
        Wallpaper wallpaper = wallpapers.get(position);
        // Visibility is set on every bind, so a recycled cell does not keep another item's icon; a
        // null type hides the icon.
        holder.tipIcon.setVisibility("1".equals(wallpaper.getType()) ? View.VISIBLE : View.GONE);
        BitmapLoader.getInstance(context).addTask(wallpaper.getUrl_thumb(), holder.image);
        return convertView;
    }

    private class WallpaperViewHolder {
        public ImageView image;
        public ImageView tipIcon;
    }
}
