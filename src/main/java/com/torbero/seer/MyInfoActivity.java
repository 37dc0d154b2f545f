/*
 * Lets the user view and edit a profile: nickname, picture and camp, plus the phone and
 * bound-account status. onCreate stores any ids passed as extras into the "config" preferences,
 * then loadInfo fetches the profile and the choice lists, and onFinish hands them to showInfo.
 * showInfo marks the current picture and camp and builds both rows; tapping a cell records its
 * index and rebuilds that row. Pressing OK sends saveInfo the typed name and the chosen indexes.
 */
package com.torbero.seer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.seer.entity.CheckableCategory;
import com.torbero.seer.entity.ImageItem;
import com.torbero.seer.entity.UserAccount;
import com.torbero.seer.view.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AsyncHttpClient;
import unnamed.ImageChooserAdapter;
import unnamed.ImageGridAdapter;
import unnamed.LogUtil;
import unnamed.NetworkUtil;
import unnamed.RequestParams;
import unnamed.ResponseHandler;

/**
 * 个人资料: nickname, picture and camp (chosen from the two rows the server offers), the phone
 * (changed in UpdatePhoneActivity) and the bound QQ / Weibo accounts. Opened by RegActivity right
 * after registering (extras userid, accesskey) and, with is_edit_flag, from the personal centre
 * and the settings.
 */
public class MyInfoActivity extends BaseActivity implements View.OnClickListener {

	protected static final String TAG = "MyInfoActivity";

	private TextView okView;
	private ImageView userIconView;
	private TextView nickView;
	private EditText nameEdit;
	private LinearLayout pictureRow;
	private LinearLayout campRow;
	private TextView phoneView;
	private TextView updatePhoneView;
	private TextView qqView;
	private TextView sinaView;

	private SharedPreferences prefs;
	private String userId;
	private String accessKey;
	/** true when opened from the personal centre or the settings, false right after registering */
	private boolean isEdit;

	private UserAccount user;
	private ArrayList<ImageItem> pictures;
	private ArrayList<CheckableCategory> camps;
	private ImageGridAdapter pictureAdapter;
	private ImageChooserAdapter campAdapter;
	private int pictureIndex = -1;
	private int campIndex = -1;

