package com.torbero.seer.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.torbero.seer.R;

/**
 * The app's own toast: the text in white on a panel of the colour ToastBgColor.
 */
public class MessageToast {

    public static Toast makeText(Context context, CharSequence text, int duration) {
        float density = context.getResources().getDisplayMetrics().density;
        // Padding in dp: at density 2 this gives 32 px sideways and 20 px top and bottom.
        int padH = (int) (16 * density);
        int padV = (int) (10 * density);
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.WHITE);
        // Treated as 14 sp, the default unit.
        view.setTextSize(14);
        view.setGravity(Gravity.CENTER);
        view.setPadding(padH, padV, padH, padV);
        view.setBackgroundColor(context.getResources().getColor(R.color.ToastBgColor));
        // A plain Toast with a custom view; duration is Toast.LENGTH_SHORT or LENGTH_LONG.
        Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
        return toast;
    }
}
