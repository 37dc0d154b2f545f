/*
 * Lets the user pick episodes of one series to download and starts a DownloadService request for
 * each pick. onCreate reads the Series from the intent and marks episodes that already have a
 * stored download item as started. It then fills a grid whose positions index both the episode
 * list and the parallel selected array, so the list, array and grid must keep the same length and
 * order. Tapping a cell flips its flag and plays a label that flies toward the download button.
 * Select-all sets or clears eligible flags between startIndex and endIndex. The download button
 * starts one service per flagged available episode, tags visible cells and then clears all flags.
 */
package com.torbero.seer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.seer.entity.DownloadItem;
import com.torbero.seer.entity.Episode;
import com.torbero.seer.entity.Series;
import com.torbero.seer.service.DownloadService;
import com.torbero.seer.view.LoadingDialog;
import com.torbero.seer.view.MessageToast;

import java.util.ArrayList;

import unnamed.EpisodeAdapter;
import unnamed.NetworkUtil;

public class SelectDownloadActivity extends BaseActivity {
    private ViewGroup animationLayer;
    private TextView selectAllButton, downloadButton;
    private View toDownloadButton, backButton;
    private GridView episodeGrid;
    private boolean[] selected; // 选中状态，按照list_episode的索引存储
    private Series series;
    private boolean allSelected; // 全选/全不选
    /**
     * Stored download items for this series from appHelper.listBySeries; findDownload scans it
     * linearly, one pass per lookup.
     */
    private ArrayList<DownloadItem> downloads;
    /**
     * Only read in this class, as the video_clear extra of each service request.
     */
    private int videoClear;
    private Typeface typeface;
    private LoadingDialog loadingDialog;
    private int startIndex, endIndex; //开始至结束index

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content,
        // otherwise it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_select_download);

         typeface=Typeface.createFromAsset(getAssets(), "fonts/liquids.TTF");
        selectAllButton = (TextView) findViewById(R.id.bt_select_all);
        downloadButton = (TextView) findViewById(R.id.bt_download);
        toDownloadButton = findViewById(R.id.bt_to_download);
        backButton = findViewById(R.id.bt_back);
        episodeGrid = (GridView) findViewById(R.id.episode_grid);
        loadingDialog = new LoadingDialog(this, R.style.loading_dialog);

        Intent intent = getIntent();

        String from = intent.getStringExtra("from");
        // A missing extra gives null, which "download".equals treats as a non-match, so the
        // shortcut stays visible.
        if ("download".equals(from)) {
            toDownloadButton.setVisibility(View.GONE);
        }

        // A missing extra leaves series null, and the next statement then throws on
        // series.getId().
        series = (Series) intent.getSerializableExtra("series");

        downloads = SeerApplication.appHelper.listBySeries(series.getId());// 已下载的视频
        // Flagging these episodes makes the item click handler, selectRange and deselectRange all
        // leave them alone; for example, if episodes A and C have stored items, only B stays
        // selectable.
        for(Episode episode : series.getList_episode()) {
            if (findDownload(episode.getId()) != null) {
                episode.is_download_started = true;
            }
        }
        EpisodeAdapter adapter = new EpisodeAdapter(this);
        adapter.setData(series.getList_episode());
        // The adapter holds the same list as series.getList_episode(), so index i means one
        // episode in both; for an empty list endIndex becomes -1 and the range loops do nothing.
        selected = new boolean[adapter.getData().size()];
        endIndex = selected.length - 1;
        episodeGrid.setAdapter(adapter);
        episodeGrid.setOnItemClickListener(itemClickListener);
        animationLayer = (ViewGroup) findViewById(R.id.layout_animation);

