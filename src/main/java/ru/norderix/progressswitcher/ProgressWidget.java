/* Stand-in for the progress-switcher library (its R is in the tree), which no registry serves. */
package ru.norderix.progressswitcher;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a content view and switches between it and a progress, an error and an empty view. The
 * three state views come from the layouts named by the progressViewLayout, errorViewLayout and
 * emptyViewLayout attributes, or from the ps_* layouts.
 */
public class ProgressWidget extends FrameLayout {
    /**
     * Filled in onFinishInflate with the children declared in XML. It is taken before the state
     * container is added, so the container is never treated as content.
     */
    private final List<View> contentViews = new ArrayList<>();
    private final int progressLayout;
    private final int errorLayout;
    private final int emptyLayout;
    /**
     * 0 means no animation; switchTo plays one only when the id is not 0.
     */
    private final int animationIn;
    private final int animationOut;
    private View progressView;
    private View errorView;
    private View emptyView;

    public ProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressWidget);
        progressLayout = a.getResourceId(R.styleable.ProgressWidget_progressViewLayout, R.layout.ps_progress_view);
        errorLayout = a.getResourceId(R.styleable.ProgressWidget_errorViewLayout, R.layout.ps_error_view);
        emptyLayout = a.getResourceId(R.styleable.ProgressWidget_emptyViewLayout, R.layout.ps_empty_view);
        animationIn = a.getResourceId(R.styleable.ProgressWidget_animationIn, 0);
        animationOut = a.getResourceId(R.styleable.ProgressWidget_animationOut, 0);
        // A TypedArray must be recycled once read, and the ids are copied out beforehand.
        a.recycle();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // This loop must run before addView(container). Otherwise switchTo would hide the
        // container together with the content.
        for (int i = 0; i < getChildCount(); i++) {
            contentViews.add(getChildAt(i));
        }
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // Inflating without attaching and then adding makes the container the last child, so in
        // this FrameLayout it is drawn above the content.
        ViewGroup container = (ViewGroup) inflater.inflate(R.layout.switcher_layout, this, false);
        addView(container);
        progressView = inflater.inflate(progressLayout, container, false);
        errorView = inflater.inflate(errorLayout, container, false);
        emptyView = inflater.inflate(emptyLayout, container, false);
        container.addView(progressView);
        container.addView(errorView);
        container.addView(emptyView);
        // All three state views start hidden, so the content shows until a show call is made.
        progressView.setVisibility(GONE);
        errorView.setVisibility(GONE);
        emptyView.setVisibility(GONE);
    }

    public void showContent() {
        // null stands for "no state view", which switchTo turns into showing the content.
        switchTo(null);
    }

    public void showProgress() {
        switchTo(progressView);
    }

    public void showError() {
        switchTo(errorView);
    }

    public void showEmpty() {
        switchTo(emptyView);
    }

    public boolean isEmptyViewDisplayed() {
        // Before inflation emptyView is null, and this returns false.
        return emptyView != null && emptyView.getVisibility() == VISIBLE;
    }

    public void setEmptyText(int textRes, int textViewId) {
        setEmptyText(getContext().getString(textRes), textViewId);
    }

    public void setEmptyText(String text, int textViewId) {
        // emptyView is read directly, so these setters must run after onFinishInflate. A missing
        // id, or a view that is not a TextView, is ignored silently.
        View view = emptyView.findViewById(textViewId);
        if (view instanceof TextView) {
            ((TextView) view).setText(text);
        }
    }

    public void setOnEmptyViewClickListener(OnClickListener listener, int viewId) {
        View view = emptyView.findViewById(viewId);
        if (view != null) {
            view.setOnClickListener(listener);
        }
    }

    private void switchTo(View state) {
        // Whether content is showing is judged from the first content view only. With no content
        // views, it counts as hidden.
        boolean contentShown = !contentViews.isEmpty() && contentViews.get(0).getVisibility() == VISIBLE;
        for (View content : contentViews) {
            content.setVisibility(state == null ? VISIBLE : GONE);
            // Animations run only when the content actually changes visibility. For example,
            // showProgress() and then showError() plays the out animation once, because on the
            // second call the content is already hidden.
            if (state == null && !contentShown && animationIn != 0) {
                content.startAnimation(AnimationUtils.loadAnimation(getContext(), animationIn));
            } else if (state != null && contentShown && animationOut != 0) {
                content.startAnimation(AnimationUtils.loadAnimation(getContext(), animationOut));
            }
        }
        // Exactly the chosen state view becomes visible; with null, all three are hidden.
        progressView.setVisibility(state == progressView ? VISIBLE : GONE);
        errorView.setVisibility(state == errorView ? VISIBLE : GONE);
        emptyView.setVisibility(state == emptyView ? VISIBLE : GONE);
    }
}
