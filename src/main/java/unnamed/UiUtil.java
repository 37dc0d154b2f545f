package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.widget.Toast;

public class UiUtil {

	private static Dialog dialog;

	public static void toastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/** Closes the progress dialog UiUtil holds, if one is showing. */
	public static void dismissDialog() {
		// isShowing is checked so a dialog that is already closed is not dismissed again.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		// Cleared either way, so the next dialog starts from nothing.
		dialog = null;
	}
}
