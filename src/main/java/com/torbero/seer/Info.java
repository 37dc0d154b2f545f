/*
 * Shows a paged list of news items from ApiUrls.newsListUrl, perPage (4) at a time, with an ad
 * image above it. The first page loads behind a LoadingDialog during setup; each time the list
 * reports reaching the bottom, a NewsTask fetches the next page and showNews appends it.
 * lastPageSize holds the size of the latest page, and a value below perPage stops further
 * requests. Tapping an item records a statistic, stores a per-item flag in the config preferences
 * and opens WebViewActivity with the item's page and image URLs.
 */
package com.torbero.seer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Toast;

import com.torbero.seer.entity.NewsItem;
import com.torbero.seer.view.DropDownListView;
import com.torbero.seer.view.LoadingDialog;
import com.torbero.seer.view.MessageToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.NewsAdapter;
import unnamed.ApiUrls;
import unnamed.AdImageTask;
import unnamed.NetworkUtil;
import unnamed.StatisticsSender;

/**
 * 赛尔公告
 *
 */
public class Info extends BaseActivity{
	
	public Activity activity;
	private DropDownListView newsList;
	private NewsAdapter newsAdapter;
	/**
	 * Page number last requested; it starts at 1, is advanced before each fetch and is set back
	 * when a fetch fails.
	 */
	private int page=1;
	private int perPage=4;
	private NewsTask newsTask;
	private ImageView backButton,adImage;
	/**
	 * Size of the latest non-failed page. If the first load fails it stays 0, so a later bottom
	 * event reports the last page instead of fetching.
	 */
	private int lastPageSize;
	private LoadingDialog loadingDialog;

    private SharedPreferences prefs;
    private String userId;
    private String accessKey;
    SharedPreferences.Editor prefsEditor;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
		//加载UI
		setContentView(R.layout.fragment_info);
		activity = this;
		// Mode 0 is the private mode, readable only by this app.
		prefs = activity.getSharedPreferences("config", 0);
        userId = prefs.getString("userid", "");
        accessKey = prefs.getString("accesskey", "");
		initViews();
	}
	
	private void initViews() {
		backButton = (ImageView) findViewById(R.id.bt_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				Info.this.finish();
			}
		});
		adImage = (ImageView) findViewById(R.id.img_ad);
		newsList = (DropDownListView) findViewById(R.id.list_news);
		newsAdapter = new NewsAdapter(activity);
		newsList.setAdapter(newsAdapter);
		
		newsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view, int pos, long arg3) {
				if(NetworkUtil.dataConnected(activity)){
					StatisticsSender.sendType(Info.this, "3");
					// Hides the marker on the tapped row at once, without waiting for the adapter
					// to redraw.
					view.findViewById(R.id.item_img_new).setVisibility(View.INVISIBLE);
					NewsItem news = newsAdapter.getData().get(pos);
					Intent intent = new Intent();
					intent.setClass(activity, WebViewActivity.class);

                    prefsEditor = prefs.edit();
                    // The flag key is "infos" followed by the item id; commit writes it
                    // synchronously.
                    prefsEditor.putBoolean("infos"+news.getId(), false).commit();
					
					intent.putExtra("type", 1);
					intent.putExtra("url", news.getUrl_page());
					intent.putExtra("img_url", news.getUrl_img());
					startActivity(intent);
				}else{
					MessageToast.makeText(activity, activity.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}
			}
		});
		
		newsList.setOnBottomListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(NetworkUtil.dataConnected(activity)){
					// A short page means no more data: with perPage 4, a page of 3 stops paging,
					// while a page of exactly 4 requests the next one even if it turns out empty.
					if(lastPageSize<perPage){
						newsList.setHasMore(false);
						newsList.onBottomComplete();
						MessageToast.makeText(activity, "已经是最后一页了", Toast.LENGTH_SHORT).show();
					}else{
						// Advanced before the fetch; showNews sets it back to pageNum - 1 if the
						// fetch fails.
						page=page+1;
						newsTask = new NewsTask(page, perPage);
						newsTask.execute();
					}
				}else{
					// Without network the bottom state is ended and page is left unchanged.
					newsList.setNoNetworkText();
					newsList.onBottomComplete();
				}
			}
		});
		if(NetworkUtil.dataConnected(activity)){
			// The list stays hidden until showNews makes it visible.
			newsList.setVisibility(View.GONE);
			loadingDialog = new LoadingDialog(activity, R.style.loading_dialog);
			loadingDialog.show();
			newsTask = new NewsTask(1, perPage);
			newsTask.execute();
		}else{
			// Without network the list stays hidden and no fetch is started from here.
			newsList.setVisibility(View.GONE);
			Toast.makeText(activity, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
		}
        new AdImageTask(this,adImage,"2",true).execute();
	}
	
	/**
	 * Fetches one page off the main thread and passes the result to showNews on the main thread.
	 */
	class NewsTask extends AsyncTask<String, Void, List<NewsItem>> {
		
		private int pageNum;
		private int pageLimit;
		
		public NewsTask(int page, int limit) {
			this.pageNum = page;
			this.pageLimit = limit;
		}

		@Override
		protected List<NewsItem> doInBackground(String... url) {
			List<NewsItem> list_news = null;
			try {
				// Page and size are appended as query parameters, so page 2 ends the URL with
				// &page=2&perpage=4.
				JSONArray json_arr = NetworkUtil.getJsonArray(ApiUrls.newsListUrl+"&page="+pageNum+"&perpage="+pageLimit, null, 100000);
				// A null array or an exception before the loop returns null, which showNews treats
				// as a failure; an exception partway through returns the items already parsed.
				if( json_arr != null){
					list_news = new ArrayList<NewsItem>();
					int json_length = json_arr.length();
					for(int i=0; i<json_length; i++){
						NewsItem news = new NewsItem();
						JSONObject obj = json_arr.getJSONObject(i);
						news.setId(obj.getString("id"));
						news.setTitle(obj.getString("title"));
						news.setFrom(obj.getString("source"));
						news.setTime(obj.getString("date"));
						news.setUrl_img(obj.getString("pic"));
						news.setUpdate_time(obj.getString("update_time"));
						news.setUrl_page(obj.getString("url"));
						list_news.add(news);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return list_news;
		}
		
		@Override
		protected void onPostExecute(List<NewsItem> result) {
			showNews(result);
		}

		protected void showNews(List<NewsItem> result) {
			// Every page, not only the first, dismisses the dialog created in initViews.
			loadingDialog.dismiss();
			newsList.setVisibility(View.VISIBLE);
			if (result == null) {
				page = pageNum - 1; // the failed page is asked for again at the next bottom
				MessageToast.makeText(activity, activity.getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			} else if (result.size() > 0) {
				lastPageSize = result.size();
				// Page 1 replaces the adapter data; later pages are appended to the list the
				// adapter already holds.
				if(page != 1 && newsAdapter.getData() != null){
					List<NewsItem> shownNews = newsAdapter.getData();
					shownNews.addAll(result);
					newsAdapter.setData(shownNews);
				}else{
					newsAdapter.setData(result);
				}
				newsList.smoothScrollBy(10, 10);
			}else{
				// An empty page sets the size to 0, so the next bottom event reports the last
				// page.
				lastPageSize = 0;
			}
			// Runs in every case so the list leaves its loading-at-bottom state.
			newsList.onBottomComplete();
		}
	}
}
