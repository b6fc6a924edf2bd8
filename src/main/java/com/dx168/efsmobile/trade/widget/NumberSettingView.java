/*
 * A compound numeric input: an EditText between minus and plus views, with a CustomKeyboard shown
 * in a PopupWindow instead of the system keyboard. Every text change after construction, whether
 * typed, stepped or set by setValue, passes through one TextWatcher that sends the trimmed text to
 * each value listener. Range limits apply only after setRangeLimit. The scale sets both the step
 * size and the decimals format rounds to, so setScale belongs before the first step. Condition
 * listeners are a separate channel: the view never raises them itself, and the owner calls
 * onPriceChanged and onFundChanged to reach them.
 */
package com.dx168.efsmobile.trade.widget;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.widgets.CustomKeyboard;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * A number field (et_input, starting at "0") with minus and plus buttons and the on-screen
 * CustomKeyboard, which opens when the field is tapped. Keyboard input is kept inside the range:
 * a value above the maximum becomes the maximum, and one left below the minimum becomes the
 * minimum when the keyboard closes. The buttons step by one unit of the last decimal within the
 * range. Text set from code is taken as it is.
 */
public class NumberSettingView extends LinearLayout {
    /**
     * Set by the owner when the user has chosen the value, so pushed prices leave it alone.
     */
    public boolean isChanged;

    private EditText input;
    private View minusView;
    private View plusView;
    private double min;
    private double max;
    /**
     * False until setRangeLimit is called, so until then min and max (both 0 by default) are
     * ignored.
     */
    private boolean hasRange;
    /**
     * The number of decimals. It is 0 by default, so steps move by whole units until setScale is
     * called.
     */
    private int scale;
    /**
     * Both listener lists are iterated over copies, so a listener may add or remove listeners
     * during its own callback.
     */
    private final List<OnValueChangedListener> valueListeners = new ArrayList<>();
    private final List<OnContidionChangedListener> conditionListeners = new ArrayList<>();
    private CustomKeyboard keyboard;
    private PopupWindow keyboardWindow;
    /**
     * The owner's keyboard listener. The keyboard itself gets an internal listener that applies
     * the maximum first and then forwards each event here.
     */
    private CustomKeyboard.KeyBoardListener keyboardListener;

    public interface OnValueChangedListener {
        void onValueChanged(String value);
    }

    public interface OnContidionChangedListener {
        void onPriceChanged(String value);

        void onFundChanged();
    }

