/*
 * Shares a ShareInfo read from the launching intent's "share" extra to Weibo, QQ friends, Qzone,
 * WeChat chats or WeChat Moments, or returns it to the caller as a save request. Subclasses supply
 * the layout and send button clicks to onItemClick, which picks the image and link for the chosen
 * platform and calls one private sender. The WeChat senders load the picture on a background
 * AsyncTask, scale it into a thumbnail and send from onPostExecute. The QQ senders pass image
 * paths or URLs straight to the Tencent SDK, whose listener shows a toast and records the share in
 * statistics. The WeChat and Tencent handles are created on first use and then reused.
 */
package com.torbero.seer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.torbero.camera.ImageUtils;
import com.torbero.seer.entity.ShareInfo;
import com.torbero.seer.view.MessageToast;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

import unnamed.AppConfig;
import unnamed.BitmapLoader;
import unnamed.StatisticsSender;

// 这个Activity 为把内容分享到 微信（朋友圈/好友） QQ（空间/好友） 微博 等的类
public abstract class ShareActivity_abstract extends BaseActivity {



    /**
     * Content to share, set in onCreate from the intent. Subclasses may replace it after
     * super.onCreate, because onItemClick and QqShareListener read it only when a click or
     * callback happens.
     */
    protected ShareInfo shareInfo;
    /**
     * Result code returned by the save_local branch for type 2 content just before the activity
     * finishes; no file is written in this class.
     */
    public static final int RESULT_SAVED = 6;


    public static final int SCENE_TIMELINE = 1; // 分享到朋友圈

    /**
     * Target thumbnail width for WeChat shares. createThumb scales by THUMB_SIZE divided by the
     * source width, so a 1000-pixel-wide image gets the ratio 0.2.
     */
    private static final int THUMB_SIZE = 200;

