/*
 * Drives the transfer screen through Robolectric against a back end, covering transfer in,
 * cash-out, transfer out, late answers and an account with no bank. Each test calls open or
 * openWithBank first, which logs a TradeSession in and builds the TransferActivity. The helpers
 * then reach into the TransferFrament's child pages by fragment tag and poll until views or toasts
 * appear. The controller and activity fields are shared between those helpers and
 * closeBeforeTheAnswers, which drives the screen's lifecycle. tearDown ends the session and clears
 * the crash handler that one test installs.
 */
package com.dx168.efsmobile.trade.transfer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.belromex.library.provider.ServerDomain;
import com.dx168.efsmobile.AppHost;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.config.IndexConfigHelper;
import com.dx168.efsmobile.trade.Event;
import com.dx168.efsmobile.trade.TradeSession;
import com.dx168.efsmobile.webview.WebViewActivity;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeHelper;
import com.nortevio.tools.BusProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The fixed 360x640dp xhdpi qualifiers keep every test laid out on the same screen size, so views
 * found by id are measured and shown the same way each run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TransferFramentTest {
    /**
     * The controller is kept as well as the activity, so closeBeforeTheAnswers can pause, stop and
     * destroy the same screen the test opened.
     */
    private ActivityController<TransferActivity> screen;
    private TransferActivity activity;

    @After
    public void tearDown() throws Exception {
        // Ends the session that open started with TradeSession.login, so the next test logs in
        // fresh.
        TradeSession.end();
        // Drops the handler set in answersComingAfterTheScreenIsClosedReachNoView, so a later
        // test's exceptions are not swallowed into that test's array.
        Thread.currentThread().setUncaughtExceptionHandler(null);
    }

    /**
     * The account is passed to TradeSession.login as an index: 0 is used for the account with a
     * bank and 1 for the one without. setup() takes the activity through create, start and resume,
     * so its fragments and views exist once this returns.
     */
    private void open(int account) throws Exception {
        TradeSession.login(account);
        screen = Robolectric.buildActivity(TransferActivity.class, TransferActivity.buildIntent(AppHost.app())).setup();
        activity = screen.get();
    }

    private void openWithBank() throws Exception {
        open(0);
        // Waits up to 15000 for the transfer-in page's bank row to become visible, which is the
        // sign that the bank info answer has arrived; tests that read the bank code depend on it.
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page("TransferInFragment").findViewById(R.id.rl_bankInfo).getVisibility() == View.VISIBLE;
            }
        }, 15000);
    }

    private View page(String tag) {
        // The current fragment is cast to TransferFrament, so this only works while that fragment
        // is shown. An unknown tag yields a null fragment and a NullPointerException here.
        TransferFrament transfer = (TransferFrament) activity.getCurrentFragment();
        return transfer.getChildFragmentManager().findFragmentByTag(tag).getView();
    }

    private static void waitFor(final View view, final int id, final String text) throws Exception {
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                View found = view.findViewById(id);
                // The view must exist and be shown. Only when text is not null is it cast to
                // TextView and compared exactly, so a null text waits for the view alone.
                return found != null && found.isShown() && (text == null || text.equals(((TextView) found).getText().toString()));
            }
        }, 15000);
    }

    @Test
    public void transferInChecksTheAmountAndPaysThroughTheGateway() throws Exception {
        openWithBank();
        View in = page("TransferInFragment");
        EditText amount = (EditText) in.findViewById(R.id.et_account);
        amount.setText("12.345");
        // The amount field keeps two decimals by cutting, not rounding: 12.345 becomes 12.34, not
        // 12.35.
        assertEquals("12.34", amount.getText().toString());
        amount.setText("0");
        in.findViewById(R.id.btn_confirm).performClick();
        assertEquals("转账金额不能为零", ShadowToast.getTextOfLatestToast());
        // The cap is the bank's singleBidAmount, found by the bank code in the first emission of
        // getBankInfos.
        float max = IndexConfigHelper.getBankInfoByCode(activity, TradeApi.getBankInfos().toBlocking().first().data.bankCode).singleBidAmount;
        amount.setText("99999999");
        // An amount over the cap is replaced by the cap formatted with "0.##", so a cap of 50000.0
        // shows as "50000" and 1234.5 as "1234.5".
        assertEquals(new DecimalFormat("0.##").format(max), amount.getText().toString());

        double before = TradeSession.balance();
        amount.setText("100");
        AppHost.idle(100);
        in.findViewById(R.id.btn_confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the dialog starts the PayActivity, and waitForNext hands back that next
        // started activity.
        PayActivity pay = (PayActivity) AppHost.waitForNext(15000);
        WebView web = (WebView) pay.findViewById(R.id.web_view);
        // The web view loads exactly the url extra it was started with, and that url is on the
        // server host over http.
        assertEquals(pay.getIntent().getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
        assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://" + ServerDomain.getHost()));
        // Feeding RETURN_URL to the page's WebViewClient stands for the gateway's return. It must
        // finish PayActivity with RESULT_OK and add 100 to the session balance.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, TransferInFragment.RETURN_URL);
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertEquals(before + 100, TradeSession.balance(), 0.001);
    }

    @Test
    public void cashOutTakesTheWholeBalanceAndTransferOutShowsFeeAndRecord() throws Exception {
        openWithBank();
        TradeSession.flatten();
        // The whole cash-out balance is read before the cash-out, so it can be transferred back in
        // afterwards.
        final double all = TradeApi.getExtractCashBalance(TradeHelper.getLoginAccount(activity), "", null).toBlocking().first().enableBal;
        activity.findViewById(R.id.btn_transfer_out).performClick();
        AppHost.idle(500);
        View out = page("TransferOutFragment");
        waitFor(out, R.id.btn_transfer_cash, null);
        cashOut(out);
        // A zero balance after cashOut shows that cash-out took all of it, not just part.
        assertEquals(0, TradeApi.getExtractCashBalance(null, "", null).toBlocking().first().enableBal, 0.001);
        // The balance is put back so that the transfer out of 100 below has funds.
        TradeSession.transferIn(all);
        out.findViewById(R.id.ll_outTip).performClick();
        Intent tip = shadowOf(AppHost.app()).getNextStartedActivity();
        assertEquals(TransferOutTipActivity.class.getName(), tip.getComponent().getClassName());
        // The tip row starts TransferOutTipActivity carrying both the balance and the enablebal
        // extras.
        assertTrue(tip.hasExtra("balance") && tip.hasExtra("enablebal"));

        AppHost.idle(100);
        ((EditText) out.findViewById(R.id.et_account)).setText("100");
        out.findViewById(R.id.btn_confirm).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        String message = ((TextView) confirm.findViewById(R.id.tv_message_dialog_message)).getText().toString();
        // The message is passed as the assert's text, so a failure shows the dialog's actual
        // wording for the fee.
        assertTrue(message, message.contains("手续费：        2元"));
        double before = TradeSession.balance();
        confirm.findViewById(R.id.tv_message_dialog_confirm).performClick();
        AppHost.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // After a confirmed transfer out, the screen switches itself to the record tab,
                // seen as btn_record becoming selected.
                return activity.findViewById(R.id.btn_record).isSelected();
            }
        }, 15000);
        RecyclerView records = (RecyclerView) page("TransferRecordFragment").findViewById(R.id.recycler_view);
        waitFor(records, R.id.tv_operate, "转出");
        // The newest record is the first child; its amount shows as Double.toString of 100, which
        // is "100.0".
        assertEquals("100.0", ((TextView) records.getChildAt(0).findViewById(R.id.tv_count)).getText().toString());
        // The balance falls by the 100 transferred plus the 2 fee shown in the dialog, so 102 in
        // all.
        assertEquals(before - 102, TradeSession.balance(), 0.001);

        // The cash-out amount is read again after the transfer out, so the next cash-out is taken.
        activity.findViewById(R.id.btn_transfer_out).performClick();
        AppHost.idle(500);
        cashOut(out);
    }

    private static void cashOut(View out) throws Exception {
        // Waits up to 15000 for the cash-out success toast text.
        out.findViewById(R.id.btn_transfer_cash).performClick();
        AppHost.waitFor(() -> "提现成功!".equals(ShadowToast.getTextOfLatestToast()), 15000);
    }

    @Test
    public void answersComingAfterTheScreenIsClosedReachNoView() throws Exception {
        // A callback that throws on the main looper goes to this handler, as a crash would.
        final Throwable[] crash = new Throwable[1];
        // Each uncaught exception replaces the last one, so crash[0] holds the latest; tearDown
        // removes this handler.
        Thread.currentThread().setUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        // The balance asked for by the transfer-out tab, and the bank info asked for again after a
        // trade login.
        openWithBank();
        activity.findViewById(R.id.btn_transfer_out).performClick();
        // Posted to the main looper, the login event is queued behind the tab switch and before
        // the close, so the bank info request it starts is answered after the screen is gone.
        new Handler(Looper.getMainLooper()).post(() -> BusProvider.getInstance().post(new Event.TradeLoginEvent(true)));
        closeBeforeTheAnswers();

        // A transfer in confirmed just before the screen is closed.
        openWithBank();
        ((EditText) page("TransferInFragment").findViewById(R.id.et_account)).setText("100");
        AppHost.idle(100);
        page("TransferInFragment").findViewById(R.id.btn_confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        closeBeforeTheAnswers();
        // Fails with the captured exception as the cause, so a callback that touched a destroyed
        // view shows its own stack.
        if (crash[0] != null) {
            throw new AssertionError(crash[0]);
        }
    }

    /** Closes the screen on the main looper after the steps queued there, so before their answers. */
    private void closeBeforeTheAnswers() throws Exception {
        // Posting, rather than calling, puts the destroy behind the steps already queued, so their
        // requests are out while their answers are not yet handled.
        new Handler(Looper.getMainLooper()).post(() -> screen.pause().stop().destroy());
        // Real time passes for the background answers to arrive, and idle then runs them on the
        // looper against the destroyed screen.
        Thread.sleep(500);
        AppHost.idle(500);
    }

    @Test
    public void accountWithoutBankIsSentToOpenAccountOnceAndItsRecordsRetry() throws Exception {
        open(1);
        // Account 1 has no bank, so opening the screen first starts the open-account
        // WebViewActivity.
        Activity openAccount = AppHost.waitForNext(15000);
        assertEquals(WebViewActivity.class, openAccount.getClass());
        activity.findViewById(R.id.btn_transfer_out).performClick();
        AppHost.idle(500);
        activity.findViewById(R.id.btn_transfer_in).performClick();
        // Going out and back in asks for the bank again, and the failure text is shown in place of
        // the bank.
        waitFor(page("TransferInFragment"), R.id.tv_trade_bank, "获取银行信息失败");
        // No second activity is started on that second failure, so the account screen is opened
        // only once.
        assertEquals(null, shadowOf(AppHost.app()).getNextStartedActivity());

        // Without a bank the records fail; the error row asks again when tapped.
        activity.findViewById(R.id.btn_record).performClick();
        AppHost.idle(500);
        RecyclerView records = (RecyclerView) page("TransferRecordFragment").findViewById(R.id.recycler_view);
        // With the records failing, the only row is a TextView holding the error string.
        TextView error = (TextView) records.getChildAt(0);
        assertEquals(activity.getString(R.string.transfer_record_error), error.getText().toString());
        int toasts = ShadowToast.shownToastCount();
        error.performClick();
        // One tap gives exactly one new toast, which shows that the tap asked for the records
        // again and that this request failed for lack of bank info.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
        assertEquals("银行信息获取失败", ShadowToast.getTextOfLatestToast());
    }
}
