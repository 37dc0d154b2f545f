/*
 * Downloads one video as a series of HTTP segments and keeps an application-wide helper, the task
 * queue and broadcast listeners informed of its state and progress. run checks network, storage,
 * target directory and free space, then gets the segment list from a provider, writes an index
 * file with a header line and one line per segment, and downloads each missing segment into a
 * cache file that is renamed once complete. downloadFile streams one segment, resuming from the
 * cache file's length with a RANGE request, and periodically computes percent and speed. The
 * shared cancelled flag, set by cancelTask, stops work between reads and between segments. Status
 * becomes 1 on start, 2 on finish, 4 on pause or cancel and 5 on error.
 */
package com.torbero.seer.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.baidu.mobstat.StatService;
import com.torbero.player.NetworkM3u8Provider;
import com.torbero.seer.SeerApplication;
import com.torbero.seer.entity.DownloadItem;
import com.torbero.seer.entity.SplitVideo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import unnamed.FileUtil;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.VideoFiles;
import unnamed.StatisticsSender;
import unnamed.StorageUtil;
import unnamed.UrlValidator;

public class DownloadTask extends DownloadTaskBase{
	private int percent;
	private long downloadSpeed;
	private DownloadItem video;
	/**
	 * Start of the current speed window; it is reset after each progress broadcast.
	 */
	private long startTimeMillis;
	private DownloadTaskManager queue;
	/**
	 * Segment list from the provider; current_index is updated per segment so downloadFile can
	 * compute overall progress.
	 */
	private SplitVideo segmentInfo;
	private int status;
	private Context context;


	@Override
	public String getTaskId() {
		return video.getId();
	}


	@Override
	public void setStatus(int status) {
		this.status = status;
	}


	@Override
	public int getStatus() {
		return status;
	}


	/**
	 * Minimum gap between progress updates, which also serves as the speed sampling window.
	 */
	private static final long UPDATE_INTERVAL_MS = 1000;
	public static boolean logEnabled = true;
	/**
	 * When false, notifyState still records status and moves the queue, but no intents are sent.
	 */
	public static boolean broadcastEnabled = true;
 
	public DownloadTask(Context context, DownloadItem video,
			DownloadTaskManager queue) {
		this.context = context;
		this.video = video;
		this.queue = queue;
		cancelled = false;
	}