    /**
     * Created and registered on the first WeChat share, then shared by both WeChat senders.
     */
    private IWXAPI wxApi;
    /**
     * Created on the first QQ or Qzone share with AppConfig.TENCENT_APP_ID, then reused by both QQ
     * senders.
     */
    private Tencent tencent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before any subclass calls setContentView, so a subclass can use or overwrite
        // shareInfo right after super.onCreate.
        shareInfo = (ShareInfo) getIntent().getSerializableExtra("share"); // 获取分享内容
    }

    /**
     * 各种 各种操作对象 点击事件 分享到各个平台
     * @param v 传进来的 按钮 対象
     */
    public void onItemClick(View v){


        // Each case matches a button id; clicks from views with any other id do nothing.
        switch (v.getId()){

            case R.id.share_to_weibo:   // 分享到微博
                    // Weibo sharing runs in a separate activity that receives the same ShareInfo.
                    // It is started for result so onActivityResult can close this screen when it
                    // returns.
                    Intent intent = new Intent();
                    intent.putExtra("share", shareInfo);
                    intent.setClass(this, ShareResponseActivity.class);
                    startActivityForResult(intent, 0);
                break;
            case R.id.share_to_qq_friend: // 分享到 qq好友
                // A local file path takes priority over the network image URL. The last argument
                // tells shareToQQ which Bundle key to use for the image.
                if (shareInfo.getImg_local() != null) { // 我方自定义图片
                    shareToQQ(shareInfo.getTitle(), shareInfo.getSummary(), shareInfo.getImg_local(), shareInfo.getRedirect_url(), true);
                } else { // 网络图片
                    shareToQQ(shareInfo.getTitle(), shareInfo.getSummary(), shareInfo.getImg_url(), shareInfo.getRedirect_url(),false);
                }
                break;
            case R.id.share_to_qq_zone: // 分享到 qq 空间
                // Qzone takes a list of images. The list stays empty when there is neither a local
                // path nor a URL, and shareToQzone then leaves out the image key.
                ArrayList<String> imageUrls = new ArrayList<String>();
                boolean is_img_local = false;
                if (shareInfo.getImg_local() != null) {
                    is_img_local = true;
                    imageUrls.add(shareInfo.getImg_local());
                } else {
                    // The thumbnail URL is preferred, and the full image URL is used when there is
                    // no thumbnail.
                    String img_url = shareInfo.getImg_thumb_url() == null ? shareInfo.getImg_url() : shareInfo.getImg_thumb_url();
                    if(img_url != null){
                        imageUrls.add(img_url);
                    }
                }
                shareToQzone(shareInfo.getTitle(), shareInfo.getSummary(), imageUrls, shareInfo.getRedirect_url(), is_img_local);
                break;
            case R.id.share_to_weixin: // 分享到 微信
                // WeChat links prefer web_url and fall back to redirect_url when web_url is null.
                String redirect_url = shareInfo.getWeb_url() == null ? shareInfo.getRedirect_url() : shareInfo.getWeb_url();
                if(shareInfo.getImg_local() != null){
                    shareToWeixinSession(shareInfo.getTitle(), shareInfo.getSummary(), shareInfo.getImg_local(), redirect_url, true);
                }else{
                    // The thumbnail URL is preferred over the full image URL, the same choice made
                    // for Qzone.
                    String img_url = shareInfo.getImg_thumb_url() == null ? shareInfo.getImg_url() : shareInfo.getImg_thumb_url();
                    shareToWeixinSession(shareInfo.getTitle(), shareInfo.getSummary(), img_url, redirect_url, false); // 使用imgurl
                }
                break;




            case R.id.share_to_weixin_friend: // 分享到 微信朋友圈
                // The link and image are chosen the same way as in the WeChat chat case; only the
                // sender differs.
                String redirect_url1 = shareInfo.getWeb_url() == null ? shareInfo.getRedirect_url() : shareInfo.getWeb_url();
                if(shareInfo.getImg_local() != null){// 分享本地图片
                    shareToWeixinTimeline(shareInfo.getTitle(), shareInfo.getSummary(), shareInfo.getImg_local(), redirect_url1, true);
                }else{
                   String img_url = shareInfo.getImg_thumb_url() == null ? shareInfo.getImg_url() : shareInfo.getImg_thumb_url();
                    shareToWeixinTimeline(shareInfo.getTitle(), shareInfo.getSummary(), img_url, redirect_url1, false);
                }
                break;
            case R.id.save_local: // 保存本地
                // Only type 2 content reacts to this button: the activity reports RESULT_SAVED and
                // closes. For every other type the click is ignored.
                if(shareInfo.getType() == 2){
                    setResult(RESULT_SAVED);
                    finish();
                }
                break;

        }

    }

    /**
     * 从分享界面返回后，按分享内容的设置关闭分享界面
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs whenever a started-for-result activity returns, whatever the result code. The
        // screen stays open when close_share_window is false, which ShareWenYaoActivity sets.
        if(shareInfo != null && shareInfo.isClose_share_window()){
            finish();
        }
    }


    /**
     * 分享朋友圈 具体实现
     */
    private void shareToWeixinTimeline(String title, String summary, final String img_thumb_url, String redirect_url, final boolean is_img_local) {
        // Lazy setup. registerApp runs once, before the first sendReq, and the handle is then
        // reused by both WeChat senders.
        if(wxApi==null){
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",true);
            wxApi.registerApp("YOUR_WX_APP_ID");
        }


        // The shared item is a web page whose link is redirect_url, chosen by onItemClick from
        // web_url or redirect_url.
        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = redirect_url;

        final WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
        msg.title = title;
        msg.description = summary;

        // Reading a file or fetching a URL happens off the UI thread. msg is final so
        // onPostExecute, which runs back on the UI thread, can attach the thumbnail and send it.
        AsyncTask<Object,Object,Bitmap> asyncTask = new AsyncTask<Object, Object, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Object... params) {

                Bitmap thumb = null;
                // A local path is decoded from storage; anything else is fetched by URL through
                // BitmapLoader.
                if(is_img_local){
                    thumb = ImageUtils.getBitmapFromSDCard(img_thumb_url);
                }else{
                    thumb = BitmapLoader.getInstance(ShareActivity_abstract.this).getBitmap(img_thumb_url);
                }



                // A failed load leaves thumb null; that null is skipped here and passed on to
                // setThumbImage.
                if(thumb!=null){
                    thumb = createThumb(thumb,THUMB_SIZE);
                }
                return thumb;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                msg.setThumbImage(result);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The Moments scene is the only difference from shareToWeixinSession, which sets
                // no scene.
                req.scene =  SendMessageToWX.Req.WXSceneTimeline;
                // The current time in milliseconds, as a string, serves as the request's
                // transaction id.
                req.transaction = "" + System.currentTimeMillis();
                req.message = msg;

                wxApi.sendReq(req);
            }


        };

        asyncTask.execute();

    }

    /**
     * 分享微信好友 具体实现
     */
    private void shareToWeixinSession(String title, String summary, final String img_thumb_url, String redirect_url, final boolean is_img_local) {
        // Same lazy setup as in shareToWeixinTimeline; whichever WeChat sender runs first creates
        // the handle.
        if(wxApi==null){
            wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID",true);
            wxApi.registerApp("YOUR_WX_APP_ID");
        }


        WXWebpageObject wxWebpageObject = new WXWebpageObject();
        wxWebpageObject.webpageUrl = redirect_url;

        final WXMediaMessage msg = new WXMediaMessage(wxWebpageObject);
        msg.title = title;
        msg.description = summary;

        AsyncTask<Object,Object,Bitmap> asyncTask = new AsyncTask<Object, Object, Bitmap>() {

            @Override
            protected Bitmap doInBackground(Object... params) {

                Bitmap thumb = null;
                // Thumbnail loading works the same way as for Moments: local file or BitmapLoader,
                // then scaling with createThumb.
                if(is_img_local){
                    thumb = ImageUtils.getBitmapFromSDCard(img_thumb_url);
                }else{
                    thumb = BitmapLoader.getInstance(ShareActivity_abstract.this).getBitmap(img_thumb_url);
                }



                if(thumb!=null){
                    thumb = createThumb(thumb,THUMB_SIZE);
                }
                return thumb;
            }

            @Override
            protected void onPostExecute(Bitmap result) {
                msg.setThumbImage(result);
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // No scene is assigned, so the request keeps the scene value the Req object starts
                // with.
                req.transaction = "" + System.currentTimeMillis();
                req.message = msg;

                wxApi.sendReq(req);
            }


        };

        asyncTask.execute();

    }

    /**
     * 根据传入的源图片生成 分享的图标
     * @param pic   源图片
     * @param thumb_width 指定生成图片宽度
     */
    private  Bitmap createThumb(Bitmap pic, int thumb_width){
        // 这里是生成 缩略图的 代码段
        float r=(float)thumb_width/pic.getWidth();
        // The ratio is the target width over the source width, e.g. 200 / 800 = 0.25. A source
        // narrower than the target gives a ratio above 1: 100 pixels gives 2.0.
        Bitmap  bitmap_zoom= ImageUtils.zoomBitmap(pic, r);


        return  bitmap_zoom;
    }

    /**
     * 分享到QQ的接口（现只支持单张图片分享）
     * @param title 标题
     * @param summary 摘要
     * @param img_url 图片url
     * @param redirect_url 点击链接
     * @param is_img_local 是否本地图片（true 本地 false 网络）
     */
    private void shareToQQ(String title,String summary, String img_url, String redirect_url, boolean is_img_local){
        // Created once with AppConfig.TENCENT_APP_ID and shared with shareToQzone.
        if(tencent==null){
            tencent = Tencent.createInstance(AppConfig.TENCENT_APP_ID, this);
        }
        Bundle params = new Bundle();
        params.putString("title",title);
        params.putString("targetUrl",redirect_url);
        params.putString("summary",summary);
        // Only one of imageLocalUrl and imageUrl is put into the Bundle, chosen by is_img_local.
        if(is_img_local){
            params.putString("imageLocalUrl",img_url);

        }else{
            params.putString("imageUrl",img_url);
        }

        // Listener type 0 marks the result as a QQ friend share for its toast and statistics.
        tencent.shareToQQ(this,params,new QqShareListener(this,0));

    }

    /**
     * 分享图片到QQ空间
     */
    private void shareToQzone(String title,String summary,ArrayList<String> imageUrls, String redirect_url, boolean is_img_local){
        if(tencent==null){
            tencent = Tencent.createInstance(AppConfig.TENCENT_APP_ID, this);
        }

        Bundle params_qzone = new Bundle();
        params_qzone.putString("title",title);
        params_qzone.putString("targetUrl",redirect_url);
        params_qzone.putString("summary",summary);
        // imageUrl is added only for a non-empty list. It holds a local path or URLs alike,
        // because is_img_local is not read here.
        if(imageUrls!=null&&imageUrls.size()>0){

            params_qzone.putStringArrayList("imageUrl", imageUrls);
        }

        // Listener type 1 marks the result as a Qzone share.
        tencent.shareToQzone(this,params_qzone,new QqShareListener(this,1));

    }


    /**
     * 监听QQ分享操作返回结果
     *
     */
    public class QqShareListener implements IUiListener {

        /**
         * Used for toasts and statistics calls; both senders pass the activity itself.
         */
        Context context;
        // 0 qq好友 1 qq 空间
        int type;

        public QqShareListener(Context context, int type) {
            this.context = context;
            this.type = type;
        }

        /**
         * Text of the last toast, reassigned in onCancel and onComplete.
         */
        String  message;

        @Override
        public void onCancel() {
            message = type==0?"取消分享到QQ好友":"取消分享到QQ空间";
            MessageToast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }

        @Override
        public void onComplete(Object o) {

            // Only QQ friend shares also send type "9" through StatisticsSender. Both types record
            // a share_from event.
            if(type==0){
                message = "成功分享到QQ好友";
                share_from("QQ好友");
                StatisticsSender.sendType(context,"9");
            }else{
                message = "成功分享到QQ空间";
                share_from("QQ空间");
            }
            MessageToast.makeText(context, message, Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(UiError uiError) {
            // The SDK's error message is shown on a second line under the failure text.
            MessageToast.makeText(context, "分享失败，\n"+uiError.errorMessage, Toast.LENGTH_SHORT).show();
        }

        /**
         * Maps the outer activity's shareInfo.getShare_from() to an event name and records one
         * count labelled with the platform. Values outside 1 to 9 record nothing. For example,
         * ShareWenYaoActivity sets 7, which yields count_of_share_obtain_elf.
         */
        public void share_from(String third_party){
            switch (shareInfo.getShare_from()) {
                case 1:
                    StatService.onEvent(context, "count_of_share_detail", third_party, 1);
                    break;

                case 2:
                    StatService.onEvent(context, "count_of_share_wallpaper", third_party, 1);
                    break;
                case 3:
                    StatService.onEvent(context, "count_of_share_camera", third_party, 1);
                    break;
                case 4:
                    StatService.onEvent(context, "count_of_share_info", third_party, 1);
                    break;
                case 5:
                    StatService.onEvent(context, "count_of_share_info_ad", third_party, 1);
                    break;
                case 6:
                    StatService.onEvent(context, "count_of_share_welcome_ad", third_party, 1);
                    break;
                case 7:
                    StatService.onEvent(context, "count_of_share_obtain_elf", third_party, 1);
                    break;
                case 8:
                    StatService.onEvent(context, "count_of_share_book", third_party, 1);
                    break;
                case 9:
                    StatService.onEvent(context, "count_of_share_rec", third_party, 1);
                    break;
            }
        }
    }



}
