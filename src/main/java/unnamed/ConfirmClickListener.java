package unnamed;

import android.view.View;

/**
 * The button of ConfirmDialog: closes it; a type-1 dialog also ends its activity (the result was
 * set by DialogUtil.exitDialog).
 */
final class ConfirmClickListener implements View.OnClickListener {
	private ConfirmDialog dialog;

	ConfirmClickListener(ConfirmDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void onClick(View v) {
		dialog.dismiss();
		// Other dialog types only close the dialog and leave the activity open.
		if (dialog.dialogType == 1) {
			dialog.activity.finish();
		}
	}
}
