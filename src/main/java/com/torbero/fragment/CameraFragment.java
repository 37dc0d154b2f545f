/*
 * Landing screen with two buttons: one opens the camera activity, and the other opens the system
 * image picker. A picked image's content URI is resolved to a local file path through the
 * MediaStore DATA column. That path, together with fixed share text, is packed into a ShareInfo
 * and passed to the share activity. The inflated view is cached and reused across onCreateView
 * calls.
 */
package com.torbero.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.torbero.camera.ImageShareActivity;
import com.torbero.camera.ImageTakeActivity;
import com.torbero.seer.R;
import com.torbero.seer.entity.ShareInfo;

public class CameraFragment extends Fragment {

	public Context context;
	private View rootView;
	/**
	 * Matched in onActivityResult to tell the gallery result apart from other results.
	 */
	private static int galleryRequestCode = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		context = getActivity();
		if (rootView == null) {
			rootView = inflater
					.inflate(R.layout.activity_camera_index, null);
			rootView.findViewById(R.id.bt_camera)
					.setOnClickListener(clickListener);
			rootView.findViewById(R.id.bt_gallery)
					.setOnClickListener(clickListener);
		} else {
			// Reuse the cached view; detach it from its previous parent first
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}

		return rootView;
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {
			case R.id.bt_camera:
				intent.setClass(context, ImageTakeActivity.class);
				startActivity(intent);
				break;
			case R.id.bt_gallery:
				try {
					Intent i = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

					// Started from the fragment, so the result is delivered to this fragment's
					// onActivityResult.
					startActivityForResult(i, galleryRequestCode);
				} catch (Exception e) {
					// Reached if starting the picker throws, for example when no app handles
					// ACTION_PICK. The user gets a toast instead of a crash.
					Toast.makeText(context, "打开相册失败", Toast.LENGTH_SHORT)
							.show();
				}

				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Cancelled picks, results for other request codes, and empty result intents are all
		// ignored.
		if (requestCode == galleryRequestCode && resultCode == Activity.RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };
			Cursor cursor = context.getContentResolver().query(selectedImage,filePathColumn, null, null, null);
			// Nothing opens without a row holding a file path (no cursor, no row, or a picture
			// with no local file).
			if (cursor == null) {
				return;
			}
			if (!cursor.moveToFirst()) {
				cursor.close();
				return;
			}
			// Only the first row is read; the query asks for a single column.
			int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
			String picturePath = cursor.getString(columnIndex);
			// The cursor is closed before any later step, so the early return on a null path
			// leaves nothing open.
			cursor.close();
			if (picturePath == null) {
				return;
			}
			Log.i("test", picturePath);

			ShareInfo share = new ShareInfo();
			share.setTitle("赛尔号");
			share.setSummary("哈哈哈！终于可以和战神联盟一起照相啦！我在用赛尔号相机~~~~~~你也来试试吧！！@示例官方微博 @示例频道 下载地址：http://as.baidu.com/a/item?pid=1182300");
			
			
			share.setImg_local(picturePath);
			share.setRedirect_url("http://as.baidu.com/a/item?pid=1182300");
			share.setShare_from(3);
			share.setClose_share_window(false);
			Intent intent = new Intent();
			intent.setClass(context, ImageShareActivity.class);
			// Sent as an intent extra, so ShareInfo must be Serializable or Parcelable.
			intent.putExtra("share", share);
			startActivity(intent);
		}
	}
}
