/*
 * Buffers one numbered split of a video into the video's folder on its own thread, resuming a
 * partial cache file with an HTTP Range request. run checks network, storage and free space, then
 * either reports an already finished split or downloads into a "cache_" file and renames it to its
 * final name. Progress, speed and completion go out as broadcasts carrying the task id.
 * cancelTask, called from another thread, stops the read loop and silences further broadcasts.
 */
package com.torbero.seer.service;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.torbero.seer.SeerApplication;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import unnamed.FileUtil;
import unnamed.NetworkUtil;
import unnamed.VideoFiles;
import unnamed.StorageUtil;

/**
 * 分片下载任务类
 */
public class SplitDownloadTask implements Runnable  {
    /**
     * Written by other threads through cancelTask; volatile makes the running loop see the change
     * at its next read.
     */
    public volatile boolean cancelled = false;
    private String downloadUrl;
    private String videoDir;
    private Context context;
    private String taskId;
    private int splitIndex;

    // 计算下载速度
    private static final long UPDATE_INTERVAL_MS = 1000;
    /**
     * Bytes per millisecond over the last report interval.
     */
    private long downloadSpeed;
    private int percent;



    public SplitDownloadTask(Context context, String id, String download_url,int split_index) {
        this.context=context;
        this.taskId=id;
        this.downloadUrl=download_url;
        this.splitIndex=split_index;
    }

