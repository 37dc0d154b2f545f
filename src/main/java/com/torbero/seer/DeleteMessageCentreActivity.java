/*
 * Shows the user's messages, taken from a message-list endpoint when a data connection exists and
 * otherwise only from the local message database. Fetched messages not already in the database are
 * inserted there. The last fetched id is saved in preferences as "msg_id" and sent as "id" on the
 * next request, and after a request the list is rebuilt from the database. Tapping an item opens a
 * screen chosen by its message type, deletes that message from the database and closes the
 * activity. A toolbar button clears every message after a confirmation dialog.
 */
package com.torbero.seer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import com.torbero.seer.entity.KbMessage;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ApiUrls;
import unnamed.AsyncHttpClient;
import unnamed.LogUtil;
import unnamed.MsgListAdapter;
import unnamed.NetworkUtil;
import unnamed.RequestParams;
import unnamed.ResponseHandler;
import unnamed.StatisticsSender;
import unnamed.UserMessageDatabase;

public class DeleteMessageCentreActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Image options handed to the adapter: the round default icon for empty or failed image URIs,
	 * memory and disk caching, and RGB_565 bitmaps.
	 */
	private DisplayImageOptions options;
	
	private ImageView deleteAllButton;
	private ListView messageListView;
	
	/**
	 * Backs the adapter and the click handler; it stays null until loadLocalMessages runs.
	 */
	private ArrayList<KbMessage> messages;
	/**
	 * Rebuilt in onSuccess and read in onFinish to find the id that is saved for the next request.
	 */
	private ArrayList<KbMessage> fetchedMessages;
	
	private MsgListAdapter adapter;
	private final static String TAG = "DeleteMessageCentreActivity";
	private SharedPreferences sp;
	private String userId;
	private String accesskey;
	/**
	 * The id saved after the previous fetch; it is an empty string before any fetch has stored
	 * one.
	 */
	private String sp_msg_id;
	private ProgressDialog prodialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature only works before content is set, so it runs ahead of
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_deletemsg);
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.defaulticon_round)
		.showImageOnFail(R.drawable.defaulticon_round)
		.cacheInMemory()
		.cacheOnDisc()
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		sp = getSharedPreferences("config", MODE_PRIVATE);
		userId = sp.getString("userid", "");
		accesskey = sp.getString("accesskey", "");
		LogUtil.e(TAG, "userId----------"+userId);
		sp_msg_id = sp.getString("msg_id", "");
		LogUtil.e(TAG, "sp_msg_id----------"+sp_msg_id);
		
		bindViews();
		
		prodialog = new ProgressDialog(this);
		// With no data connection no request is made and only stored messages are shown.
		if(!NetworkUtil.dataConnected(this)){
			Toast.makeText(this, "网络异常,请检查网络是否连接.", Toast.LENGTH_SHORT).show();
			loadLocalMessages();
		}else {
			getJsonResult();
		}
	}

	private void getJsonResult() {

		// Posts only for a non-empty userId; otherwise nothing is loaded, so the list stays empty
		// and messages stays null.
		if(userId!=null&&!"".equals(userId)){
			AsyncHttpClient httpClient = new AsyncHttpClient();
			RequestParams rp = new RequestParams();
			rp.put("pf", "1");
			rp.put("uid", userId);
			rp.put("id", sp_msg_id);
			httpClient.post(ApiUrls.MESSAGE_LIST_URL, rp,new ResponseHandler(){

				@Override
				public void onStart() {

					prodialog.setTitle("");
					// The dialog can't be cancelled by the user; onFinish dismisses it.
					prodialog.setCancelable(false);
					prodialog.setMessage("正在加载数据....");
					prodialog.show();
					super.onStart();
				}

				

				@Override
				public void onSuccess(String result) {
					// A new list on every success, so an empty result leaves it empty and the
					// saved msg_id unchanged; if parsing fails midway, items parsed before the
					// error stay in the list and the database.
					fetchedMessages = new ArrayList<KbMessage>();
					LogUtil.e(TAG, "result------"+result);
					if(result !=null && !"".equals(result)){
						try {
							// The result must be a JSON array of objects. A missing key yields ""
							// from optString and 0 from optInt, and msg_type 0 falls to the
							// default branch of the click switch.
							JSONArray jsonArray = new JSONArray(result.toString());
							for (int i = 0; i < jsonArray.length(); i++) {
								KbMessage kbmsg = new KbMessage();
								JSONObject jo = jsonArray.getJSONObject(i);
								kbmsg.setMsg_id(jo.optString("id"));
								kbmsg.setTitle(jo.optString("title"));
								kbmsg.setContent(jo.optString("cont"));
								kbmsg.setPicUrl(jo.optString("pic"));
								kbmsg.setVid(jo.optString("vid"));
								kbmsg.setVurl(jo.optString("url"));
								kbmsg.setMsg_type(jo.optInt("msg_type"));
								kbmsg.setTime(jo.optString("update_time"));
								// Flag "0" here; the click handler sets "1" to pick which items to
								// drop from the list.
								kbmsg.setFlag("0");
								// Messages already in the database are not inserted again, but
								// they are still added to fetchedMessages.
								boolean isExist = UserMessageDatabase.getInstance(DeleteMessageCentreActivity.this).isExist(kbmsg.getMsg_id());
								if(!isExist){
									boolean isInsert = UserMessageDatabase.getInstance(DeleteMessageCentreActivity.this).addMessage(kbmsg);
									LogUtil.e("是否插入成功", "isInsert===="+isInsert);
								}
								fetchedMessages.add(kbmsg);
							}
							
							
						} catch (JSONException e) {

							e.printStackTrace();
						}



					}
					super.onSuccess(result);
				}



				@Override
				public void onFinish() {
					prodialog.dismiss();
					if(fetchedMessages!=null&&fetchedMessages.size()>0){
						// The last array element's id is stored, e.g. ids 101, 102, 103 in that
						// order save "103".
						String lastMsgId = fetchedMessages.get(fetchedMessages.size()-1).getMsg_id();
						LogUtil.e("TAG", "msg_id========="+lastMsgId);
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("msg_id", lastMsgId);
						editor.commit();
					}
					
					// The list is always rebuilt from the database, not from fetchedMessages, so
					// stored and new messages appear together.
					loadLocalMessages();
					super.onFinish();
				}



				@Override
				public void onFailure(Throwable arg0, String arg1) {
					super.onFailure(arg0, arg1);
					LogUtil.e("请求失败", "请求失败");
					// Stored messages are still shown when the request fails.
					loadLocalMessages();

				}

			});
		}

	}
		
	
	private void loadLocalMessages() {
		messages =  UserMessageDatabase.getInstance(this).queryAll();
		LogUtil.e("listDB",messages.toString());
		
		// The adapter is created only when the database returns at least one message, so a
		// non-empty messages list always has an adapter.
		if (messages != null && messages.size() > 0) {
			adapter = new MsgListAdapter(this, messages, options);
			messageListView.setAdapter(adapter);
		}
		
		// Set again on each call, replacing the earlier listener; position indexes into messages.
		messageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				StatisticsSender.sendType(DeleteMessageCentreActivity.this,"2");
				KbMessage kbMsg = messages.get(position);
				kbMsg.setFlag("1");
				String msgId = kbMsg.getMsg_id();
				LogUtil.e("msg_id2", "msg_id2==="+msgId);
				// Types 2 and 5 both open UpdateActivity, and 6 and 7 both open
				// UpgradeVIPActivity; any other type opens nothing but the message is still
				// deleted below.
				switch (kbMsg.getMsg_type()) {
				case 1:// 文章频道
					Intent intent = new Intent();
					intent.putExtra("url", kbMsg.getVurl());
					intent.setClass(DeleteMessageCentreActivity.this, Info.class);
					startActivity(intent);
					break;
				case 2:// 下载 或者apk
					openUpdatePage(kbMsg);
					break;
				case 3:// 个人中心//跳转到个人中心主页
					Intent intent1 = new Intent(DeleteMessageCentreActivity.this,SelfCentreActivity.class);
					startActivity(intent1);
					break;
				case 4:// 问妖
					Intent intent2 = new Intent(DeleteMessageCentreActivity.this,WenYaoActivity.class);
					startActivity(intent2);
					break;
				case 5:
					openUpdatePage(kbMsg);
					break;
				case 6:
					Intent intent3 = new Intent(DeleteMessageCentreActivity.this,UpgradeVIPActivity.class);
					startActivity(intent3);
					break;
				case 7:
					Intent intent4 = new Intent(DeleteMessageCentreActivity.this,UpgradeVIPActivity.class);
					startActivity(intent4);
					break;
				case 8:// 视频
					Intent intent5 = new Intent();
					intent5.putExtra("vid", kbMsg.getVid());
					intent5.setClass(DeleteMessageCentreActivity.this, VideoDetailActivity.class);
					startActivity(intent5);
					break;
				default:
					break;
				}
				// Runs for every tapped item, whatever its type, so reading a message removes it
				// from storage.
				UserMessageDatabase.getInstance(DeleteMessageCentreActivity.this).deleteMessage(msgId);
				ArrayList<KbMessage>  tempList = new ArrayList<KbMessage>();
				// Drops every item flagged "1", which is the tapped one and any others the click
				// handler flagged in this session, before the activity finishes.
				for (int i = 0; i < messages.size(); i++) {
					if(messages.get(i).getFlag().equals("1")){
						tempList.add(messages.get(i));
					}
				}
				messages.removeAll(tempList);
				tempList.clear();
				adapter.notifyDataSetChanged();
				finish();
			}
			

		});
	}

	/**
	 * Sends title, url and jumpType 2 to UpdateActivity, then reports statistics type "6".
	 */
	private void openUpdatePage(KbMessage kbMsg) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("title", kbMsg.getTitle());
		bundle.putString("url", kbMsg.getVurl());
		bundle.putInt("jumpType", 2);
		intent.putExtras(bundle);
		intent.setClass(this, UpdateActivity.class);
		startActivity(intent);
		StatisticsSender.sendType(this, "6");
	}
	
	/**
	 * Must run before loadLocalMessages, which uses messageListView; onCreate calls it first.
	 */
	private void bindViews() {
		ImageView backView= (ImageView) this.findViewById(R.id.iv_back);
		backView.setOnClickListener(this);
		
		deleteAllButton = (ImageView) this.findViewById(R.id.iv_deletemsg);
		deleteAllButton.setOnClickListener(this);
		
		messageListView=(ListView)this.findViewById(R.id.lv_msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.iv_deletemsg:
			// messages stays null when no user is logged in and the list was never loaded
			if(messages != null && messages.size()>0){
				Dialog alertDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage("您确定删除全部消息吗？").setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clears the on-screen list and the database together; the adapter exists
						// here because messages was non-empty.
						messages.clear();
						adapter.notifyDataSetChanged();
						UserMessageDatabase.getInstance(DeleteMessageCentreActivity.this).deleteAllMessage();
						dialog.dismiss();
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
				alertDialog.show();
			}

			break;

		default:
			break;
		}
	}
}
