/*
 * Describes a video cut into splits, with one URL and one duration in seconds per split, and
 * tracks which split is playing. Start offsets come from summing the earlier durations.
 * switchSplitIndexByPosition maps a playback position in milliseconds to a split index and an
 * offset inside that split. getCurrentUrl returns the current split's URL, or a local copy found
 * under id when asked to look.
 */
package com.torbero.seer.entity;

import android.util.Log;

import java.io.Serializable;

import unnamed.VideoFiles;
import unnamed.FileUtil;

public class SplitVideo implements Serializable {

    private static final long serialVersionUID = 1L;
    public String resource_url;
    public int split_num;
    public String[] urls;
    /**
     * Duration in seconds of each split, indexed like urls.
     */
    public float[] seconds;
    public float split_num_downloaded;
    public String id;
    /**
     * The sum of seconds, set by the four-argument constructor.
     */
    public float total_seconds;
    public float total_seconds_downloaded;
    /**
     * Index of the split now playing; switchSplitIndexByPosition moves it.
     */
    public int current_index;
    public int current_clear;
    public int[] clears;
    public String str_m3u8;
    public long[] split_bytes;
    public boolean[] split_cached;
    /**
     * Milliseconds into the current split, written by switchSplitIndexByPosition.
     */
    public long split_offset;
    /**
     * Set by getCurrentUrl, and only when it is asked to search the file system.
     */
    public boolean is_current_split_local;
    /**
     * Leaves the arrays null and split_num at 0, so callers must fill urls, seconds and split_num
     * before the other methods will work.
     */
    public SplitVideo(){

    }
    /**
     * Expects split_num to match the lengths of urls and seconds. For example, durations {10, 20,
     * 30} give total_seconds 60.
     */
    public SplitVideo(String url_resource, int split_num,
                      String[] urls, float[] seconds) {
        super();
        this.resource_url = url_resource;
        this.split_num = split_num;
        this.urls = urls;
        this.seconds = seconds;
        this.total_seconds = 0;
        for (float secs : seconds) {
            this.total_seconds += secs;
        }
        this.current_index = 0;
        split_cached = new boolean[split_num];
    }

    /**
     * Builds a single split whose one duration is 0, so total_seconds stays 0 and every split
     * position works out to 0.
     */
    public SplitVideo(String resource_url,String video_url) {
        super();
        this.resource_url = resource_url;
        this.split_num = 1;
        this.urls = new String[]{video_url};
        this.seconds = new float[1];
        split_cached = new boolean[this.split_num];
    }

    public String[] getUrls() {
        return urls;
    }

    public float[] getSeconds() {
        return seconds;
    }

    public void setSeconds(float[] seconds) {
        this.seconds = seconds;
    }

    public void setUrls(String[] urls) {
        this.urls = urls;
    }

    public int getSplitPosition(int split_index) {
        // The split's start time in milliseconds; a start of 31 seconds gives 31000.
        return getSplit_seconds(split_index) * 1000;
    }

    /**
     * Returns the start time in seconds of the given split,
     * i.e. the sum of the durations of all splits before it.
     *
     * @param split_index index of the split
     */
    public int getSplit_seconds(int split_index) {
        int result;
        // A negative or zero index counts as the start of the video.
        if (split_index <= 0) {
            result = 0;
        } else if (split_index >= split_num) {
            // An index past the end gives the whole length, truncated toward zero.
            result = (int) total_seconds;

        } else {

            // Sums the earlier durations. With {10.4, 20.3, 30}, index 2 gives 30.7, which rounds
            // to 31.
            float position = 0;
            for (int k = 0; k < split_index; k++) {
                position += seconds[k];
            }
            result = Math.round(position);
        }

        return result;

    }

    public String getCurrentUrl(boolean flag_find_at_filesystem) {
        // current_index must be a valid index into urls.
        String current_url = urls[current_index];
        if (flag_find_at_filesystem) {
            // The local file is named by the split index plus the video extension, looked up under
            // this video's id; split 3 is looked for as "3" plus the extension.
            String video_name = current_index + VideoFiles.videoExtension;
            String local_url = FileUtil.getVideoFromLocal(id, video_name);
            if (local_url != null) {
                Log.i("test", "在线分片：" + current_url + ",在本地文件找到对应地址："
                        + local_url);
                current_url = local_url;
                is_current_split_local = true;
            } else {
                is_current_split_local = false;
            }
        }

        return current_url;
    }

    public int getCurrentMilliSecond() {
        // The current split's duration in milliseconds; 12.5 seconds gives 12500.
        return Math.round(seconds[current_index] * 1000);

    }

    public int getCurrentSplitPosition() {
        return getSplitPosition(current_index);
    }

    /**
     * Returns true if split_index changed
     */
    public boolean switchSplitIndexByPosition(long video_position) {
        int new_current_index = 0;
        float time_bef = 0, time_now = 0;
        // The position is cut to whole seconds before it is compared, so fractions of a second do
        // not move the split boundary.
        int int_secs = (int) (video_position / 1000);
        for (int k = 0; k < split_num; k++) {
            time_now += seconds[k];
            // A zero duration stops the scan and selects the split before it. The offset is then
            // measured, in milliseconds, from the start of that split.
            if ( seconds[k] == 0 ) {
                if(k>0){
                    new_current_index = k-1;
                }else{
                    new_current_index = 0;
                }
                time_bef = time_now - seconds[new_current_index];
                split_offset = ((long) (video_position - time_bef * 1000));
                break;
            }else if ( time_now >= int_secs) {
                new_current_index = k;
                time_bef = time_now - seconds[k];
                split_offset = ((long) (video_position - time_bef * 1000));

                break;
            }

        }
        boolean changed = false;
        // Only a different index counts as a change; split_offset may still have been updated when
        // this returns false.
        if ( new_current_index != current_index ) {
            changed = true;
            current_index = new_current_index;
        }

        return changed;
    }

    public boolean isLastSplit() {
        // With the single-URL constructor, split_num is 1, so this is true at index 0.
        return current_index >= split_num - 1;
    }
}
