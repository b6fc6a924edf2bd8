/*
 * Lets the user move money from the trading account to the linked bank card, and separately
 * withdraw a cash balance, inside a parent transfer fragment that owns the bank data. onCreateView
 * binds the views and fetches the withdrawable balance. onViewCreated subscribes to the event bus
 * and renders the bank card, and bus events from the parent re-render it when loading finishes or
 * fails. onAccountChange normalizes typed amounts; the confirm button validates and shows a fee
 * dialog, and that dialog's confirm button sends the transfer. All network calls share one
 * subscription set, which onDestroyView clears along with the view bindings and the bus
 * registration.
 */
package com.dx168.efsmobile.trade.transfer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import com.nortevio.data.BankInfo;
import com.nortevio.tools.BusProvider;
import com.nortevio.tools.DensityUtil;
import com.nortevio.tools.NetworkUtil;
import com.nortevio.tools.UserHelper;
import com.nortevio.tracker.LogData;
import com.nortevio.tracker.Tracker;
import com.dx168.efsmobile.R;
import com.dx168.efsmobile.application.BaseFragment;
import com.dx168.efsmobile.application.MainActivity;
import com.dx168.efsmobile.config.IndexConfigHelper;
import com.dx168.efsmobile.config.ToastUtil;
import com.dx168.efsmobile.trade.DXTradeSubscriber;
import com.dx168.efsmobile.trade.Event;
import com.dx168.efsmobile.trade.widget.TradeAnimDialog;
import com.dx168.efsmobile.widgets.BaseMessageDialog;
import com.dx168.trade.TradeApi;
import com.dx168.trade.TradeException;
import com.dx168.trade.TradeHelper;
import com.dx168.trade.model.BankId;
import com.dx168.trade.model.ErrorCode;
import com.dx168.trade.model.ExtractCash;
import com.dx168.trade.model.ExtractCashBalance;
import com.dx168.trade.model.OutInFundDetail;
import com.dx168.trade.model.Parameter;
import com.squareup.otto.Subscribe;
import com.tendcloud.tenddata.TCAgent;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;

import rx.android.schedulers.AndroidSchedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Implements the parent's number listener so the parent can push an amount into the input field.
 */
public class TransferOutFragment extends BaseFragment implements TransferFrament.TransferNumberListener{
    //转出请求中携带的返回地址
    private static final String RETURN_URL = "http://www.baidu.com/";
    @InjectView(R.id.et_account)
    EditText accountET;
    @InjectView(R.id.btn_confirm)
    TextView confirmBtn;
    @InjectView(R.id.btn_transfer_cash)
    TextView transferCashBtn;
    @InjectView(R.id.tv_trade_bank)
    TextView bankView;
    @InjectView(R.id.tv_amountHint)
    TextView hintTv;
    @InjectView(R.id.tv_bankName)
    TextView bankNameView;
    @InjectView(R.id.tv_cardNo)
    TextView cardNoView;
    @InjectView(R.id.tv_hint)
    TextView hintView;
    @InjectView(R.id.tv_timeHint)
    TextView timeHintView;
    @InjectView(R.id.iv_bankIcon)
    ImageView iconImg;
    @InjectView(R.id.rl_bankInfo)
    RelativeLayout bankInfoLayout;
    @InjectView(R.id.bottom_view)
    View bottomView;
    @InjectView(R.id.ll_outTip)
    LinearLayout mLlOutTip;

    /**
     * Local config entry for the card's bank, looked up by bank code in renderBankInfo. It is a
     * different type from the parent's bank model of the same simple name.
     */
    private BankInfo bankInfo;                           //本地配置的开户行信息

    /**
     * Created in onViewCreated and made non-cancelable, so the user has to wait for the transfer
     * reply.
     */
    private TradeAnimDialog progressDialog;
    /**
     * Created on the first confirm click and reused after that.
     */
    private BaseMessageDialog confirmDialog;
    // The requests in flight, cancelled in onDestroyView so no answer reaches the reset views.
    private CompositeSubscription subscriptions = new CompositeSubscription();

    /**
     * Root of the inflated layout, kept so setScrollable can scroll the whole page.
     */
    private View view;

