/*
 * Shows two swappable lists of download records, those in progress and those finished, with an
 * edit mode for selecting and deleting records and a bar showing external storage use. onCreate
 * binds the views, shows the in-progress list, fills the storage bar and starts DownloadService.
 * Each list and its adapter is built on first display and then reused, and currentType tells the
 * edit, select-all and delete buttons which adapter to use. A broadcast receiver, registered once
 * along with the in-progress list and unregistered in onDestroy, applies progress, pause,
 * completion and error events to items and visible rows.
 */
package com.torbero.seer;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.seer.entity.DownloadItem;
import com.torbero.seer.service.DownloadService;

import java.util.List;

import unnamed.DownloadedVideoAdapter;
import unnamed.DownloadingAdapter;
import unnamed.StorageUtil;

public class DownloadActivity extends BaseActivity {
    /**
     * Values stored in currentType; the button handlers and the delete dialog compare against
     * these to pick the adapter to act on.
     */
    private static final int TYPE_DOWNLOADING = 1;// 正在下载
    private static final int TYPE_DOWNLOADED = 2;// 已下载

    /**
     * Holds one list at a time: each show method removes all children before adding its own
     * ListView.
     */
    private LinearLayout container;// 列表容器

    private TextView tabDownloading;// 正在下载选项TAB
    private TextView tabDownloaded;// 已下载选项TAB
    private LinearLayout lineDownloading;// 正在下载选项底部分割线
    private LinearLayout lineDownloaded; // 已下载队列底部分割线
    private LinearLayout layoutButtons;// 按钮容器
    private LinearLayout layoutStorage;// 存储信息容器
    private ImageView backButton;// 返回按钮
    private TextView selectAllButton; // 全选按钮
    private TextView deleteButton;// 删除按钮
    private TextView editButton;// 编辑按钮

    private ListView downloadingList;// 正在下载列表
    private DownloadingAdapter downloadingAdapter;// 正在下载列表适配器
    private ListView downloadedList;// 已下载列表
    private DownloadedVideoAdapter downloadedAdapter;// 已下载列表适配器

    /**
     * Created and registered only on the first showDownloading call and null until then, which
     * onDestroy checks before unregistering.
     */
    private BroadcastReceiver receiver;// 下载广播接收器
    /**
     * Zero until the first show call in onCreate, then one of the two TYPE_ constants.
     */
    private int currentType;// 当前列表类型

