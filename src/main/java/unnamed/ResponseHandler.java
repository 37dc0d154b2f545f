package unnamed;

import android.os.Message;

public class ResponseHandler extends com.loopj.android.http.AsyncHttpResponseHandler {

	/** The library's own handler holds this only weakly: a posted Runnable keeps it until the reply is handled. */
	@Override
	protected void sendMessage(final Message msg) {
		// Synchronous mode keeps the library's path. Otherwise the message is handled inside the
		// posted Runnable.
		if (getUseSynchronousMode()) {
			super.sendMessage(msg);
			return;
		}
		postRunnable(new Runnable() {
			public void run() {
				handleMessage(msg);
			}
		});
	}
}
