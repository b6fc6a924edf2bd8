/*
 * Builds a four-by-four grid of TextView keys in code and turns each tap into an edit of the
 * attached EditText or a call on the attached listener. Each key's tag holds its code from CODES,
 * and onClick dispatches on that code. Until attach is called, input is null, so every edit key is
 * ignored.
 */
package com.dx168.efsmobile.widgets;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dx168.efsmobile.R;

/**
 * An on-screen number pad for one EditText at a time: digits, a decimal point (only while the
 * field allows decimals), delete, three share keys (all, 1/2, 1/3) and the order button. Digits and
 * delete edit the field and report onChange; share keys report their code (124 all, 125 half, 126
 * one third) through onAmountChange; the order button reports onBuyClick.
 */
public class CustomKeyboard extends LinearLayout implements View.OnClickListener {
    private static final int KEY_DOT = 10;
    private static final int KEY_DELETE = 11;
    private static final int KEY_BUY = 12;
    /**
     * LABELS and CODES are parallel grids: the key at a given row and column shows
     * LABELS[row][col] and carries CODES[row][col] as its tag. Digits use their own value as code,
     * so onClick can append the code directly.
     */
    private static final String[][] LABELS = {
            {"1", "2", "3", "全部"}, {"4", "5", "6", "1/2"}, {"7", "8", "9", "1/3"}, {".", "0", "删除", "确定"}};
    private static final int[][] CODES = {{1, 2, 3, 124}, {4, 5, 6, 125}, {7, 8, 9, 126}, {KEY_DOT, 0, KEY_DELETE, KEY_BUY}};

    private EditText input;
    private int scale;
    private KeyBoardListener listener;
    private TextView buyKey;

    public interface KeyBoardListener {
        void onAmountChange(int amount);

        void onBuyClick();

        void onChange();
    }

    public CustomKeyboard(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.orders_keyboard_bg);
        int gap = getResources().getDimensionPixelSize(R.dimen.orders_keyboard_gap);
        for (int row = 0; row < LABELS.length; row++) {
            LinearLayout rowView = new LinearLayout(context);
            for (int col = 0; col < LABELS[row].length; col++) {
                TextView key = new TextView(context);
                key.setText(LABELS[row][col]);
                key.setTag(CODES[row][col]);
                key.setGravity(Gravity.CENTER);
                key.setTextSize(20);
                key.setTextColor(getResources().getColor(R.color.trade_setting_black));
                key.setBackgroundResource(R.drawable.orders_keyboard_key_bg);
                key.setOnClickListener(this);
                // Width 0 with weight 1 makes the four keys of a row split its width equally, at a
                // fixed key height with the same gap on every side.
                LayoutParams params = new LayoutParams(0, getResources().getDimensionPixelSize(R.dimen.orders_keyboard_key_height), 1);
                params.setMargins(gap, gap, gap, gap);
                rowView.addView(key, params);
                // The buy key is remembered so setBuyText can relabel it later.
                if (CODES[row][col] == KEY_BUY) {
                    buyKey = key;
                }
            }
            addView(rowView);
        }
    }

    /**
     * Points the keys at a field; scale is the number of decimals it accepts.
     */
    public void attach(EditText input, int scale, KeyBoardListener listener) {
        // Calling attach again points the same keys at another field; that field's current text is
        // kept and edited from there.
        this.input = input;
        this.scale = scale;
        this.listener = listener;
    }

    public void setBuyText(CharSequence text) {
        buyKey.setText(text);
    }

    @Override
    public void onClick(View v) {
        int code = (Integer) v.getTag();
        // Share keys are reported by their code and edit nothing.
        if (listener != null && code >= 124) {
            listener.onAmountChange(code);
            return;
        }
        if (code == KEY_BUY) {
            if (listener != null) {
                listener.onBuyClick();
            }
            return;
        }
        if (input == null) {
            return;
        }
        String text = input.getText().toString();
        String next;
        if (code == KEY_DELETE) {
            // Delete drops the last character; on an empty field the text stays empty.
            next = text.isEmpty() ? text : text.substring(0, text.length() - 1);
        } else if (code == KEY_DOT) {
            // A decimal point is accepted only when the field allows decimals and has none yet. On
            // an empty field it becomes "0." rather than ".".
            if (scale <= 0 || text.contains(".")) {
                return;
            }
            next = (text.isEmpty() ? "0" : text) + ".";
        } else {
            // Once a point is there, a digit is dropped when the decimals are already at scale.
            // With scale 2, "1.2" gives 3 - 1 = 2, which is not above 2, so it becomes "1.23";
            // "1.23" gives 3, so the next digit is ignored.
            int dot = text.indexOf('.');
            if (dot >= 0 && text.length() - dot > scale) {
                return;
            }
            // A lone "0" is replaced instead of extended, so typing 7 after it gives "7", not
            // "07".
            next = "0".equals(text) ? String.valueOf(code) : text + code;
        }
        input.setText(next);
        // Keeps the caret at the end of the new text, where the next key press appends.
        input.setSelection(next.length());
        if (listener != null) {
            // onChange fires only after the field holds the new text, so the listener can read it.
            listener.onChange();
        }
    }
}
