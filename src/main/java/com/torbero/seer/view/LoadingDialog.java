package com.torbero.seer.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.animation.AnimationUtils;

import com.torbero.seer.R;

/**
 * The "loading" dialog shown while a screen waits for the server: layout dialog_loading, whose
 * image spins (anim rotate_loading) while the dialog is shown. Callers give it the theme
 * R.style.loading_dialog.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loading);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started in onStart so the spin restarts each time the dialog is shown; onCreate has
        // already set the layout.
        findViewById(R.id.dialog_img).startAnimation(
                AnimationUtils.loadAnimation(getContext(), R.anim.rotate_loading));
    }

    @Override
    protected void onStop() {
        // Cleared so the animation does not keep running while the dialog is hidden.
        findViewById(R.id.dialog_img).clearAnimation();
        super.onStop();
    }
}