        backButton.setOnClickListener(clickListener);
        selectAllButton.setOnClickListener(clickListener);
        downloadButton.setOnClickListener(clickListener);
        toDownloadButton.setOnClickListener(clickListener);
    }

    private void updateDownloadButton() {
        // The label carries the live count, e.g. three flags set gives "(3)".
        downloadButton.setText("开始下载(" + countSelected() + ")");
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Context ctx = SelectDownloadActivity.this;
            // The grid position is used directly as the episode index because the adapter was
            // given this list unchanged.
            Episode video = series.getList_episode().get(position);
            if (!video.have) {
                MessageToast.makeText(ctx, "还未上线~", Toast.LENGTH_SHORT).show();
            } else if (video.is_download_started) {
                MessageToast.makeText(ctx, "已添加到下载~", Toast.LENGTH_SHORT).show();
            } else {
                // downloadSelected puts a DownloadItem on a cell's tag; such cells report their
                // status (2 gives the first message) instead of toggling.
                Object tag = view.getTag();
                if (tag instanceof DownloadItem) {
                    MessageToast.makeText(ctx, 
                            ((DownloadItem)tag).getStatus() == 2 ? "已下载" : "正在下载",
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The check comes before the toggle, so without a data connection a cell can
                    // be neither selected nor deselected.
                    if (!NetworkUtil.dataConnected(ctx)) {
                        MessageToast.makeText(ctx, ctx.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    selected[position] = !selected[position];
                    if (selected[position]) {
                        view.findViewById(R.id.item_image).setBackgroundResource(R.drawable.juji_selected);
                        // The flying label plays only when a cell becomes selected, not when it is
                        // cleared.
                        flyToDownloadButton(view);
                    } else {
                        view.findViewById(R.id.item_image).setBackgroundResource(R.drawable.juji_unselected);
                    }
                    updateDownloadButton();
                }
            }
        }

    };

    private OnClickListener clickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.bt_back:
                    finish();
                    break;

                case R.id.bt_select_all:
                    // The flag flips on every press and decides which of the two range passes
                    // runs; single taps on cells do not change it.
                    allSelected = !allSelected;
                    if (allSelected) {
                        selectRange();
                        selectAllButton.setText("全不选");
                    } else {
                        deselectRange();
                        selectAllButton.setText("全选");
                    }
                    updateDownloadButton();
                    break;

                case R.id.bt_download:
                    startDownload();
                    break;

                case R.id.bt_to_download:
                    Intent intent = new Intent();
                    intent.setClass(SelectDownloadActivity.this, DownloadActivity.class);
                    startActivity(intent);
                    break;

            }
        }
    };

    private void startDownload() {
        int count_selected = countSelected();
        // With nothing flagged, a toast is shown and no service is started.
        if (count_selected == 0) {
            MessageToast.makeText(this, "请先选择要下载的集。", Toast.LENGTH_SHORT).show();
        } else {
            // The non-Wi-Fi warning is only a toast; downloadSelected runs either way.
            if (!NetworkUtil.isWifi(this)) {//如果不是wifi，则提示
                MessageToast.makeText(this,
                        "您的手机在2Gs/3G环境，罗杰船长提醒您注意流量", Toast.LENGTH_SHORT).show();
            }

            downloadSelected();
        }
    }

    private int countSelected() {
        int count = 0;
        // Recounts the whole array on each call instead of keeping a running total.
        for(int i = 0; i < selected.length; ++i) {
            if (selected[i]) {
                count++;
            }
        }
        return count;
    }

    private void selectRange() {
        for(int i = startIndex; i <= endIndex; ++i) {
            Episode video = series.getList_episode().get(i);
            // A cell is set only if its episode is available, not already flagged and not started,
            // so already-flagged cells keep their look untouched.
            if (video.have && !selected[i] && !video.is_download_started) {
                selected[i] = true;
                // Grid children cover only the shown cells: child index = position - first shown.
                View cell = episodeGrid.getChildAt(i - episodeGrid.getFirstVisiblePosition());
                // getChildAt returns null for indexes outside the shown children, e.g. first shown
                // 8 and i = 3 gives -5; such episodes get only the flag.
                if (cell != null) {
                    cell.findViewById(R.id.item_image).setBackgroundResource(R.drawable.juji_selected);
                }
            }
        }
    }

    private void deselectRange() {
        for(int i = startIndex; i <= endIndex; ++i) {
            Episode video = series.getList_episode().get(i);
            // Availability is not checked here because clearing a flag that was never set has no
            // effect.
            if (!video.is_download_started) {
                selected[i] = false;
                View cell = episodeGrid.getChildAt(i - episodeGrid.getFirstVisiblePosition());
                if (cell != null) {
                    cell.findViewById(R.id.item_image).setBackgroundResource(R.drawable.juji_unselected);
                }
            }
        }
    }

    private DownloadItem findDownload(String id) {
        for(DownloadItem item : downloads) {
            // Each stored item must have a non-null id, or equals throws; a null argument simply
            // matches nothing.
            if (item.getId().equals(id)) {
                return item;
            }
        }
        return null;
    }

    private void downloadSelected() {
        // The dialog is shown and dismissed within this one call on the UI thread.
        loadingDialog.show();
        int count = countSelected();
        MessageToast.makeText(this, 
                "开始下载： 共选择" + count + "集，文件保存目录：\n/赛尔号/videoCache", Toast.LENGTH_SHORT).show();
        for(int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                Episode video = series.getList_episode().get(i);
                // Only available episodes get a service start and a tag; unavailable flagged ones
                // are just cleared below.
                if (video.have) {
                    startDownloadService(video);
                    DownloadItem cacheVideo = new DownloadItem();
                    cacheVideo.setId(video.getId());
                    // Tagging the visible cell sends later taps on it to the status-message branch
                    // of the click handler.
                    View cell = episodeGrid.getChildAt(i - episodeGrid.getFirstVisiblePosition());
                    if (cell != null) {
                        cell.setTag(cacheVideo);
                    }
                }
            }
        }
        loadingDialog.dismiss();
        // The label loses its count because every flag is cleared just below.
        downloadButton.setText("开始下载");
        for(int i = 0; i < selected.length; i++) {
            if (selected[i]) {
                selected[i] = false;
            }
        }
    }

    private void startDownloadService(Episode video) {
        String vname = video.getTitle();

        Intent intent = new Intent(this, DownloadService.class);
        intent.putExtra("id", video.getId());
        intent.putExtra("seriesId", series.getId());
        intent.putExtra("taskType", 2);
        intent.putExtra("vname", vname);
        intent.putExtra("video_clear", videoClear);
        startService(intent);
    }

    private void flyToDownloadButton(View cell) {
        int[] from_location = new int[2];
        // getLocationOnScreen writes x then y of the view's top-left corner in screen pixels.
        cell.getLocationOnScreen(from_location);
        final int from_x = from_location[0];
        // The start point is one cell height above the cell, e.g. a 120 px cell at y 400 gives
        // from_y 280.
        final int from_y = from_location[1] - cell.getHeight();

        int[] to_location = new int[2];
        downloadButton.getLocationOnScreen(to_location);
        // Aims at the button's horizontal middle, e.g. x 500 and width 300 gives to_x 650.
        final int to_x = to_location[0] + downloadButton.getWidth() / 2;
        final int to_y = to_location[1];

        // Passing true makes both child animations share the set's interpolator, and the set's
        // duration applies to both.
        AnimationSet animationSet = new AnimationSet(true);
        TranslateAnimation translateAnimation;
        // TranslateAnimation takes pixel offsets from the animated view's own position inside
        // animationLayer, and these screen positions are used as those offsets.
        translateAnimation = new TranslateAnimation(from_x, to_x, from_y, to_y);
        Animation alphaAnimation = new AlphaAnimation(1f, 0.3f);
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        animationSet.setDuration(1000L);
        // Keeps the label at its end point and faded alpha until it is removed from the layer.
        animationSet.setFillAfter(true);

        final TextView bt_flying = new TextView(SelectDownloadActivity.this);
        bt_flying.setClickable(false);
        bt_flying.setBackgroundResource(R.drawable.gallery_select);
        bt_flying.setText(((TextView)cell.findViewById(R.id.item_text)).getText());
        bt_flying.setTextColor(Color.WHITE);
        bt_flying.setTextSize(38);
        bt_flying.setGravity(Gravity.CENTER);
        bt_flying.setTypeface(typeface);
        // The label lives in the separate animation layer so it can be drawn across the grid and
        // buttons.
        animationLayer.addView(bt_flying);


        animationSet.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Removal is posted to a later message-loop turn so the view is not detached while
                // its own animation callback is still running during drawing.
                new Handler().post(new Runnable() {

                    @Override
                    public void run() {
                        animationLayer.removeView(bt_flying);
                    }
                });
            }
        });

        bt_flying.startAnimation(animationSet);
    }

    @Override 
    public void onDestroy() {
        super.onDestroy();
    }
}
