/*
 * Shows two grids of items the user has and has not obtained, fetched from medalPageUrl with the
 * uid and access key stored in the "config" preferences. onCreate builds the image options and
 * wires the views. Then, if a data connection exists, it shows a loading dialog and starts the
 * request. onSuccess parses the "get" and "notget" arrays into two lists, and onFinish dismisses
 * the dialog and attaches an adapter for each non-empty list. Tapping a cell opens
 * ShareWenYaoActivity with that item and a 1 or 0 flag for obtained or not.
 */
package com.torbero.seer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.seer.entity.WenYao;
import com.torbero.seer.view.LoadingDialog;
import com.torbero.seer.view.NoScrollGridView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AsyncHttpClient;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.RequestParams;
import unnamed.ResponseHandler;
import unnamed.WenyaoGridAdapter;

/**
 * 问药 展示页
 * 
 */
public class WenYaoActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "WenYaoActivity";

	private TextView titleView;
	private ImageView backButton;

	private NoScrollGridView acquiredGrid;
	private NoScrollGridView unacquiredGrid;

	private WenyaoGridAdapter acquiredAdapter;
	private WenyaoGridAdapter unacquiredAdapter;

	// 存放的是已经获得的问药信息
	private ArrayList<WenYao> acquiredList;

	// 存放的是没有获得的问药信息
	private ArrayList<WenYao> unacquiredList;

	private DisplayImageOptions imageOptions;

	/**
	 * userId and accessKey default to "" when absent and are sent as they are.
	 */
	private SharedPreferences configPrefs;

	private String userId;
	private String accessKey;

	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wenyao);
		configPrefs = getSharedPreferences("config",
				Context.MODE_PRIVATE);
		userId = configPrefs.getString("userid", "");
		accessKey = configPrefs.getString("accesskey", "");
		// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4; images are cached in memory and
		// on disc, and the round default icon covers empty or failed URLs.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaulticon_round)
				.showImageOnFail(R.drawable.defaulticon_round).cacheInMemory()
				.cacheOnDisc().bitmapConfig(Bitmap.Config.RGB_565).build();

		initViews();

		// When offline no request is made, loadingDialog stays null and both grids stay empty.
		if (!NetworkUtil.dataConnected(this)) {
			Toast.makeText(this, getResources().getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		} else {
			loadingDialog = new LoadingDialog(this, R.style.loading_dialog);
			loadingDialog.show();
			fetchWenYaoList();
		}

	}

	/**
	 * 获取问药列表数据
	 */
	private void fetchWenYaoList() {

		AsyncHttpClient client = new AsyncHttpClient();

		final RequestParams rp = new RequestParams();
		rp.put("uid", userId);
		rp.put("ak", accessKey);
		client.get(ApiUrls.medalPageUrl, rp,

		new ResponseHandler() {
			@Override
			public void onStart() {
				LogUtil.e("WENYAO---连接", ApiUrls.medalPageUrl);
				super.onStart();
			}

			@Override
			public void onSuccess(String arg0) {
				// An empty body leaves the lists untouched (null on the first load), so onFinish
				// attaches no adapters.
				if (arg0 == null || "".equals(arg0)) {
					super.onSuccess(arg0);
					return;
				}

				LogUtil.e(TAG, "arg0-----" + arg0);

				try {
					JSONObject jsonObject = new JSONObject(arg0);

					JSONArray acquiredArray = jsonObject.optJSONArray("get");// 获得的问药列表
					JSONArray unacquiredArray = jsonObject.optJSONArray("notget");// 没有获得的问药列表

					// Each successful response builds fresh lists, which replace the ones the
					// click listeners index into.
					acquiredList = new ArrayList<WenYao>();
					unacquiredList = new ArrayList<WenYao>();

					if (acquiredArray != null) {
						for (int i = 0; i < acquiredArray.length(); i++) {

							JSONObject getJsonObj = acquiredArray
									.optJSONObject(i);
							// The obtained items use opt* calls, so null or empty objects are
							// skipped and missing fields become "". The unobtained loop uses get*
							// calls, so one missing field throws into the catch.
							if (getJsonObj != null && getJsonObj.length() > 0) {

								WenYao wenyao = new WenYao();
								wenyao.setPic_url(getJsonObj.optString("pic"));
								wenyao.setGrade(getJsonObj.optString("type"));
								wenyao.setWenyaoname(getJsonObj
										.optString("name"));
								wenyao.setReason(getJsonObj.optString("reason"));
								// 1 marks an obtained item; the unobtained loop sets 0.
								wenyao.setType(1);

								acquiredList.add(wenyao);
							}

						}
					}

					if (unacquiredArray != null) {
						for (int j = 0; j < unacquiredArray.length(); j++) {

							JSONObject noJsonObj = unacquiredArray
									.getJSONObject(j);

							WenYao noWY = new WenYao();
							noWY.setPic_url(noJsonObj.getString("pic"));
							noWY.setGrade(noJsonObj.getString("type"));
							noWY.setWenyaoname(noJsonObj.getString("name"));
							noWY.setReason(noJsonObj.getString("reason"));
							noWY.setType(0);

							unacquiredList.add(noWY);

						}
					}

				} catch (Exception e) {
					e.printStackTrace();
					// Any failure drops both lists, so onFinish shows neither grid, even if the
					// first array parsed fine.
					acquiredList = unacquiredList = null;
					Toast.makeText(WenYaoActivity.this, "获取数据失败",
							Toast.LENGTH_SHORT).show();
				}

				super.onSuccess(arg0);
			}

			@Override
			public void onFinish() {

				// Dismisses the dialog shown in onCreate. An empty or null list keeps its grid's
				// previous adapter, which on the first load means none.
				loadingDialog.dismiss();

				if (acquiredList != null && acquiredList.size() > 0) {
					acquiredAdapter = new WenyaoGridAdapter(
							WenYaoActivity.this, acquiredList, imageOptions);
					acquiredGrid.setAdapter(acquiredAdapter);
				}

				if (unacquiredList != null && unacquiredList.size() > 0) {
					unacquiredAdapter = new WenyaoGridAdapter(
							WenYaoActivity.this, unacquiredList, imageOptions);
					unacquiredGrid.setAdapter(unacquiredAdapter);
				}

				super.onFinish();
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				super.onFailure(arg0, arg1);
			}

		});
	}

	private void initViews() {

		titleView = (TextView) findViewById(R.id.activity_title);
		titleView.setText("获得精灵");
		backButton = (ImageView) findViewById(R.id.iv_back);
		backButton.setOnClickListener(this);

		acquiredGrid = (NoScrollGridView) findViewById(R.id.gv_acquired);
		unacquiredGrid = (NoScrollGridView) findViewById(R.id.gv_noacquired);

		acquiredGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// position indexes acquiredList, the same list the adapter was built from.
				openWenYaoDetail(acquiredList, position, 1);

			}
		});
		unacquiredGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				openWenYaoDetail(unacquiredList, position, 0);
			}
		});

	}

	/**
	 * 打开展示界面
	 * 
	 * @param list
	 *            对应的数据list
	 * @param position
	 *            position
	 * @param type
	 *            【已获得、未获得 的 标志】
	 */
	private void openWenYaoDetail(ArrayList<WenYao> list, int position, int type) {

		WenYao wenyao = list.get(position);
		Intent intent = new Intent();

		intent.putExtra("wenyao", wenyao);
		// Tells ShareWenYaoActivity whether the item was obtained (1) or not (0).
		intent.putExtra("type", type);
		intent.setClass(this, ShareWenYaoActivity.class);

		startActivity(intent);

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;

		default:
			break;
		}

	}

}
