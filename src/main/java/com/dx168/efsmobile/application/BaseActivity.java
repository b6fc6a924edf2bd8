/*
 * Gives every activity a shared toolbar setup and shared Back handling. Whenever a content view is
 * set, the toolbar is found, made the action bar and wired so that its navigation button and the
 * Back key both go through handleBack. Fragments shown with pushFragment sit in one container, and
 * the fragment on screen gets the first chance at Back and at every key event.
 */
package com.dx168.efsmobile.application;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dx168.efsmobile.R;

/**
 * Base of the app's activities. A layout with R.id.common_toolbar gets it as its action bar, with
 * the title in R.id.common_toolbar_title; fragments are pushed into R.id.fl_fragment_container.
 */
public class BaseActivity extends AppCompatActivity {
    /**
     * Null when the layout has no toolbar; onTitleChanged then leaves the title to the framework.
     */
    private TextView titleView;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        initToolBar();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        initToolBar();
    }

    private void initToolBar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.common_toolbar);
        // A layout without the toolbar is left alone, and onInitToolBar is not called for it.
        if (toolbar == null) {
            return;
        }
        titleView = (TextView) toolbar.findViewById(R.id.common_toolbar_title);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });
        onInitToolBar(toolbar);
        // Copies the activity's current title into titleView, since a title set before the view
        // existed never reached it.
        onTitleChanged(getTitle(), 0);
    }

    /**
     * Called once the content view is set, when the layout has a toolbar.
     */
    protected void onInitToolBar(Toolbar toolbar) {
    }

    @Override
    protected void onTitleChanged(CharSequence title, int color) {
        super.onTitleChanged(title, color);
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Shows the fragment in R.id.fl_fragment_container; the one it replaces comes back on Back.
     */
    public void pushFragment(BaseFragment fragment) {
        FragmentManager manager = getSupportFragmentManager();
        // The first fragment is added without a back stack entry, so Back while only it is shown
        // finishes the activity instead of leaving an empty container.
        if (manager.findFragmentById(R.id.fl_fragment_container) == null) {
            manager.beginTransaction().add(R.id.fl_fragment_container, fragment).commit();
        } else {
            // The FragmentManager refuses commit once the activity's state is saved, so push
            // fragments before onSaveInstanceState.
            manager.beginTransaction().replace(R.id.fl_fragment_container, fragment).addToBackStack(null).commit();
        }
    }

    public BaseFragment getCurrentFragment() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_fragment_container);
        return fragment instanceof BaseFragment ? (BaseFragment) fragment : null;
    }

    /**
     * The current fragment handles Back first; otherwise the last pushed fragment is popped, and
     * with none left the activity finishes.
     */
    protected void handleBack() {
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null && fragment.handleBack()) {
            return;
        }
        // popBackStack runs asynchronously, so the previous fragment comes back after this method
        // returns.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // A fragment that consumes the Back key here also blocks onBackPressed, which is reached
        // through this dispatch.
        BaseFragment fragment = getCurrentFragment();
        if (fragment != null && fragment.handleDispatchKeyEvent(event)) {
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    public void setStatusBarColor(int color) {
        // Window.setStatusBarColor exists only from API level 21.
        getWindow().setStatusBarColor(color);
    }
}