    /**
     * Both values come from the last successful balance reply. mEnableBal is the amount
     * onTransferCash withdraws and decides whether its button is shown; both values are passed to
     * the tip screen.
     */
    private double mBalance; //可提现余额
    private double mEnableBal; //可提现金额

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_transfer_out, container, false);
        ButterKnife.inject(this, view);

        // Starts the balance request right after binding, because its reply writes to
        // transferCashBtn.
        getExtractCash();

        // A tap makes the field focusable and focused, then lifts the page through setScrollable
        // so the field stays above the keyboard. Returning false lets the EditText still handle
        // the touch itself.
        accountET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (!accountET.isFocused())
                    accountET.setFocusable(true);
                accountET.requestFocusFromTouch();
                if(accountET.isFocused()){
                    setScrollable(true);
                }
                return false;
            }
        });
        return view;
    }

    //可提现数据
    private void getExtractCash(){
        // Account, IP and token are read anew on each call rather than cached in fields.
        String mobile = TradeHelper.getLoginAccount(getActivity());
        String userIp = NetworkUtil.getIp();
        String token = TradeHelper.getLoginToken(getActivity());
        subscriptions.add(TradeApi.getExtractCashBalance(mobile,userIp,token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<ExtractCashBalance>(getActivity()) {
                    @Override
                    public void onNext(ExtractCashBalance extractCashBalance) {
                        if(extractCashBalance.isSuccess()){
                            mBalance = extractCashBalance.balance;
                            mEnableBal = extractCashBalance.enableBal;
                            // The cash button is shown only for a positive withdrawable amount, so
                            // it is hidden when the amount is zero or less.
                            if(mEnableBal > 0){
                                transferCashBtn.setVisibility(View.VISIBLE);
                            }else{
                                transferCashBtn.setVisibility(View.GONE);
                            }
                        }else{
                            Toast.makeText(getActivity(),extractCashBalance.msg,Toast.LENGTH_SHORT).show();
                        }

                    }

                    @Override
                    public void onError(TradeException e) {
                        super.onError(e);
                        // The toast shows the name of the error code's enum constant.
                        Toast.makeText(getActivity(),e.errorCode.name(),Toast.LENGTH_SHORT).show();
                    }
                }));
    }

    /**
     * 转账到银行卡
     */
    @OnClick(R.id.btn_transfer_cash)
    public void onTransferCash(){
        // The button stays disabled until a reply or error arrives, so a repeat tap cannot send a
        // second withdrawal; both callbacks re-enable it.
        transferCashBtn.setEnabled(false);
        final String mobile = TradeHelper.getLoginAccount(getActivity());
        String userIp = NetworkUtil.getIp();
        // Withdraws the whole withdrawable amount from the last balance reply, with no partial
        // amount. For example, an enableBal of 150.5 sends 150.5.
        double orderMoney = mEnableBal;
        String token = TradeHelper.getLoginToken(getActivity());
        subscriptions.add(TradeApi.doExtractCash(mobile,orderMoney,userIp,token)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<ExtractCash>(getActivity()) {
                    @Override
                    public void onNext(ExtractCash extractCash) {
                        if(extractCash.isSuccess()){
                            Toast.makeText(getActivity(),"提现成功!",Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(getActivity(),extractCash.msg,Toast.LENGTH_SHORT).show();
                        }
                        // Reloads the balance after either outcome so the button visibility and
                        // the tip amounts follow the new state.
                        getExtractCash();
                        transferCashBtn.setEnabled(true);
                    }

                    @Override
                    public void onError(TradeException e) {
                        super.onError(e);
                        Toast.makeText(getActivity(),e.errorCode.name(),Toast.LENGTH_SHORT).show();
                        getExtractCash();
                        transferCashBtn.setEnabled(true);
                    }
                }));
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registered here and unregistered in onDestroyView, so bus events reach the fragment only
        // while its views are bound.
        BusProvider.getInstance().register(this);
        progressDialog = new TradeAnimDialog(getActivity());
        progressDialog.setCancelable(false);
        // Renders whatever bank data the parent already holds; later changes arrive through
        // onBankInfoEvent.
        renderBankInfo();
        initBottomView();
    }


    /**
     * Sets the height of the bottom spacer shown while typing: 250 dp inside MainActivity, 350 dp
     * inside TransferActivity, and the layout's own height in any other host.
     */
    private void initBottomView(){
        Activity activity = getActivity();
        ViewGroup.LayoutParams layoutParams = bottomView.getLayoutParams();
        if(activity instanceof MainActivity){
            layoutParams.height = (int) DensityUtil.dp2px(getResources(),250);
        }else  if(activity instanceof TransferActivity){
            layoutParams.height = (int) DensityUtil.dp2px(getResources(),350);

        }


    }

    @Subscribe
    public void onEnableOutChange(Event.TransferEnableOutChangeEvent event) {
        // The hint shows UserHelper.enableMoney with two decimals, so 1234.5 becomes 1234.50. Zero
        // or a negative value shows a plain 0, and the same rule is repeated in renderBankInfo and
        // after a successful transfer.
        if (UserHelper.enableMoney > 0) {
            accountET.setHint("可转资金：" + transformdouble2FormatString(UserHelper.enableMoney));
        } else {
            accountET.setHint("可转资金：" + 0);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Bindings are nulled first, then the bus registration and pending requests are dropped,
        // so late callbacks are not delivered to the reset fields.
        ButterKnife.reset(this);
        BusProvider.getInstance().unregister(this);
        subscriptions.clear();
    }

    @OnTextChanged(R.id.et_account)
    public void onAccountChange(CharSequence s) {
        // Empty text hides the amount hint and disables confirm. Non-empty text passes through
        // three rewrites before confirm is enabled, and each setText below re-enters this method
        // through the text watcher, so the rewritten text is checked again.
        if (!TextUtils.isEmpty(s)) {
            if (s.toString().contains(".")) {
                // Keeps at most two digits after the point. For "12.345" the point is at index 2,
                // so 6 - 1 - 2 = 3 digits follow. The text is cut to its first 2 + 3 = 5
                // characters, "12.34", and the cursor moves to the end.
                if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                    s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
                    accountET.setText(s);
                    accountET.setSelection(s.length());
                }
            }
            // A lone "." becomes "0." and the cursor is placed after the point.
            if (s.toString().trim().substring(0).equals(".")) {
                s = "0" + s;
                accountET.setText(s);
                accountET.setSelection(2);
            }

            // A leading zero may only be followed by a point. "05" is cut back to "0" and the
            // method returns early, leaving the hint and button to the nested call that setText
            // triggered; "0.5" passes.
            if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
                if (!s.toString().substring(1, 2).equals(".")) {
                    accountET.setText(s.subSequence(0, 1));
                    accountET.setSelection(1);
                    return;
                }
            }

            hintTv.setVisibility(View.VISIBLE);
            confirmBtn.setEnabled(true);
        } else {
            hintTv.setVisibility(View.GONE);
            confirmBtn.setEnabled(false);
        }

    }

    private boolean validate() {
        double fund = 0;
        // Empty or non-numeric text fails the parse and shows the invalid-amount toast. A zero
        // amount such as "0.00" gets the empty-amount toast, and a missing bank id from the parent
        // also blocks the transfer.
        String fundStr = accountET.getText().toString();
        try {
            fund = Double.valueOf(fundStr);
        } catch (NumberFormatException e) {
            Toast.makeText(getActivity(), "请输入有效的转账金额", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (TextUtils.isEmpty(fundStr) || fund == 0) {
            Toast.makeText(getActivity(), "转账金额不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (getBankId() == null) {
            Toast.makeText(getActivity(), "银行信息不能为空", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    private void renderBankInfoError(){
        bankView.setText("获取银行信息失败");
    }
    private void renderBankInfo(){
        // Null means the parent has no bank model yet. The error text is shown only if the parent
        // also reports a failure; otherwise the current text, such as the loading message, stays.
        com.dx168.trade.model.BankInfo bankInfo = getBankInfo();
        if(bankInfo==null){
            if(isErrorStatus()){
                renderBankInfoError();
            }
        }else {
            String cardNo = bankInfo.bankcardNumber;
            if (!TextUtils.isEmpty(cardNo)){
                // Shows only the last four card digits: "1234567890" gives a start of 6 and shows
                // "7890". A number shorter than four digits keeps a start of 0 and is shown whole.
                int start = cardNo.length() - 4;
                if (start < 0) {
                    start = 0;
                }
                cardNo = cardNo.substring(start);
            }
            String format =  getResources().getString(R.string.trade_bank_hint_2);
            bankView.setVisibility(View.GONE);
            bankInfoLayout.setVisibility(View.VISIBLE);
            timeHintView.setVisibility(View.VISIBLE);
            cardNoView.setText(String.format(format, cardNo));
            try {
                // Any exception from the config lookup, icon or hint text is logged and skipped,
                // so the accountET hint below still updates.
                this.bankInfo = IndexConfigHelper.getBankInfoByCode(getActivity(),bankInfo.bankCode);
                timeHintView.setText("转出时间为工作日9:00--次日5:00");
                if (this.bankInfo != null) {
                    TransferFrament transferFragment = (TransferFrament) getParentFragment();
                    // Gives the parent the bank's single-day amount as the transfer maximum. The
                    // cast requires the parent to be a TransferFrament.
                    transferFragment.setTransfer_max_value( this.bankInfo.singleDayAmount);
                    // getIdentifier returns 0 when no drawable has that name, and the icon is then
                    // left unchanged.
                    int id = getResources().getIdentifier(this.bankInfo.iconSrc, "drawable", "com.dx168.efsmobile");
                    if (id > 0) {
                        iconImg.setImageResource(id);
                    }
                    bankNameView.setText(this.bankInfo.bankName);
                    hintView.setText(String.format(getResources().getString(R.string.trade_bank_amount_out_hint), this.bankInfo.singleBidOutAmountStr,this.bankInfo.singleDayOutAmountStr));
                } else {
                    ToastUtil.getInstance().showToast("未找到开卡行相关信息", Toast.LENGTH_SHORT);
                }
            } catch (Exception e) {
                Log.e("jwjTest","renderBankInfo ERROR: " + e.toString());
            }
            if (UserHelper.enableMoney > 0) {
                accountET.setHint("可转资金：" + transformdouble2FormatString(UserHelper.enableMoney));
            } else {
                accountET.setHint("可转资金：" + 0);
            }
        }
    }


    /**
     * 将double格式化为保留两位小数的字符串
     */
    private String transformdouble2FormatString(double param) {
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(param);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When the fragment is shown again without a bank id, it asks the parent to reload. The
        // view, attachment and parent checks stop this from running before the fragment is set up
        // or after it is removed.
        if (!hidden && getBankId() == null && getView() != null && isAdded() && getParentFragment() != null) {
            ((TransferFrament) getParentFragment()).loadData();
        }
    }

    @Subscribe
    public void onBankInfoEvent(TransferFrament.BankInfoEvent bankInfoEvent) {
        // Type 0 shows the waiting text, 1 renders the card and 2 shows the error text; any other
        // value is ignored.
        if (bankInfoEvent.type == 0) {
            bankView.setText("正在获取银行信息,请稍等...");
        } else if (bankInfoEvent.type == 1) {
            renderBankInfo();
        } else if(bankInfoEvent.type == 2){
            renderBankInfoError();
        }
    }

    /**
     * These three helpers return false or null when there is no parent fragment, so callers treat
     * a detached fragment as missing data.
     */
    private boolean isErrorStatus(){
        return getParentFragment() != null ? ((TransferFrament) getParentFragment()).isErrorStatus() : false ;
    }

    private com.dx168.trade.model.BankInfo getBankInfo() {
        return getParentFragment() != null ? ((TransferFrament) getParentFragment()).getBankInfo() : null;
    }

    private BankId getBankId() {
        return getParentFragment() != null ? ((TransferFrament) getParentFragment()).getBankId() : null;
    }

    @OnClick(R.id.btn_confirm)
    public void onConfirmClick(View view) {
        // A trailing point is completed with "00" before validation, so "12." becomes "12.00".
        // That setText also passes through onAccountChange.
        if(accountET.getText().toString().endsWith(".")){
            accountET.setText(accountET.getText().toString()+"00");
        }
        if (validate()) {
            try {
                Float f = Float.parseFloat(accountET.getText().toString());
                // The fee in the dialog depends on the amount: up to and including 1000 shows a
                // fee of 2, and above that shows 0. For example, 1000 shows 2 and 1000.01 shows 0.
                // Only the dialog text differs, since the request carries the amount alone.
                if (f <= 1000) {
                    showConfirmDialog("转出金额：        " +
                            accountET.getText().toString() +
                            "元\n" +
                            "  手续费：        2元");
                } else {
                    showConfirmDialog("转出金额：        " +
                            accountET.getText().toString() +
                            "元\n" +
                            "  手续费：        0元");
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Sends the amount exactly as it reads in accountET when the dialog is confirmed, with the
     * bank id taken from the parent. It runs only from the dialog, which opens only after validate
     * has passed.
     */
    private void confirm() {
        progressDialog.show();
        final Parameter.OutInFundParameter parameter = new Parameter.OutInFundParameter();
        parameter.bankId = getBankId().id;
        parameter.returnUrl = RETURN_URL;
        parameter.changeMoney = accountET.getText().toString();
        subscriptions.add(TradeApi.doMarketToBankOutGold(parameter)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DXTradeSubscriber<OutInFundDetail>(getActivity()) {
                    @Override
                    public void onNext(OutInFundDetail outInFundDetail) {
                        // On success the dialog closes, the hint refreshes, a success event is
                        // posted on the bus and balances reload. On failure balances reload and
                        // the server message is shown. Both paths log the amount to analytics and
                        // then hide the progress dialog.
                        if (outInFundDetail.isSuccess()) {
                            Toast.makeText(getActivity(), "转出成功", Toast.LENGTH_SHORT).show();
                            MobclickAgent.onEvent(getActivity(),"EFS_Transfer_Out_Success");
                            TCAgent.onEvent(getActivity(),"EFS_Transfer_Out_Success");
                            Tracker.getInstance(getActivity()).addLog(new LogData.Builder(getActivity())
                                    .event("EFS_Transfer_Out_Success")
                                    .append("money",parameter.changeMoney));

                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
                            // Uses UserHelper.enableMoney as it stands at this point; this method
                            // does not change it.
                            if (UserHelper.enableMoney > 0) {
                                accountET.setHint("可转资金：" + transformdouble2FormatString(UserHelper.enableMoney));
                            } else {
                                accountET.setHint("可转资金：" + 0);
                            }

                            BusProvider.getInstance().post(new Event.TransferOutSuccessEvent());
                            getExtractCash();
                        } else {
                            getExtractCash();
                            Toast.makeText(getActivity(), outInFundDetail.msg, Toast.LENGTH_SHORT).show();
                            MobclickAgent.onEvent(getActivity(),"EFS_Transfer_Out_Failed");
                            TCAgent.onEvent(getActivity(),"EFS_Transfer_Out_Failed");
                            Tracker.getInstance(getActivity()).addLog(new LogData.Builder(getActivity())
                                    .event("EFS_Transfer_Out_Failed")
                                    .append("money",parameter.changeMoney));
                        }
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onError(TradeException e) {
                        super.onError(e);
                        getExtractCash();
                        // An expired-token error gets no toast here; any other error shows its
                        // message.
                        if(e.errorCode!=ErrorCode.TOKEN_IS_EXPIRED){
                            Toast.makeText(getActivity(), e.msg, Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                    }
                }));
    }

    private void showConfirmDialog(String message) {
        // Built once with its confirm handler. Later calls only replace the message, and the
        // handler reads the field's text when it runs.
        if (confirmDialog == null) {
            confirmDialog = new BaseMessageDialog(getActivity());
            confirmDialog.setTitle("确认转出");
            confirmDialog.initConfirmButton("确认", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts the transfer, logs the tap to the three analytics tools, then closes
                    // the dialog.
                    confirm();
                    MobclickAgent.onEvent(getActivity(),"EFS_Transfer_Out");
                    TCAgent.onEvent(getActivity(),"EFS_Transfer_Out");
                    Tracker.getInstance(getActivity()).addLog(new LogData.Builder(getActivity())
                            .event("EFS_Transfer_Out"));
                    confirmDialog.dismiss();
                }
            });
        }
        confirmDialog.setMessage(message);
        confirmDialog.show();
    }

    @Override
    public void onTransferNumber(float number) {

        // String.valueOf on a float always gives a decimal part, so 100f becomes "100.0".
        // onAccountChange then handles it like typed text.
        accountET.setText(String.valueOf(number));
    }

    public void setScrollable(boolean scrollable){
        // Showing the spacer and scrolling the root up 94 dp keeps the field visible above the
        // keyboard, which is then requested for the focused view. Passing false scrolls back to
        // the top and hides the spacer.
        if(scrollable){
            bottomView.setVisibility(View.VISIBLE);
            view.scrollTo(0, (int) DensityUtil.dp2px(getActivity().getResources(), 94));

            InputMethodManager im = (InputMethodManager) getActivity()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            im.showSoftInput(getActivity().getCurrentFocus(), 0);
        }else{
            view.scrollTo(0,0);
            bottomView.setVisibility(View.GONE);
        }
    }

    /**
     * 打开可提现余额提示页面
     */
    @OnClick(R.id.ll_outTip)
    public void onClick() {
        // Opens the tip screen with the last fetched balance and withdrawable amount, both 0 if no
        // successful balance reply has arrived yet.
        Intent intent = new Intent(getActivity(),TransferOutTipActivity.class);
        intent.putExtra("balance",mBalance);
        intent.putExtra("enablebal",mEnableBal);
        startActivity(intent);

    }

}
