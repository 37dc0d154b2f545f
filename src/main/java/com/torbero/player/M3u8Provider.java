/*
 * Gives subclasses a single synchronous getVideoM3u8(String) to implement and wraps it in an
 * asynchronous variant. The async call starts an M3u8LoadTask that runs the synchronous method off
 * the UI thread, then hands the result to the caller's Handler in a Message.
 */
package com.torbero.player;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.torbero.seer.entity.SplitVideo;

/**
 * m3u8数据的提供工具
 */
public abstract class M3u8Provider {
    /**
     * 提供m3u8的异步接口。会在AsyncTask里面去执行getVideoM3u8(String video_id)
     * */
    public void getVideoM3u8(String video_id, Handler callback) {
        // A new task is created for each call, since an AsyncTask instance can execute only once.
        M3u8LoadTask task = new M3u8LoadTask(video_id, callback);
        task.execute();
    }

    /**
     * 提供m3u8的同步接口。在当前线程里面执行，不建议直接在UI线程里面执行该方法。 如果要在UI线程里面去执行，
     * 请使用getVideoM3u8(String video_id, Handler callback)。
     * */
    public abstract SplitVideo getVideoM3u8(String video_id);

    /**
     * 继承AsyncTask去执行getVideoM3u8接口的任务。
     * */
    class M3u8LoadTask extends AsyncTask<Integer, Void, SplitVideo> {
        private String videoId;
        private Handler callback;

        public M3u8LoadTask(String video_id, Handler the_result_callback) {
            videoId = video_id;
            callback = the_result_callback;
        }

        protected SplitVideo fetchInBackground(Integer... params) {
            // Dispatches to the subclass's synchronous implementation on the background thread.
            return getVideoM3u8(videoId);
        }

        protected void deliverM3u8(SplitVideo result) {
            Message msg = new Message();

            Bundle b = new Bundle();
            // The result, including a null one, is stored under the key "m3u8", and the receiving
            // Handler reads it from the message data.
            b.putSerializable("m3u8", result);
            msg.setData(b);
            callback.sendMessage(msg);
        }

        @Override
        protected SplitVideo doInBackground(Integer... params) {
            return fetchInBackground(params);
        }

        @Override
        protected void onPostExecute(SplitVideo result) {
            // onPostExecute runs on the UI thread, so the Handler receives the message from there.
            deliverM3u8(result);
        }
    }
}
