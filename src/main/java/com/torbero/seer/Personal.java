/*
 * Activity that only shows the fragment_personal layout and keeps a reference to itself in
 * context.
 */
package com.torbero.seer;

import android.content.Context;
import android.os.Bundle;

public class Personal extends BaseActivity  {
	public Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_personal);
		context = this;

	}

}
