/*
 * Runs the quote screens against the local back end through AppHost. setUp connects MessageProxy
 * and waits until the NFXG.NI snapshot is known, because the screens and the detail test's
 * preClose read it. Tests build activities with Robolectric, then poll with waitFor until live
 * prices or lists reach the state they check, since quotes arrive from the back end over time.
 * Activities are driven through pause, stop and destroy at the end.
 */
package com.dx168.efsmobile.quote;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dx168.efsmobile.AppHost;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.MainActivity;
import com.dx168.efsmobile.warning.WarningSettingFragment;
import com.nortevio.quotation.CategoryHelper;
import com.nortevio.quotation.MessageProxy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The quote jobs through the app's own screens, against the local back end: the Quotation tab,
 * the quote detail screen and its price-warning screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class QuoteScreensTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.reset();
        app = AppHost.app();
        MessageProxy.getInstance().connect(app);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return CategoryHelper.getSnapshotById("NFXG.NI") != null;
            }
        });
    }

    @Test
    public void quotationTabListsMarketsWithMovingPricesAndCapsTheCustomListAtNine() throws Exception {
        // Eight saved custom categories leave room for one more under the cap of nine checked
        // below; NFXG.PT being among them is why row 1 starts checked.
        for (String id : new String[]{"SGE.AUTD", "SGE.AGTD", "SGE.MAUTD", "SGE.AU9999", "INTL.XAU", "INTL.XAG", "INTL.USD", "NFXG.PT"}) {
            QuoteUtil.saveSelectedCategory(app, CategoryHelper.getCategoryById(app, id));
        }
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity activity = controller.get();
        activity.findViewById(R.id.tab_quotation).performClick();
        final QuoteCustomListFragment[] page = new QuoteCustomListFragment[1];
        // The NFXG page may not exist yet, so each poll searches for it again until its list shows
        // four rows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                page[0] = nfxgPage(activity);
                return page[0] != null && page[0].listView.getChildCount() == 4;
            }
        });
        TabLayout tabs = (TabLayout) page[0].getParentFragment().getView().findViewById(R.id.tabs);
        // The parent tab's TabLayout has three market tabs, the first and last named as asserted.
        assertEquals(3, tabs.getTabCount());
        assertEquals("现货", tabs.getTabAt(0).getText().toString());
        assertEquals("国际", tabs.getTabAt(2).getText().toString());

        final ListView list = page[0].listView;
        assertEquals("现货镍", ((TextView) list.getChildAt(3).findViewById(R.id.tv_quote_name)).getText().toString());
        // The first price shown is kept, so the wait ends only when a later quote changes row 3's
        // price.
        final String first = ((TextView) list.getChildAt(3).findViewById(R.id.tv_quote_price)).getText().toString();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !((TextView) list.getChildAt(3).findViewById(R.id.tv_quote_price)).getText().toString().equals(first);
            }
        });

        CheckBox pt = (CheckBox) list.getChildAt(1).findViewById(R.id.cb_quote);
        assertTrue(pt.isChecked());
        CheckBox ag = (CheckBox) list.getChildAt(0).findViewById(R.id.cb_quote);
        // Checking row 0 adds the ninth custom category.
        ag.performClick();
        assertEquals(9, QuoteUtil.getCustomQuoteCategoryIds(app).length);
        CheckBox pd = (CheckBox) list.getChildAt(2).findViewById(R.id.cb_quote);
        // At nine, checking row 2 is refused: the box stays unchecked, a toast names the limit and
        // the count stays 9.
        pd.performClick();
        assertFalse(pd.isChecked());
        assertEquals("最多添加9个自选品种", ShadowToast.getTextOfLatestToast());
        assertEquals(9, QuoteUtil.getCustomQuoteCategoryIds(app).length);
        // Unchecking row 0 takes it out again, from both the id list and the category list.
        ag.performClick();
        assertEquals(8, QuoteUtil.getCustomQuoteCategoryIds(app).length);
        assertEquals(8, QuoteUtil.getCustomCategories(app).size());

        // A new view of the same tab binds its tabs again.
        final Fragment tab = page[0].getParentFragment();
        // commitNow detaches and attaches at once, so the tab's view is destroyed and recreated
        // before the wait starts.
        activity.getSupportFragmentManager().beginTransaction().detach(tab).attach(tab).commitNow();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TabLayout) tab.getView().findViewById(R.id.tabs)).getTabCount() == 3;
            }
        });
        controller.pause().stop().destroy();
    }

    @Test
    public void detailShowsTheLivePriceColouredByDirectionAndOpensThePriceWarning() throws Exception {
        // The NFXG.NI detail has a buy value and a buy button; the SGE.AUTD detail in the next
        // test has neither.
        ActivityController<QuoteDetailActivity> controller = Robolectric.buildActivity(QuoteDetailActivity.class,
                new Intent(app, QuoteDetailActivity.class).putExtra("category_id", "NFXG.NI")).setup();
        QuoteDetailActivity activity = controller.get();
        idle();
        assertEquals("现货镍", ((TextView) activity.findViewById(R.id.common_toolbar_title)).getText().toString());
        assertTrue(activity.findViewById(R.id.tv_buy_value) != null && activity.findViewById(R.id.btn_create_buy_bid) != null);
        final TextView now = (TextView) activity.findViewById(R.id.tv_now);
        final String shown = now.getText().toString();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !now.getText().toString().equals(shown);
            }
        });
        // The change is the shown price minus the snapshot's preClose, and tv_updrop must equal it
        // formatted with 0 digits.
        double change = Double.parseDouble(now.getText().toString()) - CategoryHelper.getSnapshotById("NFXG.NI").preClose;
        assertEquals(QuoteUtil.format(change, 0), ((TextView) activity.findViewById(R.id.tv_updrop)).getText().toString());
        // The background follows the sign: a change of 3 picks the up colour, -3 the down colour
        // and 0 the normal one.
        int expected = change > 0 ? R.color.quote_price_bg_up : change < 0 ? R.color.quote_price_bg_down : R.color.quote_price_bg_normal;
        assertEquals(app.getResources().getColor(expected),
                ((ColorDrawable) activity.findViewById(R.id.quotation_container).getBackground()).getColor());

        // The toolbar's right action swaps the detail for the price-warning form of the same
        // category.
        activity.findViewById(R.id.common_toolbar_right_action_container).performClick();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof WarningSettingFragment);
        View warning = activity.getCurrentFragment().getView();
        assertEquals("现货镍", ((TextView) warning.findViewById(R.id.tv_warning_name)).getText().toString());
        ((EditText) warning.findViewById(R.id.et_warning_up)).setText("1");
        warning.findViewById(R.id.btn_warning_save).performClick();
        assertEquals(app.getString(R.string.warning_up_too_low), ShadowToast.getTextOfLatestToast());
        ((EditText) warning.findViewById(R.id.et_warning_up)).setText("999999");
        warning.findViewById(R.id.btn_warning_save).performClick();
        idle();
        assertTrue(activity.getCurrentFragment() instanceof QuoteDetailFragment);
        controller.pause().stop().destroy();
    }

    @Test
    public void newIntentRebuildsTheDetailForTheOtherCategory() throws Exception {
        ActivityController<QuoteDetailActivity> controller = Robolectric.buildActivity(QuoteDetailActivity.class,
                new Intent(app, QuoteDetailActivity.class).putExtra("category_id", "NFXG.NI")).setup();
        idle();
        // Pause, newIntent, resume is the order in which Android hands a running activity a new
        // intent; the same activity then shows SGE.AUTD.
        controller.pause().newIntent(new Intent(app, QuoteDetailActivity.class).putExtra("category_id", "SGE.AUTD")).resume();
        idle();
        QuoteDetailActivity activity = controller.get();
        assertEquals("黄金T+D", ((TextView) activity.findViewById(R.id.common_toolbar_title)).getText().toString());
        // The SGE.AUTD layout has an average value in place of the buy value and no buy button.
        assertTrue(activity.findViewById(R.id.tv_average_value) != null && activity.findViewById(R.id.tv_buy_value) == null);
        assertTrue(activity.findViewById(R.id.btn_create_buy_bid) == null);

        // An unknown id keeps the shown category.
        controller.pause().newIntent(new Intent(app, QuoteDetailActivity.class).putExtra("category_id", "NFXG.NONE")).resume();
        idle();
        assertEquals(app.getString(R.string.category_not_found), ShadowToast.getTextOfLatestToast());
        assertEquals("黄金T+D", ((TextView) activity.findViewById(R.id.common_toolbar_title)).getText().toString());
        controller.pause().stop().destroy();
    }

    @Test
    public void unknownCategoryShowsNotFoundAndCloses() {
        // Only create() runs: the unknown id ends the activity during creation and shows the
        // not-found toast.
        QuoteDetailActivity activity = Robolectric.buildActivity(QuoteDetailActivity.class,
                new Intent(app, QuoteDetailActivity.class).putExtra("category_id", "NFXG.NONE")).create().get();
        assertTrue(activity.isFinishing());
        assertEquals(app.getString(R.string.category_not_found), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Looks through each QuoteCustomFragment's child pages for the one whose category market is
     * NFXG; it returns null while none is attached, which makes the caller's poll try again.
     */
    private static QuoteCustomListFragment nfxgPage(MainActivity activity) {
        for (Fragment tab : activity.getSupportFragmentManager().getFragments()) {
            if (tab instanceof QuoteCustomFragment) {
                for (Fragment page : tab.getChildFragmentManager().getFragments()) {
                    if (page instanceof QuoteCustomListFragment && "NFXG".equals(((QuoteCustomListFragment) page).category.market)) {
                        return (QuoteCustomListFragment) page;
                    }
                }
            }
        }
        return null;
    }

    /**
     * All waits in this class pass the same limits to AppHost, 20 for idle and 15000 for waitFor,
     * so they change in one place.
     */
    private static void idle() {
        AppHost.idle(20);
    }

    private static void waitFor(Callable<Boolean> condition) throws Exception {
        AppHost.waitFor(condition, 15000);
    }
}
