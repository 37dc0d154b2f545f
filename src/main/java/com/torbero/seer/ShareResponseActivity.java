/*
 * Sends a ShareInfo from the launching intent to Weibo as text of at most 140 characters, plus a
 * picture when one can be loaded, and shows the result Weibo reports back. When the Weibo app is
 * missing, only a download listener is registered, and cancelling the download closes the screen.
 * Otherwise the picture is loaded on a background AsyncTask and the request goes out from
 * onPostExecute. Replies arrive through onNewIntent, which hands them to onResponse; that shows a
 * toast and finishes.
 */
package com.torbero.seer;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.torbero.camera.ImageUtils;
import com.torbero.seer.entity.ShareInfo;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboDownloadListener;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.constant.WBConstants;

import unnamed.AppConfig;
import unnamed.BitmapLoader;

/**
 * 通过微博SDK分享内容，并接收微博客户端返回的分享结果
 */
public class ShareResponseActivity extends Activity implements
        IWeiboHandler.Response {
    /**
     * Created and registered in onCreate before any other call; onNewIntent also uses it to parse
     * replies.
     */
    private IWeiboShareAPI weiboShareApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 创建微博 实例
        weiboShareApi = WeiboShareSDK.createWeiboAPI(this, AppConfig.WEIBO_APP_KEY);
        //  当 Activity 第一次被初始化的时候，需要调用 registerApp() 接口,将应用注册到微博客户端
        weiboShareApi.registerApp();
        // Without the Weibo app nothing is sent and the intent's content is never read.
        boolean isInstalledWeibo = weiboShareApi.isWeiboAppInstalled();
        weiboShareApi.getWeiboAppSupportAPI();
        if(!isInstalledWeibo){
            weiboShareApi.registerWeiboDownloadListener(new IWeiboDownloadListener() {

                @Override
                public void onCancel() {
                    Toast.makeText(ShareResponseActivity.this, "取消下载", Toast.LENGTH_SHORT).show();
                    finish();
                }
            });
        }else {
            ShareInfo share = (ShareInfo) getIntent().getSerializableExtra("share");
            // 获取分享内容
            if(share == null){
                // Missing content closes the screen without sending anything.
                finish();
            }else{
                WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
                String summary = share.getSummary();
                // Summaries longer than 140 characters are cut to 138 plus an ellipsis, so a
                // 200-character summary becomes 139 characters.
                if (summary.length() > 140) {
                    summary = summary.substring(0, 138) + "…";
                }
                weiboMessage.textObject = createTextObject(summary); // 微博内容

                SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
                request.transaction = String.valueOf(System
                        .currentTimeMillis());
                request.multiMessage = weiboMessage;

                // The image set here uses the same order as below: local path, then thumbnail URL,
                // then full URL. setMediaAndSend later replaces it with the bitmap loaded in the
                // background.
                if (share.getImg_local() != null) {
                    Bitmap img_local = ImageUtils
                            .getBitmapFromSDCard(share.getImg_local());
                    weiboMessage.mediaObject = createImageObject(img_local);
                } else {
                    String img_url = share.getImg_thumb_url() == null ? share
                            .getImg_url() : share.getImg_thumb_url();
                    if (img_url != null) {
                        weiboMessage.mediaObject = createImageObjectFromUrl(img_url);
                    }

                }



                    // 后台取得图片后再发送到微博
                    AsyncTask<Object, Object, Bitmap> getImgAndShare = new AsyncTask<Object, Object, Bitmap>() {

                        @Override
                        protected Bitmap doInBackground(Object... params) {
                            Bitmap bitmap = null;
                                // Same source order as above, this time read off the UI thread.
                                if (share.getImg_local() != null) {
                                    bitmap = ImageUtils.getBitmapFromSDCard(share.getImg_local());
                                } else {
                                    String img_url = share
                                            .getImg_thumb_url() == null ? share
                                            .getImg_url() : share.getImg_thumb_url();
                                    bitmap = BitmapLoader.getInstance(ShareResponseActivity.this).getBitmap(img_url);

                                }


                            return bitmap;
                        }

                       protected void onPostExecute(Bitmap result) {
                           setMediaAndSend(result);
                       }

                        protected void setMediaAndSend(Bitmap bitmap){
                            // The picture goes along when it loaded; the text is sent either way.
                            weiboMessage.mediaObject = bitmap == null ? null : createImageObject(bitmap);
                            // request already points to weiboMessage, so the media set just above
                            // is included in what is sent.
                            weiboShareApi.sendRequest(request);
                        }

                    };

                    // The request is sent only after this task finishes, whether or not the
                    // picture loaded.
                    getImgAndShare.execute();


            }


        }
    }




    /**
     * 创建文本消息对象。
     *
     * @return 文本消息对象。
     */
    private TextObject createTextObject(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        return textObject;
    }

    /**
     * BitmapLoader.getBitmap returns the bitmap directly, so the load happens on the calling
     * thread.
     */
    private ImageObject createImageObjectFromUrl(String url) {
        ImageObject imageObject = new ImageObject();
        // 设置图片
        Bitmap bmp = BitmapLoader.getInstance(this).getBitmap(url);
        imageObject.setImageObject(bmp);
        return imageObject;
    }


    /**
     * Wraps an already decoded bitmap without loading anything.
     */
    private ImageObject createImageObject(Bitmap bitmap) {
        ImageObject imageObject = new ImageObject();
        // 设置图片
        imageObject.setImageObject(bitmap);
        return imageObject;
    }





    @Override
    protected void onNewIntent(Intent intent) {
        // Weibo replies arrive as a new intent for this activity and are passed on to onResponse.
        super.onNewIntent(intent);
        Log.w("test", "ShareResponseActivity onNewIntent");
        // 当通过微博启动Activity时会有信息传递过来，但是也只有在启动时才会传递。
        weiboShareApi.handleWeiboResponse(intent, this);
    }

    /**
     * 接收微博客户端返回的分享结果，提示后关闭界面。
     *
     * @param baseResp 微博返回数据对象
     */
    @Override
    public void onResponse(BaseResponse baseResp) {
        // 显示 发送成功或者失败
        Log.w("test", "ShareResponseActivity onResponse");
        // Codes other than OK, CANCEL and FAIL show no toast, but the screen still finishes, which
        // returns control to the caller's onActivityResult.
        switch (baseResp.errCode) {
            case WBConstants.ErrorCode.ERR_OK:
                Toast.makeText(this, "分享成功", Toast.LENGTH_SHORT).show();
                break;
            case WBConstants.ErrorCode.ERR_CANCEL:
                Toast.makeText(this, "取消分享", Toast.LENGTH_SHORT).show();
                break;
            case WBConstants.ErrorCode.ERR_FAIL:
                Toast.makeText(this,
                        "分享失败：" + baseResp.errMsg,
                        Toast.LENGTH_SHORT).show();
                break;
        }
        finish();

    }

}
