/*
 * Runs the video download work in the background. On creation it rebuilds download tasks from the
 * stored downloading list and starts those marked queued, then listens for command broadcasts and
 * connectivity changes. Start intents carry a taskType that chooses between buffering one split of
 * a video through a single SplitDownloadTask and downloading a whole video through
 * DownloadTaskManager. The manager owns the task list and the running-slot limit, and this service
 * turns each broadcast into a call on it. The split task runs on its own thread and is replaced or
 * cancelled here.
 */
package com.torbero.seer.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;
import android.util.Log;

import com.torbero.seer.SeerApplication;
import com.torbero.seer.entity.DownloadItem;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import unnamed.FileUtil;

/**
 * 下载视频的后台服务
 * 注：此类包含android中 后台服务的各种状态切换 和 各种维护
 * 其中具体实现交给 相关task类
 */
public class DownloadService extends Service {
    /** The signature permission a sender of the service's command broadcasts must hold: only the app. */
    public static final String COMMAND_PERMISSION = "com.torbero.seer.permission.DOWNLOAD_COMMAND";
    private SeerApplication app;
    private BroadcastReceiver commandReceiver;
    private BroadcastReceiver extraReceiver;
    private DownloadTaskManager taskManager;

    /**
     * Set only when a connectivity change paused all tasks. A later Wi-Fi connection resumes tasks
     * only while it is true, so tasks the user paused stay paused.
     */
    private boolean pausedByNetwork = false;
    /**
     * The one split buffering task in flight; starting another cancels this one first.
     */
    private SplitDownloadTask splitTask;
    /**
     * The "config" preferences, read for the "isMobileNet" switch that decides whether downloads
     * may continue off Wi-Fi.
     */
    private SharedPreferences preferences;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.i("test", "DownloadService onCreate");
        if (app == null) {
            app = (SeerApplication) getApplication();
        }
        preferences = this.getSharedPreferences("config", Context.MODE_PRIVATE);

        taskManager = new DownloadTaskManager();
        List<DownloadTaskBase> list_task = new LinkedList<DownloadTaskBase>();

