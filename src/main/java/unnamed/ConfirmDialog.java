/*
 * Shows a message with a single confirm button in a dialog that is half the screen width, centred,
 * with no dimming. The constructor fixes the window size and turns off cancelling. onCreate builds
 * a vertical LinearLayout and lets initLayout add the message text and the button to it. It then
 * sets the layout as content and attaches a ConfirmClickListener that is given this dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ConfirmDialog extends Dialog {
	private Window window = null;
	int dialogType;
	Activity activity;
	private String message;
	private LinearLayout container;
	private TextView messageView;
	private Button confirmButton;

	/**
	 * Neither the back key nor a touch outside closes this dialog, so it stays until something
	 * dismisses it.
	 */
	public ConfirmDialog(Activity context, int type, String message) {
		super(context);
		dialogType = type;
		this.activity = context;
		this.message = message;
		setCanceledOnTouchOutside(false);
		setCancelable(false);
		// getWindow is available right after the Dialog constructor, so the window can be sized
		// here before show; the width is half the activity's display width in pixels.
		setProperty(0, 0, getScreenWidth(activity) / 2, ViewGroup.LayoutParams.WRAP_CONTENT);
	}
	
	public static int getScreenWidth(Activity context) { 
		DisplayMetrics dm = new DisplayMetrics();  
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);  
	    return dm.widthPixels;  
	} 
	
	/**
	 * Requires container, which onCreate creates first; calling this earlier would fail on the
	 * null container. The message comes first, then a full-width button 40dp high whose label is
	 * the "unicom_confirm_char" string resource.
	 */
	public void initLayout() {
		messageView = new TextView(activity);
		RelativeLayout.LayoutParams layoutParms = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		messageView.setLayoutParams(layoutParms);
		messageView.setPadding(DensityUtil.dipToPx(activity, 10), DensityUtil.dipToPx(activity, 5), DensityUtil.dipToPx(activity, 10), DensityUtil.dipToPx(activity, 5));
		messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
		messageView.setText(message);
		messageView.setTextColor(Color.BLACK);
		messageView.setBackgroundColor(Color.parseColor("#d3d3d3"));

		container.addView(messageView);

		confirmButton = new Button(activity);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(activity, 40));
		confirmButton.setLayoutParams(layoutParams);
		confirmButton.setGravity(Gravity.CENTER);
		confirmButton.setText(ResourceUtil.GetResourceId(activity, "unicom_confirm_char", "string"));
		confirmButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
		confirmButton.setBackgroundColor(Color.parseColor("#d3d3d3"));
		
		
		container.addView(confirmButton);

	}

	@Override
	protected void onCreate(Bundle args) {
		super.onCreate(args);
		container = new LinearLayout(activity);
		ViewGroup.LayoutParams layoutParms = new ViewGroup.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT, DensityUtil.dipToPx(activity, 260));
		container.setLayoutParams(layoutParms);
		container.setOrientation(LinearLayout.VERTICAL);
		initLayout();
		setContentView(container);
		// The listener is attached after initLayout because confirmButton only exists once
		// initLayout has run.
		confirmButton.setOnClickListener(new ConfirmClickListener(this));
	}

	public void setProperty(int x, int y, int width, int height) {
		window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.x = x;
		lp.y = y;
		lp.width = width;
		lp.height = height;
		// 0.0f turns off dimming of the activity behind the dialog.
		lp.dimAmount = 0.0f;
		lp.gravity = Gravity.CENTER;
		window.setAttributes(lp);
	}
}