	@Override
	public void run() {
		// A task cancelled before it starts returns without touching status.
		if (cancelled) {
			return;
		}
		status = 1;
		// Network and storage problems pause the task (status 4), while a missing or uncreatable
		// directory is an error (status 5); both start the next queued task.
		if(!NetworkUtil.dataConnected(context)){
			LogUtil.i("test_" + video.getId(),
					"网络连接失败，请检查您的网络。");
			notifyState("torbero.seer.download.pause", "网络连接失败，请检查您的网络。");
			return;
		}
		disableKeepAliveOnOldSdk();
		if (!StorageUtil.isExternalStorageAvailable()) {
			notifyState("torbero.seer.download.pause", "存储卡不可用");
			LogUtil.i("test_" + video.getId(),
					"sd卡不可用");
			return;
		}	
		if(video.getLocal_path()==null){
			notifyState("torbero.seer.download.error", "下载目录不存在");
			return;
		}
		// Requires at least 50 MiB, that is 52,428,800 bytes, free on the card root.
		if(StorageUtil.getFileAvailable(SeerApplication.sdcardRoot)< 50 * 1024 * 1024){
			notifyState("torbero.seer.download.pause", "当前存储卡空间不足");
			LogUtil.i("test_" + video.getId(),
					"sd存储空间不足");
			return;
		}
		String saveDir = FileUtil.makeDir(video.getLocal_path());
		if (saveDir == null) {
			notifyState("torbero.seer.download.error", "创建下载目录失败");
			LogUtil.i("test_" + video.getId(),
					"创建下载目录失败");
			return;
		}
		LogUtil.i("test_" + video.getId(),
				"下载(id_vid_name)："+video.getId()+"_"+video.getVid()+"_"+video.getName() + "," + video.getLocal_path());

		BufferedWriter fout = null;
		try {
			notifyState("torbero.seer.download.start", null);
			startTimeMillis = System.currentTimeMillis();
			NetworkM3u8Provider provider = new NetworkM3u8Provider(video.getSeriesId(),video.getClear());
			segmentInfo = provider.getVideoM3u8(video.getId());
			if(!UrlValidator.check(segmentInfo)){
				throw new Exception("获取下载地址失败");
			}
			// createNewFile does nothing if the index exists, and FileWriter then truncates it, so
			// the index is rewritten on every run.
			File file = new File(video.getLocal_path(), "v_download");
			file.createNewFile();
			fout = new BufferedWriter(new FileWriter(file));
			fout.write(video.getId() + "\t" + video.getVid() + "\t" + segmentInfo.total_seconds + "\t" + segmentInfo.split_num + "\t"
					+ video.getSeriesId() + "\t" + video.getName() + "\t" + video.getVideo_from() + "\t" + video.getClear() + "\r\n");
			fout.flush();
			// 根据地址下载文件
			for (int i = 0; i < segmentInfo.getUrls().length && !cancelled; i++) {
				segmentInfo.current_index = i;
				String file_name = i + VideoFiles.videoExtension;
				LogUtil.i("test_" + video.getId(), "下载第" + (i + 1) + "个分片，文件名：" + file_name);
				File v_file = new File(video.getLocal_path(), file_name);
				// Segments finished on an earlier run are skipped but still listed, so the index
				// always covers segments 0 to i.
				if (v_file.exists()) {
					LogUtil.i("test_" + video.getId(), "文件已经下载过");
					fout.write(i + "\t" + segmentInfo.seconds[i] + "\t" + file_name + "\r\n");
					fout.flush();
					continue;
				}
				String url = segmentInfo.getUrls()[i];
				long current = 0;
				String cache_file_name = "cache_"+i+VideoFiles.videoExtension;
				File cache_file = new File(video.getLocal_path(), cache_file_name);
				// A leftover cache file gives the resume offset; for example, 300,000 bytes on
				// disk means the request asks for bytes 300000 onward.
				if (cache_file.exists()) {
					LogUtil.i("test_" + video.getId(), "文件已经存在，但上次未完成");
					current = cache_file.length();
				}
				fout.write(i + "\t" + segmentInfo.seconds[i] + "\t" + file_name + "\r\n");
				fout.flush();
				// If cancel interrupts the transfer, the rename below is skipped and the cache
				// file is kept for the next run to resume.
				downloadFile(url, cache_file, current);
				if (cancelled) {
					LogUtil.i("test_"+ video.getId(), "中断下载");
					break;
				}	
				FileUtil.rename(saveDir, cache_file_name, file_name);
			}
			// The finish marker is written only when the loop ran through all segments without
			// cancel.
			if (!cancelled) {
				fout.write("#finished#");
				fout.flush();
				LogUtil.i("test_" + video.getId(), "下载完成");
				onFinished();
			}
		}catch (MalformedURLException e) {
			e.printStackTrace();
			notifyState("torbero.seer.download.error", "下载地址错误");
		} catch (IOException e) {
			e.printStackTrace();
			notifyState("torbero.seer.download.error", "获取下载文件失败");
		} catch (Exception e) {
			e.printStackTrace();
			notifyState("torbero.seer.download.error", e.getMessage());
		}finally {
			if(fout != null){
				try {
					fout.flush();
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// Status 5 set by an error notification and 2 set on finishing are kept; any other outcome,
		// such as a cancel, leaves status 4.
		if(status != 5 && status != 2){
			status = 4;
		}

	}

	/**
	 * start is the byte count already in file; on cancel the method returns normally, leaving the
	 * partial file for resuming.
	 */
	public void downloadFile(String url, File file, long start) throws Exception {
		if (cancelled)
		{
			return;
		}
		
		FileOutputStream fos = null;
		BufferedOutputStream bos = null;
		URL durl = null;
		HttpURLConnection con = null;
		BufferedInputStream bis = null;
		int contentLength = 0;
		byte[] buf = new byte[10240];
		int size = 0;
		long current = 0; // 循环中当前接受的内容大小
		long fileSize = 0; // 将要下载的内容总大小
		long localAll = 0; // 用于下载速度
		long dura = 0;
		durl = new URL(url);
		con = (HttpURLConnection) durl.openConnection();
		con.setRequestProperty("User-Agent", "android");
		current = start;
		if (start > 0) {
			con.setRequestProperty("RANGE", "bytes=" + start + "-");
			LogUtil.i("test_" + video.getId(), "断点续传：bytes=" + start + "-");
		}
		// Up to three attempts are made to open the response stream.
		int count_retry = 0;
		while (bis == null && count_retry < 3) {
			try {
				bis = new BufferedInputStream(con.getInputStream());
			} catch (IOException e) {
				LogUtil.i("test_" + video.getId(), "断点续传失败(retry_" + count_retry + "):" + e.getMessage());
			}
			count_retry++;
		}
		// After three failures a fresh connection without the RANGE header restarts the segment at
		// byte 0; an exception here propagates to run.
		if (bis == null) // 重试了3次都失败，重新从头下载
		{
			con.disconnect();
			con = (HttpURLConnection) durl.openConnection();
			current = 0;
			bis = new BufferedInputStream(con.getInputStream());
			LogUtil.i("test_" + video.getId(), "断点续传失败，重新从头下载");
		}
		// A server that ignores RANGE answers 200 with the whole file: it is written from the start.
		if (current > 0 && con.getResponseCode() != HttpURLConnection.HTTP_PARTIAL) {
			current = 0;
		}
		// This covers only the body of this response; a value of -1 (unknown length) aborts the
		// download.
		contentLength = con.getContentLength(); // 本次请求的内容大小
		// 这里还有处理Content-Range头参数代码没写

		if (bis == null || contentLength < 0) {
			throw new Exception("网络请求失败，请重试");
		}

		// For example, 300,000 bytes resumed plus a 700,000-byte response gives a fileSize of
		// 1,000,000.
		fileSize = current + contentLength; // 加上本地文件来计算总大小
		LogUtil.i("test_" + video.getId(), "current/fileSize:"
				+ current + "/" + fileSize);
		if (cancelled)
			return;
		// 续传时追加写入，从头下载时覆盖
		fos = new FileOutputStream(file,
				current > 0);
		bos = new BufferedOutputStream(fos);
		while (
		// 当前文件未下载完
		(size = bis.read(buf)) != -1
		// 并且未停止下载
				&& !cancelled) {

			bos.write(buf, 0, size);
			bos.flush();
			current += size; // 总进度
			localAll += size; // 用于计算下载速度
			// dura is 0 on the first read, so no update is sent before the interval has passed
			// since startTimeMillis.
			if (dura > UPDATE_INTERVAL_MS) {
				// With one segment, percent comes from bytes: 500,000 of 1,000,000 gives 50.
				if (segmentInfo.split_num == 1) {//没拆分
					percent = (int) (current * 100 / fileSize);
				} else {
					// With several segments, the seconds from getSplit_seconds are added to the
					// current segment's seconds scaled by its byte fraction; for example 120 plus
					// 10 × 500,000 / 1,000,000 = 125 of 250 total seconds gives 50.
					int finished_seconds = segmentInfo.getSplit_seconds(segmentInfo.current_index);
					if (fileSize <= 0) {
						percent = (int) (finished_seconds * 100 / segmentInfo.total_seconds);
					} else {
						double percent_second = segmentInfo.seconds[segmentInfo.current_index] * current / fileSize;
						percent = (int) ((finished_seconds + percent_second) * 100 / segmentInfo.total_seconds);
					}
				}
				// Speed is bytes per millisecond over the window; 2,048,000 bytes in 1,000 ms
				// gives 2048.
				downloadSpeed = localAll / dura;
				broadcastProgress(percent, downloadSpeed);
				LogUtil.i("test_"+video.getId() + "_" + video.getClear(),
						System.currentTimeMillis() + "\t进度：" + percent + "%" + "速度："
								+ downloadSpeed + " 大小：" + current + "/" + fileSize);
				startTimeMillis = System.currentTimeMillis();
				localAll = 0;
			}
			dura = System.currentTimeMillis() - startTimeMillis;

		}
		bos.flush();
		bos.close();
		fos.close();
		bis.close();
		con.disconnect();

	}

	@Override
	public void cancelTask() {
		// The running loops see the flag at their next read or segment; the helper records status
		// 4 unless local status is already 4.
		cancelled = true;
		if(status != 4){
			LogUtil.i("cancel:test_"+video.getId(),"stop:"+video.getId()+",status:"+status);
			SeerApplication.appHelper.updateStatus(video.getId(), 4);
		}

	}

	private void disableKeepAliveOnOldSdk() {
		// The keep-alive property is set only below API level 8.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			// 旧版本系统上关闭HTTP keep-alive
			System.setProperty("http.keepAlive", "false");
		}
	}

	/**
	 * Error records status 5 and pause records 4 in the helper, and both move the queue to the
	 * next task; local status becomes 5 for error and 4 for pause. State is updated even when
	 * broadcasts are suppressed.
	 */
	private void notifyState(String action, String msg) {
		if(action.equals("torbero.seer.download.error")){
			SeerApplication.appHelper.updateStatus(video.getId(), 5);
			queue.startNext();
			status = 5;
		}else if(action.equals("torbero.seer.download.pause")){
			SeerApplication.appHelper.updateStatus(video.getId(), 4);
			queue.startNext();
			status = 4;
		}else if(action.equals("torbero.seer.download.start")){
			SeerApplication.appHelper.updateStatus(video.getId(), 1);
			status = 1;
		}
		// Status is recorded above before this check, so a cancelled task still updates the helper
		// and queue.
		if (cancelled || !broadcastEnabled) {
			return;
		}
		Intent intent = new Intent(action);
		intent.putExtra("type","video");
		intent.putExtra("id", video.getId());
		intent.putExtra("vid", video.getVid());
		intent.putExtra("vname", video.getName());
		intent.putExtra("message", msg);
		context.sendBroadcast(intent);
	}

	private void broadcastProgress(int percent, long downloadSpeed) {
		if (cancelled || !broadcastEnabled) {
			return;
		}
		// The helper's progress is updated only when a broadcast is also sent.
		SeerApplication.appHelper.updateProgress(video.getId(), percent);
		Intent intent = new Intent("torbero.seer.download.update");
		intent.putExtra("type","video");
		intent.putExtra("id", video.getId());
		intent.putExtra("vid", video.getVid());
		intent.putExtra("vname", video.getName());
		intent.putExtra("percent", percent);
		intent.putExtra("downloadSpeed", downloadSpeed);
		context.sendBroadcast(intent);
	}
	/**
	 * The completed action matches no branch in notifyState, so it only broadcasts; progress 100
	 * is then written to the helper directly, whether or not broadcasts are enabled.
	 */
	private void onFinished() {
		status = 2;
		SeerApplication.appHelper.updateStatus(video.getId(), 2);
		if (queue != null) {
			queue.onTaskFinished(this);
		}
		StatService.onEvent(context,"count_of_downloadname", video.getName(),1);
		StatisticsSender.sendType(context,"6");
		notifyState("torbero.seer.download.completed", null);
		SeerApplication.appHelper.updateProgress(video.getId(), 100);
	}
	

}
