/*
 * Builds a scrolling catalogue screen from one server response. After the view is inflated, the
 * fragment POSTs to a fixed URL and, in the response callback, reads six JSON arrays, inflating
 * one tile per entry into the matching section layout: a title, plus a square image loaded
 * asynchronously. Five sections also collect their entries as REMSP objects in list fields. Click
 * listeners are attached by child index: world-view tiles open a web page, and the other tiles
 * open a detail activity given the whole section list and the tapped position. The inflated view
 * is cached, so the data is fetched once per fragment instance.
 */
package com.torbero.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.seer.ItemCommonActivity;
import com.torbero.seer.R;
import com.torbero.seer.WebViewActivity;
import com.torbero.seer.entity.REMSP;
import com.torbero.seer.view.LoadingDialog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.BitmapLoader;
import unnamed.NetworkUtil;
import unnamed.AsyncHttpClient;
import unnamed.ResponseHandler;

public class BookFragment extends Fragment {

	/**
	 * Cached root view. It is set on the first onCreateView and returned again on later calls, so
	 * the layouts keep the tiles already added and no second request is made.
	 */
	private View rootView;

	public Context context;
	public LinearLayout worldViewLayout, robotLayout, marsLayout,
			spiritLayout, pirateLayout, evilLayout;

	private TextView itemText;
	private ImageView itemImage;
	private Intent intent;
	private LoadingDialog loadingDialog;
	/**
	 * Filled in onCreateView before any request starts; every tile's image size is derived from
	 * its widthPixels.
	 */
	DisplayMetrics metrics;

	public BitmapLoader imageLoader;

	/**
	 * Section codes used to choose a branch in click_item. Each code is also sent to the detail
	 * activity as the "type" extra, so changing a value changes what that activity receives.
	 */
	private final int TYPE_ROBOT = 0;
	private final int TYPE_WAR = 1;
	private final int TYPE_SPIRIT = 2;
	private final int TYPE_PIRATE = 3;
	private final int TYPE_EVIL = 4;

	/**
	 * Filled only inside the response callback. A click listener reads its list when the tap
	 * happens, at the index that equals the tile's child index.
	 */
	private ArrayList<REMSP> robotItems, spiritItems, warItems, pirateItems,
			evilItems;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The metrics must be read before init_data, because the callback divides widthPixels to
		// size each image.
		metrics = new DisplayMetrics();
		getActivity().getWindowManager().getDefaultDisplay()
				.getMetrics(metrics);
		context = getActivity();
		intent = new Intent();

		imageLoader = BitmapLoader.getInstance(context);
		// The view is stored before the network check. If there is no connection on the first
		// call, the toast shows and the sections stay empty, and later calls take the reuse
		// branch, so no request is made then either.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_book, null);
			init_view();
			if (NetworkUtil.dataConnected(context)) {
				// The dialog is shown before the request and closed in the handler's onFinish, so
				// it is created only on the path that sends a request.
				loadingDialog = new LoadingDialog(context,
						R.style.loading_dialog);
				loadingDialog.show();
				init_data(inflater);
			} else {
				Toast.makeText(context,
						getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
			}
		} else {
			// Reuse the cached view; detach it from its previous parent first
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		return rootView;
	}

	/**
	 * Must run before init_data; the callback adds tiles into these six fields. The "wars" data
	 * goes into marsLayout and the "spirit" data into spiritLayout.
	 */
	public void init_view() {

		worldViewLayout = (LinearLayout) rootView.findViewById(R.id.linear_wv);
		robotLayout = (LinearLayout) rootView.findViewById(R.id.linear_robot);
		marsLayout = (LinearLayout) rootView.findViewById(R.id.linear_mars);
		spiritLayout = (LinearLayout) rootView.findViewById(R.id.linear_elf);
		pirateLayout = (LinearLayout) rootView.findViewById(R.id.linear_pirate);
		evilLayout = (LinearLayout) rootView.findViewById(R.id.linear_evil);

	}