    /**
     * Used for both the active tab's text and its underline; the inactive tab gets colorUnselected
     * for both.
     */
    private int colorSelected;// 列表选中状态文字颜色
    private int colorUnselected;// 列表未选中文字颜色
    /**
     * Kept so that a new confirmation can cancel one still open and so that the cancel button can
     * close it.
     */
    private AlertDialog confirmDialog;// 确认删除提示框

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, otherwise it
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_download);
        colorSelected = Color.parseColor("#009EFF");
        colorUnselected = Color.parseColor("#ffffff");
        container = (LinearLayout) findViewById(R.id.layout_container);
        tabDownloading = (TextView) findViewById(R.id.tab_downloading);
        tabDownloaded = (TextView) findViewById(R.id.tab_downloaded);
        lineDownloading = (LinearLayout) findViewById(R.id.line_downloading);
        lineDownloaded = (LinearLayout) findViewById(R.id.line_downloaded);
        layoutButtons = (LinearLayout) findViewById(R.id.layout_bts);
        layoutStorage = (LinearLayout) findViewById(R.id.layout_storage);
        backButton = (ImageView) findViewById(R.id.bt_back);
        editButton = (TextView) findViewById(R.id.bt_edit);
        selectAllButton = (TextView) findViewById(R.id.bt_selectAll);
        deleteButton = (TextView) findViewById(R.id.bt_delete);
        // One shared listener handles all six buttons and dispatches on the view id.
        tabDownloading.setOnClickListener(clickListener);
        tabDownloaded.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        editButton.setOnClickListener(clickListener);
        selectAllButton.setOnClickListener(clickListener);
        deleteButton.setOnClickListener(clickListener);
        // Builds the in-progress list and registers the broadcast receiver, so status events are
        // caught from the first screen on.
        showDownloading();
        updateStorageInfo();
        // Sends task type 4 with no item extras; its handling belongs to DownloadService.
        startDownloadService();
    }

    /**
     * 显示队列列表
     */
    private void showDownloading() {
        // Resets the header to a non-edit state: tab colours, button labels back to select-all and
        // edit, action buttons hidden and storage bar shown.
        tabDownloading.setTextColor(colorSelected);
        tabDownloaded.setTextColor(colorUnselected);
        lineDownloading.setBackgroundColor(colorSelected);
        lineDownloaded.setBackgroundColor(colorUnselected);
        selectAllButton.setText("全选");
        editButton.setText("编辑");
        layoutButtons.setVisibility(View.GONE);
        layoutStorage.setVisibility(View.VISIBLE);
        // The list, adapter, click handler and receiver are created once; later tab switches only
        // reload the data and reattach the same ListView.
        if (downloadingList == null) {
            downloadingList = new ListView(this);
            downloadingList.setClickable(false);
            downloadingAdapter = new DownloadingAdapter(this);
            downloadingList.setAdapter(downloadingAdapter);
            downloadingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                // Captured for the sendBroadcast and startService calls below.
                Context context = DownloadActivity.this;

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long view_id) {
                    // In edit mode a tap toggles selection instead of controlling the download;
                    // selectAt returns the new state, which is set on the row's checkbox directly
                    // without refreshing the list.
                    if(downloadingAdapter.isEditable()){
                        boolean selected = downloadingAdapter
                                .selectAt(position);
                        ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(selected);
                    }else{
                        ImageView cache_video_bt = (ImageView) view
                                .findViewById(R.id.cache_bt);
                        TextView cache_video_status = (TextView) view
                                .findViewById(R.id.cache_status);
                        DownloadItem video = (DownloadItem) downloadingAdapter
                                .getData().get(position);
                        if (video != null) {
                            // Status codes as this screen uses them: 1 downloading, 2 completed, 3
                            // waiting, 4 paused, 5 failed. A tap on an item that is waiting or
                            // completed matches no case and does nothing.
                            switch (video.getStatus()) {
                            // Pausing changes the in-memory item, the row's label and icon and the
                            // stored status, then sends a pause broadcast carrying the item id.
                            case 1:
                                // 下载中、点击后暂停下载
                                video.setStatus(4);
                                cache_video_status.setText("暂停");
                                cache_video_bt
                                        .setImageResource(R.drawable.bt_download_pause);
                                // Persists the new status through the shared application helper in
                                // addition to the in-memory item.
                                SeerApplication.appHelper.updateStatus(video.getId(), 4);
                                Intent intent = new Intent("torbero.seer.download.pause");
                                intent.putExtra("id", video.getId());
                                Log.i("test", "发送暂停广播");
                                context.sendBroadcast(intent);
                                break;
                            // Paused and failed items are requeued: marked waiting (3), stored,
                            // and passed back to DownloadService under task type 2 with id, vid,
                            // series, source, name, type and url.
                            case 4:
                            case 5:
                                // 暂停或失败、点击后加入下载队列
                                video.setStatus(3);
                                cache_video_status.setText("等待中");
                                cache_video_bt
                                        .setImageResource(R.drawable.bt_download_wait);
                                SeerApplication.appHelper.updateStatus(video.getId(), 3);
                                Intent _intent = new Intent(context, DownloadService.class);
                                _intent.putExtra("id", video.getId());
                                _intent.putExtra("vid", video.getVid());
                                _intent.putExtra("seriesId", video.getSeriesId());
                                _intent.putExtra("taskType", 2);// 消息类型
                                _intent.putExtra("video_from", video.getVideo_from());
                                _intent.putExtra("vname", video.getName());
                                _intent.putExtra("resource_type", video.getVtype());
                                _intent.putExtra("download_url", video.getUrl());
                                context.startService(_intent);
                                break;
                            }
                        }
                    }
                }
            });
            // Placed inside the first-creation branch, so the receiver is registered once per
            // activity instance.
            registerDownloadReceiver();// 注册下载广播接收器
        }
        // Reloads the adapter's in-progress data every time this tab is shown.
        downloadingAdapter.setDownloadingData();
        container.removeAllViews();
        container.addView(downloadingList);
        currentType = TYPE_DOWNLOADING;
    }

    /**
     * 显示已下载列表
     */
    private void showDownloaded() {
        // Same header reset as showDownloading with the tab colours swapped.
        tabDownloaded.setTextColor(colorSelected);
        tabDownloading.setTextColor(colorUnselected);
        lineDownloaded.setBackgroundColor(colorSelected);
        lineDownloading.setBackgroundColor(colorUnselected);
        selectAllButton.setText("全选");
        editButton.setText("编辑");
        layoutButtons.setVisibility(View.GONE);
        layoutStorage.setVisibility(View.VISIBLE);
        // Built on first display only; no broadcast receiver is tied to this list.
        if (downloadedList == null) {
            downloadedList = new ListView(this);
            downloadedAdapter = new DownloadedVideoAdapter(this);
            downloadedList.setAdapter(downloadedAdapter);
            downloadedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                        int position, long id) {
                    // In edit mode a tap toggles selection and updates the row's checkbox
                    // directly.
                    if(downloadedAdapter.isEditable()){
                        boolean selected = downloadedAdapter.selectAt(position);
                        ((CheckBox) view.findViewById(R.id.checkbox)).setChecked(selected);
                    }else{
                        // Outside edit mode a tap opens MediaPlayerActivity with the record's id,
                        // vid, series id, name and source; the source goes under the key "from"
                        // here, not "video_from".
                        Intent intent = new Intent();
                        DownloadItem video = (DownloadItem) downloadedAdapter.getData()
                                .get(position);
                        intent.putExtra("id", video.getId());
                        intent.putExtra("vid", video.getVid());
                        intent.putExtra("seriesId", video.getSeriesId());
                        intent.putExtra("vname", video.getName());
                        intent.putExtra("from", video.getVideo_from());
                        intent.setClass(DownloadActivity.this,
                                MediaPlayerActivity.class);
                        startActivity(intent);
                    }
                }
            });
        }
        // Reloads the finished-record data every time this tab is shown.
        downloadedAdapter.setDownloadedData();
        container.removeAllViews();
        container.addView(downloadedList);
        currentType = TYPE_DOWNLOADED;
    }

    /*
     * 更新存储状态信息
     */
    private void updateStorageInfo() {
        // Runs once from onCreate, so the figures shown are those measured when the screen opened.
        TextView storage_txt = (TextView) findViewById(R.id.storage_txt);
        ProgressBar storage_progress = (ProgressBar) findViewById(R.id.storage_progress);
        long total = StorageUtil.getTotalExternalMemorySize();
        long available = StorageUtil.getAvailableExternalMemorySize();
        // Bytes become gibibytes by dividing by 2^30, since 1 << 30 is 1073741824.
        double t_gb = (double) (total) * 1.0 / (1 << 30);
        double a_gb = (double) (available) * 1.0 / (1 << 30);
        // Progress shows the used share, truncated: with 32 GB total and 10 GB free, 100 -
        // 100*10/32 = 68.75, shown as 68.
        int percent = (int) (100 - (100 * a_gb / t_gb));
        // Both figures are formatted to two decimals, such as 10.00 and 32.00.
        String tip = "剩余空间"
                + String.format("%.2f", a_gb) + "GB，共"
                + String.format("%.2f", t_gb) + "GB";
        storage_txt.setText(tip);
        storage_progress.setProgress(percent);
    }

    /**
     * 注册下载广播接收器
     */
    private void registerDownloadReceiver() {
        // Listens for the four download actions: progress update, pause, completion and error.
        IntentFilter filter = new IntentFilter();
        filter.addAction("torbero.seer.download.update");
        filter.addAction("torbero.seer.download.pause");
        filter.addAction("torbero.seer.download.completed");
        filter.addAction("torbero.seer.download.error");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                String id = intent.getStringExtra("id");
                List<DownloadItem> list_video = downloadingAdapter.getData();
                DownloadItem video = null;
                // First pass sets the status of the item matching the id, even if its row is off
                // screen; with no break, the last item with that id is the one kept.
                for (int i = 0; i < list_video.size(); i++) {
                    if (list_video.get(i).getId().equals(id))
                        video = list_video.get(i);
                }
                if (video != null) {
                    if (action.equals("torbero.seer.download.update")) {
                        video.setStatus(1);
                    }else if (action.equals("torbero.seer.download.pause")) {
                        video.setStatus(4);
                    }else if (action
                            .equals("torbero.seer.download.completed")) {
                        video.setStatus(2);
                    }else if (action.equals("torbero.seer.download.error")) {
                        video.setStatus(5);
                    }
                }
                // Second pass looks for the row view. The search starts at the first visible
                // position, and getChildAt returns null past the visible children, so an item off
                // screen gets no view update.
                View item = null;
                int firstPosition = downloadingList.getFirstVisiblePosition();// 第一个可看行
                for (int i = firstPosition; i < list_video.size(); i++) {
                    video = list_video.get(i);
                    if (video.getId().equals(id)) {
                        // Child indices are relative to the first visible row: item 7 with
                        // firstPosition 5 is child 2.
                        item = downloadingList.getChildAt(i - firstPosition);
                        break;
                    }
                }
                if (item != null) {
                    ProgressBar cache_video_progress = (ProgressBar) item
                            .findViewById(R.id.cache_progress);
                    TextView cache_video_percentage = (TextView) item
                            .findViewById(R.id.cache_percentage);
                    TextView cache_video_speed = (TextView) item
                            .findViewById(R.id.cache_speed);
                    ImageView cache_video_bt = (ImageView) item
                            .findViewById(R.id.cache_bt);
                    TextView cache_video_status = (TextView) item
                            .findViewById(R.id.cache_status);
                    // The branches below run only when the item's row view was found.
                    if (action.equals("torbero.seer.download.update")) {
                        // 下载中
                        int percent = intent.getIntExtra("percent", 0);
                        // Percent and speed default to 0 when the extras are absent; the speed is
                        // shown unchanged with a kB/s suffix.
                        long downloadSpeed = intent.getLongExtra("downloadSpeed", 0);
                        video.setProgress(percent);
                        video.setSpeed(downloadSpeed);
                        video.setStatus(1);
                        cache_video_status.setText("下载中");
                        cache_video_progress.setProgress(percent);
                        cache_video_speed.setText("速度："+downloadSpeed+"kB/s");
                        cache_video_speed.setVisibility(View.VISIBLE);
                        cache_video_percentage
                                .setText(percent + "%");
                        cache_video_bt
                                .setImageResource(R.drawable.bt_downloading);
                    } else if (action.equals("torbero.seer.download.pause")) {
                        // 暂停
                        video.setStatus(4);
                        cache_video_status.setText("暂停");
                        cache_video_speed.setVisibility(View.INVISIBLE);
                        cache_video_bt
                                .setImageResource(R.drawable.bt_download_pause);
                    } else if (action
                            .equals("torbero.seer.download.completed")) {
                        // 完成
                        video.setStatus(2);
                        // Completion toasts the item's name, then drops it from the in-progress
                        // data and refreshes the list.
                        Toast.makeText(DownloadActivity.this,
                                video.getName() + "下载完成。", Toast.LENGTH_SHORT)
                                .show();
                        downloadingAdapter.getData().remove(video);
                        downloadingAdapter.notifyDataSetChanged();
                    } else if (action.equals("torbero.seer.download.error")) {
                        // 错误
                        video.setStatus(5);
                        cache_video_status.setText("失败");
                        cache_video_speed.setVisibility(View.INVISIBLE);
                        cache_video_bt
                                .setImageResource(R.drawable.bt_download_fail);
                        // The toast text comes from the broadcast's message extra.
                        String message = intent.getStringExtra("message");
                        Toast.makeText(DownloadActivity.this, message,
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        };
        // Only broadcasters holding DownloadService.COMMAND_PERMISSION reach this receiver; with a
        // null handler onReceive runs on the main thread, which is why it can change views
        // directly.
        registerReceiver(receiver, filter, DownloadService.COMMAND_PERMISSION, null);
    }

    /**
     * 启动下载服务
     */
    private void startDownloadService() {
        Intent intent = new Intent(DownloadActivity.this,
                DownloadService.class);
        intent.putExtra("taskType", 4);
        startService(intent);
    }

    /**
     * 确认删除提示框
     */
    private void showConfirmDialog(String title, String message) {
        // Cancelling first keeps at most one confirmation dialog alive.
        if (confirmDialog != null)
            confirmDialog.cancel();
        confirmDialog = null;
        // The cancel label sits on the positive button and deletion is wired to the negative
        // button.
        confirmDialog = new AlertDialog.Builder(DownloadActivity.this)
                .setTitle(title).setMessage(message)
                .setPositiveButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        confirmDialog.cancel();
                    }
                }).setNegativeButton("删除", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the selected records of whichever list is showing; the dialog
                        // closes itself after the click.
                        if (currentType == TYPE_DOWNLOADING) {
                            downloadingAdapter.deleteSelected();
                        } else if (currentType == TYPE_DOWNLOADED) {
                            downloadedAdapter.deleteSelected();
                        }
                    }
                }).create();
        confirmDialog.show();
    }

    /**
     * A field initializer runs before onCreate, so the listener exists when onCreate attaches it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
            case R.id.tab_downloading:
                showDownloading();
                break;
            case R.id.tab_downloaded:
                showDownloaded();
                break;
            case R.id.bt_back:
                finish();
                break;
            // switchEditable returns the new mode; in edit mode the select-all and delete bar
            // replaces the storage bar and the edit button reads cancel.
            case R.id.bt_edit:
                boolean editable = false;
                if (currentType == TYPE_DOWNLOADING) {
                    editable = downloadingAdapter.switchEditable();
                } else if (currentType == TYPE_DOWNLOADED) {
                    editable = downloadedAdapter.switchEditable();
                }
                layoutButtons.setVisibility(editable ? View.VISIBLE
                        : View.GONE);
                layoutStorage.setVisibility(editable ? View.GONE
                        : View.VISIBLE);
                editButton.setText(editable ? "取消" : "编辑");
                break;
            // selectAll returns whether everything is now selected, and the label then offers the
            // opposite action.
            case R.id.bt_selectAll:
                boolean selectedAll = false;
                if (currentType == TYPE_DOWNLOADING) {
                    selectedAll = downloadingAdapter.selectAll();
                } else if (currentType == TYPE_DOWNLOADED) {
                    selectedAll = downloadedAdapter.selectAll();
                }
                selectAllButton.setText(selectedAll ? "全不选" : "全选");
                break;
            // With nothing selected a toast asks for a selection and no dialog opens.
            case R.id.bt_delete:
                int count_selected = 0;
                if (currentType == TYPE_DOWNLOADING) {
                    count_selected = downloadingAdapter.getSelectedCount();
                } else if (currentType == TYPE_DOWNLOADED) {
                    count_selected = downloadedAdapter.getSelectedCount();
                }
                if (count_selected == 0) {
                    Toast.makeText(DownloadActivity.this, "请先选择要删除的记录。",
                            Toast.LENGTH_SHORT).show();
                } else {
                    showConfirmDialog("确认:", "确认删除？");
                }
                break;
            }

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Null only if showDownloading never ran; unregistering keeps the receiver from outliving
        // the activity.
        if (receiver != null)
            unregisterReceiver(receiver);
    }
}
