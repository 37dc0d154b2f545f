/*
 * Shows the details of one video, named by the "vid" extra and optionally part of a Series. When a
 * data connection is present it fetches the video's metadata and a list of recommended apps over
 * HTTP, fills the views and builds a background pager of content images. The scrolling panel
 * slides off screen when the top area is tapped, and back when a content image or the back button
 * is tapped. One click listener handles play, download, share, description unfolding, back, praise
 * and app-page refresh. The response handlers set playable, videoName, recApps and pageCount,
 * which the click handlers and showRecPage read later.
 */
package com.torbero.seer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.torbero.seer.entity.AppEntity;
import com.torbero.seer.entity.DownloadItem;
import com.torbero.seer.entity.Series;
import com.torbero.seer.entity.ShareInfo;
import com.torbero.seer.service.DownloadService;
import com.torbero.seer.view.EllipsizingTextView;
import com.torbero.seer.view.LoadingDialog;
import com.torbero.seer.view.MessageToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AsyncHttpClient;
import unnamed.BitmapLoader;
import unnamed.DensityUtil;
import unnamed.NetworkUtil;
import unnamed.ResponseHandler;
import unnamed.StatisticsSender;
import unnamed.RecAppAdapter;

public class VideoDetailActivity extends BaseActivity {
    private ViewPager bgViewPager;
    private View topLayout,contentLayout;
    private ImageView coverImage;
    private ScrollView scrollView;
    /**
     * Pixel height of the default display. It is the slide distance for the panel animations and
     * decides whether the content area gets a fixed height.
     */
    private int screenHeight;
    /**
     * Stays 0 unless the screen is taller than 1200 px. A non-zero value lets the unfold click
     * switch the content height between fixed and wrapping.
     */
    private int contentHeight;
    private EllipsizingTextView detailText;
    private TextView titleText, lengthText, typeText, timeText, praiseText, downloadText;
    private View playButton,backButton,unfoldButton,shareButton,refreshButton;
    private String videoId;
    private String videoName = "";
    private GridView recAppGrid;
    private List<AppEntity> recApps;
    /**
     * Set from the server's "is_ok" value, and "1" enables play and download. It keeps "0" until
     * loadData succeeds, so clicks before then, or without a network, only show the
     * not-yet-released toast.
     */
    private String playable = "0";
    private DownloadItem downloadItem;
    /**
     * Set true whenever no series extra was passed. It changes only the statistics type sent when
     * play is pressed.
     */
    private boolean localMode;
    private LoadingDialog loadingDialog;
    private List<ImageView> contentImages;
    /**
     * True once hidePanel has started, even while the slide-out animation is still running.
     */
    private boolean panelHidden = false;
    /**
     * Mirrors the per-video boolean kept in the "video_praised" preferences.
     */
    private boolean praised = false;
    private SharedPreferences praisedPrefs, loginPrefs,configPrefs;
    private String userId, accountUserId, accessKey;
    private Series series;
    /**
     * Tapping any content image in the background pager brings the hidden panel back.
     */
    private View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showPanel();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The feature must be requested before setContentView, or the window throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);//去除标题
        this.setContentView(R.layout.activity_video_detail);
        // The screen height is read before initViews, because initViews uses it to size the
        // content area.
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenHeight = dm.heightPixels;


        // Stores one boolean per video id. The key exists only while that video is praised.
        praisedPrefs = this.getSharedPreferences("video_praised", MODE_PRIVATE);
        videoId = getIntent().getStringExtra("vid");//视频Id
        series = (Series) getIntent().getSerializableExtra("series");
        loginPrefs = this.getSharedPreferences("config", MODE_PRIVATE);

        accountUserId = loginPrefs.getString("userid", "");
        accessKey = loginPrefs.getString("accesskey", "");
        // initViews reads videoId, screenHeight and praisedPrefs, so it must run after they are
        // set.
        initViews();
        // Without a series the video is treated as a single movie. Its download record is looked
        // up, status 2 is labelled as downloaded, and any other status of an existing record is
        // labelled as downloading.
        if (series==null){
            downloadItem = SeerApplication.appHelper.getById(videoId);
            if (downloadItem != null) {
                if (downloadItem.getStatus() == 2) {
                    downloadText.setText("已下载");
                } else {
                    downloadText.setText("下载中");
                }
            }
            localMode = true;
        }

        // loadingDialog is created only on this path. The handler in loadData dismisses it.
        if (NetworkUtil.dataConnected(this)) {
            loadingDialog = new LoadingDialog(this, R.style.loading_dialog);
            loadingDialog.show();
            loadData();
            loadRecApps();
        }else {
            Toast.makeText(this, getResources().getString(R.string.no_network), Toast.LENGTH_LONG).show();
        }
    }

    private void initViews() {
        // The adapter exists from here on, but loadRecApps attaches it to the grid only when its
        // request finishes.
        recAppAdapter = new RecAppAdapter(this);
        recAppGrid = (GridView)findViewById(R.id.rec_apps);
        recAppGrid.setSelector(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        // Opens the app at this position in the adapter's current page, which holds at most four
        // apps.
        recAppGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {
                Intent intent=new Intent();
                intent.setClass(VideoDetailActivity.this, RecAppDetailActivity.class);
                intent.putExtra("app", recAppAdapter.getData().get(position));
                VideoDetailActivity.this.startActivity(intent);
            }
        });

        bgViewPager = (ViewPager) findViewById(R.id.bg_viewpager);
        detailText = (EllipsizingTextView) findViewById(R.id.detail);
        detailText.setMaxLines(4);
        unfoldButton = findViewById(R.id.bt_unfold);
        playButton = findViewById(R.id.bt_play);
        downloadText = (TextView) findViewById(R.id.bt_download);
        backButton = findViewById(R.id.bt_back);
        shareButton = findViewById(R.id.bt_share);
        topLayout = findViewById(R.id.layout_top);
        contentLayout = findViewById(R.id.layout_content);
        refreshButton = findViewById(R.id.bt_refresh_app);

        coverImage = (ImageView) findViewById(R.id.cover);
        titleText = (TextView) findViewById(R.id.title);
        lengthText = (TextView) findViewById(R.id.length);
        typeText = (TextView) findViewById(R.id.type);
        timeText = (TextView) findViewById(R.id.time);
        praiseText = (TextView) findViewById(R.id.bt_praise);

        playButton.setOnClickListener(clickListener);
        downloadText.setOnClickListener(clickListener);
        detailText.setOnClickListener(clickListener);
        unfoldButton.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        shareButton.setOnClickListener(clickListener);
        praiseText.setOnClickListener(clickListener);
        refreshButton.setOnClickListener(clickListener);

        scrollView = (ScrollView) findViewById(R.id.scrollView);
        // On tall screens the content area is fixed at the screen height minus 200 dp. For
        // example, a 1920 px screen at density 3 gives 1920 - 600 = 1320 px.
        if (screenHeight > 1200) {
            ViewGroup.LayoutParams params_content = contentLayout.getLayoutParams();
            contentHeight = screenHeight - DensityUtil.dipToPx(this, 200);
            params_content.height = contentHeight;
            contentLayout.setLayoutParams(params_content);
        }
        // With no stored key the default false applies, so the button starts unselected.
        praised = praisedPrefs.getBoolean(videoId, false);
        praiseText.setBackgroundResource(praised ? R.drawable.bt_praised : R.drawable.bt_praise_unselect);
        topLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hidePanel();
            }
        });

    }
    /**
     * Slides the panel down by the full screen height over 500 ms. fillAfter keeps it drawn off
     * screen. Because panelHidden is set right after starting, a repeat call during the animation
     * does nothing.
     */
    private void hidePanel() {

        if (!panelHidden) {
            TranslateAnimation anim_out = new TranslateAnimation(0, 0, 0, screenHeight);
            anim_out.setDuration(500);
            anim_out.setFillAfter(true);
            anim_out.setAnimationListener(new TranslateAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // At the end the real top margin is moved to the screen height, so the layout
                    // position matches where the animation left the view. The scroll is reset so
                    // the panel reappears at its top.
                    scrollView.scrollTo(0, 0);
                    FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
                    params.topMargin = screenHeight;
                    scrollView.setLayoutParams(params);
                }

            });
            scrollView.startAnimation(anim_out);
            panelHidden = true;
        }
    }

    /**
     * The reverse of hidePanel. The margin goes back to 0 first, then the view animates from one
     * screen height below up to its place.
     */
    private void showPanel() {
        if (panelHidden) {

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) scrollView.getLayoutParams();
            params.topMargin = 0;
            scrollView.setLayoutParams(params);

            TranslateAnimation anim_in = new TranslateAnimation(0, 0, screenHeight, 0);
            anim_in.setDuration(500);
            anim_in.setFillAfter(true);
            anim_in.setAnimationListener(new TranslateAnimation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    scrollView.scrollTo(0, 0);
                }
            });
            scrollView.setVisibility(View.VISIBLE);
            scrollView.scrollTo(0, 0);
            scrollView.startAnimation(anim_in);
            panelHidden = false;
        }
    }
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Dispatches on the clicked view's id. All the buttons set up in initViews share this
            // listener.
            switch (view.getId()) {
                case R.id.bt_play:
                    if (localMode) {
                        StatisticsSender.sendType(VideoDetailActivity.this, "4");
                    } else {
                        StatisticsSender.sendType(VideoDetailActivity.this, "7");
                    }
                    // Playback opens only when the server marked the video playable. The series
                    // extra may be null for a single movie.
                    if (playable.equals("1")) {
                        Intent intent = new Intent();
                        intent.setClass(VideoDetailActivity.this, MediaPlayerActivity.class);
                        intent.putExtra("id", videoId);
                        intent.putExtra("series", series);
                        intent.putExtra("resource_type", MediaPlayerActivity.RESOURCE_TYPE_ONLINE);
                        intent.putExtra("vname", videoName);

                        startActivity(intent);
                    } else {
                        Toast.makeText(VideoDetailActivity.this, "表捉急，大片未上映！", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case R.id.bt_download:
                    Intent intent = new Intent();
                    // The login id is re-read from the "config" preferences on every click, so a
                    // login done in LoginActivity takes effect on return. An empty id means nobody
                    // is logged in.
                    configPrefs = getSharedPreferences("config", MODE_PRIVATE);
                    userId = configPrefs.getString("userid", "");
                    if (!userId.equals("")){
                        if (playable.equals("1")) {
                            if (series==null){
                                // A movie already downloaded (status 2) opens the player with the
                                // same extras as the play button instead of downloading again.
                                if (downloadItem != null && downloadItem.getStatus() == 2) {
                                    intent.setClass(VideoDetailActivity.this, MediaPlayerActivity.class);
                                    intent.putExtra("id", videoId);
                                    intent.putExtra("series", series);
                                    intent.putExtra("resource_type", MediaPlayerActivity.RESOURCE_TYPE_ONLINE);
                                    intent.putExtra("vname", videoName);
                                    startActivity(intent);
                                } else {
                                    // Otherwise a download task of type 2 is started with the
                                    // series id "movie_" plus the video id. The same Intent, with
                                    // its extras, is then retargeted to open DownloadActivity.
                                    intent.setClass(VideoDetailActivity.this, DownloadService.class);
                                    intent.putExtra("id", videoId);
                                    intent.putExtra("seriesId", "movie_" + videoId); //电影的seriesId = "movie_" + 电影id
                                    intent.putExtra("taskType", 2);
                                    intent.putExtra("vname", videoName);
                                    startService(intent);
                                    MessageToast.makeText(VideoDetailActivity.this,
                                            "开始下载：" + videoName, Toast.LENGTH_SHORT).show();
                                    intent.setClass(VideoDetailActivity.this, DownloadActivity.class);
                                    startActivity(intent);
                                }
                            }else{
                                // For a series, the episodes to download are chosen in
                                // SelectDownloadActivity.
                                intent.setClass(VideoDetailActivity.this,SelectDownloadActivity.class);
                                intent.putExtra("series", series);
                                startActivity(intent);
                            }


                        } else {
                            Toast.makeText(VideoDetailActivity.this, "表捉急，大片未上映！", Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(VideoDetailActivity.this, "队长你还没有登录飞船！", Toast.LENGTH_SHORT).show();
                        intent.setClass(VideoDetailActivity.this, LoginActivity.class);

                        startActivity(intent);
                    }
                    break;

                case R.id.bt_share:
                    // The share content is fixed: the app name as the title, a constant summary,
                    // image and redirect address, and share_from 1.
                    Intent intent2 = new Intent();
                    intent2.setClass(VideoDetailActivity.this, ShareActivity.class);
                    ShareInfo share = new ShareInfo();
                    share.setTitle(getResources().getString(R.string.app_name));
                    share.setSummary("#赛尔号# 【国民科幻冒险动画片】为了拯救地球，寻找传说中的无尽能源，加入赛尔号一起去探索未知的宇宙吧！官方APP独家下载：http://as.baidu.com/a/item?pid=1182300 @赛尔号官方微博 @星河动漫");
                    share.setImg_url("http://images.example/seer/resource/upload/53abc09c2c82e.png");
                    share.setRedirect_url("http://as.baidu.com/a/item?pid=1182300");
                    share.setShare_from(1);
                    intent2.putExtra("share",share);
                    VideoDetailActivity.this.startActivity(intent2);
                    break;

                case R.id.detail:
                case R.id.bt_unfold:
                    // The value returned by toggle decides the rest of this case. When it is true
                    // a statistics event is recorded, named by the movie title or by the series
                    // title.
                    boolean isEllipsized =  detailText.toggle();
                    if(isEllipsized){
                        if (series==null){
                            StatService.onEvent(VideoDetailActivity.this, "count_of_video_toggle", videoName, 1);
                        }else{
                            StatService.onEvent(VideoDetailActivity.this, "count_of_video_toggle", series.getTitle(), 1);
                        }
                    }
                    // Only on tall screens: true brings back the fixed height, and false lets the
                    // area wrap the unfolded text.
                    if (contentHeight>0){
                        ViewGroup.LayoutParams params_content = contentLayout.getLayoutParams();
                        if (isEllipsized){
                            params_content.height = contentHeight;
                        }else{
                            params_content.height = ViewGroup.LayoutParams.WRAP_CONTENT;

                        }
                        contentLayout.setLayoutParams(params_content);
                    }

                    break;

                case R.id.bt_back:
                    // The first back press while the panel is hidden only shows it. A second press
                    // finishes the activity.
                    if (panelHidden){
                        showPanel();
                    }else{
                        finish();
                    }
                    break;
                case R.id.bt_praise:
                    // The count is parsed from the button's text, which loadData sets from
                    // "praise_nums", and changed only on screen. For example, "12" becomes "13" on
                    // praise and "12" again on unpraise.
                    praised = !praised;
                    int praiseNum = Integer.parseInt(praiseText.getText().toString());
                    SharedPreferences.Editor editor = praisedPrefs.edit();
                    if (praised) {
                        accountUserId = loginPrefs.getString("userid", "");
                        accessKey = loginPrefs.getString("accesskey", "");
                        StatisticsSender.sendType(VideoDetailActivity.this, "10");

                        praiseNum++;

                        editor.putBoolean(videoId, true);
                    } else {
                        praiseNum--;

                        // Removing the key rather than storing false lets the default false apply
                        // on the next visit.
                        editor.remove(videoId);
                    }
                    // commit writes synchronously, so the state is saved before the UI updates.
                    editor.commit();
                    praiseText.setBackgroundResource(praised?R.drawable.bt_praised:R.drawable.bt_praise_unselect);
                    praiseText.setText(""+praiseNum);
                    break;

                case R.id.bt_refresh_app:
                    // pageCount stays 0 until the app list is parsed, so earlier clicks are
                    // ignored. The modulo cycles the pages: with pageCount 3, successive clicks
                    // show pages 1, 2, 0, 1.
                    if (pageCount > 0) {
                        refreshCount++;
                        int current = refreshCount % pageCount;
                        showRecPage(current);
                    }
                    break;
            }
        }
    };




    /**
     * Requests the video's details by appending its id to the play URL. The handler fills the
     * fields and views in order, so a missing key jumps to the catch and leaves the later fields
     * unset.
     */
    public void loadData(){
        AsyncHttpClient client = new AsyncHttpClient();
        String url = ApiUrls.videoPlayUrl + "&id=" + videoId;
        client.get(url, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // playable and videoName are assigned first, so a parse failure further
                        // down still leaves them as read.
                        playable = jsonObj.getString("is_ok");
                        videoName = jsonObj.getString("title");
                        detailText.setFullText(jsonObj.getString("desc"));
                        titleText.setText(videoName);
                        lengthText.setText("时长：" + jsonObj.getString("length"));
                        typeText.setText("类型：" + jsonObj.getString("type"));
                        timeText.setText("时间：" + jsonObj.getString("release_date"));
                        praiseText.setText(jsonObj.getString("praise_nums"));
                        // The cover bitmap is loaded in the background into coverImage.
                        BitmapLoader.getInstance(VideoDetailActivity.this).addTask(jsonObj.getString("pic"),coverImage);
                        // The image views are created empty, with their address stored in the tag.
                        // Bitmaps load only when the pager instantiates a page.
                        contentImages = new ArrayList<ImageView>();

                        JSONArray cont_pic = jsonObj.getJSONArray("cont_pic");
                        for (int i = 0; i < cont_pic.length(); i++) {
                            String img_url = (String) cont_pic.get(i);
                            ImageView imageView = new ImageView(VideoDetailActivity.this);
                            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                            imageView.setTag(img_url);
                            contentImages.add(imageView);
                        }
                        // The pager gets an adapter only when the response lists at least one
                        // image.
                        if (contentImages.size() > 0) {
                            ContentPagerAdapter viewPagerAdapter = new ContentPagerAdapter();
                            bgViewPager.setAdapter(viewPagerAdapter);
                        }
                        // The dialog is dismissed once every field has parsed. If a key is
                        // missing, the catch below dismisses it.
                        loadingDialog.dismiss();

                    } catch (Exception e) {
                        e.printStackTrace();
                        loadingDialog.dismiss();
                    }
                }
            }
        });
    }
    /**
     * Serves the pre-built content image views as pages. getCount equals the list size, so the
     * modulo leaves each position unchanged. Each page object is its own view, which is why
     * isViewFromObject compares identity. POSITION_NONE makes every page rebuild whenever the data
     * set changes.
     */
    private class ContentPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return contentImages == null ? 0 : contentImages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Reuses the stored view, attaches the show-panel listener and starts loading its
            // bitmap from the tagged address.
            ImageView view = contentImages.get(position % contentImages.size());
            view.setOnClickListener(imageClickListener);
            BitmapLoader.getInstance(VideoDetailActivity.this).addTask(view.getTag().toString(),view);
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(contentImages
                    .get(position % contentImages.size()));
        }

        @Override
        public void finishUpdate(View container) {}

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {}

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {}

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }

    RecAppAdapter recAppAdapter;
    /**
     * refreshCount only grows, and showRecPage receives it modulo pageCount.
     */
    private int refreshCount = 0, pageCount = 0;
    /**
     * Fetches the recommended apps as a JSON array. onFinish then attaches the adapter and shows
     * page 0, whether parsing succeeded or not.
     */
    private void loadRecApps() {
        AsyncHttpClient client = new AsyncHttpClient();
        String app_url = ApiUrls.spreadAppUrl;
        client.get(app_url, new ResponseHandler() {
            @Override
            public void onSuccess(String response) {
                if (response != null) {
                    try {
                        JSONArray apps = new JSONArray(response);
                        recApps = new ArrayList<AppEntity>();
                        // The number of pages of four, rounded up: 10 apps give 9/4 + 1 = 3. With
                        // 0 apps, integer division gives -1/4 = 0, so pageCount is 1.
                        pageCount = (apps.length() - 1)/4 + 1;
                        for (int i = 0; i < apps.length(); i++) {
                            AppEntity rec_app = new AppEntity();
                            // A missing key aborts the loop. recApps keeps the apps parsed so far,
                            // while pageCount still reflects the full array length.
                            JSONObject app = apps.getJSONObject(i);
                            rec_app.setName(app.getString("name"));
                            rec_app.setPic(app.getString("pic"));
                            rec_app.setUrl(app.getString("url"));
                            rec_app.setId(app.getString("id"));
                            recApps.add(rec_app);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                //设置推荐应用列表的Adapter
                recAppGrid.setAdapter(recAppAdapter);
                // If the response never produced recApps, showRecPage does nothing and the grid
                // stays empty.
                showRecPage(0);
            }
        });
    }

    /**
     * Every page but the last holds exactly four apps, and the last holds the remainder. With 10
     * apps, page 2 is subList(8, 10). The sublist is a view backed by recApps.
     */
    private void showRecPage(int current) {
        if (recApps != null) {
            if (current < (pageCount - 1)) {
                recAppAdapter.setData(recApps.subList(current * 4, (current + 1) * 4));
            } else {
                recAppAdapter.setData(recApps.subList(current * 4, recApps.size()));
            }
        }
    }
}
