/*
 * Backs a list of download tasks from the application helper, drawing each as a row with title,
 * progress, status and an action icon, and an edit mode in which rows show checkboxes instead of
 * the icon. Selection is held twice: as one Boolean flag per row index in selectedFlags, and as
 * the chosen task objects in selectedTasks. The selection methods update both together.
 * deleteSelected broadcasts a delete intent per chosen task and removes the task from the list and
 * from the helper. It returns the measured size, then deletes the task files on a background
 * thread.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torbero.seer.R;
import com.torbero.seer.SeerApplication;
import com.torbero.seer.entity.CacheItem;
import com.torbero.seer.entity.DownloadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadingAdapter extends BaseAdapter {
    /**
     * When true, getView shows each row's checkbox and hides its action icon; switchEditable flips
     * it and setDownloadingData turns it off.
     */
    private boolean editable = false;

    /**
     * Toggle behind selectAll, so calling selectAll twice first selects every task and then clears
     * the selection.
     */
    private boolean allSelected = false;
    private ArrayList<DownloadItem> tasks;
    /**
     * Task objects currently chosen, kept in step with selectedFlags so deleteSelected can walk
     * the objects without mapping indexes.
     */
    private ArrayList<DownloadItem> selectedTasks;
    /**
     * One flag per task at the same index as in tasks; getSelectedCount counts the true entries.
     */
    private ArrayList<Boolean> selectedFlags;
    private Context context;

    public DownloadingAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Reloads the tasks and resets every selection flag, select-all and edit mode to off. Until this
     * runs, tasks is null and only getCount and startAll handle that.
     */
    public void setDownloadingData() {
        editable = false;
        allSelected = false;
        tasks = SeerApplication.appHelper.listDownloading();
        // The flags are rebuilt to the new list's size so each index in tasks has a matching false
        // flag.
        selectedFlags = new ArrayList<Boolean>();
        for(int i = 0; i < tasks.size(); ++i) {
            selectedFlags.add(false);
        }
        selectedTasks = new ArrayList<DownloadItem>();
        notifyDataSetChanged();
    }

    // Counts tasks that are downloading (1) or waiting (3)
    public int getRunningCount() {
        int result = 0;
        for(CacheItem cache : tasks) {
            if (cache.getStatus() == 1 || cache.getStatus() == 3) {
                result += 1;
            }
        }
        return result;
    }

    public void startAll() {
        if (tasks != null) {
            for(CacheItem task : tasks) {
                // A task already downloading keeps status 1; any other task, finished or failed
                // included, becomes waiting (3). For example statuses [1, 4, 2] become [1, 3, 3].
                if (task.getStatus() != 1)
                    task.setStatus(3);
            }
            notifyDataSetChanged();
        }
    }

    public void pauseAll() {
        for(CacheItem task : tasks) {
            // Every task is marked paused (4), whatever its current status, then the rows are
            // redrawn.
            task.setStatus(4);
        }
        notifyDataSetChanged();
    }

    public boolean isEditable() {
        return editable;
    }

    /**
     * Returns the adapter's own list field, so changes made through it are seen by getCount and
     * getView.
     */
    public List<DownloadItem> getData() {
        return tasks;
    }

    public boolean switchEditable() {
        // Returns the mode after flipping it; the redraw shows or hides the checkboxes and action
        // icons in every row.
        editable = !editable;
        notifyDataSetChanged();
        return editable;
    }

    public boolean selectAll() {
        allSelected = !allSelected;
        for(int i = 0; i < selectedFlags.size(); ++i) {
            selectedFlags.set(i, allSelected);
        }
        // selectedTasks is rebuilt from scratch to match the flags: after selecting all it holds
        // every task, after deselecting it is empty.
        selectedTasks.clear();
        if (allSelected) {
            selectedTasks.addAll(tasks);
        }
        notifyDataSetChanged();
        return allSelected;
    }

    public boolean selectAt(int position) {
        // Flips the flag at position and adds or removes the same task from selectedTasks. No
        // redraw is requested, so only the checkbox's own state changes on screen.
        boolean selected = !selectedFlags.get(position);
        selectedFlags.set(position, selected);
        if (selected) {
            selectedTasks.add(tasks.get(position));
        } else {
            selectedTasks.remove(tasks.get(position));
        }
        return selected;
    }

    public int getSelectedCount() {
        // Counts the flags rather than selectedTasks; the two agree as long as they are changed
        // together.
        int count = 0;
        for(boolean selected : selectedFlags) {
            if (selected) count++;
        }
        return count;
    }

    public long deleteSelected() {
        final ArrayList<CacheItem> caches_delete = new ArrayList<CacheItem>();
        // Sum of FileUtil.getDirSize over each deleted task's local path; a task with a null path
        // adds 0. For example, two tasks sized 1000 and 2500 give 3500.
        long size_delete = 0;
        for(CacheItem cache : selectedTasks) {
            // The broadcast carries the task id under the "id" extra for each task being deleted.
            Intent intent_delete = new Intent("torbero.seer.download.delete");
            intent_delete.putExtra("id", cache.getId());
            context.sendBroadcast(intent_delete);
            String dir = cache.getLocal_path();
            long size = 0;
            if (dir != null) {
                File file = new File(dir);
                // Sizes are read here, before the background thread below removes the files.
                size = FileUtil.getDirSize(file);
            }
            size_delete += size;
            tasks.remove(cache);
            caches_delete.add(cache);
            if (cache instanceof DownloadItem) {
                SeerApplication.appHelper.delete(cache.getId());
            }
        }
        // Walks the flags backwards so that removing one does not shift the indexes still to be
        // checked.
        for(int i = selectedFlags.size() - 1; i >= 0; --i) {
            if (selectedFlags.get(i)) {
                selectedFlags.remove(i);
            }
        }
        selectedTasks.clear();
        notifyDataSetChanged();
        // Remove the downloaded files off the UI thread
        new Thread() {
            @Override
            public void run() {
                for(CacheItem cache : caches_delete) {
                    FileUtil.deleteDownloadFiles(cache.getId());
                }
            }
        }.start();
        return size_delete;
    }

    public void deleteAll() {
        tasks.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Returns 0 while setDownloadingData has not yet loaded a list.
        return tasks == null ? 0 : tasks.size();
    }

    @Override
    public Object getItem(int position) {
        return tasks.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reads the row index that getView stored in the checkbox tag, then flips that flag and adds
     * or removes the task, the same as selectAt. The checkbox draws its own checked state, so no
     * redraw is requested.
     */
    private View.OnClickListener checkClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            selectedFlags.set(position, !selectedFlags.get(position));
            if (selectedFlags.get(position)) {
                selectedTasks.add(tasks.get(position));
            } else {
                selectedTasks.remove(tasks.get(position));
            }
        }
    };

    @Override
    public View getView(int position, View contentView, ViewGroup parent) {
        DownloadViewHolder viewHolder;
        if (null == contentView) {
            viewHolder = new DownloadViewHolder();
            // Views are looked up and the listener is attached only when a new row is inflated;
            // recycled rows reuse them through the holder.
            contentView = LayoutInflater.from(context).inflate(R.layout.item_downloading, null);
            viewHolder.checkBox = (CheckBox) contentView.findViewById(R.id.checkbox);
            viewHolder.titleText = (TextView) contentView.findViewById(R.id.cache_name);
            viewHolder.progressBar = (ProgressBar) contentView.findViewById(R.id.cache_progress);
            viewHolder.percentageText = (TextView) contentView.findViewById(R.id.cache_percentage);
            viewHolder.speedText = (TextView) contentView.findViewById(R.id.cache_speed);
            viewHolder.actionIcon = (ImageView) contentView.findViewById(R.id.cache_bt);
            viewHolder.statusText = (TextView) contentView.findViewById(R.id.cache_status);
            viewHolder.checkBox.setOnClickListener(checkClickListener);
            contentView.setTag(viewHolder);
        } else {
            viewHolder = (DownloadViewHolder) contentView.getTag();
        }
        CacheItem item = tasks.get(position);
        viewHolder.titleText.setText(item.getTitle() );
        viewHolder.progressBar.setProgress(item.getProgress());
        viewHolder.percentageText.setText(item.getProgress() + "%");
        // Status codes: 1 downloading, 2 done, 3 waiting, 4 paused, 5 failed. Any other value
        // leaves the recycled row's previous text and icon in place.
        // Only a finished row's icon is disabled.
        viewHolder.actionIcon.setEnabled(true);
        if(item.getStatus() == 2) {
            viewHolder.statusText.setText("完成");
            viewHolder.speedText.setVisibility(View.INVISIBLE);
            viewHolder.actionIcon.setEnabled(false);
        }else if(item.getStatus() == 1) {
            viewHolder.statusText.setText("下载中");
            viewHolder.speedText.setText("速度：" + item.getSpeed() + "kB/s");
            viewHolder.speedText.setVisibility(View.VISIBLE);
            viewHolder.actionIcon.setImageResource(R.drawable.bt_downloading);
        }else if(item.getStatus() == 4) {
            viewHolder.statusText.setText("暂停");
            viewHolder.speedText.setVisibility(View.INVISIBLE);
            viewHolder.actionIcon.setImageResource(R.drawable.bt_download_pause);
        }else if(item.getStatus() == 5) {
            viewHolder.statusText.setText("失败");
            viewHolder.speedText.setVisibility(View.INVISIBLE);
            viewHolder.actionIcon.setImageResource(R.drawable.bt_download_fail);
        }else if(item.getStatus() == 3) {
            viewHolder.statusText.setText("等待");
            viewHolder.speedText.setVisibility(View.INVISIBLE);
            viewHolder.actionIcon.setImageResource(R.drawable.bt_download_wait);
        }
        if (editable) {
            viewHolder.checkBox.setVisibility(View.VISIBLE);
            // The checked state comes from selectedFlags on every bind, so a recycled row does not
            // keep another row's tick.
            viewHolder.checkBox.setChecked(selectedFlags.get(position));
            viewHolder.actionIcon.setVisibility(View.GONE);
        } else {
            viewHolder.checkBox.setVisibility(View.GONE);
            viewHolder.actionIcon.setVisibility(View.VISIBLE);
        }
        // The tag is reset on every bind because rows are recycled, and the click listener uses it
        // to find which position was tapped.
        viewHolder.checkBox.setTag(position);
        return contentView;
    }

    /**
     * Caches a row's views on the row's tag so a recycled row skips findViewById.
     */
    private class DownloadViewHolder {
        CheckBox checkBox;
        TextView titleText;
        TextView statusText;
        ImageView actionIcon;
        ProgressBar progressBar;
        TextView percentageText;
        TextView speedText;
    }

}
