/*
 * Backs the list of downloaded videos and switches rows between normal mode and an edit mode with
 * checkboxes. checkedStates holds one flag per entry of videos at the same index, so removals take
 * from both lists together. setDownloadedData must run first because it creates both lists.
 * Deleting selected rows also removes the record through appHelper and the files through FileUtil.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.seer.R;
import com.torbero.seer.SeerApplication;
import com.torbero.seer.entity.DownloadItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadedVideoAdapter extends BaseAdapter{
	
	private Context context;
	/**
	 * Each entry is matched to its checkedStates flag by index.
	 */
	private List<DownloadItem> videos;

	private boolean editable = false;
	private ArrayList<Boolean> checkedStates;
	/**
	 * Records the last select-all toggle, not whether every row is actually checked.
	 */
	private boolean allSelected = false;
	
	public DownloadedVideoAdapter(Context context){
		this.context = context;		
	}
	
	/**
	 * Reloads from appHelper and resets every check, select-all and edit mode to off, as the
	 * screen's buttons are reset with each tab.
	 */
	public void setDownloadedData(){
		editable = false;
		allSelected = false;
		videos = SeerApplication.appHelper.listDownloaded();
		checkedStates = new ArrayList<Boolean>();
		for(int i = 0;i < videos.size();i++){
			checkedStates.add(false);
		}
		notifyDataSetChanged();
	}
	
	public int getSelectedCount(){
		int count = 0;
		for(boolean selected : checkedStates){
			if(selected){
				count++;
			}
		}
		return count;
	}
	
	public List<DownloadItem> getData(){
		return videos;
	}
	
	public boolean isEditable(){
		return editable;
	}
	
	/**
	 * Returns the new mode; the refresh makes getView show or hide the checkboxes.
	 */
	public boolean switchEditable(){
		editable = !editable;
		notifyDataSetChanged();
		return editable;
	}
	
	/**
	 * Flips one flag without refreshing the list, so no row is redrawn by this call.
	 */
	public boolean selectAt(int position){
		boolean isSelected = !checkedStates.get(position);
		checkedStates.set(position, isSelected);
		return isSelected;
	}
	
	/**
	 * Every flag takes the new value; for example, a second call clears all rows even if some were
	 * unchecked by hand.
	 */
	public boolean selectAll(){
		allSelected = !allSelected;
		for(int i = 0;i < checkedStates.size();i++){
			checkedStates.set(i, allSelected);
		}
		notifyDataSetChanged();
		return allSelected;
	}
	
	public void deleteSelected(){
		DownloadItem video;
		// Walks backwards so a removal never shifts an index still to be visited; for example,
		// flags at 1 and 3 remove index 3, then index 1.
		for(int i = checkedStates.size() - 1;i >= 0;i--){
			if(checkedStates.get(i)){
				video = videos.get(i);
				videos.remove(i);
				checkedStates.remove(i);
				SeerApplication.appHelper.delete(video.getId());
				FileUtil.deleteDownloadFiles(video.getId());
			}
		}
		notifyDataSetChanged();
	}
	
	/**
	 * A null vid is treated as empty. Only the first match is removed, with its check, so the checks
	 * of later rows stay with their rows.
	 */
	public boolean delete(String vid){
		if(vid == null){
			vid = "";
		}
		boolean isDeleted = false;
		DownloadItem video;
		for(int i = 0;i < videos.size();i++){
			video = videos.get(i);
			if(vid.equals(video.getId())){
				videos.remove(i);
				checkedStates.remove(i);
				isDeleted = true;
				notifyDataSetChanged();
				break;
			}
		}		
		return isDeleted;
	}
	
	public void deleteAll(){
		videos.clear();
		notifyDataSetChanged();
	}

	public int getCount() {
		// Returns zero until setDownloadedData has loaded the list.
		return videos == null ? 0 : videos.size();
	}

	@Override
	public Object getItem(int position) {
		return videos.get(position);
	}

	@Override
	public long getItemId(int position) {		
		return position;
	}

	@Override
	public View getView(int position, View contentView, ViewGroup parent) {
		DownloadViewHolder viewHolder;
		if(contentView == null){
			viewHolder = new DownloadViewHolder();
			contentView = LayoutInflater.from(context).inflate(R.layout.item_downloaded, null);
			
			viewHolder.checkBox = (CheckBox)contentView.findViewById(R.id.checkbox);
			viewHolder.nameView = (TextView)contentView.findViewById(R.id.video_name);
			viewHolder.sizeView = (TextView)contentView.findViewById(R.id.video_size);
			viewHolder.operationView = (ImageView)contentView.findViewById(R.id.bt_op);
			viewHolder.checkBox.setOnClickListener(itemClickListener);
			contentView.setTag(viewHolder);
		}else{
			viewHolder = (DownloadViewHolder)contentView.getTag();
		}
		DownloadItem item = videos.get(position);
		viewHolder.nameView.setText(item.getName());
		// A size of 0 is computed from the local directory and stored back in the item, so later
		// bindings skip the scan.
		if (item.getSize() == 0) {
			String dir = item.getLocal_path();
			File file = new File(dir);
			long size = FileUtil.getDirSize(file);
			item.setSize(size);
		}
		// Bytes are shown as megabytes with two decimals; for example 5,242,880 shows as 5.00MB.
		viewHolder.sizeView.setText(String.format("%.2f", item.getSize() * 1.0 / 1024 / 1024) +"MB");
		
		if(editable){
			viewHolder.checkBox.setVisibility(View.VISIBLE);
			viewHolder.operationView.setVisibility(View.GONE);
			viewHolder.checkBox.setChecked(checkedStates.get(position));
		}
		else{
			viewHolder.checkBox.setVisibility(View.GONE);
			viewHolder.operationView.setVisibility(View.VISIBLE);
		}		
		// The row position is stored on the checkbox for itemClickListener, because recycled views
		// move between positions.
		viewHolder.checkBox.setTag(position);
		return contentView;
	}
	
	private View.OnClickListener itemClickListener = new View.OnClickListener(){

		public void onClick(View v) {
			int position = (Integer)v.getTag();
			// Does the same toggle as selectAt, driven by the tapped checkbox.
			checkedStates.set(position, !checkedStates.get(position));			
		}		
	};
	
	private class DownloadViewHolder{
		CheckBox checkBox;
		TextView nameView;
		TextView sizeView;
		ImageView operationView;
	}
}
