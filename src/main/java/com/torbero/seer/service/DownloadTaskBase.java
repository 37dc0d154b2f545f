package com.torbero.seer.service;

/**
 * What DownloadTaskManager and DownloadService handle of a download task: its id, its state, and a
 * cancel. cancelled is set by the manager before a (re)start and by cancelTask; the task's run loop
 * stops when it sees it.
 */
public abstract class DownloadTaskBase implements Runnable {
    /**
     * Volatile so the run loop on its worker thread sees a cancel set from another thread without
     * locking.
     */
    protected volatile boolean cancelled;

    public abstract String getTaskId();

    public abstract void setStatus(int status);

    public abstract int getStatus();

    public abstract void cancelTask();
}
