package unnamed;

import android.content.Context;

public class DensityUtil {

	/** Converts dp to pixels, rounded to the nearest pixel. */
	public static int dipToPx(Context context, float dp) {
		float density = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds the result: 3 dp at density 1.5 is 4.5, which gives
		// 5.
		return (int) (dp * density + 0.5f);
	}
}
