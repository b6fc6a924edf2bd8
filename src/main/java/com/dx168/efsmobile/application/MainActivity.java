/*
 * Hosts six tab fragments in one container and switches between them with selectTab, which every
 * path goes through: button clicks, saved state, intent extras and bus events. An intent may carry
 * navigateType, an optional home page index and a bootFlag that opens registration. The intent is
 * handled once the activity is created and again on each new intent. The activity stays registered
 * on the bus from onCreate to onDestroy to react to navigation, jump-home and launch-advertisement
 * events.
 */
package com.dx168.efsmobile.application;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dx168.efsmobile.R;
import com.dx168.efsmobile.discover.DiscoverFragment;
import com.dx168.efsmobile.home.HomeFragment;
import com.dx168.efsmobile.live.LiveTvFragment;
import com.dx168.efsmobile.me.Event;
import com.dx168.efsmobile.me.MeFragment;
import com.dx168.efsmobile.me.RegisterActivity;
import com.dx168.efsmobile.quote.QuoteCustomFragment;
import com.dx168.efsmobile.trade.login.TradeLoginActivity;
import com.dx168.efsmobile.trade.main.TradeMainFragment;
import com.dx168.trade.TradeHelper;
import com.dx168.efsmobile.widgets.AdvertisementDialog;
import com.dx168.efsmobile.widgets.FragmentSwitcher;
import com.nortevio.tools.BusProvider;
import com.squareup.otto.Subscribe;

/**
 * The tab shell: Main, Quotation, Trade, Living, Discovery and Mine, switched by show/hide.
 */
public class MainActivity extends BaseActivity {
    /**
     * Where a NavigateEvent or the navigateType extra leads: INDEX to the home tab, QUOTE to the
     * quotation tab.
     */
    public enum NavigateType {
        INDEX, QUOTE
    }

    public static class NavigateEvent {
        public final NavigateType navigateType;

        public NavigateEvent(NavigateType navigateType) {
            this.navigateType = navigateType;
        }
    }

    private static final int TAB_MAIN = 0;
    private static final int TAB_QUOTATION = 1;
    private static final int TAB_TRADE = 2;
    /**
     * Order matters: position i here is the button for the fragment added as tab_i, because
     * selectTab uses one index for both.
     */
    private static final int[] TAB_IDS = {R.id.tab_main, R.id.tab_quotation, R.id.tab_trade,
            R.id.tab_living, R.id.tab_discovery, R.id.tab_mine};
    private static final String KEY_CURRENT_TAB = "current_tab";

    private FragmentSwitcher switcher;
    /**
     * -1 matches no tab, so the first selectTab always switches.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        switcher = new FragmentSwitcher(getSupportFragmentManager(), R.id.fl_main_container);
        switcher.addFragment(new HomeFragment(), "tab_0");
        switcher.addFragment(new QuoteCustomFragment(), "tab_1");
        switcher.addFragment(new TradeMainFragment(), "tab_2");
        switcher.addFragment(new LiveTvFragment(), "tab_3");
        switcher.addFragment(new DiscoverFragment(), "tab_4");
        switcher.addFragment(new MeFragment(), "tab_5");
        for (int i = 0; i < TAB_IDS.length; i++) {
            final int index = i;
            findViewById(TAB_IDS[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        // A recreated activity returns to the tab that was saved; otherwise it opens on the home
        // tab.
        selectTab(savedInstanceState == null ? TAB_MAIN : savedInstanceState.getInt(KEY_CURRENT_TAB, TAB_MAIN));
        BusProvider.getInstance().register(this);
        // Asks DxService, over the bus, to load the published activities.
        BusProvider.getInstance().post(new DxService.OperationTypeEvent(DxService.OperationType.LOAD_PUBLISHED_ACTIVITIES.getId()));
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // After onStart, so that the tabs have their views when the extras select a page in them.
        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stored so that getIntent later returns this intent rather than the one that started the
        // activity.
        setIntent(intent);
        handleIntent(intent);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_CURRENT_TAB, currentTab);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The trade tab's transfer page starts the pay screen from this activity; the tab takes
        // its result.
        if (requestCode == TradeMainFragment.REQUEST_SINA_PAY) {
            switcher.getFragment(TAB_TRADE).onActivityResult(requestCode, resultCode, data);
        }
    }

    private void handleIntent(Intent intent) {
        NavigateType navigateType = (NavigateType) intent.getSerializableExtra("navigateType");
        if (navigateType != null) {
            navigate(navigateType);
            // The home page index is applied only for INDEX; by then navigate has attached the
            // home fragment through executePendingTransactions in selectTab.
            Integer selectedIndex = (Integer) intent.getSerializableExtra(HomeFragment.ARG_SELECTED_INDEX);
            if (navigateType == NavigateType.INDEX && selectedIndex != null) {
                ((HomeFragment) switcher.getFragment(TAB_MAIN)).setSelectedIndex(selectedIndex);
            }
        }
        if ("register".equals(intent.getStringExtra("bootFlag"))) {
            // Removed first so that handling this intent again does not open registration twice.
            intent.removeExtra("bootFlag");
            startActivity(new Intent(this, RegisterActivity.class));
        }
    }

    private void navigate(NavigateType navigateType) {
        selectTab(navigateType == NavigateType.QUOTE ? TAB_QUOTATION : TAB_MAIN);
    }

    private void selectTab(int index) {
        // Checked before the same-tab return, so tapping Trade opens the login screen even when
        // Trade is already shown; the tab still switches behind it.
        if (index == TAB_TRADE && TradeHelper.isShouldGoToLogin(this)) {
            startActivity(new Intent(this, TradeLoginActivity.class));
        }
        if (index == currentTab) {
            return;
        }
        switcher.switchToFragment(index);
        // Runs the switch now, so the new fragment is attached when callers use it straight
        // afterwards.
        getSupportFragmentManager().executePendingTransactions();
        for (int i = 0; i < TAB_IDS.length; i++) {
            findViewById(TAB_IDS[i]).setSelected(i == index);
        }
        currentTab = index;
    }

    @Subscribe
    public void onNavigateEvent(NavigateEvent event) {
        navigate(event.navigateType);
    }

    @Subscribe
    public void onJumpToHomeEvent(Event.JumpToHomeEvent event) {
        selectTab(TAB_MAIN);
    }

    @Subscribe
    public void onLaunchActivityEvent(LaunchActivityHandler.LaunchActivityEvent event) {
        // Shows the advertisement dialog with the event's top message over whatever tab is on
        // screen.
        AdvertisementDialog dialog = new AdvertisementDialog(this);
        dialog.setTopMessage(event.topMessage);
        dialog.show();
    }

    @Subscribe
    public void onLaunchActivityWindowEvent(LaunchActivityHandler.LaunchActivityWindowEvent event) {
        startActivity(new Intent(this, HomeWindowActivity.class));
    }
}