        // Stored items still being downloaded become tasks. Status 1 (running when the service
        // last stopped) becomes 3 (queued), because no thread runs for it now and startTask
        // ignores tasks already at 1.
        ArrayList<DownloadItem> list = SeerApplication.appHelper.listDownloading();
        for (DownloadItem cache : list) {
            DownloadTaskBase task = new DownloadTask(this, cache, taskManager);
            task.setStatus(cache.getStatus() == 1 ? 3 : cache.getStatus());
            list_task.add(task);
        }
        // The manager keeps this very list, so tasks are added before init and started after it.
        taskManager.init(list_task);
        // Each queued task is offered a slot. startTask launches it while fewer than
        // SeerApplication.maxRunningDownloads run and otherwise leaves it at 3, so with a limit of
        // 2 and five restored tasks, two start and three wait.
        for (DownloadTaskBase task : list_task) {
            if (task.getStatus() == 3) {
                taskManager.startTask(task);
            }
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction("torbero.seer.split.pause");
        filter.addAction("torbero.seer.split.clean");

        filter.addAction("torbero.seer.download.pause");
        filter.addAction("torbero.seer.download.delete");
        filter.addAction("torbero.seer.download.exit");
        filter.addAction("torbero.seer.download.pause.all");
        filter.addAction("torbero.seer.download.start.all");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        final ConnectivityManager connectivityManager=(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Dispatches each command action to the matching method; pause, delete and split clean
        // carry the task id in the "id" extra.
        commandReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (action.equals("torbero.seer.split.pause")) {
                    Log.i("test", "停掉分片缓冲");
                    pauseSplitTask();
                } else if (action.equals("torbero.seer.split.clean")) {
                    Log.i("test", "清理分片缓冲");
                    String id = intent.getStringExtra("id");
                    cleanSplitCache(id);
                } else if (action.equals("torbero.seer.download.pause")) {
                    String id = intent.getStringExtra("id");
                    Log.i("test", "接收暂停广播");
                    stopTask(id);
                } else if (action.equals("torbero.seer.download.delete")) {
                    String id = intent.getStringExtra("id");
                    Log.i("test", "删除下载任务");
                    deleteTask(id);
                } else if (action.equals("torbero.seer.download.exit")) {
                    Log.i("test", "停止后台下载服务");
                    stopSelf();
                } else if (action.equals("torbero.seer.download.pause.all")) {
                    Log.i("test", "停止后台全部下载服务");
                    stopAllTasks();
                } else if (action.equals("torbero.seer.download.start.all")) {
                    Log.i("test", "开始后台全部下载服务");
                    startAllTasks();
                } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)){
                    NetworkInfo info=connectivityManager.getActiveNetworkInfo();
                    // Only a connected, available Wi-Fi network counts as usable; anything else,
                    // including no active network at all, takes the else branch.
                    if(info != null && info.getState()==NetworkInfo.State.CONNECTED && info.isAvailable()
                            && info.getType() == ConnectivityManager.TYPE_WIFI) {
                        // Tasks are resumed only if a network pause happened earlier and no task
                        // is running at this moment.
                        if (pausedByNetwork && info.getType() == ConnectivityManager.TYPE_WIFI){
                            pausedByNetwork=false;
                            if (taskManager.countRunning()==0){
                                startAllTasks();
                            }
                        }

                    }else{
                        //网络不可用或者非wifi
                        boolean is_download_no_wifi=preferences.getBoolean("isMobileNet",true);
                        // The switch defaults to true, so with no stored value downloads go on
                        // over mobile data. Only an explicit false pauses everything and records
                        // that the network caused it.
                        if (!is_download_no_wifi){
                            Log.i("test", "网络不可用或者非wifi, 暂停下载");
                            pausedByNetwork=true;
                            stopAllTasks();
                        }
                    }
                }
            }
        };
        // Broadcasts reach this receiver only from senders holding COMMAND_PERMISSION; the null
        // handler makes onReceive run on the main thread.
        registerReceiver(commandReceiver, filter, COMMAND_PERMISSION, null);
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i("test", "DownloadService onStartCommand");
        if (intent != null) {
            // A missing taskType reads as 0. Types 0 and 4 start nothing here, 1 buffers one split
            // and 2 downloads the whole video.
            int taskType = intent.getIntExtra("taskType", 0);
            if (taskType == 4 || taskType == 0) {
                return super.onStartCommand(intent, flags, startId);
            }
            // These extras are read for both task types; video_clear defaults to 2 when absent.
            String id = intent.getStringExtra("id");
            String vid = intent.getStringExtra("vid");
            String seriesId = intent.getStringExtra("seriesId");
            String vname = intent.getStringExtra("vname");
            int video_from = intent.getIntExtra("video_from", 0);
            String download_url = intent.getStringExtra("download_url");

            int video_clear = intent.getIntExtra("video_clear", 2);


            Log.i("test", "任务id:" + id + ",vid:" + vid);

            DownloadTaskBase task = taskManager.getTaskById(id);
            // Split buffering is skipped for an id already in the download list, since the full
            // download takes priority over buffering.
            if (taskType == 1) { //分片后台缓冲
                if (task != null) {//该任务已在下载列表中
                    Log.i("test", "下载任务id:" + id + ",vid:" + vid + "已经存在，优先下载，不缓冲");
                } else {
                    // split_index defaults to -1 when the extra is absent.
                    int split_index = intent.getIntExtra("split_index", -1);
                    startSplitTask(id, vid, video_from, vname, download_url, split_index);
                }
            } else if (taskType == 2) { //下载整个视频
                if (task == null) {

                    addVideoTask(id, vid, seriesId, video_from, vname, download_url, video_clear);
                } else{
                    // An existing task is restarted through the manager, which does nothing if it
                    // is already at status 1 and queues it when all slots are taken.
                    taskManager.startTask(task);
                }

            }

        }

        return super.onStartCommand(intent, flags, startId);

    }

    /**
     * Builds and stores a new item at status 3, then hands a task to the manager; nothing is added
     * when the path check fails or the store reports failure.
     */
    private void addVideoTask(String id, String vid, String seriesId, int video_from, String vname, String download_url, int video_clear) {
        DownloadItem video = new DownloadItem();
        video.setId(id);
        video.setVid(vid);
        video.setVideo_from(video_from);
        video.setName(vname);
        video.setSeriesId(seriesId);
        video.setUrl(download_url);
        video.setStatus(3);
        // The folder is named from id and name, e.g. id 7 and name "Ep1" give videoCache/7_Ep1
        // under the card root.
        String video_dir_name = video.getId() + "_" + video.getName();
        String download_path = SeerApplication.sdcardRoot + "/赛尔号/videoCache/" + video_dir_name;
        File cache_root = new File(SeerApplication.sdcardRoot + "/赛尔号/videoCache");
        // A name with separators can climb out of the cache folder. Name "a/../../b" gives
        // 7_a/../../b, whose canonical form lies outside videoCache, so the video is refused.
        if (!isInsideDir(cache_root, new File(download_path))) {
            Log.i("test", "下载路径无效:" + download_path);
            return;
        }
        video.setLocal_path(download_path);

        video.setClear(video_clear);

        // The item is persisted before a task exists, so the stored list that onCreate reloads
        // already contains it.
        boolean success = SeerApplication.appHelper.updateOrInsert(video);

        if (success) {
            DownloadTask task = new DownloadTask(this, video, taskManager);

            // addTask either starts the task or queues it at status 3 when the running limit is
            // reached.
            taskManager.addTask(task);
        }
    }


    /**
     * Compares canonical paths, which resolve "..", "." and symbolic links. The appended separator
     * makes the base itself and siblings such as videoCache2 fail, and any IOException while
     * resolving counts as outside.
     */
    private static boolean isInsideDir(File base, File target) {
        try {
            String basePath = base.getCanonicalPath();
            String targetPath = target.getCanonicalPath();
            return targetPath.startsWith(basePath + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Only one split buffers at a time. The previous task is flagged cancelled and stops at its
     * next read, while the new one runs on a fresh thread.
     */
    private void startSplitTask(String id, String vid, int video_from, String vname, String download_url, int split_index) {
        if (splitTask != null) {
            splitTask.cancelTask();
        }
        splitTask = new SplitDownloadTask(this, id, download_url, split_index);

        Thread thread_cache = new Thread(splitTask);
        thread_cache.start();

    }

    private void pauseSplitTask() {
        if (splitTask != null) {
            splitTask.cancelTask();
        }
    }

    /**
     * Cancels the current split task and deletes the cached files of the given id unless its log
     * file exists. When no split task was ever started, nothing is deleted.
     */
    private void cleanSplitCache(String id) {
        if (splitTask != null) {
            splitTask.cancelTask();
            if(!FileUtil.isLogFileExisted(id)){
                FileUtil.clearDownloadFiles(id);
            }

        }
    }

    /**
     * Stores status 4 before pausing, so the paused state survives a restart of the service.
     * Pausing frees a slot that the manager hands to the first queued task.
     */
    public void stopTask(String id) {
        SeerApplication.appHelper.updateStatus(id, 4);
        DownloadTaskBase task = taskManager.getTaskById(id);
        taskManager.pauseTask(task);


    }

    /**
     * Cancels the task and drops it from the manager's list, which lets the next queued task
     * start.
     */
    public void deleteTask(String id) {
        DownloadTaskBase task = taskManager.getTaskById(id);
        taskManager.deleteTask(task);
    }

    public void stopAllTasks() {
        taskManager.pauseAll();

    }

    public void startAllTasks() {
        taskManager.startAll();
    }

    @Override
    public void onDestroy() {
        Log.i("test", "DownloadService onDestroy");
        // Running and queued tasks are cancelled and split buffering is stopped before the
        // receiver is unregistered.
        stopAllTasks();
        pauseSplitTask();
        unregisterReceiver(commandReceiver);
        if (extraReceiver != null) {
            unregisterReceiver(extraReceiver);
        }
        super.onDestroy();
    }


}
