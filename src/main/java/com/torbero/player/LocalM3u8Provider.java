/*
 * Rebuilds a SplitVideo for a downloaded episode from the tab-separated v_download log in the
 * episode's folder. The first line supplies the total seconds and the split count. Each later line
 * gives a split's index, play time and file name, and a split is counted only when its file exists
 * on disk. Null is returned when the folder, the log or its first line is missing, or when parsing
 * fails.
 */
package com.torbero.player;

import android.util.Log;

import com.torbero.seer.entity.SplitVideo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import unnamed.FileUtil;

/**
 * 本地m3u8的数据读取
 */
public class LocalM3u8Provider extends M3u8Provider {
    public SplitVideo getVideoM3u8(String video_id) {
        return getM3u8FromLocal(video_id);
    }

    /**
     * 判断指定的集是否已经下载并保存在手机上
     * */
    public SplitVideo getM3u8FromLocal(String video_id) {
        String folder_path = FileUtil.getVideoDir(video_id);
        if (folder_path == null) {
            return null;
        }
        String path_log = folder_path + "/" + "v_download";
        SplitVideo m3u8 = new SplitVideo();
        BufferedReader bfr = null;
        try {
            File file_log = new File(path_log);
            if (!file_log.exists()) {
                return null;
            }
            bfr = new BufferedReader(new FileReader(file_log));
            String text = bfr.readLine();
            if (text == null || text.equals("")) {
                Log.i("test", "m3u8文件内容为空：" + path_log);
                return null;
            }
            // Fewer than four fields, or non-numeric ones, throw here; the catch below then
            // returns null.
            String[] header = text.split("\t");
            m3u8.id = video_id;
            // Example: a header whose third and fourth fields are 120.5 and 3 gives total_seconds
            // 120.5 and split_num 3.
            m3u8.total_seconds = Float.parseFloat(header[2]);
            m3u8.split_num = Integer.parseInt(header[3]);
            m3u8.resource_url = path_log;

            // Every flag starts false, and a flag is set only when that split's file is found.
            m3u8.split_cached = new boolean[m3u8.split_num];

            // 开始读取分片信息
            folder_path = FileUtil.getVideoDir(video_id);
            String[] urls = new String[m3u8.split_num];
            float[] seconds = new float[m3u8.split_num];

            m3u8.split_num_downloaded = 0;
            m3u8.total_seconds_downloaded = 0;
            // Lines with fewer than three tab-separated fields are skipped.
            while ((text = bfr.readLine()) != null) {
                String[] split_info = text.split("\t");
                if (split_info.length >= 3) {
                    // An index at or beyond split_num throws, and null is returned.
                    int index = Integer.parseInt(split_info[0]);
                    float play_time = Float.parseFloat(split_info[1]);
                    String split_url = split_info[2];
                    
                    //一般情况
                    String path_local = folder_path + "/" + split_url;
                    File file = new File(path_local);
                    if (file.exists()) {
                        // Splits whose files are absent keep a null url and 0 seconds.
                        urls[index] = path_local;
                        seconds[index] = play_time;
                        m3u8.split_num_downloaded++;
                        m3u8.total_seconds_downloaded += play_time;
                        m3u8.split_cached[index] = true;
                    }else{
                    // 对于单分片的特殊处理
                    if (m3u8.split_num == 1) {
                        // 单分片情况
                        path_local = folder_path + "/" + "cache_" + split_url;
                        // With exactly one split, a missing file is looked for again under the
                        // same name prefixed with cache_, for example cache_seg.ts.
                        file = new File(path_local);
                        if (file.exists()) {
                            urls[index] = path_local;
                            seconds[index] = play_time;
                            m3u8.split_num_downloaded++;
                            m3u8.total_seconds_downloaded += play_time;
                            m3u8.split_cached[index] = true;
                        }
                    }
                    }
                }

            }
            // Example: with 3 splits of which two files exist, lasting 10 s and 12 s,
            // split_num_downloaded is 2 and total_seconds_downloaded is 22.
            m3u8.setUrls(urls);
            m3u8.setSeconds(seconds);
        } catch (Exception e) {
            e.printStackTrace();
            m3u8 = null; // 日志无法读取：不返回半成品
        } finally {
            // Also runs after the empty-header return, so the reader opened for the log is closed
            // on that path too.
            if (bfr != null) {
                try {
                    bfr.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return m3u8;
    }
}
