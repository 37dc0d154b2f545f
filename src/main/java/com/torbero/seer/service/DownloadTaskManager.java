/*
 * Keeps the download task list and decides which tasks run: at most
 * SeerApplication.maxRunningDownloads at once at status 1, with the rest queued at status 3 and
 * started in list order as slots free up. Status 4 marks paused tasks. init must supply the list
 * before any other call, since every method walks or changes it and the field starts as null.
 */
package com.torbero.seer.service;

import android.util.Log;

import com.torbero.seer.SeerApplication;

import java.util.List;

/**
 * 任务管理类
 */
public class DownloadTaskManager {

    private List<DownloadTaskBase> tasks;

    /**
     * The given list is used directly, not copied, so the caller's later changes to it show up
     * here.
     */
    public void init(List<DownloadTaskBase> tasks_download) {
        tasks = tasks_download;
    }

    public int countRunning() {
        int count = 0;
        for (DownloadTaskBase task : tasks) {
            if (task.getStatus() == 1) {
                count++;
            }
        }
        return count;
    }

    /**
     * List order is the queue order: the earliest queued task in the list starts first.
     */
    public DownloadTaskBase getFirstWaiting() {
        for (DownloadTaskBase task : tasks) {
            if (task.getStatus() ==3) {//排队状态
                return task;
            }
        }
        return null;
    }

    public void startNext() {
        DownloadTaskBase task = getFirstWaiting();
        if (task != null) {
            Log.i("test","自动开启下一个："+task.getTaskId());
            startTask(task);
        }
    }

    /**
     * A finished task leaves the list and its slot goes to the first queued task.
     */
    public void onTaskFinished(DownloadTaskBase task) {
        if (task!=null){
            tasks.remove(task);
            startNext();

        }

    }

    public boolean isTaskExisted(DownloadTaskBase t) {
        DownloadTaskBase task=getTaskById(t.getTaskId());

        return task!=null;
    }


    /**
     * Matching is by task id with equals, so two instances with the same id count as one; null is
     * returned when none matches.
     */
    public DownloadTaskBase getTaskById(String id) {
        DownloadTaskBase res=null;
        for (DownloadTaskBase task : tasks) {
            if (task.getTaskId().equals(id)) {
                res= task;
                break;
            }
        }
        return res;
    }


    /**
     * A task whose id is already listed is not added again. The listed instance is started
     * instead, so no second thread runs the same download.
     */
    public void addTask(DownloadTaskBase task) {
        if (task!=null){
            if (!isTaskExisted(task)){
                tasks.add(task);
            } else {
                task = getTaskById(task.getTaskId()); // 已在列表中：启动列表里的任务，不另开线程
            }
            startTask(task);
        }

    }

    public void addTasks(List<DownloadTaskBase> tasks_to_add) {
        for (DownloadTaskBase task:tasks_to_add){
            addTask(task);
        }


    }

    /**
     * cancelled is cleared first so a paused task can run again. A task at status 1 is left alone.
     * Otherwise, with a limit of 2 and two running it gets 3 and waits, and with one running it
     * starts on a new thread and becomes 1; the status is stored through appHelper either way.
     */
    public void startTask(DownloadTaskBase task) {
        if (task!=null){
            task.cancelled=false;
            if (task.getStatus() != 1){
                if (countRunning()< SeerApplication.maxRunningDownloads){
                    Log.w("test","开启任务："+task.getTaskId());
                    new Thread(task).start();
                    task.setStatus(1);
                    SeerApplication.appHelper.updateStatus(task.getTaskId(), 1);
                }else{
                    Log.w("test","排队任务："+task.getTaskId());
                    task.setStatus(3);
                    SeerApplication.appHelper.updateStatus(task.getTaskId(), 3);
                }
            }
        }

    }

    /**
     * Cancels the task and marks it 4 in memory only, then fills the freed slot.
     */
    public void pauseTask(DownloadTaskBase task) {
        if (task!=null){
            task.cancelTask();
            task.setStatus(4);
            startNext();
        }


    }


    public void deleteTask(DownloadTaskBase task) {
        if (task!=null){
            task.cancelTask();
            tasks.remove(task);
            startNext();
        }
    }

    public void startAll() {
        for (DownloadTaskBase task : tasks) {
           startTask(task);
        }
    }

    /**
     * Tasks at 1, 3 or 5 are cancelled and set to 4. startNext is not called, so no task is left
     * waiting to resume.
     */
    public void pauseAll() {
        for (DownloadTaskBase task : tasks) {
            if (task.getStatus() == 1||task.getStatus()==3||task.getStatus()==5){
                task.cancelTask();
                task.setStatus(4);
            }

        }
    }
}