    @Override
    public void run() {
        if(!cancelled) {
            if (!NetworkUtil.dataConnected(context)) {
                Log.i("test","网络连接失败，请检查您的网络。");
                return;
            }
            if (!StorageUtil.isExternalStorageAvailable()) {
                Log.i("test","sd卡不可用");
                return;
            }
            long fileAvailable = StorageUtil.getFileAvailable(SeerApplication.sdcardRoot);
            // Less than 52428800 bytes (50 MiB) free on the card root stops the split before any
            // request is made.
            if (fileAvailable < 52428800L) {
                Log.i("test","sd存储空间不足");
                return;
            }
            videoDir = FileUtil.getVideoDir(taskId);

            Log.i("test","缓冲："+videoDir);
             FileOutputStream fos = null;

            long skipByteCount = 0;

            try {
                String fileName_local = splitIndex + VideoFiles.videoExtension;
                File file_local = new File(videoDir, fileName_local);
                // A split whose final file exists is not fetched again; completion is broadcast at
                // once.
                if (file_local.exists()){
                    Log.i("test","分片"+splitIndex+"已经下载过");
                    sendActionBroadcast("torbero.seer.split.completed",null);
                }else{
                    String fileName_cache = "cache_" + splitIndex + VideoFiles.videoExtension;


                    File saveFile = new File(videoDir, fileName_cache);
                    // The partial cache file's length is where the download resumes, e.g. 3000
                    // bytes already saved ask for bytes=3000-.
                    if (saveFile.exists()) {
                        Log.i("test","文件已经存在，但上次未完成,"+(saveFile.length()));
                        skipByteCount = saveFile.length();
                    }
                    downloadFile(downloadUrl, saveFile, skipByteCount);
                    // A cancelled download keeps its cache file unrenamed, so the next run for the
                    // same split resumes from its length.
                    if(!cancelled){
                        FileUtil.rename(videoDir, fileName_cache, fileName_local);
                        Log.i("test","分片缓冲完成，更改文件名："+fileName_cache+"    to   "+fileName_local);
                        sendActionBroadcast("torbero.seer.split.completed",null);
                    }
                }


            } catch (MalformedURLException e) {
                // Failures are only printed. No completion or failure broadcast is sent, and the
                // cache file stays for a later resume.
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null)
                        fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }



        }
    }

    public void downloadFile(String urlString, File saveFile, long skipByteCount) throws Exception {

        if(!cancelled){
            byte[] buffer = new byte[1024 * 10];

            long bytesInThreshold=0;
            long updateDelta=0;

            URL url = new URL(urlString);
            HttpURLConnection httpConnection = (HttpURLConnection) url.openConnection();
            httpConnection.setRequestProperty("User-Agent", "android");
            if(skipByteCount>0){
                httpConnection.setRequestProperty("RANGE", "bytes=" + skipByteCount + "-");

                Log.i("test", "断点续传：bytes=" + skipByteCount + "-");
            }


            BufferedInputStream bis = null;
            // getInputStream is retried up to three times on the same connection. If all fail, a
            // fresh request without the Range header starts over from byte 0.
            for (int count_retry = 0; (bis == null) && (count_retry < 3); count_retry++) {
                try {
                    bis = new BufferedInputStream(httpConnection.getInputStream());
                } catch (IOException e) {
                    Log.i("test", "断点续传失败(retry_" + count_retry + "):" + e.getMessage());
                }
            }
            if (bis == null) {
                httpConnection.disconnect();
                httpConnection = (HttpURLConnection) url.openConnection();
                skipByteCount=0;
                bis = new BufferedInputStream(httpConnection.getInputStream());
                Log.i("test", "断点续传失败，重新从头下载");
            }
            // A server that ignores RANGE answers 200 with the whole file: it is written from the start.
            if (skipByteCount > 0 && httpConnection.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
                skipByteCount = 0;
            }

            // A negative length, as when the server sends none, aborts the download with an
            // exception that run catches.
            int contentLength = httpConnection.getContentLength();
            if (bis == null || contentLength < 0) {
                throw new Exception("网络请求失败，请重试");
            }
            long current = skipByteCount; //当前下载byte
            // fileSize adds the bytes already cached to the bytes still to come, e.g. 3000 cached
            // plus a 206 reply of 7000 gives 10000.
            long fileSize = skipByteCount + contentLength;

            if(!cancelled){
                // Appends only when resuming; a fresh start overwrites any old cache file.
                FileOutputStream fos = new FileOutputStream(saveFile, skipByteCount > 0);

                BufferedOutputStream bos = new BufferedOutputStream(fos);
                int len;
                long time_recorder_start = System.currentTimeMillis();

                while ((len = bis.read(buffer)) != -1) {
                    // The flag is checked after each read, so a cancel discards at most the one
                    // buffer just read, up to 10 KiB, and the cache file still ends on a written
                    // boundary.
                    if(cancelled) break;
                    bos.write(buffer, 0, len);
                    bos.flush();
                    current += len;
                    bytesInThreshold+=len;
                    // A report goes out on the first read after more than a second since the last
                    // one. For example, 1,250,000 bytes over 1250 ms gives a speed of 1000, and
                    // 5000 of 10000 bytes gives 50 percent.
                    if (updateDelta>UPDATE_INTERVAL_MS){
                        percent = (int) ((current * 100) / fileSize);
                        downloadSpeed = bytesInThreshold / updateDelta;

                        sendProgressBroadcast(percent,downloadSpeed);
                        Log.i("test","缓冲进度："+percent+"%"+"速度："+downloadSpeed+" 大小："+current+"/"+fileSize);
                        time_recorder_start = System.currentTimeMillis();
                        bytesInThreshold=0;
                    }
                    updateDelta=System.currentTimeMillis()-time_recorder_start;
                }
                bos.flush();
                bos.close();
                fos.close();
                bis.close();
                httpConnection.disconnect();
            }


        }

    }


    public void cancelTask() {
        cancelled=true;
    }

    /**
     * Both broadcast helpers send nothing once cancelled, so a cancelled task stays silent even
     * while its thread is still finishing.
     */
    private void sendActionBroadcast(String action, String message){
        if (!cancelled){
            Intent intent = new Intent(action);
            intent.putExtra("id", taskId);
            intent.putExtra("message", message);
            context.sendBroadcast(intent);
        }

    }

    private void sendProgressBroadcast(int percent, long downloadSpeed){
        if (!cancelled){
            Intent intent=new Intent("torbero.seer.split.update");
            intent.putExtra("id",taskId);
            intent.putExtra("percent",percent);
            intent.putExtra("downloadSpeed", downloadSpeed);
            context.sendBroadcast(intent);
        }

    }
}