    public NumberSettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.widget_number_setting, this);
        input = (EditText) findViewById(R.id.et_input);
        minusView = findViewById(R.id.tv_minus);
        plusView = findViewById(R.id.tv_plus);
        // The text is set before the watcher is added, so this initial "0" reaches no value
        // listener.
        input.setText("0");
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The value is read fresh for each listener, so a listener that changes the text
                // makes later listeners see the new text.
                for (OnValueChangedListener listener : new ArrayList<>(valueListeners)) {
                    listener.onValueChanged(getValue());
                }
            }
        });
        input.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard();
            }
        });
        minusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(-1);
            }
        });
        plusView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                step(1);
            }
        });
        keyboard = new CustomKeyboard(context);
        keyboardWindow = new PopupWindow(keyboard, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A transparent background together with an outside-touchable window lets a tap outside
        // the popup close the keyboard.
        keyboardWindow.setBackgroundDrawable(new ColorDrawable(0));
        keyboardWindow.setOutsideTouchable(true);
        keyboardWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The minimum is enforced only when the keyboard closes, so partial input can be
                // typed on the way to a valid value: with min 10, "1" on the way to "15" is left
                // alone. With min 10 and scale 2, a field left at "5" becomes "10.00". An empty
                // field stays empty.
                if (hasRange && !getValue().isEmpty() && parse() < min) {
                    setValue(format(min));
                }
            }
        });
    }

    private void showKeyboard() {
        // Returns early when disabled, when the keyboard is already open, or when the view has no
        // window to show the popup on.
        if (!isEnabled() || keyboardWindow.isShowing() || getWindowToken() == null) {
            return;
        }
        // The keyboard is attached again on every opening with the current scale, so a setScale
        // call takes effect the next time it opens.
        keyboard.attach(input, scale, new CustomKeyboard.KeyBoardListener() {
            @Override
            public void onAmountChange(int amount) {
                if (keyboardListener != null) {
                    keyboardListener.onAmountChange(amount);
                }
            }

            @Override
            public void onBuyClick() {
                // Closes the keyboard, which also runs the minimum check in the dismiss listener,
                // then forwards the buy click.
                keyboardWindow.dismiss();
                if (keyboardListener != null) {
                    keyboardListener.onBuyClick();
                }
            }

            @Override
            public void onChange() {
                // The maximum is checked on every keystroke. With max 100 and scale 0, typing
                // "150" turns into "100" at once, and that setValue notifies the value listeners
                // again.
                if (hasRange && parse() > max) {
                    setValue(format(max));
                }
                if (keyboardListener != null) {
                    keyboardListener.onChange();
                }
            }
        });
        keyboardWindow.showAtLocation(getRootView(), Gravity.BOTTOM, 0, 0);
    }

    private void step(int direction) {
        // The step is 10^-scale: at scale 2, plus turns 1.23 into 1.24. parse gives 0 for an empty
        // or unreadable field, so plus on an empty field at scale 0 gives "1", clamped to the
        // range when one is set.
        double value = parse() + direction * Math.pow(10, -scale);
        if (hasRange) {
            value = Math.max(min, Math.min(max, value));
        }
        // Only the buttons set isChanged here; keyboard input does not.
        isChanged = true;
        setValue(format(value));
    }

    /**
     * The field's number, 0 when it holds none.
     */
    private double parse() {
        try {
            return Double.parseDouble(getValue());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private String format(double value) {
        // format rounds half up to scale decimals, which hides double noise such as
        // 1.2300000000000002 becoming "1.23". toPlainString avoids exponent form, so 0.00001 at
        // scale 5 prints as "0.00001", not "1E-5".
        return BigDecimal.valueOf(value).setScale(scale, BigDecimal.ROUND_HALF_UP).toPlainString();
    }

    public void setRangeLimit(double min, double max) {
        this.min = min;
        this.max = max;
        hasRange = true;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getValue() {
        return input.getText().toString().trim();
    }

    public void setValue(String value) {
        input.setText(value);
        // Moves the caret to the end so further typing appends to the new text.
        input.setSelection(input.getText().length());
    }

    public void setBuyBtnText(String text) {
        keyboard.setBuyText(text);
    }

    public void setKeyboardListener(CustomKeyboard.KeyBoardListener listener) {
        keyboardListener = listener;
    }

    public void hideOperateButton() {
        minusView.setVisibility(View.GONE);
        plusView.setVisibility(View.GONE);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        input.setEnabled(enabled);
        minusView.setEnabled(enabled);
        plusView.setEnabled(enabled);
        if (!enabled) {
            // Closing the keyboard on disable also triggers the minimum check in the dismiss
            // listener.
            keyboardWindow.dismiss();
        }
    }

    public void addOnValueChangedListener(OnValueChangedListener listener) {
        valueListeners.add(listener);
    }

    public void removeOnValueChangedListener(OnValueChangedListener listener) {
        valueListeners.remove(listener);
    }

    public void addOnContidionChangedListener(OnContidionChangedListener listener) {
        conditionListeners.add(listener);
    }

    public void removeOnContidionChangedListener(OnContidionChangedListener listener) {
        conditionListeners.remove(listener);
    }

    /**
     * Hands a new market price to the condition listeners.
     */
    public void onPriceChanged(String value) {
        // Iterates over a copy, so listeners may unregister during the callback.
        for (OnContidionChangedListener listener : new ArrayList<>(conditionListeners)) {
            listener.onPriceChanged(value);
        }
    }

    /**
     * Tells the condition listeners that the account's funds changed.
     */
    public void onFundChanged() {
        // Iterates over a copy for the same reason as onPriceChanged.
        for (OnContidionChangedListener listener : new ArrayList<>(conditionListeners)) {
            listener.onFundChanged();
        }
    }

    /**
     * Screen position at which the given text starts when shown in the field.
     */
    public Point getLocation(String text) {
        int[] location = new int[2];
        input.getLocationOnScreen(location);
        // By default x is the field's left edge plus its left padding, which is where left-aligned
        // text starts.
        int x = location[0] + input.getPaddingLeft();
        if ((input.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) == Gravity.CENTER_HORIZONTAL) {
            // For horizontally centred text, the free width is split evenly. A 300px field with
            // 100px of measured text gives the field's left plus 100. The field's own paint is
            // used, so its text size applies.
            x = location[0] + (int) ((input.getWidth() - input.getPaint().measureText(text)) / 2);
        }
        return new Point(x, location[1] + input.getPaddingTop());
    }
}
