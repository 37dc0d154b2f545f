/*
 * Shows a swipeable detail page for each REMSP item passed in the intent, starting at the given
 * position, with a layout chosen by the intent's type. Each item supplies groups of picture URLs.
 * autoPlayHandler shows the next picture of the current group every second, and next and prev
 * buttons on a page switch groups, wrapping at both ends. Page views are built lazily and cached
 * in pageViews. Selecting a page rebinds picView, currentItem and pagePics and restarts the
 * slideshow at the first picture of the first group. The share button opens ShareActivity with
 * fixed text and links.
 */
package com.torbero.seer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.seer.entity.REMSP;
import com.torbero.seer.entity.ShareInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapLoader;

/**
 * 通用详情页Activity，按type加载不同的页面布局
 */
public class ItemCommonActivity extends BaseActivity {

    /**
     * Read from the "list" extra; it must be non-null and contain the "position" index.
     */
    private ArrayList<REMSP> items;
    private TextView titleView;
    private LayoutInflater inflater;
    private int type;
    /**
     * One slot per item, null until that page is built; the index equals the item position.
     */
    private List<View> pageViews;
    private ViewPager viewPager;
    private int position;
    private ImageView picView,backView,rotateView,shareView;
    private BitmapLoader bitmapLoader;
    private REMSP currentItem;
    /**
     * Picture groups of currentItem; pageIndex picks the group and picIndex the picture within it.
     */
    ArrayList<ArrayList<String>> pagePics;
    private int pageIndex;
    private int picIndex=0;
    DisplayMetrics metrics ;

    // 每秒轮播当前分组的下一张图片
    private Handler autoPlayHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // With no groups it loads nothing but still reschedules, so the loop runs until
            // onDestroy removes it.
            if(currentItem != null && pagePics.size() != 0){
                bitmapLoader.addTask(pagePics.get(pageIndex).get(picIndex), picView);
                picIndex++;
                // With a group of 3 pictures, picIndex goes 0, 1, 2 and then wraps to 0, so each
                // picture shows for one tick in turn.
                if(picIndex >= pagePics.get(pageIndex).size()){
                    picIndex = 0;
                }
            }
            // Removing before scheduling keeps one pending tick, so the immediate ticks sent by
            // the buttons restart the one-second timer instead of adding a second loop.
            autoPlayHandler.removeMessages(0);
            autoPlayHandler.sendEmptyMessageDelayed(0, 1000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_robot_pirate);
        metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        inflater = LayoutInflater.from(this);
        bitmapLoader = BitmapLoader.getInstance(this);
        items = getIntent().getParcelableArrayListExtra("list");
        type = getIntent().getIntExtra("type", 0);
        pageViews = new ArrayList<View>();
        // Filled with nulls because ArrayList.set only accepts existing indexes.
        for(int i=0; i<items.size(); i++){
            pageViews.add(null);
        }
        position = getIntent().getIntExtra("position",0);
        init_view();
        viewPager.setAdapter(new PagePagerAdapter());

        currentItem = items.get(position);
        pagePics = currentItem.getPage_pic();

        // Built here so picView exists before the first tick; instantiateItem reuses this cached
        // view.
        View pageView =  createPageView(position);
        pageViews.set(position, pageView);
        picView = (ImageView) pageView.findViewById(R.id.item_pic);
        // Square of half the screen width; a 1080-pixel-wide screen gives 540 by 540.
        picView.getLayoutParams().width = metrics.widthPixels / 2;
        picView.getLayoutParams().height = metrics.widthPixels / 2;

        viewPager.setCurrentItem(position);
        autoPlayHandler.sendEmptyMessage(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Rebinds the slideshow target to the selected page's picture view, taken from the
                // cached page.
                picView = (ImageView)pageViews.get(position).findViewById(R.id.item_pic);
                picView.getLayoutParams().width = metrics.widthPixels / 2;
                picView.getLayoutParams().height = metrics.widthPixels / 2;

                currentItem = items.get(position);
                pagePics = currentItem.getPage_pic();
                // The pending tick is dropped and both indexes reset, so the new page starts at
                // its first group's first picture.
                autoPlayHandler.removeMessages(0);
                pageIndex=0;
                picIndex=0;
                autoPlayHandler.sendEmptyMessage(0);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
    }