	private DisplayImageOptions imageOptions;
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myinfo);
		// The id pair is read back from these private preferences, so a later opening without
		// extras reuses the last stored pair.
		prefs = getSharedPreferences("config", MODE_PRIVATE);
		Intent intent = getIntent();
		// Only a caller that passes userid overwrites the stored pair; if nothing was ever stored,
		// both fields become empty strings.
		if (intent.getStringExtra("userid") != null) {
			prefs.edit().putString("userid", intent.getStringExtra("userid"))
					.putString("accesskey", intent.getStringExtra("accesskey")).commit();
		}
		userId = prefs.getString("userid", "");
		accessKey = prefs.getString("accesskey", "");
		isEdit = intent.getBooleanExtra("is_edit_flag", false);
		// An empty or failing URL shows the default round icon, and RGB_565 uses two bytes per
		// pixel instead of ARGB_8888's four.
		imageOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.defaulticon_round)
				.showImageOnFail(R.drawable.defaulticon_round).cacheInMemory(true)
				.cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

		initViews();

		// The dialog is only created on this branch, and loadInfo's onFinish is what dismisses it.
		if (NetworkUtil.dataConnected(this)) {
			loadingDialog = new LoadingDialog(this, R.style.loading_dialog);
			loadingDialog.show();
			loadInfo();
		} else {
			Toast.makeText(this, getResources().getString(R.string.no_network),
					Toast.LENGTH_SHORT).show();
		}
	}

	private void initViews() {
		okView = (TextView) findViewById(R.id.tv_ok);
		userIconView = (ImageView) findViewById(R.id.imageID);
		nickView = (TextView) findViewById(R.id.tv_nick);
		nameEdit = (EditText) findViewById(R.id.et_name);
		pictureRow = (LinearLayout) findViewById(R.id.l_image1);
		campRow = (LinearLayout) findViewById(R.id.l_image2);
		phoneView = (TextView) findViewById(R.id.tv_phone);
		updatePhoneView = (TextView) findViewById(R.id.update_phone);
		qqView = (TextView) findViewById(R.id.tv_qq);
		sinaView = (TextView) findViewById(R.id.tv_sina);

		okView.setOnClickListener(this);
		updatePhoneView.setOnClickListener(this);
	}

	/**
	 * GETs userInfoUrl (uid, ak) → username, head_pic, mobile, camp_id, qq_id, sinawb_id,
	 * head_pics[{imageid, imagepic}], camps[{cid, cname, cpic}].
	 */
	private void loadInfo() {
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		rp.put("uid", userId);
		rp.put("ak", accessKey);
		client.get(ApiUrls.userInfoUrl, rp, new ResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				LogUtil.e(TAG, "arg0-----" + arg0);
				// A null or empty body leaves user null, so onFinish shows the failure toast
				// instead of calling showInfo.
				if (arg0 != null && !"".equals(arg0)) {
					try {
						JSONObject json = new JSONObject(arg0);
						user = new UserAccount();
						user.setUid(userId);
						user.setUsername(json.optString("username"));
						user.setHead_pic(json.optString("head_pic"));
						user.setMobile(json.optString("mobile"));
						user.setCamp_id(json.optString("camp_id"));
						user.setQq_id(json.optString("qq_id"));
						user.setSinawb_id(json.optString("sinawb_id"));

						pictures = new ArrayList<ImageItem>();
						JSONArray picArray = json.optJSONArray("head_pics");
						// A missing head_pics array leaves the list empty rather than null, so
						// showInfo and the row builders can loop safely.
						for (int i = 0; picArray != null && i < picArray.length(); i++) {
							JSONObject obj = picArray.getJSONObject(i);
							ImageItem item = new ImageItem();
							item.setImageid(obj.optString("imageid"));
							item.setImagepic(obj.optString("imagepic"));
							pictures.add(item);
						}

						camps = new ArrayList<CheckableCategory>();
						JSONArray campArray = json.optJSONArray("camps");
						// Same pattern as the pictures: a missing camps array gives an empty list
						// and an empty camp row.
						for (int i = 0; campArray != null && i < campArray.length(); i++) {
							JSONObject obj = campArray.getJSONObject(i);
							CheckableCategory camp = new CheckableCategory();
							camp.setCid(obj.optString("cid"));
							camp.setCname(obj.optString("cname"));
							camp.setCpic(obj.optString("cpic"));
							camps.add(camp);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// Any malformed element discards the whole result, so showInfo never runs
						// on a half-parsed profile.
						user = null;
					}
				}
				super.onSuccess(arg0);
			}

			@Override
			public void onFinish() {
				loadingDialog.dismiss();
				// user is only non-null after a clean parse, which also guarantees that pictures
				// and camps were filled.
				if (user != null) {
					showInfo();
				} else {
					Toast.makeText(MyInfoActivity.this, "获取数据失败",
							Toast.LENGTH_SHORT).show();
				}
				super.onFinish();
			}
		});
	}

	private void showInfo() {
		nickView.setText(user.getUsername());
		phoneView.setText(user.getMobile());
		// optString returns "" for a missing key, so an absent qq_id also shows the unbinding
		// text; for example qq_id "" gives "QQ  " followed by that string.
		qqView.setText("QQ  " + getString("".equals(user.getQq_id()) ? R.string.unbinding
				: R.string.binding));
		sinaView.setText(getString("".equals(user.getSinawb_id()) ? R.string.unbinding
				: R.string.binding));
		ImageLoader.getInstance().displayImage(user.getHead_pic(), userIconView, imageOptions);

		pictureAdapter = new ImageGridAdapter(this, pictures, imageOptions);
		// The current picture is found by comparing URLs with head_pic. If several entries match,
		// the last one sets pictureIndex. If none match, it stays -1 and saveInfo sends no pic_id.
		for (int i = 0; i < pictures.size(); i++) {
			if (pictures.get(i).getImagepic().equals(user.getHead_pic())) {
				pictureAdapter.changeState(i);
				pictureIndex = i;
			}
		}
		campAdapter = new ImageChooserAdapter(this, camps, imageOptions);
		// The current camp is matched by cid against camp_id; no match leaves campIndex at -1, so
		// no camp_id is sent.
		for (int i = 0; i < camps.size(); i++) {
			if (camps.get(i).getCid().equals(user.getCamp_id())) {
				campAdapter.changeState(i);
				campIndex = i;
			}
		}
		fillPictureRow();
		fillCampRow();
	}

	/** The rows are plain LinearLayouts in HorizontalScrollViews, so each cell is added here. */
	private void fillPictureRow() {
		// Every tap clears the row and inflates fresh cells (convertView is null), so each cell is
		// redrawn after the adapter's changeState.
		pictureRow.removeAllViews();
		for (int i = 0; i < pictureAdapter.getCount(); i++) {
			// The index is copied into a final local so each cell's listener keeps its own
			// position.
			final int position = i;
			View cell = pictureAdapter.getView(i, null, pictureRow);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					pictureAdapter.changeState(position);
					pictureIndex = position;
					// The top icon previews the tapped picture at once, before anything is saved.
					ImageLoader.getInstance().displayImage(
							pictures.get(position).getImagepic(), userIconView, imageOptions);
					fillPictureRow();
				}
			});
			pictureRow.addView(cell);
		}
	}

	private void fillCampRow() {
		// Built the same way as the picture row, but a tap only records campIndex and redraws; the
		// top icon is left alone.
		campRow.removeAllViews();
		for (int i = 0; i < campAdapter.getCount(); i++) {
			final int position = i;
			View cell = campAdapter.getView(i, null, campRow);
			cell.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					campAdapter.changeState(position);
					campIndex = position;
					fillCampRow();
				}
			});
			campRow.addView(cell);
		}
	}

	/**
	 * POSTs updateUserInfoUrl (uid, ak, username, pic_id, camp_id; what is not known is left out)
	 * → {flag: 1 saved, 0 failed}.
	 */
	private void saveInfo() {
		// A blank or whitespace-only name is trimmed to "", and then username is not sent.
		String name = nameEdit.getText().toString().trim();
		AsyncHttpClient client = new AsyncHttpClient();
		RequestParams rp = new RequestParams();
		rp.put("uid", userId);
		rp.put("ak", accessKey);
		if (!"".equals(name)) {
			rp.put("username", name);
		}
		// -1 means nothing is marked, so the field is omitted. For example, pictureIndex 2 sends
		// the imageid of the third picture.
		if (pictureIndex != -1) {
			rp.put("pic_id", pictures.get(pictureIndex).getImageid());
		}
		if (campIndex != -1) {
			rp.put("camp_id", camps.get(campIndex).getCid());
		}
		final String newName = name;
		client.post(ApiUrls.updateUserInfoUrl, rp, new ResponseHandler() {
			@Override
			public void onSuccess(String arg0) {
				LogUtil.e(TAG, "save-----" + arg0);
				int flag = 0;
				if (arg0 != null) {
					try {
						// getInt throws when flag is missing or not a number, leaving flag at 0,
						// the failure path.
						flag = new JSONObject(arg0).getInt("flag");
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				if (flag == 1) {
					Toast.makeText(MyInfoActivity.this, "保存成功", Toast.LENGTH_SHORT).show();
					nickView.setText(newName);
					// Right after registering, the personal centre is opened next; in edit mode
					// the screen just closes back to its caller.
					if (!isEdit) {
						startActivity(new Intent(MyInfoActivity.this, SelfCentreActivity.class));
					}
					finish();
				} else {
					Toast.makeText(MyInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				}
				super.onSuccess(arg0);
			}

			@Override
			public void onFailure(Throwable arg0, String arg1) {
				Toast.makeText(MyInfoActivity.this, "保存失败", Toast.LENGTH_SHORT).show();
				super.onFailure(arg0, arg1);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_ok:
			// The save is skipped entirely when offline, so the stored indexes and typed name stay
			// on screen for a retry.
			if (NetworkUtil.dataConnected(this)) {
				saveInfo();
			} else {
				Toast.makeText(this, getResources().getString(R.string.no_network),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.update_phone:
			// The phone number is changed on its own screen; this screen only displays it.
			startActivity(new Intent(this, UpdatePhoneActivity.class));
			break;
		default:
			break;
		}
	}
}
