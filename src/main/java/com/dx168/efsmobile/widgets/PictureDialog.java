/*
 * A full-screen Dialog whose only content is an ImageView filling the screen; show(url) starts
 * loading the picture through Picasso and then shows the dialog.
 */
package com.dx168.efsmobile.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dx168.efsmobile.R;
import com.squareup.picasso.Picasso;

/**
 * Shows one picture from a URL over the screen; a tap closes it.
 */
public class PictureDialog extends Dialog {
    private final ImageView imageView;

    public PictureDialog(Context context) {
        super(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        imageView = new ImageView(context);
        // FIT_CENTER scales the picture to fit the screen without cropping and keeps its aspect
        // ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        setContentView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void show(String url) {
        // Picasso loads asynchronously, so the dialog appears first and the picture fills in when
        // it arrives.
        Picasso.with(getContext()).load(url).into(imageView);
        show();
    }
}