    public void init_view(){
        shareView = (ImageView) findViewById(R.id.bt_share);
        titleView = (TextView)findViewById(R.id.activity_title);
        titleView.setText(getIntent().getStringExtra("activity_title"));
        viewPager = (ViewPager)findViewById(R.id.viewpager);
        backView = (ImageView)findViewById(R.id.iv_back);
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        shareView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setClass(ItemCommonActivity.this, ShareActivity.class);
                ShareInfo share = new ShareInfo();
                share.setTitle(getResources().getString(R.string.app_name));
                share.setSummary("#赛尔号# 【国民科幻冒险动画片】为了拯救地球，寻找传说中的无尽能源，加入赛尔号一起去探索未知的宇宙吧！官方APP独家下载：http://as.baidu.com/a/item?pid=1182300 @示例账号甲 @示例账号乙");
                share.setImg_url("http://cdn.example/upload/53abc09c2c82e.png");
                share.setRedirect_url("http://as.baidu.com/a/item?pid=1182300");
                share.setShare_from(8);
                share.setClose_share_window(true);
                intent.putExtra("share", share);
                startActivity(intent);
            }
        });
    }


    /**
     * Spins rotateView, the background of the page built most recently by createPageView, at
     * constant speed through the linear interpolator.
     */
    public void rotate_animation(){
        Animation operatingAnim = AnimationUtils.loadAnimation(this,R.anim.image_rotate);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        if(operatingAnim != null){
            rotateView.startAnimation(operatingAnim);
        }
    }

    private View createPageView(int position) {
        View view = null;
        // Types 0 and 3 share one layout; types 2 and 4 also get a rotating background. Each
        // layout must contain next, prev, item_content and item_title.
        switch (type) {
            case 0:
            case 3:
                view = inflater.inflate(R.layout.item_robot_pirate_detail, null);
                break;
            case 1:
                view = inflater.inflate(R.layout.item_mar_detail, null);
                break;
            case 2:
                view = inflater.inflate(R.layout.item_elf_detail, null);
                rotateView = (ImageView)view.findViewById(R.id.rotate_bg);
                // Square of the full screen width, twice the size of the picture.
                rotateView.getLayoutParams().width = metrics.widthPixels;
                rotateView.getLayoutParams().height = metrics.widthPixels;
                rotate_animation();
                break;
            case 4:
                view = inflater.inflate(R.layout.item_evil_detail, null);
                rotateView = (ImageView)view.findViewById(R.id.rotate_bg);
                rotateView.getLayoutParams().width = metrics.widthPixels;
                rotateView.getLayoutParams().height = metrics.widthPixels;
                rotate_animation();
                break;
        }

        ImageView group_next = (ImageView)view.findViewById(R.id.next);
        ImageView group_prev =(ImageView)view.findViewById(R.id.prev);

        // Both buttons change the shared pageIndex over the pagePics of the currently selected
        // item, whichever page holds the button.
        group_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pageIndex++;
                // With 3 groups, next from group 2 wraps to 0, and prev from 0 wraps to 2.
                if(pageIndex >= pagePics.size()){
                    pageIndex = 0;
                }
                picIndex = 0;
                // The immediate tick shows the first picture of the new group without waiting a
                // second.
                autoPlayHandler.sendEmptyMessage(0);
            }
        });

        group_prev.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pageIndex--;
                if(pageIndex < 0){
                    pageIndex = pagePics.size() - 1;
                }
                picIndex = 0;
                autoPlayHandler.sendEmptyMessage(0);
            }
        });

        TextView intro = (TextView) view.findViewById(R.id.item_content);
        TextView title = (TextView) view.findViewById(R.id.item_title);
        REMSP robot = items.get(position);
        intro.setText(robot.getContent());
        title.setText(robot.getTitle());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the pending tick so the loop stops loading images after the activity is destroyed.
        if(autoPlayHandler != null){
            autoPlayHandler.removeMessages(0);
        }
    }

    /**
     * Serves the cached views in pageViews, building a missing one the first time its position is
     * requested.
     */
    private class PagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return pageViews == null ? 0 : pageViews.size();
        }

        @Override
        public void destroyItem(View container, int position, Object arg2) {
            ((ViewPager) container).removeView(pageViews.get(position
                    % pageViews.size()));
        }

        @Override
        public void finishUpdate(View arg0) {
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // The count equals pageViews.size(), so the modulo leaves every valid position
            // unchanged.
            View view = pageViews.get(position % pageViews.size());
            if (view == null) {
                view = createPageView(position);
                pageViews.set(position, view);
            }
            ((ViewPager) container).addView(view, 0);
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View arg0) {
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the pager recreate every page whenever the data set is reported
            // changed.
            return POSITION_NONE;
        }
    }
}
