/*
 * The popup's content is inflated and all three controls are wired to this listener in the
 * constructor. showAtLocation(View) adds bottom padding when the device lacks a hardware back or
 * home key, then anchors the popup at the bottom of the parent's window. Every click closes the
 * popup.
 */
package com.dx168.efsmobile.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nortevio.image.file.selector.ImageFileActivity;
import com.nortevio.tools.DensityUtil;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.me.EditActivity;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * Bottom popup for picking or taking a photo. Both choices return to the host activity with
 * request code REQUEST_CODE_AVATAR.
 */
public class AvatarSelectWindow extends PopupWindow implements View.OnClickListener {
    /**
     * The click handler casts this to Activity, so the window must be built with an Activity
     * context.
     */
    private Context context;

    private TextView selectTv, takeTv;
    private Button cancelBtn;

    public AvatarSelectWindow(Context context) {
        super(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.widget_avatar_select, null);
        setContentView(v);
        setOutsideTouchable(true);
        // A focusable popup takes key input while it is shown.
        setFocusable(true);
        setListener();
    }

    private void setListener() {
        View contentView = getContentView();
        selectTv = (TextView) contentView.findViewById(R.id.tv_selectPic);
        takeTv = (TextView) contentView.findViewById(R.id.tv_takePic);
        cancelBtn = (Button) contentView.findViewById(R.id.btn_cancel);

        selectTv.setOnClickListener(this);
        takeTv.setOnClickListener(this);
        cancelBtn.setOnClickListener(this);
    }

    public void showAtLocation(View parent) {
        boolean hasBack = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean hasHome = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        // Either key missing is enough. The 48 dp padding is never removed, so it stays for later
        // shows.
        if (!hasBack || !hasHome) {
            getContentView().setPadding(0,0,0,(int)DensityUtil.dp2px(context.getResources(),48));
        }
        setAnimationStyle(R.style.animation_prelogin);
        showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    @Override
    public void onClick(View v) {
        NBSEventTraceEngine.onClickEventEnter(v, this);
        switch (v.getId()) {
            case R.id.tv_selectPic:
                Intent intent = new Intent(context, ImageFileActivity.class);
                intent.putExtra("title", "选取照片");
                // The two choices start the same activity with the same title and request code,
                // and differ only in this "boot" value (11 here, 21 below).
                intent.putExtra("boot", 11);
                ((Activity) context).startActivityForResult(intent, EditActivity.REQUEST_CODE_AVATAR);
                break;
            case R.id.tv_takePic:
                intent = new Intent(context, ImageFileActivity.class);
                intent.putExtra("title", "选取照片");
                intent.putExtra("boot", 21);
                ((Activity) context).startActivityForResult(intent, EditActivity.REQUEST_CODE_AVATAR);
                break;
        }
        // Runs after the switch, so the cancel button, which has no case, only closes the popup.
        dismiss();
        NBSEventTraceEngine.onClickEventExit();
    }
}
