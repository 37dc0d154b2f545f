/*
 * Shows a paged grid of wallpapers under three category tabs, fetching each page as JSON on a
 * background task and opening a detail screen when an item is tapped. The fields category and page
 * hold the current query. Tab switches and the header pull reset page to 1, while the footer pull
 * increments it only when the last page came back full. WallpaperLoadTask reads category when it
 * runs, then either replaces the adapter's data (page 1) or appends to it. Items of type "1" are
 * gated on the stored user id and VIP flag, which are read again from preferences on each such
 * tap.
 */
package com.torbero.seer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.seer.entity.Wallpaper;
import com.torbero.seer.view.PullToRefreshTopic;
import com.torbero.seer.view.PullToRefreshTopic.OnFooterRefreshListener;
import com.torbero.seer.view.PullToRefreshTopic.OnHeaderRefreshListener;
import com.torbero.seer.view.LoadingDialog;
import com.torbero.seer.view.MessageToast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.WallpaperAdapter;
import unnamed.ApiUrls;
import unnamed.NetworkUtil;

public class WallPaper extends BaseActivity implements OnHeaderRefreshListener,OnFooterRefreshListener{

	private GridView gridWallpaper;
	private int screenWidth;
	private PullToRefreshTopic refreshLayout;
	private TextView menuItemNew;
	private TextView menuItemHot;
	private TextView menuItemBest;
	private TextView selectedMenu;
	/**
	 * The activity's current page. onPostExecute compares it with 1 to choose between replacing
	 * and appending, so it must be set before a load starts.
	 */
	private int page=1;
	private int pageSize = 9;
	private int category = 1;
	private WallpaperAdapter adapter;
	/**
	 * The most recently started load, kept so that a tab switch can cancel it.
	 */
	private WallpaperLoadTask loadTask;
	/**
	 * The size of the last non-empty result, or 0 after an empty one; a value equal to pageSize
	 * means another page may exist. It starts at 0, so a footer pull before any result has arrived
	 * is treated as the last page.
	 */
	private int lastResultCount;
	private LoadingDialog loadingDialog;
	private SharedPreferences prefs;
	private String isVip;
	private String userId;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_wallpaper);
		// In the "config" preferences, an empty "userid" means not logged in and an "isvip" of "1"
		// means VIP.
		prefs = getSharedPreferences("config", Context.MODE_PRIVATE);
		isVip = prefs.getString("isvip", "");
		userId = prefs.getString("userid", "");
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		gridWallpaper = (GridView) findViewById(R.id.grid_wallpager);
		refreshLayout = (PullToRefreshTopic) findViewById(R.id.pull_refresh_listview);
		refreshLayout.setOnHeaderRefreshListener(this);
		refreshLayout.setOnFooterRefreshListener(this);
		menuItemNew = (TextView) findViewById(R.id.menu_1);
		menuItemHot = (TextView) findViewById(R.id.menu_2);
		menuItemBest = (TextView) findViewById(R.id.menu_3);
		menuItemNew.setOnClickListener(menuClickListener);
		menuItemHot.setOnClickListener(menuClickListener);
		menuItemBest.setOnClickListener(menuClickListener);
		selectedMenu = menuItemNew;
		adapter = new WallpaperAdapter(this, screenWidth);
		gridWallpaper.setAdapter(adapter);
		gridWallpaper.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				final Intent intent = new Intent();
				// Connectivity is checked on every tap, so offline taps only show a toast and open
				// nothing.
				if (NetworkUtil.dataConnected(WallPaper.this)) {
					Wallpaper wallpaper = adapter.getData().get(position);
					// Type "1" items need a login and VIP. The flags are re-read here instead of
					// using the onCreate values, so a login or upgrade done in another screen
					// counts when the user comes back.
					if (wallpaper.getType().equals("1")) {
						userId = prefs.getString("userid", "");

						isVip = prefs.getString("isvip", "");

						if (userId.equals("")) {
							// 未登陆
							Toast.makeText(WallPaper.this, "队长你还没有登录飞船！",
									Toast.LENGTH_SHORT).show();
							intent.setClass(WallPaper.this, LoginActivity.class);
							startActivity(intent);
						} else {
							if (isVip.equals("1")) {
								// 图片可以查看
								intent.setClass(WallPaper.this,WallpaperDetailActivity.class);
								intent.putExtra("wallpaper", wallpaper);
								startActivity(intent);
							} else {
								// 图片不可查看，需要升级为VIP
								final AlertDialog dlg = new AlertDialog.Builder(
										WallPaper.this).create();
								// The dialog is shown before its window's content is set, so the
								// custom layout replaces the one the dialog installs when it is
								// first shown.
								dlg.show();

								Window window = dlg.getWindow();

								window.setContentView(R.layout.whether_to_pay);

								TextView yes = (TextView) window
										.findViewById(R.id.sure);

								TextView cancel = (TextView) window
										.findViewById(R.id.cancel);
								yes.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {

										// Reuses the same intent with only its target class
										// changed; no wallpaper extra is put on this path.
										intent.setClass(WallPaper.this, UpgradeVIPActivity.class);
										startActivity(intent);
										dlg.dismiss();

									}
								});

								cancel.setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View arg0) {

										dlg.dismiss();

									}
								});

							}

						}
						
					}else {
						// Items of any other type open the detail screen without a login or VIP
						// check.
						intent.setClass(WallPaper.this,WallpaperDetailActivity.class);
						intent.putExtra("wallpaper", wallpaper);
						startActivity(intent);
					}

				}else {
					MessageToast.makeText(WallPaper.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
				}

				
			}

		});
		// The grid stays hidden behind the loading dialog until the first result arrives; offline,
		// it stays hidden and no load is attempted, but the dialog is made for the loads that a
		// tab or a pull starts once the network is back.
		if (NetworkUtil.dataConnected(this)) {
			// The first load is always page 1 of category 1, matching the "new" tab, which starts
			// selected.
			loadTask = new WallpaperLoadTask(1, pageSize);
			refreshLayout.setVisibility(View.GONE);
			loadingDialog = new LoadingDialog(this,R.style.loading_dialog);
			loadingDialog.show();
			loadTask.execute();
		} else {
			loadingDialog = new LoadingDialog(this,R.style.loading_dialog);
			Toast.makeText(this, getResources().getString(R.string.no_network),
					Toast.LENGTH_LONG).show();
		}
		findViewById(R.id.bt_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		// The unselected tab gets a plain background colour, while the selected tab gets the
		// border_bottom drawable instead.
		private int unselectedBackgroundColor = Color.parseColor("#15374d");
		private int selectedTextColor = Color.parseColor("#39c5c0");
		private int unselectedTextColor = Color.parseColor("#f5f7ff");
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.menu_1:
				
				// Tapping the tab that is already selected does nothing, so it does not trigger a
				// reload.
				if (!menuItemNew.equals(selectedMenu)) {
					
					category = 1;
					page = 1;
					selectedMenu.setBackgroundColor(unselectedBackgroundColor);
					selectedMenu.setTextColor(unselectedTextColor);
					selectedMenu = menuItemNew;
					selectedMenu.setBackgroundResource(R.drawable.border_bottom);
					selectedMenu.setTextColor(selectedTextColor);

					// After AsyncTask.cancel, the old task skips onPostExecute. Its result for the
					// previous category therefore cannot land in the grid after the switch.
					if (loadTask != null) {
						loadTask.cancel(true);
					}
					if (NetworkUtil.dataConnected(WallPaper.this)) {
						// The dialog is dismissed in onPostExecute. Unlike the first load, the
						// grid is not hidden, so the previous category's items stay visible until
						// the result arrives.
						loadingDialog.show();
						loadTask = new WallpaperLoadTask(1,pageSize);
						loadTask.execute();
					} else {
						Toast.makeText(WallPaper.this, getResources().getString(R.string.no_network),
								Toast.LENGTH_LONG).show();
					}
					
				}
				break;
			case R.id.menu_2:
				
				if (!menuItemHot.equals(selectedMenu)) {
					category = 2;
					page = 1;
					selectedMenu.setBackgroundColor(unselectedBackgroundColor);
					selectedMenu.setTextColor(unselectedTextColor);
					selectedMenu = menuItemHot;
					selectedMenu.setBackgroundResource(R.drawable.border_bottom);
					selectedMenu.setTextColor(selectedTextColor);

					if (loadTask != null) {
						loadTask.cancel(true);
					}
					if (NetworkUtil.dataConnected(WallPaper.this)) {
						loadingDialog.show();
						loadTask = new WallpaperLoadTask(1,pageSize);
						loadTask.execute();
					} else {
						Toast.makeText(WallPaper.this,
								getResources().getString(R.string.no_network),
								Toast.LENGTH_LONG).show();
					}
				}
				break;
			case R.id.menu_3:
				if (!menuItemBest.equals(selectedMenu)) {
					category = 3;
					page = 1;
					selectedMenu.setBackgroundColor(unselectedBackgroundColor);
					selectedMenu.setTextColor(unselectedTextColor);
					selectedMenu = menuItemBest;
					selectedMenu.setBackgroundResource(R.drawable.border_bottom);
					selectedMenu.setTextColor(selectedTextColor);

					if (loadTask != null) {
						loadTask.cancel(true);
					}
					if (NetworkUtil.dataConnected(WallPaper.this)) {
						loadingDialog.show();
						loadTask = new WallpaperLoadTask(1,pageSize);
						loadTask.execute();
					} else {
						Toast.makeText(WallPaper.this,
								getResources().getString(R.string.no_network),
								Toast.LENGTH_SHORT).show();
					}
				}
				break;
			}
		}
	};
	/**
	 * Example with pageSize 9: page 1 returns 9, so a pull loads page 2. If page 2 returns 5,
	 * lastResultCount becomes 5 and the next pull only shows the last-page toast.
	 */
	@Override
	public void onFooterRefresh(PullToRefreshTopic view) {
		if (NetworkUtil.dataConnected(this)) {
			if (lastResultCount == pageSize) {
				page++;
				loadTask = new WallpaperLoadTask(page, pageSize);
				loadTask.execute();
			}else {
				refreshLayout.onFooterRefreshComplete();
				MessageToast.makeText(this, "已经是最后一页了", Toast.LENGTH_SHORT).show();
			}
		}else {
			Toast.makeText(this, getResources().getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}
	}
	/**
	 * Unlike the footer, no connectivity check is made. A fetch that throws or yields no array
	 * reaches onPostExecute as null, and the no-network toast is shown.
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshTopic view) {
		page = 1;
		loadTask = new WallpaperLoadTask(page,pageSize);
		loadTask.execute();
	}
	
	/**
	 * The page and limit fields are fixed at construction and shadow the activity's page. The
	 * request uses the page the task was built for, while onPostExecute tests the activity's
	 * current page.
	 */
	class WallpaperLoadTask extends AsyncTask<String, String, List<Wallpaper>> {
		private int page;
		private int limit;
		
		public WallpaperLoadTask(int page, int limit) {
			this.page = page;
			this.limit = limit;
		}
		
		@Override
		protected void onPostExecute(List<Wallpaper> result) {
			// Dismissing the dialog and showing the layout happen on every outcome, including
			// null, which reveals the grid that onCreate hid.
			loadingDialog.dismiss();
			refreshLayout.setVisibility(View.VISIBLE);
			// A null result leaves the adapter and lastResultCount as they were.
			if (result == null) {
				MessageToast.makeText(WallPaper.this, getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
			}else if (result.size() > 0) {
				lastResultCount = result.size();
				// The data is replaced on page 1 or when the adapter has no list yet, which also
				// clears the previous category after a tab switch.
				if (WallPaper.this.page == 1 || adapter.getData() == null) {
					adapter.setData(result);
					refreshLayout.onHeaderRefreshComplete();
					
				} else {
					// Appends to the adapter's own list. For example, 9 shown items plus a page 2
					// of 9 give 18.
					List<Wallpaper> shownWallpapers = adapter.getData();
					shownWallpapers.addAll(result);
					adapter.setData(shownWallpapers);
					refreshLayout.onFooterRefreshComplete();
					
				}
				
				
			}else {

				// Zero ends footer paging until the next header refresh or tab switch. An empty first
				// page empties the grid, so the previous category's items do not stay.
				lastResultCount = 0;
				if (WallPaper.this.page == 1) {
					adapter.setData(result);
				}
				refreshLayout.onHeaderRefreshComplete();
				refreshLayout.onFooterRefreshComplete();
				
			}

		}
		@Override
		protected List<Wallpaper> doInBackground(String... params) {
			// This stays null unless an array comes back, so null in onPostExecute means the fetch
			// failed.
			List<Wallpaper> list_wallpaper = null;

			try {
				
			// category is read from the activity when the background work runs, not fixed when the
			// task is built.
			JSONArray json_arr = NetworkUtil.getJsonArray(ApiUrls.wallPaperUrl+"&category=" + category + "&page="
					+ page + "&perpage=" + limit, null, 100000);

				if (json_arr != null) {
					list_wallpaper = new ArrayList<Wallpaper>();
					int json_length = json_arr.length();
					// Each object must have "id", "pic", "thumb_pic" and "type". A missing key
					// throws inside the loop; the exception is caught below, and the items parsed
					// so far are returned as a partial list, not null.
					for (int i = 0; i < json_length; i++) {
						Wallpaper wallpaper = new Wallpaper();
						JSONObject obj = json_arr.getJSONObject(i);
						wallpaper.setId(obj.getString("id"));
						wallpaper.setUrl(obj.getString("pic"));
						wallpaper.setUrl_thumb(obj.getString("thumb_pic"));
						wallpaper.setType(obj.getString("type"));
						list_wallpaper.add(wallpaper);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return list_wallpaper;
		}
		
	}
}