	/**
	 * Sends one POST with a timeout of 3000 passed to the client. The response is parsed in the
	 * order worldView, robot, wars, spirit, pirate, org. A JSONException at any point (missing
	 * key, wrong type) jumps to the catch, so sections before the failure keep their tiles and
	 * later sections stay empty. For example, a missing "spirit" key leaves spirit, pirate and org
	 * empty and their lists unset.
	 */
	public void init_data(final LayoutInflater inflater) {
		AsyncHttpClient httpClient = new AsyncHttpClient();
		httpClient.setTimeout(3000);
		String url = ApiUrls.BOOK_DATA_URL;
		httpClient.post(url, new ResponseHandler() {
			@Override
			public void onSuccess(String response) {

				if (response != null) {
					try {
						JSONObject jsonObj = new JSONObject(response);
						// World-view entries need "title", "pic" and "url". They are not kept in a
						// list; the url and title are captured directly by the click listener.
						JSONArray wv_arr = (JSONArray) jsonObj.get("worldView");
						JSONObject json_wv;
						JSONObject json_item;
						JSONArray arr_json = null;
						REMSP item;
						View view;

						for (int i = 0; i < wv_arr.length(); i++) {
							json_wv = (JSONObject) wv_arr.get(i);
							view = inflater.inflate(R.layout.item_book_rec,
									null);
							itemText = (TextView) view.findViewById(R.id.item_text);
							itemImage = (ImageView) view.findViewById(R.id.item_image);
							// Integer division gives a square one third of the screen wide: a
							// widthPixels of 1080 gives 360 by 360, and 1081 also gives 360.
							itemImage.getLayoutParams().width = metrics.widthPixels / 3;
							itemImage.getLayoutParams().height = itemImage.getLayoutParams().width;
							itemText.setText(json_wv.getString("title"));
							worldViewLayout.addView(view);
							imageLoader.addTask(
									json_wv.getString("pic"),
									itemImage);
							// Called right after addView. This relies on the layout holding only
							// tiles added here, so child i is the tile that was just added.
							click_wv(i, json_wv.getString("url"),
									json_wv.getString("title"));

						}

						arr_json = (JSONArray) jsonObj.get("robot");
						// The list is created fresh for each response, so its indexes match the
						// order in which tiles are added to robotLayout.
						robotItems = new ArrayList<REMSP>();
						for (int i = 0; i < arr_json.length(); i++) {
							item = new REMSP();

							json_item = (JSONObject) arr_json.get(i);
							// Robot and spirit entries use the round tile layout; the other
							// sections use the rectangular one.
							view = inflater.inflate(R.layout.item_book_round,
									null);
							itemText = (TextView) view.findViewById(R.id.item_text);
							itemText.setText(json_item.getString("title"));
							item.setTitle(json_item.getString("title"));
							itemImage = (ImageView) view
									.findViewById(R.id.item_image);
							itemImage.getLayoutParams().width = metrics.widthPixels / 3;
							itemImage.getLayoutParams().height = itemImage.getLayoutParams().width;
							robotLayout.addView(view);
							imageLoader.addTask(
									json_item.getString("pic"),
									itemImage);

							// "page_pic" is an array of string arrays, copied into nested lists in
							// the same order. For example, [["a","b"],["c"]] becomes two pages
							// holding 2 and 1 pictures, and an empty array gives an empty outer
							// list.
							JSONArray robot_pic_json = json_item.getJSONArray("page_pic");
							JSONArray robot_pic_arr;
							ArrayList<String> item_robot_pic;
							ArrayList<ArrayList<String>> arr_page_list = new ArrayList<ArrayList<String>>();
							for(int n = 0;n<robot_pic_json.length();n++){
								robot_pic_arr = robot_pic_json.getJSONArray(n);
								item_robot_pic = new ArrayList<String>();
								for(int m = 0;m<robot_pic_arr.length();m++){
									item_robot_pic.add(robot_pic_arr.getString(m));
								}
								arr_page_list.add(item_robot_pic);
							}

							item.setContent(json_item.getString("content"));
							item.setPage_pic(arr_page_list);
							robotItems.add(item);

							// Attached only after the item is added, so a tap at position i always
							// finds robotItems entry i.
							click_item(i, TYPE_ROBOT);
						}

						// Entries under "wars" fill warItems and marsLayout, and they are routed
						// through TYPE_WAR.
						arr_json = (JSONArray) jsonObj.get("wars");
						 warItems = new ArrayList<REMSP>();
						for (int i = 0; i < arr_json.length(); i++) {
							item = new REMSP();
							json_item = (JSONObject) arr_json.get(i);
							view = inflater.inflate(R.layout.item_book_rec,
									null);
							itemText = (TextView) view.findViewById(R.id.item_text);
							itemText.setText(json_item.getString("title"));
							item.setTitle(json_item.getString("title"));
							marsLayout.addView(view);
							itemImage = (ImageView) view
									.findViewById(R.id.item_image);
							itemImage.getLayoutParams().width = metrics.widthPixels / 3;
							itemImage.getLayoutParams().height = itemImage.getLayoutParams().width;
							imageLoader.addTask(
									json_item.getString("pic"),
									itemImage);

							JSONArray mar_pic_json = json_item.getJSONArray("page_pic");
							JSONArray arr_mar_pic;
							ArrayList<ArrayList<String>> arr_page_list = new ArrayList<ArrayList<String>>();
							ArrayList<String> item_arr_page_list;
							for(int n = 0;n<mar_pic_json.length();n++){
								item_arr_page_list = new ArrayList<String>();
								arr_mar_pic = (JSONArray) mar_pic_json
										.get(n);
								for(int m = 0;m<arr_mar_pic.length();m++){
									item_arr_page_list.add(arr_mar_pic.getString(m));
								}
								arr_page_list.add(item_arr_page_list);
							}

							item.setContent(json_item.getString("content"));
							item.setPage_pic(arr_page_list);
							warItems.add(item);

							click_item(i, TYPE_WAR);

						}

						 spiritItems = new ArrayList<REMSP>();

						// Same per-entry steps as the robot section: tile, image task, page lists,
						// item and listener.
						arr_json = (JSONArray) jsonObj.get("spirit");
						for (int i = 0; i < arr_json.length(); i++) {

							item = new REMSP();
							json_item = (JSONObject) arr_json.get(i);
							view = inflater.inflate(R.layout.item_book_round,
									null);
							itemText = (TextView) view.findViewById(R.id.item_text);
							itemText.setText(json_item.getString("title"));
							item.setTitle(json_item.getString("title"));
							itemImage = (ImageView) view
									.findViewById(R.id.item_image);
							itemImage.getLayoutParams().width = metrics.widthPixels / 3;
							itemImage.getLayoutParams().height = itemImage.getLayoutParams().width;
							spiritLayout.addView(view);
							imageLoader.addTask(
									json_item.getString("pic"),
									itemImage);


							JSONArray elf_pic_json = json_item.getJSONArray("page_pic");
							JSONArray arr_elf_pic;
							ArrayList<String> item_arr_page_list;
							ArrayList<ArrayList<String>> arr_page_list = new ArrayList<ArrayList<String>>();
							for(int n = 0;n<elf_pic_json.length();n++){
								item_arr_page_list = new ArrayList<String>();
								arr_elf_pic = (JSONArray) elf_pic_json
										.get(n);
								for(int m = 0;m<arr_elf_pic.length();m++){
									item_arr_page_list.add(arr_elf_pic.getString(m));
								}
								arr_page_list.add(item_arr_page_list);
							}
							item.setContent(json_item.getString("content"));
							item.setPage_pic(arr_page_list);
							spiritItems.add(item);

							click_item(i, TYPE_SPIRIT);
						}
						 pirateItems = new ArrayList<REMSP>();
						arr_json = (JSONArray) jsonObj.get("pirate");
						for (int i = 0; i < arr_json.length(); i++) {
							item = new REMSP();
							json_item = (JSONObject) arr_json.get(i);
							view = inflater.inflate(R.layout.item_book_rec,
									null);
							itemText = (TextView) view.findViewById(R.id.item_text);
							item.setTitle(json_item.getString("title"));
							itemText.setText(json_item.getString("title"));
							itemImage=  (ImageView) view
									.findViewById(R.id.item_image);
							itemImage.getLayoutParams().width = metrics.widthPixels / 3;
							itemImage.getLayoutParams().height = itemImage.getLayoutParams().width;
							pirateLayout.addView(view);
							imageLoader.addTask(
									json_item.getString("pic"),
									itemImage);

							JSONArray pirate_pic_json = json_item.getJSONArray("page_pic");
							JSONArray arr_pirate_pic;
							ArrayList<String> item_arr_page_list;
							ArrayList<ArrayList<String> > arr_page_list = new ArrayList<ArrayList<String> >();
							for(int n = 0;n<pirate_pic_json.length();n++){
								item_arr_page_list = new ArrayList<String>();
								arr_pirate_pic =(JSONArray) pirate_pic_json
										.get(n);
								for(int m = 0;m<arr_pirate_pic.length();m++){
									item_arr_page_list.add(arr_pirate_pic.getString(m));
								}
								arr_page_list.add(item_arr_page_list);
							}

							item.setContent(json_item.getString("content"));
							item.setPage_pic(arr_page_list);
							pirateItems.add(item);

							click_item(i, TYPE_PIRATE);
						}

						// Entries under "org" fill evilItems and evilLayout, and they are routed
						// through TYPE_EVIL.
						arr_json = (JSONArray) jsonObj.get("org");
						 evilItems = new ArrayList<REMSP>();
						for (int i = 0; i < arr_json.length(); i++) {
							item = new REMSP();
							json_item = (JSONObject) arr_json.get(i);
							view = inflater.inflate(R.layout.item_book_rec,
									null);
							itemText = (TextView) view.findViewById(R.id.item_text);
							item.setTitle(json_item.getString("title"));
							itemText.setText(json_item.getString("title"));
							itemImage=  (ImageView) view
									.findViewById(R.id.item_image);
							itemImage.getLayoutParams().width = metrics.widthPixels / 3;
							itemImage.getLayoutParams().height = itemImage.getLayoutParams().width;
							evilLayout.addView(view);
							imageLoader.addTask(
									json_item.getString("pic"),
									itemImage);

							JSONArray evil_pic_json = json_item.getJSONArray("page_pic");
							JSONArray arr_evil_pic;
							ArrayList<String> item_arr_page_list;
							ArrayList<ArrayList<String> > arr_page_list = new ArrayList<ArrayList<String> >();
							for(int n = 0;n<evil_pic_json.length();n++){
								item_arr_page_list = new ArrayList<String>();
								arr_evil_pic =(JSONArray) evil_pic_json
										.get(n);
								for(int m = 0;m<arr_evil_pic.length();m++){
									item_arr_page_list.add(arr_evil_pic.getString(m));
								}
								arr_page_list.add(item_arr_page_list);
							}

							item.setContent(json_item.getString("content"));
							item.setPage_pic(arr_page_list);
							evilItems.add(item);

							click_item(i, TYPE_EVIL);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				// Closes the dialog that onCreateView created before calling init_data.
				loadingDialog.dismiss();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);

			}
		});
	}

	/**
	 * Parameter i must be the child index of the tile in worldViewLayout. The url and title are
	 * captured when the listener is made.
	 */
	public void click_wv(int i, final String url, final String name) {


		worldViewLayout.getChildAt(i).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Records a statistics event keyed by the entry title before navigating.
						com.baidu.mobstat.StatService.onEvent(context,"count_of_worldview",name,1);
						// The intent is one shared field, so each launch overwrites only the keys
						// it sets. Extras put by earlier clicks, such as "list" or "position",
						// stay in it.
						intent.setClass(context, WebViewActivity.class);
						intent.putExtra("url", url);
						// A type of 0 is sent with every web page launch from this fragment.
						intent.putExtra("type", 0);
						startActivity(intent);
					}
				});

	}

	/**
	 * Parameter position is both the child index in the section layout and the index into that
	 * section's list. The detail activity receives the whole list, the position, a fixed title
	 * string and the section code.
	 */
	public void click_item(final int position, final int type) {

		switch (type) {
		case TYPE_ROBOT:

			robotLayout.getChildAt(position).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							// The title for the statistics event is read from the list when the
							// tap happens, not when the listener is attached.
							com.baidu.mobstat.StatService.onEvent(context,"count_of_robot",robotItems.get(position).getTitle(),1);
							intent.setClass(context, ItemCommonActivity.class);
							intent.putExtra("position", position);
							intent.putExtra("activity_title", "赛尔号机器人");
							intent.putParcelableArrayListExtra("list",
									robotItems);
							intent.putExtra("type", type);
							startActivity(intent);
						}
					});
			break;
		case TYPE_WAR:

			marsLayout.getChildAt(position).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							com.baidu.mobstat.StatService.onEvent(context,"count_of_warrior",warItems.get(position).getTitle(),1);
							intent.setClass(context, ItemCommonActivity.class);
							intent.putExtra("position", position);
							intent.putExtra("activity_title", "战神联盟");
							intent.putParcelableArrayListExtra("list", warItems);
							intent.putExtra("type", type);
							startActivity(intent);
						}
					});
			break;
		case TYPE_SPIRIT:

			spiritLayout.getChildAt(position).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {

							com.baidu.mobstat.StatService.onEvent(context,"count_of_elf",spiritItems.get(position).getTitle(),1);

							intent.setClass(context, ItemCommonActivity.class);
							intent.putExtra("position", position);
							intent.putExtra("activity_title", "精灵");
							intent.putParcelableArrayListExtra("list",
									spiritItems);
							intent.putExtra("type", type);
							startActivity(intent);

						}
					});
			break;
		case TYPE_PIRATE:

			pirateLayout.getChildAt(position).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							com.baidu.mobstat.StatService.onEvent(context,"count_of_pirate",pirateItems.get(position).getTitle(),1);
							intent.setClass(context, ItemCommonActivity.class);
							intent.putExtra("position", position);
							intent.putExtra("activity_title", "宇宙海盗");
							intent.putParcelableArrayListExtra("list",
									pirateItems);
							intent.putExtra("type", type);
							startActivity(intent);
						}
					});
			break;
		case TYPE_EVIL:

			evilLayout.getChildAt(position).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							com.baidu.mobstat.StatService.onEvent(context,"count_of_evil",evilItems.get(position).getTitle(),1);
							intent.setClass(context, ItemCommonActivity.class);
							intent.putExtra("position", position);
							intent.putExtra("activity_title", "邪灵组织");
							intent.putParcelableArrayListExtra("list", evilItems);
							intent.putExtra("type", type);
							startActivity(intent);
						}
					});
			break;
		// Unknown type codes attach no listener.
		default:
		}
	}

}
