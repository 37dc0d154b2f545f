/*
 * Fetches an episode's split list from the video API and turns it into a SplitVideo. The
 * constructor fixes the series id and clarity, and getVideoM3u8 builds the request URL for an
 * episode. parseM3u8 then reads the JSON "url" array into parallel arrays of segment URLs and play
 * times, returning null when there is no response or parsing fails.
 */
package com.torbero.player;

import android.util.Log;

import com.torbero.seer.entity.SplitVideo;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.NetworkUtil;

/**
 * Network版本的M3u8数据读取
 */
public class NetworkM3u8Provider extends M3u8Provider {
    // 系列的ID
    private String seriesId;

    // 视频清晰度
    private int videoClarity;

    /**
     * The series id and clarity are used unchanged in every request this instance makes.
     */
    public NetworkM3u8Provider(String series_id, int video_clear) {
        seriesId = series_id;
        videoClarity = video_clear;
    }

    /**
     * 同步接口。在当前线程里面执行，不建议直接在UI线程里面执行该方法。 如果要在UI线程里面去执行，
     * 请使用getVideoM3u8(String video_id, Handler callback)。
     * */
    public SplitVideo getVideoM3u8(String episode_id) {
        // 视频源的请求URL
        String resource_url = ApiUrls.videoUrlApi + episode_id + "&video_id="
                + seriesId + "&format=" + videoClarity;
        // Example: episode e1, series s9 and clarity 2 append e1&video_id=s9&format=2 to
        // ApiUrls.videoUrlApi.
        SplitVideo m3u8 = parseM3u8(resource_url, episode_id, seriesId);
        return m3u8;
    }

    /**
     * 解析得到m3u8文件
     * */
    private SplitVideo parseM3u8(String m3u8_url, String episode_id,
            String seriesId) {
        Log.i("test", "resource_url:" + m3u8_url);
        SplitVideo m3u8 = null;
        try {
            // A null response skips parsing and leaves the result null.
            JSONObject jo = NetworkUtil.getJsonObject(m3u8_url, null, 10000);
            if (jo != null) {
                JSONArray urls = jo.getJSONArray("url");

                int size_split = urls.length();
                String[] resource_urls = new String[size_split];
                float[] time_seconds = new float[size_split];
                long[] split_bytes = new long[size_split];

                for (int i = 0; i < size_split; i++) {
                    JSONObject json_video = urls.getJSONObject(i);
                    // 当前分片的播放时长
                    float seconds = json_video.getInt("play_time");
                    // 当前分片的在服务器上的地址
                    String url = json_video.getString("url");

                    resource_urls[i] = url;
                    time_seconds[i] = seconds;
                }

                // The segment count equals the length of the "url" array, so an empty array yields
                // a SplitVideo with zero splits.
                m3u8 = new SplitVideo(m3u8_url, size_split, resource_urls,
                        time_seconds);
                m3u8.id = episode_id;
                m3u8.split_bytes = split_bytes;
            }

        } catch (Exception e) {
            e.printStackTrace();
            m3u8 = null;
        }

        return m3u8;
    }
}
