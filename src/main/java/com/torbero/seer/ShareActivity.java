/*
 * Shows a share screen for the ShareInfo passed in the "share" extra, and finishes at once when
 * the extra is missing. The info's type sets the local-action label: type 1 and type 2 each show
 * the image with their own text, while any other type blanks the text and makes the image
 * invisible but keeps its layout space. Tapping the top area closes the screen.
 */
package com.torbero.seer;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.torbero.seer.entity.ShareInfo;

public class ShareActivity extends ShareActivity_abstract{

	private ShareInfo shareInfo2;
	private TextView titleView;
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去掉标题栏
		setContentView(R.layout.activity_share);

		// 获取分享信息
		shareInfo2 = (ShareInfo) getIntent().getSerializableExtra("share");
		if (shareInfo2 == null)
			finish();
		else{

			titleView = (TextView) findViewById(R.id.text_local);
			imageView = (ImageView) findViewById(R.id.img_local);
			if (shareInfo2.getType()==1) {
				titleView.setText("添加到桌面");
				imageView.setVisibility(View.VISIBLE);
			} else if (shareInfo2.getType()==2){
				titleView.setText("下载到本地");
				imageView.setVisibility(View.VISIBLE);
			}else{
				titleView.setText("");
				imageView.setVisibility(View.INVISIBLE);
			}
			findViewById(R.id.layout_top).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ShareActivity.this.finish();
				}
			});
		}

	}


}
